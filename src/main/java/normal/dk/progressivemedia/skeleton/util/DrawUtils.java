/*
 * Draws images and lines on the GraphicsCanvas design-size surface through TextureManager.
 * drawScaledImage clears the surface to white, fits an image by the smaller of its width and
 * height ratios, caps that scale and passes it to drawRotatedImage. drawRotatedImage turns origin,
 * pivot and scale into a top-left float position for drawImageRegion.
 */
package normal.dk.progressivemedia.skeleton.util;

import normal.dk.progressivemedia.util.FixedPoint;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;

public final class DrawUtils {

    public static void drawImageRegion(int image, float x, float y, boolean flip, float angle,
            float alpha, float scaleX, float scaleY) {
        TextureManager.drawFloat(image, x, y, false, 0.0f, alpha, scaleX, scaleY);
    }

    public static void drawScaledImage(int image, int x, int y, int maxScale) {
        GraphicsCanvas.setColor(16777215);
        GraphicsCanvas.fillRect(0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight);
        int screenW = GraphicsCanvas.designWidth;
        int screenH = GraphicsCanvas.designHeight;
        int imgW = TextureManager.getWidth(image);
        int imgH = TextureManager.getHeight(image);
        // Each ratio is a 16.16 value, since drawRotatedImage divides the scale by 65536. A
        // 480x320 image on a 240x320 surface gives 0.5 and 1.0, and the smaller, 32768, keeps it
        // all visible.
        int scale = Math.min(FixedPoint.divide(screenW << 16, imgW << 16), FixedPoint.divide(
                screenH << 16, imgH << 16));
        scale = GameUtils.clampInt(scale, 0, maxScale);
        // Pivot 32768 is one half in 16.16, so the image centre lands on the surface centre.
        drawRotatedImage(image, GraphicsCanvas.designWidth / 2, GraphicsCanvas.designHeight / 2,
                scale, scale, 32768, 32768);
    }

    public static void drawThickLine(int x1, int y1, int x2, int y2, float thickness) {
        if (thickness > 1.0f) {
            float angle = (float) Math.atan2((float) (y2 - y1), (float) (x2 - x1));
            float sinA = (float) Math.sin(angle + 1.5707963267948966D);
            // A quarter turn from the line angle gives its normal, and the corners sit half the
            // thickness either side. For (0,0)-(10,0) at thickness 4 the offsets are (0,-2) and
            // (0,2), and the two triangles cover the band.
            float cosA = (float) Math.cos(angle + 1.5707963267948966D);
            int topOffsetX = (int) (thickness * cosA * -0.5f);
            int topOffsetY = (int) (thickness * sinA * -0.5f);
            int bottomOffsetX = (int) (thickness * cosA * 0.5f);
            int bottomOffsetY = (int) (thickness * sinA * 0.5f);
            GraphicsCanvas.fillTriangle(topOffsetX + x1, topOffsetY + y1, bottomOffsetX + x1,
                    bottomOffsetY + y1, bottomOffsetX + x2, bottomOffsetY + y2);
            GraphicsCanvas.fillTriangle(bottomOffsetX + x2, bottomOffsetY + y2, topOffsetX + x2,
                    topOffsetY + y2, topOffsetX + x1, topOffsetY + y1);
        } else {
            GraphicsCanvas.drawLine(x1, y1, x2, y2);
        }
    }

    public static void drawRotatedImage(int image, int x, int y, int scaleX, int scaleY,
            int pivotX, int pivotY) {
        // Each offset is the origin minus size times pivot, then scaled. A 100-wide image with
        // origin 0, pivot 32768 and scale 65536 starts 50 left of x, which centres it.
        float drawX = (float) (FixedPoint.multiply(
                (TextureManager.getOriginX(image) << 16)
                        - FixedPoint.multiply(TextureManager.getWidth(image) << 16, pivotX),
                scaleX) >> 16) + x;
        float drawY = (float) (FixedPoint.multiply(
                (TextureManager.getOriginY(image) << 16)
                        - FixedPoint.multiply(TextureManager.getHeight(image) << 16, pivotY),
                scaleY) >> 16) + y;
        drawImageRegion(image, drawX, drawY, false, 0.0f, 1.0f, scaleX / 65536.0f,
                scaleY / 65536.0f);
    }

}
