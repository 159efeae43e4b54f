/*
 * Mutable holder for an entry's name, amount, level and active flag.
 */
package xlarge.dk.progressivemedia.skeleton.particles;

public final class EntryInfo {
   public int amount;
   public boolean active;
   public String name;
   public int level;
}
