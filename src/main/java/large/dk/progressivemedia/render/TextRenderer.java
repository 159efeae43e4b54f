/*
 * Wraps the native PMGraphics calls for 2D drawing and draws bitmap-font text from the FontTable
 * glyph tables. drawText and drawWrapped lay out characters and call drawGlyphs, which maps each
 * glyph to texture coordinates in its font image and issues one drawImage per glyph. The clip
 * rectangle is cached in static fields, and beginFrame resets view size, projection and clip for
 * each frame.
 */
package large.dk.progressivemedia.render;

import android.opengl.GLES11;

import dk.torlatro.android.PMGraphics;
import large.dk.progressivemedia.mesh.GlState;
import large.dk.progressivemedia.util.FixedMath;

public final class TextRenderer
{

    public static int viewWidth;
    public static int viewHeight;
    public static int currentTarget;
    public static int clipX;
    public static int clipY;
    public static int clipW;
    public static int clipH;
    public static boolean useHardwareText = true;
    public static boolean smoothing = false;
    public static int designHeight = 480;
    public static int designWidth= 800;

    public TextRenderer()
    {
    }

    public static final void init()
    {
        // 7937 is GL_RENDERER; on PowerVR renderers hardware text is turned off, which changes the
        // blend mode drawGlyphs picks for format 13.
        if(GLES11.glGetString(7937).contains("PowerVR"))
            useHardwareText = false;
        GlState.init();
        PMGraphics.init();
    }

    public static final void setColor(int rgb)
    {
        // Splits 0xRRGGBB into channels: 0x336699 becomes 51, 102, 153, and bits above 23 are
        // dropped.
        PMGraphics.setColor(rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb & 0xff);
    }

    public static final void setBlackColor(int r, int g, int b)
    {
        PMGraphics.setColor(0, 0, 0);
    }

    public static final void setClip(int x, int y, int w, int h)
    {
        applyClip(x, y, w, h, false);
    }

