/*
 * Configures a choice dialog from the caller's text, tag and result holder, then styles its left
 * button with the image from GameHud.getTextId(4) and a colour stop.
 */
package xlarge.dk.progressivemedia.skeleton.dialogs;

import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.actions.StoreItemWidget;
import xlarge.dk.progressivemedia.skeleton.util.MutableInt;
import xlarge.dk.progressivemedia.skeleton.widget.Widget;

/**
 * Choice Dialog.
 *
 */
public final class ChoiceDialog extends Widget {

	private static boolean thankyou=false;
	private static int done=0;
	private static int total=0;

	StoreItemWidget content2=null;
	StoreItemWidget content3=null;
	int firstState=0;


	public ChoiceDialog(String text, String tag, MutableInt result, int alpha, boolean canCancel) {

		super.configure(text, tag, result,21, alpha,canCancel,69, true);

		// Runs after configure, which this code relies on to have created leftIcon.
		leftIcon.setNormalImage(GameHud.getTextId(4));
		leftIcon.setColorStop(1, 21, 131);

	}

}
