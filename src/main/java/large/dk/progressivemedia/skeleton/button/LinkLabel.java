package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;

/**
 * Label that opens its url once when touched, after which further links are blocked while the
 * pending flag stays set.
 */
public final class LinkLabel extends Label {

    public String url;

    public LinkLabel(int x, int y, int width, int height, int align, String text, int font, String url)
    {
        super(0, 0, width, height, 0, text, font);
        this.url = url;
    }

    @Override
    public final int updateAndGetTint()
    {
        int tint = super.updateAndGetTint();
        // updatePending stays set after opening, so later touches open nothing until that flag is
        // cleared.
        if(!GameConfig.updatePending && (tint == 0xffffff || tint == 0xfffffe) && isVisible() && isOnScreen() && url != null)
        {
            PMiPSP.openURL(url);
            GameConfig.updatePending = true;
        }
        return tint;
    }
}
