/*
 * Side panel that shows one item as a framed texture beside a text box, with a header button.
 * showItem picks the texture, sets the text and sizes everything from that texture. renderTree
 * draws the frames and the texture only once an item is chosen.
 */
package xlarge.dk.progressivemedia.skeleton.dialogs;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.SpriteWidget;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.skeleton.widget.TextPanel;

public final class ItemInfoScreen extends SpriteWidget {

	/**
	 * -1 means no item is shown. Otherwise this is also the texture id used for sizing and
	 * drawing.
	 */
	protected int selectedIndex;
	protected TextPanel infoPanel;
	protected StateButton headerBar;

	public ItemInfoScreen() {

		super(true, null, 255, 0, 0, Graphics.designWidth, Graphics.designHeight);
		this.selectedIndex = -1;
		this.infoPanel = new TextPanel(0, 0, Graphics.designWidth, Graphics.designHeight);
		this.infoPanel.addText("", 4, false, false);
		this.infoPanel.setPaddingX(16);
		this.infoPanel.setPaddingY(16);
		this.addChild(this.infoPanel);
		this.headerBar = new StateButton(false, 233, 0, 0);
		this.headerBar.setColorStop(1, 0, 131);
		this.addChild(this.headerBar);
		// The horizontal padding is reset to a quarter of the header bar's width once the bar
		// exists.
		this.infoPanel.setPaddingX(this.headerBar.getWidth() >> 2);
		this.infoPanel.setCenterVertically(true);
		this.infoPanel.setPaddingY(16);

	}

	@Override
	public final void destroy() {

		super.destroy();

	}

	public final void showItem(int index, String text) {

		selectedIndex = index;
		infoPanel.getItem(0).setText(text);
		infoPanel.initialize();
		infoPanel.resetScroll();
		headerBar.setPressed(true);
		// Sizes come from the item texture and the screen width. For a panel height H, the text
		// box is H - 64 tall and is placed at (H - (H - 64)) >> 1 = 32, leaving 32 above and
		// below.
		setHeight(TextureManager.getHeight(selectedIndex) - 16);
		setWidth(Graphics.designWidth - SkinRenderer.menuArea.width - (headerBar.getWidth() >> 1) - 16);
		infoPanel.setX(TextureManager.getWidth(selectedIndex) - 16);
		infoPanel.setWidth(getWidth() - infoPanel.getX() - (headerBar.getWidth() >> 1) - 16);
		infoPanel.setHeight(getHeight() - 64);
		infoPanel.setY((getHeight() - infoPanel.getHeight()) >> 1);
		// The header bar sits on the right edge, level with the middle of the text box.
		headerBar.setPositionRaw(getWidth(), infoPanel.getY() + (infoPanel.getHeight() >> 1));

	}

	public final void setHighlighted(boolean v) {

		headerBar.setPressed(v);

	}

	@Override
	public final int computeFocus() {

		return super.computeFocus();

	}

	@Override
	public final void renderTree() {

		// Frames are drawn before the children, so they appear behind them.
		if (this.selectedIndex != -1) {
			SkinRenderer.drawFrame9(SkinRenderer.frameTiles, 255, this.getAbsoluteX(), this.getAbsoluteY(), this.getWidth(), this.getHeight());
			SkinRenderer.drawFrame9(SkinRenderer.sliderTiles, 255, this.infoPanel.getAbsoluteX(), this.infoPanel.getAbsoluteY(), this.infoPanel.getWidth(), this.infoPanel.getHeight());
			TextureManager.draw(this.selectedIndex, this.getInnerX(), this.getAbsoluteBottom());
		}
		super.renderTree();

	}

	public final void fadeHeader() {

		headerBar.triggerFade();

	}

}
