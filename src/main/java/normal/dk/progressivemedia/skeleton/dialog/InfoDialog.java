/*
 * Shows a single close button in the bottom-right corner on a root held in static fields, slides
 * that root from half the design height up to 0 and back, and pops the flow mode when the button
 * yields result 0. reset must run before the other methods, which all use root or closeButton.
 */
package normal.dk.progressivemedia.skeleton.dialog;

import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.button.ToggleWidget;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

/**
 * Lightweight overlay with a single close button that slides in over the lower half of the screen.
 */
public final class InfoDialog extends TimedScreen {

	private static ToggleWidget root;

	private static AnimatedButton closeButton;

	@Override
	public final void reset() {
		root = new ToggleWidget();

		closeButton = new AnimatedButton(false, null, 0xCD, 0xDD, 0xDD, 0xDD, 0, 0);
		closeButton.setColorAt(1, 0, 0x83);
		// Places the button 4 pixels in from the right and bottom edges of the design area, using
		// its own measured size.
		closeButton.setAbsolutePosition(GraphicsCanvas.designWidth - closeButton.getWidth() - 4, GraphicsCanvas.designHeight - closeButton.getHeight() - 4);

		root.addChild(closeButton);
		root.setVisible(true);
		root.setAbsolutePosition(0, GraphicsCanvas.designHeight >> 1);
	}

	@Override
	public final void dispose() {
		super.dispose();

		root.dispose();
		root = null;
	}

	@Override
	public final void beginTransitionIn() {
		super.beginTransitionIn();

		closeButton.setActive(true);

		baseY = (int) root.getPosition().y;
		offset = 0;
	}

	@Override
	public final int pollResult() {
		int smooth = 250;

		int result = super.pollResult();

		if (result == 0xFFFFFE) {
			result = root.updateTree();
		}

		switch (state) {
		case 1:
			while (true) {
				timer -= GameMain.frameDelta;
				// Unlike BaseDialog, the final step still goes through smoothStep with timer 0, so
				// the fraction is exactly 1.
				if (timer <= 0) {
					timer = 0;
					state = 2;
				}

				int y = (int) GameUtils.smoothStep(baseY, offset, 1.0F - ((float) timer / 250.0F));
				root.setAbsolutePosition(root.getScreenX(), y);
				break;
			}
			break;
		case 2:
			switch (result) {
			// Result 0 is the value given to the close button in reset.
			case 0:
				beginTransitionOut();
				GameConfig.popMode();
			default:
				break;
			}

			break;
		case 3:
			timer -= GameMain.frameDelta;
			if (timer <= 0) {
				timer = 0;
				state = 0;
			}

			// Here the timer is decremented first, so smooth is min(250, remaining timer) and
			// reaching zero gives a fraction of 1, landing on offset; no timeout hook runs.
			if (timer <= smooth) {
				smooth = timer;
			}

			int y = (int) GameUtils.smoothStep(baseY, offset, 1.0F - ((float) smooth / 250.0F));
			root.setAbsolutePosition(root.getScreenX(), y);
			break;
		default:
			break;
		}

		return result;
	}

	@Override
	public final void beginTransitionOut() {
		super.beginTransitionOut();

		baseY = (int) root.getPosition().y;
		offset = GraphicsCanvas.designHeight >> 1;
	}

	@Override
	public final void tick() {
		root.render();
	}

}
