package large.dk.progressivemedia.skeleton.game;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.skeleton.actor.TiledEntity;

/**
 * Debug tile that draws its own type label followed by the boredom and bins values, one line each.
 */
public final class AttributeTile extends TiledEntity {

	private int boredom;
	private int bins;

	/**
	 * Registry type id.
	 */
	public static int typeId() {
		return 26;
	}

	/**
	 * Match super class or own type id.
	 */
	@Override
	public final boolean accepts(int typeId) {
		// Matched against the static typeId(), so accepts() and getKind() both answer 26.
		if (typeId == typeId()) {
			return true;
		}

		return super.accepts(typeId);
	}

	/**
	 * Get kind of an object.
	 */
	@Override
	public final int getKind() {
		return 26;
	}

	/**
	 * Draw the debug lines starting at the given line position and return the
	 * position below them.
	 */
	@Override
	public final int drawDebugInfo(int y) {
		TextRenderer.drawText(
			2,
			y,
			"AttributeTile:",
			0);
		
		// Every line advances by glyphHeight[12], the same font height used for each line below.
		y += FontTable.glyphHeight[12];
		
		TextRenderer.drawText(
			2,
			y,
			"boredom -> " + boredom,
			0);
		
		y += FontTable.glyphHeight[12];
		
		TextRenderer.drawText(
			2,
			y,
			"bins -> " + bins,
			0);
	
		y += FontTable.glyphHeight[12];

		// Three lines were drawn, so the result is the input plus three times glyphHeight[12].
		return y;
	}

}
