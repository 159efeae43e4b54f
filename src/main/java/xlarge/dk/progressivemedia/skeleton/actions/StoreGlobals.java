/*
 * Static slots for an item list screen and that screen's width and height.
 */
package xlarge.dk.progressivemedia.skeleton.actions;

public final class StoreGlobals {
	public static ItemListScreen screen;
	public static int screenWidth;
	public static int screenHeight;
}
