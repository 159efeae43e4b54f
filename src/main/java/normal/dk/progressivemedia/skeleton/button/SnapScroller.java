/*
 * Horizontal carousel of `ScrollItem` children driven by a 16.16 `position` in item units. Each
 * `updateTree` reads `GestureTracker`: a touch inside the bounds starts a drag, and movement is
 * turned into position change through `positionAt` while an averaged velocity is recorded. On
 * release, the code either focuses a tapped item, snaps to an item, or leaves the velocity as a
 * fling. While not dragging, a sine-eased settle or a decelerating fling advances `position`.
 * `layoutItems` then rescales items by their distance from `position`, places them left to right
 * and derives `contentOffset` so the position lands at the content start. `init` calls
 * `resetItems` so `items` exists before any other use.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.util.FixedPoint;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.GestureTracker;

public final class SnapScroller extends Node {
    /**
     * Extra left inset before the first item; `init` sets it to half the widget width, so position
     * 0.5 puts the first item's centre near the middle.
     */
    int leadPadding;
    public int selected;
    /**
     * Null after `clearItems` until `resetItems` builds a new list; every other method reads it
     * without a null check.
     */
    private normal.dk.progressivemedia.scene.ObjectList items;
    // 16.16 fixed point, one whole unit per item
    private int position;
    /**
     * Clamp bounds used by `applyPosition` and `scrollToItem` when `clampToBounds` is set;
     * `refreshLayout` assigns them.
     */
    private int minPosition;
    private int maxPosition;
    /**
     * 50.0 position units of velocity lost per time unit of `rawDelta`/1000 during a fling.
     */
    private int deceleration = 3276800;
    /**
     * Converts scroll distance into settle duration; at 0.25, a 3-item jump (196608) lasts 49152,
     * that is 0.75 time units.
     */
    private int stepSize = (int) (0.25f * 65536.0f);
    /**
     * Width in item units of the zone where items grow from `startScale` to `endScale`; `init`
     * uses 4.0.
     */
    private int snapRange;
    private int gap;
    /**
     * Fraction of `endScale` used as `startScale`; `init` sets a quarter, so distant items draw at
     * one quarter of their fitted scale.
     */
    private int maxScale;
    private static final int settleThreshold = (int) (0.1f * 65536.0f);
    /**
     * Ring buffer of the last 8 per-tick drag velocities, indexed by `historyIndex`.
     */
    private int velocityHistory[];
    private int historyIndex;
    /**
     * Current fling velocity in position units per time unit; 0 means no fling.
     */
    private int scrollDelta;
    private int edgePadding = 0;
    private int trailingPadding = 0;
    /**
     * Vertical placement in `layoutItems`: 0 top, 1 centred, 2 bottom.
     */
    private int alignment;
    private int contentEnd;
    private boolean scaleEnabled;
    private boolean enabled;
    private boolean clampToBounds;
    private boolean flingEnabled;
    private boolean snapping;
    private boolean touched;
    private boolean dragging;
    /**
     * Static, so every instance shares the value written by the most recent `init`.
     */
    private static int dragRadius;
    private int dragTime;
    private int dragStartX;
    private int dragStartY;
    private int travelX;
    private int travelY;
    /**
     * Drag velocity clamp of 100.0 position units per time unit.
     */
    private static final int maxVelocity = 6553600;

    /**
     * Uses x 0, `homeIndex` 16777215 and gap 4. The second constructor takes the colour as given
     * and a gap of `thickness`/8, so thickness 32 gives gap 4.
     */
    public SnapScroller(int color, int flags, int y, int width, int height, int maxItems) {
        super(0, y, width, height);
        init(16777215, 4);
    }

    public SnapScroller(int color, int flags, int x, int y, int width, int height, int thickness, int maxItems) {
        super(x, y, width, height);
        init(color, thickness / 8);
    }

    /**
     * With scaling on, `endScale` is the factor that fits the item inside the scroller box and
     * `startScale` is `maxScale` times that. With scaling off, both stay at unity, so
     * `layoutItems` leaves every item unscaled.
     */
    private void updateItemScales() {
        for (int i = 0; i < items.size(); i++) {
            ScrollItem item = getItemAt(i);
            if (scaleEnabled) {
                item.endScale = fitScale(item.getWidth(), item.getHeight(), getWidth(), getHeight());
                item.startScale = FixedPoint.multiply(maxScale, item.endScale);
            } else {
                item.startScale = 65536;
                item.endScale = 65536;
            }
        }
    }

    private int contentOffset;

    /**
     * Screen-relative x where item layout begins; `contentOffset` shifts it so the current
     * position lines up.
     */
    private int contentStart() {
        return contentOffset + leadPadding + gap;
    }

    /**
     * Returns the smaller of the two 16.16 ratios so the whole item fits; a 100x50 item in a
     * 200x200 box gives 2.0 and 4.0, so the result is 131072.
     */
    public static int fitScale(int w, int h,
                                  int maxW, int maxH) {
        int wd = FixedPoint.divide(maxW * 65536, w * 65536);
        int hd = FixedPoint.divide(maxH * 65536, h * 65536);
        return wd < hd ? wd : hd;
    }

    /**
     * `dragRadius` is 14400 divided by the design width, so a width of 480 gives a 30-pixel tap
     * radius. `resetItems` runs first so `items` exists before anything reads it. `color` becomes
     * `homeIndex` and `base` becomes the gap.
     */
    private void init(int color, int base) {
        // Tap tolerance scaled to the screen width
        dragRadius = 240 * 60 / GraphicsCanvas.designWidth;
        resetItems();
        homeIndex = color;
        enabled = true;
        clampToBounds = true;
        flingEnabled = true;
        gap = base;
        snapping = true;
        snapRange = 262144;
        maxScale = FixedPoint.divide(65536, 262144);
        scaleEnabled = true;
        velocityHistory = new int[8];
        leadPadding = getWidth() >> 1;
        alignment = 1;
    }

    private int dragStartPosition;
    private int targetPosition;
    private int settleTicks;
    private int settleDistance;
    private int idleTicks;
    private int lastFocusIndex;

    /**
     * Acts only when snapping is off, the focused item is not fully on screen, or the first or
     * last item is fully on screen. With `dir` 0, it targets floor(position). Otherwise the
     * position is biased 0.45 toward the fling direction before flooring, so 2.7 goes to 3 for a
     * positive direction and to 2 for a negative one. `animate` is cleared for a middle item while
     * the focused item is visible, so `scrollToItem` then skips an item already on screen.
     */
    private void snapToNearest(int dir, boolean instant) {
        boolean animate = true;
        if (!snapping || !isFocusedVisible() || ((items.size() > 0) && (isFullyVisible(0) || isFullyVisible(items.size() - 1)))) {
            int topHalf;
            if (dir == 0) {
                int nearest = normal.dk.progressivemedia.skeleton.util.GameUtils.clampInt(position >> 16, 0, items.size() - 1);
                topHalf = nearest;
            } else {
                if (dir < 0) {
                    topHalf = -(int) (0.45f * 65536.0f);
                } else {
                    topHalf = (int) (0.45f * 65536.0f);
                }
                topHalf += position;
                topHalf >>= 16;
            }
            int index = normal.dk.progressivemedia.skeleton.util.GameUtils.clampInt(topHalf, 0, items.size() - 1);
            boolean edge = index == 0 || index == items.size() - 1;
            if (items.size() > 0) {
                if (!edge && !isFullyVisible(0) && isFocusedVisible() && snapping) {
                    animate = false;
                }
            } else {
                animate = edge;
            }
            scrollToItem(index, animate, false);
        }
    }

    /**
     * Maps a screen x to a fractional item position. The code finds the item whose span (x−gap to
     * x+width+gap) contains `screenX` and returns the index plus the fraction across that span. An
     * item 2 span starting at 300 with width 100 maps x 325 to 2.25. Left of the first item, the
     * result is a negative fraction of item 0's span; right of the last item, it extrapolates from
     * the last span. Drag code subtracts two of these values, so the content tracks the finger
     * however wide each item is.
     */
    private int positionAt(int screenX) {
        int i = 0;
        int left = getItemX(i) - gap;
        int width = getItemWidth(i) + 2 * gap;
        if (screenX >= left) {
            for (i = 0; i < items.size(); i++) {
                left = getItemX(i) - gap;
                width = getItemWidth(i) + 2 * gap;
                if (screenX >= left && screenX < left + width) {
                    int r = i * 65536;
                    r += FixedPoint.divide((screenX - left) * 65536, width * 65536);
                    return r;
                }
            }
            int base = (items.size() - 1) * 65536;
            int local = FixedPoint.divide((screenX - left) * 65536, width * 65536);
            return base + local;
        } else {
            int local = FixedPoint.divide((screenX - left) * 65536, width * 65536);
            return local;
        }
    }

    public final void setStepSize(float s) {
        stepSize = (int) (65536.0f * s);
    }

    /**
     * Re-runs scaling and layout after the box changes, because `fitScale` results depend on the
     * new width and height.
     */
    public final void updateLayout(int x, int y, int width, int height,
                                   boolean recalcScale) {
        setAbsolutePosition(x, y);
        setWidth(width);
        setHeight(height);
        setEnabled(enabled);
        updateItemScales();
        layoutItems();
    }

    /**
     * First pass: sets each item's scale, size and place. Scale goes from `startScale` to
     * `endScale` by 1 − clamp(distance/(snapRange/2), 0, 1), where distance is from the item
     * centre (i+0.5) to `position`. With `snapRange` 4, an item centred 1.0 away gets halfway
     * between its two scales, and items 2.0 or more away stay at `startScale`. Items are then
     * placed left to right with `gap` on both sides.
     */
    private void layoutItems() {
        int accum = 0;
        for (int i = 0; i < items.size(); i++) {
            ScrollItem item = getItemAt(i);
            int iLeft = accum + gap;
            // Scale shrinks with the distance from the current position
            int scaleMax = 65536 - 0;
            int dist = Math.abs(i * 65536 + 65536 / 2 - position);
            int frac = FixedPoint.divide(dist, FixedPoint.divide(snapRange, 2 * 65536));
            scaleMax -= normal.dk.progressivemedia.skeleton.util.GameUtils.clampInt(frac, 0, 65536);
            item.scale = FixedPoint.multiply(scaleMax,
                    item.endScale - item.startScale);
            item.scale += item.startScale;
            item.scaledWidth = FixedPoint.multiply(item.scale, item.getWidth() * 65536) >> 16;
            item.scaledHeight = FixedPoint.multiply(item.scale, item.getHeight() * 65536) >> 16;
            item.setX(contentStart() + iLeft);
            switch (alignment) {

                case 0:
                    item.setY(0);
                    break;
                case 1:
                    item.setY(getHeight() / 2 - item.scaledHeight / 2);
                    break;
                case 2:
                    item.setY(getHeight() - item.scaledHeight);
            }
            accum = iLeft + item.getScaledWidth() + gap;
        }
        contentEnd = accum;
        // Second pass: picks the item under `position` and subtracts its offset plus the fraction
        // of its padded width from the offset. Position 1.5 over items of padded width 60
        // therefore puts item 1's middle at the content start.
        int p = position;
        int newContentOffset;
        if (items.size() > 0) {
            int base = normal.dk.progressivemedia.skeleton.util.GameUtils.clampInt(p >> 16, 0, items.size() - 1);
            int target = getItemAt(base).getX() - contentStart();
            int local = p;
            local -= base * 65536;
            local = FixedPoint.multiply(local, (getItemWidth(base) + 2 * gap) * 65536);
            newContentOffset = -((local >> 16) + target);
        } else {
            newContentOffset = 0;
        }
        contentOffset = newContentOffset;
        // When idle (no drag, fling or settle) and the position lies on a real item, this keeps
        // focus on that item if the focused one has scrolled out of full view.
        if (!dragging && (scrollDelta == 0) && settleTicks == 0) {
            int focus = getFocusedIndex();
            boolean noSnap = !enabled || (p < 0)
                    || (p >= items.size() * 65536);
            int idx = -1;
            if (!noSnap) {
                idx = p >> 16;
            }
            if ((focus != idx) && (idx != -1) && !isFocusedVisible()) {
                focusItem(idx, false);
            }
        }
    }

    /**
     * Returns the first item whose scaled rectangle holds the point, or -1. Points outside the
     * scroller's vertical band always miss, even over an item.
     */
    private int hitTestItem(int sx, int sy) {
        int hit = -1;
        if (sy >= getScreenY()
                && sy < getScreenY() + getHeight()) {
            for (int i = 0; i < items.size(); i++) {
                ScrollItem item = getItemAt(i);
                int left = getItemX(i);
                int top = getItemAt(i).getScreenY();
                int right = left + item.scaledWidth;
                int bottom = top + item.scaledHeight;
                if ((sx >= left) && (sx < right) && (sy >= top) && (sy < bottom)) {
                    hit = i;
                    break;
                }
            }
        }
        return hit;
    }

    /**
     * Clamps idx through getItemAt, so out of range indexes test the nearest end item.
     */
    private boolean isFullyVisible(int idx) {
        ScrollItem item = getItemAt(idx);
        return (item.getLeft() >= 0) && (item.getLeft() + item.getScaledWidth() <= getWidth());
    }

    /**
     * With nothing focused (`hitIndex` -1), this reports false rather than testing item 0.
     */
    private boolean isFocusedVisible() {
        return (hitIndex != -1) ? isFullyVisible(hitIndex) : false;
    }

    /**
     * Items join both `items` and the child tree. Without `recalcScale`, bounds and layout stay
     * stale until `refreshLayout` runs. Returns the new count.
     */
    public final int addItem(ScrollItem item, boolean recalcScale) {
        item.scale = 65536;
        items.add(item);
        addChild(item);
        if (recalcScale)
            refreshLayout();
        return items.size();
    }

    /**
     * Clamps the index, so -1 and other out-of-range indexes resolve to the nearest end item
     * instead of failing.
     */
    public final ScrollItem getItemAt(int idx) {
        idx = normal.dk.progressivemedia.skeleton.util.GameUtils.clampInt(idx, 0, items.size() - 1);
        return (ScrollItem) items.get(idx);
    }

    /**
     * `clearItems` disposes the children first; `resetItems` then leaves a fresh empty list and
     * idle state before `Node` disposal.
     */
    @Override
    public final void dispose() {
        clearItems();
        resetItems();
        velocityHistory = null;
        super.dispose();
    }

    /**
     * Each item is detached from the tree before disposal. `items` is left null, so `resetItems`
     * must run before any other method here.
     */
    public void clearItems() {
        if (items != null) {
            ScrollItem item;
            for (int i = 0; i < items.size(); i++) {
                item = ((ScrollItem) items.get(i));
                removeChild(item);
                item.dispose();
            }
            items.clear();
            items = null;
        }
    }

    /**
     * Writing `targetPosition` as well keeps a settle that is in progress from pulling the
     * position back toward an old target.
     */
    private void applyPosition(int np) {
        if (clampToBounds)
            np = normal.dk.progressivemedia.skeleton.util.GameUtils.clampInt(np, minPosition, maxPosition);
        position = np;
        targetPosition = np;
    }

    /**
     * The target is the item centre, idx + 0.5. The duration is distance × `stepSize`, so moving
     * from 0.5 to 3.5 at 0.25 gives 49152, consumed by `rawDelta`/1000 each tick. When `animate`
     * is false and the item is already fully visible, nothing moves. `instant` gives zero
     * duration, so the position jumps straight to the clamped target. The distance is measured
     * before clamping.
     */
    public final void scrollToItem(int idx, boolean animate, boolean instant) {
        if (!enabled || (items.size() <= 0)) {
            return;
        }
        ScrollItem item = getItemAt(idx);
        if (!animate && ((item.getLeft() >= 0) && (item.getLeft() + item.getScaledWidth() <= getWidth()))) {
            return;
        }
        int np = 65536 / 2 + 0;
        np += idx * 65536;
        int pd = ((position < np) ? (np - position)
                : (position - np));
        int dur = instant ? 0 : FixedPoint.multiply(pd, stepSize);
        if (clampToBounds)
            np = normal.dk.progressivemedia.skeleton.util.GameUtils.clampInt(np, minPosition, maxPosition);
        scrollDelta = 0;
        dragStartPosition = position;
        targetPosition = np;
        settleTicks = dur;
        settleDistance = dur;
        if (dur == 0) {
            position = targetPosition;
        }
    }

    private int hitIndex;

    @Override
    public final int updateTree() {
        return update(true);
    }

    /**
     * Detaches the item from the tree before disposing it.
     */
    public final int removeItem(int idx, boolean recalcScale) {
        ScrollItem item = (ScrollItem) items.get(idx);
        removeChild(item);
        item.dispose();
        items.removeAt(idx);
        if (recalcScale)
            refreshLayout();
        return items.size();
    }

    /**
     * Per-tick input and motion. The result is `Node`'s `updateTree` value, `homeIndex` for a
     * repeated tap on the focused item, or a hovered item's gesture colour. `selected` is -1
     * except on the tick a drag begins inside an item.
     */
    public final int update(boolean tint) {
        selected = -1;
        int colour = super.updateTree();
        if (items.size() <= 0) {
        } else {
            // Input is skipped when another widget consumed it or `tint` is false, but settle,
            // fling and layout below still run.
            if (!GameConfig.inputConsumed && tint) {
                if ((GestureTracker.isSingleTouch() || GestureTracker.isTouchActive())
                        && !dragging) {
                    // A drag starts only from a point inside the scroller's rectangle. The drag
                    // timer is cleared on every touch tick that is not yet a drag.
                    dragTime = 0;
                    if (((int) GestureTracker.getPrimaryPoint().x < getScreenX())
                            || ((int) GestureTracker.getPrimaryPoint().x >= getScreenX() + getWidth())
                            || ((int) GestureTracker.getPrimaryPoint().y < getScreenY())
                            || ((int) GestureTracker.getPrimaryPoint().y >= getScreenY()
                            + getHeight())) {
                    } else {
                        int sx = (int) GestureTracker.getPrimaryPoint().x;
                        int sy = (int) GestureTracker.getPrimaryPoint().y;
                        dragging = true;
                        dragStartX = sx;
                        dragStartY = sy;
                        travelX = 0;
                        travelY = 0;
                        scrollDelta = 0;
                        settleTicks = 0;
                        // Clearing the history keeps a previous gesture's velocity out of this
                        // drag's average.
                        for (int i = 0; i < velocityHistory.length; i++) {
                            velocityHistory[i] = 0;
                        }
                        historyIndex = 0;
                        hitIndex = hitTestItem(sx, sy);
                        selected = hitIndex;
                        ScrollItem hit = getItemAt(hitIndex);
                        if (hit != null) {
                            hit.clearTransition();
                        }
                    }
                }
                // `t` stays at (−1, −1) unless a drag point is read this tick.
                normal.dk.progressivemedia.skeleton.util.Point2 t = new normal.dk.progressivemedia.skeleton.util.Point2(-1.0f, -1.0f);
                if (dragging) {
                    if (GestureTracker.isSingleTouch()
                            || GestureTracker.isTouchActive()
                            || GestureTracker.isPinchActive()) {
                        normal.dk.progressivemedia.skeleton.util.Point2 point = GestureTracker.getPrimaryPoint();
                        if (point != null) {
                            t.x = point.x;
                            t.y = point.y;
                            if (GestureTracker.isTouchActive()) {
                                dragTime += (int) GameMain.rawDelta;
                                int px = (int) t.x;
                                int py = (int) t.y;
                                // `dragStartX`/`dragStartY` advance to the latest point each tick,
                                // so `travelX`/`travelY` add up path length, not net displacement.
                                travelX += Math.abs(dragStartX - px);
                                travelY += Math.abs(dragStartY - py);
                                if (flingEnabled) {
                                    // Finger moving left makes `startV` > `endV`, so `position`
                                    // grows and the content follows the finger.
                                    int startV = positionAt(dragStartX);
                                    int endV = positionAt(px);
                                    int ppy = startV - endV;
                                    applyPosition(position + ppy);
                                    // `te` is `rawDelta`/1000 in 16.16. Velocity is the position
                                    // change divided by `te`, so a 0.1-unit move with `rawDelta`
                                    // 16 gives about 6.25 units, then it is clamped to
                                    // ±`maxVelocity`.
                                    int te = FixedPoint.divide((int) GameMain.rawDelta * 65536, 65536000);
                                    ppy = (te != 0) && (ppy != 0) ? FixedPoint.divide(
                                            ppy, te) : 0;
                                    ppy = (ppy > maxVelocity) ? maxVelocity : (ppy < -maxVelocity ? -maxVelocity : ppy);
                                    velocityHistory[historyIndex] = ppy;
                                    historyIndex++;
                                    if (historyIndex >= velocityHistory.length) {
                                        historyIndex = 0;
                                    }
                                    // Average of the recent drag velocities
                                    ppy = 0;
                                    for (int i = 0; i < velocityHistory.length; i++) {
                                        ppy += velocityHistory[i];
                                    }
                                    // All 8 slots are averaged, including zeros left from the
                                    // reset, so the first ticks of a drag give a damped velocity.
                                    ppy = FixedPoint.divide(ppy,
                                            velocityHistory.length * 65536);
                                    scrollDelta = ppy;
                                }
                                dragStartX = px;
                                dragStartY = py;
                            }
                        }
                    }
                }
                // A drag ends on pinch or when the touch is no longer active. A release counts as
                // a tap when velocity is under 3.0, path length is within `dragRadius`, drag time
                // is under 500 and the point is over an item. A tap on the item last tapped,
                // within 500 idle ticks, keeps `hc` so the check at the end can return
                // `homeIndex`. Any other tap scrolls to the item and records it. A slow non-tap
                // release snaps, and a fast one keeps `scrollDelta` as a fling.
                if (dragging) {
                    if (GestureTracker.isPinchActive()
                            || !GestureTracker.isTouchActive()) {
                        int hc = hitTestItem((int) t.x, (int) t.y);
                        boolean instant = Math.abs(scrollDelta) < 196608;
                        boolean near = ((travelX * travelX + travelY * travelY) < dragRadius * dragRadius);
                        boolean quick = (dragTime < 500);
                        boolean stuck = (hc == lastFocusIndex) && (idleTicks < 500);
                        boolean fast;
                        if (instant) {
                            scrollDelta = 0;
                        }
                        if (!instant || !near || !quick || (hc == -1)) {
                            fast = true;
                            hc = -1;
                        } else {
                            if (stuck) {
                                fast = false;
                            } else {
                                scrollToItem(hc, false, false);
                                lastFocusIndex = hitIndex;
                                idleTicks = 0;
                                fast = false;
                                hc = -1;
                            }
                        }
                        if (instant && fast) {
                            snapToNearest(scrollDelta, false);
                        }
                        dragging = false;
                        if ((hc != -1) && (hc == getFocusedIndex()) && (homeIndex != -1)) {
                            colour = homeIndex;
                        }
                    }
                }
                // When the point is over an item and the pan speed is under 64, the gesture picks
                // colour slot 0 (single touch), 2 (touch active) or 1 (pinch). Any slot value
                // other than 16777215 is returned at once, which skips `idleTicks`, settle, fling
                // and layout for that tick.
                int hc = hitTestItem((int) t.x, (int) t.y);
                if (hc != -1) {
                    float spd = GestureTracker.getPanDelta().length();
                    ScrollItem hit = getItemAt(hc);
                    int idx = -1;
                    if (GestureTracker.isSingleTouch()) {
                        idx = 0;
                    } else if (GestureTracker.isTouchActive()) {
                        idx = 2;
                    } else if (GestureTracker.isPinchActive()) {
                        idx = 1;
                    }
                    if ((idx != -1) && (spd < 64) && (hit.getColorAt(idx) != 16777215)) {
                        return hit.getColorAt(idx);
                    }
                }
                idleTicks += (int) GameMain.rawDelta;
            }
            if (!dragging) {
                // Settle: time left shrinks by `rawDelta`/1000. Progress is sin(elapsed/total ×
                // π/2), an ease-out, so halfway through the time about 0.707 of the distance is
                // covered. When time runs out, the position lands exactly on the target.
                if (settleTicks > 0) {
                    settleTicks -= FixedPoint.divide((int) GameMain.rawDelta * 65536, 65536000);
                    if (settleTicks > 0) {
                        int q = settleDistance;
                        int tk = settleDistance - settleTicks;
                        if ((q + 0) != 0) {
                            tk += 0;
                            q += 0;
                            // Eased progress of the snap animation moves the position from the
                            // snap start toward the target
                            float x = tk / 65536.0f;
                            float y = q / 65536.0f;
                            float z = (float) Math.sin((x / y) * Math.PI / 2) * 65536.0f;
                            int index = (int) z;
                            position = dragStartPosition + FixedPoint.multiply(targetPosition - dragStartPosition, index);
                        }
                    } else {
                        position = targetPosition;
                        settleTicks = 0;
                    }
                } else if (scrollDelta != 0) {
                    int ppy = scrollDelta;
                    boolean keep = true;
                    int te = FixedPoint.divide((int) GameMain.rawDelta * 65536, 65536000);
                    int np = position + FixedPoint.multiply(ppy, te);
                    int a = FixedPoint.multiply(te, deceleration);
                    if ((np <= minPosition) || (np >= maxPosition)) {
                    } else {
                        if (ppy > settleThreshold) {
                            ppy -= a;
                            if (ppy > settleThreshold) {
                                keep = false;
                            }
                        } else if (ppy < settleThreshold) {
                            ppy += a;
                            if (ppy < settleThreshold) {
                                keep = false;
                            }
                        }
                    }
                    applyPosition(np);
                    if (!keep) {
                        scrollDelta = ppy;
                    } else {
                        if (enabled) {
                            snapToNearest(scrollDelta, false);
                        }
                        scrollDelta = 0;
                    }
                }
            }
            // Layout runs every tick with items present, so scale and offset follow `position`
            // continuously.
            layoutItems();
        }
        return colour;
    }


    public final void setDeceleration(float d) {
        deceleration = (int) (65536.0f * d);
    }

    @Override
    public final void update() {
        // Visibility uses the same inset span as the clip. Children draw inside it, and the clip
        // is restored afterwards.
        updateVisibility();
        PanelRenderer.drawClipped(getScreenX()
                + edgePadding, 0, getWidth() - (edgePadding << 1), GraphicsCanvas.designHeight
        );
        super.update();
        PanelRenderer.restoreClip();
    }

    /**
     * Takes effect on the next `layoutItems` pass.
     */
    public final void setAlignment(int a, boolean layout) {
        alignment = a;
    }

    public final void setEnabled(boolean b) {
        enabled = b;
    }

    public final int getItemX(int idx) {
        return getItemAt(idx).getScreenX();
    }

    private int homeIndex;

    /**
     * Creates a new empty list and returns drag, fling, settle and focus state to idle. The
     * position goes through `applyPosition`, so the current bounds clamp it, and
     * `minPosition`/`maxPosition` keep their values.
     */
    public final void resetItems() {
        if (items != null) {
            clearItems();
        }
        items = new normal.dk.progressivemedia.scene.ObjectList();
        applyPosition(0);
        contentOffset = 0;
        touched = false;
        dragTime = 0;
        dragging = false;
        hitIndex = -1;
        lastFocusIndex = -1;
        idleTicks = 0;
        contentEnd = -1;
        scrollDelta = 0;
        settleTicks = 0;
        selected = -1;
    }

    /**
     * `hitIndex` is recorded even when scrolling is off. `instant` sets both `animate` and
     * `instant`, so false scrolls only an item that is not already fully visible.
     */
    public final void focusItem(int idx, boolean instant) {
        hitIndex = idx;
        if (enabled && flingEnabled) {
            scrollToItem(hitIndex, instant, instant);
        }
    }

    @Override
    public final void clearChildren(boolean dispose) {
        resetItems();
        super.clearChildren(dispose);
    }

    public final int getItemWidth(int idx) {
        return getItemAt(idx).scaledWidth;
    }

    /**
     * The bounds allow one item of overscroll past each end; 3 items give −65536 to 262144.
     */
    public final void refreshLayout() {
        minPosition = -65536;
        maxPosition = (items.size() + 1) * 65536;
        updateItemScales();
        layoutItems();
    }

    public final void disableScaling(boolean layout) {
        scaleEnabled = false;
    }

    /**
     * Walks whole units from 0 to the item count, adding each item's scaled width plus a gap on
     * both sides. Three items 50 wide with gap 4 give 174, and an empty list gives 0.
     */
    public final int getContentLength() {
        int result = 0;
        int ssp = items.size() * 65536;
        int minp = 0;
        if (ssp < 0) {
            minp += ssp;
            ssp = -ssp;
        }
        int in = items.size();
        int i = minp >> 16;
        int end = minp + ssp;
        while (minp < end) {
            i = minp >> 16;
            int iw;
            ScrollItem ir;
            if (i < 0) {
                ir = getItemAt(0);
            } else if (i < in) {
                ir = getItemAt(i);
            } else {
                ir = getItemAt(in - 1);
            }
            iw = ir.scaledWidth;
            iw += 2 * gap;
            int lOff = minp - i * 65536;
            int rOff = 65536;
            if (minp >= 0) {
                lOff = minp - i * 65536;
                if ((i * 65536 + 65536) > end) {
                    rOff = end - i * 65536;
                }
            } else {
                lOff = minp - (i + 1) * 65536;
                rOff = 0;
                if (((i + 1) * 65536 + 0) > end) {
                    rOff = end + ((i + 1) * 65536);
                }
            }
            if ((i * 65536 + rOff) > end) {
                rOff = end - i * 65536;
            }
            result += FixedPoint.multiply(rOff - lOff, iw * 65536) >> 16;
            minp = (i + 1) * 65536;
        }
        return result;
    }

    public final void setGap(int g) {
        gap = g;
    }

    public final void setFlingEnabled(boolean b) {
        flingEnabled = b;
    }

    /**
     * An item stays visible when the span from its `getOriginX` to that plus `getWidth` overlaps
     * the clipped span.
     */
    public final void updateVisibility() {
        ScrollItem item;
        int left = getScreenX() + edgePadding;
        int right = left + getWidth() - (edgePadding << 1);
        for (int i = 0; i < items.size(); i++) {
            item = (ScrollItem) items.get(i);
            int x = item.getOriginX();
            boolean vis = !(((left > x + item.getWidth()) || (x > right)));
            item.setVisible(vis);
        }
    }

    public final void setSnapRange(int f) {
        snapRange = f;
    }

    /**
     * Returns -1 when `hitIndex` is unset or past the end after items are removed.
     */
    public final int getFocusedIndex() {
        return ((hitIndex >= 0) && (hitIndex < items.size())) ? hitIndex : -1;
    }

    public final void setLeadPadding(int l) {
        leadPadding = l;
    }

    public final int getSelected() {
        return selected;
    }

    public final void setHomeIndex(int idx) {
        homeIndex = idx;
    }

    public final int getCount() {
        return items.size();
    }

    /**
     * Raw 16.16 value; position 2.5 (163840) is the centre of item 2.
     */
    public final int getScrollPosition() {
        return position;
    }
}
