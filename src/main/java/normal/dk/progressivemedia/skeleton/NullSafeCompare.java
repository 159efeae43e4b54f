package normal.dk.progressivemedia.skeleton;

public final class NullSafeCompare {
   /**
    * Null sorts before any string. Two nulls give -1 rather than 0, so the order is not symmetric
    * for them.
    */
   public static int compareNullSafe(String str1, String str2) {
      int result;
      if (str1 == null) {
         result = -1;
      } else if (str2 == null) {
         result = 1;
      } else {
         result = str1.compareTo(str2);
      }

      return result;
   }
}
