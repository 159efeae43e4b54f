/*
 * Draws one carousel tile for an entity. It draws a frame texture that depends on the entity's
 * state, the entity's map model scaled inside the frame, and an extra badge when the entity cannot
 * be entered, and then renders the child widgets over all of it. The frame is drawn 10 pixels left
 * of and 6 pixels above the widget's absolute position.
 */
package xlarge.dk.progressivemedia.skeleton.actions;

import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.skeleton.entity2.Entity;
import xlarge.dk.progressivemedia.skeleton.particles.ParticleEffect;
import xlarge.dk.progressivemedia.skeleton.widget.CarouselItem;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;

public final class StoreItemIcon extends CarouselItem {
	public int index;
	public Entity item;
	public ParticleEffect particleEffect;
	boolean selected;

	public StoreItemIcon(int idx, Entity it, int width, int height) {
		// The base size is fixed at 138 by 109, whatever width and height are passed in.
		super(138, 109);
		index = idx;
		item = it;
		selected = false;
	}

	@Override
	public final void destroy() {
		particleEffect = null;
		item = null;
		super.destroy();
	}

	@Override
	public final void renderTree() {
		int ax = getAbsoluteX();
		int ay = getAbsoluteY();
		int it = item.mapModel;
		int drawX = ax - 10;
		int drawY = ay - 6;
		// Frame texture choice: a waiting entity uses 300 or 301, one that cannot be entered uses
		// 302 or 303, and any other uses 298 or 299. Within each pair the lower id is used while
		// selected.
		TextureManager
				.draw(item.isWaiting() ? selected ? 300 : 301 : !item.canEnter() ? selected ? 302
						: 303
						: selected ? 298 : 299, drawX, drawY);
		SkinRenderer.drawScaled(it, drawX + 10,
				drawY + 128 - 18, 65536, 0.0F, 1.0F);

		if (!item.canEnter()) {
			// The badge sits 27 pixels in from the widget's bottom-right corner, measured from the
			// display width and height.
			TextureManager
					.draw(295,
							getDisplayWidth()
									+ ax
									- 23
									- 4,
							getDisplayHeight()
									+ ay
									- 23
									- 4);
		}
		super.renderTree();
	}
}
