/*
 * Drives a pulsing marker drawn over a target node. advance steps an angle and maps its sine to a
 * scale between 0.75 and 1.2, with 65536 meaning 1.0. attach stores the indicator in one of two
 * static ParkSession slots. draw mirrors the marker vertically when the action banner would
 * overlap it.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.actions.ActionManager;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.tutorial.ScriptManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;

public final class PulseIndicator {
    public static int MODE_PLAIN = 0;
    public static int MODE_ACCENT = 1;

    // a pulsing marker drawn over a target node

    Node target;

    int scale;
    float angle;

    boolean large;
    boolean flipped;
    boolean accent;

    public PulseIndicator(final Node targetNode, final int mode, final boolean _large) {
        target = targetNode;
        scale = 65536;
        angle = 0.0f;

        large = _large;
        flipped = false;  // if true the marker is drawn mirrored vertically
        accent = (mode == MODE_ACCENT);
    }

    /**
     * draw reads target, so it must not run after this.
     */
    public final void dispose() {
        target = null;

        ScriptManager.updateAll();
    }

    public final void advance() {
        // The angle moves 0.4 degrees per unit of frameTime and wraps back below 360.
        angle += GameMain.frameTime * 0.4f;
        if (angle >= 360.0f) {
            angle -= 360.0f;
        }

        // A sine of 0 gives weight 0.5, halfway between 49152 and 78643.
        scale = (int) MathUtils.lerp(
                (int) (65536.0f * 0.75f),
                (int) (65536.0f * 1.2f),
                ((float) Math.sin(Math.toRadians(angle)) + 1.0f) * 0.5f);
    }

    public final void attach() {
        if (accent) {
            // Each slot holds one reference, so attaching a second indicator of the same mode
            // replaces the first.
            ParkSession.overlayBanner = this;
        } else {
            ParkSession.topBanner = this;
        }
    }

    public final void draw() {
        final int x = target.getInnerX();
        final int y = target.getInnerY();
        final int w = target.getWidth();
        final int h = target.getHeight();

        // determine if should flip
        if (!flipped) {
            // Without a listener this is 0.
            final int bannerEndY = (ActionManager.listener != null) ? ActionManager.listener.getHeight() + 8 : 0;
            // Once flipped is set, the check at the top of this block is skipped, so the marker
            // stays flipped from then on.
            if (!ActionManager.canStart() && bannerEndY > y - 53) {
                flipped = true;
            } else {
                flipped = false;
            }
        }

        final int imageId = large ? 209 : 208;
        final int S = flipped ? -scale : scale;
        // Example: a target 50 high puts the marker 40 down when flipped and 10 down otherwise.
        final int offsY = (int) (((flipped) ? 0.8f : 0.2f) * h);
        if (large) {
            TextureManager.draw(imageId, x + (int) (w * 0.4f), y + offsY, scale, S);
        } else {
            TextureManager.draw(imageId, x + (int) (w * 0.65f), y + offsY, scale, S);
        }
    }
}
