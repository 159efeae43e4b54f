/*
 * Summarises a quest with its icon, two string-table texts and a row of max and min progress
 * values. The constructor sets up the dialog and builds the row. onShow logs the first body line,
 * and layout places the row below the body and sets the final height.
 */
package xlarge.dk.progressivemedia.skeleton.dialogs;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.LogEntry;
import xlarge.dk.progressivemedia.skeleton.particle.Quest;
import xlarge.dk.progressivemedia.skeleton.widget.GridPanel;
import xlarge.dk.progressivemedia.skeleton.widget.LayoutSpacer;
import xlarge.dk.progressivemedia.skeleton.widget.IconLabel;
import xlarge.dk.progressivemedia.util.StringTable;

public final class ItemSummaryDialog extends IconDialog {

	IconLabel titleLabel;
	GridPanel optionList;

	public ItemSummaryDialog(Quest item, Object useCaller, boolean canCancel){

		// The icon id comes from timeLimit, the text and caption from the string ids in resetTime
		// and questId, and the tag is a fixed string.
		super.initDialog(
			item.timeLimit,
			StringTable.getString(item.resetTime),
			StringTable.getString(item.questId)
			,StringTable.getString(983040),
			useCaller,
			0, -1,
			canCancel,
			68
		);

		titleLabel=new IconLabel(0,StringTable.getString(589831),8,0);
		optionList=new GridPanel(false,2,0,0,this.getWidth(),32);

		IconLabel maxLabel=new IconLabel(LayoutSpacer.byId(290),0,"+"+item.PROGRESS_MAX,0,0,Graphics.designWidth);
		if (item.PROGRESS_MAX==0) maxLabel.setVisible(false);

		IconLabel minLabel=new IconLabel(LayoutSpacer.byId(293),0,"+"+item.PROGRESS_MIN,0, 0,Graphics.designWidth);
		if (item.PROGRESS_MIN==0) minLabel.setVisible(false);

		optionList.addChild(0,maxLabel,false);
		optionList.addChild(1,minLabel,false);

		addChild(titleLabel);
		addChild(optionList);

		// With both values zero, both labels are already hidden, so the title is hidden as well.
		if (item.PROGRESS_MAX==0&&item.PROGRESS_MIN==0){
			titleLabel.setVisible(false);
			titleLabel.setVisible(false);
		}

	}

	@Override
	public final void onShow() {

		GameLog.log(new LogEntry(8L, bodyPanel.getItem(0).getText()));
		super.onShow();

	}

	@Override
	public final void layout() {

		super.layout();

		titleLabel.setX(this.bodyPanel.getLeft());
		titleLabel.setY(this.bodyPanel.getBottom()+8);
		optionList.setX(titleLabel.getRight()+8);
		// The grid spans from the title's right edge to the body's right edge, less 8, and its
		// cells are laid out only after that width is set.
		optionList.setY(this.bodyPanel.getBottom()+8);
		optionList.setWidth(this.bodyPanel.getAbsoluteRight()-titleLabel.getAbsoluteRight()-8);
		optionList.layoutCells();
		// The height is replaced by the grid's bottom plus 16.
		this.setHeight(optionList.getBottom()+16);

	}

}
