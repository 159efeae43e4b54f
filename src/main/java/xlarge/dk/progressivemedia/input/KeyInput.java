package xlarge.dk.progressivemedia.input;

import android.view.KeyEvent;

/**
 * Keyboard and virtual-button input.
 *
 * <p>State flow per frame:
 * <ol>
 *   <li>{@code onKeyDown/Up} — hardware callback queues {@code pendingDown/Up}</li>
 *   <li>{@code queueDown/Up} — touch dispatcher queues virtual key events</li>
 *   <li>{@code updateFrame} — commits pending events to current state, drops released keys from pending</li>
 * </ol>
 *
 * <p>Masks with bit 31 set address the separate soft-button state; hardware
 * key codes are converted to plain bitmasks by {@code toMask}.
 */
public final class KeyInput {

    // -------------------------------------------------------------------------
    // Current-frame key state

    /** Bitmask of keys held during the current frame. */
    public static int keyState     = 0;
    /** Bitmask of keys held during the previous frame. */
    public static int prevKeyState = 0;

    // -------------------------------------------------------------------------
    // Pending events (flushed by updateFrame)

    /** Queued key-down events for the next frame. */
    public static int pendingDown = 0;
    /** Queued key-up events for the next frame. Cleared each frame. */
    public static int pendingUp   = 0;

    // -------------------------------------------------------------------------
    // Virtual button state (soft buttons)

    private static int softState     = 0;
    /**
     * Soft-button mirror of prevKeyState, fed by masks with bit 31 set.
     */
    private static int prevSoftState = 0;
    private static int pendingSoftDown = 0;
    private static int pendingSoftUp   = 0;

    // -------------------------------------------------------------------------
    // Per-frame commit

    /** Commit queued events into current state. Call once per frame before polling. */
    public static synchronized void updateFrame() {
        prevKeyState = keyState;
        // Taken before ups are applied, so a key pressed and released in the same frame still
        // reads as held for one frame.
        keyState     = pendingDown;
        // Keys not released stay pending and remain held in later frames without new down events.
        pendingDown &= ~pendingUp;
        pendingUp    = 0;

        prevSoftState    = softState;
        softState        = pendingSoftDown;
        pendingSoftDown &= ~pendingSoftUp;
        pendingSoftUp    = 0;
    }

    // -------------------------------------------------------------------------
    // Virtual button queueing (called by TouchDispatcher)

    /**
     * Queue a key-down event. Soft buttons use bit 31 set (0x80000000 flag).
     */
    public static void queueDown(int keyMask) {
        // Bit 31 is stripped so soft masks and hardware masks can use the same low bits
        // independently.
        if ((keyMask & 0x80000000) != 0)
            pendingSoftDown |= keyMask & 0x7FFFFFFF;
        else
            pendingDown |= keyMask;
    }

    /**
     * Queue a key-up event. Soft buttons use bit 31 set.
     */
    public static void queueUp(int keyMask) {
        if ((keyMask & 0x80000000) != 0)
            pendingSoftUp |= keyMask & 0x7FFFFFFF;
        else
            pendingUp |= keyMask;
    }

    // -------------------------------------------------------------------------
    // State query

    /** {@code true} if the key was just pressed this frame (down now, up last frame). */
    public static boolean isPressed(int mask) {
        if ((mask & 0x80000000) != 0) {
            int m = mask & 0x7FFFFFFF;
            return ((softState & m) != 0) && ((m & prevSoftState) == 0);
        }
        return ((keyState & mask) != 0) && ((prevKeyState & mask) == 0);
    }

    /** {@code true} if the key is currently held down. */
    public static boolean isHeld(int mask) {
        // Bit 31 is already masked off, so a nonzero result is always positive here.
        if ((mask & 0x80000000) != 0)
            return ((mask & 0x7FFFFFFF) & softState) > 0;
        return (keyState & mask) != 0;
    }

    /** {@code true} if the key was released this frame (was down, now up). */
    public static boolean isReleased(int mask) {
        if ((mask & 0x80000000) != 0) {
            int m = mask & 0x7FFFFFFF;
            return ((prevSoftState & m) != 0) && ((m & softState) == 0);
        }
        return ((prevKeyState & mask) != 0) && ((keyState & mask) == 0);
    }

    // -------------------------------------------------------------------------
    // Hardware event callbacks

    public static synchronized boolean onKeyDown(KeyEvent event) {
        // Unmapped keys yield UNMAPPED_KEY, whose bit 30 is also ORed into pendingDown.
        int mapped = toMask(event.getKeyCode());
        pendingDown |= mapped;
        // Returning false lets Android handle keys with no mapping.
        return mapped != UNMAPPED_KEY;
    }

    public static synchronized boolean onKeyUp(KeyEvent event) {
        int mapped = toMask(event.getKeyCode());
        pendingUp |= mapped;
        return mapped != UNMAPPED_KEY;
    }

    // -------------------------------------------------------------------------
    // Reset

    public static synchronized void reset() {
        // Clears queued events too, so keys held across a reset read as up until pressed again.
        keyState = prevKeyState = pendingDown = pendingUp = 0;
        softState = prevSoftState = pendingSoftDown = pendingSoftUp = 0;
    }

    // -------------------------------------------------------------------------
    // Hardware key → bitmask mapping

    private static final int UNMAPPED_KEY = 0x40000000;

    private static int toMask(int keyCode) {
        switch (keyCode) {
            // Several keys share one bit, e.g. DPAD_CENTER, A, SPACE and ENTER all map to 1;
            // callers cannot tell them apart.
            case KeyEvent.KEYCODE_BACK:          return 4;
            case KeyEvent.KEYCODE_DPAD_UP:       return 32;
            case KeyEvent.KEYCODE_DPAD_DOWN:     return 64;
            case KeyEvent.KEYCODE_DPAD_LEFT:     return 8;
            case KeyEvent.KEYCODE_DPAD_RIGHT:    return 16;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_A:
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_ENTER:         return 1;
            case KeyEvent.KEYCODE_S:
            case KeyEvent.KEYCODE_BUTTON_X:      return 2;
            case KeyEvent.KEYCODE_BUTTON_Y:      return 65536;
            case KeyEvent.KEYCODE_BUTTON_L1:     return 16384;
            case KeyEvent.KEYCODE_BUTTON_R1:     return 32768;
            default:                             return UNMAPPED_KEY;
        }
    }
}
