/*
 * Draws the node's children first, then adds a badge image near the top-right corner whenever a
 * nonzero count is set. A positive count is also printed centred on the badge; a negative count
 * shows the badge with no number.
 */
package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.render.TextureManager;

public class Box extends SceneNode {

  public int badgeCount = 0;

  public Box(int anchorX, int anchorY, int width, int height) {
    super(anchorX, anchorY, width, height);
  }

  @Override
  public void tickChildren() {

    super.tickChildren();

    if(badgeCount != 0) {
      // The badge sits 6 pixels in from the right edge and 6 down from the top; e.g. left 100 and
      // width 40 give bx = 134.
      int bx = getAbsoluteLeft() + getWidth() - 6;
      int by = getAbsoluteTop() + 6;

      TextureManager.draw(234, bx, by);

      if(badgeCount > 0) {
        String text = "" + badgeCount;
        int tw = FontTable.measureWidth(text, 4);
        int th = FontTable.glyphHeight[4] >> 1;
        TextRenderer.drawText(bx - (tw >> 1), by - th, text, 4);
      }
    }

  }

  public final void setCount(int i) {
    badgeCount = i;
  }

}
