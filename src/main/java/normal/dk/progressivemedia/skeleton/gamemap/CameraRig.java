/*
 * Drives the scene camera as a state machine. State 0 handles free drag, glide, zoom and spin;
 * states 1–3 tour a level's creatures; states 4–6 play an animated sequence; state 7 follows a
 * point. beginTransition, enterLevel and startFollow record start and end focus points, zoom and
 * camera-node positions, and update() steps toward them. tick() runs update() alone while a move
 * is pending and dispatches on state only once targetPos is null. All placement funnels through
 * applyCamera, which pulls the focus point back inside the map bounds. Most mode data is static,
 * so the constructor resets it and registers the new camera with SceneManager.
 */
package normal.dk.progressivemedia.skeleton.gamemap;

import normal.dk.progressivemedia.mesh.PageCache;
import normal.dk.progressivemedia.math.Matrix2;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.scene.CameraNode;
import normal.dk.progressivemedia.scene.GroupContainer;
import normal.dk.progressivemedia.scene.SceneManager;
import normal.dk.progressivemedia.engine.scene.BaseNode;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.ai.Creature;
import normal.dk.progressivemedia.skeleton.ai.Territory;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.Point2;
import normal.dk.progressivemedia.skeleton.util.RollingAverage;

public final class CameraRig {

    // 0 free camera, 1-3 tour over a level's creatures, 4-6 scripted sequence, 7 following a point
    private static int state = 0;
    /**
     * -1 means no level is selected; resetTiles, beginTransition and focusOn skip creature
     * restoring in that case.
     */
    private static int levelIndex = -1;
    /**
     * Position in tiles of the creature the tour is currently showing.
     */
    private static int tileIndex = 0;
    /**
     * Countdown in milliseconds, since it is reduced by GameMain.activeDelta, which is divided by
     * 1000 elsewhere to get seconds; it sets how long the tour lingers on each creature.
     */
    private static int moveTimer = 100;
    /**
     * Creatures of the selected level from GameMap.getRideSlotsByType, visited in array order
     * during the tour.
     */
    private static Creature[] tiles;

    private static final int IDLE = 0;

    public CameraRig()
    {
        // The statics would otherwise carry state over from an earlier rig, so each one is reset
        // here.
        state = IDLE;
        levelIndex = -1;
        tileIndex = 0;
        moveTimer = 100;
        tiles = null;
        rightAxis = new Vector3(-1.0F, 0.0F, 0.0F);
        upAxis = new Vector3(0.0F, 1.0F, 0.0F);
        zoomDistance = 500.0F;
        lastZoom = 500.0F;
        viewDirection = new Vector3(0.577F, -0.577F, 0.577F);
        // Starts the focus at the horizontal middle of the map, five tiles in from the far y edge;
        // tile coordinates scale by 32 and y is negated, as everywhere in this class. For example,
        // with a map 40 wide, x = 640.
        cameraPos = new Vector3((float) (GameMap.mapWidth * 32) / 2.0F, -(GameMap.mapHeight - 5) * 32, 0.0F);
        velocity = new Vector3(0.0F, 0.0F, 0.0F);
        momentum = new Vector3();
        lastPosition = new Vector3();
        startPos = null;
        targetPos = null;
        endTarget = null;
        startTarget = null;
        pendingTarget = null;
        pendingPos = null;
        moveProgress = 0.0F;
        zoomProgress = 0.0F;
        startZoom = 0.0F;
        targetZoom = 0.0F;
        camera = new CameraNode(SceneManager.getRoot());
        sequence = null;
        isMoving = false;
        resumeAfterSeq = true;
        isIntro = false;
        rollAngle = 0.0F;
        spinVelocity = 0.0F;
        zoomVelocity = 0.0F;
        tempPos = new Vector3();
        smoothX = new RollingAverage(10);
        smoothY = new RollingAverage(10);
        Vector3 lookAtPoint = new Vector3(viewDirection);
        lookAtPoint.scale(zoomDistance);
        lookAtPoint.add(cameraPos);
        camera.setLookAt(lookAtPoint, cameraPos, new Vector3(0.0F, 0.0F, 1.0F));
        activeSeqId = -1;
        SceneManager.setCamera(camera);
    }

