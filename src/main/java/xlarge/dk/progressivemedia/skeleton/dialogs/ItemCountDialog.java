package xlarge.dk.progressivemedia.skeleton.dialogs;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.LogEntry;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.widget.ValueLabel;
import xlarge.dk.progressivemedia.skeleton.widget.Widget;
import xlarge.dk.progressivemedia.util.StringTable;

public final class ItemCountDialog extends Widget {

	ValueLabel countLabel;

	public ItemCountDialog(String title, boolean useAccept){

		super.setup(title, StringTable.getString(1376256), null, 16, -1, useAccept, 74, false);

		// A score of exactly 1 picks the singular string. Every other value uses the plural.
		if(GameConfig.score==1)
			countLabel=new ValueLabel(224,0,MathUtils.replacePlaceholder(StringTable.getString(720917),""+GameConfig.score),8,this.getHeight()-Font.ascent[0], this.getWidth());

		else countLabel=new ValueLabel(224,0,MathUtils.replacePlaceholder(StringTable.getString(720916),""+GameConfig.score),8,this.getHeight()-Font.ascent[0], this.getWidth());

		addChild(countLabel);

	}

	@Override
	public final void onOpen() {

		// Logs the first content child's text before the base class opens the dialog.
		GameLog.log(new LogEntry(64L, this.content.getChild(0).getText()));

		super.onOpen();

	}

	@Override
	public final void postTick(){

		super.postTick();

		// The label goes 8 below the content, and the dialog grows by its size.
		countLabel.setX(this.content.getLeft());
		countLabel.setY(this.content.getBottom()+8);
		countLabel.setHeight(this.content.getWidth()-16);
		this.setWidth(this.getHeight()+countLabel.getHeight());

	}

}
