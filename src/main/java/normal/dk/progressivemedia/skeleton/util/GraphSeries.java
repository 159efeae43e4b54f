/*
 * One chart line: its Points live in a CircularBuffer, alongside the colour, width, scale and
 * label settings that Graph reads.
 */
package normal.dk.progressivemedia.skeleton.util;

public final class GraphSeries {

   public CircularBuffer samples;
   public String label;
   public int labelWidth;
   public int lineColor = 16711680;
   public int pointColor = 16777215;
   public float lineWidth = 2.0F;
   public float pointWidth = 1.0F;
   public float yScale = 1.0F;

   public GraphSeries(int capacity) {
      this.samples = new CircularBuffer(capacity);
   }

   public final void addSample(Point point) {
      // The count stops at capacity, so once full each new sample overwrites the oldest: with 300
      // slots the 301st lands in slot 0.
      this.samples.count = Math.min(this.samples.count + 1, this.samples.items.length);
      this.samples.items[this.samples.head] = point;
      ++this.samples.head;

      while(this.samples.head >= this.samples.items.length) {
         this.samples.head -= this.samples.items.length;
      }

   }
}
