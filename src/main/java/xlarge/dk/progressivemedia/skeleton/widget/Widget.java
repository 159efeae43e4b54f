/*
 * Each dialog is rebuilt by configure, which recreates the body panel, title, counter and buttons
 * from scratch. onShow lays the dialog out and may pause the game, and resumeGame undoes that
 * pause. computeFocus turns a press of either button, or event 10, into an EventHandler call with
 * the payload and returns 1 or 2. Subclasses change the look by overriding maxWidth and layout,
 * which read the fields built by configure.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.actions.EventHandler;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.util.StringTable;

/**
 * Modal dialog node: a body text panel, a title, an optional counter and up to two buttons keyed
 * by positive and negative event codes. It always starts as a full design-size node, and layout
 * then sizes and centres it.
 */
public class Widget extends Node {
   private String text;
   private String tag;
   private Object payload;

   protected int positiveCode;
   public boolean pauseGame;
   public boolean dismissable;
   /**
    * Set true by configure and not changed anywhere in this class.
    */
   public boolean showing;
   protected TextWidget titleText;
   protected TextWidget counterText;
   protected TextPanel bodyPanel;
   protected StateButton leftIcon;
   protected StateButton rightIcon;
   private int negativeCode;
   private boolean built;
   public int resultValue = -1;

   public Widget() {
      super(0, 0, Graphics.designWidth, Graphics.designHeight);
   }

   public Widget(String text, String tag, Object payload, int positiveCode, int negativeCode, boolean pauseGame, int resultValue, boolean dismissable) {
      super(0, 0, Graphics.designWidth, Graphics.designHeight);
      this.configure(text, tag, payload, positiveCode, negativeCode, pauseGame, resultValue, dismissable);
   }

   public void onShow() {
      this.layout();
      if(this.pauseGame) {
         GameMain.pause();
      }

   }

   @Override
   public void destroy() {
      this.titleText = null;
      this.bodyPanel = null;
      this.leftIcon = null;
      this.rightIcon = null;
      this.payload = null;
      super.destroy();
   }

   public final void updateCounter(int current, int total) {
      // Fewer than 5 items hides the counter; otherwise "current / total" is shown with current
      // capped, so 7 of 5 reads "5 / 5", right-aligned 60 from the edge.
      if(total < 5) {
         this.counterText.setText("");
      } else {
         this.counterText.setText(Math.min(current, total) + " / " + total);
         this.counterText.setX(this.getWidth() - this.counterText.getTextWidth() - 8 - 52);
         if(this.leftIcon != null) {
            this.leftIcon.setPositionRaw(this.getWidth(), (int)((float)this.getHeight() * (float)3 / (float)4));
         }

         // While items remain, the right button shows text 29 and is placed on the right edge at
         // 30% of the height. An existing button has its three state images reset to 221.
         if(current != total) {
            if(this.rightIcon == null) {
               this.rightIcon = new StateButton(false, GameHud.getTextId(29), 0, 0);
               this.rightIcon.setColorStop(1, 10, -1);
               this.addChild(this.rightIcon);
            } else {
               this.rightIcon.setIdleImage(221);
               this.rightIcon.setHeldImage(221);
               this.rightIcon.setPressedImage(221);
               this.rightIcon.setNormalImage(GameHud.getTextId(29));
            }

            this.rightIcon.setPositionRaw(this.getWidth(), (int)((float)this.getHeight() * 0.3F));
         }
      }

   }

   public void configure(String text, String tag, Object payload, int positiveCode, int negativeCode, boolean pauseGame, int resultValue, boolean dismissable) {
      // Text containing that marker is replaced by a fixed StringTable entry before anything is
      // built or logged.
      if(text.indexOf("isInternetReachable()") >= 0) {
         text = StringTable.getString(720978);
      }

      // Drops all earlier children, so configure can be called again on the same dialog.
      this.clearChildren(true);
      Clock.log("Creating dialog: " + tag + " : " + text);
      this.text = text;
      this.tag = tag;
      this.payload = payload;
      this.positiveCode = positiveCode;
      this.negativeCode = negativeCode;
      this.pauseGame = pauseGame;
      this.dismissable = dismissable;
      this.resultValue = resultValue;
      this.showing = true;
      this.bodyPanel = new TextPanel(0, 0, Graphics.designWidth, Graphics.designHeight);
      this.bodyPanel.addText(text, 4, false, false);
      this.bodyPanel.setPaddingX(16);
      this.bodyPanel.setPaddingY(8);
      this.addChild(this.bodyPanel);
      this.titleText = new TextWidget(0, 0, Graphics.designWidth, Graphics.designHeight, 0, this.tag, 7);
      this.titleText.setCentered(true);
      this.titleText.setTextColor(0);
      this.addChild(this.titleText);
      this.counterText = new TextWidget(0, 8, Graphics.designWidth, Font.ascent[12], 0, "", 12);
      this.counterText.setCentered(false);
      this.counterText.setTextColor(0);
      this.addChild(this.counterText);
      this.rightIcon = null;
      // The right button exists only with a negative code. With both codes it uses image 288, and
      // with only a negative code it uses the other constructor with 233.
      if(negativeCode != -1) {
         if(positiveCode != -1) {
            this.rightIcon = new StateButton(false, null, -1, -1, 288, 288, 0, 0);
         } else {
            this.rightIcon = new StateButton(false, 233, 0, 0);
         }

         this.rightIcon.setColorStop(1, negativeCode, -1);
         this.addChild(this.rightIcon);
      }

      this.leftIcon = null;
      // The left button exists only with a positive code. It shows text 13 when there is also a
      // negative button, and 233 otherwise.
      if(positiveCode != -1) {
         if(negativeCode != -1) {
            this.leftIcon = new StateButton(false, null, GameHud.getTextId(13), -1, 221, 222, 0, 0);
         } else {
            this.leftIcon = new StateButton(false, null, 233, -1, 221, 222, 0, 0);
         }

         this.leftIcon.setColorStop(1, positiveCode, 131);
         this.addChild(this.leftIcon);
      }

      this.built = false;
   }

