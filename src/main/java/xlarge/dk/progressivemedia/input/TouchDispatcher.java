/*
 * Turns Android touch events into game input: onTouchEvent scales and offsets raw coordinates and
 * records them in TouchTracker slots, and once per frame dispatchFrame advances TouchTracker and
 * calls dispatchZone for each of the five snapshots with a pressed, drag or released command.
 * dispatchZone converts the point to 16.16 fractions of the design size and tests it against every
 * 7-int zone in hitZones. Each hit becomes queued KeyInput events or GameMain group calls.
 * zoneStates keeps per-zone, per-pointer state; it is only allocated and cleared by setZones, so
 * setZones has to run before a non-null table is dispatched.
 */
package xlarge.dk.progressivemedia.input;

import android.view.MotionEvent;

import dk.torlatro.android.PMOS;
import dk.torlatro.android.PMVersionWrap;

import xlarge.dk.progressivemedia.device.FrameLimiter;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.util.FixedMath;

/**
 * Converts active touch points into key events via hit-zone geometry.
 * Hit zones are flat int arrays (7 entries each):
 * [flags, x, y, width, height, key mask or id, extra]
 * Position and size are 16.16 fractions of the design screen size.
 */
public final class TouchDispatcher {

    // Current active hit-zone table (flat int[], 7 entries per zone)
    public static int[] hitZones;
    /**
     * Indexed [zone][slot]. Types 0, 2 and 4 store a 0/1 active flag here, and type 1 stores the
     * packed press position. It is allocated as 50 by 5 by setZones, which fixes the zone table to
     * at most 50 zones.
     */
    private static int[][] zoneStates;

    // Set by setZones(); compared to detect stale zone tables
    public static int zoneSetId = -1;

    // Android SDK level; multi-touch handling is used on API 5+
    public static int apiLevel = PMOS.API_LEVEL;

    // Touch remapping transform — applied when screen coordinates differ from design coordinates
    public static int   offsetX = 0;
    /**
     * Raw coordinates are multiplied by scale and then offset by these. For example, with scale
     * 0.5 and offsetX 10, raw x 300 becomes 140.
     */
    public static int   offsetY = 0;
    public static float scale   = 1.0f;

    // Direction bitmasks for the joystick zone, indexed by a 3x3 grid cell (centre = none)
    public static final int[] keyMaskTable = {128, 32, 256, 8, 0, 16, 512, 64, 1024};

    /**
     * The only pointer id used below API 5. Each ACTION_UP moves it on modulo 5, so a new tap gets
     * a different id. Without that, TouchTracker.press would find the still-released slot by its
     * id and overwrite it before its release is dispatched.
     */
    private static int activeSlot = 0;

    // -------------------------------------------------------------------------
    // Reset

    public static synchronized void resetTouches() {
        // Gives every pool and snapshot entry a fresh idle TouchPoint, dropping all active
        // touches. The snapshot entries start out null, so dispatchFrame depends on this having
        // run.
        TouchTracker.init();
    }

    // -------------------------------------------------------------------------
    // Hit-zone dispatch

