/*
 * Plain mutable holder for a text label at an x/y position.
 */
package normal.dk.progressivemedia.skeleton.api;

public final class MapMarker {
	public String label;
	public int x;
	public int y;
}
