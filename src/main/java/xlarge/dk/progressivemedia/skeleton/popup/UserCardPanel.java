/*
 * Card of fixed width 264 for a social user: a pedestal, the user's avatar scaled into a 232x212
 * frame, a centred name label below it, and an action button at the frame's bottom-right. A null
 * user shows string 524288 and avatar 1305 instead. The card's height follows the name label's
 * bottom. renderTree reads the user each frame, so avatar changes show without a rebuild.
 */
package xlarge.dk.progressivemedia.skeleton.popup;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.ipsp.EASocialUser;
import xlarge.dk.progressivemedia.skeleton.ipsp.EASocialUserBase;
import xlarge.dk.progressivemedia.skeleton.widget.CarouselItem;
import xlarge.dk.progressivemedia.skeleton.widget.FlowScroller;
import xlarge.dk.progressivemedia.skeleton.widget.Rect;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.skeleton.widget.TextWidget;
import xlarge.dk.progressivemedia.util.StringTable;

public final class UserCardPanel extends CarouselItem
{
  /**
   * Horizontal gap added between the avatar frame's right edge and the action button.
   */
  int pad = 0;

  /**
   * Vertical shift of the action button below the avatar frame's bottom.
   */
  int yOffset;
  private EASocialUserBase user;
  TextWidget nameLabel;
  StateButton actionButton;
  boolean active;
  Rect avatarFrame;

  public UserCardPanel(EASocialUserBase user, int characterId, int direction, int extraYOffset)
  {
    this.yOffset = extraYOffset;
    this.user = user;
    // The label starts at design-screen size and is resized after the card width is set.
    this.nameLabel = new TextWidget(0, 0, Graphics.designWidth, Graphics.designHeight, 0, this.user != null ? this.user.displayname : StringTable.getString(524288), 12);
    this.nameLabel.setCentered(true);
    this.nameLabel.setTextColor(1);
    addChild(this.nameLabel);

    this.actionButton = new StateButton(false, GameHud.getTextId(26), 0, 0);
    this.actionButton.setColorStop(1, characterId, 131);
    this.actionButton.resetFade(0.0F);

    addChild(this.actionButton);

    this.visible = true;

    this.active = true;

    this.avatarFrame = new Rect();

    // The width must be set before the frame is centred: (264 - 232) >> 1 places it at x = 16.
    setWidth(264);

    this.avatarFrame.width = 232;
    this.avatarFrame.height = 212;
    this.avatarFrame.setPosition(getWidth() - this.avatarFrame.width >> 1, 0);

    this.actionButton.setPositionRaw(this.avatarFrame.getRight() + this.pad, this.avatarFrame.getBottom() + this.yOffset);

    this.nameLabel.setWidth(getWidth() - 32);
    this.nameLabel.setHeight(SkinRenderer.spanHeight(12, 2));
    this.nameLabel.setPositionRaw(16, this.avatarFrame.getBottom());

    // The height ends 16 pixels below the name label, which is 212 plus the two-line span height
    // plus 16.
    setHeight(this.nameLabel.getBottom() + 16);
  }

  @Override
  public final void destroy()
  {
    super.destroy();
    this.avatarFrame = null;
  }

  public final void setActive(boolean active)
  {
    // The argument is not read; active always becomes false, so pedestal 150 is no longer drawn.
    this.active = false;
  }

  @Override
  public final void renderTree()
  {
    int ix = getInnerX();
    int iy = getInnerY();
    SkinRenderer.drawFrame9(SkinRenderer.frameTiles, 255, ix, iy, getWidth(), getHeight());

    int avatarId;
    String name;
    if (this.user != null) {
      // An avatar of -1 falls back to texture 1305, the same texture used for a missing user.
      avatarId = this.user.avatar == -1 ? 1305 : this.user.avatar;
      name = this.user.displayname;
    } else {
      name = StringTable.getString(524288);
      avatarId = 1305;
    }

    if (this.active) {
      SkinRenderer.drawScaled(150, ix + this.avatarFrame.x, iy + this.avatarFrame.y, 65536, 0.0F, 0.0F);
    }

    // The avatar is fitted into a 187x168 box, centred horizontally, with its bottom edge 23
    // pixels above the frame bottom.
    int scale = FlowScroller.minScaledValue(TextureManager.getWidth(avatarId), TextureManager.getHeight(avatarId), 187, 168);

    SkinRenderer.drawScaled(avatarId, ix + this.avatarFrame.x + (this.avatarFrame.width >> 1), iy + this.avatarFrame.getBottom() - 23, scale, 0.5F, 1.0F);

    super.renderTree();
  }

  public final StateButton getActionButton()
  {
    return this.actionButton;
  }

  public final EASocialUserBase getUser()
  {
    return this.user;
  }

  public final String getMayhemId() {
    // A non-null user must be an EASocialUser, or the cast throws ClassCastException; a null user
    // returns null.
    return this.user != null ? ((EASocialUser)this.user).mayhemId : null;
  }
}
