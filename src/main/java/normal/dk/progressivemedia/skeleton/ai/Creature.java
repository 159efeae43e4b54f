/*
 * Loads a creature's placement and state from an int record and keeps its alive flag in step with
 * three scene actors: a walk actor while alive, a death actor after dying, and a temporary hit
 * flash. Each actor is centred on the creature's tile footprint, at 32 world units per tile with y
 * negated. The static activeCount is shared by all creatures: revive adds one, die subtracts one
 * only if the creature was alive, and enterCell subtracts one. A linked Territory's readyCount
 * goes up on enterCell and down on leaveCell. loadFromArray sets the alive flag, and updateState
 * then applies it.
 */
package normal.dk.progressivemedia.skeleton.ai;

import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.script.ScriptQueue;
import normal.dk.progressivemedia.skeleton.skin.Building;
import normal.dk.progressivemedia.skeleton.skin.Entity;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.Point2;

public class Creature extends Entity {

	protected int startState;
	/**
	 * Top-left tile of the footprint; width and height are in tiles.
	 */
	protected int tileX;
	protected int tileY;
	public int type;;
	protected int width;
	protected int height;
	protected int layer;
	protected int variant;
	public int energy;
	protected boolean alive;
	protected Actor flashModel;
	protected Actor walkModel;
	protected Actor deathModel;
	protected Building cell;
	public Territory world = null;

	private void clearDeathModel() {
		if (deathModel != null) {
			deathModel.detach();
			deathModel.dispose();
			deathModel = null;
		}
	}

	/**
	 * Reads ten consecutive ints in fixed order and returns the offset just past them, so records
	 * can be read back to back; offset 0 returns 10.
	 */
	public int loadFromArray(int[] data, int offset) {
		startState = data[offset++];
		tileX = data[offset++];
		tileY = data[offset++];
		width = data[offset++];
		height = data[offset++];
		layer = data[offset++];
		variant = data[offset++];
		type = data[offset++];
		energy = data[offset++];
		// The tenth value gives alive only when it equals 1 and GameMap has a theme slot for this
		// type.
		if (data[offset++] == 1 && GameMap.hasThemeSlot(type))
			alive = true;
		else
			alive = false;
		GameMap.assignRideSlot(this, type);
		return offset;
	}

	public void disposeModels() {
		if (walkModel != null) {
			walkModel.detach();
			walkModel.dispose();
			walkModel = null;
		}
		if (deathModel != null) {
			deathModel.detach();
			deathModel.dispose();
			deathModel = null;
		}
	}

	public final void showHitFlash(float z) {
		// An idle creature (alive, no walk actor) gets no flash at ground height z 0.
		if (isIdle() && z == 0.0f) return;
		if (flashModel != null) {
			flashModel.detach();
			flashModel.dispose();
		}
		flashModel = new Actor();
		flashModel.play(681, false);
		flashModel.attachTo(GameConfig.rootNode);
		flashModel.playLoop(166);
		// Centre of the footprint: tileX 2 and width 4 give 64 + 64 = 128.
		float px = (float) (tileX * 32 + (width * 32 >> 1));
		float py = (float) (-(tileY * 32 + (height * 32 >> 1)));
		flashModel.setPosition(px, py, z);
	}

	/**
	 * Drops all three actors; clearFlashModel also releases the script queue if a flash existed.
	 * leaveCell and its revive call undo both counters.
	 */
	public final void enterCell(Building cell) {
		alive = true;
		Creature.activeCount--;
		if (world != null) world.readyCount++;
		this.cell = cell;
		clearFlashModel();
		clearWalkModel();
		clearDeathModel();
	}

	public final void startWalkAnimation(boolean alwaysStartWalking) {
		// Rebuilds only when a walk actor already exists or the caller forces it.
		if (walkModel != null || alwaysStartWalking) {
			clearWalkModel();
			int baseFrame = getBaseFrame();
			int modelId = -1;
			// Row is the base frame plus one, and width picks the column; widths other than 4, 5,
			// 6 and 16 create no walk actor.
			switch (width) {
			case 4: modelId =  Creature.frameTable[baseFrame + 1][0]; break;
			case 5: modelId =  Creature.frameTable[baseFrame + 1][1]; break;
			case 6: modelId = Creature.frameTable[baseFrame + 1][2]; break;
			case 16: modelId =  Creature.frameTable[baseFrame + 1][3]; break;
			}
			if (modelId != -1) {
				walkModel = new Actor();
				walkModel.play(modelId, true);
				// Random quarter turn: 0, 90, 180 or 270.
				final int angle = GameUtils.randomRange(0, 3) * 90;
				walkModel.translate(0, 0, angle);
				walkModel.attachTo(GameConfig.rootNode);
				float x =  tileX * 32 + (width * 32)/2.0f;
				float y = -(tileY * 32 + (height * 32)/2.0f);
				walkModel.setPosition(x, y, 0);
			}
		}
	}