    private static void dispatchZone(int screenX, int screenY, int command, int invokerId) {
        int scaledX, scaledY;

        // dispatchFrame passes snapshot slot indices 0..4, which is exactly the column range of
        // zoneStates.
        if (invokerId >= 5 || invokerId < 0)
            return;

        // While the frame is locked, every press and release also queues bit 1, whatever zone was
        // hit. Zone handling still continues below.
        if (FrameLimiter.frameLocked) {
            if (command == TouchTracker.STATE_PRESSED)  KeyInput.pendingDown |= 1;  // same bit as the select keys
            if (command == TouchTracker.STATE_RELEASED) KeyInput.pendingUp   |= 1;
        }

        // TouchTracker.STATE_ONESHOT never reaches the zones, because dispatchFrame converts it
        // into a press and a later release.
        if (hitZones == null ||
                (command != TouchTracker.STATE_PRESSED &&
                        command != TouchTracker.STATE_DRAG &&
                        command != TouchTracker.STATE_RELEASED))
            return;

        // Gives a 16.16 fraction of the design size. For example, with designWidth 480 and screenX
        // 240, (240<<16)/480 is 32768, which is one half.
        scaledX = (screenX << 16) / Graphics.designWidth;
        scaledY = (screenY << 16) / Graphics.designHeight;

        // Every zone is visited in table order, so one pointer can drive several overlapping zones
        // at once.
        for (int base = 0; base < hitZones.length; base += 7) {
            int zoneIdx = base / 7;

            // The low 4 bits of the flags pick the zone type, and type 4 also reads the higher
            // bits as actions. A type value with no case below does nothing.
            switch (hitZones[base + 0] & 0x000F) {

                // --- Type 0: held virtual button (press for duration, release on lift) ---
                case 0:
                    // A lift, or sliding off the zone, queues the release only if this slot had
                    // pressed the zone. Sliding back onto it presses it again.
                    if (command == TouchTracker.STATE_RELEASED ||
                            !hitTest(scaledX, scaledY, base)) {
                        if (zoneStates[zoneIdx][invokerId] == 1) {
                            KeyInput.queueUp(hitZones[base + 5]);
                            zoneStates[zoneIdx][invokerId] = 0;
                        }
                    } else if (zoneStates[zoneIdx][invokerId] == 0) {
                        KeyInput.queueDown(hitZones[base + 5]);
                        zoneStates[zoneIdx][invokerId] = 1;
                    }
                    break;

                // --- Type 1: joystick — track drag vector or emit directional key ---
                case 1:
                    if (hitTest(scaledX, scaledY, base)) {
                        // The offsets from the zone corner, each paired with the zone size in
                        // FixedMath.divide. Both the packing and the 8192 thresholds below work on
                        // these values.
                        int dx = FixedMath.divide(scaledX - hitZones[base + 1], hitZones[base + 3]);
                        int dy = FixedMath.divide(scaledY - hitZones[base + 2], hitZones[base + 4]);

                        if (command == TouchTracker.STATE_PRESSED) {
                            // Stores the low 16 bits of dx in the upper half and the low 16 bits
                            // of dy in the lower half. Any nonzero value marks the stick as
                            // active, so a press that packs to exactly 0 gets no drag handling.
                            zoneStates[zoneIdx][invokerId] = ((dx & 0xFFFF) << 16) + (dy & 0xFFFF);

                        } else if (command == TouchTracker.STATE_DRAG) {
                            if (zoneStates[zoneIdx][invokerId] != 0) {
                                // Masking with 0xFFFF unpacks each stored half as an unsigned
                                // value from 0 to 65535.
                                int ddx = dx - (zoneStates[zoneIdx][invokerId] >> 16 & 0xFFFF);
                                int ddy = dy - (zoneStates[zoneIdx][invokerId] & 0xFFFF);
                                int direction;

                                if ((hitZones[base + 5] & 0x8000) > 0) {
                                    // Each axis delta is divided by 8192 and clamped to -1..1, and
                                    // the cell is (row+1)*3 + (col+1). For example, ddy -10000 and
                                    // ddx 3000 give -1 and 0, so the cell is 0*3+1+0 = 1 and
                                    // keyMaskTable[1] is 32. Bit 0x8000 of the mask negates both
                                    // axes.
                                    direction = (Math.min(1, Math.max(-1, -ddy / 8192)) + 1) * 3 + 1
                                            + Math.min(1, Math.max(-1, -ddx / 8192));
                                } else {
                                    direction = (Math.min(1, Math.max(-1, ddy / 8192)) + 1) * 3 + 1
                                            + Math.min(1, Math.max(-1, ddx / 8192));
                                }

                                // Keeps only the directions that the zone's mask allows. The XOR
                                // then releases the mask's other bits, so only the current
                                // direction stays queued down, and the centre cell (key 0)
                                // releases them all.
                                int key = keyMaskTable[direction] & hitZones[base + 5];
                                if (key > 0)
                                    KeyInput.queueDown(key);
                                KeyInput.queueUp(key ^ hitZones[base + 5]);
                            }
                        } else if (command == TouchTracker.STATE_RELEASED) {
                            // With bit 1 in the mask, a lift that stays under 8192 from the press
                            // on both axes also queues key 1. The queueUp below puts it into
                            // pendingUp in the same frame. KeyInput.updateFrame copies pendingDown
                            // into keyState before clearing released bits, so the tap is held for
                            // exactly one frame.
                            if ((hitZones[base + 5] & 1) > 0) {
                                int ddx = dx - (zoneStates[zoneIdx][invokerId] >> 16 & 0xFFFF);
                                int ddy = dy - (zoneStates[zoneIdx][invokerId] & 0xFFFF);
                                if (Math.abs(ddx) < 8192 && Math.abs(ddy) < 8192)
                                    KeyInput.queueDown(1);  // short tap counts as select
                            }
                            KeyInput.queueUp(hitZones[base + 5]);
                            zoneStates[zoneIdx][invokerId] = 0;
                        }
                    } else {
                        // Leaving the zone while dragging, or lifting outside it, releases its
                        // keys; a press outside only clears state.
                        if ((command == TouchTracker.STATE_DRAG || command == TouchTracker.STATE_RELEASED) &&
                                zoneStates[zoneIdx][invokerId] != 0) {
                            // A press outside the zone finds the state already 0, so it queues
                            // nothing.
                            KeyInput.queueUp(hitZones[base + 5]);
                        }
                        zoneStates[zoneIdx][invokerId] = 0;
                    }
                    break;

                // --- Type 2: forward the relative touch position to the game ---
                case 2:
                    // A slot that pressed inside and then moved out is treated as released. This
                    // way the group still gets its closing notifyGroup call.
                    int effective;
                    if (hitTest(scaledX, scaledY, base)) {
                        effective = command;
                    } else if (zoneStates[zoneIdx][invokerId] != 0) {
                        effective = TouchTracker.STATE_RELEASED;
                    } else {
                        break;
                    }

                    int dx2 = FixedMath.divide(scaledX - hitZones[base + 1], hitZones[base + 3]);
                    int dy2 = FixedMath.divide(scaledY - hitZones[base + 2], hitZones[base + 4]);
                    int groupId = hitZones[base + 5];

                    // Only a press inside the zone starts the forward, dispatch, notify sequence.
                    // A drag or lift that enters without such a press sends nothing.
                    if (zoneStates[zoneIdx][invokerId] == 0) {
                        if (effective == TouchTracker.STATE_PRESSED) {
                            GameMain.forwardToGroup(groupId, dx2, dy2, invokerId);
                            zoneStates[zoneIdx][invokerId] = 1;
                        }
                    } else if (effective == TouchTracker.STATE_DRAG) {
                        GameMain.dispatchToGroup(groupId, dx2, dy2, invokerId);
                    } else if (effective == TouchTracker.STATE_RELEASED &&
                            zoneStates[zoneIdx][invokerId] == 1) {
                        GameMain.notifyGroup(groupId, dx2, dy2, invokerId);
                        zoneStates[zoneIdx][invokerId] = 0;
                    }
                    break;

                // --- Type 3: one-shot key tap (press trigger, no state tracked) ---
                case 3:
                    // Only a press inside the zone counts. Down and up are queued together, so
                    // after KeyInput.updateFrame the key is held for one frame and released on the
                    // next.
                    if (command == TouchTracker.STATE_PRESSED && hitTest(scaledX, scaledY, base)) {
                        KeyInput.queueDown(hitZones[base + 5]);
                        KeyInput.queueUp(hitZones[base + 5]);
                    }
                    break;

                // --- Type 4: state machine — four action bits per transition slot ---
                case 4:
                    // Flags bits 4n to 4n+3 hold the action nibble for slot n. Because the type
                    // bits are masked off, slot 0 always acts as 0 and does nothing. The slots
                    // are: 1 press inside, 2 drag inside while active, 3 release while active, 4
                    // drag in while inactive, 5 leaving while active.
                    int actions      = hitZones[base + 0] & 0xFFFFFFF0;
                    boolean inBounds = hitTest(scaledX, scaledY, base);
                    boolean wasInside = zoneStates[zoneIdx][invokerId] != 0;
                    int actionSlot;

                    if (wasInside && command == TouchTracker.STATE_RELEASED) {
                        actionSlot = 3;
                    } else if (!inBounds && wasInside) {
                        actionSlot = 5;
                    } else if (inBounds) {
                        if      (wasInside  && command == TouchTracker.STATE_DRAG)    actionSlot = 2;
                        else if (!wasInside && command == TouchTracker.STATE_PRESSED) actionSlot = 1;
                        else if (!wasInside && command == TouchTracker.STATE_DRAG)    actionSlot = 4;
                        else                                                           actionSlot = 0;
                    } else {
                        actionSlot = 0;
                    }

                    // For example, flags 0x00A0A054 give slot 1 the nibble 5 (set active, queue
                    // down), and give slots 3 and 5 the nibble 0xA (clear active, queue up).
                    int cmdBits = actions >> actionSlot * 4 & 0xF;
                    if (cmdBits != 0) {
                        // Bits are applied in order, so a nibble with both 1 and 2 set leaves the
                        // zone inactive.
                        if ((cmdBits & 1) > 0) zoneStates[zoneIdx][invokerId] = 1;
                        if ((cmdBits & 2) > 0) zoneStates[zoneIdx][invokerId] = 0;
                        if ((cmdBits & 4) > 0) KeyInput.queueDown(hitZones[base + 5]);
                        if ((cmdBits & 8) > 0) KeyInput.queueUp(hitZones[base + 5]);
                    }
                    break;
            }
        }
    }

