/*
 * Single float that Tweener can animate: it copies, blends and measures distance between values of
 * its own type, casting every argument to FloatValue.
 */
package normal.dk.progressivemedia.skeleton.util;

public final class FloatValue extends Interpolatable {

   public float value;

   public FloatValue() {
      this.value = 0.0F;
   }

   @Override
   public final Interpolatable newInstance() {
      return new FloatValue();
   }

   @Override
   public final void interpolate(float t, Interpolatable from, Interpolatable to) {
      // Linear blend: from 2 to 6 at t 0.25 gives 2 + 4 * 0.25 = 3.
      this.value = (((FloatValue)to).value - ((FloatValue)from).value) * t + ((FloatValue)from).value;
   }

   @Override
   public final void assign(Interpolatable source) {
      this.value = ((FloatValue)source).value;
   }

   @Override
   public final float distanceTo(Interpolatable point) {
      return Math.abs(((FloatValue)point).value - this.value);
   }

   public FloatValue(float value) {
      this.value = 0.0F;
      this.value = value;
   }
}
