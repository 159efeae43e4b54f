/*
 * Holds per-font glyph tables in static arrays indexed by font slot and uses them to measure, fit
 * and wrap strings. allocate must run first to create the slots. registerFont then fills one slot
 * from resource chunks and a font image. After that, fitCount, measureWidth and wrapText read the
 * tables, and TextRenderer reads the same arrays to place and draw glyphs.
 */
package large.dk.progressivemedia.render;

import large.dk.progressivemedia.cache.ResourceReader;

public final class FontTable
{

    public static short charToGlyph[][];
    public static int glyphWidth[];
    public static int glyphHeight[];
    public static int letterSpacing[];
    public static int kerning[];
    protected static int fontHandle[];
    protected static int padding[];
    protected static short glyphOffsets[][];
    protected static byte charWidths[][];
    protected static byte glyphPages[][];
    protected static boolean proportional[];

    public FontTable()
    {
    }

    // Number of characters from start that fit into the given width.
    public static int fitCount(int width, int font, String s, int start)
    {
        // Proportional fonts subtract each character's width and then the spacing until a
        // character no longer fits: width 20, widths 5 and spacing 1 leave 14, 8, 2, then the
        // fourth character fails, giving 3. Fixed-width fonts divide instead: (1 + 20) / (5 + 1) =
        // 3. Characters above 255 count as a space.
        if(proportional[font])
        {
            int length = s.length();
            int pos;
            for(pos = start; pos < length; pos++)
            {
                char c = s.charAt(pos);
                if(c < 0 || c > 0xff)
                    c = ' ';
                int remaining = width - charWidths[font][c];
                if(remaining < 0)
                    break;
                width = remaining - letterSpacing[font];
            }
            return pos - start;
        }
        return (letterSpacing[font] + width) / (glyphWidth[font] + letterSpacing[font]);
    }

    /**
     * No spacing follows the last character: widths 5, 4 and 6 with spacing 1 give 15 + 3 - 1 =
     * 17, and an empty string gives minus the spacing.
     */
    public static int measureWidth(String s, int font)
    {
        int width;
        int length;
        if(!proportional[font])
            width = s.length() * (glyphWidth[font] + letterSpacing[font]) - letterSpacing[font];
        else
        {
            length = s.length();
            width = 0;
            for(int i = 0; i < length; i++)
            {
                char c = s.charAt(i);
                if(c < 0 || c > 0xff)
                    c = ' ';
                width += charWidths[font][c];
                width += letterSpacing[font];
            }

            width -= letterSpacing[font];
        }
        return width;
    }

    /**
     * Creates 13 slots; every fontHandle starts at -1, which isLoaded and wrapText treat as an
     * empty slot.
     */
    public static void allocate(int fontCount)
    {
        charToGlyph = new short[13][];
        glyphWidth = new int[13];
        glyphHeight = new int[13];
        letterSpacing = new int[13];
        kerning = new int[13];
        proportional = new boolean[13];
        fontHandle = new int[13];
        for(int i = 0; i < 13; i++)
            fontHandle[i] = -1;

        padding = new int[13];
        glyphOffsets = new short[13][];
        charWidths = new byte[13][];
        glyphPages = new byte[13][];
    }

