package normal.dk.progressivemedia.skeleton.dialogs;

import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.util.StringTable;

/**
 * Error dialog for connectivity failures. It also clears the task queue and reports the event.
 */
public final class ConnectivityErrorDialog extends normal.dk.progressivemedia.skeleton.button.MessageDialog
{
    /**
     * An empty message is replaced by a default string. A timeout message is replaced entirely,
     * and the flag addHint adds a hint.
     */
    public ConnectivityErrorDialog(String string, final boolean pauseOnShow, final boolean addHint) {
        if (string.equals("")) {
            string = StringTable.getString(720926);
        }
        String s;
        if (string.toUpperCase().indexOf("TIMED OUT") != -1) {
            s = StringTable.getString(720922);
        }
        else if (addHint) {
            // Terminate the sentence before appending the extra hint
            if (string.charAt(string.length() - 1) != '.' && string.charAt(string.length() - 1) != '!') {
                s = string + ".";
            }
            else {
                s = string;
            }
            s += " " + StringTable.getString(720982);
        }
        else {
            s = string;
        }
        // Pending tasks are dropped before the error is reported and shown.
        TaskQueue.dispose();
        PMiPSP.EventConnectivityError(StringTable.getString(1441799), s);
        super.show(s, StringTable.getString(1441799), null, 22, -1, pauseOnShow, 121, true);
    }
}
