/*
 * Keeps shared static state for showing one popup at a time on the info screen, deferring further
 * messages in queue as QueuedPopup items. The view tween's index tells the states apart:
 * closedState counts as showing, and a finished tween at openState means a new popup can be shown.
 * showNow and reset need screen and view already set.
 */
package large.dk.progressivemedia.skeleton.dialog;

import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.GameLog;
import large.dk.progressivemedia.skeleton.LogEntry;
import large.dk.progressivemedia.skeleton.dialogs.InfoScreen;
import large.dk.progressivemedia.skeleton.math.Tween;

/**
 * Queue of popups shown one at a time on the info screen.
 */
public final class PopupManager {

	public static int state = 0;
	public static int frames = 0;
	public static ObjectList queue;
	public static PopupData current;
	public static InfoScreen screen;
	public static Tween view;
	public static int openState;
	public static int closedState = 0;
	public static boolean busy = false;
	public static boolean pending = false;

	public static boolean isActive() {
		return screen != null;
	}

	public static boolean isShowing() {
		return isActive() && view.getCurrentIndex() == closedState;
	}

	public static boolean canShow() {
		return view.isFinished() && view.getCurrentIndex() == openState;
	}

	public static void reset() {
		view.start(closedState, state);
		screen.startSpinner(true);
	}

	public static void close(boolean skipDismiss) {
		// Does nothing with no current popup or when the view is already at openState. With
		// skipDismiss the text is written to the game log and current is dropped.
		if (current == null || view.getCurrentIndex() == openState) {
			return;
		}
		frames = 0;
		view.start(openState, state);
		if (skipDismiss) {
			GameLog.log(new LogEntry(2L, current.getText()));
			current = null;
		}
	}

	public static void showNow(int itemId, String message) {
		current = new PopupData(0, itemId, message);
		screen.showIcon(current.getIcon(), current.getText());
		reset();
		frames = 0;
		pending = false;
	}

	public static void enqueue(String message, int itemId) {
		// Shows at once only when there is no current popup, the view has finished at openState
		// and busy is false; otherwise the message waits in the queue.
		if (current == null && canShow() && !busy) {
			showNow(itemId, message);
		} else {
			QueuedPopup queued = new QueuedPopup();
			queued.text = message;
			queued.level = itemId;
			queue.push(queued);
		}
	}
}
