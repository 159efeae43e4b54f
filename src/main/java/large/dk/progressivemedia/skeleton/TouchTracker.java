/*
 * Tracks up to five touch pointers and turns raw pointer events into per-update gesture state. The
 * down, move and up handlers store raw positions, scaled by the design size over 65536, along with
 * times and a live-pointer count. update then moves each pointer through states 0 idle, 1 pressed,
 * 2 held and 3 released. It chooses a primary pointer when exactly one is down, and from that sets
 * gestureType, the tap flag and world positions projected onto a plane. The query methods read
 * only what the last update computed, and reset must run first to allocate the arrays.
 */
package large.dk.progressivemedia.skeleton;

import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.input.TouchDispatcher;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.mesh.GlState;
import large.dk.progressivemedia.scene.CameraNode;
import large.dk.progressivemedia.scene.Transform;
import large.dk.progressivemedia.engine.system.FrameClock;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.Vector2;

public final class TouchTracker {

    public static int MODE_NONE = 0;
    public static int MODE_SINGLE = 1;
    /**
     * Changed directly by the down and up handlers; update copies it into pointerCount.
     */
    private static int activePointers = 0;
    public static int pointerCount = 0;
    /**
     * Per-pointer states 0 to 3 advanced by update; the public position and time arrays are
     * per-update copies, while the private ones below hold raw event data.
     */
    public static int[] pointerStates;
    public static Vector2[] pointerStartPos;
    public static Vector2[] pointerCurPos;
    public static Vector2[] pointerPrevPos;
    public static long[] pointerDownTimes;
    public static long[] pointerUpTimes;
    public static int primaryPointer = -1;
    public static int gestureType = 0;
    public static Vector2 gestureAnchor;
    /**
     * True only for the update in which a double tap was found.
     */
    public static boolean tapDetected;
    public static long lastTapTime = 0L;
    /**
     * Squared design-pixel distance allowed between two taps of a double tap. Example: 960 by 640
     * gives 1600 * 256 / 740 = 553, about 23.5 pixels.
     */
    private static int tapThreshold;
    public static Vector3 touchWorldPos = null;
    public static Vector3 dragWorldPos = null;
    private static Vector2[] downPos;
    private static Vector2[] curPos;
    private static boolean[] pointerDown;
    private static long[] downTime;
    private static long[] upTime;
    public static int[][] touchConfig = {{2, 0, 0, '\uffff', '\uffff', 1, 0}};

    /**
     * Returns the signed angle in radians from direction A (gripA to gripEndA) to direction B,
     * from the dot product clamped to -1..1 for acos. It returns 0 when either direction has a
     * zero x or y component, so purely horizontal or vertical motion gives no angle.
     */
    private static float angleBetween(Vector2 gripA, Vector2 gripEndA, Vector2 gripB, Vector2 gripEndB) {
        float angle = 0f;
        float dx1 = gripEndA.x - gripA.x;
        float dy1 = gripEndA.y - gripA.y;
        float dx2 = gripEndB.x - gripB.x;
        float dy2 = gripEndB.y - gripB.y;

        if (gripEndA.x - gripA.x == 0f || gripEndB.x - gripB.x == 0f
                || dx1 == 0f || dy1 == 0f || dx2 == 0f || dy2 == 0f) {
            return angle;
        }

        float slopeA = (gripEndA.y - gripA.y) / (gripEndA.x - gripA.x);
        float slopeB = (gripEndB.y - gripB.y) / (gripEndB.x - gripB.x);
        float dot = dx1 * dx2 + dy1 * dy2;
        double mag = Math.sqrt(dx1 * dx1 + dy1 * dy1) * Math.sqrt(dx2 * dx2 + dy2 * dy2);
        angle = (float) (Math.acos(CommonUtils.clampFloat((float) (dot / mag), -1f, 1f)));

        // The sign comes from the cross product: negative unless B turns counter-clockwise from A.
        if (!(dx1 * dy2 - dy1 * dx2 > 0f)) {
            angle = -angle;
        }

        return angle;
    }

