/*
 * Tracks buttons as bitmasks, double-buffered per frame. Key events and touch code OR bits into
 * pendingDown and pendingUp, and advanceFrame, run once per frame, moves pendingDown into down and
 * the old down into prevDown. isDown, isPressed and isReleased therefore compare two stable
 * frames. A parallel set, reached through masks with the top bit set, advances in the same call.
 */
package large.dk.progressivemedia.input;

import android.view.KeyEvent;

public final class KeyState {

    public static int down = 0;
    public static int prevDown = 0;
    public static int pendingDown = 0;
    public static int pendingUp = 0;

    private static int queuedDown = 0;
    private static int prevQueued = 0;
    private static int queuedPending = 0;
    private static int queuedRelease = 0;

    public static synchronized void advanceFrame() {
        prevDown = down;
        down = pendingDown;
        // Released bits are cleared only after down was copied. A key pressed and released between
        // two frames still reads as down for exactly one frame: pendingDown 1 and pendingUp 1 give
        // down 1 now and 0 after the next advance.
        pendingDown = pendingDown & ~pendingUp;
        pendingUp = 0;
        prevQueued = queuedDown;
        queuedDown = queuedPending;
        queuedPending = queuedPending & ~queuedRelease;
        queuedRelease = 0;
    }

    // Masks with the top bit set address the second, queued key set.
    public static void addPress(int mask) {
        if ((mask & 0x80000000) != 0) {
            queuedPending |= (mask & 0x7FFFFFFF);
        } else {
            pendingDown |= mask;
        }
    }

    public static synchronized boolean onKeyDown(KeyEvent kv) {
        int bit = keyToMask(kv.getKeyCode());
        pendingDown |= bit;
        // 1073741824 is the fallback that keyToMask returns for unmapped codes. That bit is still
        // recorded, but such keys return false.
        if (bit == 1073741824) {
            return false;
        }
        return true;
    }

    public static synchronized void reset() {
        down = 0;
        prevDown = 0;
        pendingDown = 0;
        pendingUp = 0;
        queuedDown = 0;
        prevQueued = 0;
        queuedPending = 0;
        queuedRelease = 0;
    }

    public static void addRelease(int mask) {
        if ((mask & 0x80000000) != 0) {
            queuedRelease |= (mask & 0x7FFFFFFF);
        } else {
            pendingUp |= mask;
        }
    }

    public static synchronized boolean onKeyUp(KeyEvent kv) {
        int bit = keyToMask(kv.getKeyCode());
        pendingUp |= bit;
        if (bit == 1073741824) {
            return false;
        }
        return true;
    }

    public static boolean isDown(int mask) {
        if ((mask & 0x80000000) != 0) {
            int masked = mask & 0x7FFFFFFF;
            if ((queuedDown & masked) > 0) {
                return true;
            }
            return false;
        }
        if ((down & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * True only when some bit of mask is down this frame and none of those bits was down last
     * frame. With mask 3, bit 1 held and bit 2 newly down, the result is false.
     */
    public static boolean isPressed(int mask) {
        if ((mask & 0x80000000) != 0) {
            int masked = mask & 0x7FFFFFFF;
            if ((queuedDown & masked) == 0 || (masked & prevQueued) != 0) {
                return false;
            }
            return true;
        }
        if ((down & mask) == 0 || (prevDown & mask) != 0) {
            return false;
        }
        return true;
    }

    /**
     * Mirrors isPressed: true when some bit was down last frame and none of them is down now.
     */
    public static boolean isReleased(int mask) {
        if ((mask & 0x80000000) != 0) {
            int masked = mask & 0x7FFFFFFF;
            if ((prevQueued & masked) == 0 || (masked & queuedDown) != 0) {
                return false;
            }
            return true;
        }
        if ((prevDown & mask) == 0 || (down & mask) != 0) {
            return false;
        }
        return true;
    }

    /**
     * Several Android key codes share one bit. DPAD_CENTER (23), A (29), SPACE (62) and ENTER (66)
     * all give 1, and the D-pad gives 32 up, 64 down, 8 left and 16 right.
     */
    private static int keyToMask(int keyCode) {
        switch (keyCode) {
            case 4:
                return 4;
            case 19:
                return 32;
            case 20:
                return 64;
            case 21:
                return 8;
            case 22:
                return 16;
            case 23:
            case 29:
            case 62:
            case 66:
                return 1;
            case 47:
            case 99:
                return 2;
            case 100:
                return 65536;
            case 102:
                return 16384;
            case 103:
                return 32768;
        }
        return 1073741824;
    }
}
