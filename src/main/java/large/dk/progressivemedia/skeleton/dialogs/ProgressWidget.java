/*
 * A dialog configured from a cache id, heading and footer, which records its title text in the
 * game log with entry type 16 each time it is shown.
 */
package large.dk.progressivemedia.skeleton.dialogs;

import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameLog;
import large.dk.progressivemedia.skeleton.LogEntry;
import large.dk.progressivemedia.skeleton.button.ImageDialogView;

public final class ProgressWidget extends ImageDialogView {
	/**
	 * A copy of the id that is also passed to the base configure call.
	 */
	int cacheId;
	
	public ProgressWidget(int cacheId, boolean bTopLevelItem, String heading, String footer, int buttonId, boolean isLoading) {
		super();
		this.cacheId = cacheId;
		super.configure(cacheId, bTopLevelItem, footer, heading, StringTable.getString(720959), null, 0, -1, true, 71, false);
	}

	@Override
	public final void showDialog() {	
		GameLog.log(new LogEntry(16L, titleLabel.getText()));
		
		super.showDialog();
	}
}
