package normal.dk.progressivemedia.skeleton;

public final class NullSafeCompare {
   /**
    * Null sorts before any string, and two nulls are equal.
    */
   public static int compareNullSafe(String str1, String str2) {
      int result;
      if (str1 == null) {
         result = str2 == null ? 0 : -1;
      } else if (str2 == null) {
         result = 1;
      } else {
         result = str1.compareTo(str2);
      }

      return result;
   }
}
