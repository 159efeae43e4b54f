/*
 * Keeps a static, ordered list of dialogs and shows them one at a time. Each show helper builds a
 * dialog and passes it to enqueue. enqueue appends it, or puts a dismissable dialog ahead of the
 * first pending non-dismissable one. currentIndex marks the slot of the dialog on screen; slots
 * after it are pending, and finished slots up to it hold null. advance must be called repeatedly:
 * it starts the next dialog when none is shown, and when the current one reports event 1 or 2 it
 * disposes it and moves on. Once nothing is pending, showNext resets the whole list through clear.
 */
package large.dk.progressivemedia.skeleton.dialog;

import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.sound.SoundManager;
import large.dk.progressivemedia.skeleton.button.DialogView;
import large.dk.progressivemedia.skeleton.button.ImageDialogView;
import large.dk.progressivemedia.skeleton.dialogs.AvatarSprite;
import large.dk.progressivemedia.skeleton.dialogs.ChoiceDialog;
import large.dk.progressivemedia.skeleton.dialogs.CountDialog;
import large.dk.progressivemedia.skeleton.dialogs.DetailDialog;
import large.dk.progressivemedia.skeleton.dialogs.ErrorDialog;
import large.dk.progressivemedia.skeleton.dialogs.ModelItemDialog;
import large.dk.progressivemedia.skeleton.dialogs.NoticeDialog;
import large.dk.progressivemedia.skeleton.dialogs.SummaryDialog;
import large.dk.progressivemedia.skeleton.dialogs.TitledDialog;
import large.dk.progressivemedia.skeleton.game.Quest;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.math.MutableInt;

/**
 * Helper methods to spawn common dialogs and queue them for display one at a time.
 */
public final class DialogQueue
{
    /**
     * Holds shown and pending dialogs; finished entries at or below currentIndex are nulled rather
     * than removed, so currentIndex keeps pointing at the right slot.
     */
    private static ObjectList queue = new ObjectList();
    /**
     * Slot of the dialog most recently taken from the list; -1 when the list is empty or freshly
     * cleared, so currentIndex + 1 is always the next slot to show.
     */
    private static int currentIndex = -1;
    /**
     * Dialog on screen, or null between dialogs; advance and clear reset it.
     */
    private static DialogView current = null;

    public static ErrorDialog showText(String text, boolean freezeScreen, boolean blocking)
    {
        ErrorDialog dialog = new ErrorDialog(text, true, blocking);
        enqueue(dialog);
        return dialog;
    }

    public static ChoiceDialog showChoice(String title, String text, String yesLabel, int yesId, String noLabel, int noId)
    {
        ChoiceDialog dialog = new ChoiceDialog(title, text, yesLabel, yesId, noLabel, noId);
        enqueue(dialog);
        return dialog;
    }

    public static ChoiceDialog showConfirm(String message, String messageLine2, String text, String yesLabel, String dismissMessage)
    {
        ChoiceDialog dialog = new ChoiceDialog(message, messageLine2, text, yesLabel, dismissMessage);
        enqueue(dialog);
        return dialog;
    }

    public static CountDialog showMessage(String message, boolean staticText)
    {
        CountDialog dialog = new CountDialog(message, true);
        enqueue(dialog);
        return dialog;
    }

    public static DetailDialog showSprite(Quest spriteSet, boolean autoSize)
    {
        DetailDialog dialog = new DetailDialog(spriteSet, true);
        enqueue(dialog);
        return dialog;
    }

    public static SummaryDialog showObject(Quest spriteSet, Object payload, boolean interactive)
    {
        SummaryDialog dialog = new SummaryDialog(spriteSet, payload, true);
        enqueue(dialog);
        return dialog;
    }

    public static TitledDialog showPanel(String message, String title, MutableInt valueHolder, int value, boolean interactive, int paddingSources)
    {
        TitledDialog dialog = new TitledDialog(message, title, valueHolder, 0, true);
        enqueue(dialog);
        return dialog;
    }

    public static ModelItemDialog showLabel(Quest template, int frameIndex, String frameState, Object maxValueBox, int hOffset, int vOffset, boolean visible)
    {
        ModelItemDialog dialog = new ModelItemDialog(frameState, template, 0, maxValueBox, 19, 0, true);
        enqueue(dialog);
        return dialog;
    }

    public static NoticeDialog showEmpty(boolean blocking)
    {
        NoticeDialog dialog = new NoticeDialog(true);
        enqueue(dialog);
        return dialog;
    }

    public static AvatarSprite showFrame(Quest template, String text, Object animationFrame, boolean disposeOldTemplate)
    {
        AvatarSprite dialog = new AvatarSprite(template, text, animationFrame, true);
        enqueue(dialog);
        return dialog;
    }

    public static DialogView showErrorDialog(String title, String message, Object payout1, int payout2, int payout3, boolean mustPay)
    {
        PMiPSP.EventGameplayError(message, title);
        // The error is reported through PMiPSP before the dialog is queued through enqueueDialog.
        return enqueueDialog(title, message, payout1, payout2, payout3, mustPay, 85, true);
    }

    public static DialogView enqueueDialog(String title, String message, Object payout1, int payout2, int payout3, boolean mustPay, int actionId, boolean safetyButton)
    {
        DialogView dialog = new DialogView(title, message, payout1, payout2, payout3, mustPay, 85, safetyButton);
        enqueue(dialog);
        return dialog;
    }

