/*
 * Holds a static table of ad zone ids, chosen first by a row set through setIndex and then by a
 * slot passed to getZoneId. setIndex must run before any lookup, since the row starts unset.
 */
package normal.dk.progressivemedia.burstlyads;

public final class AdConfig 
{
	
	public static int SLOT_0 = 0;
	public static int SLOT_1 = 1;
	public static int SLOT_2 = 2;
	public static int SLOT_3 = 3;
	public static int SLOT_4 = 4;
	public static int SLOT_5 = 5;
	public static int SLOT_6 = 6;
	public static int SLOT_7 = 7;
	public static int SLOT_8 = 8;
	public static int SLOT_NONE = -1;
	
	public static int INDEX_FIRST = 0;
	public static int INDEX_SECOND = 1;

	
	/**
	 * Two rows, picked by INDEX_FIRST or INDEX_SECOND, each with eight entries indexed by slot.
	 */
	private static String[][] zoneIds = 
				{
				{
					"BURSTLY_ZONE_ID_0_0",
					"BURSTLY_ZONE_ID_0_1",
					"BURSTLY_ZONE_ID_0_2",
					"BURSTLY_ZONE_ID_0_3",
					"BURSTLY_ZONE_ID_0_4",
					"BURSTLY_ZONE_ID_0_5",
					"BURSTLY_ZONE_ID_0_6",
					"0"
				},
				{
					"BURSTLY_ZONE_ID_1_0",
					"BURSTLY_ZONE_ID_1_1",
					"BURSTLY_ZONE_ID_1_2",
					"BURSTLY_ZONE_ID_1_3",
					"BURSTLY_ZONE_ID_1_4",
					"BURSTLY_ZONE_ID_1_5",
					"BURSTLY_ZONE_ID_1_6",
					"0"
				}

				};
	
	/**
	 * SLOT_NONE is -1, so getZoneId before setIndex throws ArrayIndexOutOfBoundsException.
	 */
	private static int currentIndex = SLOT_NONE;
	
		

	
	public static void setIndex(int index)
	{
		currentIndex = index;
	}
	

	
	public static String getZoneId(int slot)
	{
		// Example: after setIndex(1), getZoneId(2) returns the third entry of the second row.
		return zoneIds[currentIndex][slot];
	}
}
