package large.dk.progressivemedia.skeleton.game;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.skeleton.actor.TiledEntity;

/**
 * Tile with no fields of its own; its debug output is just the type label.
 */
public final class BlockTile extends TiledEntity {

	/**
	 * Constructor.
	 */
	public BlockTile() {
		return;
	}

	/**
	 * Constructor.
	 */
	public BlockTile(int tileX, int tileY) {
		super(tileX, tileY);
		return;
	}

	/**
	 * Match super class or own type id.
	 */
	@Override
	public final boolean accepts(int typeId) {
		// The type id 25 is written inline here and again in getKind(); both must change together.
		if (typeId == 25) {
			return true;
		}

		return super.accepts(typeId);
	}

	/**
	 * Get kind of an object.
	 */
	@Override
	public final int getKind() {
		return 25;
	}

	/**
	 * Draw the debug line at the given line position and return the position
	 * below it.
	 */
	@Override
	public final int drawDebugInfo(int y) {
		
		TextRenderer.drawText(
			2,
			y,
			"BlockTile:",
			0);
		
		// One line was drawn, so the caller continues at the input plus glyphHeight[12].
		y += FontTable.glyphHeight[12];

		return y;
	}

}
