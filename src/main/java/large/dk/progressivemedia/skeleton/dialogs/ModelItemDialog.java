/*
 * Shows one quest's rule lines with a button whose image shows whether the quest is verified. The
 * constructor decides whether the left button is requested, configures the dialog and swaps the
 * body for the rule text. updateAndGetEvent refreshes the button image on each call once the quest
 * is verified.
 */
package large.dk.progressivemedia.skeleton.dialogs;

import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.skeleton.button.DialogView;
import large.dk.progressivemedia.skeleton.button.TextBlock;
import large.dk.progressivemedia.skeleton.button.TextEntry;
import large.dk.progressivemedia.skeleton.game.Quest;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;

public final class ModelItemDialog extends DialogView {
    private Quest model;
    private int itemIndex;

    public ModelItemDialog(String str, Quest quest, int itemIndex, Object listener, int leftId, int rightId, boolean cancellable) {
        this.model = quest;
        this.itemIndex = itemIndex;
        // The primary id takes the caller's leftId before any override below.
        this.primaryId = leftId;
        // A quest whose only rule is of type 32 gets no left button
        if (quest != null && quest.getRuleCount() == 1 && quest.getFirstRuleType(0) == 32) {
            // Only this id is changed; primaryId has already taken the caller's original leftId.
            leftId = -1;
        }
        super.configure("", str, listener, leftId, rightId, cancellable, 85, true);
        if (this.primaryButton != null) {
            this.primaryButton.setBaseImage(iconFor(this.model));
            this.primaryButton.setEvent(1, leftId, 131);
        }
        TextBlock textBlock = new TextBlock(0, 0, TextRenderer.designWidth, TextRenderer.designHeight, 12, getFont());
        // With no quest the rule list is skipped and the plain message is kept.
        if (this.model != null) {
            TextEntry[] ruleLines = this.model.buildRuleLines(false, false);
            for (int i = 0; i < ruleLines.length; i++) {
                // Only the final rule line is added with the true flag.
                textBlock.addLine(ruleLines[i].text, i == ruleLines.length - 1);
            }
            this.bodyPane.disposeItems();
            this.bodyPane.addItem(textBlock, true);
        }
    }

    /**
     * Returns panelId(13) for a missing or verified quest and panelId(24) for an unverified one,
     * so the button image changes when a quest becomes verified.
     */
    private static int iconFor(Quest quest) {
        return (quest == null || quest.isVerified()) ? GameScreen.panelId(13) : GameScreen.panelId(24);
    }

    @Override
    public final int updateAndGetEvent() {
        // The refresh runs only with a button, a quest and verification all present; until then
        // the image set in the constructor stays.
        if (!(this.primaryButton == null || this.model == null || !this.model.isVerified())) {
            this.primaryButton.setBaseImage(iconFor(this.model));
        }
        return super.updateAndGetEvent();
    }

    @Override
    public final void tickChildren() {
        super.tickChildren();
    }
}
