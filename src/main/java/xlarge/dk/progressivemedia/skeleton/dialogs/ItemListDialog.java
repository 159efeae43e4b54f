/*
 * Builds a dialog whose body is one list: the no-argument form uses two fixed lines, and the other
 * form uses the rule lines of a quest. Each constructor configures first, then clears bodyPanel
 * and adds the list.
 */
package xlarge.dk.progressivemedia.skeleton.dialogs;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.skeleton.particle.Quest;
import xlarge.dk.progressivemedia.skeleton.widget.ListWidget;
import xlarge.dk.progressivemedia.skeleton.widget.TextLabel;
import xlarge.dk.progressivemedia.skeleton.widget.Widget;

public final class ItemListDialog extends Widget {

	/**
	 * The quest whose rule lines fill the body.
	 */
	private Quest items;

	public ItemListDialog(){

		super.configure("message!","Title!",null,-1, 0,false,-1,false);

		final ListWidget items=new ListWidget(0,0,Graphics.designWidth,Graphics.designHeight, 16, this.firstItemValue());
		items.addItem("BUILD 1 X BOUNCY CASTLE",false);
		items.addItem("Aliquam sed ante leo, at fringilla leo. Proin sagittis, nibh eget lobortis ultrices, enim erat sollicitudin neque, eu porta lacus diam in neque. Aliquam ac ante est. Duis sollicitudin tristique ante nec ultricies. Nulla facilisi.",false);

		bodyPanel.clearChildren(true);
		bodyPanel.addChild(items, false);

	}

	public ItemListDialog(String str, Quest itemSource, Object listener, int alpha, int anim, boolean canCancel) {

		// itemSource must not be null, because its rule lines are built without a check.
		this.items=itemSource;
		this.positiveCode=-1;

		super.configure("", str,null,-1,0,false, 69, true);

		// The local items shadows the field, so the quest is read through this.items. Only the
		// last line is added with true.
		final ListWidget items=new ListWidget(0,0,Graphics.designWidth,Graphics.designHeight, 16, this.firstItemValue());
		final TextLabel[] description=this.items.buildRuleLines(false, false);
		for (int j=0 ;j<description.length ;j++){
			items.addItem(description[j].text, j==description.length-1);
		}

		bodyPanel.clearChildren(true);
		bodyPanel.addChild(items, true);

	}


	@Override
	public final int computeFocus() {

		return super.computeFocus();

	}

	@Override
	public final void renderTree() {

		super.renderTree();

	}
}
