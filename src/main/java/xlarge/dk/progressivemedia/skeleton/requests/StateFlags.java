/*
 * Plain holder for two boolean flags and an int level.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

public final class StateFlags {
   public boolean active;
   public boolean paused;
   public int level;
}
