/*
 * Places up to four directional actors on one tile, one for each side bit of a type mask, and
 * counts each placement call in pukeCount. onTick adds active frame time, and at 60000 it asks
 * GameMap to remove the type-11 object at the tile. The id 11 links staticTypeId, getTypeId,
 * accepts and that removal. logTileInfo prints the count in the tile's debug text.
 */
package normal.dk.progressivemedia.skeleton.ai;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.skin.Tile;

public final class Puke extends Tile {

	private int ticks = 0;
	/**
	 * Slots are indexed through GameMap.connectionIndex, not by side bit.
	 */
	private Actor[] models = new Actor[4];
	public byte pukeCount;
	public int blockedSides;

	public static int staticTypeId() {
		return 11;
	}

	@Override
	public final void onTick() {
		ticks += GameMain.activeDelta;
		if (ticks >= 60000) {
			GameMap.removeObjectAt(tileX, tileY, 11, true);
		}
	}

	public Puke() {
		// Builds at tile 0,0 with no actors and no map registration.
		super(0, 0);
		selected = true;
	}

	@Override
	public final void reset() {
		// Frees every actor and empties its slot so placeModels can fill it again.
		super.reset();
		for (int i = 0; i < 4; i++) {
			if (models[i] != null) {
				models[i].detach();
				models[i].dispose();
				models[i] = null;
			}
		}
	}

	public Puke(int x, int y, int type) {
		super(x, y);
		// Starts at 0; placeModels raises it to 1 before the tile is added to the map.
		pukeCount = 0;
		placeModels(type);
		GameMap.addObject(x, y, this);
		selected = true;
	}

	@Override
	public final boolean accepts(int typeId) {
		return (typeId == 11) || super.accepts(typeId);
	}

	@Override
	public final int getTypeId() {
		return 11;
	}

	/**
	 * Bits 0..3 of type select sides; a side is skipped when its bit is clear or set in
	 * blockedSides. Each side's rotation and slot come from its own bit.
	 */
	public final void placeModels(int type) {
		// Counts every call, even when no side gets an actor.
		pukeCount++;
		for (int i = 0; i < 4; i++) {
			if ((type & (1 << i)) == 0 || (blockedSides & (1 << i)) != 0)
				continue;
			// Bit 0 turns 270, bit 1 turns 180, bit 2 turns 90, and bit 3 stays at 0; type 0x05
			// places sides at 270 and 90.
			float rot = 0f;
			switch (1 << i) {
			case 0x01:
				rot = 270;
				break;
			case 0x02:
				rot = 180;
				break;
			case 0x04:
				rot = 90;
				break;
			default:
			}
			// The slot comes from connectionIndex for the loop bit; a filled slot ends the loop early.
			final int rotIndex = GameMap.connectionIndex[1 << i];
			if (models[rotIndex] != null) return;
			models[rotIndex] = new Actor();
			models[rotIndex].playBlended(330, true, 16.0f);		
			models[rotIndex].attachTo(GameConfig.rootNode);
			// Tile centre, with a small z lift of 0.02.
			models[rotIndex].setPosition(tileX * 32 + 16.0f, -(tileY * 32 + 16), 0.02f);
			models[rotIndex].translate(0, 0, rot);
		}
	}

	/**
	 * Position of the first filled slot in index order, or null when none is filled.
	 */
	public final Vector3 getTransform() {
		for (int i = 0; i < 4; i++)
			if (models[i] != null) return models[i].getPosition();
		return null;
	}

	@Override
	public final int logTileInfo(int y) {
		
		// Draws two lines from y and returns y moved down by two line heights, so the caller can
		// keep drawing below.
		GraphicsCanvas.drawString(2, y, "Puke:", 0);
		y += FontMetrics.lineHeight[12];
		
		GraphicsCanvas.drawString(2, y, "amount -> " + pukeCount, 0);
		y += FontMetrics.lineHeight[12];
		
		return y;
	}
}
