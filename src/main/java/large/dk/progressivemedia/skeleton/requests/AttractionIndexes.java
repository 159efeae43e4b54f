/*
 * Gathers the integer content of every attractionIndex element in an XML stream into a growable
 * static buffer, then maps each index to the entityId of the first ParkUpdate carrying it. All
 * state is static and shared between calls. reset must run before loadIndexes, because it
 * allocates the arrays and zeroes count. resolveNames then trims the buffer to count before
 * resolving.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.xml.XmlParser;

public final class AttractionIndexes {
   static int[] indexes = null;
   static String[] names = null;
   static int count = 0;

   public static void reset() {
      names = new String[10];
      indexes = new int[10];
      count = 0;
   }

   public static void loadIndexes(XmlParser xml) {
      if (xml != null) {
         while (xml.advance()) {
            if (xml.getName().equals("attractionIndex")) {
               // grow the buffer before writing past its end
               if (count == indexes.length) {
                  // Doubling turns 10 slots into 20; Math.max lets a buffer trimmed to length 0 by
                  // resolveNames grow to 1 instead of staying at 0.
                  int[] t = new int[Math.max(1, indexes.length * 2)];
                  for (int i = 0; i < indexes.length; ++i) {
                     t[i] = indexes[i];
                  }

                  indexes = t;
               }

               // Content that is not a decimal int makes parseInt throw NumberFormatException.
               indexes[count++] = Integer.parseInt(xml.getContent());
            }
         }
      }
   }

   public static String[] resolveNames(ParkUpdate[] pu) {
      // trim the buffer to the number of parsed indexes
      if (count < indexes.length) {
         int[] t = new int[count];
         for (int i = 0; i < count; ++i) {
            t[i] = indexes[i];
         }
         indexes = t;
      }

      names = new String[indexes.length];
      for (int i = 0; i < indexes.length; ++i) {
         // Linear scan per index; the first ParkUpdate with a matching index wins.
         for (int u = 0; u < pu.length; ++u) {
            // An index with no matching ParkUpdate leaves its name null, so indexes {3, 7} with
            // only index 7 present give {null, that entityId}.
            if (pu[u].index == indexes[i]) {
               names[i] = pu[u].entityId;
               break;
            }
         }
      }

      return names;
   }
}
