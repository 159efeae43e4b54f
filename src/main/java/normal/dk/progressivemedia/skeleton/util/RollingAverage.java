/*
 * Keeps a running sum over the most recent samples in a fixed ring, so average() needs no loop.
 */
package normal.dk.progressivemedia.skeleton.util;

/**
 * The window is the capacity slots of samples.
 */
public final class RollingAverage {

   public float[] samples;
   private int writeIndex;
   private int count;
   private float sum;

   public RollingAverage(int capacity) {
      this.samples = new float[capacity];
      this.reset();
   }

   public final void reset() {
      this.writeIndex = 0;
      this.count = 0;
      this.sum = 0.0F;
   }

   public final void add(float sample) {
      if(this.count == this.samples.length) {
         // Once full, the value about to be overwritten leaves the sum first: capacity 3 holding
         // 1, 2, 3 (sum 6) then 4 gives sum 9 and average 3.
         this.sum -= this.samples[this.writeIndex];
      }

      this.sum += sample;
      this.samples[this.writeIndex] = sample;
      if(this.writeIndex + 1 >= this.samples.length) {
         this.writeIndex = 0;
      } else {
         ++this.writeIndex;
      }

      if(this.count < this.samples.length) {
         ++this.count;
      }
   }

   public final float average() {
      // An empty window averages to 0 rather than dividing by zero.
      return this.count > 0?this.sum / (float)this.count:0.0F;
   }
}
