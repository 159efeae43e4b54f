/*
 * A dialog that shows an image on the left and text on the right. setup first builds the base
 * dialog through Widget.configure, then adds a TitleBar holding a caption TextWidget. layout
 * replaces the base arrangement. It gives the image box a third of the usable width, stacks the
 * caption scroller and the body panel to its right, and centres the whole dialog. renderTree draws
 * the texture scaled into that box and, when centred, a frame around it. setup must run before
 * layout or renderTree, which read iconRect, caption and textScroller.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.TextureManager;

public class ImageDialog extends Widget {
   /**
    * -1 means no image; renderTree then skips drawIcon.
    */
   private int iconId = -1;
   private TextWidget caption;
   protected Rect iconRect;
   protected boolean centered;
   private TitleBar textScroller;

   public ImageDialog() {
   }

   public ImageDialog(int iconId, boolean centered, String text, String captionText, String tag, Object payload, int positiveCode, int negativeCode, boolean pauseGame, int resultValue, boolean dismissable) {
      this.setup(iconId, centered, text, captionText, tag, payload, positiveCode, negativeCode, pauseGame, resultValue, dismissable);
   }

   @Override
   public final void destroy() {
      this.caption = null;
      this.iconRect = null;
      super.destroy();
   }

   public void drawIcon(int textureId, int x, int y, int width, int height) {
      int padding;
      if(this.centered) {
         padding = 16;
      } else {
         padding = 0;
      }

      // When centred, the box is shrunk by 16 on every side before FlowScroller.minScaledValue
      // picks a scale from the texture size and the box size.
      int scale = FlowScroller.minScaledValue(TextureManager.getWidth(textureId), TextureManager.getHeight(textureId), width - (padding << 1), height - (padding << 1));
      if(this.centered) {
         // Centred mode anchors the texture's middle at the box centre; otherwise its top-left
         // corner sits at the box origin.
         SkinRenderer.drawScaled(textureId, x + (width >> 1), y + (height >> 1), scale, 0.5F, 0.5F);
      } else {
         SkinRenderer.drawScaled(textureId, x, y, scale, 0.0F, 0.0F);
      }

   }

   public final void setup(int iconId, boolean centered, String text, String captionText, String tag, Object payload, int positiveCode, int negativeCode, boolean pauseGame, int resultValue, boolean dismissable) {
      // Calls the base version directly, because this class's own configure override is empty.
      super.configure(text, tag, payload, positiveCode, negativeCode, pauseGame, resultValue, dismissable);
      this.iconId = iconId;
      this.centered = centered;
      this.iconRect = new Rect();
      // The 1x1 sizes are placeholders; layout sets the real sizes and positions.
      this.textScroller = new TitleBar(0, 0, 1, 1);
      this.textScroller.setScrolling(false);
      this.addChild(this.textScroller);
      this.caption = new TextWidget(0, 0, 1, 1, 0, captionText, 6);
      this.caption.setCentered(false);
      this.caption.setTextColor(0);
      this.textScroller.addWidget(this.caption, false);
   }

   @Override
   public final void configure(String text, String tag, Object payload, int positiveCode, int negativeCode, boolean pauseGame, int resultValue, boolean dismissable) {
   }

   @Override
   public final void renderTree() {
      super.renderTree();
      int x = this.getAbsoluteX();
      int y = this.getAbsoluteY();
      if(this.iconId != -1) {
         this.drawIcon(this.iconId, x + this.iconRect.x, y + this.iconRect.y, this.iconRect.width, this.iconRect.height);
      }

      if(this.centered) {
         // The frame covers the same rectangle as the image, drawn after it, so it lies on top.
         SkinRenderer.drawFrame9(SkinRenderer.scrollTiles, 255, this.iconRect.x + x, this.iconRect.y + y, this.iconRect.width, this.iconRect.height);
      }

   }

   @Override
   public void layout() {
      this.setWidth(this.maxWidth());
      if(this.hasBothIcons()) {
         this.rightIcon.setPositionRaw(this.getWidth() - this.rightIcon.getWidth(), this.rightIcon.getHeight());
         this.titleText.setWidth(this.rightIcon.getLeft() - 24);
      } else {
         this.titleText.setWidth(this.maxWidth() - 48);
      }

      this.titleText.setHeight(this.titleText.getWrappedHeight());
      this.titleText.setPositionRaw(24, 24);
      // Example: a design width of 800 gives maxWidth 680, so the image box is (680 - 36) / 3 =
      // 214 wide.
      this.iconRect.width = (this.maxWidth() - 36) / 3;
      int textureWidth = TextureManager.getWidth(this.iconId);
      int textureHeight = TextureManager.getHeight(this.iconId);
      // The rect height keeps the texture's aspect ratio, so a portrait texture gets a rect taller
      // than it is wide.
      if(textureWidth > textureHeight) {
         // The division throws if the texture width is 0.
         this.iconRect.height = textureHeight * this.iconRect.width / textureWidth;
      } else {
         this.iconRect.height = textureHeight * this.iconRect.width / textureWidth;
      }

      // Text column width is what remains after the image box's right edge, a 48 margin and half
      // the primary button, which hangs over the dialog edge.
      int textSize = this.maxWidth() - this.iconRect.getRight() - 48 - (this.primaryIcon().getWidth() >> 1);
      this.bodyPanel.setWidth(textSize);
      this.textScroller.setWidth(textSize);
      // Three or more wrapped lines switch the caption to one unwrapped line, one padded line
      // high, and let the TitleBar scroll it; shorter captions wrap at the column width.
      if(this.caption.getText() != null && SkinRenderer.countLines(this.caption.getText(), this.caption.getFontId(), textSize, this.caption.getMargin()) >= 3) {
         this.caption.setWidth(this.caption.getTextWidth());
         this.caption.setHeight(SkinRenderer.paddedSpan(this.caption.getFontId(), 1, 12));
         this.textScroller.setScrolling(true);
      } else {
         this.caption.setWidth(textSize);
         this.caption.setHeight(this.caption.getWrappedHeight());
         this.textScroller.setScrolling(false);
      }

      this.caption.setCentered(true);
      this.textScroller.setHeight(this.caption.getHeight());
      // The body panel fills whatever image height the caption row leaves, so image and text
      // columns end at the same height.
      this.bodyPanel.setHeight(this.iconRect.height - this.textScroller.getHeight());
      this.iconRect.setPosition(24, this.titleText.getBottom() + 12);
      this.caption.setPositionOffset(0, 0);
      // The caption scroller sits 12 right of the image box at the same top, and the body panel
      // sits directly under it.
      this.textScroller.setPositionRaw(this.iconRect.getRight() + 12, this.titleText.getBottom() + 12);
      this.textScroller.layoutEntries();
      this.bodyPanel.setPositionRaw(this.iconRect.getRight() + 12, this.textScroller.getBottom());
      // Height reaches whichever column is lower, plus a 24 margin.
      this.setHeight(Math.max(this.iconRect.getBottom(), this.bodyPanel.getBottom()) + 24);
      StateButton icon = this.primaryIcon();
      // x equal to the dialog width puts the button on the right edge, centred vertically on the
      // body panel.
      icon.setPositionRaw(this.getWidth(), this.bodyPanel.getTop() + (this.bodyPanel.getHeight() >> 1));
      this.centerInScreen();
   }

   @Override
   public final int maxWidth() {
      // Wider than the base dialog's 0.6 of the design width, to leave room for the image column.
      return (int)(0.85F * (float)Graphics.designWidth);
   }
}
