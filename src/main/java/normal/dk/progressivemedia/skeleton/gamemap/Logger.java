package normal.dk.progressivemedia.skeleton.gamemap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import dk.torlatro.android.PMActivity;
import dk.torlatro.android.PMActivityHelper;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * The device side of the game: the device log, the clock, flags from the settings, the client
 * version, and the device's performance tier, from which the detail levels and ratios below are
 * taken (tier 0 for the weakest devices up to 3), and the screen's shares of the largest screen.
 */
public final class Logger {

    private static final String TAG = "ParkGame";

    /** Whether log lines are written to the device log. */
    public static boolean enabled = true;

    private static final StringBuffer pending = new StringBuffer();
    private static long startTime = System.currentTimeMillis();
    private static int tier = -1;
    private static boolean loading = false;

    public static void init() {
        startTime = System.currentTimeMillis();
        tier = -1;
    }

    public static void close() {
        flush();
    }

    // ---- log ----

    public static void log(String text) {
        if (enabled) {
            pending.append(text).append('\n');
            Log.i(TAG, text);
        }
    }

    public static void debug(String text) {
        if (enabled) {
            Log.d(TAG, text);
        }
    }

    public static void print(String text) {
        Log.i(TAG, text);
    }

    public static void warn(String text) {
        Log.w(TAG, text);
    }

    public static void error(String text) {
        Log.e(TAG, text);
    }

    /** Errors are written whether or not the device log is enabled, and kept for the next flush. */
    public static void logError(String text) {
        pending.append(text).append('\n');
        Log.e(TAG, text);
    }

    /** Writes out the lines kept since the last flush. */
    public static void flush() {
        if (pending.length() > 0) {
            Log.i(TAG, "flush:\n" + pending.toString());
            pending.setLength(0);
        }
    }

    public static void clearLog() {
        pending.setLength(0);
    }

    // ---- clock ----

    /** Milliseconds since init. */
    public static long now() {
        return System.currentTimeMillis() - startTime;
    }

    /** Wall-clock milliseconds. */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    // ---- device ----

    /** A developer flag from the game's settings; the default while it was never set. */
    public static boolean loadFlag(String key, boolean defaultValue) {
        SharedPreferences settings = PMActivity.instance.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }

    /** Free kilobytes where the game keeps its files. */
    public static long freeSpace() {
        StatFs stat = new StatFs(PMActivity.instance.getFilesDir().getPath());
        return stat.getAvailableBytes() / 1024L;
    }

    public static String getPackageName() {
        return PMActivityHelper.getPackageName();
    }

    /** The three numbers of the client's version name ("1.2.3"), missing parts as 0. */
    public static int[] getClientVersion() {
        int[] version = new int[3];
        String name = PMActivity.instance.getVersionName();
        if (name != null) {
            String[] parts = name.split("\\.");
            for (int i = 0; i < parts.length && i < 3; i++) {
                try {
                    version[i] = Integer.parseInt(parts[i].trim());
                } catch (NumberFormatException e) {
                    version[i] = 0;
                }
            }
        }
        return version;
    }

    public static String getClientPrefix() {
        return "android";
    }

    /** 0 for North America, 1 for the rest of the world. */
    public static int getRegion() {
        String country = Locale.getDefault().getCountry();
        return country.equals("US") || country.equals("CA") ? 0 : 1;
    }

    /** Lower-case hex SHA-256 of the text. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                hex.append(Integer.toHexString((digest[i] & 0xFF) | 0x100).substring(1));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNumeric(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isMirroredLayout() {
        return PMActivity.instance.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** Set by LoginFlow while a dialog or the sign-in overlay holds the front end. */
    public static void setLoading(boolean value) {
        loading = value;
    }

    public static boolean isLoading() {
        return loading;
    }

    /** Leaves the game so that another application (the store) can be opened. */
    public static void closeGame() {
        flush();
        PMActivity.exit();
    }

    /** The front end cannot go on: the log is written out and the game is closed. */
    public static void showFailure() {
        closeGame();
    }

    // ---- the HUD's hooks ----

    /**
     * Called by the HUD's screens as they build their rows and on every poll (ButtonMenuScreen's
     * menu row, GetMoreScreen's counters). Those screens set every text, frame and visibility of
     * the HUD themselves on each poll, so nothing is left to refresh here.
     */
    public static void refreshMenu() {
    }

    public static void refreshHud() {
    }

    // ---- performance tier ----

    /** 0 to 3, from the memory the device grants an application. */
    public static int getLevel() {
        if (tier < 0) {
            int memory = PMActivityHelper.getMemoryClass();
            tier = memory >= 64 ? 3 : memory >= 48 ? 2 : memory >= 32 ? 1 : 0;
        }
        return tier;
    }

    /** The tier as a fraction, 0 for tier 0 up to 1 for tier 3. */
    public static float getRatio() {
        return getLevel() / 3.0F;
    }

    /** The screen's width and height as shares of the largest screen the game lays out, 1280x800. */
    public static float getHorizontalRatio() {
        return GraphicsCanvas.designWidth / 1280.0F;
    }

    public static float getVerticalRatio() {
        return GraphicsCanvas.designHeight / 800.0F;
    }

    /** The screen's tier, 0 to 3 by the larger of its shares: the lower bound of the detail beside the memory tier. */
    public static int getLowestLevel() {
        return Math.min(3, (int) (3.0F * Math.max(getHorizontalRatio(), getVerticalRatio())));
    }
}
