/*
 * Queues popup dialogs and shows them one at a time. Each create method builds a dialog, passes it
 * to enqueue and returns that same instance. enqueue lets dismissable dialogs jump ahead of
 * waiting ones that are not. dismissCurrent is the per-frame driver: it updates the shown dialog,
 * and when that dialog finishes it disposes it and calls showNext, which advances currentIndex to
 * the next entry unless a lock or page loading blocks it. updateCurrent renders the shown dialog,
 * and clearAll resets everything once the queue runs out.
 */
package normal.dk.progressivemedia.skeleton.d.cache;

import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.button.ImageDialog;
import normal.dk.progressivemedia.skeleton.button.MessageDialog;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.QuestObjective;
import normal.dk.progressivemedia.skeleton.dialogs.ConnectivityErrorDialog;
import normal.dk.progressivemedia.skeleton.dialogs.ModelMessageDialog;
import normal.dk.progressivemedia.skeleton.dialogs.NoticeDialog;
import normal.dk.progressivemedia.skeleton.dialogs.ProfileIconButton;
import normal.dk.progressivemedia.skeleton.dialogs.PromptDialog;
import normal.dk.progressivemedia.skeleton.dialogs.QuantityDialog;
import normal.dk.progressivemedia.skeleton.dialogs.SelectionDialog;
import normal.dk.progressivemedia.skeleton.dialogs.StatsDetailDialog;
import normal.dk.progressivemedia.skeleton.dialogs.StatsSummaryDialog;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;
import normal.dk.progressivemedia.skeleton.util.MutableInt;

public final class PopupManager {

    /**
     * Entries at or before currentIndex have already been shown and are blanked once dismissed;
     * entries after it are still waiting.
     */
    private static ObjectList queue = new ObjectList();
    /**
     * Index of the shown entry; -1 when nothing has been shown since the last clearAll.
     */
    private static int currentIndex = -1;
    private static MessageDialog current = null;

    public static ConnectivityErrorDialog createTextPopup(String msg, boolean modal, boolean closable) {
        ConnectivityErrorDialog dialog = new ConnectivityErrorDialog(msg, true, closable);
        enqueue(dialog);
        return dialog;
    }

    public static PromptDialog createLinkPopup(String title, String msg, String desc, int firstId, String extra, int secondId) {
        PromptDialog dialog = new PromptDialog(title, msg, desc, firstId, extra, secondId);
        enqueue(dialog);
        return dialog;
    }

    public static PromptDialog createInfoPopup(String title, String msg, String desc, String ok, String cancel) {
        PromptDialog dialog = new PromptDialog(title, msg, desc, ok, cancel);
        enqueue(dialog);
        return dialog;
    }

    public static QuantityDialog createTitlePopup(String title, boolean modal) {
        QuantityDialog dialog = new QuantityDialog(title, true);
        enqueue(dialog);
        return dialog;
    }

    public static StatsSummaryDialog createIconPopup(QuestObjective model, boolean modal) {
        StatsSummaryDialog dialog = new StatsSummaryDialog(model, true);
        enqueue(dialog);
        return dialog;
    }

    public static StatsDetailDialog createObjectPopup(QuestObjective model, Object rank, boolean modal) {
        StatsDetailDialog dialog = new StatsDetailDialog(model, rank, true);
        enqueue(dialog);
        return dialog;
    }

    public static SelectionDialog createButtonPopup(String title, String msg, MutableInt qty, int min, boolean modal, int max) {
        SelectionDialog dialog = new SelectionDialog(title, msg, qty, 0, true);
        enqueue(dialog);
        return dialog;
    }

    public static ModelMessageDialog createSpritePopup(QuestObjective model, int type, String title, Object rank, int x, int y, boolean modal) {
        ModelMessageDialog dialog = new ModelMessageDialog(title, model, 0, rank, 19, 0, true);
        enqueue(dialog);
        return dialog;
    }

    /**
     * Reports the error through PMiPSP before queuing a normal popup.
     */
    public static MessageDialog createErrorPopup(String title, String msg, Object url, int x, int y, boolean centered) {
        PMiPSP.EventGameplayError(msg, title);
        return createPopup(title, msg, url, x, y, centered, 85, true);
    }

    public static MessageDialog createPopup(String title, String msg, Object body, int x, int y, boolean centered, int duration, boolean dismissable) {
        MessageDialog dialog = new MessageDialog(title, msg, body, x, y, centered, 85, dismissable);
        enqueue(dialog);
        return dialog;
    }

    public static MessageDialog createSimplePopup(String title, String msg, Object body, int x, int y, boolean centered, boolean dismissable) {
        return createPopup(title, msg, body, x, y, centered, 85, dismissable);
    }

    public static ImageDialog createCustomPopup(int imageId, boolean modal, String text, String body, String label, Object url, int w, int h, boolean centered, int duration, boolean dismissable) {
        ImageDialog dialog = new ImageDialog(imageId, true, text, null, label, null, -1, 0, false, 71, false);
        enqueue(dialog);
        return dialog;
    }

    public static NoticeDialog createEmptyPopup(boolean modal) {
        NoticeDialog dialog = new NoticeDialog(true);
        enqueue(dialog);
        return dialog;
    }

