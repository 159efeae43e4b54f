/*
 * Keeps recent LogEntry objects in a static list of up to 1000 entries and stamps each one with
 * Logger.now(). The stamp also lets the printed line show the milliseconds since the previous
 * entry. Printing happens when the entry itself is marked debug or when setDebugEnabled(true) has
 * been called.
 */
package normal.dk.progressivemedia.skeleton;

import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;

public final class GameLog {

    private static ObjectList buffer;
    public static final String[] categoryNames = new String[] {
        "<*>", "AD", "NQ", "QC", "UN", "TR", "LU", "SCRIPT", "PROFILER", "*DEBUG*",
        "TOUCH", "STATE", "ERROR_NET", "SYSTEM", "ACCOUNT", "FRONTEND",
        "LOG", "NETWORK", "QUEST", "STORE", "DYNAMIC IMG"
    };
    private static long lastTime = 0L;
    private static boolean debugEnabled = false;

    public GameLog() {
    }

    // Returns the name of the lowest category bit that is set.
    private static String describeCategories(long category) {
        // Tests bits 0 to 20, one per name, so a mask with several bits set is labelled by the
        // lowest one only.
        for (int i = 0; i < categoryNames.length; i++) {
            if ((category & (1 << i)) != 0L) {
                return categoryNames[i];
            }
        }

        return "";
    }

    public static void flush() {
        if (buffer != null) {
            buffer.clear();
        }

    }

    public static void log(LogEntry entry) {
        // The list is created lazily on the first log call. When it is full, it is emptied
        // completely rather than trimmed, so history restarts at each 1000th entry.
        if (buffer == null) {
            buffer = new ObjectList(1000);
        } else if (buffer.size() >= 1000) {
            buffer.clear();
        }

        // The old stamp is kept before overwriting so the printed delta is the gap between
        // consecutive log calls. The first call measures from 0.
        long previousTime = lastTime;
        lastTime = Logger.now();
        entry.timestamp = lastTime;
        buffer.add(entry);
        String text = describeCategories(entry.category) + " : " + entry.message + "  (" + (entry.timestamp - previousTime) + "ms)";
        if ((entry.debug | debugEnabled)) {
            Logger.print("GAMELOG :" + text);
        }

    }

    public static void setDebugEnabled(boolean value) {
        debugEnabled = value;
    }

}
