/*
 * No-op base for values Tween can animate; subclasses override create, interpolate, set and
 * distance.
 */
package large.dk.progressivemedia.skeleton.math;

public class Interpolable {
   public Interpolable create() {
      return null;
   }

   public void interpolate(float parameter, Interpolable from, Interpolable to) {
   }

   public void set(Interpolable source) {
   }

   public float distance(Interpolable target) {
      return 0.0F;
   }
}