    // -------------------------------------------------------------------------
    // Zone table switch

    public static void setZones(int id, int[] zones) {
        // Up to 50 zones, 5 pointers each
        if (zoneStates == null)
            zoneStates = new int[50][5];

        // Only a new id installs the table. The same id with a different array is ignored, and a
        // null table disables dispatch without clearing any state. Keys still held through the old
        // table get no release queued here.
        if (zoneSetId != id) {
            hitZones  = zones;
            zoneSetId = id;
            if (hitZones != null) {
                for (int i = 0; i < 50; i++)
                    for (int j = 0; j < 5; j++)
                        zoneStates[i][j] = 0;
            }
        }
    }

    // -------------------------------------------------------------------------
    // Android touch event entry point

    public static synchronized void onTouchEvent(MotionEvent event) {

        // Below API 5 only the primary pointer's coordinates are read, and they are tracked under
        // activeSlot.
        if (apiLevel < 5) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    TouchTracker.press(activeSlot,
                            (int)(event.getX() * scale) - offsetX,
                            (int)(event.getY() * scale) - offsetY);
                    break;

                case MotionEvent.ACTION_UP:
                    TouchTracker.release(activeSlot,
                            (int)(event.getX() * scale) - offsetX,
                            (int)(event.getY() * scale) - offsetY);
                    // Moves on only after the release has been recorded under the current id.
                    activeSlot = ++activeSlot % 5;
                    break;

                case MotionEvent.ACTION_MOVE:
                    TouchTracker.move(activeSlot,
                            (int)(event.getX() * scale) - offsetX,
                            (int)(event.getY() * scale) - offsetY);
                    break;
            }

        } else {
            // The full action word goes to PMVersionWrap for the pointer index, while only its
            // ACTION_MASK bits choose the case.
            int actionIdx  = event.getAction();
            int slotIdx    = PMVersionWrap.getPointerIndex(actionIdx);
            int fingerId   = PMVersionWrap.getPointerId(event, slotIdx);

            switch (actionIdx & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Keyed by pointer id, which stays the same across a gesture while the index
                    // can shift. Dispatch later uses the tracker's slot index rather than this id.
                    TouchTracker.press(fingerId,
                            (int)(PMVersionWrap.getPointerX(event, slotIdx) * scale - offsetX),
                            (int)(PMVersionWrap.getPointerY(event, slotIdx) * scale - offsetY));
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    TouchTracker.release(fingerId,
                            (int)(PMVersionWrap.getPointerX(event, slotIdx) * scale - offsetX),
                            (int)(PMVersionWrap.getPointerY(event, slotIdx) * scale - offsetY));
                    break;

                // TouchTracker.release ignores any id it is not tracking, so releasing every
                // pointer here has no effect on unknown ids.
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture releases every pointer it held.
                    for (slotIdx = 0; slotIdx < PMVersionWrap.getPointerCount(event); slotIdx++) {
                        TouchTracker.release(PMVersionWrap.getPointerId(event, slotIdx),
                                (int)(PMVersionWrap.getPointerX(event, slotIdx) * scale - offsetX),
                                (int)(PMVersionWrap.getPointerY(event, slotIdx) * scale - offsetY));
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Multi-touch: update every active pointer
                    for (slotIdx = 0; slotIdx < PMVersionWrap.getPointerCount(event); slotIdx++) {
                        fingerId = PMVersionWrap.getPointerId(event, slotIdx);
                        TouchTracker.move(fingerId,
                                (int)(PMVersionWrap.getPointerX(event, slotIdx) * scale - offsetX),
                                (int)(PMVersionWrap.getPointerY(event, slotIdx) * scale - offsetY));
                    }
                    break;
            }
        }
    }

    // -------------------------------------------------------------------------
    // Utility

    private static boolean hitTest(int scaledX, int scaledY, int base) {
        // Both edges are inclusive: a point at x+width still hits, and zones sharing an edge both
        // match.
        int relX = scaledX - hitZones[base + 1];
        int relY = scaledY - hitZones[base + 2];
        return relX >= 0 && relY >= 0
                && relX <= hitZones[base + 3]
                && relY <= hitZones[base + 4];
    }

    // -------------------------------------------------------------------------
    // Per-frame processing

    public static void dispatchFrame() {
        // First pass: handle one-shot releases before anything else dispatches
        for (int i = 0; i < 5; i++) {
            // Reads last frame's snapshot. A tap pressed and released within one frame shows as
            // STATE_ONESHOT: it was dispatched as a press last frame, and its release is sent here
            // before advance returns the slot to idle.
            TouchPoint snap = TouchTracker.snapshot[i];
            switch (snap.state) {
                case TouchTracker.STATE_ONESHOT:
                    dispatchZone(snap.x, snap.y, TouchTracker.STATE_RELEASED, i);
                    break;
            }
        }
        // Must come between the two passes, because the first pass relies on the snapshot still
        // holding last frame's states.
        commitFrame();

        // Second pass: dispatch press, drag, and released
        for (int i = 0; i < 5; i++) {
            TouchPoint snap = TouchTracker.snapshot[i];
            switch (snap.state) {
                case TouchTracker.STATE_PRESSED:
                case TouchTracker.STATE_ONESHOT:
                    dispatchZone(snap.x, snap.y, TouchTracker.STATE_PRESSED, i);
                    break;

                case TouchTracker.STATE_DRAG:
                    // advance resets the deltas each frame, so a finger that is held still sends
                    // no drag.
                    if (snap.deltaX != 0 || snap.deltaY != 0)
                        dispatchZone(snap.x, snap.y, TouchTracker.STATE_DRAG, i);
                    break;

                case TouchTracker.STATE_RELEASED:
                    dispatchZone(snap.x, snap.y, TouchTracker.STATE_RELEASED, i);
                    break;
            }
        }
    }

    /**
     * Shares the class lock with onTouchEvent, so advance cannot interleave with TouchTracker
     * updates coming from touch callbacks.
     */
    private static synchronized void commitFrame() {
        TouchTracker.advance();
    }
}
