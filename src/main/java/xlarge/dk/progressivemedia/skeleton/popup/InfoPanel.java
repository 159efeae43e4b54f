/*
 * Carousel card for a Quest: a title bar, an optional icon, a strip showing the max and min
 * progress rewards, and a framed scrolling list of the quest's rule lines. populate builds the
 * children from the quest, updateFlags sets count, and layoutContent positions everything from
 * count, iconId and the current size. renderTree draws the frames first, then the children, then
 * the icon on top. Subclasses can delay layout until their own icon state is ready.
 */
package xlarge.dk.progressivemedia.skeleton.popup;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.skeleton.particle.Quest;
import xlarge.dk.progressivemedia.skeleton.widget.CarouselItem;
import xlarge.dk.progressivemedia.skeleton.widget.FlowScroller;
import xlarge.dk.progressivemedia.skeleton.widget.GridPanel;
import xlarge.dk.progressivemedia.skeleton.widget.LayoutSpacer;
import xlarge.dk.progressivemedia.skeleton.widget.ListWidget;
import xlarge.dk.progressivemedia.skeleton.widget.Rect;
import xlarge.dk.progressivemedia.skeleton.widget.TitleBar;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.SpriteWidget;
import xlarge.dk.progressivemedia.skeleton.widget.IconLabel;
import xlarge.dk.progressivemedia.skeleton.widget.TextLabel;
import xlarge.dk.progressivemedia.skeleton.widget.TextPanel;
import xlarge.dk.progressivemedia.util.StringTable;

public class InfoPanel extends CarouselItem
{
  TitleBar header;
  /**
   * A value of -1 means the card has no icon. layoutContent uses iconFrame whenever iconId is not
   * -1, so iconFrame must be non-null in that case.
   */
  int iconId;
  Rect iconFrame;
  TextPanel scrollPanel;
  SpriteWidget infoList;
  Quest info;

  protected InfoPanel(int width, int height)
  {
    super(width, height);
  }

  public InfoPanel(Quest quest, int width, int height)
  {
    super(width, height);
    populate(quest, 3, false, true);
  }

  @Override
  public final void destroy()
  {
    this.iconFrame = null;

    super.destroy();
  }

  public final void acknowledge(boolean paramBoolean)
  {
    // Only the quest's auto flag is changed; the argument is not read.
    this.info.setAutoFlag(true);
  }

  protected void drawIcon(int x, int y, int width, int height)
  {
    if (this.iconId != -1)
    {
      // The icon is fitted as a 228x228 design square into the frame less a 24 pixel margin, drawn
      // over backdrop texture 663 and centred on the same point.
      int i = FlowScroller.minScaledValue(228, 228, width - 24, height - 24);

      int j = x + (width >> 1);
      int k = y + (height >> 1);
      TextureManager.draw(663, j, k, i);

      SkinRenderer.drawPlain(this.iconId, j, k, 255, i);
    }
  }

