/*
 * Public mutable record with no logic. Only meshA has a non-default starting value, so a new frame
 * reads as uncomputed until code fills meshA through meshD.
 */
package normal.dk.progressivemedia.font;

/**
 * One entry of TextureManager's frame table: the texture it lies on, its size, flags, origin and
 * source offset as read from the bundle, and its texture coordinates in 16.16 fixed point, which
 * meshA of -1 marks as not yet computed.
 */
public final class SpriteFrame
{
    public short textureIndex;
    public short width;
    public short height;
    public short flags;
    public short originX;
    public short originY;
    public short srcX;
    public short srcY;
    public int meshA = -1;
    public int meshB;
    public int meshC;
    public int meshD;
}
