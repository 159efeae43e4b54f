/*
 * Places path tiles on the map grid and keeps each one's sprite matched to its linked neighbours.
 * create links the four side neighbours of kind 17, registers the new tile, then stores which
 * sides changed a neighbour's frame in bits. applyFrame turns the low four bits of bits into a
 * frame index and, when spawning, replaces the tile's model with one playing FRAME_INDEX[frame].
 * Bit 1 stands for column-1, 2 for row-1, 4 for column+1 and 8 for row+1.
 */
package large.dk.progressivemedia.skeleton.building;

import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.skeleton.actor.TiledEntity;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game2.StateInGame;

public final class Tile extends TiledEntity {

	/**
	 * Owned by the tile. It is created only when applyFrame runs with spawn set, and released by
	 * detach or by the next spawning applyFrame.
	 */
	private AnimatedModel model;
	public int frame;
	public int bits;

	/**
	 * Indexed by frame, whose largest value is offset 10 plus 6, so 17 entries cover every frame
	 * applyFrame can pick.
	 */
	private final static int[] FRAME_INDEX = {
		322, 322, 323, 322, 322, 323, 323, 324, 325, 326, 327, 328, 329, 328, 328, 329, 329
	};

	// region Construction / Factory
	private Tile(int column, int row) {
		super(column, row);
		model = null;
		frame = 0;
		bits = 0;
	}

	public Tile() {
		super(0, 0);
	}

	/**
	 * Sets the neighbour's bit for the side facing the new tile and recomputes its frame. If the
	 * frame does not move, the bit is cleared again, so a link is kept only when it changes the
	 * neighbour. Off-map or empty cells return false.
	 */
	private static boolean linkNeighbor(int column, int row, int direction, boolean spawn) {
		boolean changed = false;
		if (column < 0 || column >= GameMap.mapWidth) {
			return false;
		}
		if (row < 0 || row >= GameMap.mapHeight) {
			return false;
		}
		TiledEntity neighbor = GameMap.findItem(column, row, 17);
		if (neighbor != null) {
			// The cast relies on every kind-17 item on the map being a Tile.
			Tile neighborTile = (Tile) neighbor;
			neighborTile.onStep(direction);
			int oldFrame = neighborTile.frame;
			// Frames of 11 and above were chosen with the offset, so they are recomputed with
			// direction 8 and without a new model.
			if (oldFrame < 11) {
				neighborTile.applyFrame(1, spawn);
			} else {
				neighborTile.applyFrame(8, false);
			}
			if (oldFrame != neighborTile.frame) {
				changed = true;
			} else {
				neighborTile.onFrame(direction);
			}
		}
		return changed;
	}

	/**
	 * Returns null when the cell carries occupancy flag 65536. Neighbours are linked before the
	 * tile is added to the map. Only direction 8 changes the frame choice in applyFrame.
	 */
	public static Tile create(int column, int row, int direction, boolean spawn) {
		if (GameMap.hasOccupancyFlag(column, row, 65536L)) {
			return null;
		}
		Tile tile = new Tile(column, row);
		int mask = 0;
		if (linkNeighbor(column - 1, row, 4, spawn)) {
			mask |= 1;
		}
		if (linkNeighbor(column + 1, row, 1, spawn)) {
			mask |= 4;
		}
		if (linkNeighbor(column, row - 1, 8, spawn)) {
			mask |= 2;
		}
		if (linkNeighbor(column, row + 1, 2, spawn)) {
			mask |= 8;
		}
		GameMap.addItem(column, row, tile);
		tile.onStep(mask);
		tile.applyFrame(direction, spawn);
		return tile;
	}
	// endregion

	// region Lifecycle
	private void applyFrame(int direction, boolean spawn) {
		// Only the four side bits and the sign bit take part. Any value with the sign bit set, or
		// with no matching case such as 0, 7 or 15, leaves frame unchanged.
		int facing = bits & 0x8000000F;
		// Direction 8 shifts the straight and end frames by 10. For example, bits 5 (both column
		// neighbours) gives frame 2, or 12 with direction 8, while the corner values 3, 6, 9 and
		// 12 ignore the offset.
		int offset = direction == 8 ? 10 : 0;

		switch (facing) {
			case 0x00000001:
				frame = offset + 5;
				break;
			case 0x00000002:
				frame = offset + 3;
				break;
			case 0x00000003:
				frame = 10;
				break;
			case 0x00000004:
				frame = offset + 6;
				break;
			case 0x00000005:
				frame = offset + 2;
				break;
			case 0x00000006:
				frame = 9;
				break;
			case 0x00000008:
				frame = offset + 4;
				break;
			case 0x00000009:
				frame = 8;
				break;
			case 0x0000000A:
				frame = offset + 1;
				break;
			case 0x0000000C:
				frame = 7;
				break;
			default:
				break;
		}

		// Without spawn only frame is updated, which linkNeighbor uses to test for a change
		// without touching any model.
		if (!spawn) {
			return;
		}

		if (model != null) {
			model.detach();
			model.clear();
			model = null;
		}

		model = new AnimatedModel();
		model.startAnim(FRAME_INDEX[frame], true);
		model.attachTo(StateInGame.scene);
		// Puts the model at the centre of its 32-pixel cell, with y negated; column 2, row 3 lands
		// at (80, -112).
		model.translate(tileX * 32 + 16.0f, -(tileY * 32 + 16), 0.0f);
	}

	@Override
	public void detach() {
		// Releases the model before the base detach so it does not stay attached to the scene.
		if (model != null) {
			model.detach();
			model.clear();
			model = null;
		}
		super.detach();
	}
	// endregion

	// region Type / Rendering
	@Override
	public boolean accepts(int type) {
		return type == 17 || super.accepts(type);
	}

	@Override
	public int getKind() {
		return 17;
	}

	@Override
	public int drawDebugInfo(int screenOffset) {
		return super.drawDebugInfo(screenOffset);
	}
	// endregion

	@Override
	public void onStep(int direction) {
		// Sets side bits; onFrame clears the same bits, and other bits are left as they are.
		bits = bits | direction;
	}

	@Override
	public void onFrame(int direction) {
		bits = bits & ~direction;
	}
}
