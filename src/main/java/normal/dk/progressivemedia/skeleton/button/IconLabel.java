/*
 * Lays out an optional icon sprite and an optional text string on one row, with the text drawn to
 * the right of the icon. The icon is a child node, and the position, visibility and parent setters
 * forward to it so that both move together. setContent sizes the label from the icon and the
 * measured text. centerContent and useTightTextOffset later move the icon horizontally within the
 * label width, and update draws the text relative to the icon's right edge.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;

public final class IconLabel
  extends Node
{
  IconSprite icon;
  String text;
  int fontId;
  int textOffset = 0;
  boolean centered = false;
  
  public IconLabel(int icon, int font, String text, int x, int y, int width)
  {
    // An explicit width is kept unless it equals the design width, which setContent treats as a
    // request to size to the content.
    super(x, y, width, GraphicsCanvas.designHeight);
    setContent(new IconSprite(icon, x, y), font, text);
  }
  
  public IconLabel(int font, String text, int x, int y)
  {
    // Passing the design width makes setContent size this label to its content.
    super(x, y, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight);
    setContent(null, font, text);
  }
  
  public IconLabel(IconSprite icon, int font, String text, int x, int y, int width)
  {
    super(0, 0, width, GraphicsCanvas.designHeight);
    setContent(icon, 0, text);
  }
  
  private void setContent(IconSprite icon, int font, String text)
  {
    int size = 0;
    this.icon = icon;
    if (hasIcon()) {
      addChild(icon);
    }
    this.fontId = font;
    this.text = text;
    
    // Sizing to content gives icon width + 4 + text width when both are present, so a 16-wide icon
    // and 40-wide text give 60. A single part gives its own width, and neither gives 0.
    if (GraphicsCanvas.designWidth == getWidth()) {
      setWidth(hasIcon() && hasText() ? this.icon.getWidth() + 4 + FontMetrics.measureWidth(this.text, this.fontId)
          : hasIcon() ? this.icon.getWidth() : hasText() ? FontMetrics.measureWidth(this.text, this.fontId) : 0);
    }
    // Height is the taller of the icon and the font's line height, and 0 when there is neither.
    setHeight(Math.max(hasIcon() ? this.icon.getHeight() : size, hasText() ? FontMetrics.lineHeight[this.fontId] : size));
  }
  
  private boolean hasIcon()
  {
    return this.icon != null;
  }
  
  private boolean hasText()
  {
    return (this.text != null) && (this.text.length() > 0);
  }
  
  @Override
  public final void dispose()
  {
    this.icon = null;
    super.dispose();
  }
  
  public final void useTightTextOffset(int childMode)
  {
    // The -7 offset pulls the text left of the icon's right edge. If centerContent already ran,
    // the icon is re-centred using the total width shortened by 7, which moves it 3 pixels right.
    this.textOffset = -7;
    if (this.centered)
    {
      int size = 0;
      if (hasIcon()) {
        size = this.icon.getWidth();
      }
      if (hasText()) {
        size += FontMetrics.measureWidth(this.text, this.fontId);
      }
      size += this.textOffset;
      
      // Subtraction binds before the shift, so this is half the spare width: width 100 and content
      // 60 give 20.
      int imgX = getWidth() - size >> 1;
      if (hasIcon()) {
        this.icon.setX(imgX + getX());
      }
    }
  }
  
  @Override
  public final void setParent(Node parent)
  {
    // An icon is taken out of this label's children and inserted at the front of the new parent's
    // children. A non-null parent is required whenever there is an icon.
    if (hasIcon())
    {
      removeChild(this.icon);
      parent.insertChildFirst(this.icon);
    }
    super.setParent(parent);
  }
  
  public final void centerContent(boolean fitToText)
  {
    // Recorded so that a later useTightTextOffset call re-centres the icon with the new offset.
    this.centered = true;
    int size = 0;
    if (hasIcon()) {
      size = this.icon.getWidth();
    }
    if (hasText()) {
      size += FontMetrics.measureWidth(this.text, this.fontId);
    }
    int imgX = getWidth() - size >> 1;
    if (hasIcon()) {
      this.icon.setX(imgX + getX());
    }
  }
  
  @Override
  public final void setVisible(boolean visible)
  {
    super.setVisible(visible);
    if (this.icon != null) {
      this.icon.setVisible(visible);
    }
  }
  
  @Override
  public final void setAnchoredPosition(int x, int y)
  {
    super.setAnchoredPosition(x, y);
    if (hasIcon()) {
      this.icon.setAnchoredPosition(x, y);
    }
  }
  
  @Override
  public final void update()
  {
    super.update();
    int x = getScreenX();
    int y = getScreenY();
    // Text starts at the icon's right edge when there is an icon, plus the offset set by
    // useTightTextOffset.
    int textX = (hasIcon() ? this.icon.getRightEdge() : x) + this.textOffset;
    if (hasText()) {
      PanelRenderer.drawText(this.text, this.fontId, textX, y + (getHeight() >> 1), false, true);
    }
  }
  
  @Override
  public final void setX(int x)
  {
    super.setX(x);
    if (hasIcon()) {
      this.icon.setX(x);
    }
  }
  
  @Override
  public final void setY(int y)
  {
    super.setY(y);
    if (hasIcon()) {
      this.icon.setY(y);
    }
  }
}
