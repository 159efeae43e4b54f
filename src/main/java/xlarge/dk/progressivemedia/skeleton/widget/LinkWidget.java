package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;

public final class LinkWidget extends TextWidget {
    public String url;

    public LinkWidget(final int _x, final int _y, final int _w, final int _h, final int _pad, final String _text, final int _font, final String _url) {
        super(_x, _y, _w, _h, _pad, _text, _font);
        url = _url;
    }

    @Override
    public final int computeFocus() {
        final int c = super.computeFocus();
        // Opens the url at most once per GameConfig.inputConsumed reset, and only when visible, in
        // bounds and focused.
        if (!GameConfig.inputConsumed && (c == 0xffffff || c == 0xfffffe) && isVisible() && isWithinBounds() && url != null) {
            PMiPSP.openURL(url);
            // Setting the flag blocks further opens until something clears it.
            GameConfig.inputConsumed = true;
        }
        return c;
    }
}
