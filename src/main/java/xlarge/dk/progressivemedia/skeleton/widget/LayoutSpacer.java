/*
 * A node that draws a whole texture or a cropped region of one, sized to that region. Its anchor
 * fractions become left and top margins that shift the drawing. In renderTree, every offset is
 * divided by the combined scale through fixedPointDivide, so the node's position stays tied to the
 * scaled image. byId builds preset crops for a fixed set of texture ids.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;

public final class LayoutSpacer extends Node {
   int textureId;
   int cropX;
   int cropY;
   float anchorX;
   float anchorY;
   /**
    * Full opacity; passed straight to TextureManager.draw.
    */
   int alpha = 255;

   public LayoutSpacer(int textureId, int x, int y) {
      super(x, y, TextureManager.getWidth(textureId), TextureManager.getHeight(textureId));
      this.setTexture(textureId, 0, 0, TextureManager.getWidth(textureId), TextureManager.getHeight(textureId));
   }

   private LayoutSpacer(int textureId, int x, int y, int cropX, int cropY, int width, int height) {
      super(0, 0, width, height);
      this.setTexture(textureId, cropX, cropY, width, height);
   }

   /**
    * Any other id yields null, so callers must check the result.
    */
   public static LayoutSpacer byId(int id) {
      switch(id) {
      case 290:
         return new LayoutSpacer(290, 0, 0, 1, 1, 56, 42);
      case 291:
         return new LayoutSpacer(291, 0, 0, 0, 0, 57, 57);
      case 292:
         return new LayoutSpacer(292, 0, 0, 1, 1, 35, 35);
      case 293:
         return new LayoutSpacer(293, 0, 0, 1, 3, 29, 15);
      case 294:
         return new LayoutSpacer(294, 0, 0, 7, 10, 33, 27);
      case 305:
         return new LayoutSpacer(305, 0, 0, 0, 0, 64, 49);
      default:
         return null;
      }
   }

   private void setCrop(int cropX, int cropY, int width, int height) {
      this.cropX = cropX;
      this.cropY = cropY;
      super.setWidth(width);
      super.setHeight(height);
   }

   private void setTexture(int textureId, int cropX, int cropY, int width, int height) {
      this.textureId = textureId;
      // The second call overrides the first, so the final crop origin and size are exactly the
      // values passed.
      this.setCrop(0, 0, TextureManager.getWidth(textureId), TextureManager.getHeight(textureId));
      this.setCrop(cropX, cropY, width, height);
   }

   /**
    * Sets the anchor as fractions of the width and height.
    */
   public final void setAnchor(float anchorX, float anchorY) {
      this.anchorX = anchorX;
      this.anchorY = anchorY;
   }

   @Override
   public final void renderTree() {
      int x = this.getAbsoluteX();
      int y = this.getAbsoluteY();
      // Draw position is the absolute position plus the texture's aux offsets, minus the crop
      // origin, minus the anchor margin, with each term divided by the combined scale.
      TextureManager.draw(
              this.textureId,
              x + MathUtils.fixedPointDivide(TextureManager.getAux(this.textureId), this.getCombinedScaleX()) - MathUtils.fixedPointDivide(this.cropX, this.getCombinedScaleX()) - this.getMarginLeft(),
              y + MathUtils.fixedPointDivide(TextureManager.getAuxB(this.textureId), this.getCombinedScaleY()) - MathUtils.fixedPointDivide(this.cropY, this.getCombinedScaleY()) - this.getMarginTop(),
              false,
              0,
              this.alpha,
              this.getCombinedScaleX(),
              this.getCombinedScaleY());
      super.renderTree();

   }

   @Override
   public final int getMarginLeft() {
      // Example: anchorX 0.5 and width 56 give 28, which is then divided by the combined
      // horizontal scale.
      return MathUtils.fixedPointDivide((int)(this.anchorX * (float)this.getWidth()), this.getCombinedScaleX());
   }

   @Override
   public final int getMarginTop() {
      return MathUtils.fixedPointDivide((int)(this.anchorY * (float)this.getHeight()), this.getCombinedScaleY());
   }
}
