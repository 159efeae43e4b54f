/*
 * Plots time series as polylines in a framed box with value labels and a legend. init sets the box
 * and scales and must run first, because it creates the series list. addSeries registers
 * GraphSeries whose ring buffers hold Point2D samples. draw renders the frame, guide lines and
 * legend, then the lines, with the sample at startTime on the right edge and older samples running
 * left across timeRange.
 */
package large.dk.progressivemedia.skeleton.math;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.scene.ObjectList;

public class Graph {
   public double startTime;
   public ObjectList series;
   /**
    * When true, values map quadratically onto the height; when false, linearly.
    */
   boolean smooth;
   double originX;
   double originY;
   double width;
   double height;
   double timeRange;
   double valueRange;
   int decimals = 1;

   private double toPixelX(double timeValue) {
      // Time startTime lands on the right edge and earlier times move left; with width 100 and
      // timeRange 5, a point 2.5 before startTime sits at originX + 50.
      double absolutePixel = this.originX + this.width + (timeValue - this.startTime) / this.timeRange * this.width;
      return absolutePixel;
   }

   private void drawLines() {
      int si = 0;

      // Every series' shadow is drawn in this first pass, so no shadow covers a line drawn in the
      // second pass.
      while (si < this.series.size()) {
         GraphSeries series = this.getSeries(si);
         if (series.shadowWidth > 0.0F) {
            double lastX = this.originX;
            double lastY = this.originY;
            TextRenderer.setColor(series.shadowColor);

            // Index 0 from the ring buffer is the newest point; each segment joins a point to the
            // previous one, so the first point only seeds lastX and lastY.
            for (int i = 0; i < series.points.count; i++) {
               Point2D point = (Point2D)series.points.get(i);
               double px = this.toPixelX(point.x);
               double py = this.toPixelY(point.y);
               if (i > 0) {
                  SpriteDrawer.drawThickLine((int)lastX, (int)lastY, (int)px, (int)py, series.shadowWidth);
               }

               lastY = py;
               lastX = px;
            }
         }

         si++;
      }

      si = 0;

      while (si < this.series.size()) {
         GraphSeries series = this.getSeries(si);
         double lastX = this.originX;
         double lastY = this.originY;
         TextRenderer.setColor(series.lineColor);

         for (int i = 0; i < series.points.count; i++) {
            Point2D point = (Point2D)series.points.get(i);
            double px = this.toPixelX(point.x);
            // Each sample is multiplied by the series' valueScale before it is mapped to a pixel
            // row.
            double py = this.toPixelY(point.y * series.valueScale);
            if (i > 0) {
               SpriteDrawer.drawThickLine((int)lastX, (int)lastY, (int)px, (int)py, series.lineWidth);
            }

            lastY = py;
            lastX = px;
         }

         si++;
      }
   }

   private double toPixelY(double value) {
      double absolutePixel;
      if (this.smooth) {
         // Quadratic scale: small values get more vertical space.
         double normalized = value / this.valueRange;
         // With normalized 0.5 the point is 0.25 * height below the top, i.e. 75% up, where the
         // linear branch would put it halfway.
         absolutePixel = (1.0 - normalized) * (1.0 - normalized) * this.height + this.originY;
      } else {
         // Zero maps to the bottom edge and valueRange to the top.
         absolutePixel = this.originY + this.height - value / this.valueRange * this.height;
      }

      return absolutePixel;
   }

   public final int addSeries(GraphSeries seriesToAdd) {
      this.series.push(seriesToAdd);
      return this.series.size() - 1;
   }

   public String formatValue(double value) {
      return CommonUtils.formatFloat((float)value, this.decimals, 2, 1);
   }

   public final GraphSeries getSeries(int index) {
      return (GraphSeries)this.series.get(index);
   }

   public final void draw() {
      TextRenderer.setColor(0);
      TextRenderer.drawRect((int)this.originX + 1, (int)this.originY + 1, (int)this.width - 2, (int)this.height - 2);
      TextRenderer.drawText((int)this.originX, (int)this.originY, this.formatValue(this.valueRange), 0);
      TextRenderer.setColor(16777215);
      TextRenderer.drawRect((int)this.originX, (int)this.originY, (int)this.width, (int)this.height);
      // A guide line marks half of valueRange; in smooth mode another marks one eighth, which the
      // quadratic scale places about 23% up from the bottom.
      double midY = this.toPixelY(this.valueRange / 2.0);
      TextRenderer.setColor(7829367);
      TextRenderer.drawLine((int)this.originX, (int)midY, (int)(this.originX + this.width), (int)midY);
      TextRenderer.drawText((int)this.originX, (int)midY, this.formatValue(this.valueRange / 2.0), 0);
      if (this.smooth) {
         double lowY = this.toPixelY(this.valueRange / 8.0);
         TextRenderer.setColor(7829367);
         TextRenderer.drawLine((int)this.originX, (int)lowY, (int)(this.originX + this.width), (int)lowY);
         TextRenderer.drawText((int)this.originX, (int)lowY, this.formatValue(this.valueRange / 8.0), 0);
      }

      // Legend labels are laid out right to left below the graph.
      int cursor = (int)(this.originX + this.width);

      for (int si = 0; si < this.series.size(); si++) {
         GraphSeries series = this.getSeries(si);
         if (series.points.count > 0) {
            Point2D firstPoint = (Point2D)series.points.get(0);
            // The legend shows the newest sample, which is index 0 in the ring buffer.
            String label = series.label + ":" + this.formatValue(firstPoint.y);
            // labelWidth only grows, so a label keeps its widest size and does not shift as digits
            // change.
            series.labelWidth = Math.max(series.labelWidth, FontTable.measureWidth(label, 0));
            int labelY = (int)(this.originY + this.height);
            TextRenderer.setColor(series.lineColor);
            TextRenderer.fillRect(cursor - series.labelWidth, labelY, series.labelWidth, FontTable.glyphHeight[0]);
            TextRenderer.drawText(cursor - series.labelWidth, labelY, label, 0);
            // Moves the cursor left past this label plus a gap one glyph-height wide.
            cursor -= series.labelWidth + FontTable.glyphHeight[0];
         }
      }

      this.drawLines();
   }

   public final void init(int x, int y, int w, int h, double timeRange, double valueRange) {
      this.series = new ObjectList();
      this.originX = (float)x;
      this.originY = (float)y;
      this.width = (float)w;
      this.height = (float)h;
      this.timeRange = timeRange;
      this.valueRange = valueRange;
      this.decimals = 1;
   }
}
