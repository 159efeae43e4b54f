/*
 * Shows a three-button menu bar and a close button inside a panel that slides vertically, and
 * points the camera at the park office around it. pollAction uses the base result, or the slider's
 * event when that result is 16777214, and then runs the same states as the options bar. State 1
 * eases in and enters state 2, state 2 switches panels on button events while not paused, and
 * state 3 eases back and ends in state 0. beginEnter and beginExit set the slide's start and end
 * heights, and beginExit also moves the camera.
 */
package large.dk.progressivemedia.skeleton.menu;

import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.button.AnimatedWidget;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.button.ToggleWidget;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

public final class SlideMenuScreen extends ScreenState {
	private ToggleWidget slider;
	private AnimatedWidget menuPanel;
	public Button nextButton;
	public Button prevButton;
	
	@Override
	public final void reset() {
		int fontSize = (int) (TextRenderer.designWidth - 12.0F);
		this.menuPanel = new AnimatedWidget(true, MenuLayout.buttonBgFrames, 255, 6, TextRenderer.designHeight - 70, fontSize, 140);
        
		// The buttons are offset by a fifth of the panel width around its centre. For example, a
		// width of 500 puts them at 150, 250 and 350.
		int fontHeight = this.menuPanel.getWidth() / 5;
		int x = this.menuPanel.getWidth() >> 1;
		
		this.prevButton = new Button(false, 199, x - fontHeight, 0);
		// The second setEvent argument (the event code), 0 to 3 across these widgets, lines up with the action codes
		// that pollAction switches on.
		this.prevButton.setEvent(1, 0, 131);
		
		this.nextButton = new Button(false, 198, x, 0);
		this.nextButton.setEvent(1, 1, 131);
		
		Button button2 = new Button(false, 200, x + fontHeight, 0);
		button2.setEvent(1, 2, 131);
		
		this.menuPanel.addChild(this.prevButton);
		this.menuPanel.addChild(this.nextButton);
		this.menuPanel.addChild(button2);
		
		// Close button with event 3, set 35 in from the right edge.
		Button divider = new Button(false, null, -1, 235, 235, 235, this.menuPanel.getWidth() - 35, 35);
		divider.setEvent(1, 3, 131);
		this.menuPanel.addChild(divider);
		
		this.menuPanel.setVisible(true);
		this.slider = new ToggleWidget();
		this.slider.addChild(this.menuPanel);
		this.slider.setAbsolutePosition(0, TextRenderer.designHeight >> 1);
		this.slider.setVisible(true);
	}
	
	@Override
	public final void release() {
	    super.release();
		this.slider.dispose();
		this.slider = null;
	}
	
	@Override
	public final void beginExit() {
		super.beginExit();
		
		Vector3 k = GameMap.parkOffice.getSprite().getCenter();
		// With slot 4 active, the focus point is raised 50 rather than 35 on z above the office
		// centre, and the last two arguments are larger.
		if (GameMap.parkOffice.isSlotActive(4)) {
			StateInGame.engine.focusOn(k.x, k.y, k.z + 50.0F, 0.0F, -1.0F, 0.8F, 450.0F);
		} else {
			StateInGame.engine.focusOn(k.x, k.y, k.z + 35.0F, 0.0F, -1.0F, 0.6F, 300.0F);
		}
		
		// The exit slide starts from the current height and ends at y 0.
		this.startY = (int)this.slider.getAbsolutePosition().y;
		this.shakeAmount = 0;
	}
	
	@Override
	public final int pollAction() {
		int n = super.pollAction();
		if (n == 16777214) {
			n = this.slider.updateAndGetEvent();
		}
		
		switch (this.state) {
		case 2:
			
			if (!GameMain.isPaused()) {
				// A real action as the touch is released claims the input. Codes 16777214 and
				// 16777215 are not real actions.
				if (TouchTracker.isTouchReleased() && (n != 16777214 && n != 16777215)) {
				    GameConfig.inputClaimed = true;
				}
				
				switch (n) {
				case 0:
					GameScreen.switchPanel(9, 2);
					break;
				case 1:
					GameScreen.switchPanel(8, -1);
					break;
				case 2:
					GameScreen.switchPanel(10, 2);
					break;
				case 3:
					// Closing returns to panel 0, leaves the state, and refocuses on the office
					// centre with no z offset.
					GameScreen.switchPanel(0, -1);
					StateInGame.exitState();
					final Vector3 k = GameMap.parkOffice.getSprite().getCenter();
					StateInGame.engine.focusOn(k.x, k.y, k.z, 500.0f, true);
					break;
				}
			}
			break;
			
		case 1:
			// slide the panel in
			this.timer -= GameMain.frameDelta;
			// The timer counts down by frame time. At zero the panel snaps to shakeAmount and
			// state 2 begins.
			if (this.timer <= 0) {
				this.timer = 0;
				this.state = 2;
				this.slider.setAbsolutePosition(this.slider.getAbsoluteX(), this.shakeAmount);
			} else {
				// Progress is 1 minus timer/250, so a timer of 50 gives 0.8.
				final int integerY = (int)CommonUtils.smoothStep(this.startY, this.shakeAmount, 1.0f - this.timer / 250.0f);
				this.slider.setAbsolutePosition(this.slider.getAbsoluteX(), integerY);
			}
			break;
			
		case 3:
			// slide the panel out
			final int n2 = (this.timer > 250) ? 250 : this.timer;
			this.timer -= GameMain.frameDelta;
			if (this.timer <= 0) {
				this.timer = 0;
				this.state = 0;
				this.slider.setAbsolutePosition(this.slider.getAbsoluteX(), this.shakeAmount);
			} else {
				final int integerY2 = (int)CommonUtils.smoothStep(this.startY, this.shakeAmount, 1.0f - n2 / 250.0f);
				this.slider.setAbsolutePosition(this.slider.getAbsoluteX(), integerY2);
			}
			break;
		}
		return n;
	}
	
	@Override
	public final void beginEnter() {
		super.beginEnter();
		// The entry slide runs from the current height to half the design height.
		this.startY = (int)this.slider.getAbsolutePosition().y;
		this.shakeAmount = TextRenderer.designHeight >> 1;
	}
	
	@Override
	public final void tick() {
		// Draws the panel tree built in reset.
		this.menuPanel.renderTree();
	}
}
