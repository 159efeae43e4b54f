/*
 * Message dialog that lists a quest objective's rule lines as its body. The no-argument
 * constructor shows fixed sample lines; the main constructor stores the objective, shows the
 * dialog with an empty message and then swaps in one list line per rule. updateTree and update
 * only pass through to the parent.
 */
package normal.dk.progressivemedia.skeleton.dialogs;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.skeleton.button.LabelInfo;
import normal.dk.progressivemedia.skeleton.button.ListWidget;
import normal.dk.progressivemedia.skeleton.gamemap.QuestObjective;

public final class ModelListDialog extends normal.dk.progressivemedia.skeleton.button.MessageDialog
{
    /**
     * Set only by the main constructor; it stays null for the sample constructor.
     */
    private QuestObjective model;
    
    public ModelListDialog() {
        super.show("message!", "Title!", null, -1, 0, false, -1, false);
        final ListWidget listWidget = new ListWidget(0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight, 8, this.getMessageHeight());
        listWidget.addItem("BUILD 1 X BOUNCY CASTLE", false);
        listWidget.addItem("Aliquam sed ante leo, at fringilla leo. Proin sagittis, nibh eget lobortis ultrices, enim erat sollicitudin neque, eu porta lacus diam in neque. Aliquam ac ante est. Duis sollicitudin tristique ante nec ultricies. Nulla facilisi.", false);
        this.messageLabel.clearItems();
        this.messageLabel.addItem(listWidget, false);
    }
    
    public ModelListDialog(final String s, final QuestObjective model, final Object o, final int n, final int n2, final boolean modal) {
        this.model = model;
        this.primaryId = -1;
        super.show("", s, null, -1, 0, false, 69, true);
        final ListWidget listWidget = new ListWidget(0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight, 8, this.getMessageHeight());
        // The model is dereferenced directly here, so the main constructor needs a non-null
        // objective.
        final LabelInfo[] ruleLines = this.model.buildRuleLines(false, false);
        for (int i = 0; i < ruleLines.length; ++i) {
            // Only the last rule line gets the true flag; with no rules the list stays empty.
            listWidget.addItem(ruleLines[i].text, i == ruleLines.length - 1);
        }
        // Removes the empty message from show before the list goes in.
        this.messageLabel.clearItems();
        this.messageLabel.addItem(listWidget, true);
    }
    
    @Override
    public final int updateTree() {
        return super.updateTree();
    }
    
    @Override
    public final void update() {
        super.update();
    }
}
