/*
 * Plain holder pairing a string name with an int id.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

public final class NamedValue {
   public String name;
   public int id;
}
