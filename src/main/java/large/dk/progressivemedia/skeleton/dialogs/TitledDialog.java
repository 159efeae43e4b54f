/*
 * A dialog with one primary button, id 21, whose image is panelId(4) and whose press is set to
 * event 1 with 21; the MutableInt is passed to configure as the listener.
 */
package large.dk.progressivemedia.skeleton.dialogs;

import large.dk.progressivemedia.skeleton.button.DialogView;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.dialog.StoreItemView;
import large.dk.progressivemedia.skeleton.math.MutableInt;

public final class TitledDialog extends DialogView {
    private static boolean blinking = false;
    private static int blinkTimer = 0;
    private static int blinkPeriod = 0;
    StoreItemView leftOption = null;
    StoreItemView rightOption = null;
    int selectedIndex = 0;

    public TitledDialog(String title, String subtitle, MutableInt mutableInt, int i, boolean isCancellable) {
        super.configure(title, subtitle, mutableInt, 21, i, isCancellable, 69, true);
        // primaryButton is used without a null check, so this depends on configure creating it for
        // left id 21.
        this.primaryButton.setBaseImage(GameScreen.panelId(4));
        this.primaryButton.setEvent(1, 21, 131);
    }
}
