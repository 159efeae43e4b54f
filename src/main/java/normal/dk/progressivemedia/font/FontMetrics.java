package normal.dk.progressivemedia.font;

import normal.dk.progressivemedia.cache.BundleReader;

public final class FontMetrics {

    public static short[][] charIndex;
    
    public static int[] glyphWidth;
    public static int[] lineHeight;
    public static int[] spacing;
    public static int[] flags;
    protected static boolean[] proportional;
    protected static int[] fontHandle;
    protected static int[] ascent;
    protected static final int FONT_COUNT = 13;
    protected static short[][] charOffsets;
    protected static byte[][] charWidths;
    protected static byte[][] charRows;

    public static int measureWidth(String str, int fontIndex) {
        if (!proportional[fontIndex]) {
            return str.length() * (glyphWidth[fontIndex] + spacing[fontIndex]) - spacing[fontIndex];
        }

        final int strLen = str.length();
        int rWidth = 0;
        char tChar;

        for (int i = 0; i < strLen; i++) {
            tChar = str.charAt(i);

            if (tChar < 0x0000 || tChar > 0x00ff) {
                tChar = ' ';
            }

            rWidth += charWidths[fontIndex][tChar];
        }

        rWidth += ((strLen - 1) * spacing[fontIndex]);
        return rWidth;
    }

    public static void allocate(int fontHandlesId) {
        charIndex = new short[FONT_COUNT][];
        int i;


        glyphWidth = new int[FONT_COUNT];
        lineHeight = new int[FONT_COUNT];
        spacing = new int[FONT_COUNT];
        flags = new int[FONT_COUNT];
        proportional = new boolean[FONT_COUNT];
        fontHandle = new int[FONT_COUNT];
        for (i = 0; i < FONT_COUNT; i++) {
            fontHandle[i] = -1;
        }

        ascent = new int[FONT_COUNT];
        charOffsets = new short[FONT_COUNT][];
        charWidths = new byte[FONT_COUNT][];
        charRows = new byte[FONT_COUNT][];
    }


    public static void loadFont(int fontIndex, short textureHandle, short widthsBlockHandle, byte defaultWidth, short mappingBlockHandle, int spacingValue, int ascentValue, int offset) {
        

        charIndex[fontIndex] = new short[256];
        charWidths[fontIndex] = new byte[256];

        byte[] loadedWidths = BundleReader.readBlock(widthsBlockHandle);
        // The mapping block lists, per glyph, the character it draws
        short[] mappingTable = BundleReader.readShorts(mappingBlockHandle);
        int numCharacters = mappingTable.length;

        fontHandle[fontIndex] = textureHandle;
        TextureManager.loadFrame(fontHandle[fontIndex]);


        charOffsets[fontIndex] = new short[numCharacters];
        charRows[fontIndex] = new byte[numCharacters];

        for (short i = 0; i < 256; i++) {
            charIndex[fontIndex][i] = -1;
            charWidths[fontIndex][i] = defaultWidth;
        }
       
        

        int xCurrent = 0;
        int currentRow = 0;
        int textureWidth = TextureManager.getWidth(fontHandle[fontIndex]);
        for (short i = 0; i < numCharacters; i++) {

            int currentIndex = (mappingTable[i]);

            charIndex[fontIndex][currentIndex] = i;
            charWidths[fontIndex][currentIndex] = loadedWidths[i];

            // Glyphs wrap to the next row once they pass the texture width
            if ((loadedWidths[i] + xCurrent) > textureWidth) {
                xCurrent = 0;
                currentRow++;
            }

            charRows[fontIndex][i] = (byte) currentRow;
            charOffsets[fontIndex][i] = (short) (xCurrent);
            xCurrent += loadedWidths[i] + 1;
        }

        lineHeight[fontIndex] = (TextureManager.getHeight(fontHandle[fontIndex]) / (currentRow + 1)) - 1;


        glyphWidth[fontIndex] = TextureManager.getWidth(fontHandle[fontIndex]) / numCharacters;


        spacing[fontIndex] = spacingValue;
        ascent[fontIndex] = ascentValue;
        proportional[fontIndex] = true;


        if (!proportional[fontIndex]) {
            glyphWidth[fontIndex] = 0;
        }

    }

    public static int countFittingChars(int pixelWidth, int fontIndex, String str, int index) {
        if (proportional[fontIndex]) {
            int pWidth = pixelWidth;
            int i = index;
            int n = str.length();
            char c;

            for (; i < n; i++) {
                c = str.charAt(i);

                if (c < 0x0000 || c > 0x00ff) {
                    c = ' ';
                }

                pWidth -= charWidths[fontIndex][c];

                if (pWidth < 0) {
                    break;
                }

                pWidth -= spacing[fontIndex];
            }

            return i - index;
        } // monospaced
        else {
            return (spacing[fontIndex] + pixelWidth) / (glyphWidth[fontIndex] + spacing[fontIndex]);
        }
    }

    public static int[] computeLineBreaks(int textWidth, String str, int fontIndex) {

        if (fontHandle[fontIndex] == -1) {
            return null;
        }

        int strLen = str.length();
        final int[] lineBreaks = new int[strLen];

        int currentChar = 0;
        boolean pendingWrite = false;
        int consecutiveLineBreaks = 0;
        boolean atStart = true;
        int lineCount = 0;

        while (currentChar < strLen) {
            switch (str.charAt(currentChar)) {
                case ' ':

                    currentChar++;

                    break;

                case '\u000f': {


                    currentChar++;

                    break;
                }

                case '\n': {

                    if (!atStart && consecutiveLineBreaks > 0) {
                        if (lineCount >= lineBreaks.length) {
                            return null;
                        }

                        lineBreaks[lineCount++] = currentChar;
                    }

                    consecutiveLineBreaks++;
                    currentChar++;

                    break;
                }

                default:

                    consecutiveLineBreaks = 0;
                    pendingWrite = true;
                    break;
            }

            if (pendingWrite) {
                int minLineFeed = 99999;

                pendingWrite = false;
                atStart = false;

                int wordEnd = currentChar + countFittingChars(textWidth, fontIndex, str, currentChar);

                if (wordEnd > strLen) {
                    wordEnd = strLen;
                }

                int lineFeed = -1;
                int i = currentChar;

                while (i < wordEnd) {
                    if (str.charAt(i) == '\n') {
                        lineFeed = i;

                        break;
                    } else if (str.charAt(i) == ' ' || str.charAt(i) == '\u000f') {
                        lineFeed = i;
                    }

                    i++;
                }

                if (i >= strLen || lineFeed <= 0 || str.charAt(i) == ' ') {
                    lineFeed = i;
                }

                if (lineFeed >= minLineFeed) {
                    lineFeed = minLineFeed;
                    strLen = 0;
                }

                int breakIndex = currentChar > lineFeed ? lineFeed : currentChar;

                if (lineCount >= lineBreaks.length) {
                    return null;
                }

                lineBreaks[lineCount++] = breakIndex;
                currentChar = lineFeed;
            }
        }

        final int[] breaks = new int[lineCount];

        for (int i = 0; i < lineCount; i++) {
            breaks[i] = lineBreaks[i];
        }

        return breaks;
    }

    
    public static boolean isLoaded(int fontIndex){
	if(fontHandle[fontIndex]<0) {
		return false;
	}else{
		return true;
	}
    }
    
}
