package normal.dk.progressivemedia.skeleton.dialogs;

import normal.dk.progressivemedia.skeleton.button.ImageDialog;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.SnapScroller;

/**
 * Image dialog that draws texture 663 as a frame with the chosen icon over it.
 */
public class IconDialogBase extends ImageDialog
{
    int iconId;
    
    @Override
    public final void drawImage(final int n, final int n2, final int n3, final int n4, final int n5) {
        // Draw the frame and the icon on top of it, scaled to the area and centred
        final int minDistance = SnapScroller.minDistance(114, 114, n4, n5);
        PanelRenderer.drawScaled(663, (n4 >> 1) + n2, (n5 >> 1) + n3, minDistance, 0.5f, 0.5f);
        PanelRenderer.drawScaled(this.iconId, (n4 >> 1) + n2, (n5 >> 1) + n3, minDistance, 0.5f, 0.5f);
    }
    
    protected final void init(final int iconId, final String s, final String s2, final String s3, final Object o, final int n, final int n2, final boolean b, final int n3) {
        super.init(663, false, s, s2, s3, o, n, n2, b, n3, false);
        // The icon is stored after super.init, and it is read only when drawing.
        this.iconId = iconId;
    }
}
