/*
 * Builds an options panel that slides in at the bottom of the screen. init() lays out a row of
 * evenly spaced buttons, a corner button and a news ticker. show() and hide() set the start and
 * target heights of the slide, and update() animates the slide in states 1 and 3 and handles
 * button ids in state 2. The second argument of each setColorStop matches the switch case that
 * handles that button, such as 9 for the notification toggle. An ad shared by every instance is
 * created on the first show() and from then on is only hidden and shown again.
 */
package xlarge.dk.progressivemedia.skeleton.invite;

import xlarge.dk.progressivemedia.burstly.BurstlyAd;
import xlarge.dk.progressivemedia.burstly.BurstlyManager;
import xlarge.dk.progressivemedia.burstly.ZoneIds;
import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.EATicker;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.particle.StoreManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.widget.PanelWidget;
import xlarge.dk.progressivemedia.skeleton.widget.TitleBar;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.SpriteWidget;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

/**
 * Menu panel with a row of buttons, the notification toggle and a news ticker.
 */
public final class OptionsMenuScreen extends ScreenTransition {
	
	/**
	 * The root that slides up and down; it holds menuList and is destroyed in release().
	 */
	private PanelWidget sceneRoot;
	
	private SpriteWidget menuList;
	/**
	 * The first button of the row; refreshFacebookToggle sets its input state.
	 */
	StateButton menuBar;
	private StateButton facebookToggle;
	private StateButton notificationToggle;
	private TitleBar ticker;
	private ObjectList pendingItems = null;
	
	/**
	 * Shared by every instance of this screen, and null until the first show().
	 */
	private static BurstlyAd cache = null;
	
	/**
	 * Initializes the screen.
	 */
	@Override
	public final void init() {
		// The menu spans the design width minus 8 pixels on each side.
		int menuWidth = (int) (Graphics.designWidth - 16.0F);
		// The panel height is 30 pixels above, one line of size-12 text and 30 pixels below; the
		// ticker and the corner button are placed from this value.
		int menuPanelHeight = 30 + Font.ascent[12] + 30;
		
		// Placed 8 pixels from the left and menuPanelHeight above the design height; an ascent of
		// 14, for example, gives a 74-pixel panel at designHeight - 74.
		menuList = new SpriteWidget(true, SkinRenderer.frameTiles, 255, 8, Graphics.designHeight - menuPanelHeight, menuWidth, menuPanelHeight);
		menuList.setOffsets(0, 0, 0, SkinRenderer.getPanelInset(SkinRenderer.frameTiles));
		
		ObjectList widgets = new ObjectList();
		
		// The buttons are first gathered in widgets so that the spacing can be worked out from
		// their count before any of them is placed.
		menuBar = new StateButton(false, null, GameHud.getTextId(11), -1,
				221, 221, 0, 0);
		menuBar.setColorStop(1, 1, 131);
		widgets.push(menuBar);
		
		StateButton menuButton = new StateButton(false, null, 195, -1,
				221, 221, 0, 0);
		menuButton.setColorStop(1, 0, 131);
		widgets.push(menuButton);
		
		menuButton = new StateButton(false, null, GameHud.getTextId(14), -1,
				221, 221, 0, 0);
		menuButton.setColorStop(1, 2, 131);
		widgets.push(menuButton);
		
		menuButton = new StateButton(false, null, GameHud.getTextId(0), -1,
				221, 221, 0, 0);
		menuButton.setColorStop(1, 4, 131);
		widgets.push(menuButton);

		menuButton = new StateButton(false, null, GameHud.getTextId(32), -1,
				221, 221, 0, 0);
		menuButton.setColorStop(1, 8, 131);
		widgets.push(menuButton);

		notificationToggle = new StateButton(false, null, GameHud.getTextId(33), -1,
				221, 221, 0, 0);
		notificationToggle.setColorStop(1, 9, 131);
		// The label tracks the stored notification setting and must be set again whenever the
		// setting changes, as case 9 of update() does.
		notificationToggle.setLabelId(PMiPSP.getNotificationToggle() ? 1835008 : 1835009);
		notificationToggle.setLabelOffset(20);
		widgets.push(notificationToggle);

		// The buttons are spread evenly with equal gaps at both ends: with six buttons each gap is
		// one seventh of the panel width.
		int spacing = menuList.getWidth() / (widgets.size() + 1);

		// Example: a panel 624 pixels wide gives a spacing of 89, which places the six buttons at
		// x = 89, 178, 267, 356, 445 and 534.
		for (int i = 0; i < widgets.size(); i++) {
			menuButton = (StateButton) widgets.get(i);
			menuButton.setX((i + 1) * spacing);

			menuList.addChild(menuButton);
		}
		
		// This corner button sits 46 pixels in from the right edge and is kept out of the evenly
		// spaced row, so it does not change the spacing.
		menuButton = new StateButton(false, null, -1, 0xEB, 0xEB, 0xEB, menuList.getWidth() - 46, menuPanelHeight >> 2);
		menuButton.setColorStop(1, 5, 131);
		menuList.addChild(menuButton);
		
		// The ticker sits 8 pixels in from each side and 8 pixels above the bottom of the panel,
		// one text line tall.
		ticker = new TitleBar(8, menuPanelHeight - 8 - Font.ascent[12], menuList.getWidth() - 16, Font.ascent[12]);
		menuList.addChild(ticker);
		menuList.setVisible(true);
		
		sceneRoot = new PanelWidget();
		sceneRoot.addChild(menuList);
		// Starts half a design height down, the same y that hide() slides to, so show() slides it
		// from there up to y 0.
		sceneRoot.setAbsolutePosition(0, Graphics.designHeight >> 1);
		sceneRoot.setVisible(true);
		
	}
	
