/*
 * Icon dialog that describes a quest objective: its icon, text and fixed title, with the reward
 * value and target count shown as two columns beside a heading. layout puts the heading and the
 * table under the message and sets the dialog height from the table. onShown logs type 8 with the
 * title text.
 */
package normal.dk.progressivemedia.skeleton.dialogs;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.skeleton.GameLog;
import normal.dk.progressivemedia.skeleton.LogEntry;
import normal.dk.progressivemedia.skeleton.button.ColumnLayout;
import normal.dk.progressivemedia.skeleton.button.IconLabel;
import normal.dk.progressivemedia.skeleton.button.IconSprite;
import normal.dk.progressivemedia.skeleton.gamemap.QuestObjective;
import normal.dk.progressivemedia.util.StringTable;

public final class StatsDetailDialog extends IconDialogBase
{
    IconLabel valuesHeading;
    ColumnLayout statsTable;
    
    public StatsDetailDialog(final QuestObjective questObjective, final Object payload, final boolean pauseOnShow) {
        // String ids are taken from the quest's location and quest fields.
        this.init(questObjective.iconId, StringTable.getString(questObjective.locationId), StringTable.getString(questObjective.questId), StringTable.getString(983040), payload, 0, -1, pauseOnShow, 68);
        this.valuesHeading = new IconLabel(0, StringTable.getString(589831), 4, 0);
        // Two columns, one for each value label.
        this.statsTable = new ColumnLayout(false, 2, 0, 0, this.getWidth(), 16);
        final IconLabel rewardLabel = new IconLabel(IconSprite.create(290), 0, "+" + questObjective.rewardValue, 0, 0, GraphicsCanvas.designWidth);
        // A zero reward hides its column but keeps its slot in the table.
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
        // The heading is hidden only when both values are zero; the table stays in layout either
        // way.
        if (questObjective.rewardValue == 0 && questObjective.targetCount == 0) {
            this.valuesHeading.setVisible(false);
            this.valuesHeading.setVisible(false);
        }
    }
    
    @Override
    public final void layout() {
        super.layout();
        this.valuesHeading.setX(this.messageLabel.getLeft());
        this.valuesHeading.setY(this.messageLabel.getBottom() + 4);
        // The table starts 4 pixels to the right of the heading, on the same row.
        this.statsTable.setX(this.valuesHeading.getRight() + 4);
        this.statsTable.setY(this.messageLabel.getBottom() + 4);
        // The table takes the rest of the message width after the heading and a 4-pixel gap.
        this.statsTable.setWidth(this.messageLabel.getRightEdge() - this.valuesHeading.getRightEdge() - 4);
        this.statsTable.layout();
        // Replaces the height from the base layout with the table's bottom plus an 8-pixel margin.
        this.setHeight(this.statsTable.getBottom() + 8);
    }
    
    @Override
    public final void onShown() {
        // Logs type 8 with the title before the parent's onShown runs.
        GameLog.log(new LogEntry(8L, this.titleLabel.getText()));
        super.onShown();
    }
}
