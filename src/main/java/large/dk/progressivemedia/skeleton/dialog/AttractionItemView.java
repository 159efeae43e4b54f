/*
 * A carousel cell that shows one Entity. On every tickChildren it picks a frame texture from the
 * entity's state and the highlight flag, then draws the frame, the entity's map model icon and,
 * when needed, a badge. Its children are drawn after all of that. The entity reference has to stay
 * set for as long as the cell is ticked.
 */
package large.dk.progressivemedia.skeleton.dialog;

import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.skeleton.attraction.Entity;
import large.dk.progressivemedia.skeleton.button.CarouselItem;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.particles.ParticleSystem;

/**
 * Carousel cell that draws an entity icon on a frame whose texture depends on active, unavailable
 * or normal state and on highlight.
 */
public final class AttractionItemView
  extends CarouselItem
{
  /**
   * itemIndex is stored for the owner's use, and glow stays null until something else assigns it.
   */
  public AttractionItemView(int index, Entity attraction, int width, int height)
  {
    // The base cell is always 107 by 85; the width and height arguments are not used.
    super(107, 85);
    itemIndex = index;
    item = attraction;
    highlighted = false;
  }
  
  @Override
  public final void dispose()
  {
    // dispose() clears the entity, so tickChildren must not be called afterwards.
    glow = null;
    item = null;
    
    super.dispose();
  }
  
  @Override
  public final void tickChildren()
  {
    int x = getAbsoluteX();
    int y = getAbsoluteY();
    
    // The entity's mapModel is the frame id that drawScaledFrame draws as the icon.
    int frame = item.mapModel;
    
    int frameMgn;
    int frameHlBg;
    // Active is tested before availability, so an active item uses 300/301 even when it is not
    // available. In every branch the highlighted texture is the lower, even id.
    if (item.isActive())
    {
      frameHlBg = highlighted ? 300 : 301;
      frameMgn = frameHlBg;
    }
    else if (!item.isAvailable())
    {
      frameHlBg = highlighted ? 302 : 303;
      frameMgn = frameHlBg;
    }
    else
    {
      frameHlBg = highlighted ? 298 : 299;
      frameMgn = frameHlBg;
    }
    // The background is drawn 7 left and 4 up from the cell origin, and the icon sits 86 pixels
    // below that top.
    TextureManager.draw(frameMgn, x - 7, y - 4);
    
    // The offsets cancel out to the point (x, y + 82), and 65536 is a scale of 1.0 in 16.16 fixed
    // point.
    MenuLayout.drawScaledFrame(frame, x - 7 + 7, y - 4 + 100 - 14, 65536, 0.0F, 1.0F);
    
    // Unavailable items get an extra badge 21 pixels in from the scaled bottom-right corner.
    if (!item.isAvailable()) {
      // Example: for a cell scaled to 107 × 85, the badge is drawn at (x + 86, y + 64).
      TextureManager.draw(295, x + getScaledWidth() - 18 - 3, y + getScaledHeight() - 18 - 3);
    }
    // The base class ticks its children last, after the frame, icon and badge are drawn.
    super.tickChildren();
  }
  
  public int itemIndex;
  public Entity item;
  
  public ParticleSystem glow;
  
  /**
   * Chooses the highlighted texture of each frame pair in tickChildren.
   */
  public boolean highlighted;
}