    private void setState(int newState)
    {
        // Leaving follow mode (7) zooms back to 500 around the current focus. This goes through
        // the shared rig in flow.GameConfig.cameraRig, not necessarily this instance.
        switch (state) {
            case 7:
                normal.dk.progressivemedia.skeleton.flow.GameConfig.cameraRig.zoomTo(cameraPos.x, cameraPos.y, cameraPos.z, 500F, false);
                break;

            default:
                break;
        }
        state = newState;
        switch (newState) {
            case 1:
                tiles = GameMap.getRideSlotsByType(levelIndex);
                // The loop stops at the last index even when every creature is idle, so tileIndex
                // stays in range. With three creatures that are all idle, it ends at 2.
                for (tileIndex = 0; tileIndex < tiles.length - 1; tileIndex++) {
                    if (!tiles[tileIndex].isIdle()) {
                        break;
                    }
                }

                Creature tile = tiles[tileIndex];
                // resetCurrent = true shifts the target by (-40, +40), and isPan = true makes
                // beginTransition skip resetTiles, so the tour's creatures are left as they are.
                beginZoom(tile.getTileX() * 32, -tile.getTileY() * 32, 0.0F, 900F, true, true);
                break;

            case 3:
                // Ending the tour zooms back in to 500 on the last creature, whatever creature was
                // being shown.
                Creature lastCreature = tiles[tiles.length - 1];
                beginZoom(lastCreature.getTileX() * 32, -lastCreature.getTileY() * 32, 0.0F, 500F, true, true);
                break;

            case 5:
                sequence.playLoopEx(activeSeqId, 0, false);
                break;

            // Tears down the sequence actor first, then returns to the view saved by enterLevel.
            case 6:
                activeSeqId = -1;
                sequence.detach();
                sequence.dispose();
                sequence = null;
                if (resumeAfterSeq) {
                    beginTransition(savedPosition.x, savedPosition.y, savedPosition.z, savedDirection.x, savedDirection.y, savedDirection.z, savedZoom, true);
                }
                break;
        }
    }

    // Keeps the focus point within the map bounds and places the camera at the given offset from it.
    private void applyCamera(Vector3 direction)
    {
        // First a hard clamp to the bounds widened by 400 on each side; the softer pull back to
        // the exact bounds comes further down.
        float clampedX = GameUtils.clampFloat(cameraPos.x, minX - 400F, maxX + 400F);
        float clampedY = GameUtils.clampFloat(cameraPos.y, minY - 400F, maxY + 400F);
        // Over a territory that is not low resolution, the new focus is eased toward lastPosition,
        // damping movement there. Anywhere else, the position is accepted and remembered as
        // lastPosition.
        Territory adjY = GameMap.getThemeSlotAtPoint(cameraPos);
        if (adjY == null || adjY.isLowResolution()) {
            lastPosition.copyFrom(cameraPos);
        } else {
            clampedX = GameUtils.smoothStep(clampedX, lastPosition.x, 0.5F);
            clampedY = GameUtils.smoothStep(clampedY, lastPosition.y, 0.5F);
        }
        // A focus outside [minX, maxX] × [minY, maxY] is only eased part way toward the edge on
        // each call, so the view can overshoot by up to 400 and drift back over successive frames.
        if (clampedX < minX) {
            clampedX = GameUtils.smoothStep(clampedX, minX, 0.5F);
        }
        if (clampedX > maxX) {
            clampedX = GameUtils.smoothStep(clampedX, maxX, 0.5F);
        }
        if (clampedY < minY) {
            clampedY = GameUtils.smoothStep(clampedY, minY, 0.5F);
        }
        if (clampedY > maxY) {
            clampedY = GameUtils.smoothStep(clampedY, maxY, 0.5F);
        }
        cameraPos.x = clampedX;
        cameraPos.y = clampedY;
        // The camera node looks at the focus from focus + direction; callers usually pass
        // scaledDirection(), the view direction times zoomDistance.
        camera.target.copyFrom(cameraPos);
        camera.position.set(cameraPos.x + direction.x, cameraPos.y + direction.y, cameraPos.z + direction.z);
    }

    /**
     * Revives every tour creature that is neither idle nor alive, but only while a level is
     * selected and its creatures are loaded.
     */
    public static void resetTiles()
    {
        if (levelIndex != -1 && tiles != null) {
            for (int j = 0; j < tiles.length; j++) {
                if (!tiles[j].isIdle() && !tiles[j].isAlive()) {
                    tiles[j].revive();
                }
            }

        }
    }

