package xlarge.dk.progressivemedia.input;

/**
 * Pool of finger slots (max 5 touches).
 * Lifecycle: STATE_IDLE -> STATE_PRESSED -> STATE_DRAG -> STATE_RELEASED -> STATE_IDLE.
 * Call advance() once per frame to snapshot state.
 */
public final class TouchTracker {
    /**
     * Reached only when release() lands on a slot still in STATE_PRESSED, i.e. pressed and lifted
     * before any advance() promoted it.
     */
    public static final int STATE_IDLE     = 0;
    public static final int STATE_PRESSED  = 1;
    public static final int STATE_DRAG     = 2;
    public static final int STATE_RELEASED = 3;
    public static final int STATE_ONESHOT  = 4;

    private static final int MAX_SLOTS = 5;

    /**
     * Live slots written by the touch callbacks; slot index, not finger id, is what dispatch code
     * passes as the pointer index 0..4.
     */
    private static TouchPoint[] pool = new TouchPoint[MAX_SLOTS];

    /**
     * Per-frame copy read by TouchDispatcher; index i mirrors pool[i].
     */
    public static TouchPoint[] snapshot = new TouchPoint[MAX_SLOTS];

    public static void init() {
        for (int i = 0; i < pool.length; i++)
            pool[i] = new TouchPoint();
        for (int i = 0; i < snapshot.length; i++)
            snapshot[i] = new TouchPoint();
    }

    private static TouchPoint findSlot(int id) {
        for (int i = 0; i < MAX_SLOTS; i++) {
            // Idle slots keep their old id, so they must not match, or a reused id would hit a
            // dead slot.
            if (pool[i].state != STATE_IDLE && pool[i].id == id)
                return pool[i];
        }
        return null;
    }

    public static void press(int id, int x, int y) {
        TouchPoint slot = findSlot(id);
        // A second press for an id that is still down is ignored; a released id pressed again
        // reuses its slot.
        if (slot != null && slot.state != STATE_RELEASED && slot.state != STATE_ONESHOT) return;

        for (int i = 0; slot == null && i < MAX_SLOTS; i++) {
            if (pool[i].state == STATE_IDLE) {
                slot = pool[i];
                break;
            }
        }
        // When all five slots are busy the press is dropped, and later move/release for that id
        // find nothing.
        if (slot != null) {
            slot.id       = id;
            slot.x        = x;
            slot.y        = y;
            slot.deltaX   = 0;
            slot.deltaY   = 0;
            slot.state    = STATE_PRESSED;
        }
    }

    public static void move(int id, int x, int y) {
        TouchPoint slot = findSlot(id);
        // Moves are ignored until advance() has promoted the slot to STATE_DRAG, so the first
        // frame reports a clean press.
        if (slot == null || slot.state == STATE_PRESSED) return;

        // Deltas accumulate across several moves inside one frame and are zeroed by advance().
        slot.deltaX += x - slot.x;
        slot.deltaY += y - slot.y;
        slot.x = x;
        slot.y = y;
    }

    public static void release(int id, int x, int y) {
        TouchPoint slot = findSlot(id);
        if (slot == null) return;

        slot.deltaX += x - slot.x;
        slot.deltaY += y - slot.y;
        slot.x = x;
        slot.y = y;
        // A press and lift within one frame become STATE_ONESHOT so the press is not lost.
        slot.state = (slot.state == STATE_PRESSED) ? STATE_ONESHOT : STATE_RELEASED;
    }

    public static void advance() {
        for (int i = 0; i < MAX_SLOTS; i++) {
            // Promote PRESSED→DRAG on the live slot before copying state
            switch (snapshot[i].state) {
                // Promotion waits until a snapshot has shown STATE_PRESSED for one frame; a release
                // after that shown press is reported as a plain release.
                case STATE_PRESSED:
                    if (pool[i].state == STATE_PRESSED)
                        pool[i].state = STATE_DRAG;
                    else if (pool[i].state == STATE_ONESHOT)
                        pool[i].state = STATE_RELEASED;
                    break;
                // Released slots stay visible in exactly one snapshot before returning to idle.
                case STATE_RELEASED:
                case STATE_ONESHOT:
                    if (pool[i].state == STATE_RELEASED || pool[i].state == STATE_ONESHOT)
                        pool[i].state = STATE_IDLE;
                    break;
            }

            snapshot[i].id     = pool[i].id;
            snapshot[i].x      = pool[i].x;
            snapshot[i].y      = pool[i].y;
            snapshot[i].deltaX = pool[i].deltaX;
            snapshot[i].deltaY = pool[i].deltaY;
            snapshot[i].state  = pool[i].state;

            // Fresh-start deltas for next frame
            if (pool[i].state != STATE_IDLE) {
                pool[i].deltaX = 0;
                pool[i].deltaY = 0;
            }
        }
    }
}
