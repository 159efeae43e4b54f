/*
 * Static holder of process-wide game services. init() computes the device tier once from the
 * memory class and processor count, and every quality, scale and speed getter below derives from
 * that one value. init() also zeroes the tick and pulse counters and stamps timerStart; until it
 * runs, the tier reads its default of 1. Logging uses one tag: info and debug output is gated by
 * deviceLogEnabled, while warnings and errors always print. The version, flag, storage and save
 * helpers read from the running PMActivity and fall back to defaults when it is missing or a call
 * fails.
 */
package xlarge.dk.progressivemedia.skeleton.particle;

import android.os.StatFs;
import android.util.Log;
import dk.torlatro.android.PMActivity;
import dk.torlatro.android.PMActivityHelper;

import java.security.MessageDigest;

/**
 * System services of the game: the wall clock, the device log, manifest flags, the client
 * version, free storage and the device performance tier that scales effects, caches and
 * layouts. The tier is measured once in init() from the memory class and the processor count.
 */
public final class Clock {

    /**
     * Gates only log and debug; warn and reportError print regardless of this flag.
     */
    public static boolean deviceLogEnabled = true;
    private static final String LOG_TAG = "ParkGame";
    private static boolean paused = false;
    private static boolean running = false;
    /**
     * 0 is the weakest device class, 3 the strongest.
     */
    private static int deviceTier = 1;
    /**
     * Raised by advance() and zeroed by init() and resetTimers(); getTick hands it out narrowed to
     * int.
     */
    private static long ticks = 0L;
    private static long timerStart = System.currentTimeMillis();
    /**
     * Raised by pulse() and zeroed by init() and resetTimers().
     */
    private static int pulses = 0;

    public static void init() {
        int memoryClass = 0;
        try {
            // If this throws, memoryClass stays 0 and none of the thresholds below are met, so the
            // tier is 0 whatever the core count.
            memoryClass = PMActivityHelper.getMemoryClass();
        } catch (RuntimeException e) {
            memoryClass = 0;
        }
        int cores = Runtime.getRuntime().availableProcessors();
        // Each threshold met adds one. For example, memory class 96 on 4 cores gives 2. Memory
        // class 128 on a single core also stops at 2, because the third step needs both 128 and at
        // least two cores.
        int tier = 0;
        if (memoryClass >= 32) tier++;
        if (memoryClass >= 64) tier++;
        if (cores >= 2 && memoryClass >= 128) tier++;
        deviceTier = tier;
        ticks = 0L;
        pulses = 0;
        timerStart = now();
        running = true;
    }

    /**
     * Also clears paused, so the pause state does not carry into a later init().
     */
    public static void shutdown() {
        running = false;
        paused = false;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return now();
    }

    public static void log(String msg) {
        if (deviceLogEnabled) {
            Log.i(LOG_TAG, msg);
        }
    }

    public static void logMessage(String msg) {
        log(msg);
    }

    public static void debug(String msg) {
        if (deviceLogEnabled) {
            Log.d(LOG_TAG, msg);
        }
    }

    public static void debugLog(String msg) {
        debug(msg);
    }

    public static void warn(String msg) {
        Log.w(LOG_TAG, msg);
    }

    public static void reportError(String msg) {
        Log.e(LOG_TAG, msg);
    }

    /**
     * The frontend could not recover; the failure is logged and the activity is closed.
     */
    public static void showFailure() {
        reportError("Frontend failure");
        PMActivity.exit();
    }

    /**
     * Without a running activity, or without a meta-data entry for the key, the default is
     * returned without asking the helper for a value.
     */
    public static boolean readFlag(String key, boolean defaultValue) {
        if (PMActivity.instance == null || !PMActivityHelper.manifestHasMetaData(key)) {
            return defaultValue;
        }
        return PMActivityHelper.getManifestMetaDataAsBool(key, defaultValue);
    }

    public static String packageName() {
        return PMActivityHelper.getPackageName();
    }

    public static String getPlatformName() {
        return "android";
    }

    /**
     * 0 when the device language is English, 1 otherwise.
     */
    public static int getRegion() {
        // Only the language code is compared, so any English locale, such as en-GB or en-US, gives
        // 0.
        return java.util.Locale.getDefault().getLanguage().equals("en") ? 0 : 1;
    }

    /**
     * The numbers of the application's version name, for example {1, 4, 2} for "1.4.2". Missing
     * numbers read 0; there are always at least three.
     */
    public static int[] getVersion() {
        String name = null;
        try {
            // Any failure here, including a null PMActivity.instance, is caught and treated like a
            // missing name.
            name = PMActivity.instance.getPackageManager().getPackageInfo(PMActivity.instance.getPackageName(), 0).versionName;
        } catch (Exception e) {
            name = null;
        }
        if (name == null) {
            name = "";
        }
        String[] parts = name.split("\\.");
        int[] version = new int[Math.max(3, parts.length)];
        for (int i = 0; i < parts.length; i++) {
            // A part such as "3b" fails isNumeric and reads 0. Trimming here matches the trimming
            // isNumeric applies before its check.
            version[i] = isNumeric(parts[i]) ? Integer.parseInt(parts[i].trim()) : 0;
        }
        return version;
    }

