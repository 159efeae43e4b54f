/*
 * Plain mutable holder of enabled and visible flags plus a level.
 */
package normal.dk.progressivemedia.skeleton.api;

public final class ToggleOptions {
	public boolean enabled;
	public boolean visible;
	public int level;
}
