/*
 * A Label that opens its url through PMiPSP when tapped. It then claims the shared GameConfig
 * input flag so the same touch triggers nothing else.
 */
package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;

public final class LinkLabel extends Label {

    public String url;

    public LinkLabel(int x, int y, int width, int height, int align, String text, int font, String url)
    {
        // The align argument is passed into Label's padding slot.
        super(x, y, width, height, align, text, font);
        this.url = url;
    }

    @Override
    public final int updateAndGetEvent()
    {
        // Opens only on the 0xffffff event, when the label is visible, tapped inside, has a url
        // and no one has claimed input.
        int event = super.updateAndGetEvent();
        // inputClaimed stays set after opening, so later touches open nothing until that flag is
        // cleared.
        if(!GameConfig.inputClaimed && event == 0xffffff && isVisible() && isTappedInside() && url != null)
        {
            PMiPSP.openURL(url);
            GameConfig.inputClaimed = true;
        }
        return event;
    }
}
