/*
 * Builds the options bar: six evenly spaced buttons, a close button and a ticker message box
 * inside a root panel that slides vertically. pollAction takes the base result and, when that
 * result is 16777214, uses the root panel's event instead. It rebuilds the ticker labels when
 * dirty, then drives a state machine: state 1 eases the panel toward shakeAmount and then enters
 * state 2, state 2 dispatches button events while the game is not paused, and state 3 eases it
 * back and ends in state 0. beginEnter and beginExit set the start and end heights of each slide,
 * and a static ad controller is shown or hidden around them.
 */
package large.dk.progressivemedia.skeleton.menu;

import large.dk.progressivemedia.platform.ads.BurstlyAdController;
import large.dk.progressivemedia.platform.ads.AdManager;
import large.dk.progressivemedia.platform.ads.CodeTable;
import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.button.AnimatedWidget;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.button.TitleBar;
import large.dk.progressivemedia.skeleton.button.ToggleWidget;
import large.dk.progressivemedia.skeleton.game.AccountStore;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.ipsp.EATicker;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

public final class OptionsMenuScreen extends ScreenState {
	/**
	 * Static, so every instance shares one ad controller; it is created on the first beginExit.
	 */
	private static BurstlyAdController sharedLoader;
	
	private ToggleWidget rootPanel;
	private AnimatedWidget itemList;
	private TitleBar messageBox;
	private ObjectList items;
	// never assigned, so the sign-in sync in pollAction does not run
    private Button facebookToggle;
    Button facebookButton;
    private Button notificationButton;

	static {
		OptionsMenuScreen.sharedLoader = null;
	}
	
	public OptionsMenuScreen() {
		this.items = null;
	}
	
	@Override
	public final void reset() {
		int fontSize = (int) (TextRenderer.designWidth - 12.0F);
		// The bar height is the font-12 glyph height plus 47, so a glyph 20 high gives 67. The
		// close button and the message box are placed from this value.
		int frameHeight = FontTable.glyphHeight[12] + 47;
		
		this.itemList = new AnimatedWidget(true, MenuLayout.buttonBgFrames, 255, 6, TextRenderer.designHeight - frameHeight, fontSize, frameHeight);
		this.itemList.setOffsets(0, 0, 0, MenuLayout.getFrameHeight(MenuLayout.buttonBgFrames));
		
		ObjectList v = new ObjectList();
		// The second setEvent argument of each button is the code that the state 2 switch in
		// pollAction dispatches on.
		this.facebookButton = new Button(false, null, GameScreen.panelId(11), -1, 221, 221, 0, 0);
		this.facebookButton.setEvent(1, 1, 131);
		v.push(this.facebookButton);
		
		Button helpButton = new Button(false, null, 195, -1, 221, 221, 0, 0);
		helpButton.setEvent(1, 0, 131);
		v.push(helpButton);
		
		Button button3 = new Button(false, null, GameScreen.panelId(14), -1, 221, 221, 0, 0);
		button3.setEvent(1, 2, 131);
		v.push(button3);
		
		Button button4 = new Button(false, null, GameScreen.panelId(0), -1, 221, 221, 0, 0);
		button4.setEvent(1, 4, 131);
		v.push(button4);
		
		Button controls = new Button(false, null, GameScreen.panelId(32), -1, 221, 221, 0, 0);
		controls.setEvent(1, 8, 131);
		v.push(controls);
		
		this.notificationButton = new Button(false, null, GameScreen.panelId(33), -1, 221, 221, 0, 0);
		this.notificationButton.setEvent(1, 9, 131);
		// The label follows the stored toggle at build time, and case 9 in pollAction reads it
		// again after each flip.
		this.notificationButton.setLabelId(PMiPSP.getNotificationToggle() ? 1835008 : 1835009);
		this.notificationButton.setTextOffset(15);
		v.push(this.notificationButton);
		
		// The six buttons split the bar into seven equal gaps. For example, a bar 600 wide gives a
		// gap of 85 and x values from 85 to 510, and integer division drops any remainder.
		int width = this.itemList.getWidth() / (v.size() + 1);
		for (int i = 0; i < v.size(); ++i) {
			Button button5 = (Button)v.get(i);
			button5.setX((i + 1) * width);
			this.itemList.addChild(button5);
		}
		
		// Close button with event 5, set 35 in from the right edge and a quarter of the bar height
		// down.
		Button divider = new Button(false, null, -1, 235, 235, 235, this.itemList.getWidth() - 35, frameHeight >> 2);
		divider.setEvent(1, 5, 131);
		this.itemList.addChild(divider);
		
		// A strip one glyph high, 6 in from the left, whose bottom sits 6 above the bar's bottom.
		this.messageBox = new TitleBar(6, frameHeight - 6 - FontTable.glyphHeight[12], this.itemList.getWidth() - 12, FontTable.glyphHeight[12]);
		this.itemList.addChild(this.messageBox);
		this.itemList.setVisible(true);
		
		this.rootPanel = new ToggleWidget();
		this.rootPanel.addChild(this.itemList);
		// The panel starts at half the design height, the same height beginEnter targets.
		this.rootPanel.setAbsolutePosition(0, TextRenderer.designHeight >> 1);
		this.rootPanel.setVisible(true);
	}
	
	@Override
	public final void release() {
	    super.release();
		if (OptionsMenuScreen.sharedLoader != null) {
			OptionsMenuScreen.sharedLoader.hide();
		}
		this.rootPanel.dispose();
		this.rootPanel = null;
		this.messageBox = null;
		this.items = null;
        this.facebookButton = null;
	}
	
