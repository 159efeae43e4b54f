/*
 * Draws a time-series chart. setup fixes the pixel rectangle, time span and value range and
 * creates the series list, so it must run before addSeries or draw. draw paints the frame,
 * gridlines and one value label per non-empty series, then drawSeries joins each series' samples
 * into segments. Times map so that timeOrigin sits at the right edge and earlier samples move
 * left; values map from 0 at the bottom to valueRange at the top.
 */
package normal.dk.progressivemedia.skeleton.util;

import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;

public class Graph {

    public ObjectList series;
    double left;
    double top;
    double width;
    double height;
    double timeSpan;
    double valueRange;
    public double timeOrigin;
    boolean smooth = false;
    int precision = 1;

    private double toPixelX(double time) {
        // Example with left 4, width 100 and timeSpan 5: a sample 2.5 before timeOrigin lands at 4
        // + 100 - 50 = 54.
        return this.left + this.width + (time - this.timeOrigin) / this.timeSpan * this.width;
    }

    private void drawSeries() {
        int i;
        for(i = 0; i < this.series.size(); ++i) {
            GraphSeries s = this.getSeries(i);
            // First pass runs only for a positive lineWidth and draws unscaled values in
            // pointColor at that width.
            if(s.lineWidth > 0.0F) {
                double prevX = this.left;
                double prevY = this.top;
                GraphicsCanvas.setColor(s.pointColor);

                // Sample 0 is the newest; the seeded prevX/prevY are never drawn since segments
                // start at j = 1.
                for(int j = 0; j < s.samples.count; ++j) {
                    Point pt = (Point)s.samples.get(j);
                    double x = this.toPixelX(pt.x);
                    double y = this.toPixelY(pt.y);
                    if(j > 0) {
                        DrawUtils.drawThickLine((int)prevX, (int)prevY, (int)x, (int)y, s.lineWidth);
                    }

                    prevX = x;
                    prevY = y;
                }
            }
        }

        // Second pass always runs, drawing values times yScale in lineColor at pointWidth over the
        // first pass.
        for(i = 0; i < this.series.size(); ++i) {
            GraphSeries s = this.getSeries(i);
            double prevX = this.left;
            double prevY = this.top;
            GraphicsCanvas.setColor(s.lineColor);

            for(int j = 0; j < s.samples.count; ++j) {
                Point pt = (Point)s.samples.get(j);
                double x = this.toPixelX(pt.x);
                double y = this.toPixelY(pt.y * s.yScale);
                if(j > 0) {
                    DrawUtils.drawThickLine((int)prevX, (int)prevY, (int)x, (int)y, s.pointWidth);
                }

                prevX = x;
                prevY = y;
            }
        }

    }

    private double toPixelY(double y) {
        double ratio;
        if(this.smooth) {
            // quadratic scale: low values get more vertical space
            ratio = y / this.valueRange;
            // With ratio 0.5 this gives top + 0.25 * height, above the linear midpoint.
            return this.top + (1.0D - ratio) * (1.0D - ratio) * this.height;
        } else {
            return this.top + this.height - y / this.valueRange * this.height;
        }
    }

    public final int addSeries(GraphSeries series) {
        this.series.add(series);
        return this.series.size() - 1;
    }

    public String formatValue(double value) {
        return GameUtils.formatFloat((float)value, this.precision, 2, 1);
    }

    public final GraphSeries getSeries(int index) {
        return (GraphSeries)this.series.get(index);
    }

    public final void draw() {
        GraphicsCanvas.setColor(0);
        // An inset rectangle and the top-value caption go down before the outer border is drawn in
        // a second colour.
        GraphicsCanvas.drawRect((int)this.left + 1, (int)this.top + 1, (int)this.width - 2, (int)this.height - 2);
        GraphicsCanvas.drawString((int)this.left, (int)this.top, this.formatValue(this.valueRange), 0);
        GraphicsCanvas.setColor(16777215);
        GraphicsCanvas.drawRect((int)this.left, (int)this.top, (int)this.width, (int)this.height);
        double midY = this.toPixelY(this.valueRange / 2.0D);
        GraphicsCanvas.setColor(7829367);
        GraphicsCanvas.drawLine((int)this.left, (int)midY, (int)(this.left + this.width), (int)midY);
        GraphicsCanvas.drawString((int)this.left, (int)midY, this.formatValue(this.valueRange / 2.0D), 0);
        double eighthY;
        if(this.smooth) {
            // In smooth mode the one-eighth line lands (7/8)^2 = 49/64 of the height below the
            // top.
            eighthY = this.toPixelY(this.valueRange / 8.0D);
            GraphicsCanvas.setColor(7829367);
            GraphicsCanvas.drawLine((int)this.left, (int)eighthY, (int)(this.left + this.width), (int)eighthY);
            GraphicsCanvas.drawString((int)this.left, (int)eighthY, this.formatValue(this.valueRange / 8.0D), 0);
        }

        // labels are laid out right to left below the graph
        int labelRight = (int)(this.left + this.width);

        for(int i1 = 0; i1 < this.series.size(); ++i1) {
            GraphSeries s = this.getSeries(i1);
            if(s.samples.count > 0) {
                Point last = (Point)s.samples.get(0);
                // Sample 0 is the newest, so the label shows the latest value without yScale.
                String strValue = s.label + ":" + this.formatValue(last.y);
                // labelWidth only grows, so the box never shrinks when the text narrows.
                s.labelWidth = Math.max(s.labelWidth, FontMetrics.measureWidth(strValue, 0));
                int y = (int)(this.top + this.height);
                GraphicsCanvas.setColor(s.lineColor);
                GraphicsCanvas.fillRect(labelRight - s.labelWidth, y, s.labelWidth, FontMetrics.lineHeight[0]);
                GraphicsCanvas.drawString(labelRight - s.labelWidth, y, strValue, 0);
                // The next label sits further left by this width plus a one-line-height gap.
                labelRight -= s.labelWidth + FontMetrics.lineHeight[0];
            }
        }

        this.drawSeries();
    }

    public final void setup(int left, int top, int width, int height, double duration, double yRange) {
        // A repeated setup replaces the list and drops every series added before it.
        this.series = new ObjectList();
        this.left = (float)left;
        this.top = (float)top;
        this.width = (float)width;
        this.height = (float)height;
        this.timeSpan = duration;
        this.valueRange = yRange;
        this.precision = 1;
    }
}
