package xlarge.dk.progressivemedia.skeleton.util;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.util.FixedMath;

public final class DrawUtils {
    public static void drawImageScaled(int i, float f, float f2, boolean z, float f3, float f4, float f5, float f6) {
        // Only the position, width scale and height scale pass through; z and f3 are dropped.
        TextureManager.draw(i, f, f2, false, 0.0f, f4, f5, f6);
    }

    public static void drawImageFitted(int i, int i2, int i3, int i4) {
        Graphics.setColorRgb(16777215);
        Graphics.fillRect(0, 0, Graphics.designWidth, Graphics.designHeight);
        int i5 = Graphics.designWidth;
        int i6 = Graphics.designHeight;
        int width = TextureManager.getWidth(i);
        int height = TextureManager.getHeight(i);
        // Scale is 16.16 fixed point, the largest that fits the design screen, limited to [0, i4].
        int scale = MathUtils.clampInt(Math.min(FixedMath.divide(i5 * 65536, width * 65536), FixedMath.divide(i6 * 65536, height * 65536)), 0, i4);
        drawImageWithOffset(i, Graphics.designWidth / 2, Graphics.designHeight / 2, scale, scale, 32768, 32768);
    }

    public static void drawThickLine(int i, int i2, int i3, int i4, float f) {
        if (f > 1.0f) {
            // Builds the thick line as a quad of two triangles, offset by half the width along the
            // line's perpendicular.
            float atan2 = (float) Math.atan2((float) (i4 - i2), (float) (i3 - i));
            float sin = (float) Math.sin(1.5707963267948966d + ((double) atan2));
            float cos = (float) Math.cos(1.5707963267948966d + ((double) atan2));
            int i5 = (int) (((-f) * cos) * 0.5f);
            int i6 = (int) (((-f) * sin) * 0.5f);
            int i7 = (int) (f * cos * 0.5f);
            int i8 = (int) (f * sin * 0.5f);
            Graphics.fillTriangle(i5 + i, i6 + i2, i7 + i, i8 + i2, i7 + i3, i8 + i4);
            Graphics.fillTriangle(i7 + i3, i8 + i4, i5 + i3, i6 + i4, i5 + i, i6 + i2);
            return;
        }
        Graphics.drawLine(i, i2, i3, i4);
    }

    public static void drawImageWithOffset(int i, int i2, int i3, int i4, int i5, int i6, int i7) {
        // i6 and i7 are 16.16 anchor fractions; 32768 centres the image on (i2, i3) after scaling.
        drawImageScaled(i, (float) (FixedMath.multiply((TextureManager.getAux(i) * 65536) - FixedMath.multiply(TextureManager.getWidth(i) * 65536, i6), i4) >> 16) + i2, (float) (FixedMath.multiply((TextureManager.getAuxB(i) * 65536) - FixedMath.multiply(TextureManager.getHeight(i) * 65536, i7), i5) >> 16) + i3, false, 0.0f, 1.0f, ((float) i4) / 65536.0f, ((float) i5) / 65536.0f);
    }
}
