/*
 * Turns touches into game input. onTouch scales and offsets MotionEvent coordinates and feeds
 * PointerSlots. flushSlots, run once per frame, syncs the slots and sends each slot's down (1),
 * move (2) or up (3) to dispatch. dispatch walks the region records installed by setLayout and, by
 * region type, sets or clears KeyState bits or calls GameMain. For each region and slot, hitState
 * records what the pointer did. init must precede touches, and setLayout allocates hitState.
 */
package large.dk.progressivemedia.input;

import android.view.MotionEvent;

import dk.torlatro.android.PMOS;
import dk.torlatro.android.PMVersionWrap;

import java.lang.reflect.Array;

import large.dk.progressivemedia.engine.system.FrameLimiter;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.util.FixedMath;
import large.dk.progressivemedia.skeleton.GameMain;

public final class TouchDispatcher {

    /**
     * Records of 7 ints. Word 0 holds the type in its low nibble and, for type 4, action flags
     * above it. Words 1-2 give the origin and words 3-4 the size, in the 16-bit design-fraction
     * space of dispatch. Word 5 is the key mask or id passed on.
     */
    public static int[] regions;
    /**
     * Indexed [region record][slot]. Each entry holds a 0/1 latch or, for type 1, a packed start
     * position.
     */
    private static int[][] hitState;
    public static int layoutId = -1;
    public static int apiLevel = PMOS.API_LEVEL;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static float scale = 1.0f;
    /**
     * Indexed by 3 × row + column, each taken from the sign of the stick offset. The centre (4) is
     * 0, and up, left, right and down are 32, 8, 16 and 64, the bits that keyToMask gives the
     * D-pad.
     */
    public static final int[] directionMasks = {128, 32, 256, 8, 0, 16, 512, 64, 1024};
    /**
     * Pointer id for the single-pointer path. It advances after each up, so successive touches
     * cycle through ids 0 to 4.
     */
    private static int activeSlot = 0;

    public static synchronized void init() {
        PointerSlots.init();
    }

