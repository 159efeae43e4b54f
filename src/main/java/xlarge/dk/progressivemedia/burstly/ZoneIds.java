/*
 * Resolves a zone id string from a two-row table indexed by the selected zone set and a slot, for
 * example selectSet(1) then zoneId(2) gives "YOUR_ZONE_ID_1_2".
 */
package xlarge.dk.progressivemedia.burstly;

public final class ZoneIds {
   public static int EA2_TYPE = 3;
   public static int BANNER_TYPE = 0;
   public static int INTERSTITIAL_TYPE = 1;
   public static int WALL_TYPE = 2;
   public static int SLOT_4 = 4;
   public static int SLOT_5 = 5;
   public static int SLOT_6 = 6;
   public static int SLOT_7 = 7;
   public static int SLOT_8 = 8;
   public static int NONE = -1;
   public static int ZONE_SET_0 = 0;
   public static int ZONE_SET_1 = 1;
   private static String[][] zoneTable = new String[][]{{"YOUR_ZONE_ID_0_0", "YOUR_ZONE_ID_0_1", "YOUR_ZONE_ID_0_2", "YOUR_ZONE_ID_0_3", "YOUR_ZONE_ID_0_4", "YOUR_ZONE_ID_0_5", "YOUR_ZONE_ID_0_6", "0"}, {"YOUR_ZONE_ID_1_0", "YOUR_ZONE_ID_1_1", "YOUR_ZONE_ID_1_2", "YOUR_ZONE_ID_1_3", "YOUR_ZONE_ID_1_4", "YOUR_ZONE_ID_1_5", "YOUR_ZONE_ID_1_6", "0"}};
   /**
    * Starts at NONE (-1), so calling zoneId before selectSet indexes row -1 and throws
    * ArrayIndexOutOfBoundsException.
    */
   private static int selectedSet = NONE;

   /**
    * Stores the set unchecked; only 0 and 1 have rows.
    */
   public static void selectSet(int set) {
      selectedSet = set;
   }

   public static String zoneId(int slot) {
      // Each row holds eight entries, so valid slots run from 0 to 7.
      return zoneTable[selectedSet][slot];
   }
}
