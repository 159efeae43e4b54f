package xlarge.dk.progressivemedia.skeleton;

/**
 * Single tagged entry pushed into {@link GameLog}'s buffer. The category
 * is a bitmask, and the {@link #debug} flag forces the entry through the
 * echo-to-console path even when the global debug switch is off.
 */
public final class LogEntry
{
    /** Timestamp of the entry in milliseconds. Stamped inside {@link GameLog#log}. */
    public long    time;
    /** Category bitmask — see {@link GameLog#CATEGORY_NAMES}. */
    public long    category;
    /** Free-form message body. */
    public String  message;
    /** When true, the entry is always echoed to the debug log. */
    public boolean debug;

    /** Builds an entry with the {@code debug} field set to {@code false}. */
    public LogEntry(long category, String message)
    {
        // Time stays 0 until the entry passes through GameLog.log.
        this.category = category;
        this.message = message;
        this.debug = false;
    }

    /** Builds an entry with the {@code debug} field set to {@code true}; the flag's value is ignored. */
    public LogEntry(long category, String message, boolean verbose)
    {
        // Unlike the two-argument constructor, this always forces the debug echo.
        this.category = category;
        this.message = message;
        this.debug = true;
    }
}
