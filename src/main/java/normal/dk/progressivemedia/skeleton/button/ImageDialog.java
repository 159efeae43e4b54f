/*
 * Extends the message dialog with an image box on the left and, on the right, a description in a
 * scroll panel placed above the message. init calls the base show to build the title, message and
 * buttons, then adds the scroll panel and the description label. The show override here is empty,
 * so init is how this dialog gets filled. layout makes the image box a third of the usable width,
 * stacks the description and message beside it and sets the dialog height from the taller column.
 * update draws the image into that box, and when showImage is set it also draws a frame around it.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;

public class ImageDialog extends MessageDialog
{
  private ScrollPanel scrollPanel;
  private TextWidget itemLabel;
  protected Rect imageArea;
  protected boolean showImage;
  private int imageId = -1;
  
  /**
   * The dialog stays empty until init is called.
   */
  public ImageDialog() {}
  
  public ImageDialog(int imageId, boolean isAvatar, String message, String description, String title, Object payload, int primaryId, int secondaryId, boolean pauseOnShow, int timeoutMs, boolean dismissable)
  {
    init(imageId, isAvatar, message, description, title, payload, primaryId, secondaryId, pauseOnShow, timeoutMs, dismissable);
  }
  
  @Override
  public final void dispose()
  {
    this.itemLabel = null;
    this.imageArea = null;
    super.dispose();
  }
  
  public void drawImage(int image, int x, int y, int width, int height)
  {
    int f = 0;
    // With showImage, an 8-pixel margin is kept on every side and the image is centred in the box,
    // so a 120-wide box leaves 104 for fitScale. Otherwise the image is placed from the box's
    // top-left corner with no margin.
    if (this.showImage) {
      f = 8;
    }
    int scale = SnapScroller.fitScale(TextureManager.getWidth(image), TextureManager.getHeight(image), width - (f << 1), height - (f << 1));
    if (this.showImage) {
      PanelRenderer.drawScaled(image, x + (width >> 1), y + (height >> 1), scale, 0.5F, 0.5F);
    } else {
      PanelRenderer.drawScaled(image, x, y, scale, 0.0F, 0.0F);
    }
  }
  
  public final void init(int imageId, boolean isAvatar, String message, String description, String title, Object payload, int primaryId, int secondaryId, boolean pauseOnShow, int timeoutMs, boolean dismissable)
  {
    // The base show must be named explicitly because this class's show does nothing. It clears the
    // children, so the scroll panel has to be added afterwards.
    super.show(message, title, payload, primaryId, secondaryId, pauseOnShow, timeoutMs, dismissable);
    this.imageId = imageId;
    this.showImage = isAvatar;
    this.imageArea = new Rect();
    
    // These sizes are replaced in layout.
    this.scrollPanel = new ScrollPanel(0, 0, 1, 1);
    this.scrollPanel.setAutoScroll(false);
    addChild(this.scrollPanel);
    
    this.itemLabel = new TextWidget(0, 0, 1, 1, 0, description, 6);
    // Wrapping stays off until layout has counted the lines, and layout then turns it on.
    this.itemLabel.setWrap(false);
    this.itemLabel.setStyle(0);
    this.scrollPanel.addChild(this.itemLabel, false);
  }
  
  // Intentionally empty: this dialog is set up through init(...)
  @Override
  public final void show(String message, String title, Object payload, int primaryId, int secondaryId, boolean pauseOnShow, int timeoutMs, boolean dismissable) {}
  
  @Override
  public final void update()
  {
    super.update();
    
    int x = getScreenX();int y = getScreenY();
    // An imageId of -1 skips drawing. imageArea coordinates are relative to the dialog's screen
    // position.
    if (this.imageId != -1) {
      drawImage(this.imageId, x + this.imageArea.x, y + this.imageArea.y, this.imageArea.width, this.imageArea.height);
    }
    if (this.showImage) {
      PanelRenderer.drawFrame9Slice(PanelRenderer.sliderFrameIds, 255, this.imageArea.x + x, this.imageArea.y + y, this.imageArea.width, this.imageArea.height);
    }
  }
  
  @Override
  public void layout()
  {
    setWidth(getDialogWidth());
    if (hasSecondButton())
    {
      this.secondaryButton.setRawPosition(getWidth() - this.secondaryButton.getWidth(), this.secondaryButton.getHeight());
      this.titleLabel.setWidth(this.secondaryButton.getLeft() - 12);
    }
    else
    {
      this.titleLabel.setWidth(getDialogWidth() - 24);
    }
    this.titleLabel.setHeight(this.titleLabel.getTextHeight());
    this.titleLabel.setRawPosition(12, 12);
    
    // A design width of 480 gives a dialog of 408 and a box width of (408 - 18) / 3 = 130.
    this.imageArea.width = ((getDialogWidth() - 18) / 3);
    int imageWidth = TextureManager.getWidth(this.imageId);int imageHeight = TextureManager.getHeight(this.imageId);
    // The box height keeps the image's aspect ratio, so a portrait image gets a box taller than
    // it is wide.
    if (imageWidth > imageHeight) {
      this.imageArea.height = (imageHeight * this.imageArea.width / imageWidth);
    } else {
      this.imageArea.height = (imageHeight * this.imageArea.width / imageWidth);
    }
    // The right column width is the dialog width less the image box's right edge, a 24-pixel
    // margin and half the default button's width.
    int h = getDialogWidth() - this.imageArea.getRight() - 24 - (getDefaultButton().getWidth() >> 1);
    this.messageLabel.setWidth(h);
    this.scrollPanel.setWidth(h);
    
    String ww = this.itemLabel.getText();
    int approximateLines = 0;
    if (ww != null) {
      approximateLines = PanelRenderer.countWrappedLines(this.itemLabel.getText(), this.itemLabel.getFont(), h, this.itemLabel.getMargin());
    }
    // With three or more wrapped lines, the label keeps its single-line text width and one padded
    // line of height, and the panel auto-scrolls it. With fewer lines, the label is shown fully
    // wrapped at the column width.
    if (approximateLines >= 3)
    {
      this.itemLabel.setWidth(this.itemLabel.getTextWidth());
      this.itemLabel.setHeight(PanelRenderer.linesHeightPadded(this.itemLabel.getFont(), 1, 6));
      this.scrollPanel.setAutoScroll(true);
    }
    else
    {
      this.itemLabel.setWidth(h);
      this.itemLabel.setHeight(this.itemLabel.getTextHeight());
      this.scrollPanel.setAutoScroll(false);
    }
    this.itemLabel.setWrap(true);
    
    this.scrollPanel.setHeight(this.itemLabel.getHeight());
    // The message box takes whatever part of the image box height the description leaves below it.
    this.messageLabel.setHeight(this.imageArea.height - this.scrollPanel.getHeight());
    
    this.imageArea.setPosition(12, this.titleLabel.getBottom() + 6);
    this.itemLabel.setAnchoredPosition(0, 0);
    this.scrollPanel.setRawPosition(this.imageArea.getRight() + 6, this.titleLabel.getBottom() + 6);
    this.scrollPanel.layoutEntries();
    
    this.messageLabel.setRawPosition(this.imageArea.getRight() + 6, this.scrollPanel.getBottom());
    
    setHeight(Math.max(this.imageArea.getBottom(), this.messageLabel.getBottom()) + 12);
    // The default button's x is the dialog's right edge, and its y is the middle of the message
    // box.
    getDefaultButton().setRawPosition(getWidth(), this.messageLabel.getTop() + (this.messageLabel.getHeight() >> 1));
    
    centerOnScreen();
  }
  
  @Override
  public final int getDialogWidth()
  {
    // 85% of the design width, so 480 gives 408.
    return (int)(0.85F * GraphicsCanvas.designWidth);
  }
}