    public static ProfileIconButton createMessagePopup(QuestObjective sound, String linkText, Object urlObj, boolean dismissable) {
        ProfileIconButton dialog = new ProfileIconButton(sound, linkText, urlObj, true);
        enqueue(dialog);
        return dialog;
    }

    public static void dismissCurrent() {
        // With nothing shown this only tries to bring the next queued dialog up.
        if (current == null) {
            showNext();
            return;
        }
        int state = current.updateTree();
        // A tree update result of 1 or 2 ends the dialog; any other value keeps it on screen.
        if (state == 2 || state == 1) {
            MessageDialog dismissed = current;
            if (dismissed != null) {
                if (dismissed == current) {
                    dismissed.stopSound();
                }
                dismissed.dispose();
                int index = queue.indexOf(dismissed);
                if (index >= 0) {
                    // entries already shown are blanked so the current index stays valid
                    if (index > currentIndex) {
                        queue.removeAt(index);
                    } else {
                        queue.set(index, null);
                    }
                }
                if (dismissed == current) {
                    current = null;
                    showNext();
                }
            }
        }
    }

    public static void enqueue(MessageDialog dialog) {
        // Example: if the waiting entries are A (not dismissable) then B, a new dismissable C is
        // placed before A, giving C, A, B.
        if (dialog.isDismissable()) {
            // goes before the first waiting dialog that is not dismissable
            int insertAt = -1;
            // Only waiting entries are scanned; if none is non-dismissable, the dialog goes to the
            // end.
            for (int i = currentIndex + 1; i < queue.size(); i++) {
                MessageDialog m = (MessageDialog) queue.get(i);
                if (m != null && !m.isDismissable()) {
                    insertAt = i;
                    break;
                }
            }
            if (insertAt == -1) {
                queue.add(dialog);
            } else {
                queue.insert(insertAt, dialog);
            }
        } else {
            queue.add(dialog);
        }
    }

    public static SelectionDialog createShortButtonPopup(String title, String msg, MutableInt qty, int min, boolean modal, int max) {
        SelectionDialog dialog = new SelectionDialog(title, msg, qty, 0, true);
        enqueue(dialog);
        return dialog;
    }

    public static ConnectivityErrorDialog createShortTextPopup(String msg, boolean modal) {
        ConnectivityErrorDialog dialog = new ConnectivityErrorDialog(msg, true, true);
        enqueue(dialog);
        return dialog;
    }

    public static boolean hasPending() {
        // True when any entry lies after currentIndex.
        return queue.size() > currentIndex + 1;
    }

    public static boolean isQueued(MessageDialog dialog) {
        // True for the shown dialog or any dialog still in the queue; false for null.
        boolean found = false;
        if (dialog != null) {
            if (current == dialog) {
                found = true;
            } else if (queue.indexOf(dialog) != -1) {
                found = true;
            }
        }
        return found;
    }

    public static void updateCurrent() {
        if (current != null) {
            current.render();
        }
    }

    public static boolean hasCurrent() {
        return current != null;
    }

    public static boolean isBusy() {
        return hasPending() || hasCurrent();
    }

    /**
     * Stops and disposes the shown dialog, disposes every remaining entry, and resets the index so
     * the next enqueue starts from slot 0.
     */
    public static void clearAll() {
        if (current != null) {
            current.stopSound();
            current.dispose();
            current = null;
        }
        for (int i = 0; i < queue.size(); i++) {
            MessageDialog d = (MessageDialog) queue.get(i);
            if (d != null) {
                d.dispose();
            }
        }
        queue.clear();
        currentIndex = -1;
    }

    /**
     * With nothing waiting, the whole queue is cleared and currentIndex goes back to -1.
     */
    private static void showNext() {
        boolean blocked = false;
        if (hasPending()) {
            // && binds tighter than ||, so a lock blocks on its own, while a loaded, pending or
            // queued PageLoader blocks only when PageLoader.busy is false.
            if (GameConfig.isLocked() || (PageLoader.isLoaded() || PageLoader.pending != null || (PageLoader.queue != null ? PageLoader.queue.size() : 0) > 0) && !PageLoader.busy) {
                blocked = true;
            }
            // while blocked, only a dialog flagged for it is shown
            if (!blocked || ((queue.size() > currentIndex + 1 ? (MessageDialog) queue.get(currentIndex + 1) : null)).dismissable) {
                currentIndex++;
                MessageDialog item = (MessageDialog) queue.get(currentIndex);
                // A null entry is skipped: the index has moved past it, and the next call tries
                // the following slot.
                if (item != null) {
                    current = item;
                    current.onShown();
                    if (current.shown) {
                        current.fadeIn();
                    }
                    // Plays the sound whose id is in timeoutMs unless that field is -1.
                    if (current.timeoutMs != -1) {
                        SpriteLoader.playSound(current.timeoutMs);
                    }
                    // Passes a 1-based position and the queue size, so the third of five entries
                    // reports 3 and 5.
                    current.updateProgress(currentIndex + 1, queue.size());
                    return;
                }
                return;
            }
            return;
        }
        clearAll();
    }
}