	@Override
	public final void beginExit() {
		super.beginExit();
 
		// Tickers are refreshed and every ad is hidden first. Then the shared controller is either
		// created and requested once or shown again.
		AccountStore.refreshTickers();
		AdManager.hideAll();
		if (OptionsMenuScreen.sharedLoader == null) {
            OptionsMenuScreen.sharedLoader = new BurstlyAdController(6);
			OptionsMenuScreen.sharedLoader.requestAd(0, CodeTable.getCode(CodeTable.SLOT_7));
		} else {
			OptionsMenuScreen.sharedLoader.show();
		}
		
		// The slide that follows starts at the panel's current height and ends at y 0.
		this.startY = (int)this.rootPanel.getAbsolutePosition().y;
		this.shakeAmount = 0;
	}
	
	@Override
	public final int pollAction() {
		int n = super.pollAction();
		if (n == 16777214) {
			// When the base result is 16777214, the root panel's own event is used instead.
			n = this.rootPanel.updateAndGetEvent();
		}
		
		// Labels are rebuilt from the current tickers, with the last one flagged as last, and the
		// returned list is emptied after reading. dirty is cleared even when getTickers returns
		// null.
		if (this.dirty) {
			ObjectList ts = AccountStore.getTickers(false);
			this.messageBox.removeAll();
			if (ts != null) {
				for (int i = 0; i < ts.size(); ++i) {
					EATicker ea = (EATicker)ts.get(i);
					this.messageBox.addLabel(ea.getMessage(), 12, ea.url, i == ts.size() - 1);
				}
				ts.clear();
			}
			this.dirty = false;
		}
		
        if (this.facebookToggle != null) {
            if (PMiPSP.isSignedInToFacebook() && !this.facebookToggle.isActive()) {
                this.facebookToggle.setEnabled(true, true);
            }
            else if (!PMiPSP.isSignedInToFacebook() && this.facebookToggle.isActive()) {
                this.facebookToggle.setEnabled(false, true);
            }
        }
		switch (this.state) {
		case 2:
			
			if (!GameMain.isPaused()) {
			    // Any event other than 16777214 or 16777215 on a touch release sets inputClaimed.
			    if (TouchTracker.isTouchReleased() && (n != 16777214 && n != 16777215)) {
			        GameConfig.inputClaimed = true;
			    }
				
				switch (n) {
				case 0:
	                StateInGame.showHelpText("Options Menu");
					break;
				case 1:
	    			PMiPSP.openURL("http://portal.example/?chId=292&ep=mg&p=46002&mc=FB-CH-MG");
					break;
				case 2:
					GameScreen.switchPanel(15, 2);
					break;
				case 4:
					GameScreen.switchPanel(12, 2);
					break;
				case 5:
					GameScreen.switchPanel(0, -1);
					StateInGame.exitState();
					break;
				case 9:
				    // The saved toggle is flipped, and the label is then chosen from the value
				    // read back afterward.
				    PMiPSP.saveNotificationToggle(!PMiPSP.getNotificationToggle());
				    this.notificationButton.setLabelId(PMiPSP.getNotificationToggle() ? 1835008 : 1835009);
				    break;
                case 6:
                    PMiPSP.LogOut();
                    AccountStore.onUserLoggedOut();
                    break;
                case 7:
				case 8:
				    DialogQueue.showDialog(StringTable.getString(721012), StringTable.getString(721011), null, 51, 0, false, false);
				    break;
				}
			}
			break;
			
		case 1:
			// slide the panel in
			this.timer -= GameMain.frameDelta;
			// The timer counts down by frame time. When it reaches zero the panel snaps exactly to
			// shakeAmount and state 2 begins, so the slide never overshoots.
			if (this.timer <= 0) {
				this.timer = 0;
				this.state = 2;
				this.rootPanel.setAbsolutePosition(this.rootPanel.getAbsoluteX(), this.shakeAmount);
			} else {
				// Progress is 1 minus timer/250 before smoothStep eases it; for example, a timer
				// of 125 gives 0.5.
				final int integerY = (int)CommonUtils.smoothStep(this.startY, this.shakeAmount, 1.0f - this.timer / 250.0f);
				this.rootPanel.setAbsolutePosition(this.rootPanel.getAbsoluteX(), integerY);
			}
			break;
			
		case 3:
			// slide the panel out
			final int n2 = (this.timer > 250) ? 250 : this.timer;
			this.timer -= GameMain.frameDelta;
			if (this.timer <= 0) {
				this.timer = 0;
				this.state = 0;
				this.rootPanel.setAbsolutePosition(this.rootPanel.getAbsoluteX(), this.shakeAmount);
			} else {
				final int integerY2 = (int)CommonUtils.smoothStep(this.startY, this.shakeAmount, 1.0f - n2 / 250.0f);
				this.rootPanel.setAbsolutePosition(this.rootPanel.getAbsoluteX(), integerY2);
			}
			break;
		}
		return n;
	}
    
    public final void connectFacebook() {
        this.facebookButton.setEnabled(true, false);
    }
	
	@Override
	public final void beginEnter() {
		super.beginEnter();
		if (OptionsMenuScreen.sharedLoader != null) {
			OptionsMenuScreen.sharedLoader.hide();
		}
		// Entering hides the ad and slides from the current height toward half the design height.
		this.startY = (int)this.rootPanel.getAbsolutePosition().y;
		this.shakeAmount = TextRenderer.designHeight >> 1;
	}
	
	@Override
	public final void tick() {
		// Draws the item list's tree, which holds the buttons and message box added in reset.
		this.itemList.renderTree();
	}
}