    /**
     * Casts a ray from the camera eye through the screen point and intersects it with the plane
     * built below. Returns null when the point, engine, camera or eye point is missing.
     */
    public static Vector3 screenToPlanePoint(Vector2 coord) {
        Vector3 worldPoint = null;

        if (coord == null) {
            return worldPoint;
        }
        if (StateInGame.engine == null) {
            return worldPoint;
        }
        if (StateInGame.engine == null) {
            return worldPoint;
        }

        CameraNode camera = StateInGame.engine.getCamera();

        if (camera == null) {
            return worldPoint;
        }
        if (camera.eyePoint == null) {
            return worldPoint;
        }

        // Dividing by the design size turns screen coordinates into 0..1 fractions for the
        // unproject at depth 1; subtracting the eye and normalising gives the ray direction.
        Vector3 normPoint = GlState.unproject(coord.x / TextRenderer.designWidth, coord.y / TextRenderer.designHeight, 1f, camera.getLocalTransform());
        normPoint.subtract(camera.eyePoint);
        normPoint.normalize();
        Transform plane = new Transform(new Vector3(0f, 0f, 1f), new Vector3(0f, 0f, 0f));
        Vector3 camPoint = camera.eyePoint;
        worldPoint = new Vector3();
        // With a ray parallel to the plane the divisor is 0 and t becomes infinite or NaN.
        float t = -(plane.position.dot(camPoint) + plane.scale) / normPoint.dot(plane.position);
        worldPoint.set(camPoint.x + normPoint.x * t, camPoint.y + normPoint.y * t, camPoint.z + normPoint.z * t);
        return worldPoint;
    }

    /**
     * Allocates every per-pointer array for five pointers, with -1,-1 marking positions not yet
     * set, and recomputes tapThreshold from the current design size. primaryPointer, gestureType
     * and the tap fields keep their values.
     */
    public static void reset() {
        tapThreshold = (TextRenderer.designWidth + TextRenderer.designHeight) * 256 / 740;
        pointerCount = 0;
        activePointers = 0;
        downPos = new Vector2[5];
        curPos = new Vector2[5];
        pointerDown = new boolean[5];
        downTime = new long[5];
        upTime = new long[5];
        pointerStates = new int[5];
        pointerStartPos = new Vector2[5];
        pointerCurPos = new Vector2[5];
        pointerPrevPos = new Vector2[5];
        pointerDownTimes = new long[5];
        pointerUpTimes = new long[5];
        gestureAnchor = new Vector2(-1f, -1f);

        for (int i = 0; i < 5; i++) {
            downPos[i] = new Vector2(-1f, -1f);
            curPos[i] = new Vector2(-1f, -1f);
            pointerDown[i] = false;
            downTime[i] = 0L;
            upTime[i] = 0L;
            pointerStates[i] = 0;
            pointerStartPos[i] = new Vector2(-1f, -1f);
            pointerCurPos[i] = new Vector2(-1f, -1f);
            pointerPrevPos[i] = new Vector2(-1f, -1f);
            pointerDownTimes[i] = 0L;
            pointerUpTimes[i] = 0L;
        }

        activePointers = 0;
    }

    public static void applyTouchConfig(int index) {
        TouchDispatcher.setLayout(0, touchConfig[0]);
    }

    /**
     * Applies the effects of entering a state before storing it. Entering 1 copies the raw down
     * position into start, previous and current, and claims primary only when exactly one pointer
     * is down. Entering 3 shifts current to previous, takes the raw release position and records
     * the up time. Entering 0 frees the primary slot.
     */
    private static void updatePointerState(int index, int state) {
        switch (state) {
            case 0:
                if (primaryPointer == index) {
                    primaryPointer = -1;
                }
                break;
            case 1:

                pointerStartPos[index].set(downPos[index]);
                pointerPrevPos[index].set(downPos[index]);

                pointerCurPos[index].set(downPos[index]);

                pointerDownTimes[index] = downTime[index];

                if (activePointers == 1) {
                    primaryPointer = index;
                } else {
                    primaryPointer = -1;
                }
                break;
            case 3:

                pointerPrevPos[index].set(pointerCurPos[index]);
                pointerCurPos[index].set(curPos[index]);

                pointerUpTimes[index] = upTime[index];
                break;
        }

        pointerStates[index] = state;
    }