    // Regions are records of 7 ints; the low nibble of the first one is the region type.
    private static void dispatch(int x, int y, int type, int slot) {
        int x2 = 0;
        int y2 = 0;
        if (slot < 0 || slot >= 5) {
            return;
        }
        // While FrameLimiter.active is set, every down presses bit 1 and every up releases it,
        // whether or not a region is hit.
        if (FrameLimiter.active) {
            if (type == 1) {
                KeyState.pendingDown |= 1;
            }
            if (type == 3) {
                KeyState.pendingUp |= 1;
            }
        }
        if (regions != null && (type == 1 || type == 2 || type == 3)) {
            // Converts to a fraction of the design size with 16 fractional bits; for example, x
            // 160 of width 320 gives 32768.
            int i = (x << 16) / TextRenderer.designWidth;
            int j = (y << 16) / TextRenderer.designHeight;
            int l = 0;
            while (l < regions.length) {
                switch (regions[l + 0] & 15) {
                    case 0: {
                        int bt = l / 7;
                        // Button: pressed while the pointer is inside, so sliding onto it presses
                        // and sliding off or lifting releases. The latch stops repeated presses.
                        if (type == 3 || !hitTest(i, j, l)) {
                            if (hitState[bt][slot] == 1) {
                                KeyState.addRelease(regions[l + 5]);
                                hitState[bt][slot] = 0;
                            }
                        } else if (hitState[bt][slot] == 0) {
                            KeyState.addPress(regions[l + 5]);
                            hitState[bt][slot] = 1;
                        }
                        break;
                    }
                    case 1: {
                        int hs = l / 7;
                        if (hitTest(i, j, l)) {
                            x2 = FixedMath.divide(i - regions[l + 1], regions[l + 3]);
                            y2 = FixedMath.divide(j - regions[l + 2], regions[l + 4]);
                            if (type == 1) {
                                // Stores the start point as two 16-bit halves; later reads unpack
                                // them as unsigned values.
                                hitState[hs][slot] = ((x2 & 65535) << 16) + (y2 & '\uffff');
                            } else if (type == 2) {
                                if (hitState[hs][slot] != 0) {
                                    int dx = x2 - (hitState[hs][slot] >> 16 & '\uffff');
                                    int dy = y2 - (hitState[hs][slot] & '\uffff');
                                    // Each axis is divided by 8192, truncating toward zero, and
                                    // clamped to -1..1, so offsets under 8192 count as centre. dx
                                    // 10000 and dy -20000 give row 0, column 2, sector 2. Flag
                                    // 32768 negates both axes.
                                    int sector = (regions[l + 5] & 32768) > 0 ? (Math.min(1, Math.max(-1, -dy / 8192)) + 1) * 3 + 1 + Math.min(1, Math.max(-1, -dx / 8192)) : (Math.min(1, Math.max(-1, dy / 8192)) + 1) * 3 + 1 + Math.min(1, Math.max(-1, dx / 8192));
                                    int bm = regions[l + 5] & directionMasks[sector];
                                    if (bm > 0) {
                                        KeyState.addPress(bm);
                                    }
                                    // Releasing the rest of the mask leaves only the current
                                    // direction held; when bm is 0, everything is released.
                                    KeyState.addRelease(bm ^ regions[l + 5]);
                                }
                            } else if (type == 3) {
                                // With bit 1 in the mask, lifting within 8192 of the start on both
                                // axes presses bit 1. It is released in the same call, so KeyState
                                // shows it down for one frame.
                                if ((regions[l + 5] & 1) > 0) {
                                    int adx = x2 - (hitState[hs][slot] >> 16 & '\uffff');
                                    int ady = y2 - (hitState[hs][slot] & '\uffff');
                                    if (Math.abs(adx) < 8192 && Math.abs(ady) < 8192) {
                                        KeyState.addPress(1);
                                    }
                                }
                                KeyState.addRelease(regions[l + 5]);
                                hitState[hs][slot] = 0;
                            }
                        } else {
                            if ((type == 2 || type == 3) && hitState[hs][slot] != 0) {
                                KeyState.addRelease(regions[l + 5]);
                            }
                            hitState[hs][slot] = 0;
                        }
                        break;
                    }
                    case 2: {
                        int ts = l / 7;
                        int eventType = type;
                        // Leaving the region while latched is treated as an up; a miss while
                        // unlatched is skipped.
                        if (!hitTest(i, j, l)) {
                            if (hitState[ts][slot] == 0) {
                                break;
                            }
                            eventType = 3;
                        }
                        x2 = FixedMath.divide(i - regions[l + 1], regions[l + 3]);
                        y2 = FixedMath.divide(j - regions[l + 2], regions[l + 4]);
                        int kid = regions[l + 5];
                        // Only an unlatched down, a latched move or a latched up is forwarded;
                        // other combinations do nothing.
                        if (hitState[ts][slot] == 0) {
                            if (eventType == 1) {
                                GameMain.dispatchPointerDown(kid, x2, y2, slot);
                                hitState[ts][slot] = 1;
                                break;
                            }
                        } else if (eventType == 2) {
                            GameMain.dispatchToOverlay(kid, x2, y2, slot);
                            break;
                        } else if (eventType == 3 && hitState[ts][slot] == 1) {
                            GameMain.dispatchToScene(kid, x2, y2, slot);
                            hitState[ts][slot] = 0;
                        }
                        break;
                    }
                    case 3:
                        // Tap trigger: press and release are queued together, so the bit is down
                        // for exactly one frame.
                        if (type == 1 && hitTest(i, j, l)) {
                            KeyState.addPress(regions[l + 5]);
                            KeyState.addRelease(regions[l + 5]);
                        }
                        break;
                    case 4:
                        int flags = regions[l + 0] & -16;
                        boolean hit = hitTest(i, j, l);
                        int hits = l / 7;
                        boolean entered = hitState[hits][slot] != 0;
                        // st codes: 1 down inside, 2 move inside while latched, 3 up while latched
                        // wherever it lands, 4 slide in unlatched, 5 miss while latched, 0
                        // otherwise. Group 0 falls in the cleared type nibble, so st 0 does
                        // nothing.
                        int st = 0;
                        if (entered && type == 3) {
                            st = 3;
                        } else if (hit) {
                            if (entered && type == 2) {
                                st = 2;
                            } else if (!entered && type == 1) {
                                st = 1;
                            } else if (!entered && type == 2) {
                                st = 4;
                            }
                        } else if (entered) {
                            st = 5;
                        }
                        // Each transition selects a 4-bit action group from the region flags.
                        int action = flags >> st * 4 & 15;
                        // Action bits are 1 latch, 2 unlatch, 4 press and 8 release; unlatch is
                        // checked after latch, so 3 ends unlatched. For example, flags 0x50 make a
                        // down inside latch and press.
                        if (action != 0) {
                            if ((action & 1) > 0) {
                                hitState[hits][slot] = 1;
                            }
                            if ((action & 2) > 0) {
                                hitState[hits][slot] = 0;
                            }
                            if ((action & 4) > 0) {
                                KeyState.addPress(regions[l + 5]);
                            }
                            if ((action & 8) > 0) {
                                KeyState.addRelease(regions[l + 5]);
                            }
                        }
                        break;
                }
                l += 7;
            }
        }
    }

