/*
 * Shows a widget built from string-table text and drives it one frame at a time. show creates the
 * widget and calls onShow. hide updates meters, reads the widget's focus state, draws the
 * background, renders the widget tree, then updates timing and throttles the frame. dismiss
 * destroys the widget and clears the reference.
 */
package xlarge.dk.progressivemedia.skeleton.ingame;

import xlarge.dk.progressivemedia.device.FrameLimiter;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.util.DrawUtils;
import xlarge.dk.progressivemedia.skeleton.widget.Widget;
import xlarge.dk.progressivemedia.util.StringTable;

public final class LoadingOverlay {

	private static Widget overlay = null;

	public static void dismiss() {
		// overlay starts null and is null again after dismiss, so show must run before dismiss or
		// hide, or they throw NullPointerException.
		overlay.destroy();
		overlay = null;
	}

	public static void show(int textId) {
		overlay = new Widget(StringTable.getString(textId), StringTable.getString(720934), null, 0, -1, false, -1, false);
		overlay.onShow();
	}

	public static void hide() {
		GameMain.updateMeters();
		int state = overlay.computeFocus();
		// Focus results 1 and 2 trigger a storage check; any other value only redraws.
		if (state == 2 || state == 1) {
			GameMain.checkStorage();
		}
		DrawUtils.drawImageFitted(1242, 16777215, 0, 131072);
		overlay.renderTree();
		GameMain.updateTiming();
		FrameLimiter.limitFrame();
	}
}