  protected final void populate(Quest quest, int variant, boolean skip, boolean relayout)
  {
    this.info = quest;

    // A quest with questId -1 falls back to string 1048576 for its title.
    String title = StringTable.getString(quest.questId != -1 ? quest.questId : 1048576);

    // The quest's timeLimit is used as the icon texture id, and -1 means no icon.
    int i = quest.timeLimit;

    getWidth();
    getHeight();
    this.header = new TitleBar(0, 8, getWidth(), Font.ascent[1]);

    this.header.addText(title, 1, null, true);
    this.header.updateScrolling();
    addChild(this.header);
    this.iconId = i;
    // iconFrame is created only for a real icon; subclasses that set iconId later must create it
    // themselves.
    if (this.iconId != -1) {
      this.iconFrame = new Rect();
    }
    this.scrollPanel = new TextPanel(0, 0, getWidth(), getHeight());
    addChild(this.scrollPanel);

    this.infoList = new SpriteWidget(false, SkinRenderer.sliderTiles, 255, 0, 0, getWidth(), Font.ascent[5]);

    addChild(this.infoList);
    ListWidget list = new ListWidget(0, 0, getWidth(), getHeight(), 16, 5);
    TextLabel[] lines = quest.buildRuleLines(skip, false);
    for (int m = 0; m < lines.length; m++) {
      // Only the last rule line gets true; the array slots are cleared after use.
      list.addItem(lines[m].text, m == lines.length - 1);
      lines[m] = null;
    }

    this.scrollPanel.addItem(list, true);

    // The strip is 1.4 times the font-5 ascent, so an ascent of 20 gives 28 pixels. The grid's y
    // below centres a font-0 line inside it.
    this.infoList.setHeight((int)(1.4F * Font.ascent[5]));
    GridPanel grid = new GridPanel(false, 2, 0, (this.infoList.getHeight() >> 1) - (Font.ascent[0] >> 1), this.infoList.getWidth(), 32);

    IconLabel maxLabel = new IconLabel(LayoutSpacer.byId(290), 0, "+" + quest.PROGRESS_MAX, 0, 0, Graphics.designWidth);

    // A zero reward hides its label. When both are zero the whole strip is hidden, but
    // layoutContent still reserves its height.
    if (quest.PROGRESS_MAX == 0) {
      maxLabel.setVisible(false);
    }
    IconLabel minLabel = new IconLabel(LayoutSpacer.byId(293), 0, "+" + quest.PROGRESS_MIN, 0, 0, Graphics.designWidth);

    if (quest.PROGRESS_MIN == 0) {
      minLabel.setVisible(false);
    }
    grid.addChild(0, maxLabel, false);
    grid.addChild(1, minLabel, false);
    this.infoList.addChild(grid); if ((quest.PROGRESS_MAX == 0) && (quest.PROGRESS_MIN == 0)) {
      this.infoList.setVisible(false);
    }

    grid.setX(8);
    grid.setY(0);
    grid.setWidth(this.infoList.getWidth() - 32);
    grid.layoutCells();

    updateFlags();
    // Layout in layoutContent needs updateFlags to have set maxX; callers passing false must call
    // layoutContent later.
    if (relayout)
      layoutContent();
  }

  @Override
  public final int computeFocus()
  {
    return super.computeFocus();
  }

  @Override
  public final void renderTree()
  {
    int i = getInnerX();
    int j = getInnerY();

    SkinRenderer.drawFrame9(SkinRenderer.frameTiles, 255, i, j, getWidth(), getHeight());

    SkinRenderer.drawFrame9(SkinRenderer.sliderTiles, 255, this.scrollPanel.getInnerX(), this.scrollPanel.getInnerY(), this.scrollPanel.getWidth(), this.scrollPanel.getHeight());

    super.renderTree();
    if (this.iconFrame != null)
      drawIcon(this.iconFrame.x + i, this.iconFrame.y + j, this.iconFrame.width, this.iconFrame.height);
  }

  public final void layoutContent()
  {
    // A non-skipped quest (count -1) leaves 66 pixels of header margin instead of 32.
    if (this.count != 0)
      this.header.setWidth(getWidth() - 66);
    else {
      this.header.setWidth(getWidth() - 32);
    }
    this.header.setPositionRaw(16, 8);
    this.header.updateScrolling();
    int i;
    if (this.iconId != -1) {
      // The icon is a square whose side is half the height left after the header and strip. For a
      // 400-high card with a 30-high header and a 28-high strip, that is (400 - 30 - 28) / 2 =
      // 171.
      this.iconFrame.height = ((int)((getHeight() - this.header.getHeight() - this.infoList.getHeight()) / 2.0F));

      this.iconFrame.width = this.iconFrame.height;

      // The icon is centred horizontally just below the header, whose bottom is at 38 in the
      // example above.
      this.iconFrame.setPosition(getWidth() - this.iconFrame.width >> 1, this.header.getBottom());

      i = this.iconFrame.getBottom();
    } else {
      i = this.header.getBottom();
    }
    this.infoList.setWidth(getWidth() - 32);
    this.infoList.setHeight((int)(1.4F * Font.ascent[5]));
    this.infoList.setPositionRaw(16, i);

    this.scrollPanel.setWidth(getWidth() - 32);
    // The scroll panel takes what is left less 32 pixels of margin. Continuing the example, i =
    // 209, so the height is 400 - 209 - 28 - 32 = 131, it starts at 209 + 28 + 16 = 253, and it
    // ends 16 pixels above the card bottom.
    this.scrollPanel.setHeight(getHeight() - i - this.infoList.getHeight() - 32);
    this.scrollPanel.setPositionRaw(16, this.infoList.getBottom() + 16);
    ((GridPanel)this.infoList.getChild(0)).setY(8);
  }

  public final Quest getQuest()
  {
    return this.info;
  }

  public void updateFlags() {
    // A skipped quest gets count 0 and every other quest gets -1; BadgePanel overrides this rule.
    this.count = (this.info.isSkipped() ? 0 : -1);
  }
}
