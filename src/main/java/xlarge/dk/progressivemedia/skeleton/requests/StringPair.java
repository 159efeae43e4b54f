/*
 * Plain holder for two strings, first and second, with no behaviour.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

public final class StringPair {
   public String first;
   public String second;
}
