/*
 * Moves and aims the scene camera held in a CameraNode. The controller keeps a focus point
 * (position) and a look vector (lightDirection scaled by zoom), and from these it sets the node's
 * rotation and translation. A timed move is queued by filling start and target vectors, and
 * update() eases along them each frame. When no move is pending, tick() runs per-state logic
 * instead: drag panning with inertia, zoom and spin in the idle state, a reveal tour of ride slots
 * after selectPath, a shot posed by two animated nodes of a Model, and a point flight. State,
 * selection, unit list and anchor are static, so all instances share them.
 */
package xlarge.dk.progressivemedia.skeleton.particle;

import xlarge.dk.progressivemedia.gfx.cache.SampleCache;
import xlarge.dk.progressivemedia.math.Matrix4;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.CameraNode;
import xlarge.dk.progressivemedia.scene.GroupNode;
import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.scene.SceneManager;
import xlarge.dk.progressivemedia.scene.TransformNode2;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.territory.Territory;
import xlarge.dk.progressivemedia.skeleton.territory.Unit;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.MovingAverage;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;
import xlarge.dk.progressivemedia.skeleton.GameConfig;

/**
 * Drives the 3D camera: smooth moves between targets, touch panning with
 * inertia, zoom and spin, bounds clamping, unit reveal sequences and
 * animated camera shots.
 */
public final class CameraController {
    // ---- State machine constants ----
    static final int CAM_STATE_TRANSITION_OUT    = 1;
    /**
     * Named states; the machine also uses the bare numbers 0 (idle, free panning), 4 (waiting for
     * a shot's opening move), 6 (returning from a shot) and 7 (point flight).
     */
    static final int CAM_STATE_SHOW_RIDE_TILES   = 2;
    static final int CAM_STATE_HIDE_RIDE_TILES   = 3;
    static final int CAM_STATE_PLAY_ANIMATION    = 5;

    /**
     * Decay rate of pan inertia per second: each tick the velocity loses coefficient × velocity ×
     * frame seconds, so 1000 becomes 840 in a 16 ms frame.
     */
    static final float FRICTION_COEFFICIENT       = 10.0f;
    /**
     * Base step added to moveProgress each frame, after MathUtils.scaleYFromUnits converts it.
     */
    static final float CAMERA_INTERPOLATION_SPEED = 0.1f;
    /**
     * Distance of the node translation from the focus along lightDirection; the idle zoom step
     * clamps it to 300–900.
     */
    public static float zoom;
    /**
     * Records the zoom in effect when each move starts.
     */
    public static float lastZoom;
    /**
     * Direction from focus to node translation; startMove and beginShot normalize it whenever they
     * replace it.
     */
    public static Vector3 lightDirection = new Vector3(0.577f, -0.577f, 0.577f);
    /**
     * Pan limits in world units: x spans the map width, and y is negative because tile row r maps
     * to -r×32. They are computed once, when the class is initialized.
     */
    public static float boundMinX = 0.0f;
    public static float boundMaxX = GameMap.mapWidth * 32;
    public static float boundMinY = -GameMap.mapHeight * 32;
    public static float boundMaxY = 0.0f;
    /**
     * Last focus point accepted outside a theme slot; clampAndApply pulls toward it, and update()
     * stores the blended focus here when a move completes.
     */
    private static Vector3 anchor = null;

    /**
     * 0 means idle; any other value is one of the states above. The static isActive and the
     * instance method isIdle both read this field.
     */
    private static int state = 0;
    /**
     * Ride type chosen by selectPath, or -1 when no tour runs; settleTiles and startMove act on
     * tiles only while it is set.
     */
    private static int selectedIndex = -1;
    /**
     * Index of the slot being shown, and milliseconds left before it is activated (tick divides
     * frameDelta by 1000 to get seconds, so frameDelta is in ms).
     */
    private static int unitIndex = 0;
    private static int unitTimer = 100;
    private static Unit[] units = null;
    public Vector3 xAxis;
    public Vector3 yAxis;
    /**
     * Focus point on the map plane; the node rotation is kept equal to it, and the translation is
     * it plus the look vector.
     */
    private Vector3 position;
    /**
     * Fling speed in world units per second, measured while dragging and decayed after release.
     */
    private Vector3 velocity;
    private Vector3 recoil;
    private CameraNode scene;
    /**
     * zoomVelocity and spin are per-tick increments that the idle state applies and halves until
     * they fall within 0.01; yaw sums the applied spin in whole degrees from 0 to 360.
     */
    private float zoomVelocity;
    private float yaw;
    private float spin;
    private Vector3 tmpVector;

