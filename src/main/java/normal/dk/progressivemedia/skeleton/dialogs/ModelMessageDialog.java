/*
 * Message dialog for a quest objective: its body lists the objective's rule lines and its primary
 * button shows a state icon. The constructor stores the objective, may suppress the primary
 * button, shows the dialog and styles the button. updateTree re-checks completion each tick, so
 * the icon changes once the objective is verified complete.
 */
package normal.dk.progressivemedia.skeleton.dialogs;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.skeleton.button.LabelInfo;
import normal.dk.progressivemedia.skeleton.button.ListWidget;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.gamemap.QuestObjective;

public final class ModelMessageDialog extends normal.dk.progressivemedia.skeleton.button.MessageDialog
{
    private QuestObjective model;
    /**
     * Stored from the constructor only.
     */
    private int variant;
    public ModelMessageDialog(final String title, final QuestObjective questObjective, final int variant, final Object payload, final int primaryId, final int secondaryId, final boolean modal) {
        this.model = questObjective;
        this.variant = variant;
        // The caller's id is stored even when the shown button is suppressed.
        this.primaryId = primaryId;
        // A single rule of type 32 gets no primary button
        int shownPrimaryId;
        // A null quest passes this check; the rule list code below is then skipped and the
        // plain message is kept.
        if (questObjective != null && questObjective.getRuleCount() == 1 && questObjective.getFirstRuleType(0) == 32) {
            shownPrimaryId = -1;
        }
        else {
            shownPrimaryId = primaryId;
        }
        // The possibly suppressed id goes to show; frame 85 is used for every objective.
        super.show("", title, payload, shownPrimaryId, secondaryId, modal, 85, true);
        // The button is checked for null before it is styled.
        if (this.primaryButton != null) {
            this.primaryButton.setOverlayFrame(iconFor(this.model));
            // Colours the button with the same id that was passed to show.
            this.primaryButton.setColorAt(1, shownPrimaryId, 131);
        }
        final ListWidget listWidget = new ListWidget(0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight, 8, this.getMessageHeight());
        // With a null model, the empty message passed to show is left in place.
        if (this.model != null) {
            final LabelInfo[] ruleLines = this.model.buildRuleLines(false, false);
            for (int i = 0; i < ruleLines.length; ++i) {
                listWidget.addItem(ruleLines[i].text, i == ruleLines.length - 1);
            }
            this.messageLabel.clearItems();
            this.messageLabel.addItem(listWidget, true);
        }
    }
    
    /**
     * Picks resource 24 for an objective not yet verified complete; for a completed one or for
     * null it picks resource 13.
     */
    private static int iconFor(final QuestObjective questObjective) {
        int iconId;
        if (questObjective != null && !questObjective.isCompletedVerified()) {
            iconId = MenuScreen.getResourceId(24);
        }
        else {
            iconId = MenuScreen.getResourceId(13);
        }
        return iconId;
    }
    
    @Override
    public final int updateTree() {
        // Once the objective is verified complete, the icon switches from resource 24 to resource
        // 13; this check runs on every tick.
        if (this.primaryButton != null && this.model != null && this.model.isCompletedVerified()) {
            this.primaryButton.setOverlayFrame(iconFor(this.model));
        }
        return super.updateTree();
    }
    
    @Override
    public final void update() {
        super.update();
    }
}
