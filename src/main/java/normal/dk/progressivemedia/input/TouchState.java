/*
 * Tracks up to five touches in fixed slots: a live copy changed by press, move and release, and a
 * snapshot copied from it by advance once per frame. State codes are 0 free, 1 just pressed, 2
 * held, 3 released, and 4 pressed and released before the press was reported. init must run before
 * any other call, since the slot arrays start with no slot objects. Slot i of the snapshot always
 * mirrors slot i of the live array.
 */
package normal.dk.progressivemedia.input;

public final class TouchState {
    private static TouchSlot[] liveSlots = new TouchSlot[5];
    public static TouchSlot[] snapshotSlots = new TouchSlot[5];

    public static void init() {
        for (int i = 0; i < liveSlots.length; i++) {
            liveSlots[i] = new TouchSlot();
        }
        for (int i = 0; i < snapshotSlots.length; i++) {
            snapshotSlots[i] = new TouchSlot();
        }
    }

    /**
     * Free slots never match, so an id is found only while its touch is active.
     */
    private static TouchSlot findSlot(int pointerId) {
        for (int i = 0; i < 5; i++) {
            if ((liveSlots[i].state != 0) && (liveSlots[i].pointerId == pointerId)) {
                return liveSlots[i];
            }
        }
        return null;
    }

    public static void move(int pointerId, int x, int y) {
        TouchSlot slot = findSlot(pointerId);
        // A just-pressed slot keeps its press position until advance promotes it.
        if ((slot != null) && (slot.state != 1)) {
            // Deltas accumulate since the last advance, which resets them.
            slot.deltaX += x - slot.x;
            slot.deltaY += y - slot.y;
            slot.x = x;
            slot.y = y;
        }
    }

    public static void press(int pointerId, int x, int y) {
        TouchSlot slot = findSlot(pointerId);
        // A repeated press for a pointer still down is ignored; a released pointer pressed again
        // reuses its slot; with all five slots busy a new pointer is dropped.
        if ((slot == null) || (slot.state == 3) || (slot.state == 4)) {
            for (int i = 0; (slot == null) && (i < 5); i++) {
                if (liveSlots[i].state == 0) {
                    slot = liveSlots[i];
                    break;
                }
            }

            if (slot != null) {
                slot.pointerId = pointerId;
                slot.x = x;
                slot.y = y;
                slot.deltaX = 0;
                slot.deltaY = 0;
                slot.state = 1;
            } 
        }
    }

    public static void release(int pointerId, int x, int y) {
        TouchSlot slot = findSlot(pointerId);
        if (slot != null) {
            slot.deltaX += x - slot.x;
            slot.deltaY += y - slot.y;
            slot.x = x;
            slot.y = y;
            // A slot released in the same frame it was pressed gets its own state
            if (slot.state == 1) slot.state = 4; else slot.state = 3;
        }
    }

    /**
     * Transitions are driven by what the previous snapshot reported, so dispatch sees each state
     * for at least one frame before it changes. Example: a tap between two frames leaves live
     * state 4; the next advance copies it and dispatch sends its down, then the following advance
     * sees snapshot 4 and frees the slot.
     */
    public static void advance() {
        for (int i = 0; i < 5; i++) {
            TouchSlot src = snapshotSlots[i];

            switch (src.state) {
                case 1:
                    // Promote to held only if no release arrived meanwhile; a release after the
                    // reported press is reported as a plain release.
                    if (liveSlots[i].state == 1) {
                        liveSlots[i].state = 2;
                    } else if (liveSlots[i].state == 4) {
                        liveSlots[i].state = 3;
                    }
                    break;
                case 3:
                case 4:
                    // A slot pressed again after its release is back in state 1 and is not freed.
                    if ((liveSlots[i].state == 3) || (liveSlots[i].state == 4)) {
                        liveSlots[i].state = 0;
                    }
                    break;
                case 0:
                case 2:
                case 5:
                    break;
            }

            TouchSlot dst = snapshotSlots[i];
            src = liveSlots[i];

            dst.pointerId = src.pointerId;
            dst.x = src.x;
            dst.y = src.y;
            dst.deltaX = src.deltaX;
            dst.deltaY = src.deltaY;
            dst.state = src.state;

            // Clearing the deltas after the copy makes each snapshot's deltas the movement of one
            // frame.
            if (liveSlots[i].state != 0) {
                liveSlots[i].deltaX = 0;
                liveSlots[i].deltaY = 0;
            }
        }
    }
}
