/*
 * Picks a screen size bucket from the display height alone, then lowers the large buckets on
 * devices with a small memory class; results are limited to NORMAL, LARGE and XLARGE, which index
 * NAMES.
 */
package dk.torlatro.android;

import android.util.Log;

public class PMScreenSelector
{
	public static final int LARGE = 3;
	public static final int LARGEWIDE = 4;
	public static final int HD720 = 7;
	public static final int MEDIUM = 2;
	public static final int NORMAL = 1;
	public static String[] NAMES = 
	{
		"small", "normal", "medium", "large", "largewide", "qhd", "xlarge", "hd720", "xxlarge"
	};

	public static final int QHD = 5;

	public static final int SMALL = 0;

	public static final int XLARGE = 6;

	public static final int XXLARGE = 8;

	private static void log(String message)
	{
		Log.v("RFLib", "PMScreenSelector: " + message);
	}

	/**
	 * Example: height 800 with memory class 40 gives XLARGE from getScreenRaw, then LARGE here
	 * because 40 is at least 32 but below 48; memory class 20 would give NORMAL.
	 */
	public static int getScreenDeviceOptimised(int y)
	{
		int screenRaw = getScreenRaw(y);

		int memoryClass = PMActivityHelper.getMemoryClass();

		log("Memory class: " + memoryClass + "mb");

		// Scale down high resolution artwork on devices with lower memory
		switch(screenRaw)
		{
			case LARGE:
				if(memoryClass < 48)
				{
					log("Screen size dropped to due to low memory class.");
					screenRaw = NORMAL;
				}
				break;
			case XLARGE:
				if(memoryClass < 32)
				{
					log("Screen size dropped to due to low memory class.");
					screenRaw = NORMAL;
				}
				else if(memoryClass < 48)
				{
					log("Screen size dropped to due to low memory class.");
					screenRaw = LARGE;
				}
				break;
		}

		log("Screen size: " + NAMES[screenRaw]);

		return screenRaw;
	}

	public static int getScreenRaw(int y)
	{
		int screenRaw = 0;

		// Thresholds are inclusive: height 720 is XLARGE, 719 down to 480 is LARGE, anything lower
		// is NORMAL.
		if(y >= 720)
		{
			screenRaw = XLARGE;
		}
		else if(y >= 480)
		{
			screenRaw = LARGE;
		}
		else
		{
			screenRaw = NORMAL;
		}

		return screenRaw;
	}

	public static int selectScreen(int x, int y)
	{
		log("Display Metrics: " + x + "x" + y);

		// Width is only logged.
		return getScreenDeviceOptimised(y);
	}
}
