/*
 * Turns single-touch presses into a decaying velocity that advances an angle, or step, through the
 * target sprite layer's length. update adds to velocity, caps it and bleeds it off. isActive wraps
 * the angle and reports rest. getStep and getSpeedFactor expose the angle and the velocity to the
 * ScaffoldMotion base.
 */
package normal.dk.progressivemedia.skeleton.effects;

import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.ai.RideBuilding;

public final class MovingEffect extends ScaffoldMotion {
    public MovingEffect(RideBuilding building) {
        super(building);
    }

    @Override
    public final void reset() {
        super.reset();
    }

    @Override
    public final void update(boolean pressed) {
        super.update(pressed);
        if (!GameConfig.inputConsumed) {
            if (pressed && GestureTracker.isSingleTouch()) {
                // Only when GameConfig.inputConsumed is false does each single-touch press add 3 to
                // velocity.
                velocity += 3.0F;
            }
        }

        // Above 1 the velocity is capped at 20 and loses 5 per second. The angle advances by the
        // larger of velocity×5 and the frame's milliseconds. Example: velocity 4 with activeDelta
        // 16 gives 3.92, and the angle grows by 19.6.
        if (velocity > 1.0F) {
            velocity = Math.min(velocity, 5.0F * 4.0F);
            velocity -= GameMain.activeDelta / 1000.0F * 5.0F;
            angle += Math.max(velocity * 5.0F, GameMain.activeDelta);
        } else {
            velocity = 1.0F;
        }

    }

    @Override
    public final boolean isActive() {
        // A velocity at or below 1 counts as resting and returns true. Otherwise the angle is
        // wrapped by one layer length per call, so it stays in range only if it overshot by less
        // than one length.
        if (velocity <= 1.0F) {
            return true;
        } else {
            if (angle >= target.getSprite().getLayer().getLength()) {
                angle -= (float) target.getSprite().getLayer().getLength();
            } else if (angle < 0.0F) {
                angle += (float) target.getSprite().getLayer().getLength();
            }

            return false;
        }
    }

    @Override
    public final int getStep() {
        return (int) angle;
    }

    @Override
    public final float getSpeedFactor() {
        // Equals (velocity − 1) / 19, so the floor velocity of 1 maps to 0 and the cap of 20 maps
        // to 1. Example: velocity 10.5 gives 0.5.
        return (1.0F - velocity) / -19.0F;
    }
}
