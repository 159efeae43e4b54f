/*
 * Base scene element holding position, size, frame counters, alpha and a bit-flag word; update
 * here does nothing.
 */
package large.dk.progressivemedia.skeleton.scene;

public class SceneNode
{
    public int originX;
    public int originY;
    public int width;
    public int height;

    public int layerIndex = -1;
    public int clipIndex = -1;
    public int alpha = 255;
    public int flags = 0;
    public int boundLeft = -1;
    public int boundTop = -1;
    public int boundRight = -1;
    public int boundBottom = -1;

    public short frameIndex = 0;
    public short frameCount = 0;

    public void update()
    {
    }

    public final boolean hasFlag(int flag)
    {
        // Returns true when any bit of the mask is set, so hasFlag(3) holds if either of the two
        // low bits is on.
        return (flags & flag) != 0;
    }

    public final void setFlag(int flag)
    {
        flags |= flag;
    }
}
