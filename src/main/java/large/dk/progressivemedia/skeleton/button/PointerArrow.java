/*
 * Draws a pulsing arrow on a target node and publishes itself in one of two static overlay slots
 * of StateInGame. updatePulse must run each frame to move the sine phase and turn it into a 16.16
 * fixed-point scale. draw then reads that scale together with the target's absolute rectangle, so
 * it needs a live target and cannot follow dispose, which clears it. The vertical flip locks on
 * once a popup comes close and is never cleared here.
 */
package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.dialog.PopupManager;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;

/**
 * Pulsing arrow drawn on a target node, registered in the in-game top or bottom overlay slot.
 */
public final class PointerArrow {

    /**
     * The constructor compares its type argument with TYPE_TOP only, so any value other than 1
     * picks the bottom slot.
     */
    public static int TYPE_BOTTOM = 0;
    public static int TYPE_TOP = 1;
    SceneNode target;
    int pulseScale;
    float phase;
    boolean flipped;
    boolean flipY;
    boolean topSlot;

    public PointerArrow(SceneNode region, int type, boolean flipped)
    {
        target = region;
        // 65536 is 1.0 in 16.16 fixed point.
        pulseScale = 65536;
        phase = 0.0F;
        this.flipped = flipped;
        flipY = false;
        topSlot = type == TYPE_TOP;
    }

    public final void dispose()
    {
        target = null;
        // The target is cleared before the scheduler refreshes its jobs, so a job that runs during
        // the refresh sees this arrow as released.
        ActionScheduler.refreshJobs();
    }

    /**
     * Example: at phase 90 the sine is 1, so t is 1 and the scale is 78643 (1.2 × 65536); at phase
     * 270 t is 0 and the scale is 49152 (0.75 × 65536).
     */
    public final void updatePulse()
    {
        // Phase advances 0.4 degrees per millisecond and wraps at 360.
        phase += 0.4F * GameMain.frameDelta;
        if(phase >= 360F)
            phase -= 360F;
        // Fixed-point scale oscillating between 0.75 and 1.2
        pulseScale = (int)CommonUtils.lerpFloat((int)(0.75F * 65536F), (int)(1.2F * 65536F), ((float)Math.sin(Math.toRadians(phase)) + 1.0F) * 0.5F);
    }

    public final void register()
    {
        // Registering replaces any arrow already in that slot; nothing here ever clears a slot.
        if(topSlot)
            StateInGame.tooltipOverlay = this;
        else
            StateInGame.messageOverlay = this;
    }

    public final void draw()
    {
        boolean flag = false;
        // The position is read again on every draw, so the arrow follows a target that moves.
        int absX = target.getAbsoluteLeft();
        int absY = target.getAbsoluteTop();
        int w = target.getWidth();
        int h = target.getHeight();
        // Flip the arrow once it would overlap an open popup
        if(!flipY)
            flipY = !PopupManager.canShow() && (PopupManager.screen != null ? PopupManager.screen.getHeight() + 6 : 0) > absY - 41 ? true : flag;
        // A negative vertical scale mirrors the sprite. Example for the flip test above: with a
        // popup screen 200 high the limit is 206, so any target whose top is above 247 flips.
        int flipScaleY = flipY ? -pulseScale : pulseScale;
        // Flipped arrows sit at 80% of the target height, others at 20%.
        int arrowOffsetY = (int)((flipY ? 0.8F : 0.2F) * (float)h);
        // This variable holds a sprite id, not a scale. The horizontally flipped arrow uses sprite
        // 209 at 40% of the target width and the other uses 208 at 65%; for a width of 100 that is
        // 40 or 65 pixels from the left edge.
        int currentScaleY = flipped ? 209 : 208;
        if(flipped)
            TextureManager.draw(currentScaleY, absX + (int)((float)w * 0.4F), absY + arrowOffsetY, pulseScale, flipScaleY);
        else
            TextureManager.draw(currentScaleY, absX + (int)((float)w * 0.65F), absY + arrowOffsetY, pulseScale, flipScaleY);
    }
}
