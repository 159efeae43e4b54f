/*
 * Sets up a linear Graph with a 0 to 60 value axis, a 5.0 time window and one 300-point series
 * labelled "FPS".
 */
package large.dk.progressivemedia.skeleton.math;

public final class FpsGraph extends Graph {
   public FpsGraph(int x, int y, int w, int h, int decimals, boolean smooth) {
      this.smooth = false;
      super.init(6, y + 6, w - 12, h - 12, 5.0, 60.0);
      this.addSeries(new GraphSeries(300));
      this.getSeries(0).lineColor = 16711680;
      this.getSeries(0).shadowWidth = 0.0F;
      this.getSeries(0).label = "FPS";
   }
}
