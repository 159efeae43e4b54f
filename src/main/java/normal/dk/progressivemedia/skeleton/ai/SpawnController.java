/*
 * Spawns a chain of PathWalker entities from one tile and shows them through its own CameraRig.
 * update does this one step at a time each frame. It counts down a lifetime, forwards drag input
 * to the rig and points the rig at the selected walker. It also handles a pinch that selects a
 * walker by its tile, spawns the next walker once a second until the tile list runs out, and
 * advances each walker with its predecessor. The return value reports a selection, expiry or
 * nothing. maxSelectIndex and spawnIndex together decide which walker counts as active for the rig
 * and the getters.
 */
package normal.dk.progressivemedia.skeleton.ai;

import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.scene.SceneManager;
import normal.dk.progressivemedia.engine.scene.SceneNode;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.Point2;

public final class SpawnController {
    public static double spawnRate = 8.0;
    public static float spawnScale = 1.0f;
    public static float spawnDamping = 0.85f;
    public static double viewYawStep = 0.26179939560137916;
    public static double viewPitchStep = 0.13089969780068958;

    /**
     * Each spawn reads one pair of values from the chosen array, so the number of spawns is half
     * its length.
     */
    private int[] activeTiles = null;
    private int[] fullTileSet = new int[]{
            691, 167, 692, 168, 692, 168, 695, 171, 692, 168, 693, 169,
            694, 170, 696, 172,
    };
    private int[] shortTileSet = new int[]{
            691, 167, 692, 168, 695, 171, 693, 169, 696, 172,
    };

    /**
     * Walkers in spawn order; update passes each one its predecessor, so the order matters.
     */
    private ObjectList spawnedEntities = new ObjectList();
    private int tileX;
    private int tileY;
    /**
     * Index of the walker chosen by a pinch; it only counts as active once that many walkers have
     * spawned.
     */
    private int maxSelectIndex = 3;
    /**
     * Count of walkers spawned so far and the index of the next tile pair.
     */
    private int spawnIndex = 0;
    /**
     * Starts at 1000 so the first walker appears on the first update with a positive delta, since
     * the test is strictly greater than 1000.
     */
    private int spawnTimer = 1000;
    /**
     * Remaining time in milliseconds (two minutes); update reports expiry once it reaches zero.
     */
    public int lifetime = 120000;
    private double yawAngle = 0.0;
    private double pitchAngle = 0.0;

    public CameraRig rig;

    /**
     * The rig and its camera node are created here, so dispose must run to release them.
     */
    public SpawnController(int x, int y) {
        tileX = x;
        tileY = y;
        // With Logger.getLevel() above zero the shorter list of five spawn pairs is used instead of
        // eight.
        if (Logger.getLevel() > 0) {
            activeTiles = shortTileSet;
        } else {
            activeTiles = fullTileSet;
        }
        rig = new CameraRig();
        rig.createCamera();
    }

    /**
     * Returns maxSelectIndex only once that walker exists: with maxSelectIndex 3, a spawnIndex of
     * 4 gives 3, while a spawnIndex of 3 gives -1.
     */
    private int activeIndex() {
        return spawnIndex > maxSelectIndex ? maxSelectIndex : -1;
    }

