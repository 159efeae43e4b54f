/*
 * Icon dialog that sums up a quest objective: the rule lines from buildRuleLines(true, false) as
 * the body, with the objective's title, and the reward and target count as two columns under a
 * heading. The constructor calls init with a temporary message, builds the list and the table,
 * then swaps the message for the list. layout stacks the heading and table under the message;
 * onShown logs type 4 with the title.
 */
package normal.dk.progressivemedia.skeleton.dialogs;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.skeleton.GameLog;
import normal.dk.progressivemedia.skeleton.LogEntry;
import normal.dk.progressivemedia.skeleton.button.ColumnLayout;
import normal.dk.progressivemedia.skeleton.button.IconLabel;
import normal.dk.progressivemedia.skeleton.button.IconSprite;
import normal.dk.progressivemedia.skeleton.button.LabelInfo;
import normal.dk.progressivemedia.skeleton.button.ListWidget;
import normal.dk.progressivemedia.skeleton.gamemap.QuestObjective;
import normal.dk.progressivemedia.util.StringTable;

public final class StatsSummaryDialog extends IconDialogBase
{
    IconLabel valuesHeading;
    ColumnLayout statsTable;
    
    public StatsSummaryDialog(final QuestObjective questObjective, final boolean b) {
        // The message "tmp" is replaced just below by the rule list.
        this.init(questObjective.iconId, "tmp", null, questObjective.getTitle(), null, 0, -1, b, 69);
        // Built after init so that it can use the message height the dialog has set up.
        final ListWidget listWidget = new ListWidget(0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight, 8, this.getMessageHeight());
        final LabelInfo[] ruleLines = questObjective.buildRuleLines(true, false);
        for (int i = 0; i < ruleLines.length; ++i) {
            // Only the last rule line gets the true flag.
            listWidget.addItem(ruleLines[i].text, i == ruleLines.length - 1);
        }
        this.valuesHeading = new IconLabel(0, StringTable.getString(589831), 4, 0);
        this.statsTable = new ColumnLayout(false, 2, 0, 0, this.getWidth(), 16);
        final IconLabel rewardLabel = new IconLabel(IconSprite.create(290), 0, "+" + questObjective.rewardValue, 0, 0, GraphicsCanvas.designWidth);
        // A zero value hides its label; its slot in the two-column table stays.
        if (questObjective.rewardValue == 0) {
            rewardLabel.setVisible(false);
        }
        final IconLabel iconLabel = new IconLabel(IconSprite.create(293), 0, "+" + questObjective.targetCount, 0, 0, GraphicsCanvas.designWidth);
        if (questObjective.targetCount == 0) {
            iconLabel.setVisible(false);
        }
        this.statsTable.addItem(0, rewardLabel, false);
        this.statsTable.addItem(1, iconLabel, false);
        this.addChild(this.valuesHeading);
        this.addChild(this.statsTable);
        // The heading is hidden only when neither value would be shown.
        if (questObjective.rewardValue == 0 && questObjective.targetCount == 0) {
            this.valuesHeading.setVisible(false);
            this.valuesHeading.setVisible(false);
        }
        // Removes the temporary message before the list is added.
        this.messageLabel.clearItems();
        this.messageLabel.addItem(listWidget, true);
    }
    
    @Override
    public final void layout() {
        super.layout();
        this.valuesHeading.setX(this.messageLabel.getLeft());
        this.valuesHeading.setY(this.messageLabel.getBottom() + 4);
        // The table sits 4 pixels right of the heading, on the row below the message.
        this.statsTable.setX(this.valuesHeading.getRight() + 4);
        this.statsTable.setY(this.messageLabel.getBottom() + 4);
        this.statsTable.setWidth(this.messageLabel.getRightEdge() - this.valuesHeading.getRightEdge() - 4);
        this.statsTable.layout();
        // The final height is the table's bottom plus 8, replacing the base layout's height.
        this.setHeight(this.statsTable.getBottom() + 8);
    }
    
    @Override
    public final void onShown() {
        // Logs type 4 with the title, then runs the parent's onShown.
        GameLog.log(new LogEntry(4L, this.titleLabel.getText()));
        super.onShown();
    }
}