	public static int activeCount = 0;

	/**
	 * Indexed as frameTable[getBaseFrame() + 1][column for width].
	 */
	public static int[][] frameTable = new int[][]{
		{623, 624, 625, 626},
		{639, 624, 640, 641},
		{651, 624, 652, 653},
		{633, 624, 634, 635},
		{627, 624, 628, 629},
		{657, 624, 658, 659},
		{645, 624, 646, 647},
		{623, 624, 625, 626},
		{663, 624, 664, 665},
		{669, 624, 670, 671},
		{675, 624, 676, 677},
		{685, 624, 686, 687},
		{685, 624, 686, 687}
	};

	@Override
	public boolean accepts(int typeId) {
		return (typeId == 28) || super.accepts(typeId);
	}

	@Override
	public int getTypeId() {
		return 28;
	}

	public final void setCell(Building cell) {
		this.cell = cell;
	}

	public final int getStartState() {
		return startState;
	}

	public final void updateState() {
		// After loading, a live creature goes through revive, which adds to activeCount and always
		// starts a walk actor.
		if (alive) {
			revive();
		} else {
			die();
		}
	}

	public final void clearWalkModel() {
		if (walkModel != null) {
			walkModel.detach();
			walkModel.dispose();
			walkModel = null;
		}
	}

	public final void clearFlashModel() {
		if (flashModel != null) {
			flashModel.detach();
			flashModel.dispose();
			flashModel = null;
			// Runs only when a flash actor was actually removed.
			ScriptQueue.releaseAll();
		}
	}

	public final void leaveCell() {
		if (world != null) world.readyCount--;
		revive();
	}

	public void revive() {
		alive = true;
		clearDeathModel();
		startWalkAnimation(true);
		Creature.activeCount++;
	}

	public final void die() {
		// Only a live creature is subtracted, so repeated die calls leave the count unchanged.
		if (alive) Creature.activeCount--;
		alive = false;
		clearFlashModel();
		clearDeathModel();
		int modelId = -1;
		switch (width) {
		// Widths 4 and 5 share one death model.
		case 4:
		case 5: modelId =  620; break;
		case 6: modelId =  621; break;
		case 16: modelId = 622; break;
		}
		deathModel = new Actor();
		deathModel.play(modelId, true);
		deathModel.attachTo(GameConfig.rootNode);
		final int angle = GameUtils.randomRange(0, 3) * 90;
		deathModel.translate(0, 0, angle);
		deathModel.attachTo(GameConfig.rootNode);
		float x =  tileX * 32 + (width * 32)/2.0f;
		float y = -(tileY * 32 + (height * 32)/2.0f);
		deathModel.setPosition(x, y, 0);
		clearWalkModel();
	}

	public final boolean isArrived() {
		// The returned point is changed in place by subtract.
		final Vector3 delta = GestureTracker.getSecondaryWorldPoint();
		// Measures from the walk actor, else from the death actor; with neither, it returns false.
		if (walkModel != null) delta.subtract(walkModel.getPosition()); else {
			if (deathModel != null) delta.subtract(deathModel.getPosition());
			else return false;
		}
		// Half the smaller side in world units: width 4 and height 6 give min(128, 192) >> 1 = 64,
		// so a squared distance under 4096 counts as arrived and clears the flash.
		final int threshold = Math.min(width * 32, height * 32) >> 1;
		if (Math.abs(delta.lengthSquared()) < (threshold * threshold)) {
			clearFlashModel();
			return true;
		}
		return false;
	}

	public final boolean isAlive() {
		return alive;
	}

	public final boolean isIdle() {
		return (alive && walkModel == null);
	}

	public final Point2 getTilePos() {
		// Centre tile by integer halving: tileX 3 and width 5 give 5.
		return new Point2(tileX + (width >> 1),
						  tileY + (height >> 1));
	}

	public final Vector3 getWorldPos() {
		// The same centre in world units with y negated: tile 5 becomes 160.
		return new Vector3((tileX + (width >> 1)) * 32,
						   -(tileY + (height >> 1)) * 32,
						   0.0f);
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final int getTileX() {
		return tileX;
	}

	public final int getTileY() {
		return tileY;
	}

	public final int getTypeIndex() {
		return type;
	}

	public int getBaseFrame() {
		return GameMap.getThemeSlotById(type).getBaseFrame();
	}

	public final Building getCell() {
		return cell;
	}
	
}
