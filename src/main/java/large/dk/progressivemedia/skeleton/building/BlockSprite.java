/*
 * Shows a Kiosk as one animated sprite covering a block of tiles. init places the sprite at the
 * centre of the block's footprint and registers this entity on every covered tile of GameMap,
 * while detach releases the sprite before the inherited detach.
 */
package large.dk.progressivemedia.skeleton.building;

import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.skeleton.actor.TiledEntity;
import large.dk.progressivemedia.skeleton.attraction.Kiosk;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game2.StateInGame;

public final class BlockSprite extends TiledEntity {
	public Kiosk block;

	protected AnimatedModel sprite;

	/**
	 * Holds the kiosk's model id while a sprite exists; detach sets it to -1.
	 */
	public int tileId;

	@Override
	public final void detach() {
		// Without a sprite, detach only runs the inherited step and tileId keeps its value.
		if (sprite != null) {
			sprite.detach();
			sprite.clear();
			sprite = null;
			tileId = -1;
		}
		super.detach();
	}

	public final void init(Kiosk block, int x, int y) {
		super.setTile(x, y);
		this.block = block;
		sprite = new AnimatedModel();
		sprite.startAnim(block.mapModel, true);
		sprite.attachTo(StateInGame.scene);
		// Tiles are 32 units: a 2x2 block at tile (3,4) lands at x 96+32=128, y -(128+32)=-160.
		sprite.translate(
			(tileX * 32) + ((block.width * 32) >> 1),
			-((tileY * 32) + ((block.height * 32) >> 1)),
			0.1f
		);

		tileId = block.mapModel;

		// Register the sprite on every tile the block covers
		for (int dx = 0; dx < block.width; dx++) {
			for (int dy = 0; dy < block.height; dy++) {
				GameMap.addItem(
					tileX + dx,
					tileY + dy,
					this
				);
			}
		}
	}

	@Override
	public final boolean accepts(int type) {
		return type == 2 ? true : super.accepts(type);
	}

	@Override
	public final int getKind() {
		return 2;
	}

	public final AnimatedModel getSprite() {
		return sprite;
	}

	public final void setSprite(AnimatedModel sprite) {
		this.sprite = sprite;
	}
}
