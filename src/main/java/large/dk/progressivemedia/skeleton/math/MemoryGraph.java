/*
 * Configures a Graph as a plot of four series for memory used, memory free, animation memory and
 * animation count, each holding 120 samples with its own line settings and label. The constructor
 * registers them in order through addSeries and keeps each returned index in a field, so values
 * can be matched to their series. lastUpdateTime records the FrameClock active time at creation.
 */
package large.dk.progressivemedia.skeleton.math;

public final class MemoryGraph extends large.dk.progressivemedia.skeleton.math.Graph {

	/**
	 * Static, so every instance shares it, and each construction resets it to -1.
	 */
	public static double lastValue;

	public int memUsedSeries = -1;

	public int memFreeSeries = -1;

	public int animsSeries = -1;

	public int animCountSeries = -1;

	public long lastUpdateTime;

	public MemoryGraph(int x, int y, int width, int height, int layer, boolean enabled) {
		smooth = false;
		lastValue = -1.0;
		// Insets the plot by 6 on each side, so the height shrinks by 12 and the top moves down by
		// 6.
		super.init(6, y + 6, width - 12, height - 12, 120.0, 32.0);
		large.dk.progressivemedia.skeleton.math.GraphSeries memUsedData = new large.dk.progressivemedia.skeleton.math.GraphSeries(120);
		memUsedData.lineColor = 65280;
		memUsedData.shadowColor = 16777215;
		memUsedData.lineWidth = 1.0F;
		memUsedData.shadowWidth = 0.0F;
		memUsedData.label = "Mem Used MB";
		memUsedSeries = addSeries(memUsedData);
		large.dk.progressivemedia.skeleton.math.GraphSeries memFreeData = new large.dk.progressivemedia.skeleton.math.GraphSeries(120);
		memFreeData.lineColor = 255;
		memFreeData.shadowColor = 16777215;
		memFreeData.lineWidth = 1.0F;
		memFreeData.shadowWidth = 0.0F;
		memFreeData.label = "Mem Free MB";
		memFreeSeries = addSeries(memFreeData);
		large.dk.progressivemedia.skeleton.math.GraphSeries animsData = new large.dk.progressivemedia.skeleton.math.GraphSeries(120);
		animsData.lineColor = 16711680;
		animsData.shadowColor = 16777215;
		animsData.lineWidth = 1.0F;
		animsData.shadowWidth = 0.0F;
		animsData.label = "Anims MB";
		animsSeries = addSeries(animsData);
		large.dk.progressivemedia.skeleton.math.GraphSeries animCountData = new large.dk.progressivemedia.skeleton.math.GraphSeries(120);
		animCountData.lineColor = 65535;
		animCountData.shadowColor = 16777215;
		animCountData.lineWidth = 1.0F;
		animCountData.shadowWidth = 0.0F;
		animCountData.label = "Anim Count";
		animCountSeries = addSeries(animCountData);
		lastUpdateTime = large.dk.progressivemedia.engine.system.FrameClock.getActiveTime();
	}

	@Override
	public final String formatValue(double value) {
		return super.formatValue(value);
	}

}