    /**
     * Picks a fixed view direction by distance: (30, -30, 30) up to 505 and a steeper (30, -30,
     * 50) beyond it. beginTransition normalizes it. isPan is passed on as beginTransition's
     * resetCurrent, where true suppresses resetTiles.
     */
    private void beginZoom(float x, float y, float z, float zoomDist, boolean resetCurrent, boolean isPan)
    {
        lastZoom = zoomDistance;
        if (zoomDist <= 505F) {
            viewDirection = new Vector3(30F, -30F, 30F);
        } else {
            viewDirection = new Vector3(30F, -30F, 50F);
        }
        if (resetCurrent) {
            x += -40F;
            y += 40F;
        }
        beginTransition(x, y, z, viewDirection.x, viewDirection.y, viewDirection.z, zoomDist, isPan);
    }

    /**
     * Records both ends of a move for update(): the focus goes from cameraPos to pos, the zoom
     * from zoomDistance to zoomDist, and the camera node from its current position to endTarget.
     * Unless resetCurrent is true or no level is selected, tour creatures are restored first. For
     * example, zoomTo(100, -200, 0, 500, false) normalizes to about (0.577, -0.577, 0.577), so
     * endTarget is about (388.7, -488.7, 288.7).
     */
    private void beginTransition(float posX, float posY, float posZ, float dirX, float dirY, float dirZ, float zoomDist, boolean resetCurrent)
    {
        lastZoom = zoomDistance;
        if (levelIndex == -1 || resetCurrent) {
        } else {
            resetTiles();
        }
        targetPos = new Vector3(posX, posY, posZ);
        startPos = new Vector3(cameraPos);
        startZoom = zoomDistance;
        targetZoom = zoomDist;
        // moveProgress restarts here but zoomProgress does not; zoomProgress is only cleared when
        // update() finishes a move.
        moveProgress = 0.0F;
        rollAngle = 0.0F;
        viewDirection = new Vector3(dirX, dirY, dirZ);
        viewDirection.normalize();
        Vector3 targetCamera = new Vector3(viewDirection);
        targetCamera.scale(zoomDist);
        endTarget = new Vector3(targetCamera.x + posX, targetCamera.y + posY, targetCamera.z);
        startTarget = new Vector3(camera.position);
        // During the intro the camera node instead heads to a point 1000 units further down y from
        // the target, at height zoomDist.
        if (isIntro) {
            endTarget = new Vector3(posX, posY - 1000F, zoomDist);
            startTarget = new Vector3(camera.position);
        }
        isMoving = true;
    }

    public static boolean isActive()
    {
        return state != IDLE;
    }

    /**
     * Clears the smoothing buffers, any running sequence and the camera node. The instance cannot
     * be ticked afterwards, because camera is null.
     */
    public final void dispose()
    {
        smoothX.samples = null;
        smoothY.samples = null;
        smoothX = null;
        smoothY = null;
        if (sequence != null) {
            sequence.detach();
            sequence.dispose();
            sequence = null;
        }
        camera.remove();
        camera.release();
        camera = null;
        tiles = null;
    }

    /**
     * Moves the focus along rightAxis and upAxis. Since rightAxis starts at (-1, 0, 0), a positive
     * deltaX moves the focus toward negative x.
     */
    public final void pan(float deltaX, float deltaY)
    {
        Vector3 horizontal = new Vector3(rightAxis);
        Vector3 vertical = new Vector3(upAxis);
        horizontal.scale(deltaX);
        vertical.scale(deltaY);
        horizontal.add(vertical);
        cameraPos.add(horizontal);
        applyCamera(scaledDirection());
    }

    /**
     * Passes resetCurrent = false, so when a level is selected its tour creatures are restored
     * before the move.
     */
    public final void moveTo(float posX, float posY, float posZ, float dirX, float dirY, float dirZ, float zoomDist)
    {
        beginTransition(posX, posY, posZ, dirX, dirY, dirZ, zoomDist, false);
    }

    public final void zoomTo(float posX, float posY, float posZ, float zoomDist, boolean resetCurrent)
    {
        beginZoom(posX, posY, posZ, zoomDist, resetCurrent, false);
    }

    /**
     * Starts the creature tour; setState(1) loads the creatures and zooms to the first busy one.
     */
    public final void selectLevel(int level)
    {
        levelIndex = level;
        setState(1);
    }

