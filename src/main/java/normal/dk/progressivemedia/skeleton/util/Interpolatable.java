/*
 * Base type for Tweener values with no-op defaults: newInstance returns null and distanceTo
 * returns 0 unless overridden.
 */
package normal.dk.progressivemedia.skeleton.util;

public class Interpolatable {

   public Interpolatable newInstance() {
      return null;
   }

   public void interpolate(float t, Interpolatable from, Interpolatable to) {
   }

   public void assign(Interpolatable source) {
   }

   public float distanceTo(Interpolatable point) {
      return 0.0F;
   }
}
