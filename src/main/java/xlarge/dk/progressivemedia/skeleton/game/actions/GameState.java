/*
 * Keeps a single static queue of dialogs, popups and widgets and shows them one at a time. Each
 * factory method builds a dialog, passes it to enqueue and returns it to the caller. The per-frame
 * driver calls updateCurrent, which retires the active widget once its focus state reports
 * finished and then promotes the next queued entry. When nothing is pending, the whole queue is
 * destroyed and reset. The shared state is the queue, currentIndex and activeWidget, and these
 * three are only ever changed together.
 */
package xlarge.dk.progressivemedia.skeleton.game.actions;

import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.particle.Quest;
import xlarge.dk.progressivemedia.skeleton.dialogs.ChoiceDialog;
import xlarge.dk.progressivemedia.skeleton.dialogs.ConfirmDialog;
import xlarge.dk.progressivemedia.skeleton.dialogs.ConnectivityErrorDialog;
import xlarge.dk.progressivemedia.skeleton.dialogs.IconPopup;
import xlarge.dk.progressivemedia.skeleton.dialogs.InfoPopup;
import xlarge.dk.progressivemedia.skeleton.dialogs.ItemCountDialog;
import xlarge.dk.progressivemedia.skeleton.dialogs.ItemDetailDialog;
import xlarge.dk.progressivemedia.skeleton.dialogs.ItemSelectDialog;
import xlarge.dk.progressivemedia.skeleton.dialogs.ItemSummaryDialog;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.util.MutableInt;
import xlarge.dk.progressivemedia.skeleton.widget.ImageDialog;
import xlarge.dk.progressivemedia.skeleton.widget.Widget;
import xlarge.dk.progressivemedia.skeleton.actions.ActionManager;

public final class GameState {
    /**
     * Holds widgets in display order. Slots up to currentIndex have already been shown, and they
     * are set to null rather than removed so that currentIndex stays valid.
     */
    private static ObjectList queue = new ObjectList();
    /**
     * Index of the most recently activated slot, or -1 when nothing has been shown since the last
     * reset; entries after it are pending.
     */
    private static int currentIndex = -1;
    /**
     * The one widget currently on screen, or null when the next call to updateCurrent should try
     * to activate another.
     */
    private static Widget activeWidget = null;

    /**
     * Builds the dialog and queues it; the caller receives the instance so it can query it later,
     * for example with isQueued.
     */
    public static ConnectivityErrorDialog showConnectivityError(String title, boolean show, boolean enqueue) {
        ConnectivityErrorDialog dialog = new ConnectivityErrorDialog(title, true, enqueue);
        enqueue(dialog);
        return dialog;
    }

    public static ConfirmDialog showConfirm(String title, String body, String icon, int iconStyle, String button, int buttonStyle) {
        ConfirmDialog dialog = new ConfirmDialog(title, body, icon, iconStyle, button, buttonStyle);
        enqueue(dialog);
        return dialog;
    }

    public static ConfirmDialog showConfirmSimple(String title, String body, String icon, String btn1, String btn2) {
        ConfirmDialog dialog = new ConfirmDialog(title, body, icon, btn1, btn2);
        enqueue(dialog);
        return dialog;
    }

    public static ItemCountDialog showItemCount(String title, boolean show) {
        ItemCountDialog dialog = new ItemCountDialog(title, true);
        enqueue(dialog);
        return dialog;
    }

    public static ItemDetailDialog showItemDetail(Quest quest, boolean isEquip) {
        ItemDetailDialog dialog = new ItemDetailDialog(quest, true);
        enqueue(dialog);
        return dialog;
    }

    public static ItemSummaryDialog showItemSummary(Quest quest, Object bg, boolean isUse) {
        ItemSummaryDialog dialog = new ItemSummaryDialog(quest, bg, true);
        enqueue(dialog);
        return dialog;
    }

    public static ChoiceDialog showChoice(String title, String msg, MutableInt chosen, int defaultVal, boolean centered, int portrait) {
        ChoiceDialog dialog = new ChoiceDialog(title, msg, chosen, 0, true);
        enqueue(dialog);
        return dialog;
    }