    /**
     * Returns 1 when a pinch selects a walker, 0 once the lifetime has run out (overriding a
     * selection in the same frame), and -1 otherwise.
     */
    public final int update(boolean lock) {
        // Subtracted before anything else, so the expiry check further down sees this frame's
        // time.
        lifetime -= GameMain.rawDelta;
        rig.update(lock);

        if (lock && GestureTracker.isTouchActive()) {
            Point2 delta = new Point2(GestureTracker.getPrimaryPoint());
            delta.subtract(GestureTracker.getPreviousPoint());
            float dt = GameMain.rawDelta / 1000.0f;
            yawAngle -= delta.x * dt * viewYawStep;
            pitchAngle -= delta.y * dt * viewPitchStep;
            // Both view angles are kept within plus or minus 90 and 30 degrees, given in radians.
            yawAngle = GameUtils.clampFloat((float) yawAngle, (float)Math.toRadians(-90.0),(float) Math.toRadians(90.0));
            pitchAngle = GameUtils.clampFloat((float)pitchAngle, (float)Math.toRadians(-30.0),(float) Math.toRadians(30.0));
        }

        // spawnIndex never goes below zero, and activeIndex returns either -1 or a value below
        // spawnIndex, so this branch runs on every update and clears the rig target when nothing
        // is active.
        if (activeIndex() < spawnIndex) {
            int idx = activeIndex();
            // The size check keeps a pending index from reading past the walkers that exist.
            PathWalker entry = (idx < 0 || idx >= spawnedEntities.size())
                    ? null
                    : (PathWalker) spawnedEntities.get(idx);
            rig.target = entry;
        }

        int selected = -1;
        // A pinch is only read when the view is not locked and nothing else has used this frame's
        // input.
        if (lock == false && normal.dk.progressivemedia.skeleton.GameConfig.inputConsumed == false && GestureTracker.isPinchActive()) {
            Point2 tilePos = GameMap.worldToTile(GestureTracker.getSecondaryPoint());
            for (int i = 0; tilePos != null && i < spawnedEntities.size(); i++) {
                PathWalker e = (PathWalker) spawnedEntities.get(i);
                // World positions are divided by 32 to get tile numbers, so a walker at (70, 40)
                // lies on tile (2, 1).
                int ex = (int)e.getPosition().x / 32;
                int ey = (int)e.getPosition().y / 32;
                if ((int)tilePos.x == ex && (int)tilePos.y == ey) {
                    maxSelectIndex = i;
                    // Marking the input as consumed stops other handlers from also acting on this
                    // pinch; the loop stops at the first match.
                    normal.dk.progressivemedia.skeleton.GameConfig.inputConsumed = true;
                    selected = 1;
                    break;
                }
            }
        }
        if (lifetime <= 0) {
            selected = 0;
        }

        if (Logger.getLevel() <= 1 && GameConfig.getMode() == 18 && !SpriteLoader.isPlaying(60)) {
            SpriteLoader.playSound(60);
        }

        // Spawning stops after eight walkers with the full list or five with the short one.
        if (spawnIndex < (activeTiles.length >> 1)) {
            spawnTimer += GameMain.rawDelta;
            // The timer restarts at zero after each spawn, so walkers appear a little over one
            // second apart.
            if (spawnTimer > 1000) {
                PathWalker e = new PathWalker(tileX, tileY,
                        activeTiles[spawnIndex * 2],
                        activeTiles[spawnIndex * 2 + 1]);
                spawnedEntities.add(e);
                spawnTimer = 0;
                spawnIndex++;
            }
        }

        // The first walker advances with null, and each later one gets the walker spawned just
        // before it.
        for (int i = 0; i < spawnedEntities.size(); i++) {
            PathWalker current = (PathWalker) spawnedEntities.get(i);
            PathWalker prev = (i != 0) ? (PathWalker) spawnedEntities.get(i - 1) : null;
            current.advance(prev);
        }
        return selected;
    }

    /**
     * After this the list is null, so update and the getters must not be called again.
     */
    public final void dispose() {
        rig.destroy();
        for (int i = 0; i < spawnedEntities.size(); i++) {
            ((PathWalker) spawnedEntities.get(i)).dispose();
        }
        spawnedEntities.clear();
        spawnedEntities = null;
    }

    public final void extendLifetime(int extra) {
        lifetime += 120000;
    }

    /**
     * Compares the node by identity with the scene's current camera.
     */
    public final boolean isCameraActive() {
        return SceneManager.getCamera() == rig.cameraNode;
    }

    /**
     * Returns null until the selected walker has been spawned.
     */
    public final SceneNode getActiveTarget() {
        int idx = activeIndex();
        return (idx >= 0) ? ((PathWalker) spawnedEntities.get(idx)).getSkin().body : null;
    }

    public final Vector3 getActivePosition() {
        int idx = activeIndex();
        if (idx >= 0) {
            return ((PathWalker) spawnedEntities.get(idx)).getSkin().mesh.getPosition();
        } else {
            // Without an active walker the spawn tile is used; y is negated to reach world space,
            // so tile (3, 5) gives (96, -160, 0).
            return new Vector3(tileX * 32.0f, -tileY * 32.0f, 0.0f);
        }
    }

    public static void prepare() {}
    public static void release() {}
}
