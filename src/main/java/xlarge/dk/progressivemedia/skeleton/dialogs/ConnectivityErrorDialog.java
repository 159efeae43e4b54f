/*
 * Shows a connectivity error: it builds the message, clears TaskQueue, reports the event through
 * PMiPSP, and then configures the dialog with the same title and text.
 */
package xlarge.dk.progressivemedia.skeleton.dialogs;

import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.widget.Widget;
import xlarge.dk.progressivemedia.util.StringTable;

public final class ConnectivityErrorDialog extends Widget {

	public ConnectivityErrorDialog(String useMessage, boolean canClose,boolean addPeriod) {

		if(useMessage.equals("")) useMessage=StringTable.getString(720926);

		// Any message containing "TIMED OUT", in any case, is swapped for a fixed string.
		// Otherwise addPeriod turns "No signal" into "No signal." followed by a space and a
		// further string, and a message already ending in '.' or '!' gets no extra period.
		String msg=(useMessage.toUpperCase().indexOf("TIMED OUT")!=-1)
		?StringTable.getString(720922)
		:addPeriod
		?(
			((useMessage.charAt(useMessage.length()-1)!='.')
					&&
			(useMessage.charAt(useMessage.length()-1)!='!'))
					?useMessage+"."
					:useMessage)
			 +" "+
			 StringTable.getString(720982)
		:useMessage;

		TaskQueue.clear();

		PMiPSP.EventConnectivityError(StringTable.getString(1441799),msg);

		super.configure(msg, StringTable.getString(1441799), null, 22, -1, canClose, 121, true);

	}

}
