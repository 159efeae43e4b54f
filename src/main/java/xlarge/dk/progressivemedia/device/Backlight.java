/*
 * Looks up the platform power manager once, when the class is first used, and creates a wake lock
 * tagged for the backlight. Both are kept in public static fields.
 */
package xlarge.dk.progressivemedia.device;

import android.content.Context;
import android.os.PowerManager;

import dk.torlatro.android.PMActivity;

//--------------------------------------------------------------------------------------------
/**
 * Holds the power manager and a backlight wake lock.
 *
 */
public final class Backlight  {
	public static PowerManager powerManager;
	public static PowerManager.WakeLock wakeLock;

	static {
		// PMActivity.instance must already be set before this class is first touched, because this
		// static block reads it during class loading.
		powerManager = (PowerManager) PMActivity.instance.getSystemService( Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock (10, "PMBacklight");
	}

	//====================================================-----------------------------------
	public static void keepScreenOn ()  {
	}
	
	
}
