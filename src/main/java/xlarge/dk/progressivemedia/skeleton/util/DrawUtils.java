/*
 * Draws textures and lines in design-screen coordinates on top of Graphics and TextureManager.
 * drawImageFitted clears the screen, works out a 16.16 fit scale and passes it to
 * drawImageWithOffset. That method turns the anchor and scale into a float position and float
 * scales for drawImageScaled, which makes the only TextureManager.draw call. drawThickLine draws
 * wide lines as two triangles.
 */
package xlarge.dk.progressivemedia.skeleton.util;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.util.FixedMath;

public final class DrawUtils {
    public static void drawImageScaled(int imageId, float x, float y, boolean mirror, float rotation, float alpha, float scaleX, float scaleY) {
        // The position, alpha and scales pass through; mirror and rotation are dropped.
        TextureManager.draw(imageId, x, y, false, 0.0f, alpha, scaleX, scaleY);
    }

    public static void drawImageFitted(int imageId, int i2, int i3, int maxScale) {
        // Fills the whole design area with RGB 0xFFFFFF first, so any part the fitted image does
        // not cover is cleared.
        Graphics.setColorRgb(16777215);
        Graphics.fillRect(0, 0, Graphics.designWidth, Graphics.designHeight);
        int screenWidth = Graphics.designWidth;
        int screenHeight = Graphics.designHeight;
        int width = TextureManager.getWidth(imageId);
        int height = TextureManager.getHeight(imageId);
        // Scale is 16.16 fixed point, the largest that fits the design screen, limited to [0, maxScale].
        int scale = MathUtils.clampInt(Math.min(FixedMath.divide(screenWidth * 65536, width * 65536), FixedMath.divide(screenHeight * 65536, height * 65536)), 0, maxScale);
        // Example: on a 480x320 design screen a 240x80 image gives fit ratios 2.0 and 4.0, so the
        // scale is 131072 (2.0) unless maxScale is lower, centred on (240, 160).
        drawImageWithOffset(imageId, Graphics.designWidth / 2, Graphics.designHeight / 2, scale, scale, 32768, 32768);
    }

    public static void drawThickLine(int x1, int y1, int x2, int y2, float thickness) {
        if (thickness > 1.0f) {
            float angle = (float) Math.atan2((float) (y2 - y1), (float) (x2 - x1));
            // A quarter turn added to the line's angle gives the perpendicular, and the offsets
            // below step half the thickness to each side, truncated to whole pixels.
            float sin = (float) Math.sin(1.5707963267948966d + ((double) angle));
            float cos = (float) Math.cos(1.5707963267948966d + ((double) angle));
            int leftX = (int) (((-thickness) * cos) * 0.5f);
            int leftY = (int) (((-thickness) * sin) * 0.5f);
            int rightX = (int) (thickness * cos * 0.5f);
            int rightY = (int) (thickness * sin * 0.5f);
            // For a horizontal line from (0,0) to (10,0) with thickness 4 the corners are (0,-2),
            // (0,2), (10,2) and (10,-2); the two triangles share the diagonal from (0,-2) to
            // (10,2).
            Graphics.fillTriangle(leftX + x1, leftY + y1, rightX + x1, rightY + y1, rightX + x2, rightY + y2);
            Graphics.fillTriangle(rightX + x2, rightY + y2, leftX + x2, leftY + y2, leftX + x1, leftY + y1);
            return;
        }
        Graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * The draw x is x plus (getAux - width * anchorX) * scaleX in 16.16, shifted back to pixels,
     * and y likewise with getAuxB and height; a 100-pixel-wide texture with getAux 0, anchor 32768
     * and scale 65536 is drawn from x - 50.
     */
    public static void drawImageWithOffset(int imageId, int x, int y, int scaleX, int scaleY, int anchorX, int anchorY) {
        // anchorX and anchorY are 16.16 anchor fractions; 32768 centres the image on (x, y) after scaling.
        drawImageScaled(imageId, (float) (FixedMath.multiply((TextureManager.getAux(imageId) * 65536) - FixedMath.multiply(TextureManager.getWidth(imageId) * 65536, anchorX), scaleX) >> 16) + x, (float) (FixedMath.multiply((TextureManager.getAuxB(imageId) * 65536) - FixedMath.multiply(TextureManager.getHeight(imageId) * 65536, anchorY), scaleY) >> 16) + y, false, 0.0f, 1.0f, ((float) scaleX) / 65536.0f, ((float) scaleY) / 65536.0f);
    }
}
