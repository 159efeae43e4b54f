/*
 * Shows a titled dialog with a label followed by a row of three "+N" counts. The constructor
 * builds and adds both children. layout runs the base layout first so titleLabel is placed, then
 * puts the labels under the title, puts the count row to their right, and sets the dialog height
 * from the row's bottom edge.
 */
package large.dk.progressivemedia.skeleton.dialogs;

import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.button.Column;
import large.dk.progressivemedia.skeleton.button.DetailForm;
import large.dk.progressivemedia.skeleton.button.DialogView;
import large.dk.progressivemedia.skeleton.button.PriceTag;

public final class FriendCountForm extends DialogView {
	PriceTag countLabels;
	DetailForm countList;
	
	public FriendCountForm(String str, int v1, int v2, int v3, Object obj, int top, int bottom, boolean bClose) {
		super.configure(str, StringTable.getString(720977), obj, 0x17, 0, true, 0x47, true);
		
		countLabels = new PriceTag(0, StringTable.getString(720983), 6, 0);
		
		countList = new DetailForm(false, 3, 0, 0, getWidth(), 24);
		
		// each count is hidden when it adds nothing
		PriceTag firstTag = new PriceTag(Column.fromId(290), 0, "+" + v3, 0, 0, TextRenderer.designWidth);
		// A count of zero or less leaves its tag invisible, e.g. v3=0 with v1=2 shows only "+2" in
		// column 1.
		if(v3 <= 0)
			firstTag.setVisible(false);
		
		PriceTag secondTag = new PriceTag(Column.fromId(293), 0, "+" + v1, 0, 0, TextRenderer.designWidth);
		if(v1 <= 0)
			secondTag.setVisible(false);
		
		PriceTag thirdTag = new PriceTag(Column.fromId(305), 0, "+" + v2, 0, 0, TextRenderer.designWidth);
		if(v2 <= 0)
			thirdTag.setVisible(false);

		// The column order is v3, v1, v2, which is not the parameter order.
		countList.addChildToColumn(0, firstTag, false);
		countList.addChildToColumn(1, secondTag, false);
		countList.addChildToColumn(2, thirdTag, false);
		
		addChild(countLabels);
		addChild(countList);
	}
	
	@Override
	public final void layout() {
		super.layout();
		
		countLabels.setX(titleLabel.getLeft());
		countLabels.setY(titleLabel.getBottom()+6);
		
		// The row starts 6 px right of the labels and ends 6 px short of the title's right edge.
		// Absolute edges are used for the width so both sides are measured in the same
		// coordinates.
		countList.setX(countLabels.getRight()+6);
		countList.setY(titleLabel.getBottom()+6);
		countList.setWidth((titleLabel.getAbsoluteRight() - countLabels.getAbsoluteRight())-6);
		// The row is laid out after resizing so its bottom is current before the dialog height is
		// taken from it, with 12 px below.
		countList.layout();
		
		setHeight(countList.getBottom()+12);
	}
}
