/*
 * Tracks key state as bitmasks in two sets: a main set fed by Android key events and by queuePress
 * and queueRelease, and a pad set reached only through those queue methods when the top bit of the
 * mask is set. Events only add to the pending press and release masks. update() must run once per
 * frame to turn them into the held and previous masks that isHeld, isPressed and isReleased read.
 * A press and a release that both arrive between two updates still leave the key held for exactly
 * one frame.
 */
package normal.dk.progressivemedia.input;

import android.view.KeyEvent;

public final class KeyInput {
    public static int heldKeys = 0;
    public static int previousKeys = 0;
    public static int pendingPress = 0;
    public static int pendingRelease = 0;

    private static int heldPadKeys = 0;
    private static int previousPadKeys = 0;
    private static int pendingPadPress = 0;
    private static int pendingPadRelease = 0;

    /**
     * Held keys take all pending presses, and then keys released since the last update are dropped
     * from pending, so they stop being held at the next update. Example: key 1 pressed and
     * released between frames leaves pendingPress 1 and pendingRelease 1; this update holds it and
     * the next one clears it.
     */
    public static synchronized void update() {
        previousKeys = heldKeys;
        heldKeys = pendingPress;
        pendingPress &= ~pendingRelease;
        pendingRelease = 0;

        previousPadKeys = heldPadKeys;
        heldPadKeys = pendingPadPress;
        pendingPadPress &= ~pendingPadRelease;
        pendingPadRelease = 0;
    }

    public static synchronized boolean handleKeyDown(KeyEvent event) {
        int bit = keyCodeToMask(event.getKeyCode());
        pendingPress |= bit;

        // Returns false for unmapped keys and true for mapped ones.
        return bit != 0x40000000;
    }

    public static synchronized boolean handleKeyUp(KeyEvent event) {
        int bit = keyCodeToMask(event.getKeyCode());
        pendingRelease |= bit;

        return bit != 0x40000000;
    }

    public static synchronized void clear() {
        heldKeys = 0;
        previousKeys = 0;
        pendingPress = 0;
        pendingRelease = 0;

        heldPadKeys = 0;
        previousPadKeys = 0;
        pendingPadPress = 0;
        pendingPadRelease = 0;
    }

    // Masks with the top bit set address the second (pad) key set
    public static void queuePress(int mask) {
        if ((mask & 0x80000000) != 0) {
            pendingPadPress |= (mask & Integer.MAX_VALUE);
        } else {
            pendingPress |= mask;
        }
    }

    public static void queueRelease(int mask) {
        if ((mask & 0x80000000) != 0) {
            pendingPadRelease |= (mask & Integer.MAX_VALUE);
        } else {
            pendingRelease |= mask;
        }
    }

    public static boolean isHeld(int mask) {
        if ((mask & 0x80000000) != 0) return (mask & Integer.MAX_VALUE & heldPadKeys) > 0;
        return (heldKeys & mask) > 0;
    }

    /**
     * True only on the first update after the bits became held, while the previous mask still
     * lacks them.
     */
    public static boolean isPressed(int mask) {
        if ((mask & 0x80000000) != 0) {
            int realMask = mask & Integer.MAX_VALUE;
            return ((heldPadKeys & realMask) != 0) && ((previousPadKeys & realMask) == 0);
        } else {
            return ((heldKeys & mask) != 0) && ((previousKeys & mask) == 0);
        }
    }

    public static boolean isReleased(int mask) {
        if ((mask & 0x80000000) != 0) {
        int realMask = mask & Integer.MAX_VALUE;
        return ((previousPadKeys & realMask) != 0) && ((heldPadKeys & realMask) == 0);
        } else {
             return ((previousKeys & mask) != 0) && ((heldKeys & mask) == 0);
        }
    }

    // Unmapped keys yield 0x40000000
    private static int keyCodeToMask(int keyCode) {
        // Several keys share bit 1 and bit 2, so any of them reads as the same key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return 4; 

            case KeyEvent.KEYCODE_S:
            case KeyEvent.KEYCODE_BUTTON_X:
                return 2;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_A:
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_ENTER:
                return 1;

            case KeyEvent.KEYCODE_DPAD_UP:
                return 32;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 64;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 8;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 16;

            case KeyEvent.KEYCODE_BUTTON_Y:
                return 65536;

            case KeyEvent.KEYCODE_BUTTON_L1:
                return 16384;

            case KeyEvent.KEYCODE_BUTTON_R1:
                return 32768;

            default: 
                return 0x40000000;
        }
    }
}
