/*
 * ResultPanel variant whose portrait is always frame 307, with the quest's target frame on top and
 * frame 308 over that if the quest was unverified at construction. Its badge is cleared only for a
 * verified quest with no reward pending.
 */
package large.dk.progressivemedia.skeleton.leaderboard;

import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.skeleton.button.CarouselView;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.button.Rect;
import large.dk.progressivemedia.skeleton.game.Quest;
import large.dk.progressivemedia.util.FixedMath;

public final class SummaryPanel extends ResultPanel {

    boolean finished;

    public SummaryPanel(Quest result, int pw, int ph) {
        super(pw, ph);

        // isVerified is passed as hideComplete, and layout waits until portraitId and
        // portraitFrame are set.
        super.populate(result, 4, result.isVerified(), false);

        portraitId = 307;
        // populate makes the frame only for a target image, but this card always draws its portrait.
        portraitFrame = new Rect();
        finished = false;

        // Read once here, so a quest verified later still shows frame 308 on this card.
        finished = result.isVerified();

        layoutContent();
    }

    @Override
    public final void drawPortrait(int x, int y, int w, int h) {
        int portScale = CarouselView.clampDistance(153, 196, (int) ((float) w * 1.0f), (int) ((float) h * 1.0f));

        // At scale 1<<16 the drawn size is 153 by 196; the image is centred in the box, then
        // pushed 24 px down.
        int frameW = FixedMath.multiply(portScale, 153 << 16) >> 16;
        int frameH = FixedMath.multiply(portScale, 196 << 16) >> 16;

        int originX = ((w - frameW) >> 1) + x;
        int originY = ((h - frameH) >> 1) + (y + 24);

        TextureManager.draw(portraitId, originX, originY, false, 0, 0xff, portScale);

        // The target frame's centre sits 72 scaled pixels right and down from the portrait origin.
        int offsetX = FixedMath.multiply((int) (72.0d * 65536.0d), portScale) >> 16;
        int offsetY = FixedMath.multiply((int) (72.0d * 65536.0d), portScale) >> 16;

        MenuLayout.drawFrameCentered(result.targetValue, originX + offsetX, originY + offsetY, 0xFF, portScale);

        if (!finished) {
            MenuLayout.drawFrameCentered(308, originX + offsetX, originY + offsetY, 0xFF, portScale);
        }
    }

    @Override
    public final void updateState() {
        badgeCount = (result.isVerified() && !result.isRewardPending()) ? -1 : 0;
    }
}
