/*
 * Builds a plain text dialog with button ids -1 and 0, in two forms: one with fixed sample text
 * and one listing a quest's rule lines. Each form replaces the body pane's contents with a
 * TextBlock after configure.
 */
package large.dk.progressivemedia.skeleton.dialogs;

import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.skeleton.button.DialogView;
import large.dk.progressivemedia.skeleton.button.TextBlock;
import large.dk.progressivemedia.skeleton.button.TextEntry;
import large.dk.progressivemedia.skeleton.game.Quest;

public final class ModelListDialog extends DialogView {
    private Quest model;

    public ModelListDialog() {
        super.configure("message!", "Title!", null, -1, 0, false, -1, false);
        TextBlock textBlock = new TextBlock(0, 0, TextRenderer.designWidth, TextRenderer.designHeight, 12, getFont());
        textBlock.addLine("BUILD 1 X BOUNCY CASTLE", false);
        textBlock.addLine("Aliquam sed ante leo, at fringilla leo. Proin sagittis, nibh eget lobortis ultrices, enim erat sollicitudin neque, eu porta lacus diam in neque. Aliquam ac ante est. Duis sollicitudin tristique ante nec ultricies. Nulla facilisi.", false);
        this.bodyPane.disposeItems();
        // Unlike the quest form, the block is added with false and no line is flagged as last.
        this.bodyPane.addItem(textBlock, false);
    }

    /**
     * The quest is read with no null check, so callers must pass a non-null quest.
     */
    public ModelListDialog(String str, Quest quest, Object logEntry, int minQuests, int maxQuests, boolean cancellable) {
        this.model = quest;
        // Set before configure, which also receives -1 as the left id.
        this.primaryId = -1;
        super.configure("", str, null, -1, 0, false, 69, true);
        TextBlock textBlock = new TextBlock(0, 0, TextRenderer.designWidth, TextRenderer.designHeight, 12, getFont());
        TextEntry[] ruleLines = this.model.buildRuleLines(false, false);
        for (int i = 0; i < ruleLines.length; i++) {
            // Only the final rule line is flagged true.
            textBlock.addLine(ruleLines[i].text, i == ruleLines.length - 1);
        }
        this.bodyPane.disposeItems();
        this.bodyPane.addItem(textBlock, true);
    }

    @Override
    public final int updateAndGetEvent() {
        return super.updateAndGetEvent();
    }

    @Override
    public final void tickChildren() {
        super.tickChildren();
    }
}
