/*
 * Shows a titled dialog with an extra label under the body stating GameConfig.ticketsPerLevel.
 * onShow logs the body's first line, and layout places the label and grows the dialog.
 */
package xlarge.dk.progressivemedia.skeleton.dialogs;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.LogEntry;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.widget.IconLabel;
import xlarge.dk.progressivemedia.skeleton.widget.Widget;
import xlarge.dk.progressivemedia.util.StringTable;

public final class ItemCountDialog extends Widget {

	IconLabel countLabel;

	public ItemCountDialog(String title, boolean useAccept){

		super.configure(title, StringTable.getString(1376256), null, 16, -1, useAccept, 74, false);

		// A count of exactly 1 picks string 720917, and any other count picks 720916. The count is
		// written into the chosen string, so 3 appears as "3".
		if(GameConfig.ticketsPerLevel==1)
			countLabel=new IconLabel(224,0,MathUtils.replacePlaceholder(StringTable.getString(720917),""+GameConfig.ticketsPerLevel),8,this.getHeight()-Font.ascent[0], this.getWidth());

		else countLabel=new IconLabel(224,0,MathUtils.replacePlaceholder(StringTable.getString(720916),""+GameConfig.ticketsPerLevel),8,this.getHeight()-Font.ascent[0], this.getWidth());

		addChild(countLabel);

	}

	@Override
	public final void onShow() {

		// Logs before super.onShow, with type 64 and the text of the first body line.
		GameLog.log(new LogEntry(64L, this.bodyPanel.getItem(0).getText()));

		super.onShow();

	}

	@Override
	public final void layout(){

		super.layout();

		// The label goes 8 below the body and is 16 narrower than it, and the dialog grows by the
		// label's height.
		countLabel.setX(this.bodyPanel.getLeft());
		countLabel.setY(this.bodyPanel.getBottom()+8);
		countLabel.setWidth(this.bodyPanel.getWidth()-16);
		this.setHeight(this.getHeight()+countLabel.getHeight());

	}

}
