/*
 * Dialog listing a quest's rule lines, with a left button whose image depends on whether the quest
 * is verified. The constructor configures the dialog, styles the button and fills the body.
 * computeFocus updates the button image on each pass once the quest is verified.
 */
package xlarge.dk.progressivemedia.skeleton.dialogs;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.particle.Quest;
import xlarge.dk.progressivemedia.skeleton.widget.ListWidget;
import xlarge.dk.progressivemedia.skeleton.widget.TextLabel;
import xlarge.dk.progressivemedia.skeleton.widget.Widget;

public final class ItemSelectDialog extends Widget {

	private Quest itemSource;
	private int itemCount;

	public ItemSelectDialog(String title, Quest itemSource, int useCount, Object useCaller, int action, int cancelAction, boolean useAccept){

			this.itemSource=itemSource;
			this.itemCount=useCount;
			// positiveCode keeps the caller's action. When the quest has exactly one rule whose
			// first type is 32, only the copy passed to configure and the colour stop becomes -1.
			this.positiveCode=action;
			if(itemSource!=null && itemSource.getRuleCount()==1 && itemSource.firstRuleType(0)==32){
				action=-1;
			}
			super.configure("", title,useCaller,action,cancelAction,useAccept,85, true);

    		// setup may leave leftIcon null, so it is checked before use.
    		if (leftIcon!=null){
    			leftIcon.setNormalImage(chooseLabel(this.itemSource));
    			leftIcon.setColorStop(1, action, 131);
    		}

			final ListWidget items=new ListWidget(0,0,Graphics.designWidth,Graphics.designHeight, 16, this.firstItemValue());
			// With no quest the rule list is skipped and the plain message is kept.
			if (this.itemSource != null) {
				final TextLabel[] description=this.itemSource.buildRuleLines(false, false);
				for (int j=0 ;j<description.length ;j++){
					items.addItem(description[j].text, j==description.length-1);
				}

				bodyPanel.clearChildren(true);
				bodyPanel.addChild(items, true);
			}

	}

	private static int chooseLabel(Quest itemSource){

		// A null or verified quest gets text 13, and any other quest gets text 24.
		return itemSource==null ||itemSource.isVerified()
		 	   ?GameHud.getTextId(13)
		 	   :GameHud.getTextId(24);
	}



	@Override
	public final int computeFocus() {

		// This is rechecked on every focus pass, so a quest verified while the dialog is open
		// switches to the verified image.
		if(leftIcon!=null)
			if(itemSource!=null && itemSource.isVerified()){
				leftIcon.setNormalImage(chooseLabel(itemSource));
		}

		return super.computeFocus();

	}

	@Override
	public final void renderTree() {

		super.renderTree();

	}

}
