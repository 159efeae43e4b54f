package xlarge.dk.progressivemedia.skeleton.util;

// Moving graph of the frame rate
public final class FpsGraph extends LineGraph {
	public FpsGraph(final int x, int y, int w, int h, final int fps,
			final boolean scaleOnAverage) {
		// ------------------------------------------------------------------------
		// Inset the graph by a fixed margin
		final int graphX = 8, graphY = 8;
		y += graphY;
		w -= graphX * 2;
		h -= graphY * 2;

		// Shows 5 time units and values from 0 to 60; the fps and scaleOnAverage arguments are
		// unused.
		super.setup(graphX, y, w, h, 5.0, 60.0);
		smooth = false;
		// ------------------------------------------------
		// FPS
		// Default fps line - add it
		addSeries(new LineSeries(300));
		getSeries(0).color = 0xff0000;
		// Zero width turns off the shadow pass for this series.
		getSeries(0).lineWidth = 0.0f;
		getSeries(0).label = ("FPS");

		// ------------------------------------------------
	}
}