    /**
     * Returns a fresh vector each call, so callers may add to it without changing viewDirection.
     */
    private static Vector3 scaledDirection()
    {
        Vector3 temp = new Vector3(viewDirection);
        temp.scale(zoomDistance);
        return temp;
    }

    /**
     * Sets up a glide of the focus from the camera's current target to targetPos, starting 20% of
     * the way along. The zoom is kept, and the camera node stays put because startTarget and
     * endTarget are the same point. The point is copied into an owned vector, and neither state
     * nor isMoving changes here.
     */
    public final void startFollow(Vector3 targetPos, float zoom)
    {
        if (startPos == null) {
            startPos = new Vector3();
        }
        startPos.copyFrom(camera.target);
        if (this.targetPos == null) {
            this.targetPos = new Vector3();
        }
        this.targetPos.copyFrom(targetPos);
        if (startTarget == null) {
            startTarget = new Vector3();
        }
        startTarget.copyFrom(camera.position);
        if (endTarget == null) {
            endTarget = new Vector3();
        }
        endTarget.copyFrom(camera.position);
        moveProgress = 0.2F;
        startZoom = zoomDistance;
        targetZoom = zoomDistance;
    }

    public final void setPosition(Vector3 pos)
    {
        cameraPos.copyFrom(pos);
        camera.target.copyFrom(pos);
        // While endTarget is set, update() interpolates camera.position itself, so the node is
        // only placed from scaledDirection() when no such move is running.
        if (endTarget == null) {
            Vector3 position = scaledDirection();
            position.add(pos);
            camera.position.copyFrom(position);
        }
    }

    /**
     * Saves the current view for state 6 and spawns the sequence actor. When both locator nodes
     * exist, it moves the focus to the entry point and sets the zoom to the entry–exit distance.
     * The view then points from entry to exit, and the camera node heads to the exit point. For
     * example, entry (0, 0, 100) and exit (0, -300, 500) give zoom 500 and direction (0, -0.6,
     * 0.8).
     */
    public final void enterLevel(Vector3 levelPos, int seqName, int seqId, boolean loop)
    {
        activeSeqId = seqId;
        savedZoom = zoomDistance;
        savedDirection = new Vector3(viewDirection);
        savedPosition = new Vector3(cameraPos);
        sequence = new Actor();
        sequence.playAnim(seqName);
        sequence.attachTo(normal.dk.progressivemedia.skeleton.flow.GameConfig.rootNode);
        sequence.setPositionVec(levelPos);
        GroupContainer seqGroup = sequence.body;
        BaseNode focusNode = (BaseNode) seqGroup.findNodeById(Actor.visLocIds[1]);
        BaseNode resumeNode = (BaseNode) seqGroup.findNodeById(Actor.visLocIds[2]);
        // Without both locators no move is recorded, so tick() finds nothing pending and state 4
        // moves straight on to playback.
        if (focusNode != null && resumeNode != null) {
            Matrix2 shiftMat = new Matrix2();
            shiftMat.copyFrom(PageCache.fetch(activeSeqId, 1, 0));
            shiftMat.multiply(focusNode.getWorldTransform());
            Matrix2 targetMat = new Matrix2();
            targetMat.copyFrom(PageCache.fetch(activeSeqId, 2, 0));
            targetMat.multiply(resumeNode.getWorldTransform());
            Vector3 entryCamera = new Vector3(levelPos);
            entryCamera.add(shiftMat.getTranslation());
            Vector3 exitCamera = new Vector3(levelPos);
            exitCamera.add(targetMat.getTranslation());
            Vector3 direction = new Vector3(exitCamera);
            direction.subtract(entryCamera);
            float distance = direction.length();
            targetPos = new Vector3(entryCamera);
            startPos = new Vector3(cameraPos);
            startZoom = zoomDistance;
            targetZoom = distance;
            moveProgress = 0.0F;
            rollAngle = 0.0F;
            viewDirection = new Vector3(direction);
            viewDirection.normalize();
            endTarget = new Vector3(exitCamera);
            startTarget = new Vector3(camera.position);
        }
        resumeAfterSeq = true;
        isMoving = true;
        setState(4);
    }

    /**
     * Playback only starts once the approach move from enterLevel has finished.
     */
    private void stepPreview()
    {
        if (!isMoving) {
            setState(5);
        }
    }

