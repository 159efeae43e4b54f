/*
 * Carousel card for a PlayerSlot: an avatar area in a frame at the top, a name label, a two-line
 * scrolling subtitle panel at the bottom, and a status button shown only while the slot is
 * unresolved. The constructor builds the children, copies the slot's data through refresh, then
 * lays out from the bottom up. computeFocus keeps statusIcon in step with the slot. renderTree
 * draws the frames, pedestal texture 150, then a placeholder or avatar sprite, then the children.
 */
package xlarge.dk.progressivemedia.skeleton.popup;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.widget.CarouselItem;
import xlarge.dk.progressivemedia.skeleton.widget.FlowScroller;
import xlarge.dk.progressivemedia.skeleton.widget.Rect;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.skeleton.widget.TextPanel;
import xlarge.dk.progressivemedia.skeleton.widget.TextWidget;
import xlarge.dk.progressivemedia.util.FixedMath;

public final class SlotView extends CarouselItem
{
  int slotIndex;
  int readyIcon;
  PlayerSlot slot;
  TextWidget nameLabel;
  int statusIcon;
  Rect frame;
  TextPanel scroll;
  public StateButton statusButton;

  public SlotView(PlayerSlot slot, int x, int y, int index, int spare)
  {
    super(x, y);
    this.slotIndex = index;
    // Fixed colour stop value applied to the status button while the slot is enabled.
    this.readyIcon = 2;
    this.slot = slot;

    this.nameLabel = new TextWidget(0, 0, getWidth(), SkinRenderer.spanHeight(12, 3), 0, "", 12);
    this.nameLabel.setCentered(true);
    this.nameLabel.setTextColor(0);
    addChild(this.nameLabel);
    this.statusIcon = -1;
    this.frame = new Rect();

    this.scroll = new TextPanel(0, 0, getWidth(), getHeight());

    TextWidget textLabel = new TextWidget(0, 0, getWidth(), getHeight(), 8, "", 5);
    this.scroll.addItem(textLabel, false);
    addChild(this.scroll);
    this.scroll.initialize();

    this.statusButton = new StateButton(false, -1, 0, 0);
    addChild(this.statusButton);
    // refresh fills the texts before layout, since the scroll panel height below depends on its
    // content setup.
    refresh();
    this.scroll.setWidth(getWidth() - 32);
    // The panel is high enough for two font-5 lines plus 32 pixels and sits 16 pixels above the
    // card's bottom.
    this.scroll.setHeight(2 * Font.ascent[5] + 32);
    this.scroll.setPositionRaw(16, getBottom() - this.scroll.getHeight() - 16);

    this.nameLabel.setWidth(getWidth() - 32);
    // The name label sits directly above the scroll panel, so the frame height below depends on
    // both.
    this.nameLabel.setPositionRaw(16, this.scroll.getInnerY() - this.nameLabel.getHeight());

    this.frame.height = (this.nameLabel.getInnerY() - getInnerY());

    // The frame keeps the 232:212 ratio but is capped at the card width. A height of 212 gives
    // 232, and a 200-wide card gives 200.
    this.frame.width = Math.min(getWidth(), this.frame.height * 232 / 212);

    this.frame.setPosition(getWidth() - this.frame.width >> 1, 0);

    // The status button is pinned 22 pixels left of and 50 pixels above the frame's bottom-right
    // corner.
    this.statusButton.setPositionRaw(this.frame.getRight() - 22, this.frame.getBottom() - 50);
  }

  private boolean isUnresolved()
  {
    return !this.slot.resolved;
  }

  @Override
  public final void destroy()
  {
    // Each child is destroyed once and then nulled, so a second destroy skips it.
    if (this.nameLabel != null) {
      this.nameLabel.destroy();
      this.nameLabel = null;
    }

    if (this.statusButton != null) {
      this.statusButton.destroy();
      this.statusButton = null;
    }

    this.frame = null;
    if (this.scroll != null) {
      this.scroll.destroy();
      this.scroll = null;
    }

    this.slot = null;

    super.destroy();
  }

  @Override
  public final int computeFocus()
  {
    int ret = super.computeFocus();

    // The avatar id is read again on every focus pass, so changes to the slot after a resolve show
    // without a refresh.
    if (this.slot.getAvatarId() != this.statusIcon) {
      this.statusIcon = this.slot.getAvatarId();
    }

    return ret;
  }

  @Override
  public final void renderTree()
  {
    int offX = getInnerX();
    int offY = getInnerY();

    SkinRenderer.drawFrame9(SkinRenderer.frameTiles, 255, offX, offY, getWidth(), getHeight());

    SkinRenderer.drawFrame9(SkinRenderer.sliderTiles, 255, this.scroll.getInnerX(), this.scroll.getInnerY(), this.scroll.getWidth(), this.scroll.getHeight());

    // This scale fits the 232x212 design frame to the actual frame and also sizes pedestal 150.
    int scale = FlowScroller.minScaledValue(232, 212, this.frame.width, this.frame.height);

    int x = this.frame.x + offX + (this.frame.width >> 1);
    int y = this.frame.getBottom() + offY;

    TextureManager.draw(150, x, y, scale);

    int id; int py;

    float fy;

    if (isUnresolved()) {
      id = 151;
    }
    else {
      id = this.statusIcon;
    }

    // The placeholder and a successful resolve are anchored at their bottom edge, 22 scaled units
    // above the frame bottom. Any other avatar is refitted from its own texture size into a box
    // derived from 187x168 and the frame scale, then centred vertically.
    if ((isUnresolved()) || ((this.slot != null) && (this.slot.isResolved()))) {
      py = this.frame.getBottom() - (FixedMath.multiply(22 << 16, scale) >> 16);

      fy = 1.0F;
    }
    else {
      MathUtils.fixedPointDivide(232, scale);
      MathUtils.fixedPointDivide(212, scale);

      scale = FlowScroller.minScaledValue(TextureManager.getWidth(id), TextureManager.getHeight(id), MathUtils.fixedPointDivide(187, scale), MathUtils.fixedPointDivide(168, scale));

      py = this.frame.y + (this.frame.height >> 1);
      fy = 0.5F;
    }

    SkinRenderer.drawScaled(id, x, py + offY, scale, 0.5F, fy);

    super.renderTree();
  }

  public final void refresh()
  {
    // refresh must be called again after the slot's name, subtitle, resolved or enabled fields
    // change.
    this.nameLabel.setText(this.slot.name);
    this.scroll.getItem(0).setText(this.slot.subtitle);
    this.scroll.initialize();

    this.statusIcon = this.slot.getAvatarId();

    if (isUnresolved()) {
      this.statusButton.setVisible(true);
      // An enabled slot shows image 295 with readyIcon. A disabled one shows GameHud text id 9
      // with its own slot index.
      if (this.slot.enabled) {
        this.statusButton.setNormalImage(295);
        this.statusButton.setColorStop(1, this.readyIcon, 131);
      }
      else {
        this.statusButton.setNormalImage(GameHud.getTextId(9));
        this.statusButton.setColorStop(1, this.slotIndex, 131);
      }
    }
    else
    {
      this.statusButton.setVisible(false);
    }
  }
}
