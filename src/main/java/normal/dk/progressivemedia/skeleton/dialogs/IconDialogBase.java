/*
 * Base for image dialogs whose picture is a fixed frame (image 663) with a per-dialog icon drawn
 * over it. init hands 663 to the parent as the image and records the icon, and drawImage draws
 * both layers, scaled to fit the given area and centred in it.
 */
package normal.dk.progressivemedia.skeleton.dialogs;

import normal.dk.progressivemedia.skeleton.button.ImageDialog;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.SnapScroller;

public class IconDialogBase extends ImageDialog
{
    /**
     * Image id drawn over the frame; it is set by init.
     */
    int iconId;
    
    @Override
    public final void drawImage(final int index, final int x, final int y, final int width, final int height) {
        // Draw the frame and the icon on top of it, scaled to the area and centred
        final int scale = SnapScroller.fitScale(114, 114, width, height);
        // Anchors of 0.5 centre both images on the area's midpoint; the frame is drawn first, so
        // the icon sits on top.
        PanelRenderer.drawScaled(663, (width >> 1) + x, (height >> 1) + y, scale, 0.5f, 0.5f);
        PanelRenderer.drawScaled(this.iconId, (width >> 1) + x, (height >> 1) + y, scale, 0.5f, 0.5f);
    }
    
    protected final void init(final int iconId, final String message, final String description, final String title, final Object payload, final int primaryId, final int secondaryId, final boolean pauseOnShow, final int timeoutMs) {
        // The parent receives the frame id 663; the icon is kept separately for drawImage.
        super.init(663, false, message, description, title, payload, primaryId, secondaryId, pauseOnShow, timeoutMs, false);
        this.iconId = iconId;
    }
}
