/*
 * Wraps one float so Tween can animate it, using a linear blend, a copy, and the absolute
 * difference as distance.
 */
package large.dk.progressivemedia.skeleton.math;

public final class FloatValue extends Interpolable {
   public float value;

   public FloatValue() {
   }

   public FloatValue(float initial) {
      this.value = initial;
   }

   @Override
   public final Interpolable create() {
      return new FloatValue();
   }

   @Override
   public final void interpolate(float t, Interpolable from, Interpolable to) {
      // Linear blend: from 2 and to 10 with t 0.25 gives 4.
      this.value = ((FloatValue)from).value + t * (((FloatValue)to).value - ((FloatValue)from).value);
   }

   @Override
   public final void set(Interpolable source) {
      this.value = ((FloatValue)source).value;
   }

   @Override
   public final float distance(Interpolable target) {
      return Math.abs(((FloatValue)target).value - this.value);
   }
}
