/*
 * Draws line graphs of one or more series of time/value points held in ring buffers, with the
 * newest point at the right edge. setup must run first, because it creates the series list that
 * addSeries fills and draw reads. draw paints the background, border and reference lines, then the
 * labels from right to left along the bottom edge, then the series.
 */
package xlarge.dk.progressivemedia.skeleton.util;

import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;

// ------------------------------------------------------------------------
// This type of graph plots various values like FPS, MEM, etc.
public class LineGraph {
	// Position, size & ranges
	// ------------------------------------------------------------------------
	double left, top, width, height;
	/**
	 * timeRange is the time span across the full width, valueRange the value drawn at the top
	 * edge, and timeOffset the time mapped to the right edge.
	 */
	double timeRange, valueRange;
	public double timeOffset;
	// ------------------------------------------------------------------------
	// Graph content
	public ObjectList series;
	// ------------------------------------------------------------------------
	// Use a curved value scale instead of a linear one
	boolean smooth;

	// ------------------------------------------------------------------------
	// Graph value decimals
	int decimals = 1;

	// ------------------------------------------------------------------------
	// Screen mapping helper functions
	// ------------------------------------------------------------------------
	private double toScreenX(final double time) {
		// With left 8, width 100, timeRange 5 and timeOffset 10, time 7.5 maps to 8 + 100 - 50 =
		// 58.
		return left + width + (time - timeOffset) / timeRange * width;
	}

	private void drawSeries() {
		int i, j;
		// Draw shadow series first
		for (i = 0; i < series.size(); ++i) {
			final LineSeries serie = getSeries(i);
			if (serie.lineWidth > 0.0f) {
				double startX = left;
				double startY = top;

				// ------------------------------------------------------------------------
				Graphics.setColorRgb(serie.backgroundColor);

				// Draw shadow lines
				for (j = 0; j < serie.buffer.size; ++j) {
					final Point n = (Point) serie.buffer.getFromLatest(j);
					final double x = toScreenX(n.x);
					final double y = toScreenY(n.y);

					// Each segment joins a point to the newer point before it; the j > 0 check
					// keeps the initial left/top start from being drawn.
					if (j > 0)
						DrawUtils.drawThickLine((int) startX, (int) startY,
								(int) x, (int) y, serie.lineWidth);

					startX = x;
					startY = y;
				}
			}
		}
		// Draw all series
		for (i = 0; i < series.size(); ++i) {
			final LineSeries serie = getSeries(i);
			double startX = left;
			double startY = top;

			// ------------------------------------------------------------------------
			Graphics.setColorRgb(serie.color);

			// The second pass scales y by scaleY and uses scaleX as the line thickness.
			for (j = 0; j < serie.buffer.size; ++j) {
				final Point n = (Point) serie.buffer.getFromLatest(j);
				final double x = toScreenX(n.x);
				final double y = toScreenY(n.y * serie.scaleY);

				if (j > 0)
					DrawUtils.drawThickLine((int) startX, (int) startY,
							(int) x, (int) y, serie.scaleX);

				startX = x;
				startY = y;
			}
		}
	}

	private double toScreenY(final double value) {
		if (smooth) {
			// In smooth mode the distance below top is the square of the missing fraction: with
			// range 60 and height 100, value 15 sits 56.25 below top instead of the linear 75.
			final double y = value / valueRange;
			return top + (1.0 - y) * (1.0 - y) * height;
		} else {
			return top + height - value / valueRange * height;
		}
	}

	public final int addSeries(final LineSeries series) {
		this.series.push(series);
		return this.series.size() - 1;
	}

	public String formatValue(final double value) {
		return MathUtils.formatDecimal((float) value, decimals, 2, 1);
	}

	public final LineSeries getSeries(final int index) {
		return (LineSeries) series.get(index);
	}

	// Draw graph
	public final void draw() {
		// ------------------------------------------------------------------------
		// Draw background
		// Draw graph border background (so we can see outside border when
		// scrolling graph back and forth)
		Graphics.setColorRgb(0x0);
		Graphics.drawRect((int) left + 1, (int) top + 1, (int) width - 2,
				(int) height - 2);

		// Draw max value line
		Graphics.drawText((int) left, (int) top, formatValue(valueRange),
				0);

		// Draw graph border
		Graphics.setColorRgb(0xFFFFFF);
		Graphics.drawRect((int) left, (int) top, (int) width, (int) height);

		// The middle line is drawn at half of valueRange; smooth mode adds another at one eighth.
		double y1 = toScreenY(valueRange / 2.0);
		// Draw second value line
		Graphics.setColorRgb(0x777777);
		Graphics.drawLine((int) left, (int) y1, (int) (left + width), (int) y1);
		Graphics.drawText((int) left, (int) y1,
				formatValue(valueRange / 2.0), 0);

		if (smooth) {
			y1 = toScreenY(valueRange / 8.0);

			// Draw bottom value line
			Graphics.setColorRgb(0x777777);
			Graphics.drawLine((int) left, (int) y1, (int) (left + width),
					(int) y1);
			Graphics.drawText((int) left, (int) y1,
					formatValue(valueRange / 8.0), 0);
		}

		// ------------------------------------------------------------------------
		// Draw series
		int x = (int) (left + width);

		// Render series names
		for (int i = 0; i < series.size(); ++i) {
			final LineSeries serie = getSeries(i);
			if (serie.buffer.size > 0) {
				final Point n = (Point) serie.buffer.getFromLatest(0);
				final String pointText = serie.label + ":"
						+ formatValue(n.y);

				// pointCount only grows, so each label box keeps its widest text and the labels
				// beside it don't shift; the next label moves left by this width plus one ascent.
				serie.pointCount = Math.max(serie.pointCount,
						Font.measureText(pointText, 0));

				final int y = (int) (this.top + this.height);
				Graphics.setColorRgb(serie.color);
				Graphics.fillRect(x - serie.pointCount, y,
						serie.pointCount, Font.ascent[0]);

				Graphics.drawText(x - serie.pointCount, y, pointText, 0);
				x -= serie.pointCount + Font.ascent[0];
			}
		}

		// Draw series
		drawSeries();
	}

	// Setup graph
	public final void setup(final int left, final int top, final int width,
			final int height, final double timeRange, final double valueRange) {
		// Calling setup again replaces the series list, dropping earlier series, and resets
		// decimals to 1.
		series = new ObjectList();
		this.left = (float) left;
		this.top = (float) top;
		this.width = (float) width;
		this.height = (float) height;
		this.timeRange = timeRange;
		this.valueRange = valueRange;
		decimals = 1;
	}
}
