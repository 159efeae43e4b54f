/*
 * Plain record of a byte kind, an int id and int x, z and y values.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

public final class SaveRecord {
   public byte kind;
   public int id;
   public int x;
   public int z;
   public int y;
}
