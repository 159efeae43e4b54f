/*
 * Message dialog with a fixed primary id of 21 and a caller-chosen secondary id; the MutableInt is
 * handed to show as its payload, and the primary button gets an icon and a colour for id 21.
 */
package normal.dk.progressivemedia.skeleton.dialogs;

import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.d.cache.StoreItemButton;
import normal.dk.progressivemedia.skeleton.util.MutableInt;

public final class SelectionDialog extends normal.dk.progressivemedia.skeleton.button.MessageDialog
{
    private static boolean flag;
    private static int counter;
    private static int timer;
    StoreItemButton firstModel;
    StoreItemButton secondModel;
    int index;
    
    public SelectionDialog(final String s, final String s2, final MutableInt mutableInt, final int n, final boolean modal) {
        this.firstModel = null;
        this.secondModel = null;
        this.index = 0;
        // The payload argument is the caller's MutableInt; frame 69 is used.
        super.show(s, s2, mutableInt, 21, n, modal, 69, true);
        this.primaryButton.setOverlayFrame(MenuScreen.getResourceId(4));
        // The colour is keyed to the same primary id 21 passed to show.
        this.primaryButton.setColorAt(1, 21, 131);
    }
    
    static {
        SelectionDialog.flag = false;
        SelectionDialog.counter = 0;
        SelectionDialog.timer = 0;
    }
}
