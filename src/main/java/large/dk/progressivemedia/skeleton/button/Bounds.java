/*
 * Holds one clip rectangle that clipToRegion pushes and restoreClip restores.
 */
package large.dk.progressivemedia.skeleton.button;

/** Saved clip rectangle. */
public final class Bounds {
    public int x;
    public int y;
    public int width;
    public int height;
}
