/*
 * Calling the empty init() forces class initialization, which fetches the power service from
 * PMActivity.instance and creates the wake lock tagged "PMBacklight".
 */
package normal.dk.progressivemedia.device;

import android.os.PowerManager;

import dk.torlatro.android.PMActivity;

public final class BacklightControl {
    public static PowerManager powerManager;
    public static PowerManager.WakeLock wakeLock = (powerManager = (PowerManager)PMActivity.instance.getSystemService("power")).newWakeLock(10, "PMBacklight");

    public static void init() {
    }
}
