package xlarge.dk.progressivemedia.input;

/** Snapshot of one finger slot from the pool. */
public final class TouchPoint {
    /**
     * Finger id from the event, or the legacy slot counter below API 5.
     */
    public int id;
    public int x;
    public int y;
    /**
     * Motion accumulated since the previous advance().
     */
    public int deltaX;
    public int deltaY;
    public int state = TouchTracker.STATE_IDLE;
}
