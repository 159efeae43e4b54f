/*
 * Plain holder for an int id, an int value and a string tag.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

public final class TaggedValue {
   public int id;
   public int value;
   public String tag;
}
