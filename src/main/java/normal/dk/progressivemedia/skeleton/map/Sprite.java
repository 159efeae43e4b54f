/*
 * Base record of position, clipping, alpha, ordering and tag fields for map sprites, plus a
 * bitmask of flags. The constructor sets clip bounds, tag and group to -1 and alpha to 255. reset
 * does nothing here and is overridden by AnimatedSprite to release its animation.
 */
package normal.dk.progressivemedia.skeleton.map;

public class Sprite {

    public int posX;
    public int posY;
    public int clipLeft;
    public int clipTop;
    public int width;
    public int height;
    public int alpha;
    public int tag;
    public int group;

    public void reset() {
    }
    public short layer;
    public short priority;
    public short offsetX;
    public short offsetY;
    public int flags;

    public Sprite() {
        clipRight = -1;
        clipBottom = -1;
        clipLeft = -1;
        clipTop = -1;
        tag = -1;
        group = -1;
        layer = 0;
        priority = 0;
        flags = 0;
        alpha = 255;

    }

    /**
     * True when any bit of mask is set in flags, not only when all of them are.
     */
    public final boolean hasFlag(int mask) {
        return (flags & mask) != 0;
    }

    public final void setFlag(int mask) {
        flags |= mask;
    }

    public int clipRight;
    public int clipBottom;
}
