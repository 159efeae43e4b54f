/*
 * Holds one plotted series: its style, its label and a fixed-capacity ring buffer of Point2D
 * samples that addPoint fills.
 */
package large.dk.progressivemedia.skeleton.math;

public final class GraphSeries {
   public RingBuffer points;
   public int lineColor = 16711680;
   public int shadowColor = 16777215;
   public float shadowWidth = 2.0F;
   public float lineWidth = 1.0F;
   public String label;
   public int labelWidth;
   public float valueScale = 1.0F;

   public GraphSeries(int pointCount) {
      this.points = new RingBuffer(pointCount);
   }

   public final void addPoint(Point2D point) {
      RingBuffer rb = this.points;
      // count stops at capacity, so once full each new point overwrites the oldest; with capacity
      // 300, count stays 300 after 301 adds.
      rb.count = Math.min(rb.count + 1, rb.buffer.length);
      rb.buffer[rb.head] = point;
      rb.head++;

      while (rb.head >= rb.buffer.length) {
         rb.head -= rb.buffer.length;
      }
   }
}
