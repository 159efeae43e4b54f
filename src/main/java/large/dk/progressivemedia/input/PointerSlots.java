/*
 * Keeps up to five touch pointers in fixed slots. Touch events update liveSlots as they arrive.
 * update, run once per frame, advances each slot's state by comparing it with the last snapshot
 * and copies it into snapshotSlots, which readers use for that frame. State codes are 0 free, 1
 * new down, 2 held, 3 released, and 4 pressed and released before any frame saw the down. init
 * must run first.
 */
package large.dk.progressivemedia.input;

public final class PointerSlots {

    private static PointerState[] liveSlots = new PointerState[5];
    public static PointerState[] snapshotSlots = new PointerState[5];

    /**
     * Only occupied slots match, so the stale id of a freed slot is never found.
     */
    private static PointerState findSlot(int pId) {
        for (int i = 0; i < 5; i++) {
            if (liveSlots[i].state != 0 && liveSlots[i].pointerId == pId) {
                return liveSlots[i];
            }
        }
        return null;
    }

    public static void init() {
        for (int i = 0; i < liveSlots.length; i++) {
            liveSlots[i] = new PointerState();
        }
        for (int i = 0; i < snapshotSlots.length; i++) {
            snapshotSlots[i] = new PointerState();
        }
    }

    /**
     * A repeated down for an id still down is ignored; a released id pressed again reuses its
     * slot; with all five slots busy the touch is dropped.
     */
    public static void pointerDown(int pId, int x, int y) {
        PointerState ps = findSlot(pId);
        if (ps == null || ps.state == 3 || ps.state == 4) {
            for (int i = 0; ps == null && i < 5; i++) {
                if (liveSlots[i].state == 0) {
                    ps = liveSlots[i];
                    break;
                }

            }
        } else {
            return;
        }
        if (ps != null) {
            ps.pointerId = pId;
            ps.x = x;
            ps.y = y;
            // A reused released slot may still hold movement from its last touch.
            ps.deltaX = 0;
            ps.deltaY = 0;
            ps.state = 1;
        }
    }

    public static void update() {
        for (int i = 0; i < 5; i++) {
            switch (snapshotSlots[i].state) {
                // Snapshot 1 means the down was published last frame, so a slot still at 1 becomes
                // held.
                case 1:
                    if (liveSlots[i].state == 1) {
                        liveSlots[i].state = 2;
                    } else if (liveSlots[i].state == 4) {
                        // The down was already reported, so the release is a plain one.
                        liveSlots[i].state = 3;
                    }
                    break;
                case 3:
                case 4:
                    // A release stays published for one frame, then the slot is freed: an up gives
                    // 3, the next update publishes it, and the update after that gives 0.
                    if (liveSlots[i].state == 3 || liveSlots[i].state == 4) {
                        liveSlots[i].state = 0;
                    }
            }
            PointerState ps = snapshotSlots[i];
            PointerState pst = liveSlots[i];
            ps.pointerId = pst.pointerId;
            ps.x = pst.x;
            ps.y = pst.y;
            ps.deltaX = pst.deltaX;
            ps.deltaY = pst.deltaY;
            ps.state = pst.state;
            // Zeroing after the copy means each snapshot carries only the movement since the
            // previous update.
            if (liveSlots[i].state != 0) {
                liveSlots[i].deltaX = 0;
                liveSlots[i].deltaY = 0;
            }
        }
    }

    public static void pointerMove(int pId, int x, int y) {
        PointerState ps = findSlot(pId);
        // Moves are ignored until update promotes a new down. Deltas accumulate, so moves from x
        // 10 to 14 and then to 20 give deltaX 10.
        if (ps != null && ps.state != 1) {
            ps.deltaX += x - ps.x;
            ps.deltaY += y - ps.y;
            ps.x = x;
            ps.y = y;
        }
    }

    public static void pointerUp(int pId, int x, int y) {
        PointerState ps = findSlot(pId);
        if (ps != null) {
            ps.deltaX += x - ps.x;
            ps.deltaY += y - ps.y;
            ps.x = x;
            ps.y = y;
            if (ps.state == 1) {
                ps.state = 4;
            } else {
                ps.state = 3;
            }
        }
    }
}
