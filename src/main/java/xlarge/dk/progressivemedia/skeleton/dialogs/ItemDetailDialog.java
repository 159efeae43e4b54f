/*
 * Shows a quest's icon, its rule lines as the body, and a row under them with a title and the max
 * and min progress values. The constructor builds the widgets, onShow logs the first body line,
 * and layout places the row below the body and sets the final height.
 */
package xlarge.dk.progressivemedia.skeleton.dialogs;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.LogEntry;
import xlarge.dk.progressivemedia.skeleton.particle.Quest;
import xlarge.dk.progressivemedia.skeleton.widget.GridPanel;
import xlarge.dk.progressivemedia.skeleton.widget.LayoutSpacer;
import xlarge.dk.progressivemedia.skeleton.widget.ListWidget;
import xlarge.dk.progressivemedia.skeleton.widget.TextLabel;
import xlarge.dk.progressivemedia.skeleton.widget.IconLabel;
import xlarge.dk.progressivemedia.util.StringTable;

public final class ItemDetailDialog extends IconDialog {

	IconLabel titleLabel;
	GridPanel optionList;

	public ItemDetailDialog(Quest item, boolean useAccept){

		// The icon comes from item.timeLimit. The "tmp" text does not last, because the body is
		// cleared and refilled with the rule lines before the constructor returns.
		super.initDialog(item.timeLimit, "tmp", null, item.getTitle(), null, 0, -1, useAccept, 69);

		final ListWidget items=new ListWidget(0,0,Graphics.designWidth,Graphics.designHeight, 16,this.firstItemValue());
		final TextLabel[] description=item.buildRuleLines(true, false);
		for (int j=0 ;j<description.length ;j++){
			items.addItem(description[j].text, j==description.length-1);
		}

		titleLabel=new IconLabel(0,StringTable.getString(589831),8,0);
		optionList=new GridPanel(false,2,0,0,this.getWidth(),32);

		// A zero value hides its label, but both labels are still added to grid cells 0 and 1.
		IconLabel maxLabel=new IconLabel(LayoutSpacer.byId(290),0,"+"+item.PROGRESS_MAX,0,0,Graphics.designWidth);
		if (item.PROGRESS_MAX==0) maxLabel.setVisible(false);

		IconLabel minLabel=new IconLabel(LayoutSpacer.byId(293),0,"+"+item.PROGRESS_MIN,0, 0,Graphics.designWidth);
		if (item.PROGRESS_MIN==0) minLabel.setVisible(false);

		optionList.addChild(0,maxLabel,false);
		optionList.addChild(1,minLabel,false);

		addChild(titleLabel);
		addChild(optionList);

		// With both values zero, both labels are already hidden, so the title is hidden too.
		if (item.PROGRESS_MAX==0&&item.PROGRESS_MIN==0){
			titleLabel.setVisible(false);
			titleLabel.setVisible(false);
		}

		bodyPanel.clearChildren(true);
		bodyPanel.addChild(items, true);

	}

	@Override
	public final void onShow() {

		GameLog.log(new LogEntry(4L, bodyPanel.getItem(0).getText()));
		super.onShow();

	}

	@Override
	public final void layout() {

		super.layout();

		titleLabel.setX(this.bodyPanel.getLeft());
		titleLabel.setY(this.bodyPanel.getBottom()+8);
		// The grid fills from the title's right edge to the body's, less 8: body right 700 and
		// title right 200 give 492. layoutCells runs only after that width is set.
		optionList.setX(titleLabel.getRight()+8);
		optionList.setY(this.bodyPanel.getBottom()+8);
		optionList.setWidth(this.bodyPanel.getAbsoluteRight()-titleLabel.getAbsoluteRight()-8);
		optionList.layoutCells();
		// The height is set, not added to, from the grid's bottom plus 16.
		this.setHeight(optionList.getBottom()+16);

	}

}
