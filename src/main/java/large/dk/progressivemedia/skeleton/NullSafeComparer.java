package large.dk.progressivemedia.skeleton;

/**
 * Ordering with null first: a null first argument gives -1, or 0 when both are null.
 */
public final class NullSafeComparer {
   public static int compareNullSafe(String s1, String s2) {
      return s1 == null ? (s2 == null ? 0 : -1) : (s2 == null ? 1 : s1.compareTo(s2));
   }
}
