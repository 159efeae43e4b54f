/*
 * A message dialog whose body and title are string-table entries 720962 and 720963, with button
 * ids 0 and -1 and layout id 81; only the cancellable flag varies.
 */
package large.dk.progressivemedia.skeleton.dialogs;

import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.button.DialogView;

public final class NoticeDialog extends DialogView {
    public NoticeDialog(boolean isCancellable) {
        super.configure(StringTable.getString(720962), StringTable.getString(720963), null, 0, -1, isCancellable, 81, false);
    }
}