    public static ItemSelectDialog showItemSelect(Quest quest, int mode, String icon, Object confirmBg, int maxSelect, int defaultSelect, boolean sellMode) {
        ItemSelectDialog dialog = new ItemSelectDialog(icon, quest, 0, confirmBg, 19, 0, true);
        enqueue(dialog);
        return dialog;
    }

    public static InfoPopup showInfo(boolean centered) {
        InfoPopup popup = new InfoPopup(true);
        enqueue(popup);
        return popup;
    }

    public static IconPopup showIcon(Quest quest, String msg, Object snapshot, boolean alert) {
        IconPopup popup = new IconPopup(quest, msg, snapshot, true);
        enqueue(popup);
        return popup;
    }

    public static Widget createWidget(String title, String desc, Object input, int inputType, int display, boolean consume) {
        // The error is reported before the widget is built.
        PMiPSP.EventGameplayError(desc, title);
        return createWidgetWithFlag(title, desc, input, inputType, display, consume, 85, true);
    }

    /**
     * The shared builder behind createWidget and createWidgetSimple; the new widget is placed in
     * the queue before it is returned.
     */
    public static Widget createWidgetWithFlag(String title, String desc, Object inputType, int type, int posX, boolean priority, int mode, boolean trackAll) {
        Widget widget = new Widget(title, desc, inputType, type, posX, priority, 85, trackAll);
        enqueue(widget);
        return widget;
    }

    public static Widget createWidgetSimple(String title, String desc, Object input, int display, int posX, boolean showOk, boolean trackAll) {
        return createWidgetWithFlag(title, desc, input, display, posX, showOk, 85, trackAll);
    }

    public static ImageDialog createOverlay(int priority, boolean centered, String title, String subtitle, String bg, Object musicKey, int duration, int transition, boolean loop, int fadeOut, boolean sfxOverride) {
        ImageDialog overlay = new ImageDialog(priority, true, title, null, bg, null, -1, 0, false, 71, false);
        enqueue(overlay);
        return overlay;
    }

    /**
     * Called each frame: with no active widget it tries to promote one, otherwise it checks
     * whether the active one has finished.
     */
    public static void updateCurrent() {
        if (activeWidget == null) {
            activateNext();
        } else {
            int state = activeWidget.computeFocus();
            // A focus state of 1 or 2 means the widget is done; any other value keeps it on
            // screen.
            if (state == 2 || state == 1) {
                Widget widget = activeWidget;
                if (widget != null) {
                    if (widget == activeWidget) {
                        // Control returns to the game before the widget is destroyed.
                        widget.resumeGame();
                    }
                    widget.destroy();
                    int idx = queue.indexOf(widget);
                    // A pending slot can be removed outright, but a consumed slot is nulled so
                    // that indices up to currentIndex do not shift; with currentIndex 2 and the
                    // widget at index 2, slot 2 becomes null.
                    if (idx >= 0) {
                        if (idx > currentIndex) {
                            queue.removeAt(idx);
                        } else {
                            queue.set(idx, null);
                        }
                    }
                    // Clearing the active widget and activating the next one in the same call
                    // means the following widget appears without an idle frame.
                    if (widget == activeWidget) {
                        activeWidget = null;
                        activateNext();
                    }
                }
            }
        }
    }

    public static void enqueue(Widget widget) {
        if (widget.isDismissable()) {
            // Goes before the first pending entry that is not deferred, or at the end if none.
            int insertAfter = currentIndex + 1;
            // Walks the pending slots: null and dismissable entries are skipped, so dismissable
            // widgets stay in arrival order among themselves but go ahead of every non-dismissable
            // pending entry.
            while (true) {
                if (insertAfter >= queue.size()) {
                    insertAfter = -1;
                    break;
                }
                Widget item = (Widget) queue.get(insertAfter);
                if (item != null && !item.isDismissable()) {
                    break;
                }
                insertAfter++;
            }
            if (insertAfter == -1) {
                queue.push(widget);
            } else {
                queue.insertAt(insertAfter, widget);
            }
        } else {
            // A non-dismissable widget always joins at the end.
            queue.push(widget);
        }
    }

