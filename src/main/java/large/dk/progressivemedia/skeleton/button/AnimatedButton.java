/*
 * A button drawn as a stretched three-part frame with its label centered on top, reporting presses
 * and triggers from a touch inside its rectangle or from an optional action key. The constructor
 * points every image slot at the frame's first image and sets all scales and alpha to 1.0 in 16.16
 * form. Drawing is skipped while the button lies outside the design area, and no input is reported
 * while GameConfig.inputClaimed is set.
 */
package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.input.KeyState;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.util.FixedMath;

/** Multi-state button drawn from a three-part horizontal frame. */
public final class AnimatedButton extends Button {
    public int[] frames = null;

    public AnimatedButton(int[] frames, boolean sticky, String label, int x, int y, int frame) {
        // frames needs at least six entries: usesImage reads indices 0 to 2 and
        // drawHorizontalFrames reads 3 to 5.
        super(false, label, frames[0], frames[0], frames[0], -1, x, y);
        state = STATE_IDLE;
        textAlign = 2;
        setLabel(label);
        overlayImage = -1;
        baseImage = frames[0];
        idleImage = frames[0];
        heldImage = frames[0];
        triggeredImage = frames[0];
        this.frames = frames;
        this.sticky = false;
        imageScale = 65536;
        targetImageScale = 65536;
        baseScale = 65536;
        targetBaseScale = 65536;
        alpha = 65536;
        targetAlpha = 65536;
        disabledAlpha = (int) (0.5f * 65536);
        // This must run after frames is assigned, because usesImage returns false while frames is
        // null; only a button whose frames include image 235 or 288 gets action key 4.
        actionKey = (!usesImage(235) && !usesImage(288)) ? -1 : 4;
        setWidth(frame);
    }

    @Override
    public final boolean usesImage(int img) {
        return frames != null && (frames[0] == img || frames[1] == img || frames[2] == img);
    }

    @Override
    public final void tickChildren() {
        int x = getAbsoluteX();
        int y = getAbsoluteY();

        // Draws only when a box of the button's size, centered on its position, overlaps the
        // design area.
        if ((getWidth() >> 1) + x >= 0 && x - (getWidth() >> 1) < TextRenderer.designWidth && (getHeight() >> 1) + y >= 0 && y - (getHeight() >> 1) < TextRenderer.designHeight) {
            // At alpha 65536 (1.0) this yields 255; at 32768 it yields 127 after the shift.
            int alpha = FixedMath.multiply(this.alpha, 16711680) >> 16;
            MenuLayout.drawHorizontalFrames(frames, alpha, x, y, getWidth());

            if (label != null) {
                MenuLayout.drawTextAligned(label, getTextAlign(), getCenterX(), getCenterY() + textOffset, true, true);
            }
        }

        // The base pass runs after the frame and the label, so it draws over them.
        super.renderBase();
    }

    @Override
    public final boolean isNewPress() {
        // No press is reported while the input is claimed.
        return !GameConfig.inputClaimed && (TouchTracker.isTouchStarted() && isTouchStartInside() || hasActionKey() && KeyState.isPressed(actionKey));
    }

    @Override
    public final boolean isTriggered() {
        return !GameConfig.inputClaimed && !isHeld() && (isTappedInside() || hasActionKey() && KeyState.isReleased(actionKey));
    }

    @Override
    public final int getAbsoluteLeft() {
        return getAbsoluteX();
    }

    @Override
    public final int getAbsoluteTop() {
        return getAbsoluteY();
    }

    @Override
    protected final boolean isTouchStartInside() {
        int x = getAbsoluteX();
        int y = getAbsoluteY();
        // The hit rectangle starts at the absolute position and extends by width and height.
        return TouchTracker.isTouchStartInRect(x, y, getWidth() + x, getHeight() + y);
    }

    @Override
    protected final boolean isTappedInside() {
        int x = getAbsoluteX();
        int y = getAbsoluteY();
        return TouchTracker.isTapInRect(x, y, getWidth() + x, getHeight() + y);
    }
}
