/*
 * Looks up the vibrator system service from PMActivity.instance at class initialization and keeps
 * an enabled flag that starts true.
 */
package normal.dk.progressivemedia.device;

import android.os.Vibrator;

import dk.torlatro.android.PMActivity;

public final class VibrationControl {
    public static Vibrator vibrator;
    public static boolean enabled = true;

    static {
        vibrator = (Vibrator) PMActivity.instance.getSystemService("vibrator");
    }
}
