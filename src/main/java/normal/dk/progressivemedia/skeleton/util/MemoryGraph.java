/*
 * Sets up a Graph with four 120-sample series for memory used, memory free, animation memory and
 * animation count. Each series has its own line colour and white points, and the plot starts at x
 * 4, 4 below y, 8 narrower and 8 shorter than the given size. The indices from addSeries go into
 * the public line fields so later code can feed each series. startTime records
 * FrameClock.getActiveTime() at construction.
 */
package normal.dk.progressivemedia.skeleton.util;

import normal.dk.progressivemedia.device.FrameClock;

public final class MemoryGraph extends Graph {
	public int memUsedLine = -1;

	public int memFreeLine = -1;

	public int animsLine = -1;

	public int animCountLine = -1;

	public long startTime;

	/**
	 * Static, so every instance shares it, and each constructor resets it to -1.
	 */
	public static double lastSample;

	public MemoryGraph(int x, int y, int w, int h, int tex, boolean useBatch) {
		smooth = false;
		lastSample = -1.0;
		setup(4, y + 4, w - (4 * 2), h - (4 * 2), 120.0, 32.0);
		GraphSeries series = new GraphSeries(120);
		series.lineColor = 65280;
		series.pointColor = 16777215;
		series.pointWidth = 1.0F;
		series.lineWidth = 0.0F;
		series.label = "Mem Used MB";
		memUsedLine = addSeries(series);
		series = new GraphSeries(120);
		series.lineColor = 255;
		series.pointColor = 16777215;
		series.pointWidth = 1.0F;
		series.lineWidth = 0.0F;
		series.label = "Mem Free MB";
		memFreeLine = addSeries(series);
		series = new GraphSeries(120);
		series.lineColor = 16711680;
		series.pointColor = 16777215;
		series.pointWidth = 1.0F;
		series.lineWidth = 0.0F;
		series.label = "Anims MB";
		animsLine = addSeries(series);
		series = new GraphSeries(120);
		series.lineColor = 65535;
		series.pointColor = 16777215;
		series.pointWidth = 1.0F;
		series.lineWidth = 0.0F;
		series.label = "Anim Count";
		animCountLine = addSeries(series);
		startTime = FrameClock.getActiveTime();
	}

	@Override
	public final String formatValue(double value) {
		return super.formatValue(value);
	}
}
