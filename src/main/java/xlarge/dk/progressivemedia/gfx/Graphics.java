package xlarge.dk.progressivemedia.gfx;

import android.opengl.GLES11;

import dk.torlatro.android.PMGraphics;
import xlarge.dk.progressivemedia.gfx.cache.GlState;
import xlarge.dk.progressivemedia.util.FixedMath;

public final class Graphics
{
    public static int canvasWidth;
    public static int canvasHeight;
    public static int lastTarget;
    public static int clipX;
    public static int clipY;
    public static int clipWidth;
    public static int clipHeight;
    public static boolean useHwText;
    public static boolean useFilter;
    public static int designWidth;
    public static int designHeight;
    
    public static int drawWrappedText(final int x, int y, final int width, final int height, final String s, final int font, final int mode, final int limit, final boolean centered) {
        if (!Font.isLoaded(font)) {
            return -2;
        }
        int length = s.length();
        int pos = 0;
        final int bottom = y + height - (Font.ascent[font] + Font.leading[font] - 1);
        boolean wrapPending = false;
        int newlines = 0;
        boolean first = true;
        while (pos < length && y < bottom) {
            switch (s.charAt(pos)) {
                case 15: {
                    ++pos;
                    continue;
                }
                case 32: {
                    ++pos;
                    continue;
                }
                case 10: {
                    if (!first && newlines > 0) {
                        y += Font.ascent[font] + Font.leading[font];
                        if (y > bottom) {
                            return pos;
                        }
                    }
                    ++newlines;
                    ++pos;
                    continue;
                }
                default: {
                    newlines = 0;
                    wrapPending = true;
                    break;
                }
            }
            if (wrapPending) {
                first = false;
                int end = pos + Font.fitCount(width, font, s, pos);
                if (end > length) {
                    end = length;
                }
                int breakAt = -1;
                int scan;
                for (scan = pos; scan < end; ++scan) {
                    if (s.charAt(scan) == '\n') {
                        breakAt = scan;
                        break;
                    }
                    if (s.charAt(scan) == ' ' || s.charAt(scan) == '\u000f') {
                        breakAt = scan;
                    }
                }
                if (scan >= length || breakAt <= 0 || s.charAt(scan) == ' ' || s.charAt(scan) == '\u000f') {
                    breakAt = scan;
                }
                if (breakAt >= limit) {
                    breakAt = limit;
                    length = 0;
                }
                if (pos > breakAt) {
                    pos = breakAt;
                }
                if (centered) {
                    final String line = s.substring(pos, breakAt);
                    drawText((width - Font.measureText(line, font)) / 2 + x, y, line, font);
                }
                else {
                    drawTextRange(x, y, s, font, pos, breakAt);
                }
                y += Font.ascent[font] + Font.leading[font];
                pos = breakAt;
                wrapPending = false;
            }
        }
        if (pos < length && s.charAt(pos) != ' ' && s.charAt(pos) != '\u000f') {
            return pos;
        }
        return pos + 1;
    }
    
    public static final void init() {
        if (GLES11.glGetString(7937).contains("PowerVR")) {
            Graphics.useHwText = false;
        }
        GlState.init();
        PMGraphics.init();
    }
    
