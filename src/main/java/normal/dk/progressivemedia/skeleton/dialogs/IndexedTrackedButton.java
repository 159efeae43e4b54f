/*
 * An image dialog built from a model number that logs an entry of type 16 with its title text
 * every time it is shown. The constructor stores the model in index and does not use its
 * fontFamily or isLarge arguments.
 */
package normal.dk.progressivemedia.skeleton.dialogs;

import normal.dk.progressivemedia.skeleton.GameLog;
import normal.dk.progressivemedia.skeleton.LogEntry;
import normal.dk.progressivemedia.skeleton.button.ImageDialog;
import normal.dk.progressivemedia.util.StringTable;

public final class IndexedTrackedButton extends ImageDialog {

    int index;

    public IndexedTrackedButton(int model, boolean isPick, String gift, String valueLabel, int fontFamily, boolean isLarge) {
        index = model;

        // valueLabel is passed before gift, the reverse of the constructor's parameter order.
        super.init(model, isPick, valueLabel, gift, StringTable.getString(0xb003f), null, 0, -1, true, 0x47, false);
    }

    @Override
    public final void onShown() {
        GameLog.log(new LogEntry(16, titleLabel.getText()));
        super.onShown();
    }
}
