package xlarge.dk.progressivemedia.gfx;

import xlarge.dk.progressivemedia.cache.ArchiveReader;

public final class Font
{
    public static int[] glyphWidth;
    public static int[] spacing;
    public static int[] ascent;
    public static int[] descent;
    protected static int[] fontId;
    protected static int[] leading;
    protected static boolean[] proportional;
    protected static short[][] kerning;
    protected static byte[][] charWidths;
    protected static byte[][] charPages;
    public static short[][] charIndex;
    
    public static int fitCount(int width, final int font, final String s, final int start) {
        if (Font.proportional[font]) {
            final int length = s.length();
            int index;
            for (index = start; index < length; ++index) {
                int ch;
                if ((ch = s.charAt(index)) < 0 || ch > 255) {
                    ch = 32;
                }
                if ((width -= Font.charWidths[font][ch]) < 0) {
                    break;
                }
                width -= Font.spacing[font];
            }
            return index - start;
        }
        return (width + Font.spacing[font]) / (Font.glyphWidth[font] + Font.spacing[font]);
    }
    
    public static int measureText(final String s, final int font) {
        if (!Font.proportional[font]) {
            return s.length() * (Font.glyphWidth[font] + Font.spacing[font]) - Font.spacing[font];
        }
        final int length = s.length();
        int total = 0;
        for (int i = 0; i < length; ++i) {
            int ch;
            if ((ch = s.charAt(i)) < 0 || ch > 255) {
                ch = 32;
            }
            total += Font.charWidths[font][ch];
        }
        return total + Font.spacing[font] * (length - 1);
    }
    
    // the tables always hold 13 fonts; the argument is not used
    public static void initTables(final int n) {
        Font.charIndex = new short[13][];
        Font.glyphWidth = new int[13];
        Font.ascent = new int[13];
        Font.spacing = new int[13];
        Font.descent = new int[13];
        Font.proportional = new boolean[13];
        Font.fontId = new int[13];
        for (int i = 0; i < 13; ++i) {
            Font.fontId[i] = -1;
        }
        Font.leading = new int[13];
        Font.kerning = new short[13][];
        Font.charWidths = new byte[13][];
        Font.charPages = new byte[13][];
    }
    
    public static void loadFont(final int font, final short textureId, final short widthsId, final byte defaultWidth, final short charsId, final int spacing, final int leading, final int fixedWidth) {
        Font.charIndex[font] = new short[256];
        Font.charWidths[font] = new byte[256];
        final byte[] widths = ArchiveReader.readBlock(widthsId);
        final short[] chars = ArchiveReader.readShortArray(charsId);
        final int length = chars.length;
        Font.fontId[font] = textureId;
        TextureManager.load(Font.fontId[font]);
        Font.kerning[font] = new short[length];
        Font.charPages[font] = new byte[length];
        for (int i = 0; i < 256; ++i) {
            Font.charIndex[font][i] = -1;
            Font.charWidths[font][i] = defaultWidth;
        }
        int row = 0;
        final int textureWidth = TextureManager.getWidth(Font.fontId[font]);
        short x = 0;
        for (short index = 0; index < length; ++index) {
            final short ch = chars[index];
            Font.charIndex[font][ch] = (short)index;
            Font.charWidths[font][ch] = widths[index];
            // glyphs that no longer fit on the current row start a new one
            if (widths[index] + x > textureWidth) {
                x = 0;
                ++row;
            }
            Font.charPages[font][index] = (byte)row;
            Font.kerning[font][index] = (short)x;
            x += (short)(widths[index] + 1);
        }
        Font.ascent[font] = TextureManager.getHeight(Font.fontId[font]) / (row + 1) - 1;
        Font.glyphWidth[font] = TextureManager.getWidth(Font.fontId[font]) / length;
        Font.spacing[font] = spacing;
        Font.leading[font] = leading;
        Font.proportional[font] = true;
        if (!Font.proportional[font]) {
            Font.glyphWidth[font] = 0;
        }
    }
    
    public static int[] wrapLines(final int width, final String s, final int font) {
        if (Font.fontId[font] == -1) {
            return null;
        }
        int length = s.length();
        final int[] starts = new int[length];
        boolean wrapPending = false;
        int newlines = 0;
        boolean first = true;
        int i = 0;
        int count = 0;
        while (i < length) {
            switch (s.charAt(i)) {
                case 15: {
                    ++i;
                    continue;
                }
                case 32: {
                    ++i;
                    continue;
                }
                case 10: {
                    if (!first && newlines > 0) {
                        if (count >= starts.length) {
                            return null;
                        }
                        starts[count++] = i;
                    }
                    ++newlines;
                    ++i;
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
                int end = i + fitCount(width, font, s, i);
                if (end > length) {
                    end = length;
                }
                int breakAt = -1;
                int pos;
                for (pos = i; pos < end; ++pos) {
                    if (s.charAt(pos) == '\n') {
                        breakAt = pos;
                        break;
                    }
                    if (s.charAt(pos) == ' ' || s.charAt(pos) == '\u000f') {
                        breakAt = pos;
                    }
                }
                if (pos >= length || breakAt <= 0 || s.charAt(pos) == ' ') {
                    breakAt = pos;
                }
                if (breakAt >= 99999) {
                    breakAt = 99999;
                    length = 0;
                }
                if (i > breakAt) {
                    i = breakAt;
                }
                if (count >= starts.length) {
                    return null;
                }
                starts[count++] = i;
                i = breakAt;
                wrapPending = false;
            }
        }
        final int[] result = new int[count];
        for (int j = 0; j < count; ++j) {
            result[j] = starts[j];
        }
        return result;
    }
    
    public static boolean isLoaded(final int font) {
        return Font.fontId[font] >= 0;
    }
}
