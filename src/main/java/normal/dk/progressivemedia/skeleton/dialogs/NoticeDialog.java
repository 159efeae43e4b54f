/*
 * Shows a fixed notice, with title and text from the string table and one button with id 0; b is
 * passed as the show flag that the connectivity dialog calls pauseOnShow.
 */
package normal.dk.progressivemedia.skeleton.dialogs;

import normal.dk.progressivemedia.util.StringTable;

public final class NoticeDialog extends normal.dk.progressivemedia.skeleton.button.MessageDialog
{
    public NoticeDialog(final boolean b) {
        super.show(StringTable.getString(720962), StringTable.getString(720963), null, 0, -1, b, 81, false);
    }
}
