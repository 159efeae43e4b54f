/*
 * Turns an error message into the text of a connectivity error dialog and reports it before
 * configuring. An empty message falls back to string 720926, and text containing "TIMED OUT" in
 * any letter case is swapped for string 720922. Otherwise, when includeHint is set, the text is
 * made to end in '.' or '!' and string 720982 is appended after a space. The script queue is
 * cleared and the event sent to PMiPSP before configure runs.
 */
package large.dk.progressivemedia.skeleton.dialogs;

import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.button.DialogView;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;

public final class ErrorDialog extends DialogView {
    public ErrorDialog(String message, boolean closeable, boolean includeHint) {
        String description;
        if (message.equals("")) {
            description = StringTable.getString(720926);
        } else {
            description = message;
        }
        String formattedMessage;
        if (description.toUpperCase().indexOf("TIMED OUT") != -1) {
            formattedMessage = StringTable.getString(720922);
        } else {
            if (includeHint) {
                StringBuilder stringBuilder = new StringBuilder(1);
                // E.g. "Lost connection" becomes "Lost connection." before the hint is appended,
                // while "Lost connection!" is kept as it is.
                if (!(description.charAt(description.length() - 1) == '.' || description.charAt(description.length() - 1) == '!')) {
                    description = description + ".";
                }
                stringBuilder.append(description).append(" ").append(StringTable.getString(720982));
                formattedMessage = stringBuilder.toString();
            } else {
                formattedMessage = description;
            }
        }
        // Runs on every path, including the timeout text, which never gets the hint.
        ScriptQueue.clearQueue();
        PMiPSP.EventConnectivityError(StringTable.getString(1441799), formattedMessage);
        super.configure(formattedMessage, StringTable.getString(1441799), null, 22, -1, closeable, 121, true);
    }
}
