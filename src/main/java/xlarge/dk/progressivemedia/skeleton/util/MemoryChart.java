/*
 * Sets up a LineGraph with four series labelled for memory used, memory free, animation memory and
 * animation count. The constructor places the plot area and registers each series through
 * addSeries. It stores the indexes that addSeries returns in the four series fields and records
 * the start time from FrameTimer.getElapsed. formatValue only hands the value on to LineGraph.
 */
package xlarge.dk.progressivemedia.skeleton.util;

import xlarge.dk.progressivemedia.device.FrameTimer;

public final class MemoryChart extends LineGraph {
    public static double lastSampleTime;
    public int animCountSeries;
    public int animsSeries;
    public int memFreeSeries;
    public int memUsedSeries;
    public long startTimeMillis;

    /**
     * The plot area is inset 8 pixels on each side: x 8, y + 8, and width and height each
     * reduced by 16.
     */
    public MemoryChart(int i, int y, int width, int height, int i5, boolean z) {
        // The series indexes start at -1 until addSeries returns the real ones below.
        this.memUsedSeries = -1;
        this.memFreeSeries = -1;
        this.animsSeries = -1;
        this.animCountSeries = -1;
        this.smooth = false;
        // lastSampleTime is static, so building a chart resets it for every chart, not just this
        // one.
        lastSampleTime = -1.0d;
        super.setup(8, y + 8, width - 16, height - 16, 120.0d, 32.0d);
        // Each series keeps its last 120 points and differs from the others only in colour and
        // label.
        LineSeries lineSeries = new LineSeries(120);
        lineSeries.color = 65280;
        lineSeries.backgroundColor = 16777215;
        lineSeries.scaleX = 1.0f;
        lineSeries.lineWidth = 0.0f;
        lineSeries.label = "Mem Used MB";
        this.memUsedSeries = addSeries(lineSeries);
        LineSeries lineSeries2 = new LineSeries(120);
        lineSeries2.color = 255;
        lineSeries2.backgroundColor = 16777215;
        lineSeries2.scaleX = 1.0f;
        lineSeries2.lineWidth = 0.0f;
        lineSeries2.label = "Mem Free MB";
        this.memFreeSeries = addSeries(lineSeries2);
        LineSeries lineSeries3 = new LineSeries(120);
        lineSeries3.color = 16711680;
        lineSeries3.backgroundColor = 16777215;
        lineSeries3.scaleX = 1.0f;
        lineSeries3.lineWidth = 0.0f;
        lineSeries3.label = "Anims MB";
        this.animsSeries = addSeries(lineSeries3);
        LineSeries lineSeries4 = new LineSeries(120);
        lineSeries4.color = 65535;
        lineSeries4.backgroundColor = 16777215;
        lineSeries4.scaleX = 1.0f;
        lineSeries4.lineWidth = 0.0f;
        lineSeries4.label = "Anim Count";
        this.animCountSeries = addSeries(lineSeries4);
        this.startTimeMillis = FrameTimer.getElapsed();
    }

    @Override
    public final String formatValue(double d) {
        return super.formatValue(d);
    }
}
