/*
 * Spins a carousel from touch rotation. `setActive` runs per update. While a touch is held and
 * input is unclaimed, speed eases toward the touch rotation; otherwise it decays toward zero. The
 * angle wraps into the range 0 up to direction times 360. `getSlot` maps that angle to a sprite
 * frame.
 */
package large.dk.progressivemedia.skeleton.particles;

import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.building.CarouselRide;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

public final class SpinMotion extends Motion
{
	public SpinMotion(CarouselRide ride)
	{
		super(ride);
	}
	
	@Override
	public final void setActive(boolean active)
	{
		super.setActive(active);
		if (!GameConfig.inputClaimed && active && TouchTracker.isTouchActive())
		{
			float deg = TouchTracker.getRotationDegrees(null);
			// Eases 2% toward 1.8 times the touch degrees: speed 0 and 10 degrees give 0.36, then
			// the result is clamped to ±20.
			angularSpeed = CommonUtils.lerpFloat(angularSpeed, deg * 1.8F, 0.02F);
			angularSpeed = CommonUtils.clampFloat(angularSpeed, -20.0F, 20.0F);
			angle += angularSpeed;
		}
		else
		{
			// spin slows down on its own once released
			float decay = 4.0F * (GameMain.effectiveDelta / 1000.0F);
			// Snaps to zero when the speed is at most one decay step, or within 0.1 of it, so it
			// cannot swing past zero.
			if (Math.abs(angularSpeed) <= decay || CommonUtils.nearlyEqual(Math.abs(angularSpeed), decay, 0.1F))
				angularSpeed = 0.0F;
			else if (angularSpeed > 0.0F)
                angularSpeed -= decay;
			else
                angularSpeed += decay;
			angle += angularSpeed;
		}
		// Keeps the angle within one full turn scaled by the owner's direction.
		if (angle >= owner.getDirection() * 360.0F)
			angle -= owner.getDirection() * 360.0F;
		else if (angle < 0.0F)
			angle += owner.getDirection() * 360.0F;
	}
	
	@Override
	public final void reset()
	{
		super.reset();
	}
	
	@Override
	public final int getSlot()
	{
		// Angle 180, direction 1 and 12 frames give slot 6.
		return (int)(angle / (360.0F * owner.getDirection()) * owner.getSprite().getState().getFrameCount());
	}
	
	@Override
	public final float getSpeedFactor()
	{
		// Speed 20 gives 1; speed within ±1 gives 0.
		return Math.max((1.0F - Math.abs(angularSpeed)) / -19.0F, 0.0F);
	}
	
	@Override
	public final boolean isFinished()
	{
		// Done once released and the speed is within ±1.
		return !TouchTracker.isTouchActive() && angularSpeed <= 1.0F && angularSpeed >= -1.0F;
	}
}
