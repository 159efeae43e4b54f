/*
 * Shows a quest as a badge card by reusing the InfoPanel layout with a fixed badge texture as its
 * icon. The constructor fills the panel, then sets the icon state, then lays it out. drawIcon fits
 * the badge into the icon frame and stacks the quest's timeLimit sprite on it, plus sprite 308
 * while the quest is not verified. updateFlags sets count to -1 only for a quest that is verified
 * and not skipped.
 */
package xlarge.dk.progressivemedia.skeleton.popup;

import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.skeleton.particle.Quest;
import xlarge.dk.progressivemedia.skeleton.widget.FlowScroller;
import xlarge.dk.progressivemedia.skeleton.widget.Rect;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.util.FixedMath;

public final class BadgePanel extends InfoPanel
{
  boolean earned;

  public BadgePanel(Quest quest, int width, int height) {
    super(width, height);
    // Skip is passed as the verified state; relayout is false because iconId must be set before
    // layoutContent runs.
    super.populate(quest, 4, quest.isVerified(), false);
    this.iconId = 307;
    this.iconFrame = new Rect();
    this.earned = false;
    // The false on the line above is overwritten at once, so earned always starts as the quest's
    // verified state.
    this.earned = this.info.isVerified();
    layoutContent();
  }

  @Override
  public final void drawIcon(int x, int y, int width, int height)
  {
    // The scale fits the 196x251 badge inside the frame and is 16.16 fixed point; the products
    // below drop the fraction bits to give pixel sizes, so a scale of 1.0 gives ww 196 and hh 251.
    int scale = FlowScroller.minScaledValue(196, 251, (int)(1.0F * width), (int)(1.0F * height));

    int ww = FixedMath.multiply(scale, 196 << 16) >> 16;
    int hh = FixedMath.multiply(scale, 251 << 16) >> 16;

    int px = (width - ww >> 1) + x;
    // The badge is centred in the frame, then pushed 31 pixels down.
    int py = (height - hh >> 1) + (y + 31);

    TextureManager.draw(this.iconId, px, py, false, 0, 255, scale);

    int offX = FixedMath.multiply(93 << 16, scale) >> 16;
    // Both overlays sit 93 scaled units right of and below the badge's draw point.
    int offY = FixedMath.multiply(93 << 16, scale) >> 16;

    SkinRenderer.drawPlain(this.info.timeLimit, px + offX, py + offY, 255, scale);
    if (!this.earned)
      SkinRenderer.drawPlain(308, px + offX, py + offY, 255, scale);
  }

  @Override
  public final void updateFlags()
  {
    this.count = ((this.info.isVerified()) && (!this.info.isSkipped()) ? -1 : 0);
  }
}