    /**
     * Each frame it rebuilds the entry and exit points from the actor's current keyframe, clamped
     * to at least 0. The focus goes to the entry point and the camera node to exit minus entry
     * away from it, subject to applyCamera's bound easing. The state switches to 6 once the actor
     * reports a positive frame count.
     */
    private void stepSequence()
    {
        GroupContainer group = sequence.body;
        BaseNode node2 = (BaseNode) group.findNodeById(Actor.visLocIds[1]);
        BaseNode node1 = (BaseNode) group.findNodeById(Actor.visLocIds[2]);
        // Without the locators this returns before any state change, so only a touch in tick() can
        // leave state 5.
        if (node2 == null || node1 == null) {
            return;
        }
        int keyframe = sequence.getLayer().getMaxFrame();
        Matrix2 focusMat = new Matrix2();
        focusMat.copyFrom(PageCache.fetch(activeSeqId, 1, Math.max(0, keyframe)));
        focusMat.multiply(node2.getWorldTransform());
        Matrix2 resumeMat = new Matrix2();
        resumeMat.copyFrom(PageCache.fetch(activeSeqId, 2, Math.max(0, keyframe)));
        resumeMat.multiply(node1.getWorldTransform());
        Vector3 startCamera = new Vector3(sequence.getPosition());
        startCamera.add(focusMat.getTranslation());
        Vector3 endCamera = new Vector3(sequence.getPosition());
        endCamera.add(resumeMat.getTranslation());
        endCamera.subtract(startCamera);
        cameraPos.copyFrom(startCamera);
        applyCamera(endCamera);
        if (sequence.getFrameCount() > 0) {
            setState(6);
        }
    }

    /**
     * Returns to free mode once the move back to the saved view, or no move at all, has finished.
     */
    private void stepReturn()
    {
        if (!isMoving) {
            setState(0);
        }
    }

    public final CameraNode getCamera()
    {
        return camera;
    }

    /**
     * Stores the caller's vector itself, so later changes to it move the target, and update()
     * copies it into cameraPos at the end.
     */
    public final void setTarget(Vector3 target)
    {
        targetPos = target;
    }

    /**
     * Moves to the point at zoom 300, looking along (0.2, -1, 1) normalized. State 7 is only
     * entered when not already in it, because setState would otherwise run its leave-7 zoom to 500
     * and override this move.
     */
    public final void focusOn(Vector3 point)
    {
        if (levelIndex != -1) {
            resetTiles();
        }
        moveTo(point.x, point.y, point.z, 0.2F, -1.0F, 1.0F, 300.0F);
        if (state != 7) {
            setState(7);
        }
    }

    public final void update()
    {
        if (targetPos != null) {
            // The move advances with a base step of 0.1 and the zoom with 0.5, both scaled by
            // GameUtils.scaleByAltRate and capped at 1. The position interpolates linearly, while
            // the zoom goes through smoothStep.
            moveProgress += GameUtils.scaleByAltRate(0.1F);
            moveProgress = Math.min(moveProgress, 1.0F);
            zoomProgress += GameUtils.scaleByAltRate(0.5F);
            zoomProgress = Math.min(zoomProgress, 1.0F);
            cameraPos = Vector3.interpolate(startPos, targetPos, moveProgress);
            zoomDistance = GameUtils.smoothStep(startZoom, targetZoom, zoomProgress);
            isMoving = true;
            if (endTarget != null) {
                camera.position.copyFrom(Vector3.interpolate(startTarget, endTarget, moveProgress));
            }
            // Both progresses must reach 1 before the move ends. Then the focus snaps exactly onto
            // the target and startPos and targetPos are cleared, which lets tick() return to its
            // state handling.
            if (moveProgress >= 1.0F && zoomProgress >= 1.0F) {
                lastPosition.copyFrom(cameraPos);
                cameraPos.copyFrom(targetPos);
                zoomDistance = targetZoom;
                targetPos = null;
                startPos = null;
                isMoving = false;
                if (GestureTracker.isTouchActive()) {
                    momentum.set(0.0F, 0.0F, 0.0F);
                }
            }
            // This runs before endTarget is cleared, so on the last frame the node keeps its
            // interpolated position. From the next call on, setPosition places it from
            // scaledDirection().
            setPosition(cameraPos);
            if (moveProgress >= 1.0F && zoomProgress >= 1.0F) {
                moveProgress = 0.0F;
                zoomProgress = 0.0F;
                endTarget = null;
                startTarget = null;
            }
        } else {
            // This dispatch is only reached when update() is called with no move pending; tick()
            // itself only calls update() while targetPos is set.
            switch (state) {
                case 4:
                    stepPreview();
                    break;

                case 5:
                    stepSequence();
                    break;

                case 6:
                    stepReturn();
                    break;

                default:
                    isMoving = false;
                    break;
            }
        }
    }

