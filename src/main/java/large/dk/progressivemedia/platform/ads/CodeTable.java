/*
 * Maps a slot number to a zone-id string within the selected set. selectSet picks the row and
 * getCode indexes into it.
 */
package large.dk.progressivemedia.platform.ads;

public final class CodeTable {
		
	public static int SLOT_0 = 0;
	public static int SLOT_1 = 1;
	public static int SLOT_2 = 2;
	public static int SLOT_3 = 3;
	public static int SLOT_4 = 4;
	public static int SLOT_5 = 5;
	public static int SLOT_6 = 6;
	public static int SLOT_7 = 7;
	public static int SLOT_8 = 8;
	
	public static int NONE = -1;
	
	public static int SET_0 = 0;
	public static int SET_1 = 1;
		
	/**
	 * Each row holds eight entries, so valid codes run from SLOT_0 to SLOT_7.
	 */
	private static String[][] codeTable = new String[][] {				
		/* SET 0 */ { "ZONE_ID_0_0", /* SLOT_0 */ "ZONE_ID_0_1", /* SLOT_1 */ "ZONE_ID_0_2", /* SLOT_2 */ "ZONE_ID_0_3", /* SLOT_3 */ "ZONE_ID_0_4", /* SLOT_4 */ "ZONE_ID_0_5", /* SLOT_5 */ "ZONE_ID_0_6", /* SLOT_6 */ "0" /* SLOT_7 */
		},
		/* SET 1 */ { "ZONE_ID_1_0", /* SLOT_0 */ "ZONE_ID_1_1", /* SLOT_1 */ "ZONE_ID_1_2", /* SLOT_2 */ "ZONE_ID_1_3", /* SLOT_3 */ "ZONE_ID_1_4", /* SLOT_4 */ "ZONE_ID_1_5", /* SLOT_5 */ "ZONE_ID_1_6", /* SLOT_6 */ "0" /* SLOT_7 */
		},			
	};
		
	/**
	 * Starts at NONE (-1), so getCode throws ArrayIndexOutOfBoundsException until selectSet is
	 * called.
	 */
	private static int selectedSet = NONE;
	
	public static void selectSet(int newSet) {
		selectedSet = newSet;
	}
	
	public static String getCode(int code) {
		return codeTable[selectedSet][code];
	}	
}
