/*
 * Fills the titled panel with a scrolling list of six label buttons, where each pair in options
 * gives a string id and the result value that button produces. pollResult acts on results 2 to 7:
 * three switch menu pages and three open web pages whose path carries the current language. It
 * also rewrites the result-6 button's label on every poll from the telemetry setting. The ad
 * banner is shared by all instances and shown and hidden as in ChoiceDialog; closing returns to
 * menu page 3.
 */
package normal.dk.progressivemedia.skeleton.dialog;

import normal.dk.progressivemedia.burstlyads.AdConfig;
import normal.dk.progressivemedia.burstlyads.BurstlyAd;
import normal.dk.progressivemedia.burstlyads.BurstlyManager;
import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.button.AnimatedWidget;
import normal.dk.progressivemedia.skeleton.button.SpriteButton;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.ScrollContainer;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;

/**
 * Lists legal links, other info pages and the telemetry toggle inside a scroll container.
 */
public final class LegalDialog extends BaseDialog {

	private static BurstlyAd burstlyAd = null;
	private AnimatedButton telemetryButton = null;

	@Override
	public final void reset() {
		super.buildWithTitle(StringTable.getString(1835042));

		// Each nested level is inset 4 pixels per side, so the viewport is 8 narrower and shorter
		// than body and the list 8 smaller again.
		AnimatedWidget viewport = new AnimatedWidget(false, PanelRenderer.tabFrameIds, 0xFF, 4, 4, body.getWidth() - 8, body.getHeight() - 8);
		body.addChild(viewport);

		ScrollContainer menuList = new ScrollContainer(4, 4, viewport.getWidth() - 8, viewport.getHeight() - 8);
		menuList.setPaddingY(8);

		int width = window.getWidth() >> 1;
		int[] options = {1835043, 2, 1835044, 3, 1835045, 4, 1835046, 5, 1835048, 6, 1835041, 7};

		// All entries share one width: at least 270, or the widest upper-cased caption in font 12
		// plus 8 pixels; a 300-pixel caption makes it 308.
		int maxWidth = 270;

		for (int i = 0; i < options.length; i += 2) {
			String caption = StringTable.getString(options[i]).toUpperCase();
			int optionWidth = FontMetrics.measureWidth(caption, 12) + 8;
			if (optionWidth > maxWidth) {
				maxWidth = optionWidth;
			}
		}

		for (int i = 0; i < options.length; i += 2) {
			SpriteButton entry = new SpriteButton(PanelRenderer.labelFrameIds, false, StringTable.getString(options[i]), width, 16, maxWidth);
			entry.setColorAt(1, options[i + 1], 0x83);
			entry.setFontId(12);
			menuList.addItem(entry, false);
			// Result 6 marks the entry whose label pollResult keeps in step with the telemetry
			// flag.
			if (options[i + 1] == 6) {
				telemetryButton = entry;
			}
		}

		viewport.addChild(menuList);
	}

	@Override
	public final void dispose() {
		if (burstlyAd != null) {
			burstlyAd.hideBanner();
		}

		super.dispose();
	}

	@Override
	public final int pollResult() {
		int result = super.pollResult();

		String language = GameConfig.getLanguage();

		// This switch does not look at state, unlike the confirmation handling in BaseDialog.
		switch (result) {
		case 2:
			MenuScreen.switchPage(0x0D, 2);
			break;
		case 3:
			// Each web path joins a fixed base, a fixed region segment, the current language and a
			// fixed suffix.
			String mobilEulPath = "http://legal.example/legalapp/mobileeula" + "/US/" + language + "/GM/";
			PMiPSP.openURL(mobilEulPath);
			break;
		case 4:
			String privacyPath = "http://legal.example/legalapp/WEBPRIVACY" + "/US/" + language + "/PC/";
			PMiPSP.openURL(privacyPath);
			break;
		case 5:
			String eulPath = "http://legal.example/legalapp/WEBTERMS" + "/US/" + language + "/PC/";
			PMiPSP.openURL(eulPath);
			break;
		case 6:
			MenuScreen.switchPage(0x0E, 2);
			break;
		case 7:
			MenuScreen.switchPage(11, 2);
			break;
		default:
			break;
		}

		if (PMiPSP.telemetryEnabled()) {
			telemetryButton.setLabel(StringTable.getString(1835048));
		} else {
			telemetryButton.setLabel(StringTable.getString(1835047));
		}

		return result;
	}

	@Override
	public final void onInit() {
		BurstlyManager.hideAll();

		if (burstlyAd == null) {
			burstlyAd = new BurstlyAd(4);
			burstlyAd.configure(0, AdConfig.getZoneId(AdConfig.SLOT_7));
		} else {
			burstlyAd.show();
		}
	}

	@Override
	public final void beginTransitionOut() {
		super.beginTransitionOut();

		if (burstlyAd != null) {
			burstlyAd.hideBanner();
		}
	}

	@Override
	public final void onDismissed() {
		MenuScreen.switchPage(3, 2);
	}

}