    /**
     * Only used in follow mode. With no move running the camera jumps at once; otherwise the
     * running move is retargeted to the caller's vector, stored by reference.
     */
    public final void setDestination(Vector3 position)
    {
        if (state == 7) {
            if (targetPos == null) {
                setPosition(position);
            } else {
                targetPos = position;
            }
        }
    }

    public final Vector3 getPosition()
    {
        // Returns the camera node's live target vector, not a copy.
        return camera.target;
    }

    public final boolean isIdle()
    {
        return state == IDLE;
    }

    public final void cancelFocus()
    {
        // Leaving state 7 through setState also triggers the zoom back to 500.
        if (state == 7) {
            setState(0);
        }
    }

    /**
     * Per-frame driver. While a move is pending, only update() runs, apart from a pinch during the
     * tour pause, which restores the creatures and ends the tour. Input and the state steps wait
     * until the move is done.
     */
    public final void tick()
    {
        if (targetPos != null) {
            update();
            if (state == 2 && GestureTracker.isPinchActive()) {
                for (int j = 0; j < tiles.length; j++) {
                    if (!tiles[j].isIdle() && !tiles[j].isAlive()) {
                        tiles[j].revive();
                    }
                }

                setState(3);
            }
            return;
        }
        isMoving = false;
        switch (state) {
            case IDLE:
                // In the intro, a pinch ends it and zooms to the second touch's world point.
                // endTarget is then recomputed from that zoom's target at distance 500.
                if (isIntro) {
                    if (GestureTracker.isPinchActive()) {
                        Vector3 pinchCenter = GestureTracker.getSecondaryWorldPoint();
                        isIntro = false;
                        zoomTo(pinchCenter.x, pinchCenter.y, pinchCenter.z, 500F, true);
                        Vector3 introEnd = new Vector3(viewDirection);
                        introEnd.scale(500F);
                        introEnd.add(targetPos);
                        endTarget = new Vector3(introEnd);
                        startTarget = new Vector3(camera.position);
                    }
                } else if (GestureTracker.getTouchCount() > 1) {
                    if (!isIntro) {
                        Point2 panDelta = GestureTracker.getPanDelta();
                        GestureTracker.getTwoFingerAngle();
                        // Double the two-finger horizontal pan delta picks the zoom level. For
                        // example, 3 gives 6 > 5 and zooms out to 900 unless already within 0.1 of
                        // it, while -3 gives -6 and zooms in to 500.
                        float panY = panDelta.x * 2.0F;
                        if (panY > 5F) {
                            if (!GameUtils.nearlyEqual(zoomDistance, 900F, 0.1F)) {
                                zoomTo(cameraPos.x, cameraPos.y, cameraPos.z, 900F, false);
                            }
                        } else if (panY < -5F) {
                            zoomTo(cameraPos.x, cameraPos.y, cameraPos.z, 500F, false);
                        }
                    }
                } else
                if (GestureTracker.isTouchActive() || GestureTracker.isPinchActive()) {
                    isMoving = true;
                    Vector3 worldPoint = GestureTracker.getPrimaryWorldPoint();
                    if (worldPoint == null) {
                        worldPoint = GestureTracker.screenToWorld(GestureTracker.getSecondaryPoint());
                    }
                    // The focus shifts by the previous touch's world point minus the current one,
                    // so the ground under the finger follows it.
                    Vector3 currentPoint = GestureTracker.screenToWorld(GestureTracker.getPreviousPoint());
                    Vector3 cameraMove = new Vector3(currentPoint);
                    cameraMove.subtract(worldPoint);
                    cameraPos.add(cameraMove);
                    applyCamera(scaledDirection());
                    if (GestureTracker.isSingleTouch()) {
                        smoothX.reset();
                        smoothY.reset();
                    } else {
                        // activeDelta is in milliseconds; the 0.0001 s floor keeps the division
                        // finite. For example, a 5-unit move in a 16 ms frame samples 312.5
                        // units/s, averaged over the last 10 samples and clamped to ±100000.
                        float frameTime = (float) GameMain.activeDelta / 1000F;
                        if (frameTime < 0.0001F) {
                            frameTime = 0.0001F;
                        }
                        smoothX.add(cameraMove.x / frameTime);
                        smoothY.add(cameraMove.y / frameTime);
                        velocity.x = GameUtils.clampFloat(smoothX.average(), -100000F, 100000F);
                        velocity.y = GameUtils.clampFloat(smoothY.average(), -100000F, 100000F);
                    }
                } else if (velocity.x != 0.0F || velocity.y != 0.0F) {
                    // Glide after release, slowing down until the velocity dies out
                    isMoving = true;
                    float timeStep = (float) GameMain.activeDelta / 1000F;
                    float decayX = velocity.x;
                    float decayY = velocity.y;
                    if (decayX != 0.0F) {
                        boolean wasNegative = decayX < 0.0F;
                        // Each axis loses 10 × dt of its value per frame and snaps to 0 once it
                        // crosses to within 0.05 of zero. For example, 100 with dt = 0.016 becomes
                        // 84. A frame of 0.1 s or longer sends it to 0 or past it, so such a frame
                        // stops the glide.
                        decayX = decayX - 10F * decayX * timeStep;
                        if (wasNegative) {
                            if (decayX > -0.05F) {
                                decayX = 0.0F;
                            }
                        } else if (decayX < 0.05F) {
                            decayX = 0.0F;
                        }
                    }
                    if (decayY != 0.0F) {
                        boolean wasNegative = decayY < 0.0F;
                        decayY = decayY - 10F * decayY * timeStep;
                        if (wasNegative) {
                            if (decayY > -0.05F) {
                                decayY = 0.0F;
                            }
                        } else if (decayY < 0.05F) {
                            decayY = 0.0F;
                        }
                    }
                    velocity.set(decayX, decayY, velocity.z);
                    Vector3 panOffset = new Vector3(velocity.x * timeStep, velocity.y * timeStep, velocity.z * timeStep);
                    cameraPos.add(panOffset);
                    applyCamera(scaledDirection());
                    momentum.set(0.0F, 0.0F, 0.0F);
                } else {
                    isMoving = false;
                    momentum.set(0.0F, 0.0F, 0.0F);
                    applyCamera(scaledDirection());
                }
                // Zoom and spin velocities are applied and halved every idle tick until they fall
                // within 0.01 of zero. The zoom stays clamped to [300, 900].
                if (!GameUtils.withinTolerance(zoomVelocity, 0.01F)) {
                    float zoomMove = zoomVelocity;
                    zoomDistance = GameUtils.clampFloat(zoomDistance + zoomMove, 300F, 900F);
                    applyCamera(scaledDirection());
                    zoomVelocity *= 0.5F;
                }
                if (!GameUtils.withinTolerance(spinVelocity, 0.01F)) {
                    float spinDelta = spinVelocity;
                    Matrix2 spinMat = Matrix2.rotationZ(spinDelta);
                    Vector3 rotatedView = new Vector3(spinMat.values[0] * viewDirection.x + spinMat.values[4] * viewDirection.y + spinMat.values[8] * viewDirection.z, spinMat.values[1] * viewDirection.x + spinMat.values[5] * viewDirection.y + spinMat.values[9] * viewDirection.z, spinMat.values[2] * viewDirection.x + spinMat.values[6] * viewDirection.y + spinMat.values[10] * viewDirection.z);
                    viewDirection.copyFrom(rotatedView);
                    // rollAngle accumulates the spin as an integer wrapped into the range 0 to
                    // 360.
                    rollAngle = GameUtils.wrapIntRange((int) (spinDelta + rollAngle), 0, 360);
                    applyCamera(viewDirection);
                    spinVelocity *= 0.5F;
                }
                break;

            case 1:
                if (!isMoving) {
                    setState(2);
                }
                break;

            case 2:
                // A pinch during the pause on a creature ends the tour early.
                if (GestureTracker.isPinchActive()) {
                    resetTiles();
                    setState(3);
                } else if (!isMoving) {
                    Creature tile = tiles[tileIndex];
                    // After arriving at a creature, the tour waits for moveTimer to run out, then
                    // plays sound 93, revives the creature and moves on.
                    moveTimer -= GameMain.activeDelta;
                    if (moveTimer <= 0) {
                        SpriteLoader.playSound(93);
                        tile.revive();
                        tileIndex++;
                        if (tileIndex == tiles.length) {
                            setState(3);
                        } else {
                            boolean gonnaReturn = false;
                            // Skips creatures that are idle or already alive. If the last one is
                            // also skipped, gonnaReturn is set and tileIndex ends at tiles.length.
                            // For example, with [busy, idle, busy], leaving index 0 skips index 1
                            // and stops at 2.
                            for (; !gonnaReturn && (tiles[tileIndex].isIdle() || tiles[tileIndex].isAlive()); tileIndex++) {
                                if (tileIndex + 1 == tiles.length) {
                                    gonnaReturn = true;
                                }
                            }

                            if (gonnaReturn) {
                                setState(3);
                            } else {
                                Point2 t = tiles[tileIndex].getTilePos();
                                // Zooms through the shared rig in flow.GameConfig.cameraRig, with
                                // no offset and no creature reset.
                                normal.dk.progressivemedia.skeleton.flow.GameConfig.cameraRig.beginZoom(t.x * 32.0F, -t.y * 32.0F, 0.0F, 900F, false, true);
                                moveTimer = 100;
                            }
                        }
                    }
                }
                break;

            case 3:
                if (!isMoving) {
                    // flagChanged still needs levelIndex, so levelIndex is cleared only after it.
                    setState(0);
                    GameMap.getThemeSlotById(levelIndex).flagChanged();
                    levelIndex = -1;
                }
                break;

            case 4:
                stepPreview();
                break;

            case 5:
                stepSequence();
                // Checking state again avoids a second setState(6) after stepSequence has already
                // switched and disposed the sequence. A single touch skips the rest of the
                // sequence and sets GameConfig.inputConsumed.
                if (state == 5 && GestureTracker.isSingleTouch()) {
                    GameConfig.inputConsumed = true;
                    setState(6);
                }
                break;

            case 6:
                stepReturn();
                break;
        }
    }

