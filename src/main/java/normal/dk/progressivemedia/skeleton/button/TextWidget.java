/*
 * Node that draws a string in its box through PanelRenderer.drawWrappedText with its font, margin,
 * style and wrap flag, and outlines the box while active. Text is set directly or looked up by id
 * in StringTable. updateTree passes on the inherited state but swaps one specific value for an
 * entry of colors, chosen by GestureTracker.isSingleTouchInside first and isTwoTouchInside second.
 * Subclasses such as LinkWidget read that result.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GestureTracker;

public class TextWidget extends Node {
   protected String text;
   protected int margin;
   protected int font = 0;
   protected int style = 0;
   /**
    * ListWidget reads this to decide whether to centre its whole list vertically.
    */
   protected boolean wrap = true;

   public TextWidget(int x, int y, int width, int height, int margin, String text, int font) {
      super(x, y, width, height);
      this.margin = 0;
      this.text = text;
      this.margin = margin;
      this.font = font;
   }

   public void setTextFromTable(int stringId) {
      this.text = StringTable.getString(stringId);
   }

   public final void setText(String text) {
      this.text = text;
   }

   @Override
   public int updateTree() {
      int state = super.updateTree();
      int screenX = this.getScreenX();
      int screenY = this.getScreenY();
      int width = this.getWidth();
      int height = this.getHeight();
      
      // replace the pending state with the colour matching the current touch
      if(state == 16777214)
      {
         // The box runs from the screen position to the screen position plus size; if neither
         // check passes, the value is returned unchanged.
         if(GestureTracker.isSingleTouchInside(screenX, screenY, screenX + width, screenY + height))
            state = this.colors[0];
         else if(GestureTracker.isTwoTouchInside(screenX, screenY, screenX + width, screenY + height))
            state = this.colors[1];
      }

      return state;
   }

   public final void setWrap(boolean wrap) {
      this.wrap = wrap;
   }

   @Override
   public void update() {
      // With null text nothing is drawn, not even the children through super.update or the active
      // outline.
      if(this.text != null) {
         PanelRenderer.drawWrappedText(this.text, this.font, this.getScreenX(), this.getScreenY(), this.getWidth(), this.getHeight(), this.margin, this.style, this.wrap);
         super.update();
         if(this.active)
            GraphicsCanvas.drawRect(this.getScreenX(), this.getScreenY(), this.getWidth(), this.getHeight());
      }

   }

   public final String getText() {
      return this.text;
   }

   public final void setStyle(int style) {
      this.style = style;
   }

   public final int getFont() {
      return this.font;
   }

   public final int getMargin() {
      return this.margin;
   }

   /**
    * Returns the wrapped text height for the current width and margin, or 0
    * for null text.
    */
   public int getTextHeight() {
      return this.text != null? PanelRenderer.wrappedHeight(this.text, this.font, this.getWidth(), this.margin):0;
   }

   /**
    * Returns the unwrapped text width, or 0 for null text.
    */
   public final int getTextWidth() {
      return this.text != null?FontMetrics.measureWidth(this.text, this.font):0;
   }
}
