/*
 * Two Spinner variants that turn a QueueRide's spin angle from touch gestures, each driven once
 * per frame through setSpinning. ScrollPhysics follows the gesture's rotation while a press is
 * held and lets friction stop it after release. Drifter adds a push on each press and decays
 * toward a floor speed of 1.
 */
package xlarge.dk.progressivemedia.skeleton.particles;

import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.territory.QueueRide;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;

public final class ScrollPhysics extends Spinner {
   public ScrollPhysics(QueueRide owner) {
      super(owner);
   }

   @Override
   public final void setSpinning(boolean touching) {
      super.setSpinning(touching);
      float friction;
      // Coasts when input is consumed, the caller reports no touch, or no press is held.
      if (GameConfig.inputConsumed || !touching || !GestureTracker.isPressedOrHeld()) {
         // Friction of 4 per second of frame time: a frameDelta of 50 gives 0.2.
         friction = 4.0F * (GameMain.frameDelta / 1000.0F);
         // Snaps to 0 once the speed is at most one frame's friction or within 0.1 of it, so it
         // never flips sign around zero.
         if (Math.abs(this.angularVelocity) <= friction || MathUtils.isApproximatelyEqual(Math.abs(this.angularVelocity), friction, 0.1F)) {
            this.angularVelocity = 0.0F;
         } else if (this.angularVelocity > 0.0F) {
            this.angularVelocity -= friction;
         } else {
            this.angularVelocity += friction;
         }

         this.angle += this.angularVelocity;
      } else {
         // Eases velocity 2% per call toward 1.8 times the gesture rotation, capped at 20 in
         // either direction.
         float rotation = GestureTracker.getRotationDegrees(null);
         this.angularVelocity = MathUtils.lerp(this.angularVelocity, rotation * 1.8F, 0.02F);
         this.angularVelocity = MathUtils.clampFloat(this.angularVelocity, -20.0F, 20.0F);
         this.angle += this.angularVelocity;
      }
      // Keeps the angle within [0, direction × 360), with one correction per call.
      if (this.angle >= this.owner.getDirection() * 360.0F) {
         this.angle -= this.owner.getDirection() * 360.0F;
      } else if (this.angle < 0.0F) {
         this.angle += this.owner.getDirection() * 360.0F;
      }

   }

   @Override
   public final void refresh() {
      super.refresh();
   }

   @Override
   public final int getTurnCount() {
      // Maps the angle to a frame. Example: direction 1, 24 frames and angle 90 give 6.
      return (int)(this.angle / (360.0F * this.owner.getDirection()) * this.owner.getAnimation().getController().getFrameCount());
   }

   @Override
   public final float getSpeed() {
      // Gives 0 at speeds up to 1, rising to 1 at the cap of 20: (1 - 20) / -19.
      return Math.max((1.0F - Math.abs(this.angularVelocity)) / -19.0F, 0.0F);
   }

   @Override
   public final boolean isMoving() {
      // True when settled: no press is held and the speed is within 1 in either direction.
      return !GestureTracker.isPressedOrHeld() && this.angularVelocity <= 1.0F && this.angularVelocity >= -1.0F;
   }

   /**
    * The drifting variant: single touches push the spin, which then decays.
    */
   public static final class Drifter extends Spinner {
      public Drifter(QueueRide trial) {
         super(trial);
      }

      @Override
      public final void setSpinning(boolean reverse) {
         super.setSpinning(reverse);
         if (!GameConfig.inputConsumed && reverse) {
            if (GestureTracker.isPressed()) {
               // Each press adds 3; the cap of 20 is applied on the next step.
               angularVelocity += 3.0f;
            }
         }

         // At or below 1, velocity is pinned to 1 and the angle does not advance. Above 1,
         // velocity decays 5 per second and the angle moves by at least frameDelta.
         if (angularVelocity > 1.0f) {
            angularVelocity = Math.min(angularVelocity, 20.0f);
            angularVelocity -= (GameMain.frameDelta / 1000.0f) * 5.0f;
            angle += Math.max((angularVelocity * 5.0f), GameMain.frameDelta);
         } else {
            angularVelocity = 1.0f;
         }

      }

      @Override
      public final void refresh() {
         super.refresh();
      }

      @Override
      public final int getTurnCount() {
         return (int) angle;
      }


      @Override
      public final float getSpeed() {
         return (1.0f - angularVelocity) / -19.0f;
      }

      @Override
      public final boolean isMoving() {
         // Returns true at the floor speed. Otherwise it wraps the angle into the animation's
         // frame count and returns false.
         if (angularVelocity <= 1.0f) {
            return true;
         }
         if (angle >= owner.getAnimation().getController().getFrameCount()) {
            angle -= owner.getAnimation().getController().getFrameCount();
         } else if (angle < 0) {
            angle += owner.getAnimation().getController().getFrameCount();
         }
         return false;
      }
   }
}