    /**
     * Basis that pan() moves the focus along.
     */
    public Vector3 rightAxis;
    public Vector3 upAxis;
    /**
     * Focus point the camera node looks at; applyCamera keeps it near the map bounds.
     */
    private Vector3 cameraPos;
    /**
     * Glide speed in world units per second, filled from the drag samples and decayed after
     * release.
     */
    private Vector3 velocity;
    private Vector3 momentum;
    /**
     * Start and end of the focus move stepped by update(); a non-null targetPos means a move is
     * pending.
     */
    private Vector3 startPos;
    private Vector3 targetPos;
    /**
     * Start and end of the camera-node move; while endTarget is set, setPosition leaves
     * camera.position alone.
     */
    private Vector3 startTarget;
    private Vector3 endTarget;
    private Vector3 pendingTarget;
    private Vector3 pendingPos;
    /**
     * Fractions from 0 to 1 of the current focus move and zoom change.
     */
    protected float moveProgress;
    protected float zoomProgress;
    private float startZoom;
    private float targetZoom;
    protected CameraNode camera;
    private Actor sequence;
    public boolean isMoving;
    private boolean resumeAfterSeq;
    public boolean isIntro;
    public float rollAngle;
    /**
     * Per-tick zoom and spin amounts, halved on every idle tick.
     */
    private float spinVelocity = 0.0F;
    private float zoomVelocity = 0.0F;
    private Vector3 tempPos;
    private RollingAverage smoothX;
    private RollingAverage smoothY;
    private int activeSeqId;
    /**
     * Static distance from focus to camera along viewDirection, kept between 300 and 900 by the
     * zoom handling.
     */
    public static float zoomDistance;
    public static float lastZoom;
    public static Vector3 viewDirection;
    /**
     * Focus bounds: x runs from 0 to mapWidth × 32 and y from -mapHeight × 32 to 0, with maxX and
     * minY set in the static block below.
     */
    public static float minX = 0.0F;
    public static float maxX;
    public static float minY;
    public static float maxY = 0.0F;
    /**
     * Last accepted focus; applyCamera eases toward it while over a territory that is not low
     * resolution.
     */
    private static Vector3 lastPosition = null;
    /**
     * View captured by enterLevel and restored when state 6 begins.
     */
    private float savedZoom;
    private Vector3 savedDirection;
    private Vector3 savedPosition;

    static {
        // These read GameMap's size when the class loads, so the bounds only match a map whose
        // size is already set by then.
        viewDirection = new Vector3(0.577F, -0.577F, 0.577F);
        maxX = GameMap.mapWidth * 32;
        minY = -GameMap.mapHeight * 32;
    }
}
