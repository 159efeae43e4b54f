/*
 * Turns Android touch events into key presses and game pointer callbacks through a table of screen
 * regions. On the event side, onTouchEvent scales and offsets each pointer's coordinates and
 * records press, move and release in TouchState's live slots. Once per frame, dispatchRegions
 * advances those slots into snapshots and, for each of the five slots, calls applyRegion with
 * phase 1 (down), 2 (move) or 3 (up). applyRegion maps the point so the design size becomes 65536
 * and hit-tests every region. Depending on region type, it then queues KeyInput presses and
 * releases or calls GameMain's dispatch methods, and it keeps a per-region, per-slot state between
 * calls.
 */
package normal.dk.progressivemedia.input;

import android.view.MotionEvent;

import dk.torlatro.android.PMOS;
import dk.torlatro.android.PMVersionWrap;

import normal.dk.progressivemedia.device.FrameLimiter;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.util.FixedPoint;
import normal.dk.progressivemedia.skeleton.GameMain;

public final class TouchInput {
    // Regions are stored as 7 ints each: type in the low 4 bits of the first,
    // then x, y, width, height (screen scaled to 65536) and the key mask
    public static int[] regions;
    /**
     * One row per region, up to 50, and one column per slot; the meaning of each value depends on
     * the region type.
     */
    private static int[][] regionStates;
    /**
     * Id of the table last installed by setRegions; it starts at -1, so the first call with any
     * other id installs its table.
     */
    public static int regionId = -1;

    public static int apiLevel = PMOS.API_LEVEL;
    /**
     * offsetX, offsetY and scale convert event coordinates: each becomes the raw value times
     * scale, minus the offset.
     */
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static float scale = 1.0f;

    // Indexed by (dy + 1) * 3 + (dx + 1)
    public static final int[] directionMasks = 
    {
        128, 32, 256,
        8, 0, 16,
        512, 64, 1024
    };

    /**
     * Pointer id used on the single-pointer path; it rotates through 0 to 4 after each release.
     */
    private static int activeSlot = 0;

    public static synchronized void reset() {
        TouchState.init();
    }

    /**
     * The test is inclusive on all four edges, and x and y must be in the same mapped space as the
     * region's origin and size.
     */
    private static boolean hitTest(int x, int y, int index) {
        int deltaX = x - regions[index + 1];
        int deltaY = y - regions[index + 2];

        return (deltaX >= 0) && (deltaY >= 0) && (deltaX <= regions[index + 3]) && (deltaY <= regions[index + 4]);
    }