    /**
     * A non-null targetPosition is what marks a move as pending: update() eases position from
     * startPosition toward it and the node translation from startLook toward targetLook.
     */
    private Vector3 startPosition;
    private Vector3 targetPosition;

    private Vector3 startLook;
    private Vector3 targetLook;
    private Vector3 spareLook;
    private Vector3 spareTarget;
    /**
     * Blend fraction from 0 to 1 for the focus and the translation.
     */
    protected float moveProgress;
    /**
     * Zoom, direction and focus saved by beginShot, so that entering state 6 can fly back to them.
     */
    private float savedZoom;
    private Vector3 savedTarget;
    private Vector3 savedPosition;
    /**
     * Zoom blend endpoints, driven by lookProgress rather than moveProgress.
     */
    private float startZoom;
    private float targetZoom;
    protected float lookProgress;

    /**
     * Ten-sample moving averages of drag speed per axis; their average becomes the fling velocity.
     */
    private MovingAverage smootherX;
    private MovingAverage smootherY;

    /**
     * Model whose marker nodes pose the camera during a shot, and the SampleCache track read for
     * them; shotIndex is -1 when no shot is running.
     */
    private Model shot;
    private int shotIndex;
    public boolean isMoving;
    /**
     * When true, ending a shot flies back to the saved view; beginShot always sets it.
     */
    private boolean returnToStart;
    /**
     * While true, the idle state waits for the first release and then flies from the intro view to
     * the touched point.
     */
    public boolean intro;

    /**
     * Resets the shared static state and places the focus at the map's horizontal centre on tile
     * row mapHeight-5; for mapHeight 40 that gives y = -(35×32) = -1120. The node translation sits
     * 500 units along the default direction, about 288.7 further on each axis, and the node is
     * made the current camera.
     */
    public CameraController() {
        state = 0;
        selectedIndex = -1;
        unitIndex = 0;
        unitTimer = 100;
        units = null;
        xAxis = new Vector3(-1.0f, 0.0f, 0.0f);
        yAxis = new Vector3(0.0f, 1.0f, 0.0f);
        zoom = 500.0f;
        lastZoom = 500.0f;
        lightDirection = new Vector3(0.577f, -0.577f, 0.577f);
        position = new Vector3(GameMap.mapWidth * 32 / 2.0f, -((GameMap.mapHeight - 5) * 32), 0.0f);
        velocity = new Vector3(0.0f, 0.0f, 0.0f);
        recoil = new Vector3();
        anchor = new Vector3();
        startPosition = null;
        targetPosition = null;
        startLook = null;
        targetLook = null;
        spareLook = null;
        spareTarget = null;
        moveProgress = 0.0f;
        lookProgress = 0.0f;
        startZoom = 0.0f;
        targetZoom = 0.0f;
        scene = new CameraNode(SceneManager.getRootNode());
        shot = null;
        isMoving = false;
        returnToStart = true;
        intro = false;
        yaw = 0.0f;
        spin = 0.0f;
        zoomVelocity = 0.0f;
        tmpVector = new Vector3();
        smootherX = new MovingAverage(10);
        smootherY = new MovingAverage(10);
        Vector3 tmp = new Vector3(lightDirection);
        tmp.scale(zoom);
        tmp.add(position);
        scene.setTransform(tmp, position, new Vector3(0, 0, 1));
        shotIndex = -1;
        SceneManager.setCurrentCamera(scene);
    }

    /**
     * Plans a move that update() picks up: the focus eases to the target, and the node translation
     * eases from where it is now to target plus the normalized direction times the new zoom. The
     * end point takes its z from the direction alone, so target (320, -640), direction (30, -30,
     * 30) and zoom 500 give about (608.7, -928.7, 288.7). Unless immediate is true, a running tour
     * first activates its remaining slots.
     */
    private void startMove(float targetX, float targetY, float targetZ, float lightX,
                           float lightY, float lightZ, float targetZoomValue,
                           boolean immediate) {
        lastZoom = zoom;
        if (selectedIndex != -1 && immediate == false) {
            settleTiles();
        }
        targetPosition = new Vector3(targetX, targetY, targetZ);
        startPosition = new Vector3(position);
        startZoom = zoom;
        targetZoom = targetZoomValue;
        moveProgress = 0.0f;
        // The accumulated spin angle is dropped because the new direction replaces the rotated
        // one.
        yaw = 0.0f;
        lightDirection = new Vector3(lightX, lightY, lightZ);
        lightDirection.normalize();
        Vector3 tmp;
        tmp = new Vector3(lightDirection);
        tmp.scale(targetZoomValue);
        targetLook = new Vector3(targetX + tmp.x, targetY + tmp.y, tmp.z);
        startLook = new Vector3(scene.translation);
        // In intro mode the translation instead ends 1000 units below the target in y, at a height
        // equal to the zoom.
        if (intro != false) {
            targetLook = new Vector3(targetX, targetY - 1000.0f, targetZoomValue);
            startLook = new Vector3(scene.translation);
        }
        isMoving = true;
    }

