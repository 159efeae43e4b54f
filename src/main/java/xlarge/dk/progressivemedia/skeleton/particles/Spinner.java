/*
 * Base spin state for a QueueRide: angle, angular velocity and a frame index. refresh zeroes them,
 * reads the looped frame, reselects the ride's target seat tile and sets a pending state.
 * Subclasses override setSpinning per frame and the three progress queries, which default to 0, 0
 * and false.
 */
package xlarge.dk.progressivemedia.skeleton.particles;

import xlarge.dk.progressivemedia.skeleton.territory.QueueRide;
import xlarge.dk.progressivemedia.skeleton.entity2.Ride;

public class Spinner {
   protected float angle;
   protected float angularVelocity;
   protected int count;
   protected QueueRide owner;

   public Spinner(QueueRide owner) {
      this.owner = owner;
   }

   /**
    * refresh must not be called after release, since it reads owner.
    */
   public final void release() {
      this.owner = null;
   }

   public void setSpinning(boolean touching) {
   }

   public final int getIndex() {
      return this.count;
   }

   public void refresh() {
      this.angle = 0.0F;
      this.count = 0;
      this.angularVelocity = 0.0F;
      if (this.owner.getAnimation().getController() != null) {
         this.count = this.owner.getAnimation().getController().getLoopedFrame();
      }

      Ride config = (Ride)this.owner.config;
      if (config.targetSeat != -1) {
         this.owner.selectTile(config.targetSeat, this.count, true, true);
      }

      this.owner.setPendingState(29);
   }

   public int getTurnCount() {
      return 0;
   }

   public float getSpeed() {
      return 0.0F;
   }

   public boolean isMoving() {
      return false;
   }
}
