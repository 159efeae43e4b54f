/*
 * Draws a dialog as a fixed frame image (663) with a per-dialog icon drawn over it, both centred
 * and scaled to the given box. Subclasses call initDialog, which passes 663 to configure and
 * stores the icon id that drawFrame later reads.
 */
package large.dk.progressivemedia.skeleton.dialogs;

import large.dk.progressivemedia.skeleton.button.CarouselView;
import large.dk.progressivemedia.skeleton.button.ImageDialogView;
import large.dk.progressivemedia.skeleton.button.MenuLayout;

public class BaseDialog
extends ImageDialogView {
    int iconId;

    @Override
    public final void drawFrame(int color, int x, int y, int width, int height) {
        // One scale value, from clampDistance with the fixed 178 by 178 size and the box size, is
        // used for both images so the icon keeps its size relative to the frame.
        int scale = CarouselView.clampDistance(178, 178, width, height);
        // Frame background first, then the dialog's own icon on top
        MenuLayout.drawScaledFrame(663, (width >> 1) + x, (height >> 1) + y, scale, 0.5f, 0.5f);
        // (width >> 1) + x is the box's horizontal centre, e.g. x=10 and width=200 give 110; the
        // same holds vertically for y and height.
        MenuLayout.drawScaledFrame(this.iconId, (width >> 1) + x, (height >> 1) + y, scale, 0.5f, 0.5f);
    }

    protected final void initDialog(int iconId, String title, String text, String buttonLabel, Object listener, int leftId, int rightId, boolean cancellable, int layoutId) {
        super.configure(663, false, title, text, buttonLabel, listener, leftId, rightId, cancellable, layoutId, false);
        // iconId is stored after configure returns, so drawFrame shows the icon only once
        // initDialog has finished.
        this.iconId = iconId;
    }
}
