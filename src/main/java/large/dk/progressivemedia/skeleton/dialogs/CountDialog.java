/*
 * Shows a fixed message plus an extra line stating GameConfig.ticketsPerLevel. The constructor
 * adds that line as a child, layout moves it under the body pane and grows the dialog by its
 * height, and showDialog logs the body's first item text before showing.
 */
package large.dk.progressivemedia.skeleton.dialogs;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameLog;
import large.dk.progressivemedia.skeleton.LogEntry;
import large.dk.progressivemedia.skeleton.button.DialogView;
import large.dk.progressivemedia.skeleton.button.PriceTag;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

public final class CountDialog extends DialogView {
    PriceTag countLabel;

    public CountDialog(String title, boolean isCancellable) {
        super.configure(title, StringTable.getString(1376256), null, 16, -1, isCancellable, 74, false);
        // A count of exactly 1 selects string 720917 and any other count 720916; the first
        // placeholder of either is replaced by the count as text, e.g. 3 gives "3".
        if (GameConfig.ticketsPerLevel == 1) {
            this.countLabel = new PriceTag(224, 0, CommonUtils.replaceFirstPlaceholder(StringTable.getString(720917), new StringBuilder().append(GameConfig.ticketsPerLevel).toString()), 6, getHeight() - FontTable.glyphHeight[0], getWidth());
        } else {
            this.countLabel = new PriceTag(224, 0, CommonUtils.replaceFirstPlaceholder(StringTable.getString(720916), new StringBuilder().append(GameConfig.ticketsPerLevel).toString()), 6, getHeight() - FontTable.glyphHeight[0], getWidth());
        }
        addChild(this.countLabel);
    }

    @Override
    public final void showDialog() {
        // Logged with code 64; getItem(0) requires the body pane to hold at least one item when
        // the dialog is shown.
        GameLog.log(new LogEntry(64L, this.bodyPane.getItem(0).getText()));
        super.showDialog();
    }

    @Override
    public final void layout() {
        super.layout();
        this.countLabel.setX(this.bodyPane.getLeft());
        this.countLabel.setY(this.bodyPane.getBottom() + 6);
        this.countLabel.setWidth(this.bodyPane.getWidth() - 12);
        // Growing the height after super.layout keeps the count line, placed 6 below the body,
        // inside the dialog.
        setHeight(getHeight() + this.countLabel.getHeight());
    }
}
