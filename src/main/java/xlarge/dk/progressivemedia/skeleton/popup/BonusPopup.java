/*
 * Draws a skinned bar with a percentage label on a slider strip, an icon widget at the right end,
 * and a base sprite with an optional overlay sprite chosen by index at the left. The constructor
 * places every child relative to the icon rect. computeFocus opens a progression summary dialog
 * the first time the bar is activated inside its bounds. renderTree draws the chosen sprites over
 * the children.
 */
package xlarge.dk.progressivemedia.skeleton.popup;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.dialogs.BuildInfoDialog;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.widget.IconWidget;
import xlarge.dk.progressivemedia.skeleton.widget.Rect;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.SpriteWidget;
import xlarge.dk.progressivemedia.skeleton.widget.TextWidget;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

public final class BonusPopup extends SpriteWidget
{
  /**
   * Selects a pair in spriteIds, so valid values are 0 to 7; setIndex does not check the range.
   */
  protected int index;

  // Pairs of base sprite and overlay sprite per index; -1 means no overlay.
  protected int[] spriteIds = {
    619, 618, 619, -1,
    619, 617, 620, 618,
    620, -1, 620, 617,
    621, 618, 621, -1 };
  protected Rect icon;
  protected TextWidget label;

  public BonusPopup(int x, int y, int width, int height)
  {
    super(false, SkinRenderer.frameTiles, SkinRenderer.buttonTiles, 255, x, y, width, height);

    IconWidget iconWidget = new IconWidget(290, getWidth() - 32, getHeight() >> 1, false);
    // Text area for the sprites: it starts 32 pixels in, is as wide as "A+" in font 2, and spans
    // the full height.
    this.icon = new Rect(32, 0, Font.measureText("A+", 2), getHeight());

    SpriteWidget sprite = new SpriteWidget(false, SkinRenderer.sliderTiles, 255, 0, 0, 0, 0);
    // The sprite spans from just past the text area to the centre of the icon widget.
    sprite.setWidth(iconWidget.getAbsoluteX() + (iconWidget.getWidth() >> 1) - this.icon.getRight());
    sprite.setHeight(Font.ascent[2] - 8);
    // Subtraction binds tighter than the shift, so this centres the strip vertically: (height -
    // strip height) / 2.
    sprite.setPositionRaw(this.icon.getRight() + 8, getHeight() - sprite.getHeight() >> 1);

    this.label = new TextWidget(0, 0, sprite.getWidth(), Font.ascent[2], 0, "+100%", 2);
    this.label.setPositionRaw(sprite.getX(), getHeight() - this.label.getHeight() >> 1);

    addChild(sprite);
    addChild(this.label);
    addChild(iconWidget);
  }

  @Override
  public final void destroy()
  {
    this.icon = null;
    super.destroy();
  }

  public final void setPercent(float percent)
  {
    // The cast truncates toward zero, so 1.5 gives "+150%" and 0.5 gives "+50%".
    String txt = "+" + (int) (100.0F * percent) + "%";

    this.label.setText(txt);
  }

  public final void setIndex(int y)
  {
    this.index = y;
  }

  @Override
  public final int computeFocus()
  {
    int fx = super.computeFocus();
    // Shown only once, on the first activation while inside the bounds.
    if ((!GameConfig.inputConsumed) && ((fx == 16777215) || (fx == 16777214)) && (isWithinBounds()))
    {
      GameConfig.inputConsumed = true;
      String[] msg = Progression.getSummaryLines();
      // An empty summary falls back to a plain widget that shows a single string instead of a line
      // list.
      if (msg.length > 0) {
        GameState.enqueue(new BuildInfoDialog(msg, StringTable.getString(2424832), null, -1, 0, false));
      }
      else {
        GameState.createWidgetSimple(StringTable.getString(2424833), StringTable.getString(2424832), null, -1, 0, false, true);
      }
      // The animator is disposed so that its effect does not run after the dialog has been shown.
      if (this.animator != null) {
        this.animator.dispose();
        this.animator = null;
      }
    }
    return fx;
  }

  @Override
  public final void renderTree()
  {
    super.renderTree();
    // Each index owns two slots. For example, index 3 reads spriteIds[6] = 620 as the base and
    // spriteIds[7] = 618 as the overlay.
    int s = this.spriteIds[(this.index * 2 + 0)]; int c = this.spriteIds[(this.index * 2 + 1)];

    int w = TextureManager.getWidth(s);
    int h = TextureManager.getHeight(s);
    int x = getAbsoluteX() + this.icon.x + (w >> 1);
    // The base is shifted by half its own width from the rect's left edge and placed at the rect's
    // vertical middle.
    int y = getAbsoluteY() + this.icon.y + (this.icon.height >> 1);

    TextureManager.draw(s, x, y);
    if (c != -1)
      TextureManager.draw(c, x + w * 12 / 20, y - h * 4 / 22); 
  }
}
