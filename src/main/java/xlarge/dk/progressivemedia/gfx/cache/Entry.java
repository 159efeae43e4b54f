/*
 * Holds a time, a frame number and a sample index that starts at -1.
 */
package xlarge.dk.progressivemedia.gfx.cache;

public final class Entry {
  public float time;
  public int frame;
  public int sampleIndex = -1;
}
