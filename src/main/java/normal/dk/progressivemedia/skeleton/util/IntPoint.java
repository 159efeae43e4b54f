/*
 * Integer 2D point that Tweener can animate, implementing copy, blend and Euclidean distance for
 * IntPoint arguments.
 */
package normal.dk.progressivemedia.skeleton.util;

public final class IntPoint extends Interpolatable {

   public int x;
   public int y;

   public IntPoint() {
      this.x = 0;
      this.y = 0;
   }

   @Override
   public final Interpolatable newInstance() {
      return new IntPoint();
   }

   @Override
   public final void interpolate(float t, Interpolatable from, Interpolatable to) {
      // Each delta is scaled as a float and truncated toward zero before the start is added: 0 to
      // 5 at t 0.5 gives 2.
      this.x = (int)((float)(((IntPoint)to).x - ((IntPoint)from).x) * t) + ((IntPoint)from).x;
      this.y = (int)((float)(((IntPoint)to).y - ((IntPoint)from).y) * t) + ((IntPoint)from).y;
   }

   @Override
   public final void assign(Interpolatable source) {
      this.x = ((IntPoint)source).x;
      this.y = ((IntPoint)source).y;
   }

   @Override
   public final float distanceTo(Interpolatable point) {
      // The squared differences are summed in int arithmetic, so differences beyond about 46340
      // overflow before the square root.
      return (float)Math.sqrt((double)((((IntPoint)point).x - this.x) * (((IntPoint)point).x - this.x) + (((IntPoint)point).y - this.y) * (((IntPoint)point).y - this.y)));
   }

   public IntPoint(int x, int y) {
      this.x = 0;
      this.y = 0;
      this.x = x;
      this.y = y;
   }
}
