/*
 * Static skin helpers for the widget layer. Tile tables describe frames, buttons, sliders, scroll
 * areas, tabs and scrollbars, and drawFrame3 and drawFrame9 stretch those tiles to any size
 * through TextureManager and DrawUtils. Text helpers measure line spans and wrapped blocks from
 * Font metrics and draw left, centred or right-aligned text. Clip changes go on a private stack,
 * so every drawClipped needs a later restoreClip in nested order. The four screen areas stay null
 * until initAreas or createAreas lays them out from GameConfig's cached size.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.util.FixedMath;
import xlarge.dk.progressivemedia.burstly.BurstlyManager;
import xlarge.dk.progressivemedia.scene.ObjectStack;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.util.DrawUtils;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;

public final class SkinRenderer 
{

	/**
	 * Layout rectangles built by createAreas; null before it runs.
	 */
	public static Rect menuArea;
    public static Rect infoArea;
    public static Rect bottomArea;
    public static Rect listArea;
	
	
    /**
     * Holds one Bounds per drawClipped call; restoreClip removes the newest.
     */
    private static ObjectStack clipState = new ObjectStack();
	
    /**
     * Thirteen-entry arrays follow drawFrame9. Indices 0 to 8 are textures: corners 0, 2, 4, 6,
     * edges 1, 3, 5, 7, and centre 8, or -1 for none. Indices 9 to 12 are the left, top, right and
     * bottom cap sizes.
     */
    public static int[] frameTiles;
    public static int[] buttonTiles;
    public static int[] sliderTiles;
    public static int[] scrollTiles;
    /**
     * These and scrollbarTiles have seven entries. drawFrame3 reads 0 to 2 as left, middle and
     * right textures, and 3 to 5 as left cap width, row height and right cap width.
     */
    public static int[] tabTilesIdle;
    public static int[] tabTilesSelected;
    public static int[] tabTilesDisabled;
    public static int[] scrollbarTiles;

       
    
    static
    {
        SkinRenderer.frameTiles       = new int[] { 239, 240, 241, 242, 243, 244, 245, 246, 247, 22, 20, 22, 20 };
        SkinRenderer.buttonTiles      = new int[] { 250, 251, 252, 253, 254, 255, 256, 257, 258, 22, 20, 22, 20 };
        SkinRenderer.sliderTiles      = new int[] { 259, 260, 261, 262, 263, 264, 265, 266, 267, 32, 32, 32, 32 };
        // Centre entry -1 makes drawFrame9 skip the centre and take its stretch base from textures
        // 1 and 7.
        SkinRenderer.scrollTiles      = new int[] { 268, 269, 270, 271, 272, 273, 274, 275, -1, 52, 55, 52, 54 };
        SkinRenderer.tabTilesIdle     = new int[] { 276, 279, 280, 242, 165, 45, 158 };
        SkinRenderer.tabTilesSelected = new int[] { 277, 279, 280, 242, 165, 45, 158 };
        SkinRenderer.tabTilesDisabled = new int[] { 278, 279, 280, 242, 165, 45, 158 };
        SkinRenderer.scrollbarTiles   = new int[] { 284, 285, 286, 70, 75, 70, 75 };
    }
    
    
    
    /**
     * Each line takes the ascent, and each gap between lines takes a descent. Ascent 10, descent 3
     * and three lines give 30 + 2 * 3 = 36; zero lines give 0.
     */
    public static int spanHeight(int fontIndex, int lineCount) 
    {
        int h = Font.ascent[fontIndex] * lineCount;
        if (lineCount > 1) 
        {
            h += (lineCount - 1) * Font.descent[fontIndex];
        }
        return h;
    }
	
    
    /**
     * Padding is added above and below, so padding 4 adds 8.
     */
    public static int paddedSpan(int fontIndex, int lineCount, int padding) 
    {
        return spanHeight(fontIndex, lineCount) + (padding << 1);
    }

    
    /**
     * Takes the width of the text in font 12, at least 62, and adds 32. A label measuring 80 gives
     * 112; null gives 94.
     */
    public static int buttonWidth(String label) 
    {
        int w = 62;
        if (label != null) 
        {
            w = Math.max(62, Font.measureText(label, 12));
        }
        return w + 32;
    }

	
    /**
     * Wraps to the width minus twice the padding, then hands padding << 1 to paddedSpan, which
     * doubles it again. Padding 3 narrows the wrap by 6 and adds 12 to the height.
     */
    public static int textBlockHeight(String text, int fontIndex, int width, int padding) 
    {
        return paddedSpan(fontIndex, countLines(text, fontIndex, width, padding), padding << 1);
    }

    
    /**
     * Returns entry 10, which drawFrame9 treats as the top cap size.
     */
    public static int footerHeight(int[] frameTiles) 
    {
        return frameTiles[10];
    }

    
    public static void initAreas() 
    {
        createAreas();
    }

    
    // Saves the current clip on the stack and sets a new one limited to the saved area.
    public static void drawClipped(int x, int y, int w, int h) 
    {
        Bounds savedBounds = new Bounds();
        savedBounds.height = Graphics.getClipHeight();
        savedBounds.width  = Graphics.getClipWidth();
        savedBounds.left   = Graphics.getClipX();
        savedBounds.top    = Graphics.getClipY();
        // Pushed before the new clip is set, so restoreClip can bring it back.
        clipState.push(savedBounds);
		
        // The requested origin is clamped into the saved clip and the size trimmed to it. A saved
        // clip of (0, 0, 100, 100) and a request of (-10, 20, 50, 200) give (0, 20, 40, 80).
        int clippedX = MathUtils.clampInt(x, savedBounds.left, savedBounds.left + savedBounds.width);
        int clippedY = MathUtils.clampInt(y, savedBounds.top, savedBounds.top + savedBounds.height);
        
        int clippedW = Math.min(x - clippedX + w, savedBounds.left + savedBounds.width - clippedX);
        int clippedH = Math.min(y - clippedY + h, savedBounds.height + savedBounds.top - clippedY);
        
        Graphics.setClip(clippedX, clippedY, clippedW, clippedH);
    }

    
    /**
     * The align argument acts as a 16.16 scale for the size and for the getAux/getAuxB offsets,
     * and is passed on to TextureManager.draw. scaleX and scaleY pick the anchor as a fraction of
     * the scaled size: with align 65536, a 40-wide texture and scaleX 0.5, it shifts 20 left of x
     * plus its aux offset.
     */
    public static void drawScaled(int texture, int x, int y, int align, float scaleX, float scaleY) 
    {
        int texW = TextureManager.getWidth(texture);
        int texH = TextureManager.getHeight(texture);
        
        int scaledW = FixedMath.multiply(texW * 65536, align) >> 16;
        int scaledH = FixedMath.multiply(texH * 65536, align) >> 16;
        
        TextureManager.draw(texture, 
        		(FixedMath.multiply(TextureManager.getAux(texture) * 65536, align) >> 16) + x - (int) (scaledW * scaleX), 
        		y + (FixedMath.multiply(TextureManager.getAuxB(texture) * 65536, align) >> 16) - (int) (scaledH * scaleY), 
        		align);
    }

    
    /**
     * Forwards to drawTiled with 255 as user data and no item list.
     */
    public static void drawPlain(int texture, int x, int y, int unused, int transform) 
    {
        drawTiled(texture, x, y, 255, transform, null, 0);
    }

    
    /**
     * Centres the texture on (x, y), with transform as a 16.16 scale. Transform 65536 and width 40
     * shift it 20 left, plus getAux's offset scaled the same way.
     */
    public static void drawTiled(int texture, int x, int y, int userData, int transform, int[] itemsIdx, int numItems) 
    {
        int texW = TextureManager.getWidth(texture);
        int texH = TextureManager.getHeight(texture);
		
        int scaledW = FixedMath.multiply(texW * 65536, transform) >> 16;
        int scaledH = FixedMath.multiply(texH * 65536, transform) >> 16;
		
        TextureManager.draw(texture, 
        		(FixedMath.multiply(TextureManager.getAux(texture) * 65536, transform) >> 16) + x - (scaledW >> 1), 
        		y + (FixedMath.multiply(TextureManager.getAuxB(texture) * 65536, transform) >> 16) - (scaledH >> 1),
                false, 0, userData, transform);
    }

    
    /**
     * The frame is sized by buttonWidth and panelHeight, and the animated sprite is centred 47
     * below its top. The text is centred across near the bottom, raised by font 11's ascent plus
     * 8.
     */
    public static void drawTitle(String text, int x, int y) 
    {
        int width  = buttonWidth(text);
        int height = panelHeight();

        drawFrame9(frameTiles, 255, x, y, width, height);
        drawSprite((width >> 1) + x, y + 16 + 31);

        if (text != null) 
        {
            drawTextAligned(text, 12, x + (width >> 1), y + height - 8 - Font.ascent[11], true, false);
        }
    }
	
    
    /**
     * Margin is removed from every side first. Align 0 and 1 hand the box to
     * Graphics.drawWrappedText and differ only in its final flag; any other value runs the inline
     * right-aligned wrap.
     */
    public static void drawTextBox(String text, int fontIndex, int x, int y, int width, int height, int margin, int align, boolean centered) 
    {
        int lineY = y + margin;
        int infoX = x + margin;
        int infoW = width - (margin << 1);
        int infoH = height - (margin << 1);

        if (centered) 
        {
            // Shifts down by half the unused height: a box 100 high and a block 40 high start 30
            // lower.
            lineY += (infoH - textBlockHeight(text, fontIndex, infoW, 0)) >> 1;
        }

        if (align == 0) 
        {
            Graphics.drawWrappedText(infoX, lineY, infoW, infoH, text, fontIndex, 0, 1024, false);
        } 
        else if (align == 1) 
        {
            Graphics.drawWrappedText(infoX, lineY, infoW, infoH, text, fontIndex, 0, 1024, true);
        } 
        else 
        {
            // Word-wrapped text, each line right-aligned to the box
            int textLen = text.length();

            int lineEnd      = 0;
            int lineCount    = 0;
            int truncLimit   = 1024;
            // Lines start only above this y, so each line's ascent plus descent stays inside the
            // box.
            int maxY         = lineY + infoH - (Font.ascent[fontIndex] + Font.descent[fontIndex] - 1);
            boolean hasWord  = false;
            // firstLn stays true until the first word, so leading newlines add no space.
            boolean firstLn  = true;

            int scanIdx      = 0;
            while (scanIdx < textLen && lineY < maxY) 
            {
                switch (text.charAt(scanIdx)) 
                {
                	case ' ':
	                	
	                    scanIdx++;
	                    break;
	                	
                	case '\n':
                		
	                    // A newline right after a word only ends that line, which already advanced
	                    // y; each further newline adds a blank line.
	                    if (lineCount > 0 && !firstLn) 
	                    {
	                        lineY += Font.ascent[fontIndex] + Font.descent[fontIndex];
	
	                        if (lineY > maxY) 
	                        {
	                            return;
	                        }
	                    }
	                    lineCount++;
	                    scanIdx++;
	                    break;
	                    
                	default:
                		
	                    lineCount = 0;
	                    hasWord   = true;
	                    break;
                }
                
                if (hasWord) 
                {
                    firstLn = false;
                    // fitCount gives how many characters from scanIdx fit in the box width. The
                    // scan below looks in that range for the last space or the first newline.
                    int fitsNum = Font.fitCount(infoW, fontIndex, text, scanIdx);
                    lineEnd = scanIdx + fitsNum;
                    if (lineEnd > textLen) 
                    {
                        lineEnd = textLen;
                    }
					
                    int wrapPos = -1;
                    int scPos = scanIdx;
                    
                    while (scPos < lineEnd) 
                    {
                        if (text.charAt(scPos) == '\n') 
                        {
                            wrapPos = scPos;
                            break;
                        }
                        if (text.charAt(scPos) == ' ') 
                        {
                            wrapPos = scPos;
                        }
                        scPos++;
                    }
                    
                    // Breaks at the fit limit when the text ends there, when no break point past
                    // index 0 was found, or when the limit itself lands on a space.
                    if (scPos >= textLen || wrapPos <= 0 || text.charAt(scPos) == ' ') 
                    {
                        wrapPos = scPos;
                    }
					
                    // Caps a line at character 1024; zeroing textLen ends the outer loop after
                    // this line.
                    if (wrapPos >= truncLimit) 
                    {
                        wrapPos = truncLimit;
                        textLen = 0;
                    }
					
                    int beginIdx = (scanIdx > wrapPos) ? wrapPos : scanIdx;
                    String segment = text.substring(beginIdx, wrapPos);
					
                    // Right-aligns by starting the segment at the box's right edge minus its
                    // width.
                    int segX = infoX + infoW - Font.measureText(segment, fontIndex);
                    Graphics.drawText(segX, lineY, segment, fontIndex);
					
                    lineY += Font.ascent[fontIndex] + Font.descent[fontIndex];
                    hasWord = false;
                    // The next pass begins on the break character, which the switch then consumes
                    // as a space or newline.
                    scanIdx = wrapPos;
                }
            }
			
            if (scanIdx >= textLen || text.charAt(scanIdx) == ' ') 
            {
                int nextIdx = scanIdx + 1;
            }
        }
    }
	
    
    public static void drawTextAligned(String text, int fontIndex, int x, int y, boolean centerH, boolean centerV) 
    {
        // Horizontal centring subtracts half the text width, and vertical centring half the
        // ascent. Text 60 wide drawn at x 100 starts at 70.
        Graphics.drawText(centerH ? x - (Font.measureText(text, fontIndex) >> 1) : x,
                centerV ? y - (Font.ascent[fontIndex] >> 1) : y,
                text, fontIndex);
    }

	
    // Horizontal three-part frame: left cap, stretched middle, right cap.
    public static void drawFrame3(int[] texArr, int scale, int x, int y, int width) 
    {
        int leftW = texArr[3];
        int midH = texArr[4];
        int rightW = texArr[5];
        float leftMid;
        float rightMid;
        
        int middleW = width - (leftW + rightW);
        float middle;
 
        // With room left, both caps keep their natural size and the middle stretches by the spare
        // width over its texture width. Otherwise each cap is squeezed to half the width and no
        // middle is drawn: caps of 20 and 20 in width 30 leave -10 and give cap scale 0.75.
        if (middleW > 0) 
        {
            middle = (float) middleW / TextureManager.getWidth(texArr[1]);
            leftMid = rightMid = 1.0F;
        } 
        else 
        {
            leftMid = width * 0.5F / leftW;
            rightMid = width * 0.5F / rightW;
            middle = 0.0F;
        }

        // A width of 0 makes the cap scale 0, so nothing is drawn.
        if (leftMid > 0.0F) 
        {
            int scaledLeftW = (int) (leftW * leftMid);
            int leftOffsetX      = (int) (leftMid * (leftW - TextureManager.getWidth(texArr[0])));
            // All three tiles are offset by the row height minus the left texture's height.
            int leftOffsetY      = midH - TextureManager.getHeight(texArr[0]);
            
            int middleScale		 = (int) (middle * 65536.0F);
            
            // scale goes through as TextureManager.draw's sixth argument; IconButton passes its
            // 0-255 alpha there. The horizontal scale is 16.16 fixed point, and the vertical scale
            // stays 65536.
            TextureManager.draw(texArr[0], x + leftOffsetX, y + leftOffsetY, false, 0, scale, (int) (leftMid * 65536.0F), 65536);
            // Placed so its scaled right edge meets x + width.
            TextureManager.draw(texArr[2], x + width - (int) (rightW * rightMid), y + leftOffsetY, false, 0, scale, (int) (rightMid * 65536.0F), 65536);

            if (middle > 0.0F) 
            {
                TextureManager.draw(texArr[1], x + scaledLeftW, y + leftOffsetY, false, 0, scale, middleScale, 65536);
            }
        }
    }

    
    // Nine-patch frame: four corners, stretched edges and an optional center tile.
    public static void drawFrame9(int[] texArr, int alpha, int x, int y, int width, int height) 
    {
        int scaleBaseW, scaleBaseH;
    	// The middle stretch base comes from the centre texture or, without one, from the top
    	// edge's width and the left edge's height.
    	if (texArr[8] != -1) 
        {
            scaleBaseW = TextureManager.getWidth(texArr[8]);
            scaleBaseH = TextureManager.getHeight(texArr[8]);
        } 
        else 
        {
            scaleBaseW = TextureManager.getWidth(texArr[1]);
            scaleBaseH = TextureManager.getHeight(texArr[7]);
        }

        int capLeft   = texArr[9];
        int capTop    = texArr[10];
        int capRight  = texArr[11];
        int capBottom = texArr[12];

        int midWidth  = width - (capLeft + capRight);
        int midHeight = height - (capTop + capBottom);
        
        // Despite the names, scaleTopX scales the left column and scaleBottomX the right; likewise
        // scaleLeftY and scaleRightY scale the top and bottom rows.
        float scaleTopX, scaleBottomX, scaleCenterX;
        // Same collapse rule as drawFrame3. buttonTiles caps of 22 and 22 at width 100 leave 56 to
        // stretch, while width 30 leaves -14 and squeezes each side cap to 15 / 22.
        if (midWidth > 0) 
        {
            scaleCenterX = (float) midWidth / scaleBaseW;
            scaleTopX = scaleBottomX = 1.0F;
        } 
        else 
        {
            scaleCenterX = 0.0F;
            scaleTopX = width * 0.5f / capLeft;
            scaleBottomX = width * 0.5f / capRight;
        }

        float scaleLeftY, scaleRightY, scaleCenterY;
        if (midHeight > 0) 
        {
            scaleCenterY = (float) midHeight / scaleBaseH;
            scaleLeftY = scaleRightY = 1.0F;
        } 
        else 
        {
            scaleCenterY = 0.0F;
            scaleLeftY = height * 0.5f / capTop;
            scaleRightY = height * 0.5f / capBottom;
        }

        if (scaleTopX > 0.0F && scaleLeftY > 0.0F) 
        {
            // Alpha 0-255 becomes 0-1, so 255 is opaque.
            float alphaF = alpha / 255.0f;
            
            float leftWidth   = scaleTopX * capLeft;
            float topHeight   = scaleLeftY * capTop;
            float rightWidth  = scaleBottomX * capRight;
            float bottomHeight= scaleRightY * capBottom;
            
            // Shifts a corner texture whose size differs from its cap so that its inner edge lands
            // on the cap boundary.
            float cornerLeftX = scaleTopX * (capLeft - TextureManager.getWidth(texArr[0]));
            float cornerTopY  = scaleLeftY * (capTop - TextureManager.getHeight(texArr[0]));
            
            DrawUtils.drawImageScaled(texArr[0], x + cornerLeftX, y + cornerTopY, false, 0.0f, alphaF, scaleTopX, scaleLeftY); 
            DrawUtils.drawImageScaled(texArr[2], x + width - rightWidth, y + cornerTopY, false, 0.0f, alphaF, scaleBottomX, scaleLeftY); 
            DrawUtils.drawImageScaled(texArr[4], x + width - rightWidth, y + height - bottomHeight, false, 0.0f, alphaF, scaleBottomX, scaleRightY); 
            DrawUtils.drawImageScaled(texArr[6], x + cornerLeftX, y + height - bottomHeight, false, 0.0f, alphaF, scaleTopX, scaleRightY); 

            if (scaleCenterX > 0.0f) 
            { 
                DrawUtils.drawImageScaled(texArr[1], x + leftWidth, cornerTopY + y, false, 0.0F, alphaF, scaleCenterX, scaleLeftY);  
                DrawUtils.drawImageScaled(texArr[5], x + leftWidth, y + height - bottomHeight, false, 0.0F, alphaF, scaleCenterX, scaleRightY); 
            }
            if (scaleCenterY > 0.0f) 
            { 
                DrawUtils.drawImageScaled(texArr[7], x + cornerLeftX, y + topHeight, false, 0.0F, alphaF, scaleTopX, scaleCenterY); 
                DrawUtils.drawImageScaled(texArr[3], x + width - rightWidth, y + topHeight, false, 0.0F, alphaF, scaleBottomX, scaleCenterY); 
            }
            // The centre appears only when it exists and both middles are positive.
            if (texArr[8] != -1 && scaleCenterX > 0.0f && scaleCenterY > 0.0f) 
            { 
                DrawUtils.drawImageScaled(texArr[8], x + leftWidth, y + topHeight, false, 0.0F, alphaF, scaleCenterX, scaleCenterY); 
            }
        }
    }
    
 
    public static int countLines(String text, int fontIndex, int width, int margin) 
    {
        // Wraps to the width minus twice the margin; a null result from Font.wrapLines counts as
        // one line.
        int[] lines = Font.wrapLines(width - (margin << 1), text, fontIndex);
        return (lines != null) ? lines.length : 1;
    }
	
    
    /**
     * Returns entry 12, which drawFrame9 treats as the bottom cap size.
     */
    public static int getPanelInset(int[] frame) 
    {
        return frame[12];
    }


    public static void createAreas() 
    {
    	// Places a fixed 300 by 114 menu at the top left, an info area to its right, and a bottom
    	// strip 52 high. The list fills the space between them, starting at the larger of the menu
    	// bottom and BurstlyManager.computeMargin(8). At height 480 the strip starts at 428, so a
    	// list at y 114 is 314 high.
    	int gameWidth = GameConfig.cachedWidth;
    	int gameHeight = GameConfig.cachedHeight;
    	
        menuArea = new Rect(0, 0, 300, 114);
        infoArea = new Rect(menuArea.getRight(), 0, gameWidth - menuArea.getRight(), menuArea.height);
        bottomArea = new Rect(0, gameHeight - 52, gameWidth, 52);
        int y = Math.max(menuArea.getBottom(), BurstlyManager.computeMargin(8));
        listArea = new Rect(0, y, gameWidth, bottomArea.y - y);
    }

    
    // Animated sprite: one of eight frames chosen by the current time.
    public static void drawSprite(int x, int y) 
    {
        // Divides the clock by 100 and keeps three bits, cycling textures 1243 to 1250.
        TextureManager.draw(((int) (Clock.currentTime() / 100L) & 0x7) + 1243, x, y);
    }
	
    
    public static int panelHeight() 
    {
        return Font.ascent[12] + 94 + 16;
    }

    
    public static int getRightEdge(int[] frameTiles) 
    {
        return frameTiles[4] + frameTiles[6] - TextureManager.getHeight(frameTiles[1]);
    }

   
    public static void restoreClip() 
    {
    	// Peeks before popping to read the saved clip; needs a matching earlier drawClipped.
    	Bounds saved = (Bounds) clipState.peek();
        clipState.pop();
        Graphics.setClip(saved.left, saved.top, saved.width, saved.height);
    }
    
    
}