    public static DialogView showDialog(String title, String message, Object payout1, int payout2, int payout3, boolean mustPay, boolean safetyButton)
    {
        return enqueueDialog(title, message, payout1, payout2, payout3, mustPay, 85, safetyButton);
    }

    public static ImageDialogView showGameDialog(int buttonSize, boolean enabled, String title, String message, String help, Object reference, int buttonText, int padding,
        boolean isTrainingLevel, int index, boolean juggleSubtitle)
    {
        ImageDialogView dialog = new ImageDialogView(buttonSize, true, title, null, help, null, -1, 0, false, 71, false);
        enqueue(dialog);
        return dialog;
    }

    public static void advance()
    {
        if (current == null)
        {
            showNext();
            return;
        }

        // Only events 1 and 2 end the dialog; any other value leaves it on screen, and the next
        // advance call polls it again.
        int state = current.updateAndGetEvent();
        if (state == 2 || state == 1)
        {
            DialogView temp = current;
            if (temp != null)
            {
                if (temp == current)
                    temp.resumeGame();
                temp.dispose();
                // Pending dialogs past currentIndex are removed outright, while a shown one's slot
                // is nulled, so indexes up to currentIndex never shift. Example: currentIndex 2
                // and the dialog found at 2 make slot 2 null, and showNext then looks at slot 3.
                int idx = queue.indexOf(temp);
                if (idx >= 0)
                {
                    if (idx > currentIndex)
                        queue.removeAt(idx);
                    else
                        queue.set(idx, null);
                }
                if (temp == current)
                {
                    current = null;
                    showNext();
                }
            }
        }
    }

    public static void enqueue(DialogView dialog)
    {
        // Example: currentIndex 0 and list [A, B, C], with B not dismissable; a new dismissable D
        // lands at index 1, giving [A, D, B, C]. If no non-dismissable dialog is pending, D is
        // simply appended.
        if (dialog.isDismissable())
        {
            // Deferred dialogs go before the first pending non-deferred one.
            int insertIndex = -1;
            // The pre-increment starts the scan at currentIndex + 1, so the dialog on screen and
            // finished slots are never inspected.
            for (int i = currentIndex; ++i < queue.size(); )
            {
                DialogView v = (DialogView)queue.get(i);
                if (v != null && !v.isDismissable())
                {
                    insertIndex = i;
                    break;
                }
            }
            if (insertIndex == -1)
                queue.push(dialog);
            else
                queue.insertAt(insertIndex, dialog);
        }
        else
            queue.push(dialog);
    }

    public static ErrorDialog showTextLater(String text, boolean freezeScreen)
    {
        ErrorDialog dialog = new ErrorDialog(text, true, true);
        enqueue(dialog);
        return dialog;
    }

    public static TitledDialog showPanelLater(String message, String title, MutableInt valueHolder, int value, boolean interactive, int paddingMainPoints)
    {
        TitledDialog dialog = new TitledDialog(message, title, valueHolder, 0, true);
        enqueue(dialog);
        return dialog;
    }

    public static boolean hasPending()
    {
        // True when at least one slot lies past currentIndex; size 3 with currentIndex 1 leaves
        // slot 2 pending.
        return queue.size() > currentIndex + 1;
    }

    public static boolean isQueued(DialogView dialog)
    {
        if (dialog == null)
            return false;
        if (current == dialog)
            return true;
        return queue.indexOf(dialog) != -1;
    }

    public static void skipCurrent()
    {
        if (current != null)
            current.renderTree();
    }

    public static boolean hasCurrent()
    {
        return current != null;
    }

    public static boolean isBusy()
    {
        return hasPending() || hasCurrent();
    }

    public static void clear()
    {
        // The shown dialog is resumed and disposed first. Then each non-null slot is disposed, the
        // list is emptied and currentIndex returns to -1, which hasPending and enqueue rely on.
        if (current != null)
        {
            current.resumeGame();
            current.dispose();
            current = null;
        }

        for (int i = 0; i < queue.size(); i++)
        {
            DialogView v = (DialogView)queue.get(i);
            if (v != null)
                v.dispose();
        }
        queue.clear();
        currentIndex = -1;
    }

    private static void showNext()
    {
        // Resetting through clear keeps the list from growing with nulled slots after the last
        // dialog closes.
        if (!hasPending())
        {
            clear();
            return;
        }

        // By Java precedence this reads: StateInGame.isBusy(), OR (a popup is showing, current or
        // queued, AND PopupManager.busy is false).
        boolean waiting = StateInGame.isBusy()
            || (PopupManager.isShowing() || (PopupManager.current != null)
                || ((PopupManager.queue != null) ? PopupManager.queue.size() : 0) > 0)
                && !PopupManager.busy;

        // A dismissable next dialog is shown even while waiting; otherwise it stays pending and a
        // later advance retries. hasPending has already ensured slot currentIndex + 1 exists, so
        // the null branch of the conditional is not reached.
        if (!waiting || (queue.size() > currentIndex + 1 ? (DialogView)queue.get(currentIndex + 1) : null).dismissable)
        {
            // If the slot is null, currentIndex still moves past it and current stays null, so the
            // next advance continues with the following slot.
            DialogView next = (DialogView)queue.get(++currentIndex);
            if (next != null)
            {
                current = next;
                current.showDialog();
                if (current.open)
                    current.fadeIn();
                if (current.extra != -1)
                    SoundManager.loadSlot(current.extra);
                // Passes a 1-based position and the list size; currentIndex 2 in a list of 5 gives
                // updateCounter(3, 5).
                current.updateCounter(currentIndex + 1, queue.size());
            }
        }
    }
}
