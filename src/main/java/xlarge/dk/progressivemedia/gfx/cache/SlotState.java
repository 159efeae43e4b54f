/*
 * Holds one slot's sample indices, its longest frame count, and the times SampleCache uses to
 * evict the slot and to start loads. Its flag bits sit in a volatile short.
 */
package xlarge.dk.progressivemedia.gfx.cache;

public final class SlotState {
  public volatile short flags;
  public int maxStep;
  public short[] samples;
  public int loadTime;
  public int requestTime;

  /**
   * mask ^ -1 is the bitwise complement, so clearing leaves all other bits as they were; each
   * change is a separate read and write of flags.
   */
  public final void setFlag(boolean on, int mask) {
    if (on) {
      this.flags = (short) (this.flags | mask);
    } else {
      this.flags = (short) (this.flags & (mask ^ -1));
    }
  }

  public final boolean hasFlag(int mask) {
    return (this.flags & mask) != 0;
  }

  public final void clearFlag(int mask) {
    this.flags = (short) (this.flags & (mask ^ -1));
  }
}
