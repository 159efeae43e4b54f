/*
 * Builds a dialog whose body is one list of text lines: the no-argument form fills it with two
 * fixed lines, and the other form fills it with the caller's strings. Both forms call configure
 * first, then clear bodyPanel and add the new list as its only child.
 */
package xlarge.dk.progressivemedia.skeleton.dialogs;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.skeleton.widget.ListWidget;
import xlarge.dk.progressivemedia.skeleton.widget.Widget;

public final class BuildInfoDialog extends Widget {

	public BuildInfoDialog(){

		super.configure("message!","Title!",null,-1,0,false, -1, true);

		final ListWidget items=new ListWidget(0,0,Graphics.designWidth,Graphics.designHeight, 16,this.firstItemValue());
		items.addItem("BUILD 1 X BOUNCY CASTLE",false);
		items.addItem("Aliquam sed ante leo, at fringilla leo. Proin sagittis, nibh eget lobortis ultrices, enim erat sollicitudin neque, eu porta lacus diam in neque. Aliquam ac ante est. Duis sollicitudin tristique ante nec ultricies. Nulla facilisi.",false);

		bodyPanel.clearChildren(true);
		bodyPanel.addChild(items, false);

	}

	public BuildInfoDialog(String[] infoString, String title, Object useCaller, int calledBy, int animType, boolean fromBottom) {

		this.positiveCode=-1;

		super.configure("", title,null,-1,0,false, 69, true);

		final ListWidget items=new ListWidget(0,0,Graphics.designWidth,Graphics.designHeight, 16,this.firstItemValue());
		// Only the last line is added with true, and an empty array adds nothing. Each entry of
		// the caller's array is set to null once it is copied, so the array is spent afterwards.
		for (int j=0 ;j<infoString.length ;j++){
			items.addItem(infoString[j], j==infoString.length-1);
			infoString[j]=null;
		}

		bodyPanel.clearChildren(true);
		bodyPanel.addChild(items, true);

	}
}
