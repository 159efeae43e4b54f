/*
 * Pairs an optional icon node with a text label drawn to its right, and can size itself to fit
 * both. When the label gets a parent, the icon is moved under that parent. The overrides of setX,
 * setY, setVisible and setPositionOffset then keep the icon moving with the label. Drawing places
 * the label at the icon's absolute right edge, or at the label's own x when there is no icon,
 * shifted by offset and centred vertically on the label's height.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;

public final class IconLabel extends Node {
   LayoutSpacer icon;
   String label;
   int labelId;
   int offset = 0;
   boolean centered = false;

   public IconLabel(int textureId, int labelId, String label, int x, int y, int width) {
      super(x, y, width, Graphics.designHeight);
      this.init(new LayoutSpacer(textureId, x, y), labelId, label);
   }

   public IconLabel(int labelId, String label, int x, int y) {
      super(x, y, Graphics.designWidth, Graphics.designHeight);
      this.init(null, labelId, label);
   }

   public IconLabel(LayoutSpacer icon, int labelId, String label, int x, int y, int width) {
      super(0, 0, width, Graphics.designHeight);
      this.init(icon, 0, label);
   }

   /**
    * Shared by all constructors; the icon and label fields must be set before hasIcon and hasLabel
    * are asked.
    */
   private void init(LayoutSpacer icon, int labelId, String label) {
      int emptyHeight = 0;
      this.icon = icon;
      if(icon != null) {
         this.addChild(icon);
      }

      this.labelId = labelId;
      this.label = label;
      // A width equal to the design width means "fit to content", which the label-only constructor
      // always passes; for example, a 32-wide icon and 50 pixels of text give 32 + 8 + 50 = 90.
      if(Graphics.designWidth == this.getWidth()) {
         int size;
         if(this.hasIcon() && this.hasLabel()) {
            size = this.icon.getWidth() + 8 + Font.measureText(this.label, this.labelId);
         } else if(this.hasIcon()) {
            size = this.icon.getWidth();
         } else if(this.hasLabel()) {
            size = Font.measureText(this.label, this.labelId);
         } else {
            size = 0;
         }

         this.setWidth(size);
      }

      // Height is the taller of the icon and the font ascent; with neither icon nor text it
      // becomes 0.
      this.setHeight(Math.max(this.hasIcon() ? this.icon.getHeight() : 0, this.hasLabel() ? Font.ascent[this.labelId] : emptyHeight));
   }

   private boolean hasIcon() {
      return this.icon != null;
   }

   private boolean hasLabel() {
      return this.label != null && this.label.length() > 0;
   }

   @Override
   public final void destroy() {
      this.icon = null;
      super.destroy();
   }

   public final void setOffset(int value) {
      // The stored offset is -15, and renderTree adds it to the label x. When centred, the icon is
      // placed again with that shift counted in.
      this.offset = -15;
      if(this.centered) {
         int contentWidth = 0;
         if(this.hasIcon()) {
            contentWidth = 0 + this.icon.getWidth();
         }

         int start;
         if(this.hasLabel()) {
            start = contentWidth + Font.measureText(this.label, this.labelId);
         } else {
            start = contentWidth;
         }

         // Subtraction binds before the shift, so content 90, offset -15 and width 200 give (200 -
         // 75) >> 1 = 62.
         start = this.getWidth() - (start + this.offset) >> 1;
         if(this.hasIcon()) {
            this.icon.setX(start + this.getX());
         }
      }

   }

   @Override
   public final void setParent(Node parent) {
      // The icon stops being this label's child and becomes a sibling under the new parent, so
      // parent must be non-null whenever there is an icon.
      if(this.hasIcon()) {
         this.removeChild(this.icon);
         parent.addChildAtBottom(this.icon);
      }

      super.setParent(parent);
   }

   public final void centerContent(boolean center) {
      this.centered = true;
      int contentWidth = 0;
      if(this.hasIcon()) {
         contentWidth = 0 + this.icon.getWidth();
      }

      int start;
      if(this.hasLabel()) {
         start = contentWidth + Font.measureText(this.label, this.labelId);
      } else {
         start = contentWidth;
      }

      // Centres icon plus text across the width; for example, width 200 and content 90 give a
      // start of 55, added to this label's x because the icon lives in the parent.
      start = this.getWidth() - start >> 1;
      if(this.hasIcon()) {
         this.icon.setX(start + this.getX());
      }

   }

   @Override
   public final void renderTree() {
      super.renderTree();
      int x = this.getAbsoluteX();
      int y = this.getAbsoluteY();
      if(this.hasIcon()) {
         // The label starts right at the icon's edge, so an icon moved by centering also moves the
         // text.
         x = this.icon.getAbsoluteRight();
      }

      x += this.offset;
      if(this.hasLabel()) {
         SkinRenderer.drawTextAligned(this.label, this.labelId, x, y + (this.getHeight() >> 1), false, true);
      }

   }

   @Override
   public final void setPositionOffset(int x, int y) {
      super.setPositionOffset(x, y);
      if(this.hasIcon()) {
         this.icon.setPositionOffset(x, y);
      }

   }

   @Override
   public final void setVisible(boolean visible) {
      super.setVisible(visible);
      if(this.icon != null) {
         this.icon.setVisible(visible);
      }

   }

   @Override
   public final void setX(int x) {
      super.setX(x);
      if(this.hasIcon()) {
         // The icon takes the same x, which replaces any position set earlier by centerContent or
         // setOffset.
         this.icon.setX(x);
      }

   }

   @Override
   public final void setY(int y) {
      super.setY(y);
      if(this.hasIcon()) {
         this.icon.setY(y);
      }

   }
}