    /**
     * Each code in the chars chunk must be 0 to 255, since it indexes 256-entry tables; codes not
     * listed keep glyph -1 and defaultWidth.
     */
    public static void registerFont(int font, short imageId, short widthsId, byte defaultWidth, short charsId, int spacing, int linePadding, int reserved)
    {
        charToGlyph[font] = new short[256];
        charWidths[font] = new byte[256];
        byte widths[] = ResourceReader.readChunk(widthsId);
        short chars[] = ResourceReader.readShortArray(charsId);
        int glyphCount = chars.length;
        fontHandle[font] = imageId;
        TextureManager.loadImage(fontHandle[font]);
        glyphOffsets[font] = new short[glyphCount];
        glyphPages[font] = new byte[glyphCount];
        for(short c = 0; c < 256; c = (short)(c + 1))
        {
            charToGlyph[font][c] = -1;
            charWidths[font][c] = defaultWidth;
        }

        int imageWidth = TextureManager.getWidth(fontHandle[font]);
        short x = 0;
        int row = 0;
        // Glyphs are laid out left to right, wrapping to a new row at the image width.
        for(short glyph = 0; glyph < glyphCount; glyph++)
        {
            short c = chars[glyph];
            charToGlyph[font][c] = glyph;
            charWidths[font][c] = widths[glyph];
            // A glyph moves to the next row when it would pass the image width, and each glyph is
            // followed by a one-pixel gap.
            if(widths[glyph] + x > imageWidth)
            {
                x = 0;
                row++;
            }
            glyphPages[font][glyph] = (byte)row;
            glyphOffsets[font][glyph] = x;
            x += widths[glyph];
            x = (short)(x + 1);
        }

        // Rows are taken to share the image height evenly with a one-pixel gap: a 64-pixel image
        // with 4 rows gives 64 / 4 - 1 = 15. glyphWidth is the image width averaged over all
        // glyphs.
        glyphHeight[font] = TextureManager.getHeight(fontHandle[font]) / (row + 1) - 1;
        glyphWidth[font] = TextureManager.getWidth(fontHandle[font]) / glyphCount;
        letterSpacing[font] = spacing;
        padding[font] = linePadding;
        proportional[font] = true;
        if(!proportional[font])
            glyphWidth[font] = 0;
    }

    // Start index of each wrapped line, or null when the line table overflows.
    public static int[] wrapText(int width, String s, int font)
    {
        // Spaces and '\017' between words are skipped. A newline adds a start only after text has
        // appeared and when another newline came just before, so one newline closes a line and
        // each further one records an empty line at its position.
        if(fontHandle[font] != -1)
        {
            int length = s.length();
            int lineStarts[] = new int[length];
            boolean wordFound = false;
            int newlines = 0;
            boolean atStart = true;
            int pos = 0;
            int count = 0;
            while(pos < length)
            {
                switch(s.charAt(pos))
                {
                    case '\n':
                        if(!atStart && newlines > 0)
                        {
                            if(count >= lineStarts.length)
                                return null;
                            lineStarts[count++] = pos;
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
                if(wordFound)
                {
                    atStart = false;
                    // A line ends at a newline inside the fitting range, else at its last space or
                    // '\017'. When none is found, the text ends, or the next character is a space,
                    // the line ends where the range ends, so an overlong word is cut. With a font
                    // fitting three characters, "ab cd" gives starts 0 and 3.
                    int end = pos + fitCount(width, font, s, pos);
                    if(end > length)
                        end = length;
                    int breakAt = -1;
                    int j;
                    for(j = pos; j < end; j++)
                    {
                        if(s.charAt(j) == '\n')
                        {
                            breakAt = j;
                            break;
                        }
                        if(s.charAt(j) == ' ' || s.charAt(j) == '\017')
                            breakAt = j;
                    }
                    if(j >= length || breakAt <= 0 || s.charAt(j) == ' ')
                        breakAt = j;
                    if(breakAt >= 99999)
                    {
                        breakAt = 99999;
                        length = 0;
                    }
                    int lineStart = pos > breakAt ? breakAt : pos;
                    if(count >= lineStarts.length)
                        return null;
                    lineStarts[count] = lineStart;
                    wordFound = false;
                    pos = breakAt;
                    count++;
                }
            }
            // Copies the used part of the table into an array of exact length.
            int result[] = new int[count];
            for(int i = 0; i < count; i++)
                result[i] = lineStarts[i];

            return result;
        }
        return null;
    }

    public static boolean isLoaded(int font)
    {
        boolean loaded;
        if(fontHandle[font] >= 0)
            loaded = true;
        else
            loaded = false;
        return loaded;
    }
}
