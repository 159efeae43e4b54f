/*
 * Holds the system vibrator service, fetched from the activity when the class loads, and an on/off
 * flag.
 */
package large.dk.progressivemedia.engine.system;

import android.content.Context;
import android.os.Vibrator;

import dk.torlatro.android.PMActivity;

/**
 * Vibration
 */
public final class Vibration {

	public static boolean enabled = true;
	public static Vibrator vibrator = (Vibrator) PMActivity.instance.getSystemService(Context.VIBRATOR_SERVICE);
	
}
