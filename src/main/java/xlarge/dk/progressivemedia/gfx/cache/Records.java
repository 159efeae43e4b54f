/*
 * Holds a statically reachable array of Entry records.
 */
package xlarge.dk.progressivemedia.gfx.cache;

public final class Records {
  public static Entry[] entries;
}
