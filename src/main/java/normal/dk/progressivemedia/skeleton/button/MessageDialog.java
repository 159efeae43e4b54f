/*
 * Builds and lays out a dialog with a title, a scrollable message, a status label and up to two
 * buttons, and turns button results into dispatched actions. show rebuilds every child from its
 * arguments. layout, called from onShown, sizes and places the children and centres the dialog in
 * its parent or on the screen. updateTree dispatches a matching result with the payload and
 * reports 1 for the primary button and 2 for the other matches. When pauseOnShow is set, onShown
 * pushes a pause and stopSound pops it, so the two calls must be paired.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.d.cache.ActionDispatcher;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

public class MessageDialog extends Node
{
  private String message;
  
  private String title;
  
  private Object payload;
  
  protected int primaryId;
  
  public int timeoutMs = -1;
  
  public boolean pauseOnShow;
  
  public boolean dismissable;
  
  public boolean shown;
  
  protected TextWidget titleLabel;
  
  protected TextWidget statusLabel;
  
  protected TextScrollContainer messageLabel;
  
  protected AnimatedButton primaryButton;
  
  protected AnimatedButton secondaryButton;
  
  private int secondaryId;
  
  private boolean built;
  
  public MessageDialog()
  {
    // The dialog has no content until show is called.
    super(0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight);
  }
  
  public MessageDialog(String message, String title, Object payload, int primaryId, int secondaryId, boolean pauseOnShow, int timeoutMs, boolean dismissable)
  {
    super(0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight);
    show(message, title, payload, primaryId, secondaryId, pauseOnShow, timeoutMs, dismissable);
  }
  
  @Override
  public void dispose()
  {
    this.titleLabel = null;
    this.messageLabel = null;
    this.primaryButton = null;
    this.secondaryButton = null;
    this.payload = null;
    super.dispose();
  }
  
  public final void updateProgress(int cur, int max)
  {
    // A max below 5 blanks the counter. Otherwise the text is cur clamped to max over max, so 7 of
    // 5 shows "5 / 5", and the label is right-aligned 30 pixels in from the dialog's right edge.
    if (max < 5)
    {
      this.statusLabel.setText("");
    }
    else
    {
      this.statusLabel.setText(Math.min(cur, max) + " / " + max);
      this.statusLabel.setX(getWidth() - this.statusLabel.getTextWidth() - 4 - 26);
      if (this.primaryButton != null) {
        this.primaryButton.setRawPosition(getWidth(), (int)(getHeight() * 0.75F));
      }
      // When cur reaches max, only the label and the primary button are moved, and the secondary
      // button is neither added nor restyled.
      if (cur == max) {
        return;
      }
      // The secondary button is created once, or restyled with fixed frames if it already exists,
      // and then placed at 30% of the dialog height.
      if (this.secondaryButton == null)
      {
        this.secondaryButton = new AnimatedButton(false, MenuScreen.getResourceId(29), 0, 0);
        this.secondaryButton.setColorAt(1, 10, -1);
        
        addChild(this.secondaryButton);
      }
      else
      {
        this.secondaryButton.setHoverFrame(221);
        this.secondaryButton.setPressedFrame(221);
        this.secondaryButton.setNormalFrame(221);
        this.secondaryButton.setOverlayFrame(MenuScreen.getResourceId(29));
      }
      this.secondaryButton.setRawPosition(getWidth(), (int)(getHeight() * 0.3F));
    }
  }
  
  public void show(String message, String title, Object payload, int primaryId, int secondaryId, boolean pauseOnShow, int timeoutMs, boolean dismissable)
  {
    // A message containing the text isInternetReachable() is swapped for a string table entry
    // before it is shown.
    if (message.indexOf("isInternetReachable()") >= 0) {
      message = StringTable.getString(720978);
    }
    // Children are cleared first, so a repeated show replaces the earlier content instead of
    // adding to it.
    clearChildren(true);
    
    Logger.log("Creating dialog: " + title + " : " + message);
    this.message = message;
    this.title = title;
    this.payload = payload;
    this.primaryId = primaryId;
    this.secondaryId = secondaryId;
    this.pauseOnShow = pauseOnShow;
    this.dismissable = dismissable;
    this.timeoutMs = timeoutMs;
    
    this.shown = true;
    
    this.messageLabel = new TextScrollContainer(0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight);
    this.messageLabel.addText(message, 4, false, false);
    this.messageLabel.setPaddingX(8);
    this.messageLabel.setPaddingY(4);
    addChild(this.messageLabel);
    
    this.titleLabel = new TextWidget(0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight, 0, this.title, 7);
    this.titleLabel.setWrap(true);
    this.titleLabel.setStyle(0);
    addChild(this.titleLabel);
    
    this.statusLabel = new TextWidget(0, 4, GraphicsCanvas.designWidth, FontMetrics.lineHeight[12], 0, "", 12);
    
    this.statusLabel.setWrap(false);
    this.statusLabel.setStyle(0);
    addChild(this.statusLabel);
    
    this.secondaryButton = null;
    // An id of -1 means that button is absent. Each button's frames depend on whether the other
    // button also exists, and its id is passed to setColorAt.
    if (secondaryId != -1)
    {
      if (primaryId != -1) {
        this.secondaryButton = new AnimatedButton(false, null, -1, -1, 288, 288, 0, 0);
      } else {
        this.secondaryButton = new AnimatedButton(false, 233, 0, 0);
      }
      this.secondaryButton.setColorAt(1, secondaryId, -1);
      
      addChild(this.secondaryButton);
    }
    this.primaryButton = null;
    if (primaryId != -1)
    {
      if (secondaryId != -1) {
        this.primaryButton = new AnimatedButton(false, null, MenuScreen.getResourceId(13), -1, 221, 222, 0, 0);
      } else {
        this.primaryButton = new AnimatedButton(false, null, 233, -1, 221, 222, 0, 0);
      }
      this.primaryButton.setColorAt(1, primaryId, 131);
      
      addChild(this.primaryButton);
    }
    // Layout is left to onShown.
    this.built = false;
  }
  
  @Override
  public int updateTree()
  {
    // A result equal to either button id, or to 10, is dispatched with the payload and then
    // remapped: the primary id becomes 1 and the others become 2. Any other result is returned
    // unchanged.
    int button = super.updateTree();
    if ((button == this.primaryId) || (button == this.secondaryId) || (button == 10))
    {
      ActionDispatcher.dispatch(button, this.payload);
      if (button == this.primaryId) {
        button = 1;
      } else {
        button = 2;
      }
    }
    return button;
  }
  
  @Override
  public void update()
  {
    // The panel frame and the message box frame are both drawn before the base update runs.
    PanelRenderer.drawFrame9Slice(PanelRenderer.panelFrameIds, 255, getScreenX(), getScreenY(), getWidth(), getHeight());
    PanelRenderer.drawFrame9Slice(PanelRenderer.tabFrameIds, 255, this.messageLabel.getScreenX(), this.messageLabel.getScreenY(), this.messageLabel.getWidth(), this.messageLabel.getHeight());
    
    super.update();
  }
  
  public void layout()
  {
    // The width comes from getDialogWidth, which subclasses override to get a wider dialog.
    setWidth(getDialogWidth());
    if (hasSecondButton())
    {
      // With two buttons, the secondary sits in the top-right corner and the title ends 16 pixels
      // before it.
      this.secondaryButton.setRawPosition(getWidth() - this.secondaryButton.getWidth(), this.secondaryButton.getHeight());
      this.titleLabel.setWidth(this.secondaryButton.getLeft() - 16);
    }
    else
    {
      this.titleLabel.setWidth(getDialogWidth() - 32);
    }
    // Room is kept on the right for the default button: half its width plus 8, or 16 with no
    // button. A 288-wide dialog with a 40-wide button gives a message width of 288 - 16 - 28 =
    // 244.
    int msgWidth = getDefaultButton() == null ? 16 : (getDefaultButton().getWidth() >> 1) + 8;
    this.messageLabel.setWidth(getDialogWidth() - 16 - msgWidth);
    this.titleLabel.setHeight(this.titleLabel.getTextHeight());
    
    // msgHeight holds the first message item's font id, and the minimum height is four lines in
    // that font.
    int msgHeight = this.messageLabel.getItem(0).getFont();
    int minHeight = PanelRenderer.linesHeight(msgHeight, 4);
    // The padded content height is clamped between four lines and half the design height, which is
    // 160 for a design height of 320.
    int maxHeight = GraphicsCanvas.designHeight * 2 / 4;
    this.messageLabel.setHeight(GameUtils.clampInt(this.messageLabel.getPaddedContentHeight(), minHeight, maxHeight));
    
    this.titleLabel.setRawPosition(16, 16);
    this.messageLabel.setRawPosition(16, this.titleLabel.getBottom());
    
    // The dialog ends 16 pixels below the message box.
    setHeight(this.messageLabel.getBottom() + 16);
    
    AnimatedButton button = getDefaultButton();
    if (button != null) {
      button.setRawPosition(getWidth(), this.messageLabel.getTop() + (this.messageLabel.getHeight() >> 1));
    }
    centerOnScreen();
  }
  
  public final void stopSound()
  {
    // This undoes the pause pushed by onShown, and only when pauseOnShow is set.
    if (this.pauseOnShow) {
      GameMain.popPause();
    }
  }
  
  public final int getMessageHeight()
  {
    // The value is the first message item's font id, not a pixel height.
    return this.messageLabel.getItem(0).getFont();
  }
  
  /**
   * 60% of the design width, for example 480 gives 288.
   */
  public int getDialogWidth()
  {
    return (int)(0.6F * GraphicsCanvas.designWidth);
  }
  
  public final boolean hasSecondButton()
  {
    // True only when both buttons exist.
    return (this.primaryButton != null) && (this.secondaryButton != null);
  }
  
  public final AnimatedButton getDefaultButton()
  {
    // The primary button is returned whenever it exists, otherwise the secondary button, and null
    // when neither exists.
    return hasSecondButton() ? this.primaryButton : this.primaryButton != null ? this.primaryButton : this.secondaryButton;
  }
  
  protected final void centerOnScreen()
  {
    int areaWidth;
    int areaHeight;
    // The dialog is centred in the parent's size when it has a parent, otherwise in the configured
    // screen size. A 480 area and a 288 width give x = 96.
    if (this.parent != null)
    {
      areaWidth = this.parent.getWidth();
      areaHeight = this.parent.getHeight();
    }
    else
    {
      areaWidth = GameConfig.screenWidth;
      areaHeight = GameConfig.screenHeight;
    }
    setRawPosition(areaWidth - getWidth() >> 1, areaHeight - getHeight() >> 1);
  }
  
  public final boolean isDismissable()
  {
    return this.dismissable;
  }
  
  public void onShown()
  {
    // Layout runs here, so centring uses whatever parent is attached at this point.
    layout();
    if (this.pauseOnShow) {
      GameMain.pushPause();
    }
  }
}
