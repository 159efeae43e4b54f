package large.dk.progressivemedia.skeleton;

/**
 * Ordering with null first: a null first argument gives -1 even when both are null.
 */
public final class NullSafeComparer {
   public static int compareNullSafe(String s1, String s2) {
      return s1 == null ? -1 : (s2 == null ? 1 : s1.compareTo(s2));
   }
}
