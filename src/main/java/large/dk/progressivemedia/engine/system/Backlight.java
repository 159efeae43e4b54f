package large.dk.progressivemedia.engine.system;

import android.content.Context;
import android.os.PowerManager;

import dk.torlatro.android.PMActivity;

/**
 * Holds the screen backlight wake lock.
 */
public final class Backlight {

	public static PowerManager powerManager;
	/**
	 * Built in the static initializer on first use of the class, so PMActivity.instance must
	 * already be set.
	 */
	public static PowerManager.WakeLock wakeLock = (powerManager = (PowerManager) PMActivity.instance.getSystemService(Context.POWER_SERVICE))
			.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "PMBacklight");
	
	/**
	 * Does nothing itself; calling it makes sure the static fields are set up.
	 */
	public static void init() {
	}
}