    /**
     * Example: with designWidth 960, x = 32768 maps to 960 * 32768 >> 16 = 480. id indexes arrays
     * of five, so it must be 0 to 4.
     */
    public static void onPointerDown(int x, int y, int id) {
        downPos[id].x = (TextRenderer.designWidth * x >> 16);
        downPos[id].y = (TextRenderer.designHeight * y >> 16);
        curPos[id].set(downPos[id]);
        pointerDown[id] = true;
        downTime[id] = FrameClock.getActiveTime();
        activePointers++;
    }

    /**
     * True only in the update where a touch begins (gesture 1) and its start lies inside the
     * inclusive rectangle.
     */
    public static boolean isTouchStartInRect(int left, int top, int right, int bottom) {
        boolean returnValue = true;

        if (gestureType == 1) {
            Vector2 testPoint = getStartPos();
            if (testPoint == null) {
                return false;
            }
            if (testPoint.x < left || testPoint.x > right || testPoint.y < top || testPoint.y > bottom) {
                return false;
            }
        } else {
            return false;
        }

        return returnValue;
    }

    /**
     * Degrees the primary pointer swept around the pivot, or the design-screen centre when pivot
     * is null, between its previous and current positions; 0 unless a single touch is active.
     */
    public static float getRotationDegrees(Vector2 pivot) {
        float rotDegrees = 0f;

        if (isTouchActive()) {
            Vector2 center = pivot != null ? pivot : new Vector2(TextRenderer.designWidth >> 1, TextRenderer.designHeight >> 1);
            Vector2 previousAngle = new Vector2();
            Vector2 currentAngle = new Vector2();
            previousAngle = pointerPrevPos[primaryPointer];
            rotDegrees = (float) Math.toDegrees(angleBetween(previousAngle, center, pointerCurPos[primaryPointer], center));
        }

        return rotDegrees;
    }

    /**
     * Each call moves every pointer one state along, so a press that begins and ends between two
     * updates still passes through 1 and then 3. It then copies positions for held pointers, picks
     * the primary pointer, sets gestureType and the tap flag, and projects positions into the
     * world.
     */
    public static void update() {
        int i;

        for (i = 0; i < 5; i++) {
            switch (pointerStates[i]) {
                case 0:
                    // A changed down time catches a press that was already released before this
                    // update saw it.
                    if (pointerDown[i] || downTime[i] != pointerDownTimes[i]) {
                        updatePointerState(i, 1);
                    }
                    break;
                case 1:
                    if (pointerDown[i]) {
                        updatePointerState(i, 2);
                    } else {
                        updatePointerState(i, 3);
                    }
                    break;
                case 2:
                    if (!pointerDown[i]) {
                        updatePointerState(i, 3);
                    }
                    break;
                case 3:
                    if (pointerDown[i]) {
                        updatePointerState(i, 1);
                    } else {
                        updatePointerState(i, 0);
                    }
                    break;
            }
        }

        // Only held pointers follow the raw position here; states 1 and 3 took theirs in
        // updatePointerState.
        for (i = 0; i < 5; i++) {
            switch (pointerStates[i]) {
                case 2:

                    pointerPrevPos[i].set(pointerCurPos[i]);
                    pointerCurPos[i].set(curPos[i]);
                    break;
            }
        }

        pointerCount = activePointers;

        // The primary is dropped once more than one pointer is down or its own state returns to 0.
        // When none is set and exactly one pointer is down, the lowest non-idle slot takes the
        // role.
        if (primaryPointer != -1) {
            if (pointerCount > 1) {
                primaryPointer = -1;
            } else if (pointerStates[primaryPointer] == 0) {
                primaryPointer = -1;
            }
        } else if (pointerCount == 1) {
            for (i = 0; i < 5; i++) {
                if (pointerStates[i] != 0) {
                    primaryPointer = i;
                    break;
                }
            }
        }

        if (primaryPointer != -1) {
            gestureType = pointerStates[primaryPointer];
        } else {
            gestureType = 0;
        }

        if (tapDetected) {
            tapDetected = false;
        }

        // A release within 250 ms of its press counts as a tap. It makes a double tap when the
        // previous tap ended under 250 ms earlier and lies within tapThreshold squared distance.
        // Example: quick taps released at 1000 and 1200 ms on nearly the same spot set tapDetected
        // on the second.
        if (gestureType == 3) {
            if (pointerUpTimes[primaryPointer] - pointerDownTimes[primaryPointer] < 250L) {
                Vector2 v = new Vector2(gestureAnchor);
                v.subtract(pointerCurPos[primaryPointer]);
                if (pointerUpTimes[primaryPointer] - lastTapTime < 250L && v.lengthSquared() < tapThreshold) {
                    tapDetected = true;
                }
                gestureAnchor.set(pointerCurPos[primaryPointer]);
                lastTapTime = pointerUpTimes[primaryPointer];
            }
        }

        // touchWorldPos follows an active touch, and dragWorldPos holds the release point only for
        // the update in state 3.
        if (isTouchActive()) {
            touchWorldPos = screenToPlanePoint(getCurrentPos());
        } else {
            touchWorldPos = null;
        }

        if (isTouchReleased()) {
            dragWorldPos = screenToPlanePoint(getReleasePos());
        } else {
            dragWorldPos = null;
        }
    }

