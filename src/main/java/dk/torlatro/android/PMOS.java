package dk.torlatro.android;

import android.os.Build;
import android.util.Log;

public class PMOS
{
	public static int API_LEVEL = 0;

	// Ensure we can run different code depending on OS version
	public static void determineAPI()
	{
		// SDK is a string, so a non-numeric value throws; API_LEVEL stays 0 until this runs.
		API_LEVEL = Integer.parseInt(Build.VERSION.SDK);

		Log.v("HAT", Build.VERSION.SDK);
	}

	public static boolean isEmulator()
	{
		return("sdk".equals(Build.PRODUCT));
	}

}
