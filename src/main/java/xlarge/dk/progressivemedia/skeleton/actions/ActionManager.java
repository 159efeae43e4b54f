/*
 * Runs at most one action at a time through static state. queueAction starts an action at once
 * only when nothing is current, the store animator has finished at waitingState and busy is false;
 * otherwise it pushes the action onto queue. startAction shows the item on listener and animates
 * store to doneState, and finish animates back to waitingState and, when asked, logs and releases
 * the current action. listener and store must be set before an action is started or finished.
 */
package xlarge.dk.progressivemedia.skeleton.actions;

import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.LogEntry;
import xlarge.dk.progressivemedia.skeleton.dialogs.ItemInfoScreen;
import xlarge.dk.progressivemedia.skeleton.util.Animator;

public final class ActionManager {

    public static int slot;
    public static int state;
    public static ObjectList queue;
    public static ActionData current;
    public static ItemInfoScreen listener;
    public static Animator store;
    public static int waitingState;
    public static int doneState;
    public static boolean busy;
    public static boolean flagged;

    public static void startAction(int column, String text) {
        current = new ActionData(0, column, text);

        listener.showItem(
                current.getLookupValue(),
                current.getText()
        );

        reset();

        state = 0;
        flagged = false;
    }

    public static void queueAction(String text, int amount) {

        // The null check runs first, so while an action is current canStart is never called and
        // the new action goes straight to the queue.
        if ((current == null) && canStart() && (busy == false)) {
            startAction(amount, text);
        } else {
            QueuedAction obj = new QueuedAction();
            obj.text = text;
            obj.amount = amount;

            queue.push(obj);
        }
    }

    public static void finish(boolean request_release) {

        if (current != null) {

            // A repeat call while the store already targets waitingState returns early, so it
            // neither restarts the animation nor logs or releases the action.
            if (store.getTargetIndex() == waitingState) {
                return;
            }

            state = 0;
            store.animateTo(waitingState, slot);

            if (request_release == true) {

                GameLog.log(new LogEntry(2L, current.getText()));

                current = null;
            }
        }
    }

    public static boolean isReady() {
        return (listener != null);
    }

    public static boolean isDone() {

        if (isReady() && store.getTargetIndex() == doneState) {
            return true;
        }

        return false;
    }

    public static boolean canStart() {

        // Both conditions are needed: the animation must have stopped, and it must have stopped at
        // waitingState rather than doneState.
        if (store.isFinished() && store.getTargetIndex() == waitingState) {
            return true;
        }

        return false;
    }

    public static void reset() {
        store.animateTo(doneState, slot);
        listener.setHighlighted(true);
    }
}
