/*
 * Builds a short, untitled 89-pixel panel with two buttons side by side and keeps one ad banner,
 * shared by all instances, shown while the dialog is open. In the active state, and only when the
 * game is not paused, result 2 sets flow mode 5 and result 3 switches to menu page 5. The
 * inherited close result ends in onDismissed, which returns to page 0 and pops the flow mode.
 */
package normal.dk.progressivemedia.skeleton.dialog;

import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.burstlyads.AdConfig;
import normal.dk.progressivemedia.burstlyads.BurstlyAd;
import normal.dk.progressivemedia.burstlyads.BurstlyManager;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;

/**
 * Two-button prompt in a short bottom panel that shows an ad banner while it is open.
 */
public final class ChoiceDialog extends BaseDialog {

	private static BurstlyAd banner = null;

	@Override
	public final void reset() {
		super.buildPanel("", 89);

		// The buttons sit at one quarter and three quarters of the window width, 22 pixels down; a
		// 472-pixel window puts them at x 118 and 354.
		AnimatedButton primary = new AnimatedButton(false, StringTable.getString(1835024), -1, 0x128, 0x128, 0x128, window.getWidth() >> 2, 22);
		primary.setSecondaryColor(1, 2);
		window.addChild(primary);

		AnimatedButton secondary = new AnimatedButton(false, StringTable.getString(1835025), -1, 0x128, 0x128, 0x128, window.getWidth() - (window.getWidth() >> 2), 22);
		secondary.setSecondaryColor(1, 3);
		window.addChild(secondary);
	}

	@Override
	public final void dispose() {
		if (banner != null) {
			banner.hideBanner();
		}

		super.dispose();
	}

	@Override
	public final int pollResult() {
		int result = super.pollResult();

		switch (state) {
		case 2:
			if (!GameMain.isPaused()) {
				switch (result) {
				case 2:
					GameConfig.setMode(5);
					break;
				case 3:
					MenuScreen.switchPage(5, -1);
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}

		return result;
	}

	@Override
	public final void onInit() {
		BurstlyManager.hideAll();

		// The banner is created and configured on the first open only; later opens reshow the same
		// banner after every other banner has been hidden.
		if (banner == null) {
			banner = new BurstlyAd(4);
			banner.configure(0, AdConfig.getZoneId(AdConfig.SLOT_7));
		} else {
			banner.show();
		}
	}

	@Override
	public final void beginTransitionOut() {
		super.beginTransitionOut();

		if (banner != null) {
			banner.hideBanner();
		}
	}

	@Override
	public final void onDismissed() {
		MenuScreen.switchPage(0, -1);
		GameConfig.popMode();
	}

}
