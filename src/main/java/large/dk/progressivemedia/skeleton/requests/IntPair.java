/*
 * Plain holder for two related int values in public fields.
 */
package large.dk.progressivemedia.skeleton.requests;

public final class IntPair {
   public int first;
   public int second;
}