    /**
     * Picks the direction from the zoom: (30, -30, 30) up to 505, and the steeper (30, -30, 50)
     * above it, so the 500 and 900 views differ in tilt. With zoomOut the target shifts 40 units
     * toward -x and +y. skipTransition is passed on as startMove's immediate flag.
     */
    private void beginMove(float targetX, float targetY, float targetZ,
                           float targetZoomValue, boolean zoomOut, boolean skipTransition) {
        lastZoom = zoom;
        if (targetZoomValue <= 505.0f) {
            lightDirection = new Vector3(30.0f, -30.0f, 30.0f);
        } else {
            lightDirection = new Vector3(30.0f, -30.0f, 50.0f);
        }
        if (zoomOut) {
            targetX = -40.0f + targetX;
            targetY = 40.0f + targetY;
        }
        startMove(targetX, targetY, targetZ, lightDirection.x, lightDirection.y, lightDirection.z, targetZoomValue, skipTransition);
    }

    /**
     * Runs exit work for the old state, then entry work for the new one; a state without a case
     * only changes the number.
     */
    private void setState(int newState) {
        // Leaving the point-flight state sends the main camera back to normal zoom.
        switch (state) {
            case 7:
                ParkSession.engine.moveToAt(position.x, position.y, position.z, 500.0f, false);
                break;
        }
        state = newState;
        switch (state) {
            // Tour start: fetch the slots of the selected ride type, skip previewing ones
            // (stopping at the last slot), and fly to the first at zoom 900. Tile coordinates
            // become world units as x×32 and -y×32.
            case 1:
                units = GameMap.getRideSlotsByType(selectedIndex);
                unitIndex = 0;
                while (unitIndex < units.length - 1 && units[unitIndex].isPreviewing()) {
                    unitIndex++;
                }
                Unit currentSlot = units[unitIndex];
                beginMove(currentSlot.getX() * 32, -currentSlot.getY() * 32, 0.0f, 900.0f, true, true);
                return;
            // Tour end: fly to the last slot at zoom 500; tick returns to idle once this move
            // stops.
            case 3:
                Unit lastSlot = units[units.length - 1];
                beginMove(lastSlot.getX() * 32, -lastSlot.getY() * 32, 0.0f, 500.0f, true, true);
                return;
            // The camera has reached the shot's first pose, so the model animation now drives it
            // through updateShot.
            case 5:
                shot.startAnimation(shotIndex, 0, false);
                return;
            // Shot end: free the model and, if returnToStart is set, fly back to the saved focus,
            // direction and zoom without touching ride tiles.
            case 6:
                shotIndex = -1;
                shot.detach();
                shot.reset();
                shot = null;
                if (returnToStart != false) {
                    startMove(savedPosition.x, savedPosition.y, savedPosition.z, savedTarget.x, savedTarget.y, savedTarget.z, savedZoom, true);
                }
                return;
        }
    }

    public static boolean isActive() {
        return state != 0;
    }

    /**
     * Limits the focus and writes the node: rotation gets the focus, translation gets focus plus
     * lookDirection. The focus is first cut to 400 units beyond the bounds, then eased toward the
     * bound with factor 0.5, so repeated calls shrink an overshoot; with boundMaxX 1280, an x of
     * 2000 is cut to 1680 and then moved toward 1280.
     */
    private void clampAndApply(Vector3 lookDirection) {
        float clampedX = MathUtils.clampFloat(position.x, -400.0f + boundMinX, 400.0f + boundMaxX);
        float clampedY = MathUtils.clampFloat(position.y, -400.0f + boundMinY, 400.0f + boundMaxY);
        Territory territory = GameMap.themeSlotAt(position);
        // Over a theme slot, while Territory.hasFlag() is false (clock faster than normal speed),
        // the camera is pulled halfway toward the last anchor; otherwise, or off the map, the
        // anchor follows the camera.
        if (territory != null && Territory.hasFlag() == false) {
            clampedX = MathUtils.smoothstep(clampedX, anchor.x, 0.5f);
            clampedY = MathUtils.smoothstep(clampedY, anchor.y, 0.5f);
        } else {
            anchor.copy(position);
        }
        if (clampedX < boundMinX) {
            clampedX = MathUtils.smoothstep(clampedX, boundMinX, 0.5f);
        }
        if (clampedX > boundMaxX) {
            clampedX = MathUtils.smoothstep(clampedX, boundMaxX, 0.5f);
        }
        if (clampedY < boundMinY) {
            clampedY = MathUtils.smoothstep(clampedY, boundMinY, 0.5f);
        }
        if (clampedY > boundMaxY) {
            clampedY = MathUtils.smoothstep(clampedY, boundMaxY, 0.5f);
        }
        position.x = clampedX;
        position.y = clampedY;
        scene.rotation.copy(position);
        scene.translation.set(position.x + lookDirection.x, position.y + lookDirection.y, position.z + lookDirection.z);
    }

