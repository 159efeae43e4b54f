package large.dk.progressivemedia.skeleton.requests;

/**
 * Plain holder for one key and value string pair.
 */
public final class StringPair {
   public String key;
   public String value;
}
