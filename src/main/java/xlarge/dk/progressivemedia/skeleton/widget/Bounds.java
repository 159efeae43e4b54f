/*
 * Mutable left, top, width and height; SkinRenderer keeps saved clip regions in it.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

public final class Bounds {

	public int left;
	public int top;
	public int width;
	public int height;
	
}
