package normal.dk.progressivemedia.skeleton.effects;

import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.ai.RideBuilding;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

/**
 * Touch-driven spin: while a touch is held rotation gestures speed the wheel up, otherwise it
 * slows toward a stop.
 */
public final class WheelMotion extends ScaffoldMotion
{

    public WheelMotion(RideBuilding _target)
    {
        super(_target);
    }

    @Override
    public final void update(boolean isActive)
    {
        super.update(isActive);
        if(!GameConfig.inputConsumed && isActive && GestureTracker.isTouchActive())
        {
            float ngl = GestureTracker.getRotationDegrees(null);
            // Eases 2% of the way toward 1.8x the gesture rotation each update, then clamps to
            // ±20.
            velocity = GameUtils.lerp(velocity, ngl * 1.8F, 0.02F);
            velocity = GameUtils.clampFloat(velocity, -20F, 20F);
            angle += velocity;
        } else
        {
            // Slows down 4 units per second of frame time; when the speed is at most one step, or
            // within 0.1 of it, it snaps to 0 so it cannot swing past zero.
            float velDamp = 4F * (GameMain.activeDelta / 1000F);
            if(Math.abs(velocity) <= velDamp || GameUtils.nearlyEqual(Math.abs(velocity), velDamp, 0.1F))
                velocity = 0.0F;
            else
            if(velocity > 0.0F)
                velocity -= velDamp;
            else
                velocity += velDamp;
            angle += velocity;
        }
        // Wraps the angle into [0, offsetX*360); only a single period is added or removed.
        if(angle >= target.getOffsetX() * 360F)
            angle -= target.getOffsetX() * 360F;
        else
        if(angle < 0.0F)
            angle += target.getOffsetX() * 360F;
    }

    @Override
    public final void reset()
    {
        super.reset();
    }

    @Override
    public final int getStep()
    {
        // Maps the angle to a sprite frame: half a period gives frameCount/2.
        return (int)((angle / (360F * target.getOffsetX())) * target.getSprite().getLayer().getLength());
    }

    @Override
    public final float getSpeedFactor()
    {
        // (1-|v|)/-19 is above 0 only when |v|>1, so this gives 0 up to 1 at |v|=20.
        return Math.max((1.0F - Math.abs(velocity)) / -19F, 0.0F);
    }

    @Override
    public final boolean isActive()
    {
        // Counts as settled only with no touch and a speed within ±1.
        return !GestureTracker.isTouchActive() && velocity <= 1.0F && velocity >= -1.0F;
    }
}
