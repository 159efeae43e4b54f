package large.dk.progressivemedia.mesh;

/**
 * Group of curve slots that are loaded and released together, with state flags.
 */
public final class Tile {

    /** short[]  segment indices */
    public short[] segments;
    /**
     * Bit 1 means loading, 2 resident, 4 pending request, 8 requested this update, and 16 load
     * immediately.
     */
    public short flags;
    /**
     * Active-clock time of the last sample, used to age the tile out.
     */
    public int lastTouched;
    public int loadStart;
    /**
     * Longest resampled frame count among the tile's curves.
     */
    public int serial;

    /**
     * Sets or clears every bit in the given mask.
     */
    public final void setFlag(boolean on, int bit) {
        if (on) {
            flags |= bit;
        } else {
            flags &= ~bit;
        }
    }

    public final boolean hasFlag(int bit) {
        return (flags & bit) != 0;
    }

    public final void clearFlag(int bit) {
        flags &= ~bit;
    }
}
