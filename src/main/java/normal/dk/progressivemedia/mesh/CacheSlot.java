/*
 * Per-slot record for PageCache: the track page ids loaded together, a weight, FrameClock times
 * and a bitfield of load states.
 */
package normal.dk.progressivemedia.mesh;

public final class CacheSlot
{
    public short[] pageIds;
    public int weight;
    public int lastUsed;
    public int loadedAt;
    // Bits: 1 loading, 2 loaded, 4 requested, 8 requested since the last sweep, 16 load at once.
    public short flags;

    public final void setFlag(boolean condition, int mask)
    {
        if (condition)
        {
            this.flags = (short)(this.flags | mask);
        }
        else
        {
            this.flags = (short)(this.flags & ~mask);
        }
    }

    /**
     * True if any bit of mask is set, so hasFlag(3) means loading or loaded.
     */
    public final boolean hasFlag(int mask)
    {
        return (this.flags & mask) != 0;
    }

    public final void clearFlag(int mask)
    {
        this.flags = (short)(this.flags & ~mask);
    }
}