    public static void onPointerMove(int x, int y, int id) {
        curPos[id].x = (TextRenderer.designWidth * x >> 16);
        curPos[id].y = (TextRenderer.designHeight * y >> 16);
    }

    public static boolean isTouchInRect(int left, int top, int right, int bottom) {
        boolean returnValue = true;

        if (gestureType == 2 || gestureType == 1) {
            Vector2 testPoint = getCurrentPos();
            if (testPoint == null) {
                return false;
            }

            if (testPoint.x < left || testPoint.x > right || testPoint.y < top || testPoint.y > bottom) {
                return false;
            }
        } else {
            return false;
        }

        return returnValue;
    }

    /**
     * While a touch is down the duration runs up to the current clock; after release it is fixed
     * at up time minus down time.
     */
    public static long getGestureDuration() {
        if (gestureType == 3) {
            return pointerUpTimes[primaryPointer] - pointerDownTimes[primaryPointer];
        }
        if (gestureType == 0) {
            return 0L;
        }
        return FrameClock.getActiveTime() - pointerDownTimes[primaryPointer];
    }

    /**
     * update sees the cleared flag on its next call and moves the pointer to state 3.
     */
    public static void onPointerUp(int x, int y, int id) {
        curPos[id].x = (TextRenderer.designWidth * x >> 16);
        curPos[id].y = (TextRenderer.designHeight * y >> 16);
        pointerDown[id] = false;
        pointerDown[id] = false;
        upTime[id] = FrameClock.getActiveTime();
        activePointers--;
    }

    /**
     * Both the start and the release point must lie inside the inclusive rectangle, and this holds
     * only in the update where the release is seen.
     */
    public static boolean isTapInRect(int left, int top, int right, int bottom) {
        boolean returnValue = true;

        if (gestureType == 3) {
            Vector2 testPoint1 = getReleasePos();
            Vector2 testPoint2 = getStartPos();

            if (testPoint1 == null || testPoint2 == null) {
                return false;
            }

            if (testPoint1.x < left || testPoint1.x > right || testPoint1.y < top || testPoint1.y > bottom) {
                return false;
            }

            if (testPoint2.x < left || testPoint2.x > right || testPoint2.y < top || testPoint2.y > bottom) {
                return false;
            }
        } else {
            return false;
        }

        return returnValue;
    }