    public static final void fillTriangle(int x1, int y1, int x2, int y2, int x3, 
            int y3)
    {
        PMGraphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    /**
     * The cached clip is what the getClip methods return and what the vertical test in drawGlyphs
     * reads; force pushes the rectangle to GlState even when it matches the cache.
     */
    private static void applyClip(int x, int y, int w, int h, boolean force)
    {
        if(clipX != x || clipY != y || clipW != w || clipH != h || force)
        {
            clipX = x;
            clipY = y;
            clipW = w;
            clipH = h;
            GlState.setScissor(x, y, w, h);
        }
    }

    public static void drawText(int x, int y, String s, int font)
    {
        drawGlyphs(x, y, s, font, 0, s.length());
    }

    private static void drawGlyphs(int x, int y, String s, int font, int start, int end)
    {
        int clipHeight = clipH;
        int clipTop = clipY;
        // Skip text lying completely outside the vertical clip range.
        if(FontTable.glyphHeight[font] + y >= clipTop && clipHeight + clipTop >= y)
        {
            // 32768 centres the text horizontally.
            if (x == 32768)
                x = (viewWidth - FontTable.measureWidth(s, font)) / 2;
            TextureManager.loadImage(FontTable.fontHandle[font]);
            short texture = TextureManager.slots[FontTable.fontHandle[font]].textureIndex;
            // The low four bits of the texture type choose the blend mode: formats 0 and 12 use 2,
            // format 13 uses 1 with hardware text and 2 without, and any other format uses 0.
            int format = TextureManager.textureTypes[texture] & 0xf;
            int blendMode = 0;
            switch (format) {
                case 0:
                case 12:
                    blendMode = 2;
                    break;

                case 13:
                    blendMode = useHardwareText ? 1 : 2;
                    break;

                default:
                    break;
            }
            for (; start < end; start++)
            {
                char c = s.charAt(start);
                if (c < 0 || c > 255)
                    c = ' ';
                // Characters past the right edge are skipped without advancing x, and '\017' is
                // neither drawn nor given width.
                if (x <= viewWidth && c != 15)
                {
                    short glyph = FontTable.charToGlyph[font][c];
                    // The advance counts even for characters with no glyph, so an unmapped
                    // character leaves a blank gap of its default width.
                    int nextX = FontTable.charWidths[font] == null ? FontTable.glyphWidth[font] + x + FontTable.letterSpacing[font] : FontTable.charWidths[font][c] + x + FontTable.letterSpacing[font];
                    if (glyph != -1)
                    {
                        int glyphH = FontTable.glyphHeight[font];
                        int glyphW = FontTable.charWidths[font] == null ? FontTable.glyphWidth[font] : FontTable.charWidths[font][c];
                        TextureSize texturesize = TextureManager.textures[texture];
                        // Glyph pixel positions are shifted into 16.16 fixed point and scaled by
                        // the texture's scale factors. Rows are spaced glyphHeight + 1 apart to
                        // match the packing in registerFont, so row 2 of a 15-pixel font starts at
                        // pixel 32.
                        int u0 = FixedMath.multiply(FontTable.glyphOffsets[font][glyph] << 16, texturesize.scaleX);
                        int v0 = FixedMath.multiply(FontTable.glyphPages[font][glyph] * (FontTable.glyphHeight[font] + 1) << 16, texturesize.scaleY);
                        int u1 = u0 + FixedMath.multiply(glyphW << 16, texturesize.scaleX);
                        int v1 = v0 + FixedMath.multiply(glyphH << 16, texturesize.scaleY);
                        drawImage(texturesize.handle, blendMode, (short) glyphW, (short) glyphH, (short) 0, (short) 0, u0 + 0, v0 + 0, u1 + 0, v1 + 0, x, y, false, 0, 255, 0x10000, 0x10000);
                    }
                    x = nextX;
                }
            }
        }
    }

    // Draws word-wrapped text and returns the index where drawing stopped, or -2 if the font is not loaded.
    public static int drawWrapped(int x, int y, int width, int height, String s, 
            int font, int reserved, int maxEnd, boolean centered)
    {
        if(!FontTable.isLoaded(font)) {
            return -2;
        }
        int length = s.length();
        int pos = 0;
        // A line is started only while y is below bottom, so the whole line must fit: y 0, height
        // 100, glyphHeight 15 and padding 5 give bottom 81, allowing lines at 0, 20, 40, 60 and
        // 80.
        int bottom = (y + height) - (FontTable.glyphHeight[font] + FontTable.padding[font] - 1);
        boolean wordFound = false;
        int newlines = 0;
        boolean atStart = true;
        while (pos < length && y < bottom)
        {
            // Layout follows FontTable.wrapText, but each line is drawn at once and y moves down
            // by glyphHeight + padding; an extra newline returns early when it pushes y past
            // bottom.
            switch (s.charAt(pos)) {
                case '\n':
                    if (!atStart && newlines > 0) {
                        y += FontTable.glyphHeight[font] + FontTable.padding[font];
                        if (y > bottom)
                            return pos;
                    }
                    newlines++;
                    pos++;
                    break;

                case '\017':
                    pos++;
                    break;

                case ' ':
                    pos++;
                    break;

                default:
                    newlines = 0;
                    wordFound = true;
                    break;
            }
            if (wordFound)
            {
                int end = pos + FontTable.fitCount(width, font, s, pos);
                if (end > length)
                    end = length;
                int breakAt = -1;
                int j;
                for (j = pos; j < end; j++)
                    if (s.charAt(j) == '\n')
                    {
                        breakAt = j;
                        break;
                    } else
                    if (s.charAt(j) == ' ' || s.charAt(j) == '\017')
                        breakAt = j;

                // Unlike wrapText, a '\017' right after the range also ends the line at the range
                // end.
                if (j >= length || breakAt <= 0 || s.charAt(j) == ' ' || s.charAt(j) == '\017')
                    breakAt = j;
                // Reaching maxEnd cuts the line there and zeroes length, so the loop stops after
                // drawing it.
                if (breakAt >= maxEnd)
                {
                    length = 0;
                    breakAt = maxEnd;
                }
                if (pos > breakAt)
                    pos = breakAt;
                // A centred line is measured alone and offset by half the spare width inside the
                // box.
                if (centered)
                {
                    String line = s.substring(pos, breakAt);
                    drawText((width - FontTable.measureWidth(line, font)) / 2 + x, y, line, font);
                } else
                {
                    drawGlyphs(x, y, s, font, pos, breakAt);
                }
                y = FontTable.glyphHeight[font] + FontTable.padding[font] + y;
                wordFound = false;
                pos = breakAt;
                atStart = false;
            }
        }
        // Returns pos when it rests on a character that starts a word, otherwise one past it, so a
        // caller resuming there skips the separator; when the text ran out, or maxEnd zeroed
        // length, the result is pos + 1.
        return pos < length && s.charAt(pos) != ' ' && s.charAt(pos) != '\017' ? pos : pos + 1;
    }

    public static final void drawImageF(int texture, int blendMode, short width, short height, short offsetX, 
            short offsetY, int u0, int v0, int u1, int v1, float x, float y, boolean flip, float angle, 
            float alpha, float scaleX, float scaleY)
    {
        PMGraphics.drawImagef(texture, blendMode, width, height, offsetX, offsetY, u0, v0, u1, v1, x, 
                y, flip, angle, alpha, scaleX, scaleY);
    }

    public static final void drawImage(int texture, int blendMode, short width, short height, short offsetX, 
            short offsetY, int u0, int v0, int u1, int v1, int x, int y, 
            boolean flip, int angle, int alpha, int scaleX, int scaleY)
    {
        PMGraphics.drawImage(texture, blendMode, width, height, offsetX, offsetY, u0, v0, u1, v1, x, 
                y, flip, angle, alpha, scaleX, scaleY);
    }

    public static final void beginFrame(int target, boolean reset)
    {
        // Pending drawing is flushed only when a target is active. The view is then reset to the
        // design size, centred in the design area (offset zero, as both sizes match), and the clip
        // is forced to the full view so cache and scissor agree.
        if(currentTarget != -1)
            flush();
        viewWidth = designWidth;
        viewHeight = designHeight;
        int previousTarget = currentTarget;
        currentTarget = -1;
        GlState.setViewport((designWidth - viewWidth) / 2, (designHeight - viewHeight) / 2, viewWidth, viewHeight);
        GlState.setOrtho(0, 0, viewWidth, viewHeight);
        applyClip(0, 0, viewWidth, viewHeight, true);
        PMGraphics.setTargetSize(viewWidth, viewHeight);
    }

    public static final void clearFrame()
    {
        // Queued drawing is flushed before the clear; the clear colour is the current PMGraphics
        // colour made opaque, and 16384 is GL_COLOR_BUFFER_BIT.
        flush();
        setClip(0, 0, viewWidth, viewHeight);
        GlState.setClearColor(0xff000000 | PMGraphics.getColor());
        GLES11.glClear(16384);
    }

    public static final void fillCircle(int x, int y, int radius)
    {
        PMGraphics.fillCircle(x, y, radius);
    }

    public static final void drawLine(int x1, int y1, int x2, int y2)
    {
        PMGraphics.drawLine(x1, y1, x2, y2);
    }

    public static final void flush()
    {
        PMGraphics.flushBuffer();
    }

    public static final void drawRect(int x, int y, int w, int h)
    {
        PMGraphics.drawRect(x, y, w, h);
    }

    public static final int getClipX()
    {
        return clipX;
    }

    public static final void fillRect(int x, int y, int w, int h)
    {
        PMGraphics.fillRect(x, y, w, h);
    }

    public static final int getClipY()
    {
        return clipY;
    }

    public static final int getClipW()
    {
        return clipW;
    }

    public static final int getClipH()
    {
        return clipH;
    }

    static 
    {
        // Runs once when the class is initialised, before any method here can be called.
        System.loadLibrary("rflib");
    }
}
