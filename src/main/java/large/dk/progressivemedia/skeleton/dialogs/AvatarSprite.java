/*
 * Builds a dialog from a quest's target value and a user name. It draws a framed, scaled image
 * centred in the frame area, and records the first body text in the game log each time the dialog
 * is shown.
 */
package large.dk.progressivemedia.skeleton.dialogs;

import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.util.FixedMath;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameLog;
import large.dk.progressivemedia.skeleton.LogEntry;
import large.dk.progressivemedia.skeleton.button.CarouselView;
import large.dk.progressivemedia.skeleton.button.ImageDialogView;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.game.Quest;

public final class AvatarSprite extends ImageDialogView {
	
	/**
	 * All settings go through the base configure call; obj and bEnabled are forwarded unchanged.
	 */
	public AvatarSprite(Quest quest, String userName, Object obj, boolean bEnabled) {
		super.configure(quest.targetValue, false, userName, null, StringTable.getString(983098), obj, 0, -1, bEnabled, 107, false);
	}
	
	@Override
	public final void drawFrame(int z, int x, int y, int w, int h) {
		// The centre uses right shifts to halve the size, so odd sizes round down; e.g. x=10 and
		// w=51 give cx=35.
		int cx = x + (w>>1);
		int cy = y + (h>>1);
		// The scale comes from clampDistance applied to 120% of the frame size. The texture is
		// then offset left and up from the centre by the fixed-point product of that scale with a
		// constant, shifted back down 16 bits.
		int scale = CarouselView.clampDistance(153, 196, (int)(w * 1.2f), (int)(h * 1.2f));
		TextureManager.draw(307, cx-(FixedMath.multiply(scale, 4718592)>>16), cy-(FixedMath.multiply(scale, 4718592)>>16), scale);
		MenuLayout.drawScaledFrame(z, cx, cy, scale, .5f, .5f);
	}
	
	@Override
	public final void layout() {
		super.layout();
	}
	
	@Override
	public final void showDialog() {
		// Logs with entry type 32 before the base class shows the dialog, and expects bodyPane to
		// hold at least one item by now.
		GameLog.log(new LogEntry(32L, bodyPane.getItem(0).getText()));
		
		super.showDialog();
	}
}
