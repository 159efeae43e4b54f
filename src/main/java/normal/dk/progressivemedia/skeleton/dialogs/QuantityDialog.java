/*
 * Message dialog with one button and a line showing how many tickets a level gives. The
 * constructor builds that line from the configured ticket count, layout puts it under the message
 * and grows the dialog, and onShown writes a log entry with the message text before the parent's
 * handling.
 */
package normal.dk.progressivemedia.skeleton.dialogs;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameLog;
import normal.dk.progressivemedia.skeleton.LogEntry;
import normal.dk.progressivemedia.skeleton.button.IconLabel;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.util.StringTable;

public final class QuantityDialog extends normal.dk.progressivemedia.skeleton.button.MessageDialog
{
    /**
     * Built once in the constructor; its text does not change when the configured count changes
     * later.
     */
    IconLabel countLabel;
    
    public QuantityDialog(final String s, final boolean b) {
        super.show(s, StringTable.getString(1376256), null, 16, -1, b, 74, false);
        // Singular and plural texts differ
        if (GameConfig.ticketsPerLevel == 1) {
            this.countLabel = new IconLabel(224, 0, GameUtils.replacePlaceholder(StringTable.getString(720917), GameConfig.ticketsPerLevel + ""), 4, this.getHeight() - FontMetrics.lineHeight[0], this.getWidth());
        }
        else {
            this.countLabel = new IconLabel(224, 0, GameUtils.replacePlaceholder(StringTable.getString(720916), GameConfig.ticketsPerLevel + ""), 4, this.getHeight() - FontMetrics.lineHeight[0], this.getWidth());
        }
        this.addChild(this.countLabel);
    }
    
    @Override
    public final void layout() {
        super.layout();
        this.countLabel.setX(this.messageLabel.getLeft());
        this.countLabel.setY(this.messageLabel.getBottom() + 4);
        this.countLabel.setWidth(this.messageLabel.getWidth() - 8);
        // The dialog grows by the label's height after the base layout sets its own height.
        this.setHeight(this.getHeight() + this.countLabel.getHeight());
    }
    
    @Override
    public final void onShown() {
        // Logs type 64 with the first message item's text; this needs the message label to hold at
        // least one item.
        GameLog.log(new LogEntry(64L, this.messageLabel.getItem(0).getText()));
        super.onShown();
    }
}