    /**
     * Activates every tour slot that is neither previewing nor already active, so skipping the
     * reveal leaves the slots as if each had been shown. Does nothing when no tour is selected or
     * no slots were loaded.
     */
    public static void settleTiles() {
        if (selectedIndex != -1 && units != null) {
            for (int i = 0; i < units.length; i++) {
                if (units[i].isPreviewing() == false && units[i].isActive() == false) {
                    units[i].activate();
                }
            }
        }
    }

    /**
     * The animation starts only after the move to the shot's first pose has finished.
     */
    private void launchShot() {
        if (isMoving == false) {
            setState(CAM_STATE_PLAY_ANIMATION);
        }
    }

    /**
     * Finds each marker's world position at the current frame: the SampleCache matrix for that
     * track, premultiplied by the node's local matrix, plus the model position. The focus goes to
     * the first marker and the look vector to the second, so the translation lands on the second
     * marker. If either node is missing nothing happens, and the shot lasts until a tap ends it.
     */
    private void updateShot() {
        GroupNode scene = shot.skeleton;
        TransformNode2 nodeA = (TransformNode2) scene.findById(Model.visLocIds[1]);
        TransformNode2 nodeB = (TransformNode2) scene.findById(Model.visLocIds[2]);
        if (nodeA != null && nodeB != null) {
            int frame = shot.getController().getFrameCount();
            Matrix4 matrixA = new Matrix4();
            // A negative frame count is read as frame 0.
            matrixA.set(SampleCache.getFrame(shotIndex, 1, Math.max(0, frame)));
            matrixA.premultiply(nodeA.getLocalMatrix());
            Matrix4 matrixB = new Matrix4();
            matrixB.set(SampleCache.getFrame(shotIndex, 2, Math.max(0, frame)));
            matrixB.premultiply(nodeB.getLocalMatrix());
            Vector3 positionA = new Vector3(shot.getPosition());
            positionA.add(matrixA.getTranslation());
            Vector3 positionB = new Vector3(shot.getPosition());
            positionB.add(matrixB.getTranslation());
            positionB.subtract(positionA);
            position.copy(positionA);
            clampAndApply(positionB);
            // Once the model reports a frame above zero, the shot ends through state 6.
            if (shot.getFrame() > 0) {
                setState(6);
            }
        }
    }

    /**
     * Goes idle once the fly-back started on entering state 6 has stopped; with returnToStart
     * false no move was started, so tick goes idle on its next pass.
     */
    private void finishReturn() {
        if (isMoving == false) {
            setState(0);
        }
    }

    /**
     * Returns a new vector, the direction times the current zoom: the focus-to-translation offset
     * used in free mode.
     */
    private static Vector3 scaledDirection() {
        Vector3 direction = new Vector3(lightDirection);
        direction.scale(zoom);
        return direction;
    }

    /**
     * Releases the smoothers, any running shot model and the camera node, which is removed from
     * its parent before being destroyed. scene and the smoothers are null afterwards, so the
     * controller cannot be used again.
     */
    public final void dispose() {
        smootherX.samples = null;
        smootherY.samples = null;
        smootherX = null;
        smootherY = null;
        if (shot != null) {
            shot.detach();
            shot.reset();
            shot = null;
        }
        scene.getParent().removeChild(scene);
        scene.destroy();
        scene = null;
        units = null;
    }

    /**
     * Shifts the focus by yawDelta along xAxis (-1, 0, 0) and by pitchDelta along yAxis (0, 1, 0),
     * so a positive yawDelta moves it toward -x. Clamping is then reapplied at the current zoom.
     */
    public final void rotate(float yawDelta, float pitchDelta) {
        Vector3 localX = new Vector3(xAxis);
        Vector3 worldY = new Vector3(yAxis);
        localX.scale(yawDelta);
        worldY.scale(pitchDelta);
        localX.add(worldY);
        position.add(localX);
        clampAndApply(scaledDirection());
    }

