/*
 * Draws a node with a badge in its top-right corner whenever count is non-zero, and centres the
 * count's digits on that badge only when count is positive. A negative count shows the badge
 * alone; zero shows nothing extra.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.TextureManager;

public class Cell extends Node {
   public int count = 0;

   public Cell(int x, int y, int width, int height) {
      super(x, y, width, height);
   }

   @Override
   public void renderTree() {
      super.renderTree();
      if(this.count != 0) {
         // The badge centre sits 8 in from the right edge and 8 down; for example, inner x 10 and
         // width 64 give x = 66.
         int x = this.getInnerX() + (this.getWidth() - 8);
         int y = this.getInnerY() + 8;
         TextureManager.draw(234, x, y);
         if(this.count > 0) {
            String text = "" + this.count;
            // Shift left by half the text width and up by half the font ascent, so the digits
            // centre on the badge point.
            x -= Font.measureText(text, 4) >> 1;
            y -= Font.ascent[4] >> 1;
            Graphics.drawText(x, y, text, 4);
         }
      }

   }

   public final void setCount(int count) {
      this.count = count;
   }
}
