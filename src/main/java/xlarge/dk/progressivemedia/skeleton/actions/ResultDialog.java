/*
 * Builds a dialog inset 8 pixels from each screen edge that shows two Slots side by side. Each
 * Slot gets a card with a title and four stat lines, with equal widths and heights, placed along
 * the bottom. A text panel fills the space above the cards and holds a single message. The widgets
 * are kept in public fields so callers can reach them after construction.
 */
package xlarge.dk.progressivemedia.skeleton.actions;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.particles.Slot;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.SpriteWidget;
import xlarge.dk.progressivemedia.skeleton.widget.TextWidget;

public final class ResultDialog
{

  public xlarge.dk.progressivemedia.skeleton.widget.SpriteWidget background;

  public SpriteWidget acceptButton;

  public SpriteWidget cancelButton;

  public SpriteWidget textPanel;

  public xlarge.dk.progressivemedia.skeleton.widget.TextPanel contentGroup;

  public ResultDialog(Slot interval, Slot cadence)
  {
    background = (new SpriteWidget(true, SkinRenderer.frameTiles, 255, 8, 8, Graphics.designWidth - 16, Graphics.designHeight - 16));
    // Leaves 16 pixels at the left, between the cards and at the right. For example, a 464-wide
    // background gives (464 - 48) / 2 = 208, so the accept card spans 16 to 224 and the cancel
    // card starts at 240.
    int buttonWidth = (background.getWidth() - 48) / 2;
    acceptButton = buildRow(interval, StringTable.getString(0xb0064), buttonWidth, 41);
    cancelButton = buildRow(cadence, StringTable.getString(0xb0063), buttonWidth, 42);
    acceptButton.setX(16);
    cancelButton.setX((background.getWidth() - 16) - cancelButton.getWidth());
    // Both cards take the taller height so their tops line up, 16 pixels above the bottom edge.
    int buttonHeight = Math.max(acceptButton.getHeight(), cancelButton.getHeight());
    acceptButton.setHeight(buttonHeight);
    cancelButton.setHeight(buttonHeight);
    acceptButton.setY((background.getHeight() - 16) - buttonHeight);
    cancelButton.setY((background.getHeight() - 16) - buttonHeight);
    background.addChild(acceptButton);
    background.addChild(cancelButton);
    // Starts 16 in and ends 32 above cancelButton.getInnerY(), so the text panel sits above the
    // cards.
    textPanel = (new SpriteWidget(true, SkinRenderer.sliderTiles, 255, 16, 16, background.getWidth() - 32, cancelButton.getInnerY() - 32));
    // Placed at the text panel's absolute coordinates so the message overlays it.
    contentGroup =
            (new xlarge.dk.progressivemedia.skeleton.widget.TextPanel(textPanel.getAbsoluteX(), textPanel.getAbsoluteY(), textPanel.getWidth(), textPanel.getHeight()));
    xlarge.dk.progressivemedia.skeleton.widget.TextWidget textWidget =
            (new xlarge.dk.progressivemedia.skeleton.widget.TextWidget(0, 0, background.getWidth(), background.getHeight(), 5, StringTable.getString(0xb0062), 5));
    textWidget.setTextColor(0);
    contentGroup.addItem(textWidget, true);
    background.addChild(textPanel);
    background.addChild(contentGroup);
  }

  /**
   * The card starts at height 0 and is then sized to its wrapped text. The stats begin 8 below the
   * title, and the card ends 8 below the stats. The last argument goes to setColor: 41 for the
   * accept card and 42 for the cancel card.
   */
  private static SpriteWidget buildRow(Slot slot, String s, int width, int xOffset)
  {
    SpriteWidget spriteWidget = new SpriteWidget(false, SkinRenderer.scrollTiles, 255, 16, 0, width, 0);
    TextWidget titleText = new TextWidget(16, 8, spriteWidget.getWidth() - 32, 0, 0, s, 7);
    // Four template lines joined with '\n'. The age comes from formatAge, maxValue is inserted as
    // plain digits, and lastValue and minValue go through formatThousands.
    String s1 = MathUtils.replacePlaceholder(StringTable.getString(0xb0065), slot.formatAge()) + '\n' + MathUtils.replacePlaceholder(StringTable.getString(0xb0066), (new StringBuilder()).append("").append(slot.maxValue).toString()) + '\n' + MathUtils.replacePlaceholder(StringTable.getString(0xb0067), MathUtils.formatThousands(slot.lastValue)) + '\n' + MathUtils.replacePlaceholder(StringTable.getString(0xb0068), MathUtils.formatThousands(slot.minValue));
    TextWidget statsText = new TextWidget(16, 0, spriteWidget.getWidth() - 32, 0, 0, s1, 12);
    titleText.setHeight(titleText.getWrappedHeight());
    titleText.setTextColor(1);
    statsText.setTextColor(1);
    statsText.setCentered(true);
    statsText.setHeight(statsText.getWrappedHeight());
    statsText.setY(8 + titleText.getHeight());
    spriteWidget.setHeight(statsText.getBottom() + 8);
    spriteWidget.addChild(statsText);
    spriteWidget.addChild(titleText);
    spriteWidget.setColor(1, xOffset);
    return spriteWidget;
  }
}
