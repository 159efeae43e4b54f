/*
 * Plain record for one GameLog entry: a category bit mask, the message text, the timestamp that
 * GameLog.log fills in, and whether to echo the entry to the device log.
 */
package large.dk.progressivemedia.skeleton;

public final class LogEntry {
    public long time;
    public long category;
    public String message;
    public boolean echo;

    public LogEntry(long category, String message) {
        this.category = category;
        this.message = message;
        this.echo = false;
    }

    public LogEntry(long category, String message, boolean echo) {
        this.category = category;
        this.message = message;
        this.echo = true;
    }
}