	/**
	 * Release the screen.
	 */
	@Override
	public final void release() {
		super.release();
		
		// The ad is static and shared across screen instances, so it is only hidden here, never
		// dropped, and show() reuses it.
		if (cache != null) {
			cache.hide();
		}

		// sceneRoot is destroyed and set to null, so init() must run again before show(), update()
		// or hide(), which all read it.
		sceneRoot.destroy();
		sceneRoot = null;

		ticker = null;
		pendingItems = null;
		menuBar = null;

	}
	
	@Override
	public final void show() {
		super.show();

		StoreManager.refreshTickers();

		// Other ads are hidden before this screen's own ad is created or shown again.
		BurstlyManager.hideAll();
		// The first show() creates and configures the ad; later calls only show it again.
		if (cache == null) {
			cache = new BurstlyAd(8);
			cache.configure(0, ZoneIds.zoneId(ZoneIds.SLOT_7));
		} else {
			cache.show();
		}

		// The slide starts at the current position, so a slide-in that interrupts a slide-out
		// continues from where the panel is.
		startY = (int) sceneRoot.getPosition().y;
		targetY = 0;
	}
	
	@Override
	public final int update() {
		// The id from super.update() is returned at the end; the only change made to it is
		// swapping 16777214 for the id of the focused widget.
		int id = super.update();
		
		// This id is treated as a request to use the focused widget's id instead.
		if (id == 16777214) {
			id = sceneRoot.computeFocus();
		}
		
		// When the finished flag is set, the ticker is rebuilt from the store's current messages,
		// and the source list is emptied so the same messages are not added twice.
		if (finished) {
			ObjectList tickers = StoreManager.getTickers(false);
			ticker.clearChildren();
			if (tickers != null) {
				EATicker item;
				for (int i = 0; i < tickers.size(); i++) {
					item = (EATicker) tickers.get(i);
					// Only the last message is flagged, which lets the ticker know where the
					// sequence ends.
					ticker.addText(item.getMessage(), 12, item.url, i == tickers.size() - 1);
				}
				tickers.clear();
			}
			finished = false;
		}
		
		if (facebookToggle != null) {
			if (PMiPSP.isSignedInToFacebook() && !facebookToggle.isActivated()) {
				facebookToggle.setInput(true, true);
			} else if (!PMiPSP.isSignedInToFacebook() && facebookToggle.isActivated()) {
				facebookToggle.setInput(false, true);
			}
		}
		
		switch (state) {
			
		// Sliding in
		case 1:
			// Example: with 125 ms left, 1 - 125/250 = 0.5 is passed to smoothstep as the
			// progress.
			timer -= GameMain.frameTime;
			if (timer <= 0) {
				timer = 0;
				state = 2;
				// The last frame snaps to targetY exactly, so rounding in the interpolation cannot
				// leave the panel short of it.
				sceneRoot.setAbsolutePosition(sceneRoot.getAbsoluteX(), targetY);
			} else {
				// Compute the y-position
				int y = (int) MathUtils.smoothstep(startY, targetY, 1 - timer / (float) 250);
				sceneRoot.setAbsolutePosition(sceneRoot.getAbsoluteX(), y);
			}
			break;
		
		// Shown; handle the buttons
		case 2:
			// Buttons are ignored while the game is paused, but the slide animation still runs.
			if (!GameMain.isPaused()) {
				if (GestureTracker.isReleased()) {
					// These two ids are excluded, so the flag is set only when a drag lands on a
					// real widget id.
					if (id != 16777214 && id != 16777215) {
						GameConfig.inputConsumed = true;
					}
				}
				switch (id) {
				
				case 0:
					ParkSession.showToast("Options Menu");
					break;
					
				case 1:
					PMiPSP.openURL("http://portal.example/?chId=292&ep=mg&p=46002&mc=FB-CH-MG");
					break;
				
				case 2:
					GameHud.switchPage(15, 2);
					break;
					
				case 4:
					GameHud.switchPage(12, 2);
					break;
			
				case 5:
					// Besides switching the HUD page, this also removes one state from
					// ParkSession's stack.
					GameHud.switchPage(0, -1);
					ParkSession.exitState();
					break;
					
				case 6:
					PMiPSP.LogOut();
					// After logging out, the store is told, so its user state is reset too.
					StoreManager.onUserLoggedOut();
					break;
					
				case 7:
				// 7 and 8 open the same message dialog.
				case 8:
					GameState.createWidgetSimple(StringTable.getString(721012), StringTable.getString(721011), null, 
							51, 0, false, false);
					break;
					
				case 9:
					// The stored setting is flipped and the label is set from the value read back,
					// so the label and the stored value always agree.
					PMiPSP.saveNotificationToggle(PMiPSP.getNotificationToggle() ? false : true);
					notificationToggle.setLabelId(PMiPSP.getNotificationToggle() ? 1835008 : 1835009);
					break;
					
				default:
					break;
				}
	
			}
			break;

		// Sliding out
		case 3:
			// The elapsed value is taken before the decrement and clamped to 250, so a timer
			// started above 250 holds the panel at its start position until it drops to 250.
			int elapsed = timer;
			if (timer > 250) {
				elapsed = 250;
			}
			timer -= GameMain.frameTime;
			
			if (timer <= 0) {
				timer = 0;
				// State 0 once the slide-out is done: from then on update() only runs the focus,
				// ticker and toggle steps.
				state = 0;
				sceneRoot.setAbsolutePosition(sceneRoot.getAbsoluteX(), targetY);
			} else {
				// Compute the y-position
				int y = (int) MathUtils.smoothstep(startY, targetY, 1 - elapsed / (float) 250);
				// Example: an elapsed value of 100 gives progress 0.6, while a timer of 400 is
				// clamped to 250, giving progress 0, so y stays at startY.
				sceneRoot.setAbsolutePosition(sceneRoot.getAbsoluteX(), y);
			}
			break;

		default:
			break;
		}
		
		return id;
	}
	
	public final void refreshFacebookToggle() {
		// Sets the input state of menuBar, the first button of the row; init() must have run
		// first.
		menuBar.setInput(true, false);
	}
	
	@Override
	public final void hide() {
		super.hide();
		if (cache != null) {
			cache.hide();
		}

		// As in show(), the slide starts from the current y, so a slide-in that is cut short
		// reverses from where the panel is.
		startY = (int) sceneRoot.getPosition().y;
		// Sliding out moves the panel down to half the design height, which is the position init()
		// starts it at.
		targetY = Graphics.designHeight >> 1;
	}
	
	@Override
	public final void pause() {
		// Only the panel widget is updated while paused; the slide and the buttons wait for
		// update().
		menuList.update();
	}

}
