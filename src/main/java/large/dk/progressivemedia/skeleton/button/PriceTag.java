/*
 * Shows an optional icon Column followed by a text label, which is drawn centred vertically just
 * right of the icon. The icon starts as a child, but setParent moves it into the new parent's
 * child list ahead of the others. For that reason the position, offset and visibility overrides
 * forward each change to the icon by hand. The width shrinks to fit the content when the tag was
 * created at the design width, and centerContent or overlapTextOnIcon move the icon so the pair is
 * centred.
 */
package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;

public final class PriceTag extends SceneNode {

   Column icon;
   String label;
   int fontId;
   /**
    * A horizontal shift added to where the text starts; overlapTextOnIcon sets it to -11 so the
    * text overlaps the icon.
    */
   int textOffset = 0;
   boolean centered = false;

   public PriceTag(int imageId, int fontId, String text, int anchorX, int anchorY, int width){
      super(anchorX, anchorY, width, TextRenderer.designHeight);
      final Column col = new Column(imageId, anchorX, anchorY);
      configure(col, fontId, text);
   }

   /**
    * A text-only tag; creating it at the design width makes configure shrink it to the text width.
    */
   public PriceTag(int fontId, String text, int anchorX, int anchorY){
      super(anchorX, anchorY, TextRenderer.designWidth, TextRenderer.designHeight);
      configure(null, fontId, text);
   }

   public PriceTag(Column icon, int fontId, String text, int anchorX,
                                              int anchorY, int width){
      // The node always starts at 0,0, whatever anchor values are given.
      super(0, 0, width, TextRenderer.designHeight);

      configure(icon, 0, text);
   }

   private void configure(final Column icon, int fontId, String text){
      this.icon = icon;
      if (icon != null){
         addChild(this.icon);
      }

      this.fontId = fontId;
      label = text;

      // Only tags created at the design width are shrunk to fit; e.g. a 30-pixel icon and 50-pixel
      // text give 30 + 6 + 50 = 86.
      if (TextRenderer.designWidth == getWidth()){
         int newW = hasIcon() && hasLabel() ? this.icon.getWidth()+6+FontTable.measureWidth(label, this.fontId)
                        : (hasIcon() ? this.icon.getWidth()
                              : (hasLabel() ? FontTable.measureWidth(label, this.fontId) : 0));
         setWidth(newW);
      }

      // The height is the taller of the icon and the font's glyph height, or 0 when the tag has
      // neither.
      int newH = Math.max(hasIcon() ? this.icon.getHeight() : 0
                              , hasLabel() ? FontTable.glyphHeight[this.fontId] : 0); 
      setHeight(newH);

   }

   private boolean hasIcon() {
      return icon != null;
   }

   private boolean hasLabel() {
      return label != null && label.length() > 0;
   }

   @Override
   public final void dispose() {
      icon = null;
      super.dispose();
   }

   /**
    * When the tag is centred, the icon is re-centred with the overlap counted; e.g. width 100,
    * icon 30 and text 50 give content 69 and a start of 15.
    */
   public final void overlapTextOnIcon(int wFlag) {    
      textOffset = -11;
      
      if (centered){
         int contentWidth = 0;
         if (hasIcon()){
            contentWidth += icon.getWidth();
         }

         contentWidth += hasLabel() ? FontTable.measureWidth(label, fontId) : 0;
         contentWidth += textOffset;
         int contentStartX = ((getWidth()-contentWidth) >> 1);

         if (hasIcon()){
            icon.setX(getX() + contentStartX);
         }
      }
   }

   @Override
   public final void setParent(SceneNode parent){
      if (hasIcon()){
         removeChild(icon);
         // The parent must not be null when there is an icon. The icon becomes the parent's first
         // child, so it is drawn before the tag and its siblings.
         parent.insertChildFirst(icon);
      }
      
      super.setParent(parent);
   }

   @Override
   public final void setOffset(int offsetX, int offsetY){
      super.setOffset(offsetX, offsetY);
      if (hasIcon()) {
         icon.setOffset(offsetX, offsetY);
      }
   }

   @Override
   public final void setVisible(boolean visible){
      super.setVisible(visible);

      if (icon != null){
         icon.setVisible(visible);
      }
   }

   public final void centerContent(boolean center){
      // Marks the tag as centred whatever the argument, so a later overlapTextOnIcon also
      // re-centres it.
      centered = true;      
      int activeWidth = 0;
      if (hasIcon()){
         activeWidth += icon.getWidth();
      }
      if (hasLabel()){
         activeWidth += FontTable.measureWidth(label, fontId);
      }

      // e.g. width 100, icon 30 and text 50 give an offset of 10 from the tag's x.
      int centerOffset = ((getWidth()-activeWidth) >> 1);
      if (hasIcon()){
         icon.setX(getX()+centerOffset);
      }
   }

   @Override
   public final void tickChildren() {
      super.tickChildren();
      int absoluteX = getAbsoluteX();
      int absoluteY = getAbsoluteY();
      // The text starts at the icon's right edge, or at the tag's left edge when there is no icon.
      int textX = hasIcon() ? icon.getAbsoluteRight() : absoluteX;

      textX += textOffset;

      if(hasLabel()) {
         MenuLayout.drawTextAligned(label, fontId,
            textX,
            absoluteY + (getHeight() >> 1), false, true);
      }
   }
   
   @Override
   public final void setX(int x) {
      // The icon gets the same x as the tag, which undoes any centring until centerContent runs
      // again.
      int boutEX = x;
      super.setX(boutEX);

      if (hasIcon( )) {
         icon.setX(boutEX);
      }
   }
   
   @Override
   public final void setY(int y) {
      int boutEY = y;
      super.setY(boutEY);

      if (hasIcon()) {
         icon.setY(boutEY);
      }
   }
   
}