    private static void applyRegion(int x, int y, int phase, int pointerId) {
        // pointerId here is the slot index passed by dispatchRegions, and it must fit the five
        // columns of regionStates.
        if (pointerId < 0 || pointerId >= 5) return;

        // While FrameLimiter.paused is set, any touch also acts as key 1, going down on press and
        // up on release, in addition to normal region handling.
        if (FrameLimiter.paused) {
            if (phase == 1) {
                KeyInput.pendingPress |= 1;
            }
            if (phase == 3) {
                KeyInput.pendingRelease |= 1;
            }
        }

        if (regions != null) {
            if ((phase != 1) && (phase != 2) && (phase != 3)) return;
            
            // Scales the point so the design size maps to 65536; for example, x 240 with a design
            // width of 480 gives 32768.
            int mappedX = (x << 16) / GraphicsCanvas.designWidth;
            int mappedY = (y << 16) / GraphicsCanvas.designHeight;

            for (int i = 0; i < regions.length; i += 7) {
                // Types 0 to 4 are handled, and any other type is skipped.
                int type = regions[i + 0] & 0xF;
                
                switch (type) {
                    // Type 0 holds its key while this slot's finger is inside. It queues one press
                    // on entering or touching down and one release on leaving or lifting, tracked
                    // by state 1 or 0.
                    case 0: {
                        int regionIndex = i / 7;
                        if (phase != 3 && hitTest(mappedX, mappedY, i)) {
                            if (regionStates[regionIndex][pointerId] == 0) {
                                KeyInput.queuePress(regions[i + 5]);
                                regionStates[regionIndex][pointerId] = 1;
                            }
                        } else {
                            if (regionStates[regionIndex][pointerId] == 1) {
                                KeyInput.queueRelease(regions[i + 5]);
                                regionStates[regionIndex][pointerId] = 0;
                            }
                        }
                        break;
                    }

                    // Type 1 is a drag pad: the finger's offset from where it first touched down,
                    // not from its last position, selects which of the region's direction bits are
                    // held.
                    case 1: {
                        int regionIndex = i / 7;

                        if (hitTest(mappedX, mappedY, i)) {
                            // Position within the region as a fixed-point fraction of its width
                            // and height.
                            int dpadX = FixedPoint.divide(mappedX - regions[i + 1], regions[i + 3]);
                            int dpadY = FixedPoint.divide(mappedY - regions[i + 2], regions[i + 4]);

                            if (phase == 1) {
                                // Remember where the touch started, packed as two 16-bit halves
                                regionStates[regionIndex][pointerId] = ((dpadX & 0xFFFF) << 16) + (dpadY & 0xFFFF);
                            } else if (phase == 2) {
                                if (regionStates[regionIndex][pointerId] != 0) {
                                    int oldX = (regionStates[regionIndex][pointerId] >> 16) & 0xFFFF;
                                    int oldY = regionStates[regionIndex][pointerId] & 0xFFFF;

                                    int deltaX = dpadX - oldX;
                                    int deltaY = dpadY - oldY;

                                    int direction;

                                    // Flag 0x8000 inverts the drag direction
                                    if ((regions[i + 5] & 0x8000) > 0) {
                                        // Each axis delta is divided by 8192 with truncation,
                                        // clamped to -1..1, and combined into the directionMasks
                                        // index. Example: deltaX 10000 and deltaY -3000 give 1 and
                                        // 0, which is index 5 and mask 16 if the region's mask
                                        // includes it.
                                        direction = 1 + (Math.min(1, Math.max(-1, -deltaX / 8192)) + (3 * (1 + (Math.min(1, Math.max(-1, -deltaY / 8192))))));
                                    } else {
                                        direction = 1 + (Math.min(1, Math.max(-1, deltaX / 8192)) + (3 * (1 + (Math.min(1, Math.max(-1, deltaY / 8192))))));
                                    }

                                    int masked = regions[i + 5] & directionMasks[direction];

                                    if (masked > 0) {
                                        KeyInput.queuePress(masked);
                                    }
                                    // Every other bit of the region's mask is released, so
                                    // switching direction drops the old key in the same frame that
                                    // the new one is pressed.
                                    KeyInput.queueRelease(masked ^ regions[i + 5]);
                                }
                            } else if (phase == 3) {
                                // With bit 1 set, lifting within 8192 of the start point on both
                                // axes also presses key 1. The release below clears it from
                                // pending in the same frame, so KeyInput holds it for one frame.
                                if ((regions[i + 5] & 0x0001) > 0) {
                                    int oldX = (regionStates[regionIndex][pointerId] >> 16) & 0xFFFF;
                                    int oldY = regionStates[regionIndex][pointerId] & 0xFFFF;

                                    int deltaX = dpadX - oldX;
                                    int deltaY = dpadY - oldY;

                                    // A short tap counts as a press of key 1
                                    if (Math.abs(deltaX) < 8192 && Math.abs(deltaY) < 8192) {
                                        KeyInput.queuePress(1);
                                    }
                                }
                                KeyInput.queueRelease(regions[i + 5]);
                                regionStates[regionIndex][pointerId] = 0;
                            }
                        } else {
                            // Sliding out or lifting outside after a start releases all of the
                            // region's keys, and the slot's state is cleared either way.
                            if ((phase == 2 || phase == 3) && regionStates[regionIndex][pointerId] != 0) {
                                KeyInput.queueRelease(regions[i + 5]);
                            }
                            regionStates[regionIndex][pointerId] = 0;
                        }
                        break;
                    }

                    // Type 2 passes pointer down, move and up to GameMain, with the region's data
                    // and the position as a fraction of the region. Tracking starts only with a
                    // down inside the region.
                    case 2: {
                        int regionIndex = i / 7;
                        boolean hit = hitTest(mappedX, mappedY, i);
                        if (!hit && regionStates[regionIndex][pointerId] == 0) {
                            // Skips to the next region when this slot neither hits nor is tracked
                            // here.
                            continue;
                        }

                        // Leaving the region ends the touch for this region only
                        int regionPhase = phase;
                        if (!hit) {
                            regionPhase = 3;
                        }

                        int mappedX2 = FixedPoint.divide(mappedX - regions[i + 1], regions[i + 3]);
                        int mappedY2 = FixedPoint.divide(mappedY - regions[i + 2], regions[i + 4]);

                        int data = regions[i + 5];

                        if (regionStates[regionIndex][pointerId] == 0) {
                            if (regionPhase == 1) {
                                GameMain.dispatchPointerDown(data, mappedX2, mappedY2, pointerId);
                                regionStates[regionIndex][pointerId] = 1;
                            }
                        } else {
                            if (regionPhase == 2) {
                                GameMain.dispatchEvent(data, mappedX2, mappedY2, pointerId);
                            } else if (regionPhase == 3) {
                                if (regionStates[regionIndex][pointerId] == 1) {
                                    GameMain.dispatchPointerUp(data, mappedX2, mappedY2, pointerId);
                                    regionStates[regionIndex][pointerId] = 0;
                                }
                            }
                        }
                        break;
                    }

                    // Type 3 taps its key on a down inside the region: press and release are
                    // queued together, which KeyInput turns into a single held frame.
                    case 3: {
                        if (phase == 1 && hitTest(mappedX, mappedY, i)) {
                            KeyInput.queuePress(regions[i + 5]);
                            KeyInput.queueRelease(regions[i + 5]);
                        }
                        break;
                    }

                    case 4: {
                        // The upper 28 bits hold six 4-bit commands, one per action; action 0
                        // reads the cleared type nibble and so does nothing.
                        int config = regions[i + 0] & -0x10;
                        boolean hit = hitTest(mappedX, mappedY, i);

                        int regionIndex = i / 7;
                        boolean wasPressed = regionStates[regionIndex][pointerId] != 0;
                        int action = 0;

                        // Actions are: 1 down inside, 2 move inside while pressed, 3 lift while
                        // pressed (inside or not), 4 moved in while not pressed, and 5 slid out
                        // while pressed. Any other case, such as a second down while pressed,
                        // stays 0.
                        if (wasPressed && phase == 3) {
                            action = 3;
                        } else if (!hit && wasPressed) {
                            action = 5;
                        } else if (!hit) {
                            action = 0;
                        } else if (wasPressed && phase == 2) {
                            action = 2;
                        } else if (!wasPressed && phase == 1) {
                            action = 1;
                        } else if (!wasPressed && phase == 2) {
                            action = 4;
                        }

                        // Each action selects a 4-bit command from the region's flags
                        int mask = (config >> (action * 4)) & 0x000F;
                        // Bits act in order, so a command with both 1 and 2 leaves the state
                        // cleared. Example: a first int of 0xA054 is type 4, with command 5 on
                        // action 1 (mark pressed, press key) and command 10 on action 3 (clear,
                        // release key).
                        if (mask != 0) {
                            if ((mask & 0x01) > 0) regionStates[regionIndex][pointerId] = 1;
                            if ((mask & 0x02) > 0) regionStates[regionIndex][pointerId] = 0;
                            if ((mask & 0x04) > 0) KeyInput.queuePress(regions[i + 5]);
                            if ((mask & 0x08) > 0) KeyInput.queueRelease(regions[i + 5]);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Installs a region table under an id, and repeated calls with the current id return without
     * resetting anything, so callers may set the same table every frame. The state table is
     * allocated on the first call, and a new non-null table starts with every state cleared. A
     * null table switches off region handling in applyRegion.
     */
    public static void setRegions(int id, int[] regions) {
        if (regionStates == null) {
            regionStates = new int[50][5];
        }
        if (regionId == id) return;
        
        TouchInput.regions = regions;
        regionId = id;

        if (TouchInput.regions != null) {
            for (int i = 0; i < 50; i++) {
                for (int j = 0; j < 5; j++) {
                    regionStates[i][j] = 0;
                }
            }
        }
    }

    /**
     * Only records pointer changes in TouchState; dispatchRegions applies the regions later. The
     * action codes are the standard MotionEvent ones: 0 down, 1 up, 2 move, 3 cancel, and 5 and 6
     * for a secondary pointer going down and up.
     */
    public static synchronized void onTouchEvent(MotionEvent event) {
        // Below API level 5 only one pointer is reported, so activeSlot is used as its id.
        if (apiLevel < 5) {
            int action = event.getAction();

            switch (action) {
                case 0: {
                    int x = (int)(event.getX() * scale) - offsetX;
                    int y = (int)(event.getY() * scale) - offsetY;
                    TouchState.press(activeSlot, x, y);
                    break;
                }
                case 1: {
                    int x = (int)(event.getX() * scale) - offsetX;
                    int y = (int)(event.getY() * scale) - offsetY;
                    TouchState.release(activeSlot, x, y);
                    // Moving to a new id after each release gives the next press its own slot,
                    // even if advance has not yet freed the released one.
                    activeSlot = ++activeSlot % 5;
                    break;
                }
                case 2: {
                    int x = (int)(event.getX() * scale) - offsetX;
                    int y = (int)(event.getY() * scale) - offsetY;
                    TouchState.move(activeSlot, x, y);
                    break;
                }
            }
        } else {
            int action = event.getAction();
            int index = PMVersionWrap.getPointerIndex(action);
            int id = PMVersionWrap.getPointerId(event, index);
            // The low 8 bits give the action code without the pointer index.
            int masked = action & 0xFF;

            // A move event carries every pointer, so each one is updated.
            if (masked == 2) {
                for (int i = 0; i < PMVersionWrap.getPointerCount(event); i++) {
                    TouchState.move(PMVersionWrap.getPointerId(event, i), (int)(PMVersionWrap.getPointerX(event, i) * scale - offsetX), (int)(PMVersionWrap.getPointerY(event, i) * scale - offsetY));
                }
                return;
            }

            int x = (int)(PMVersionWrap.getPointerX(event, index) * scale - offsetX);
            int y = (int)(PMVersionWrap.getPointerY(event, index) * scale - offsetY);

            switch (masked) {
                case 0:
                case 5:
                    TouchState.press(id, x, y);
                    break;
                case 1:
                case 6:
                    TouchState.release(id, x, y);
                    break;
                case 3:
                    // Cancel releases every pointer still in the event.
                    for (int i = 0; i < PMVersionWrap.getPointerCount(event); i++) {
                        TouchState.release(PMVersionWrap.getPointerId(event, i), (int)(PMVersionWrap.getPointerX(event, i) * scale - offsetX), (int)(PMVersionWrap.getPointerY(event, i) * scale - offsetY));
                    }
                    break;
            }
        }
    }

    /**
     * Must run once per frame. The first pass finishes slots that were pressed and released within
     * one frame: last frame they were sent as a down, and their up goes out now, before advance
     * frees them. The second pass sends the new snapshot: new presses as down, held slots as move
     * only if they moved since the last advance, releases as up, and a same-frame press and
     * release as a down whose up follows next frame.
     */
    public static void dispatchRegions() {
        for (int i = 0; i < 5; i++) {
            TouchSlot slot = TouchState.snapshotSlots[i];

            switch (slot.state) {
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    applyRegion(slot.x, slot.y, 3, i);
                    break;
                case 5: 
                    break;
            }
        }

        advanceSlots();

        for (int i = 0; i < 5; i++) {
            TouchSlot slot = TouchState.snapshotSlots[i];

            switch (slot.state) {
                case 1:
                    applyRegion(slot.x, slot.y, 1, i);
                    break;
                case 2:
                    if (slot.deltaX != 0 || slot.deltaY != 0) {
                        applyRegion(slot.x, slot.y, 2, i);
                    }
                    break;
                case 3:
                    applyRegion(slot.x, slot.y, 3, i);
                    break;
                case 4:
                    applyRegion(slot.x, slot.y, 1, i);
                    break;
                case 5: 
                    break;
            }
        }
    }

    /**
     * Being static synchronized like onTouchEvent, both lock the TouchInput class, so events
     * cannot change the live slots during advance.
     */
    private static synchronized void advanceSlots() {
        TouchState.advance();
    }
}
