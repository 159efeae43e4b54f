/*
 * Keeps an in-memory history of tagged log entries and can echo each one to the device log. log
 * stamps each entry with the current time, stores it, and builds a line that holds the category
 * name and the milliseconds since the previous entry. The line is printed only when the entry asks
 * for echo or verbose mode is on.
 */
package large.dk.progressivemedia.skeleton;

import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.game.LevelManager;

public final class GameLog {
    public static final String[] categories = {"<*>", "AD", "NQ", "QC", "UN", "TR", "LU", "SCRIPT", "PROFILER",
            "*DEBUG*", "TOUCH", "STATE", "ERROR_NET", "SYSTEM", "ACCOUNT", "FRONTEND", "LOG", "NETWORK", "QUEST",
            "STORE", "DYNAMIC IMG"};
    /**
     * Time of the previous entry; the first entry's delta is measured from 0.
     */
    private static long lastTime = 0L;
    private static boolean verbose = false;
    private static ObjectList queue;

    // Name of the lowest category bit set in the mask.
    private static String categoryName(long mask) {
        // Bits 0 to 20 are tested, one per category: mask 8192 is bit 13 and returns "SYSTEM", and
        // a mask with none of these bits set returns an empty string.
        for (int i = 0; i < categories.length; i++) {
            if ((1 << i & mask) != 0) {
                return categories[i];
            }
        }
        return "";
    }

    public static void flush() {
        if (queue != null) {
            queue.clear();
        }
    }

    public static void log(LogEntry entry) {
        // The list is created on first use, and when it holds 1000 entries it is emptied all at
        // once rather than trimmed.
        if (queue == null) {
            queue = new ObjectList(1000);
        } else if (queue.size() >= 1000) {
            queue.clear();
        }
        long previousTime = lastTime;
        long now = LevelManager.now();
        lastTime = now;
        entry.time = now;
        queue.push(entry);
        String line = categoryName(entry.category) + " : " + entry.message + "  (" + (entry.time - previousTime) + "ms)";
        if (entry.echo | verbose) {
            LevelManager.log("GAMELOG :" + line);
        }
    }

    public static void setVerbose(boolean enabled) {
        verbose = enabled;
    }
}