    /**
     * Timed move with an explicit direction; a running tour has its remaining slots activated
     * first.
     */
    public final void moveTo(float targetX, float targetY, float targetZ, float lightX,
                             float lightY, float lightZ, float targetZoomValue) {
        startMove(targetX, targetY, targetZ, lightX, lightY, lightZ, targetZoomValue, false);
    }

    /**
     * Timed move whose direction is derived from the zoom, as in beginMove.
     */
    public final void moveToAt(float targetX, float targetY, float targetZ, float targetZoomValue, boolean zoomOut) {
        beginMove(targetX, targetY, targetZ, targetZoomValue, zoomOut, false);
    }

    /**
     * Starts the reveal tour for pathIndex; the same index names the theme slot that is marked as
     * target when the tour ends.
     */
    public final void selectPath(int pathIndex) {
        selectedIndex = pathIndex;
        setState(CAM_STATE_TRANSITION_OUT);
    }

    /**
     * Sets focus and node rotation together. The translation follows at the current zoom only when
     * no look blend is active, because update() drives the translation itself during a move and
     * calls this method every frame.
     */
    public final void setPosition(Vector3 newPosition) {
        position.copy(newPosition);
        scene.rotation.copy(newPosition);
        if (targetLook == null) {
            Vector3 cameraPosition;
            cameraPosition = scaledDirection();
            cameraPosition.add(newPosition);
            scene.translation.copy(cameraPosition);
        }
    }

    /**
     * Plans a blend from the node's current rotation toward newTarget while keeping the
     * translation and zoom fixed. lookProgress keeps its value, which has no effect because start
     * and target zoom are equal.
     */
    public final void followTarget(Vector3 newTarget, float followOffset) {
        if (startPosition == null) {
            startPosition = new Vector3();
        }
        startPosition.copy(scene.rotation);
        if (targetPosition == null) {
            targetPosition = new Vector3();
        }
        targetPosition.copy(newTarget);
        if (startLook == null) {
            startLook = new Vector3();
        }
        startLook.copy(scene.translation);
        if (targetLook == null) {
            targetLook = new Vector3();
        }
        targetLook.copy(scene.translation);
        // Starting at 0.2 skips the slow start of the ease so following feels responsive; start
        // and end look points are equal, so the eye does not move, and the zoom stays as it is.
        moveProgress = 0.2f;
        startZoom = zoom;
        targetZoom = zoom;
    }

    /**
     * Saves the current view, creates and attaches a Model playing animationId at origin, and
     * plans a move to its first pose. The focus goes to the first marker's frame-0 world position,
     * the direction points from it to the second marker, and the zoom becomes their distance:
     * markers at (0,0,0) and (0,300,400) give zoom 500 and direction (0, 0.6, 0.8). State 4 waits
     * for that move before animating.
     */
    public final void beginShot(Vector3 origin, int animationId, int trackId, boolean active) {
        shotIndex = trackId;
        savedZoom = zoom;
        savedTarget = new Vector3(lightDirection);
        savedPosition = new Vector3(position);
        shot = new Model();
        shot.play(animationId);
        shot.attachTo(ParkSession.cameraController);
        shot.setPositionVector(origin);
        GroupNode modelGroup = shot.skeleton;
        TransformNode2 nodeA = (TransformNode2) modelGroup.findById(Model.visLocIds[1]);
        TransformNode2 nodeB = (TransformNode2) modelGroup.findById(Model.visLocIds[2]);
        if (nodeA != null && nodeB != null) {
            Matrix4 matrixA = new Matrix4();
            matrixA.set(SampleCache.getFrame(shotIndex, 1, 0));
            matrixA.premultiply(nodeA.getLocalMatrix());
            Matrix4 matrixB = new Matrix4();
            matrixB.set(SampleCache.getFrame(shotIndex, 2, 0));
            matrixB.premultiply(nodeB.getLocalMatrix());
            Vector3 basePositionA = new Vector3(origin);
            basePositionA.add(matrixA.getTranslation());
            Vector3 basePositionB = new Vector3(origin);
            basePositionB.add(matrixB.getTranslation());
            Vector3 direction = new Vector3(basePositionB);
            direction.subtract(basePositionA);
            float zoomValue = direction.length();
            targetPosition = new Vector3(basePositionA);
            startPosition = new Vector3(position);
            startZoom = zoom;
            targetZoom = zoomValue;
            moveProgress = 0.0f;
            yaw = 0.0f;
            lightDirection = new Vector3(direction);
            lightDirection.normalize();
            targetLook = new Vector3(basePositionB);
            startLook = new Vector3(scene.translation);
        }
        returnToStart = true;
        isMoving = true;
        setState(4);
    }

