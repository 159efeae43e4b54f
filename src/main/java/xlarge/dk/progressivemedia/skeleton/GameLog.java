package xlarge.dk.progressivemedia.skeleton;

import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;

/**
 * Buffered tagged logger. Each entry carries a category mask, a timestamp,
 * and a free-form message. Routes entries to {@link Clock#debugLog(String)}
 * when the entry itself is flagged debug or the global debug switch is on.
 * The buffer is bounded to 1000 entries — once full, it is cleared before
 * the next entry is pushed.
 */
public final class GameLog
{
    private static ObjectList queue = null;
    private static long lastTime = 0L;
    private static boolean debugEnabled = false;

    /** Labels for the 21 category bits. */
    public static final String[] CATEGORY_NAMES = {
        "<*>", "AD", "NQ", "QC", "UN", "TR", "LU", "SCRIPT",
        "PROFILER", "*DEBUG*", "TOUCH", "STATE", "ERROR_NET", "SYSTEM",
        "ACCOUNT", "FRONTEND", "LOG", "NETWORK", "QUEST", "STORE", "DYNAMIC IMG"
    };

    /** Returns the human-readable name of the lowest set bit in <code>mask</code>. */
    private static String categoryName(long mask)
    {
        for (int i = 0; i < CATEGORY_NAMES.length; i++)
        {
            // The shift is an int shift, so only bits 0 to 20 of the long mask are ever tested; a
            // mask with only higher bits yields an empty name.
            if ((mask & (1 << i)) != 0) return CATEGORY_NAMES[i];
        }
        return "";
    }

    public GameLog() {}

    /** Clears the buffer. */
    public static void flush()
    {
        if (queue != null) queue.clear();
    }

    /** Pushes a fully-formed entry into the buffer. Clears the buffer when full. */
    public static void log(LogEntry e)
    {
        // The buffer is created lazily at capacity 1000; at 1000 entries the whole buffer is
        // dropped rather than the oldest entry.
        if (queue == null)
        {
            queue = new ObjectList(1000);
        }
        else if (queue.size() >= 1000)
        {
            queue.clear();
        }

        long delta = lastTime;
        // The timestamp is overwritten here, so any time set by the caller is lost.
        lastTime = Clock.now();
        e.time = lastTime;
        queue.push(e);

        // The elapsed value is the time since the previous logged entry, so the first entry
        // reports the full clock value.
        String msg = categoryName(e.category) + " : " + e.message
                   + "  (" + (e.time - delta) + "ms)";

        // Non-short-circuit OR; both operands are plain booleans, so the result matches a logical
        // OR.
        if (e.debug | debugEnabled)
        {
            Clock.debugLog("GAMELOG :" + msg);
        }
    }

    /** Enables or disables the global debug log echo. */
    public static void setDebugEnabled(boolean on)
    {
        debugEnabled = on;
    }
}
