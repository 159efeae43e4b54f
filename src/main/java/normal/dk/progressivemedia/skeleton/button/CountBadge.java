/*
 * Draws a count badge: after the base node update, a nonzero count draws a frame near the node's
 * top-right corner and centres the number on it in font 4.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;

public class CountBadge
  extends Node
{
  public int count = 0;
  
  public CountBadge(int x, int y, int width, int height) {
    super(x, y, width, height);
  }
  
  @Override
  public void update()
  {
    super.update();
    if (this.count == 0) {
      return;
    }
    int cx = getOriginX() + (getWidth() - 4);
    int cy = getOriginY() + 4;
    TextureManager.drawFrame(234, cx, cy);
    // A negative count draws the frame but no digits.
    if (this.count > 0)
    {
      String badgeString = "" + this.count;
      GraphicsCanvas.drawString(cx - (FontMetrics.measureWidth(badgeString, 4) >> 1), cy - 
        (FontMetrics.lineHeight[4] >> 1), badgeString, 4);
    }
  }
  
  public final void setCount(int i)
  {
    this.count = i;
  }
}
