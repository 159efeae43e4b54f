/*
 * Shows one label in a framed, padded text pane: a localized string with the dotted version number
 * filled in. The action switches to panel 12 with argument 2.
 */
package large.dk.progressivemedia.skeleton.menu;

import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.button.AnimatedWidget;
import large.dk.progressivemedia.skeleton.button.Label;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.button.TextPane;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

public final class VersionScreen extends TextDialog {

	@Override
	public final void reset() {
		show(StringTable.getString(1835043));
	
		AnimatedWidget animatedWidget = new AnimatedWidget(false, MenuLayout.buttonPressFrames, 0xFF, 6/*marginH*/, 6/*marginV*/, scrollArea.getWidth()-(6*2)/*popupWidth*/, scrollArea.getHeight()-(6*2)/*popupHeight*/);
		scrollArea.addChild(animatedWidget);
		
		int ver[] = LevelManager.getVersion();
		// Joins the first three version parts with dots, e.g. {1, 4, 2} gives "1.4.2", so
		// getVersion must return at least three entries.
		String strTitle = ver[0]+"."+ver[1]+"."+ver[2];
		// Only the first placeholder in the localized text is replaced by the version string.
		Label label0 = new Label(0, 0, animatedWidget.getWidth(), 0, 0, CommonUtils.replaceFirstPlaceholder(StringTable.getString(1835049), strTitle), 12/*fontid*/);
		
		TextPane textPane = new TextPane(6, 6, animatedWidget.getWidth()-(6*2), animatedWidget.getHeight()-(6*2));
		// The frame and pane are inset 6 px each, and the pane gets 60 px of vertical padding, as
		// on the credits screen.
		textPane.setPaddingY(60);
		textPane.addTextItem(label0, true);
		animatedWidget.addChild(textPane);
	}
	
	@Override
	public final void release() {
		super.release();
	}
	
	@Override
	public final int pollAction() {
		return super.pollAction();
	}
	
	@Override
	public final void onAction() {
		GameScreen.switchPanel(12, 2);
	}
}
