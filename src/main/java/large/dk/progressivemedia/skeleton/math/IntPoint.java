/*
 * Integer 2D point usable as a Tween keyframe: interpolate blends both axes, set copies them, and
 * distance is the Euclidean length between two points.
 */
package large.dk.progressivemedia.skeleton.math;

public final class IntPoint extends Interpolable {
   public int posX;
   public int posY;

   public IntPoint() {
      this.posX = 0;
      this.posY = 0;
   }

   public IntPoint(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   @Override
   public final Interpolable create() {
      return new IntPoint();
   }

   @Override
   public final void interpolate(float t, Interpolable from, Interpolable to) {
      // The scaled delta is cast to int, truncating toward zero: from (0,0) to (10,-10) at t 0.25
      // gives (2,-2).
      this.posX = (int)((float)(((IntPoint)to).posX - ((IntPoint)from).posX) * t) + ((IntPoint)from).posX;
      this.posY = (int)((float)(((IntPoint)to).posY - ((IntPoint)from).posY) * t) + ((IntPoint)from).posY;
   }

   @Override
   public final void set(Interpolable source) {
      this.posX = ((IntPoint)source).posX;
      this.posY = ((IntPoint)source).posY;
   }

   @Override
   public final float distance(Interpolable target) {
      IntPoint tgt = (IntPoint)target;
      int delta = (tgt.posX - this.posX) * (tgt.posX - this.posX) + (tgt.posY - this.posY) * (tgt.posY - this.posY);
      // For example, (0,0) to (3,4) gives sqrt(25) = 5.
      return (float)Math.sqrt((double)delta);
   }
}