    /**
     * With a primary pointer the result is its total offset from where the touch started. With no
     * primary and several pointers down it is a pinch: x is the previous minus the current
     * distance between the first two non-idle slots, and y stays 0. Example: fingers 100 apart
     * moving to 80 apart give x = 20.
     */
    public static Vector2 getTouchDelta() {
        Vector2 deltaPos = new Vector2(0f, 0f);
        Vector2 pinchLineOld;
        Vector2 pinchLineNew;

        if (gestureType != 0) {
            deltaPos = Vector2.difference(pointerCurPos[primaryPointer], pointerStartPos[primaryPointer]);
        } else if (pointerCount > 1) {
            Vector2[] pinchPointerOldPos = new Vector2[2];
            Vector2[] pinchPointerNewPos = new Vector2[2];
            int temp = 0;
            for (int i = 0; i < 5; i++) {
                if (pointerStates[i] != 0) {
                    pinchPointerOldPos[temp] = pointerPrevPos[i];
                    pinchPointerNewPos[temp] = pointerCurPos[i];
                    temp++;
                    if (temp == 2) {
                        break;
                    }
                }
            }

            if (temp == 2) {
                pinchLineOld = Vector2.difference(pinchPointerOldPos[1], pinchPointerOldPos[0]);
                pinchLineNew = Vector2.difference(pinchPointerNewPos[1], pinchPointerNewPos[0]);
                deltaPos.set(pinchLineOld.length() - pinchLineNew.length(), 0f);
            }
        }
        return deltaPos;
    }

    public static boolean isTouchStarted() {
        return gestureType == 1;
    }

    public static boolean isTouchActive() {
        return gestureType == 1 || gestureType == 2;
    }

    public static boolean isTouchReleased() {
        return gestureType == 3;
    }

    public static Vector2 getCurrentPos() {
        return gestureType != 0 ? pointerCurPos[primaryPointer] : null;
    }

    public static Vector2 getStartPos() {
        return gestureType != 0 ? pointerStartPos[primaryPointer] : null;
    }

    public static Vector2 getReleasePos() {
        return gestureType == 3 ? pointerCurPos[primaryPointer] : null;
    }

    public static Vector2 getPrevPos() {
        return gestureType != 0 ? pointerPrevPos[primaryPointer] : null;
    }

    public static boolean isTapDetected() {
        return tapDetected;
    }

    public static int getPointerCount() {
        return pointerCount;
    }

    public static Vector3 getTouchWorldPos() {
        return touchWorldPos != null ? new Vector3(touchWorldPos) : null;
    }

    public static Vector3 getDragWorldPos() {
        return dragWorldPos != null ? new Vector3(dragWorldPos) : null;
    }

    /**
     * Signed degrees the line between the first two non-idle pointers turned since their previous
     * positions; 0 unless exactly two pointers are down.
     */
    public static float getTwoFingerAngle() {
        float retVal = 0f;

        if (pointerCount == 2) {
            int temp = 0;
            Vector2[] pinchPointerPrevPos = new Vector2[2];
            Vector2[] pinchPointerCurPos = new Vector2[2];
            for (int i = 0; i < 5; i++) {
                if (pointerStates[i] != 0) {
                    pinchPointerPrevPos[temp] = pointerPrevPos[i];
                    pinchPointerCurPos[temp] = pointerCurPos[i];
                    temp++;
                    if (temp == 2) {
                        break;
                    }
                }
            }
            if (temp == 2) {
                double angle = angleBetween(pinchPointerPrevPos[0], pinchPointerPrevPos[1], pinchPointerCurPos[0], pinchPointerCurPos[1]);
                retVal = (float) Math.toDegrees(angle);
            }
        }

        return retVal;
    }

    /**
     * A released touch qualifies when it lasted under 500 ms and moved less than the tolerance on
     * each axis: 25 design pixels, or 50 when the design width is 960.
     */
    public static boolean isShortDragTap() {
        boolean returnValue = true;

        if (isTouchReleased()) {
            int tolerance = 25;
            Vector2 start = getStartPos();
            Vector2 end = getReleasePos();
            if (TextRenderer.designWidth == 960) {
                tolerance *= 2;
            }

            if (start == null || end == null
                    || Math.abs(start.x - end.x) >= tolerance || Math.abs(start.y - end.y) >= tolerance || getGestureDuration() >= 500L) {
                return false;
            }
        } else {
            return false;
        }

        return returnValue;
    }
}