    public static ConnectivityErrorDialog showErrorDialog(String title, boolean show) {
        ConnectivityErrorDialog dialog = new ConnectivityErrorDialog(title, true, true);
        enqueue(dialog);
        return dialog;
    }

    public static ChoiceDialog showChoiceDialog(String title, String msg, MutableInt chosen, int defaultVal, boolean centered, int portrait) {
        ChoiceDialog dialog = new ChoiceDialog(title, msg, chosen, 0, true);
        enqueue(dialog);
        return dialog;
    }

    /**
     * Pending means slots after currentIndex; with size 3 and currentIndex 1, 3 > 2 gives true.
     */
    public static boolean hasPending() {
        return queue.size() > currentIndex + 1;
    }

    /**
     * Consumed slots are also searched, so a widget still counts as queued until it finishes and
     * its slot is nulled.
     */
    public static boolean isQueued(Widget widget) {
        boolean found = false;
        if (widget != null) {
            if (activeWidget == widget) {
                found = true;
            } else if (queue.indexOf(widget) != -1) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Only the active widget receives per-frame updates; queued ones stay idle until activated.
     */
    public static void tickActive() {
        if (activeWidget != null) {
            activeWidget.update();
        }
    }

    public static boolean hasActive() {
        return activeWidget != null;
    }

    /**
     * True while anything is either waiting or on screen.
     */
    public static boolean isBusy() {
        return hasPending() || hasActive();
    }

    /**
     * Resets everything: the active widget gives control back to the game, every stored widget is
     * destroyed, and currentIndex returns to -1 so that the next enqueue starts a fresh sequence.
     */
    public static void clearAll() {
        if (activeWidget != null) {
            activeWidget.resumeGame();
            activeWidget.destroy();
            activeWidget = null;
        }
        for (int i = 0; i < queue.size(); i++) {
            Widget item = (Widget) queue.get(i);
            if (item != null) {
                item.destroy();
            }
        }
        queue.clear();
        currentIndex = -1;
    }

    /**
     * Runs only when activeWidget is null; either promotes the next slot or, once the queue is
     * exhausted, resets it through clearAll.
     */
    private static void activateNext() {
        boolean blocked = false;
        if (hasPending()) {
            // Activation is held back when the park session is blocking, or when ActionManager is
            // done, has a current action or has queued actions while not flagged busy.
            if (ParkSession.isBlocking() || ((ActionManager.isDone() || ActionManager.current != null || (ActionManager.queue != null ? ActionManager.queue.size() : 0) > 0) && !ActionManager.busy)) {
                blocked = true;
            }
            // While blocked, only a widget marked ready may be shown.
            boolean canActivate = !blocked;
            if (blocked) {
                Widget next = queue.size() > currentIndex + 1 ? (Widget) queue.get(currentIndex + 1) : null;
                canActivate = next.dismissable;
            }
            if (canActivate) {
                // currentIndex advances even if the slot is null; in that case nothing becomes
                // active and the next call tries the following slot.
                Widget item = (Widget) queue.get(++currentIndex);
                if (item != null) {
                    activeWidget = item;
                    item.onShow();
                    if (item.showing) {
                        item.startFadeIn();
                    }
                    // A resultValue of -1 means no tile needs loading for this widget.
                    if (activeWidget.resultValue != -1) {
                        TileManager.loadTile(activeWidget.resultValue);
                    }
                    // Passes a 1-based position and the total; the second of four slots gives 2 of
                    // 4.
                    activeWidget.updateCounter(currentIndex + 1, queue.size());
                }
            }
        } else {
            // With nothing pending, the consumed slots are discarded and the index is reset, which
            // keeps the queue from growing between sequences.
            clearAll();
        }
    }
}
