/*
 * Fetches the system vibrator from the running activity once, at class load, and starts with
 * vibration enabled. Other code reads both public fields directly.
 */
package xlarge.dk.progressivemedia.device;

import android.content.Context;
import android.os.Vibrator;

import dk.torlatro.android.PMActivity;

//--------------------------------------------------------------------------------------------
/**
 * Holds the system vibrator and whether vibration is enabled. 
 *
 */
public final class Vibration  {
	public static Vibrator vibrator;
	public static boolean enabled;

	//====================================================-----------------------------------
	static {
		enabled = true;
		// PMActivity.instance must already exist when this class is first used.
		vibrator = (Vibrator)PMActivity.instance.getSystemService(Context.VIBRATOR_SERVICE);
	}
}