    public final CameraNode getScene() {
        return scene;
    }

    /**
     * Stores the caller's vector itself, so later changes to that vector also move the end point
     * of the current blend.
     */
    public final void setTarget(Vector3 newTarget) {
        targetPosition = newTarget;
    }

    /**
     * Flies to destination at zoom 300 with direction (0.2, -1, 1), activating any remaining tour
     * slots first, and enters state 7 so that leaving it restores zoom 500.
     */
    public final void moveToPoint(Vector3 destination) {
        if (selectedIndex != -1) {
            settleTiles();
        }
        moveTo(destination.x, destination.y, destination.z, 0.2f, -1.0f, 1.0f, 300.0f);
        // Already in state 7, the state is kept, so leaving it does not undo this move.
        if (state != 7) {
            setState(7);
        }
    }

    /**
     * Advances a pending move: moveProgress eases the focus and the node translation, while
     * lookProgress, which steps five times faster, eases the zoom. Both must reach 1 before the
     * move completes; the focus then snaps to the exact target and the pending vectors are
     * cleared. With no move pending, only the shot states run here.
     */
    public final void update() {
        if (targetPosition != null) {
            // Capped at 1 so the blend never passes its end point.
            moveProgress += MathUtils.scaleYFromUnits(CAMERA_INTERPOLATION_SPEED);
            moveProgress = Math.min(moveProgress, 1.0f);

            lookProgress += MathUtils.scaleYFromUnits(0.5f);
            lookProgress = Math.min(lookProgress, 1.0f);

            position = Vector3.smoothStep(startPosition, targetPosition, moveProgress);
            zoom = MathUtils.smoothstep(startZoom, targetZoom, lookProgress);
            isMoving = true;

            if (targetLook != null) {
                scene.translation.copy(Vector3.smoothStep(startLook, targetLook, moveProgress));
            }

            if (moveProgress >= 1.0f && lookProgress >= 1.0f) {
                // The anchor takes the last blended focus before the focus is replaced by the
                // exact target.
                anchor.copy(position);
                position.copy(targetPosition);
                zoom = targetZoom;
                targetPosition = null;
                startPosition = null;
                isMoving = false;
                if (GestureTracker.isPressedOrHeld() != false) {
                    recoil.set(0.0f, 0.0f, 0.0f);
                }
            }

            // setPosition runs before targetLook is cleared, so on the final frame the node keeps
            // its blended translation instead of having it recomputed from the zoom; the look
            // fields are reset only afterwards.
            setPosition(position);

            if (moveProgress >= 1.0f && lookProgress >= 1.0f) {
                moveProgress = 0.0f;
                lookProgress = 0.0f;
                targetLook = null;
                startLook = null;
            }
        } else {
            switch (state) {
                case 4:
                    launchShot();
                    break;
                case CAM_STATE_PLAY_ANIMATION:
                    updateShot();
                    break;
                case 6:
                    finishReturn();
                    break;
                // Other states have no per-frame work here and just report the camera as still.
                default:
                    isMoving = false;
                    break;
            }
        }
    }

    /**
     * Acts only during a point flight: with no move pending it jumps straight to newTarget,
     * otherwise it redirects the running blend and keeps its start and progress.
     */
    public final void retarget(Vector3 newTarget) {
        if (state == 7) {
            if (targetPosition == null) {
                setPosition(newTarget);
            } else {
                targetPosition = newTarget;
            }
        }
    }

