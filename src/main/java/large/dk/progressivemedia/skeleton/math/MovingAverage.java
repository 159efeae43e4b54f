/*
 * Keeps a running sum over a circular window so that average takes constant time.
 */
package large.dk.progressivemedia.skeleton.math;

/**
 * The window holds sampleCount samples.
 */
public final class MovingAverage {
   public float[] samples;
   private int head;
   private int count;
   private float sum;

   public MovingAverage(int sampleCount) {
      this.samples = new float[sampleCount];
      this.reset();
   }

   public final void reset() {
      this.head = 0;
      this.count = 0;
      this.sum = 0.0F;
   }

   public final void add(float sample) {
      if (this.count == this.samples.length) {
         // Once the window is full, the value about to be overwritten leaves the sum: window 3
         // holding 1, 2, 3 has sum 6, and adding 4 drops 1, giving 9 and average 3.
         this.sum -= this.samples[this.head];
      }

      this.sum += sample;
      this.samples[this.head] = sample;
      if (++this.head >= this.samples.length) {
         this.head = 0;
      }

      if (this.count < this.samples.length) {
         this.count++;
      }
   }

   public final float average() {
      return this.count > 0 ? this.sum / (float)this.count : 0.0F;
   }
}
