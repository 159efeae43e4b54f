/*
 * Draws one texture frame as a node, sized either to the whole frame or to a sub-rectangle given
 * by an offset and a size. create maps a fixed set of frame ids to preset offsets and sizes and
 * returns null for any other id. update draws the frame at the node's screen position, adjusted by
 * the frame's own origin, the offset and the anchor, each passed through stepFixed with the total
 * scale, and then runs the base update.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

public final class IconSprite
  extends Node
{
  int spriteId;
  int offsetX;
  int offsetY;
  float anchorX;
  float anchorY;
  int alpha = 255;
  
  /**
   * The whole frame is used, with zero offset and the frame's full width and height.
   */
  public IconSprite(int id, int x, int y) { super(x, y, TextureManager.getWidth(id), TextureManager.getHeight(id));
    setSprite(id, 0, 0, TextureManager.getWidth(id), TextureManager.getHeight(id));
  }
  
  private IconSprite(int id, int x, int y, int offsetX, int offsetY, int w, int h)
  {
    // This constructor ignores x and y, so the node starts at 0,0.
    super(0, 0, w, h);
    setSprite(id, offsetX, offsetY, w, h);
  }
  
  public static IconSprite create(int id)
  {
    IconSprite bmp = null;
    
    switch (id)
    {
    case 292: 
      bmp = new IconSprite(292, 0, 0, 0, 0, 17, 17);
      break;
    case 291: 
      bmp = new IconSprite(291, 0, 0, 0, 0, 28, 28);
      break;
    case 293: 
      bmp = new IconSprite(293, 0, 0, 0, 1, 14, 7);
      break;
    
    case 294: 
      bmp = new IconSprite(294, 0, 0, 3, 5, 16, 13);
      break;
    case 290: 
      bmp = new IconSprite(290, 0, 0, 0, 0, 28, 20);
      break;
    case 305: 
      bmp = new IconSprite(305, 0, 0, 0, 0, 16, 12);
    }
    
    return bmp;
  }
  
  private void setOffset(int x, int y, int w, int h)
  {
    this.offsetX = x;
    this.offsetY = y;
    super.setWidth(w);
    super.setHeight(h);
  }
  
  private void setSprite(int id, int x, int y, int w, int h)
  {
    this.spriteId = id;
    // The first call resets to the full frame, and the second then replaces it with the requested
    // offset and size, so only the second values remain.
    setOffset(0, 0, TextureManager.getWidth(id), TextureManager.getHeight(id));
    setOffset(x, y, w, h);
  }
  
  // Sets the anchor as fractions of the frame width and height.
  public final void setAnchor(float anchorX, float anchorY)
  {
    this.anchorX = anchorX;
    this.anchorY = anchorY;
  }
  
  @Override
  public final void update()
  {
    int x = getScreenX();
    int y = getScreenY();
    // Subtracting the offset lines the chosen sub-rectangle up with the node position, and
    // subtracting the anchor places the anchor point there.
    TextureManager.drawFrameFull(this.spriteId, x + 
    
      GameUtils.stepFixed(TextureManager.getOriginX(this.spriteId), getTotalScaleX()) - 
      GameUtils.stepFixed(this.offsetX, getTotalScaleX()) - 
      getAnchorX(), y + 
      GameUtils.stepFixed(TextureManager.getOriginY(this.spriteId), getTotalScaleY()) - 
      GameUtils.stepFixed(this.offsetY, getTotalScaleY()) - 
      getAnchorY(), false, 0, this.alpha, getTotalScaleX(), getTotalScaleY());
    super.update();
  }
  
  @Override
  public final int getAnchorX()
  {
    // The anchor in pixels is the fraction times the node width before scaling, so 0.5 on a width
    // of 28 gives 14.
    return GameUtils.stepFixed((int)(this.anchorX * getWidth()), getTotalScaleX());
  }
  
  @Override
  public final int getAnchorY()
  {
    return GameUtils.stepFixed((int)(this.anchorY * getHeight()), getTotalScaleY());
  }
}