    public static void setLayout(int layout, int[] regionData) {
        // Created once as int[50][5], covering 50 region records by five slots.
        if (hitState == null) {
            int[] dims = new int[2];
            dims[0] = 50;
            dims[1] = 5;
            TouchDispatcher.hitState = (int[][]) Array.newInstance(Integer.TYPE, dims);
        }
        // A repeated id keeps the installed regions and latches, even if regionData differs.
        if (layoutId != layout) {
            regions = regionData;
            layoutId = layout;
            // Clearing latches keeps the old layout's presses from triggering releases or moves
            // through the new regions.
            if (regions != null) {
                for (int x = 0; x < 50; x++) {
                    for (int y = 0; y < 5; y++) {
                        hitState[x][y] = 0;
                    }
                }
            }
        }
    }

    public static synchronized void onTouch(MotionEvent me) {
        // Below API level 5 only one pointer is tracked, with codes 0 down, 1 up and 2 move.
        if (apiLevel < 5) {
            switch (me.getAction()) {
                case 0:
                    PointerSlots.pointerDown(activeSlot, (int) (me.getX() * scale) - offsetX, (int) (me.getY() * scale) - offsetY);
                    break;
                case 1:
                    PointerSlots.pointerUp(activeSlot, (int) (me.getX() * scale) - offsetX, (int) (me.getY() * scale) - offsetY);
                    activeSlot = ++activeSlot % 5;
                    break;
                case 2:
                    PointerSlots.pointerMove(activeSlot, (int) (me.getX() * scale) - offsetX, (int) (me.getY() * scale) - offsetY);
                    break;
            }
            return;
        }
        int action = me.getAction();
        int pi = PMVersionWrap.getPointerIndex(action);
        int pid = PMVersionWrap.getPointerId(me, pi);
        // Strips the pointer-index bits; codes 5 and 6 are secondary pointer down and up, and a
        // move reports every pointer.
        int maskedAction = action & 255;
        if (maskedAction == 2) {
            for (int index = 0; index < PMVersionWrap.getPointerCount(me); index++) {
                PointerSlots.pointerMove(PMVersionWrap.getPointerId(me, index), (int) (PMVersionWrap.getPointerX(me, index) * scale - offsetX), (int) (PMVersionWrap.getPointerY(me, index) * scale - offsetY));
            }
        } else {
            int px = (int) (PMVersionWrap.getPointerX(me, pi) * scale - offsetX);
            int py = (int) (PMVersionWrap.getPointerY(me, pi) * scale - offsetY);
            switch (maskedAction) {
                case 0:
                case 5:
                    PointerSlots.pointerDown(pid, px, py);
                    break;
                case 1:
                case 6:
                    PointerSlots.pointerUp(pid, px, py);
                    break;
                // A cancelled gesture lifts every pointer it reports.
                case 3:
                    for (int index = 0; index < PMVersionWrap.getPointerCount(me); index++) {
                        PointerSlots.pointerUp(PMVersionWrap.getPointerId(me, index), (int) (PMVersionWrap.getPointerX(me, index) * scale - offsetX), (int) (PMVersionWrap.getPointerY(me, index) * scale - offsetY));
                    }
                    break;
            }
        }
    }

    private static boolean hitTest(int x, int y, int offset) {
        int dx = x - regions[offset + 1];
        int dy = y - regions[offset + 2];
        // Bounds are inclusive: with origin 1000 and width 500, x 1500 hits and 1501 misses.
        if (dx < 0 || dy < 0 || dx > regions[offset + 3] || dy > regions[offset + 4]) {
            return false;
        }
        return true;
    }

    /**
     * Run once per frame. The first pass sends the up for slots whose last snapshot was 4, because
     * their down went out last frame. The slots are then synced and the new snapshot is
     * dispatched, so a quick tap gives a down one frame and its up the next.
     */
    public static void flushSlots() {
        int slot = 0;
        while (slot < 5) {
            PointerState ps = PointerSlots.snapshotSlots[slot];
            if (ps.state == 4) {
                dispatch(ps.x, ps.y, 3, slot);
            }
            slot++;
        }
        syncSlots();
        slot = 0;
        while (slot < 5) {
            PointerState ps2 = PointerSlots.snapshotSlots[slot];
            switch (ps2.state) {
                case 1:
                case 4:
                    dispatch(ps2.x, ps2.y, 1, slot);
                    break;
                case 2:
                    // A held pointer that did not move this frame sends no move.
                    if (ps2.deltaX == 0 && ps2.deltaY == 0) {
                        break;
                    }
                    dispatch(ps2.x, ps2.y, 2, slot);
                    break;
                case 3:
                    dispatch(ps2.x, ps2.y, 3, slot);
                    break;
            }
            slot++;
        }
    }

    /**
     * Static synchronized like onTouch, so update never runs while a touch event is changing
     * liveSlots.
     */
    private static synchronized void syncSlots() {
        PointerSlots.update();
    }
}
