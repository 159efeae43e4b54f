/*
 * Runs a timed chain of PathMover followers that spawn one by one from a single tile, and lets a
 * tap pick one of them for a HeadLookController camera to follow. tick is the per-frame entry
 * point: it drives the controller, tilts two angles while dragging, spawns a mover about once per
 * second from frameTable, and advances each mover behind the one spawned before it. The selected
 * index (targetIndex) is only honoured once stepIndex has passed it, and getTarget and getPosition
 * share that rule through findTarget. dispose releases the controller and every mover and leaves
 * the instance unusable.
 */
package xlarge.dk.progressivemedia.skeleton.territory;

import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.scene.SceneManager;
import xlarge.dk.progressivemedia.scene.SceneNode;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;

public final class ChainFollower {
	public static double CHASE_DISTANCE = 8.0d;
	private double angleX = 0.0d;
	public static float PULSE_SCALE = 1.0f;
	public static float DAMPING = 0.85f;
	public static double MAX_TILT = 0.5235987912027583d;
	public static double MIN_TILT = 0.26179939560137916d;
	/**
	 * Read in pairs: each (even, odd) pair is handed to one new PathMover, so length/2 movers get
	 * spawned, 8 for idleFrames and 5 for walkFrames.
	 */
	private int[] frameTable = null;
	public HeadLookController controller;
	private int[] idleFrames = {691, 167, 692, 168, 692, 168, 695, 171, 692, 168, 693, 169, 694, 170, 696, 172};
	/**
	 * Remaining time, reduced by GameMain.frameDelta each tick; when it reaches zero or below,
	 * tick reports 0.
	 */
	public int lifetime = 120000;
	private ObjectList children = new ObjectList();
	/**
	 * Index into children of the followed mover; the default 3 only takes effect after a fourth
	 * mover has spawned.
	 */
	private int targetIndex = 3;
	private int stepIndex = 0;
	/**
	 * Starts at 1000 so that the first tick with a positive frame delta pushes it past 1000 and
	 * spawns a mover at once.
	 */
	private int spawnTimer = 1000;
	private double angleY = 0.0d;
	private int tileX;
	private int tileY;
	private int[] walkFrames = {691, 167, 692, 168, 695, 171, 693, 169, 696, 172};

	public ChainFollower(int tileX, int tileY) {
		this.tileX = tileX;
		this.tileY = tileY;
		if (Clock.getCount() > 0) {
			this.frameTable = this.walkFrames;
		} else {
			this.frameTable = this.idleFrames;
		}
		this.controller = new HeadLookController();
		this.controller.create();
	}

	public static void preload() {
	}

	public static void release() {
	}

	/**
	 * Returns targetIndex only when that many movers plus one have been spawned (stepIndex counts
	 * spawns), otherwise -1; e.g. targetIndex 3 with stepIndex 3 gives -1, with stepIndex 4 gives
	 * 3.
	 */
	private int findTarget() {
		return this.stepIndex > this.targetIndex ? this.targetIndex : -1;
	}

	/**
	 * Returns 1 when a tap selected a mover, 0 once lifetime has run out (this overrides a
	 * selection in the same tick), and -1 otherwise.
	 */
	public final int tick(boolean active) {
		this.lifetime = (int) (this.lifetime - GameMain.frameDelta);
		this.controller.update(active);
		if (active && GestureTracker.isPressedOrHeld()) {
			Vector2 delta = new Vector2(GestureTracker.getPrimaryPoint());
			delta.subtract(GestureTracker.getPreviousPoint());
			float dt = GameMain.frameDelta / 1000.0f;
			this.angleX -= delta.x * dt * MAX_TILT;
			this.angleY -= delta.y * dt * MAX_TILT;
			this.angleX = MathUtils.clampFloat((float) this.angleX, (float) Math.toRadians(-90.0d), (float) Math.toRadians(90.0d));
			this.angleY = MathUtils.clampFloat((float) this.angleY, (float) Math.toRadians(-30.0d), (float) Math.toRadians(30.0d));
		}
		// findTarget yields either -1 or a value below stepIndex, so this runs every tick and
		// keeps the controller's target in step with the current selection, or null while there is
		// none.
		if (findTarget() < this.stepIndex) {
			PathMover mover = null;
			int targetIdx = findTarget();
			if (targetIdx >= 0 && targetIdx < this.children.size()) {
				mover = (PathMover) this.children.get(targetIdx);
			}
			this.controller.target = mover;
		}
		int result = -1;
		// Drag-select works only while the look controller is inactive and nothing else has set
		// GameConfig.inputConsumed; a hit selects that follower and sets the flag.
		boolean touching = !active && !GameConfig.inputConsumed && GestureTracker.isReleased();
		if (touching) {
			Vector2 touchTile = GameMap.worldToTile(GestureTracker.getReleasePoint());
			for (int n = 0; n < this.children.size(); n++) {
				PathMover mover2 = (PathMover) this.children.get(n);
				// Pixel position divided by 32 gives the mover's tile, compared against the tapped
				// tile.
				int dx = ((int) mover2.getPosition().x) / 32;
				int dy = ((int) mover2.getPosition().y) / 32;
				if (((int) touchTile.x) == dx && ((int) touchTile.y) == dy) {
					this.targetIndex = n;
					GameConfig.inputConsumed = true;
					result = 1;
					break;
				}
			}
		}
		if (this.lifetime <= 0) {
			result = 0;
		}
		if (Clock.getTick() <= 1 && ParkSession.getState() == 18 && !TileManager.isLoaded(60)) {
			TileManager.loadTile(60);
		}
		// Spawning stops once every pair in frameTable has been used.
		if (this.stepIndex < this.frameTable.length >> 1) {
			this.spawnTimer = (int) (this.spawnTimer + GameMain.frameDelta);
			if (this.spawnTimer > 1000) {
				PathMover step = new PathMover(this.tileX, this.tileY, this.frameTable[this.stepIndex * 2], this.frameTable[(this.stepIndex * 2) + 1]);
				this.children.push(step);
				this.spawnTimer = 0;
				this.stepIndex++;
			}
		}
		// Each mover advances toward the one spawned just before it; the first has no leader and
		// gets null.
		for (int i = 0; i < this.children.size(); i++) {
			((PathMover) this.children.get(i)).advance(i != 0 ? (PathMover) this.children.get(i - 1) : null);
		}
		return result;
	}

	/**
	 * children is set to null here, so tick, getTarget and getPosition must not be called after
	 * dispose.
	 */
	public final void dispose() {
		this.controller.dispose();
		for (int i = 0; i < this.children.size(); i++) {
			((PathMover) this.children.get(i)).dispose();
		}
		this.children.clear();
		this.children = null;
	}

	public final void extendLifetime(int timeToAdd) {
		this.lifetime += 120000;
	}

	/**
	 * True only while the scene is viewing through this follower's look camera.
	 */
	public final boolean isActive() {
		return SceneManager.getCurrentCamera() == this.controller.lookNode;
	}

	public final SceneNode getTarget() {
		return findTarget() >= 0 ? ((PathMover) this.children.get(findTarget())).getSprite().skeleton : null;
	}

	/**
	 * Without a usable target, falls back to the spawn tile in pixels, with the tile row negated
	 * into the world y axis; e.g. tile (3, 5) gives (96, -160, 0).
	 */
	public final Vector3 getPosition() {
		return findTarget() >= 0 ? ((PathMover) this.children.get(findTarget())).getSprite().transform.getPosition() : new Vector3(this.tileX * 32.0f, -this.tileY * 32.0f, 0.0f);
	}
}
