/*
 * Dialog that draws a fixed backing image with a chosen icon on top. Subclasses call initDialog,
 * which sets up the base with image 663 and stores the icon id that drawIcon later uses.
 */
package xlarge.dk.progressivemedia.skeleton.dialogs;

import xlarge.dk.progressivemedia.skeleton.widget.ImageDialog;
import xlarge.dk.progressivemedia.skeleton.widget.FlowScroller;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;

/**
 * Icon Dialog. Used to show the icon.
 *
 */
public class IconDialog extends ImageDialog{

	int iconId;

	@Override
	public final void drawIcon(int alpha, int x, int y, int w, int h) {
		// Both images share one scale, taken from a 228 by 228 box against w and h, and both are
		// centred on the area.
		int maxScale=FlowScroller.minScaledValue(228, 228, w, h);
		SkinRenderer.drawScaled(663, (w>>1)+x, (h>>1)+y, maxScale, 0.5f, 0.5f);
		SkinRenderer.drawScaled(iconId, (w>>1)+x, (h>>1)+y, maxScale, 0.5f, 0.5f);
	}

	/**
	 * Initializes the dialog.
	 */
	protected final void initDialog(int imgId, String text, String captionText, String tag, Object useCaller, int alpha, int anim,boolean canCancel, int configId){

		super.setup(663, false, text, captionText, tag, useCaller, alpha, anim, canCancel, configId, false);
		iconId = imgId;

	}

}
