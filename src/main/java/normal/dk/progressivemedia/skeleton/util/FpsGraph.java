/*
 * Preconfigures a Graph with one 300-sample series labelled "FPS", spanning 5 time units and
 * values 0 to 60.
 */
package normal.dk.progressivemedia.skeleton.util;

public final class FpsGraph extends Graph {

    public FpsGraph(int left, int top, int width, int height, int maxFps, boolean beat) {
        this.smooth = false;
        super.setup(4, top + 4, width - 8, height - 8, 5.0D, 60.0D);
        GraphSeries fpsSeries = new GraphSeries(300);
        this.addSeries(fpsSeries);
        this.getSeries(0).lineColor = 16711680;
        // A width of zero skips Graph's first drawing pass, so only the pointWidth line appears.
        this.getSeries(0).lineWidth = 0.0F;
        this.getSeries(0).label = "FPS";
    }
}