    public static int[] getVersionNumbers() {
        return getVersion();
    }

    public static int[] getClientVersion() {
        return getVersion();
    }

    /**
     * True only for a non-empty string made entirely of digits after trimming; null, signs and
     * decimal points all give false.
     */
    public static boolean isNumeric(String text) {
        if (text == null || text.trim().length() == 0) {
            return false;
        }
        String t = text.trim();
        for (int i = 0; i < t.length(); i++) {
            if (!Character.isDigit(t.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hex MD5 of the text, used to sign request bodies.
     */
    public static String digest(String text) {
        try {
            // A null text throws inside this try and ends in the empty-string return below.
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // OR-ing with 0x100 always yields three hex digits, and substring(1) drops the
                // leading one, so byte 0x0A becomes "0a" rather than "a". The whole result is
                // therefore 32 lowercase hex characters.
                sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Free space of the application's storage in kilobytes.
     */
    public static long freeStorage() {
        try {
            StatFs fs = new StatFs(PMActivity.instance.getFilesDir().getPath());
            // Integer division truncates, so 1500 free bytes read as 1 KB.
            return fs.getAvailableBytes() / 1024L;
        } catch (RuntimeException e) {
            // When the path cannot be read, the result is Long.MAX_VALUE, so a free-space check
            // compares against the largest possible value.
            return Long.MAX_VALUE;
        }
    }

    /**
     * Writes the shared preferences the game keeps, so changed counters survive a restart.
     */
    public static void save() {
        if (PMActivity.instance != null) {
            PMActivity.instance.getSharedPreferences("ThemeParkSettings", 0).edit().commit();
        }
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void setPaused(boolean p) {
        paused = p;
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * In this class the flag is cleared again only by setPaused(false) and shutdown().
     */
    public static void prepareForExternalLink() {
        log("Leaving the game for an external link");
        setPaused(true);
    }

    /**
     * The same counter and timer reset as init(), but the device tier is not measured again.
     */
    public static void resetTimers() {
        ticks = 0L;
        pulses = 0;
        resetTimer();
    }

    public static void resetTimer() {
        timerStart = now();
    }

    public static void advance() {
        ticks++;
    }

    public static void pulse() {
        pulses++;
    }

    public static int getTick() {
        // Only the low 32 bits of ticks are returned.
        return (int) ticks;
    }

    public static int getCount() {
        return pulses;
    }

    // Device tier, 0 to 3, under the names its callers use.
    public static int getLevel() {
        return deviceTier;
    }

    public static int getQualityLevel() {
        return deviceTier;
    }

    public static int getDifficulty() {
        return deviceTier;
    }

    public static int getSpeedTier() {
        return deviceTier;
    }

    public static int getSpeed() {
        return deviceTier;
    }

    public static int getMultiplier() {
        // Capped at one less than the core count. For example, tier 3 on 2 cores gives 1, tier 2
        // on 4 cores gives 2, and any tier on a single core gives 0.
        return Math.min(deviceTier, Runtime.getRuntime().availableProcessors() - 1);
    }

    public static int getActiveCount() {
        // Gives 1 for tiers 0 and 1, and 0 for tiers 2 and 3.
        return deviceTier > 1 ? 0 : 1;
    }

    public static int getPlayCount() {
        return deviceTier;
    }

    // Fractions from 0 (weakest device) to 1 (strongest).
    public static float getRatio() {
        // Float division keeps the fraction, so tier 2 gives 0.6667 rather than 0.
        return deviceTier / 3.0f;
    }

    public static float getFactor() {
        return deviceTier / 3.0f;
    }

    public static float getScaleX() {
        return deviceTier / 3.0f;
    }

    public static float getScaleY() {
        return deviceTier / 3.0f;
    }

    /**
     * 1 on the weakest devices, 0 on the strongest.
     */
    public static float getLoadFactor() {
        // The complement of getRatio: tier 1 gives 1 - 0.3333 = 0.6667.
        return 1.0f - deviceTier / 3.0f;
    }

    public static float getMemoryPressure() {
        Runtime rt = Runtime.getRuntime();
        // Heap in use divided by the maximum heap, clamped to 0..1. For example, 48 MB used of a
        // 64 MB maximum gives 0.75.
        float used = (rt.totalMemory() - rt.freeMemory()) / (float) rt.maxMemory();
        return Math.max(0.0f, Math.min(1.0f, used));
    }
}