    /**
     * Per-frame entry point: runs update() while a move is pending; otherwise it clears isMoving
     * and runs the state logic below, where each branch sets it again if needed.
     */
    public final void tick() {
        if (targetPosition != null) {
            update();
            // A release during the reveal, while the camera is still flying, activates all
            // remaining slots and ends the tour.
            if (state == CAM_STATE_SHOW_RIDE_TILES && GestureTracker.isReleased() != false) {
                for (int i = 0; i < units.length; i++) {
                    if (units[i].isPreviewing() == false && units[i].isActive() == false) {
                        units[i].activate();
                    }
                }
                setState(3);
            }
        } else {
            isMoving = false;
            switch (state) {
                case 0:
                    // The first release starts a zoom-500 move to the secondary arc point. intro
                    // is cleared before the call, so startMove plans the normal look path, which
                    // is then replaced by target plus direction × 500, including the target's z.
                    if (intro != false) {
                        if (GestureTracker.isReleased() != false) {
                            Vector3 dragPoint = GestureTracker.getSecondaryArc();
                            intro = false;
                            moveToAt(dragPoint.x, dragPoint.y, dragPoint.z, 500.0f, true);
                            Vector3 newTarget = new Vector3(lightDirection);
                            newTarget.scale(500.0f);
                            newTarget.add(targetPosition);
                            targetLook = new Vector3(newTarget);
                            startLook = new Vector3(scene.translation);
                        }
                    } else if (GestureTracker.getTouchCount() > 1) {
                        if (intro == false) {
                            Vector2 panDelta = GestureTracker.getPanDelta();
                            GestureTracker.getTwoFingerAngle();
                            float swipeSpeed = panDelta.x * 2.0f;
                            if (swipeSpeed > 5.0f) {
                                if (MathUtils.isApproximatelyEqual(zoom, 900.0f, 0.1f) == false) {
                                    moveToAt(position.x, position.y, position.z, 900.0f, false);
                                }
                            } else if (swipeSpeed < -5.0f) {
                                moveToAt(position.x, position.y, position.z, 500.0f, false);
                            }
                        }
                    } else if (GestureTracker.isPressedOrHeld() != false || GestureTracker.isReleased() != false) {
                        // Drag: the focus shifts by the previous touch point minus the current
                        // one, both projected onto the map, so the map follows the finger.
                        isMoving = true;
                        Vector3 currentPoint = GestureTracker.getPrimaryArc();
                        if (currentPoint == null) {
                            Vector2 touchPoint = GestureTracker.getReleasePoint();
                            currentPoint = GestureTracker.unprojectTouch(touchPoint);
                        }
                        Vector3 previousPoint = GestureTracker.unprojectTouch(GestureTracker.getPreviousPoint());
                        Vector3 deltaPoint = new Vector3(previousPoint);
                        deltaPoint.subtract(currentPoint);
                        position.add(deltaPoint);
                        clampAndApply(scaledDirection());
                        // A new press resets the averages so an earlier fling does not carry into
                        // this drag; later frames record speed per second.
                        if (GestureTracker.isPressed() != false) {
                            smootherX.reset();
                            smootherY.reset();
                        } else {
                            float frameSeconds = GameMain.frameDelta / 1000.0f;
                            // A floor of 0.1 ms keeps the division finite when a frame reports no
                            // elapsed time.
                            if (frameSeconds < 0.0001f) {
                                frameSeconds = 0.0001f;
                            }
                            smootherX.add(deltaPoint.x / frameSeconds);
                            smootherY.add(deltaPoint.y / frameSeconds);
                            velocity.x = MathUtils.clampFloat(smootherX.average(), -100000.0f, 100000.0f);
                            velocity.y = MathUtils.clampFloat(smootherY.average(), -100000.0f, 100000.0f);
                        }
                    } else if (velocity.x == 0.0f && velocity.y == 0.0f) {
                        isMoving = false;
                        recoil.set(0.0f, 0.0f, 0.0f);
                        clampAndApply(scaledDirection());
                    } else {
                        // Inertia: let the pan velocity decay until it drops below a small threshold.
                        isMoving = true;
                        float frameSeconds = GameMain.frameDelta / 1000.0f;
                        float velocityX = velocity.x;
                        float velocityY = velocity.y;
                        // A long frame can push friction past zero: at 0.15 s a speed of 100
                        // becomes 100 - 150 = -50, and the sign check snaps it to 0 instead of
                        // reversing it. Speeds inside ±0.05 also stop.
                        if (velocityX != 0.0f) {
                            boolean wasNegative = velocityX < 0.0f;
                            velocityX -= FRICTION_COEFFICIENT * velocityX * frameSeconds;
                            if (wasNegative != false) {
                                if (velocityX > -0.05f) {
                                    velocityX = 0.0f;
                                }
                            } else if (velocityX < 0.05f) {
                                velocityX = 0.0f;
                            }
                        }
                        if (velocityY != 0.0f) {
                            boolean wasNegative = velocityY < 0.0f;
                            velocityY -= FRICTION_COEFFICIENT * velocityY * frameSeconds;
                            if (wasNegative != false) {
                                if (velocityY > -0.05f) {
                                    velocityY = 0.0f;
                                }
                            } else if (velocityY < 0.05f) {
                                velocityY = 0.0f;
                            }
                        }
                        velocity.set(velocityX, velocityY, velocity.z);
                        Vector3 movement = new Vector3(velocity.x * frameSeconds, velocity.y * frameSeconds, frameSeconds * velocity.z);
                        position.add(movement);
                        clampAndApply(scaledDirection());
                        recoil.set(0.0f, 0.0f, 0.0f);
                    }
                    // Zoom increment: added with a 300–900 clamp, then halved each tick until it
                    // is within 0.01.
                    if (MathUtils.isWithin(zoomVelocity, 0.01f) == false) {
                        zoom = MathUtils.clampFloat(zoomVelocity + zoom, 300.0f, 900.0f);
                        clampAndApply(scaledDirection());
                        zoomVelocity *= 0.5f;
                    }
                    // Spin: rotates the direction about z by spin, using column-major matrix
                    // values, adds the truncated angle to yaw, and halves spin each tick.
                    if (MathUtils.isWithin(spin, 0.01f) == false) {
                        float angleDeg = spin;
                        Matrix4 rotation = Matrix4.fromRotationZ(angleDeg);
                        Vector3 dir = lightDirection;
                        float rotatedX = rotation.values[0] * dir.x + rotation.values[4] * dir.y + rotation.values[8] * dir.z;
                        float rotatedY = rotation.values[1] * dir.x + rotation.values[5] * dir.y + rotation.values[9] * dir.z;
                        float rotatedZ = rotation.values[10] * dir.z + (rotation.values[2] * dir.x + rotation.values[6] * dir.y);
                        dir.x = rotatedX;
                        dir.y = rotatedY;
                        dir.z = rotatedZ;
                        yaw = MathUtils.wrapInt((int) (angleDeg + yaw), 0, 360);
                        clampAndApply(lightDirection);
                        spin *= 0.5f;
                    }
                    break;
                // Waits for the fly-in to the first slot to finish before revealing slots.
                case CAM_STATE_TRANSITION_OUT:
                    if (isMoving == false) {
                        setState(CAM_STATE_SHOW_RIDE_TILES);
                    }
                    break;
                case CAM_STATE_SHOW_RIDE_TILES:
                    if (GestureTracker.isReleased() != false) {
                        settleTiles();
                        setState(CAM_STATE_HIDE_RIDE_TILES);
                    } else if (isMoving == false) {
                        // Once the camera stops, each slot waits unitTimer ms; then tile 93 is
                        // loaded, the slot is activated, and the camera is sent to the next slot
                        // that is neither previewing nor active. Running off the end of the list
                        // finishes the tour.
                        Unit currentSlot = units[unitIndex];
                        unitTimer = (int) (unitTimer - GameMain.frameDelta);
                        if (unitTimer <= 0) {
                            TileManager.loadTile(93);
                            currentSlot.activate();
                            unitIndex++;
                            if (unitIndex == units.length) {
                                setState(CAM_STATE_HIDE_RIDE_TILES);
                            } else {
                                boolean skipSearch = false;
                                while (units[unitIndex].isPreviewing() != false || units[unitIndex].isActive() != false) {
                                    unitIndex++;
                                    if (unitIndex == units.length) {
                                        skipSearch = true;
                                        break;
                                    }
                                }
                                if (skipSearch) {
                                    setState(3);
                                } else {
                                    Vector2 nextSlot = units[unitIndex].getTilePosition();
                                    ParkSession.engine.beginMove(nextSlot.x * 32.0f, -nextSlot.y * 32.0f, 0.0f, 900.0f, false, true);
                                    unitTimer = 100;
                                }
                            }
                        }
                    }
                    break;
                case CAM_STATE_HIDE_RIDE_TILES:
                    // The tour ends when the fly-back stops: the selected theme slot is marked and
                    // the selection is cleared.
                    if (isMoving == false) {
                        setState(0);
                        GameMap.findThemeSlotById(selectedIndex).markAsTarget();
                        selectedIndex = -1;
                    }
                    break;
                // Shot states repeat update()'s fallback here, because tick calls update() only
                // while a move is pending.
                case 4:
                    launchShot();
                    break;
                case CAM_STATE_PLAY_ANIMATION:
                    updateShot();
                    // A single tap during the shot locks touch input so the tap does not also act
                    // on the map, and ends the shot unless updateShot already ended it.
                    if (state == CAM_STATE_PLAY_ANIMATION && GestureTracker.isPressed() != false) {
                        GameConfig.inputConsumed = true;
                        setState(6);
                    }
                    break;
                case 6:
                    finishReturn();
                    break;
            }
        }
    }

    /**
     * Returns the node's rotation vector itself, which clampAndApply and setPosition keep equal to
     * the focus, so callers get a reference the camera keeps changing.
     */
    public final Vector3 getEyePosition() {
        return scene.rotation;
    }

    public final boolean isIdle() {
        return state == 0;
    }

    /**
     * Ends a point flight; leaving state 7 through setState sends the camera back to zoom 500 at
     * its current focus. Any other state is left unchanged.
     */
    public final void stopFlight() {
        boolean wasPanLocked = false;
        if (state == 7) {
            wasPanLocked = true;
        }
        if (wasPanLocked) {
            setState(0);
        }
    }
}
