/*
 * Holds a clip rectangle saved by PanelRenderer.drawClipped and restored by restoreClip.
 */
package normal.dk.progressivemedia.skeleton.button;

public final class ClipRect
{
    public int x;
    public int y;
    public int width;
    public int height;
}
