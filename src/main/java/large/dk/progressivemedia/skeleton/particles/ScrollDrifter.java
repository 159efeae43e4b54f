/*
 * Drives a CarouselRide's rotation from touch input. Each setActive call uses the frame delta to
 * add speed on a fresh touch, cap and decay it, and advance angle. isFinished wraps angle into the
 * owner's sprite frame count and reports done once speed falls to 1. getSlot reads the angle as a
 * frame index, so isFinished should run first to keep it in range.
 */
package large.dk.progressivemedia.skeleton.particles;

import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.building.CarouselRide;

public final class ScrollDrifter extends Motion {
	public ScrollDrifter(CarouselRide owner) {
		super(owner);
	}

	@Override
	public final void setActive(boolean active) {
		super.setActive(active);

		// A new touch adds 3 to the speed when the flag is not pending; speed is then capped at
		// 20 and decays by 5 per second.
		if (!GameConfig.inputClaimed && active && TouchTracker.isTouchStarted()) {
			this.angularSpeed += 3.0F;
		}

		if (this.angularSpeed > 1.0F) {
			this.angularSpeed = Math.min(this.angularSpeed, 20.0F);
			this.angularSpeed -= (float) GameMain.effectiveDelta / 1000.0F * 5.0F;
			// Angle advances by at least effectiveDelta: speed 10 adds 50, unless the delta is
			// larger.
			this.angle += Math.max(this.angularSpeed * 5.0F, GameMain.effectiveDelta);
		} else {
			// Pinning speed at 1 makes isFinished report true until a touch adds speed.
			this.angularSpeed = 1.0F;
		}
	}

	@Override
	public final void reset() {
		super.reset();
	}

	@Override
	public final int getSlot() {
		return (int) this.angle;
	}

	@Override
	public final float getSpeedFactor() {
		// Maps speed 1 to 0 and the cap 20 to 1; speed 10.5 gives 0.5.
		return (1.0F - this.angularSpeed) / -19.0F;
	}

	@Override
	public final boolean isFinished() {
		boolean isFinished;
		if (this.angularSpeed <= 1.0F) {
			isFinished = true;
		} else {
			// Subtracts or adds the frame count once, which is enough as long as one step moves
			// angle by less than a full cycle.
			if (this.angle >= this.owner.getSprite().getState().getFrameCount()) {
				this.angle -= this.owner.getSprite().getState().getFrameCount();
			} else if (this.angle < 0.0F) {
				this.angle += this.owner.getSprite().getState().getFrameCount();
			}

			isFinished = false;
		}
		return isFinished;
	}
}