    public static final void setColorRgb(final int rgb) {
        PMGraphics.setColor(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
    }
    
    public static final void setColorBlack(final int r, final int g, final int b) {
        PMGraphics.setColor(0, 0, 0);
    }
    
    public static final void setClip(final int x, final int y, final int width, final int height) {
        applyClip(x, y, width, height, false);
    }
    
    public static final void fillTriangle(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3) {
        PMGraphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }
    
    private static void applyClip(final int x, final int y, final int width, final int height, final boolean force) {
        if (Graphics.clipX != x || Graphics.clipY != y || Graphics.clipWidth != width || Graphics.clipHeight != height || force) {
            GlState.setClipRect(Graphics.clipX = x, Graphics.clipY = y, Graphics.clipWidth = width, Graphics.clipHeight = height);
        }
    }
    
    public static void drawText(final int x, final int y, final String s, final int font) {
        drawTextRange(x, y, s, font, 0, s.length());
    }
    
    private static void drawTextRange(int x, final int y, final String s, final int font, int i, final int end) {
        if (Font.ascent[font] + y < Graphics.clipY || Graphics.clipHeight + Graphics.clipY < y) {
            return;
        }
        // 32768 requests horizontal centering on the canvas
        if (x == 32768) {
            x = (Graphics.canvasWidth - Font.measureText(s, font)) / 2;
        }
        TextureManager.load(Font.fontId[font]);
        final short slot = TextureManager.infos[Font.fontId[font]].slot;
        int mode = 0;
        switch (TextureManager.flags[slot] & 0xF) {
            case 0:
            case 12: {
                mode = 2;
                break;
            }
            case 13: {
                mode = (Graphics.useHwText ? 1 : 2);
                break;
            }
        }
        while (i < end) {
            int ch;
            if ((ch = s.charAt(i)) < 0 || ch > 255) {
                ch = 32;
            }
            if (x > Graphics.canvasWidth) {
                return;
            }
            if (ch == 15) {
                ++i;
            }
            else {
                final short glyph = Font.charIndex[font][ch];
                final int next = ((Font.charWidths[font] == null) ? (x + Font.glyphWidth[font]) : (x + Font.charWidths[font][ch])) + Font.spacing[font];
                if (glyph != -1) {
                    final int glyphHeight = Font.ascent[font];
                    int glyphWidth;
                    if (Font.charWidths[font] == null) {
                        glyphWidth = Font.glyphWidth[font];
                    }
                    else {
                        glyphWidth = Font.charWidths[font][ch];
                    }
                    final TextureSize textureSize = TextureManager.textures[slot];
                    final int u0 = FixedMath.multiply(Font.kerning[font][glyph] << 16, textureSize.widthPow);
                    final int v0 = FixedMath.multiply(Font.charPages[font][glyph] * (Font.ascent[font] + 1) << 16, textureSize.heightPow);
                    drawImage(textureSize.texels, mode, (short)glyphWidth, (short)glyphHeight, (short)0, (short)0, u0 + 0, v0 + 0, u0 + FixedMath.multiply(glyphWidth << 16, textureSize.widthPow) + 0, v0 + FixedMath.multiply(glyphHeight << 16, textureSize.heightPow) + 0, x, y, false, 0, 255, 65536, 65536);
                }
                x = next;
                ++i;
            }
        }
    }
    
    public static final void drawImagef(final int texture, final int mode, final short width, final short height, final short offsetX, final short offsetY, final int u0, final int v0, final int u1, final int v1, final float x, final float y, final boolean flip, final float rotation, final float alpha, final float scaleX, final float scaleY) {
        PMGraphics.drawImagef(texture, mode, width, height, offsetX, offsetY, u0, v0, u1, v1, x, y, flip, rotation, alpha, scaleX, scaleY);
    }
    
    public static final void drawImage(final int texture, final int mode, final short width, final short height, final short offsetX, final short offsetY, final int u0, final int v0, final int u1, final int v1, final int x, final int y, final boolean flip, final int rotation, final int alpha, final int scaleX, final int scaleY) {
        PMGraphics.drawImage(texture, mode, width, height, offsetX, offsetY, u0, v0, u1, v1, x, y, flip, rotation, alpha, scaleX, scaleY);
    }
    
    public static final void beginFrame(final int target, final boolean reset) {
        if (Graphics.lastTarget != -1) {
            PMGraphics.flushBuffer();
        }
        final int lastTarget = Graphics.lastTarget;
        Graphics.canvasWidth = Graphics.designWidth;
        Graphics.canvasHeight = Graphics.designHeight;
        Graphics.lastTarget = -1;
        GlState.setViewport((Graphics.designWidth - Graphics.canvasWidth) / 2, (Graphics.designHeight - Graphics.canvasHeight) / 2, Graphics.canvasWidth, Graphics.canvasHeight);
        GlState.setOrtho(0, 0, Graphics.canvasWidth, Graphics.canvasHeight);
        applyClip(0, 0, Graphics.canvasWidth, Graphics.canvasHeight, true);
        PMGraphics.setTargetSize(Graphics.canvasWidth, Graphics.canvasHeight);
    }
    
    public static final void clearScreen() {
        PMGraphics.flushBuffer();
        setClip(0, 0, Graphics.canvasWidth, Graphics.canvasHeight);
        GlState.setClearColor(PMGraphics.getColor() | -16777216);
        GLES11.glClear(16384);
    }
    
    public static final void fillCircle(final int x, final int y, final int radius) {
        PMGraphics.fillCircle(x, y, radius);
    }
    
    public static final void drawLine(final int x1, final int y1, final int x2, final int y2) {
        PMGraphics.drawLine(x1, y1, x2, y2);
    }
    
    public static final void flush() {
        PMGraphics.flushBuffer();
    }
    
    public static final void drawRect(final int x, final int y, final int width, final int height) {
        PMGraphics.drawRect(x, y, width, height);
    }
    
    public static final int getClipX() {
        return Graphics.clipX;
    }
    
    public static final void fillRect(final int x, final int y, final int width, final int height) {
        PMGraphics.fillRect(x, y, width, height);
    }
    
    public static final int getClipY() {
        return Graphics.clipY;
    }
    
    public static final int getClipWidth() {
        return Graphics.clipWidth;
    }
    
    public static final int getClipHeight() {
        return Graphics.clipHeight;
    }
    
    static {
        System.loadLibrary("rflib");
        Graphics.useHwText = true;
        Graphics.useFilter = false;
        Graphics.designWidth = 1024;
        Graphics.designHeight = 720;
    }
}
