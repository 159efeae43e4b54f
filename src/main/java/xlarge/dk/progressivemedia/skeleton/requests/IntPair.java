/*
 * Plain holder for two int values, first and second, with no behaviour.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

public final class IntPair {
   public int first;
   public int second;
}