   @Override
   public int computeFocus() {
      int result = super.computeFocus();
      // Other results pass through unchanged. A match calls EventHandler with the payload and
      // returns 1 for the positive code and 2 for the negative code or 10. When a code is -1, a
      // result of -1 also matches it.
      if(result != this.positiveCode && result != this.negativeCode && result != 10) {
         return result;
      } else {
         EventHandler.handleEvent(result, this.payload);
         if(result == this.positiveCode) {
            result = 1;
         } else {
            result = 2;
         }

         return result;
      }
   }

   @Override
   public void renderTree() {
      // Both frames are drawn before the children so that text and buttons appear on top of them.
      SkinRenderer.drawFrame9(SkinRenderer.frameTiles, 255, this.getAbsoluteX(), this.getAbsoluteY(), this.getWidth(), this.getHeight());
      SkinRenderer.drawFrame9(SkinRenderer.sliderTiles, 255, this.bodyPanel.getAbsoluteX(), this.bodyPanel.getAbsoluteY(), this.bodyPanel.getWidth(), this.bodyPanel.getHeight());
      super.renderTree();
   }

   public void layout() {
      this.setWidth(this.maxWidth());
      if(this.hasBothIcons()) {
         this.rightIcon.setPositionRaw(this.getWidth() - this.rightIcon.getWidth(), this.rightIcon.getHeight());
         this.titleText.setWidth(this.rightIcon.getLeft() - 32);
      } else {
         this.titleText.setWidth(this.maxWidth() - 64);
      }

      // room kept free for half of the button that sits on the dialog's edge
      int iconSpace = this.primaryIcon() == null ? 32 : (this.primaryIcon().getWidth() >> 1) + 16;
      this.bodyPanel.setWidth(this.maxWidth() - 32 - iconSpace);
      this.titleText.setHeight(this.titleText.getWrappedHeight());
      // The body keeps at least the height from spanHeight for its first item's font and at most
      // half the design height; for example, 480 caps it at 240.
      int minSize = SkinRenderer.spanHeight(this.bodyPanel.getItem(0).getFontId(), 4);
      int maxSize = Graphics.designHeight * 2 / 4;
      this.bodyPanel.setHeight(MathUtils.clampInt(this.bodyPanel.getPaddedContentHeight(), minSize, maxSize));

      this.titleText.setPositionRaw(32, 32);
      this.bodyPanel.setPositionRaw(32, this.titleText.getBottom());
      // The title sits at 32,32 with the body directly below it, and the dialog ends 32 below the
      // body.
      this.setHeight(this.bodyPanel.getBottom() + 32);
      StateButton icon = this.primaryIcon();
      if(icon != null) {
         icon.setPositionRaw(this.getWidth(), this.bodyPanel.getTop() + (this.bodyPanel.getHeight() >> 1));
      }

      this.centerInScreen();
   }

   public final void resumeGame() {
      if(this.pauseGame) {
         GameMain.resume();
      }

   }

   public final int firstItemValue() {
      return this.bodyPanel.getItem(0).getFontId();
   }

   public int maxWidth() {
      return (int)(0.6F * (float)Graphics.designWidth);
   }

   public final boolean hasBothIcons() {
      return this.leftIcon != null && this.rightIcon != null;
   }

   /**
    * With both buttons, or only the left one, the left button is chosen; otherwise the right one,
    * which may be null.
    */
   public final StateButton primaryIcon() {
      StateButton icon;
      if(this.hasBothIcons()) {
         icon = this.leftIcon;
      } else if(this.leftIcon != null) {
         icon = this.leftIcon;
      } else {
         icon = this.rightIcon;
      }

      return icon;
   }

   protected final void centerInScreen() {
      int areaWidth;
      int areaHeight;
      if(this.parent != null) {
         areaWidth = this.parent.getWidth();
         areaHeight = this.parent.getHeight();
      } else {
         areaWidth = GameConfig.cachedWidth;
         areaHeight = GameConfig.cachedHeight;
      }

      // Subtraction precedes the shift; for example, a width of 800 around a 480-wide dialog gives
      // x = 160.
      this.setPositionRaw(areaWidth - this.getWidth() >> 1, areaHeight - this.getHeight() >> 1);
   }

   public final boolean isDismissable() {
      return this.dismissable;
   }
}
