/*
 * Carries one log record for GameLog.log, which fills in the timestamp; the category is a bit mask
 * naming one or more categories.
 */
package normal.dk.progressivemedia.skeleton;

public final class LogEntry {

    public long timestamp;
    public long category;
    public String message;
    public boolean debug;

    public LogEntry(long category, String message) {
        this.category = category;
        this.message = message;
        this.debug = false;
    }

    /**
     * Always marks the entry as debug, so GameLog prints it whatever the global switch says.
     */
    public LogEntry(long category, String message, boolean debug) {
        this.category = category;
        this.message = message;
        this.debug = true;
    }

}
