/*
 * Builds a framed bottom panel with a title, body area and close button, slides it up into view
 * and back down, and turns a confirmation result into a dismissal hook. buildPanel, or
 * buildWithTitle, which sizes the panel to the screen below the header, must run before the
 * transition, polling and render methods, since they use screen and window. Each poll takes the
 * superclass result or, when that is 0xFFFFFE, the widget tree's result, animates the slide while
 * state is 1 or 3, and in state 2 routes result 1 through onConfirm to onDismissed. Subclasses
 * hook in through onInit, onConfirm, onDismissed and onTimeout.
 */
package normal.dk.progressivemedia.skeleton.dialog;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.button.AnimatedWidget;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.SnapScroller;
import normal.dk.progressivemedia.skeleton.button.TextWidget;
import normal.dk.progressivemedia.skeleton.button.ToggleWidget;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

/**
 * Base modal dialog that draws a framed window, manages slide-in/slide-out transitions, and
 * forwards confirmation results from its content panel.
 */
public class BaseDialog extends TimedScreen {

	protected ToggleWidget screen;

	protected AnimatedWidget window;

	protected ToggleWidget body;

	protected TextWidget titleLabel;

	protected AnimatedButton closeButton;

	protected SnapScroller scroller = null;

	public final void buildWithTitle(String title2) {
		// Leaves the header strip plus an 8-pixel margin uncovered; for example, a design height
		// of 320 with a 40-pixel header gives a 272-pixel panel.
		final int panelHeight = GraphicsCanvas.designHeight - PanelRenderer.headerRect.height - 8;
		buildPanel(title2, panelHeight);
	}

	public final void buildPanel(String title2, int panelHeight) {
		super.reset();

		int width = (int) (GraphicsCanvas.designWidth - 8.0F);

		// Base container for everything rendered via panel frame sprites
		window = new AnimatedWidget(true, PanelRenderer.panelFrameIds, 0xFF, 4, GraphicsCanvas.designHeight - panelHeight, width, panelHeight);
		window.setOffset(0, 0, 0, PanelRenderer.getFrameExtentY(PanelRenderer.panelFrameIds));

		titleLabel = new TextWidget(10, 4, window.getWidth(), FontMetrics.lineHeight[6], 0, title2, 6);
		titleLabel.setStyle(0);
		window.addChild(titleLabel);

		// Body panel displays content and acts as background visual
		body = new ToggleWidget(4, titleLabel.getBottom() + 8, width - 8, panelHeight - titleLabel.getBottom() - 12);
		body.setVisible(true);
		window.addChild(body);

		// Close button near the right edge of the header
		closeButton = new AnimatedButton(false, null, -1, 0xEB, 0xEB, 0xEB, window.getWidth() - 24, 24);
		// The value 1 here matches the result that pollResult treats as confirmation in state 2.
		closeButton.setColorAt(1, 1, 0x83); // Closes overlay
		window.addChild(closeButton);

		screen = new ToggleWidget();
		screen.addChild(window);
		// Starts the tree one design height down, off screen; beginTransitionIn slides it to
		// offset 0, where the window's own y puts it flush with the bottom edge.
		screen.setAbsolutePosition(0, GraphicsCanvas.designHeight);
		screen.setVisible(true);
	}

	@Override
	public void dispose() {
		super.dispose();
		window = null;
		body = null;
		titleLabel = null;
		scroller = null;
		closeButton = null;
		screen.dispose();
		screen = null;
	}

	@Override
	public final void beginTransitionIn() {
		// onInit runs before the superclass starts the transition, so subclass setup such as
		// showing a banner happens first.
		onInit();
		super.beginTransitionIn();
		baseY = (int) screen.getPosition().y;
		offset = 0;
	}

	@Override
	public int pollResult() {
		int smooth = 250;

		int result = super.pollResult();

		if (result == 0xFFFFFE) {
			result = screen.updateTree();
		}

		switch (state) {
		case 1:
			while (true) {
				timer -= GameMain.frameDelta;
				if (timer <= 0) {
					timer = 0;
					state = 2;
					// On the last step the position snaps exactly to offset rather than going
					// through smoothStep.
					screen.setAbsolutePosition(screen.getScreenX(), offset);
					break;
				}

				// The fraction done is 1 - timer/250; with timer at 125, smoothStep gets 0.5.
				int y = (int) GameUtils.smoothStep(baseY, offset, 1.0F - ((float) timer / 250.0F));
				screen.setAbsolutePosition(screen.getScreenX(), y);
				break;
			}
			break;
		case 2:
			switch (result) {
			case 1:
				onConfirm();
			default:
				break;
			}
			break;
		case 3:
			// smooth is min(250, timer) taken before this frame's decrement, so while the timer is
			// above 250 the fraction stays 0 and the panel holds at baseY.
			if (timer <= smooth) {
				smooth = timer;
			}

			timer -= GameMain.frameDelta;
			if (timer <= 0) {
				timer = 0;
				state = 0;
				screen.setAbsolutePosition(screen.getScreenX(), offset);
				onTimeout();
			} else {
				int y = (int) GameUtils.smoothStep(baseY, offset, 1.0F - ((float) smooth / 250.0F));
				screen.setAbsolutePosition(screen.getScreenX(), y);
			}
			break;
		default:
			break;
		}

		return result;
	}

	public void onInit() {
	}

	@Override
	public void beginTransitionOut() {
		super.beginTransitionOut();
		baseY = (int) screen.getPosition().y;
		// Slides down by the window's height, which puts the window's top at the bottom edge.
		offset = window.getHeight();
	}

	@Override
	public void tick() {
		window.render();
	}

	public void onConfirm() {
		onDismissed();
	}

	public final int getColumnWidth() {
		// Integer division: a 472-pixel window gives 157.
		return window.getWidth() / 3;
	}

	public void onTimeout() {
	}
	
	public void onDismissed(){};

}
