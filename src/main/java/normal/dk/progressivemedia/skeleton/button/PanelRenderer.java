/*
 * Static drawing helpers for UI panels, with layout rectangles for the screen. The 9-slice and
 * 3-slice frame drawers take int arrays holding frame ids followed by border sizes, and derive
 * stretch and squeeze scales from the requested size. Sprite helpers scale a frame in 16.16 fixed
 * point and correct for its origin; text helpers measure, wrap and align strings through
 * FontMetrics and GraphicsCanvas. drawClipped and restoreClip share a stack of saved clips and
 * must be called in nested pairs. initLayout fills the shared Rect fields, which stay null until
 * it or refreshLayout runs.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.burstlyads.BurstlyManager;
import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.scene.ObjectStack;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.util.DrawUtils;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.util.FixedPoint;

public final class PanelRenderer
{
    /**
     * Saved clips, last in first out; each drawClipped pushes one and each restoreClip pops one.
     */
    private static ObjectStack clipStack = new ObjectStack();
    /**
     * Arrays in drawFrame9Slice layout: nine frame ids, then four border sizes.
     */
    public static int[] panelFrameIds =
    {
        239, 240, 241, 242, 243, 244, 245, 246, 247, 11, 10, 11, 10
    };
    public static int[] buttonFrameIds =
    {
        250, 251, 252, 253, 254, 255, 256, 257, 258, 11, 10, 11, 10
    };
    public static int[] tabFrameIds =
    {
        259, 260, 261, 262, 263, 264, 265, 266, 267, 16, 16, 16, 16
    };
    /**
     * The center entry is -1, so drawFrame9Slice takes the center size from frames 1 and 7 and
     * skips drawing the center.
     */
    public static int[] sliderFrameIds =
    {
        268, 269, 270, 271, 272, 273, 274, 275, -1, 26, 27, 26, 27
    };
    /**
     * Seven-entry frame arrays that differ only in their first entry.
     */
    public static int[] iconIdsA =
    {
        276, 279, 280, 121, 82, 22, 79
    };
    public static int[] iconIdsB =
    {
        277, 279, 280, 121, 82, 22, 79
    };
    public static int[] iconIdsC =
    {
        278, 279, 280, 121, 82, 22, 79
    };
    /**
     * Built by initLayout and null before it runs.
     */
    public static Rect headerRect;
    public static Rect iconRect;
    public static Rect footerRect;
    public static Rect bodyRect;
    /**
     * Three frames, then left width, edge height and right width, as drawFrame3Slice reads them.
     */
    public static int[] labelFrameIds =
    {
        284, 285, 286, 28, 31, 28, 31
    };
    
    
    /**
     * Adds one gap of FontMetrics.flags between each pair of lines: line height 20, gap 4 and
     * three lines give 60 + 8 = 68. A count of 0 or 1 adds no gap.
     */
    public static int linesHeight(int fontID, int count)
    {
        int retVal;
        retVal = FontMetrics.lineHeight[fontID] * count;
        retVal += count > 1 ? (count - 1) * FontMetrics.flags[fontID] : 0;
        return retVal;
    }

    /**
     * Entry 12, which drawFrame9Slice uses as the bottom border size; the array needs at least 13
     * entries.
     */
    public static int getFrameExtentY(int[] frameIds)
    {
        int index = 6 << 1;
        return frameIds[index];
    }

    /**
     * scale is 16.16 fixed point, and scaleX and scaleY pick the anchor as a fraction of the
     * scaled size. For a 40-pixel frame at scale 131072 (2.0), the scaled width is 80, so scaleX
     * 0.5 shifts left by 40 (centering) and 1.0 shifts left by 80, on top of the scaled origin
     * offset.
     */
    public static void drawScaled(int frameId, int x, int y, int scale, float scaleX, float scaleY)
    {
        int texW = TextureManager.getWidth(frameId);
        int texH = TextureManager.getHeight(frameId);
        int scaledW = FixedPoint.multiply(texW * 65536, scale) >> 16;
        int scaledH = FixedPoint.multiply(texH * 65536, scale) >> 16;
        int offX = FixedPoint.multiply(TextureManager.getOriginX(frameId) * 65536, scale) >> 16;
        int offY = FixedPoint.multiply(TextureManager.getOriginY(frameId) * 65536, scale) >> 16;
        x += offX - (int)(scaledW * scaleX);
        y += offY - (int)(scaledH * scaleY);
        TextureManager.drawFrameScaled(frameId, x, y, scale);
    }
    
    /**
     * Draws the frame centered on the point at full color.
     */
    public static void drawSprite(int frameId, int x, int y, int param60, int scale)
    {
        int color = 255;
        drawSpriteFramed(frameId, x, y, color, scale, null, 0);
    }

    public static void refreshLayout()
    {
        initLayout();
    }

    /**
     * Padding is added above and below: 68 + 2 × 5 = 78 for padding 5.
     */
    public static int linesHeightPadded(int fontID, int count, int padding)
    {
        int retVal;
        retVal = linesHeight(fontID, count);
        retVal += padding << 1;
        return retVal;
    }

    /**
     * Saves the current clip, then clips to the requested rectangle intersected with it. With an
     * old clip of (0,0,320,480), a request of x=-10 and w=50 gives x 0 and width min(40, 320) =
     * 40. A request starting at x=400 clamps x to 320 and the width to 0, so nothing draws. Every
     * call must be matched by restoreClip.
     */
    public static void drawClipped(int x, int y, int width, int height)
    {
        ClipRect oldClip = new ClipRect();
        oldClip.height = GraphicsCanvas.getClipHeight();
        oldClip.width = GraphicsCanvas.getClipWidth();
        oldClip.x = GraphicsCanvas.getClipX();
        oldClip.y = GraphicsCanvas.getClipY();
        clipStack.push(oldClip);
        int newX = GameUtils.clampInt(x, oldClip.x, oldClip.x + oldClip.width);
        int newY = GameUtils.clampInt(y, oldClip.y, oldClip.y + oldClip.height);
        int newW = Math.min(x - newX + width, (oldClip.x + oldClip.width) - newX);
        int clipY = oldClip.y;
        int newH = Math.min(y - newY + height, (oldClip.height + clipY) - newY);
        GraphicsCanvas.setClip(newX, newY, newW, newH);
    }

    /**
     * At least 32 wide before 16 is added, so null or short text gives 48.
     */
    public static int labelWidth(String text)
    {
        int preferredWidth = 32;
        if(text != null)
        {
            int textWidth = FontMetrics.measureWidth(text, 12);
            preferredWidth = Math.max(32, textWidth);
        }
        return preferredWidth + 16;
    }

    /**
     * Centers the scaled frame on the point after applying its scaled origin; with scale 65536 a
     * 30-pixel frame shifts left by 15.
     */
    public static void drawSpriteFramed(int frameId, int x, int y, int color, int scale, int[] param100, int param120)
    {
        int texW = TextureManager.getWidth(frameId);
        int texH = TextureManager.getHeight(frameId);
        int scaledW = FixedPoint.multiply(texW * 65536, scale) >> 16;
        int scaledH = FixedPoint.multiply(texH * 65536, scale) >> 16;
        int offX = FixedPoint.multiply(TextureManager.getOriginX(frameId) * 65536, scale) >> 16;
        int offY = FixedPoint.multiply(TextureManager.getOriginY(frameId) * 65536, scale) >> 16;
        x += offX - (scaledW >> 1);
        y += offY - (scaledH >> 1);
        TextureManager.drawFrameUniform(frameId, x, y, false, 0, color, scale);
    }

    /**
     * The cursor is drawn 24 below the top at the horizontal center. The centered text ends 4
     * above the bottom, offset by the line height of font 11 even though it is drawn in font 12.
     */
    public static void drawLabel(String text, int x, int y)
    {
        int color = 255;
        int labelWidth = labelWidth(text);
        int labelHeight = getLabelHeight();
        drawFrame9Slice(panelFrameIds, color, x, y, labelWidth, labelHeight);
        int cursorX = x + (labelWidth >> 1);
        int cursorY = y + 8 + 16;
        drawAnimatedCursor(cursorX, cursorY);
        if(text != null)
        {
            int textX = x + (labelWidth >> 1);
            int textY = (y + labelHeight) - 4;
            textY -= FontMetrics.lineHeight[11];
            drawText(text, 12, textX, textY, true, false);
        }
    }

    /**
     * Content is inset by padding on every side. centerVertical shifts it down by half the spare
     * height, measured with wrappedHeight at zero padding. Alignment 0 and 1 go to
     * GraphicsCanvas.drawWrappedText with its last flag false or true; any other value
     * right-aligns line by line here.
     */
    public static void drawWrappedText(String text, int font, int x, int y, int width, int height, int padding, int alignment, boolean centerVertical)
    {
        int innerX = x + padding;
        int innerY = y + padding;
        int innerWidth = width - (padding << 1);
        int innerHeight = height - (padding << 1);
        if(centerVertical)
        {
            int textHeight = wrappedHeight(text, font, innerWidth, 0);
            innerY += (innerHeight - textHeight) >> 1;
        }
        if(alignment == 0)
        {
            GraphicsCanvas.drawWrappedText(innerX, innerY, innerWidth, innerHeight, text, font, 0, 1024, false);
        }
        else
        {
            if(alignment == 1)
            {
                GraphicsCanvas.drawWrappedText(innerX, innerY, innerWidth, innerHeight, text, font, 0, 1024, true);
            }
            else
            {
                // right-aligned text, laid out line by line
                int len = text.length();
                int idx = 0;
                // Last top y at which a full line plus its gap still fits inside the area.
                int maxY = (innerY + innerHeight) - (FontMetrics.lineHeight[font] + FontMetrics.flags[font] - 1);
                boolean canAddText = false;
                boolean skipping = true;
                int blankLines = 0;
                // Newlines before the first text are skipped. After text, only the second and
                // later consecutive newlines add a blank line, because drawing a line already
                // advances y.
                while((idx < len) && (innerY < maxY))
                {
                    switch(text.charAt(idx))
                    {
                        case '\n':
                            if(!skipping && (blankLines > 0))
                            {
                                innerY += FontMetrics.lineHeight[font] + FontMetrics.flags[font];
                                if(innerY > maxY)
                                {
                                    return;
                                }
                            }
                            blankLines++;
                            idx++;
                            break;
                        // Spaces are consumed without drawing, so a line never starts with a
                        // space.
                        case ' ':
                            idx++;
                            break;
                        // idx is not advanced here; the drawing block below consumes the
                        // characters.
                        default:
                            blankLines = 0;
                            canAddText = true;
                            break;
                    }
                    if(canAddText)
                    {
                        skipping = false;
                        // Number of characters from idx that fit the width, clamped to the end of
                        // the text.
                        int maxEnd = FontMetrics.countFittingChars(innerWidth, font, text, idx) + idx;
                        if(maxEnd > len)
                        {
                            maxEnd = len;
                        }
                        int breakPos = -1;
                        int scanPos;
                        // Stops at the first newline; otherwise keeps the last space seen, so the
                        // break falls at the last space that fits.
                        for(scanPos = idx; scanPos < maxEnd; scanPos++)
                        {
                            if(text.charAt(scanPos) == '\n')
                            {
                                breakPos = scanPos;
                                break;
                            }
                            if(text.charAt(scanPos) == ' ')
                            {
                                breakPos = scanPos;
                            }
                        }
                        // Cuts at the fit limit when the text ends there, no usable break was
                        // found, or the limit lands on a space. For "hello world" with 8
                        // characters fitting, the space at 5 is kept and "hello" is drawn.
                        if((scanPos >= len) || (breakPos <= 0) || (text.charAt(scanPos) == ' '))
                        {
                            breakPos = scanPos;
                        }
                        // Breaks at or past 1024 are capped, and setting len to 0 ends the loop
                        // after this line.
                        if(breakPos >= 1024)
                        {
                            len = 0;
                            breakPos = 1024;
                        }
                        String lineText = text.substring(idx > breakPos ? breakPos : idx, breakPos);
                        // The line is drawn so its measured width ends at the inner right edge.
                        GraphicsCanvas.drawString((innerX + innerWidth) - FontMetrics.measureWidth(lineText, font), innerY, lineText, font);
                        innerY = FontMetrics.lineHeight[font] + FontMetrics.flags[font] + innerY;
                        canAddText = false;
                        idx = breakPos;
                    }
                }
                if((idx >= len) || (text.charAt(idx) == ' '))
                {
                    int nextIdx = idx + 1;
                }
            }
        }
    }

    /**
     * countWrappedLines narrows the width by twice the padding, and padding << 1 is doubled again
     * by linesHeightPadded; padding 3 narrows the width by 6 and adds 12 to the height.
     */
    public static int wrappedHeight(String text, int font, int width, int padding)
    {
        int lines = countWrappedLines(text, font, width, padding);
        return linesHeightPadded(font, lines, padding << 1);
    }

    /**
     * Entry 10, which drawFrame9Slice uses as the top border size.
     */
    public static int getFrameBottom(int[] frameIds)
    {
        int index = 5 << 1;
        return frameIds[index];
    }

    /**
     * Centering subtracts half the measured width or half the line height from the given point.
     */
    public static void drawText(String text, int font, int x, int y, boolean centerX, boolean centerY)
    {
        int xPos = x;
        int yPos = y;
        if(centerX)
        {
            int textWidth = FontMetrics.measureWidth(text, font);
            xPos = x - (textWidth >> 1);
        }
        if(centerY)
        {
            int textHeight = FontMetrics.lineHeight[font];
            yPos = y - (textHeight >> 1);
        }
        GraphicsCanvas.drawString(xPos, yPos, text, font);
    }

    // frameIds: left, middle and right frames, then left width, edge height and right width
    public static void drawFrame3Slice(int[] frameIds, int alpha, int x, int y, int width)
    {
        int leftWidth = frameIds[3];
        int edgeHeight = frameIds[4];
        int rightWidth = frameIds[5];
        // A positive middle keeps the caps at natural scale and stretches the middle: width 100,
        // caps 10 each and a 4-pixel middle texture give a scale of 20. Otherwise each cap
        // squeezes to half the width, so width 16 with a 10-wide cap gives 0.8, and the middle is
        // skipped.
        int midWidth = width - (leftWidth + rightWidth);
        float xScaleLeft;
        float xScaleRight;
        float xScaleMid;
        if(midWidth > 0)
        {
            xScaleMid = ((float)midWidth) / TextureManager.getWidth(frameIds[1]);
            xScaleLeft = 1.0F;
            xScaleRight = 1.0F;
        }
        else
        {
            xScaleLeft = width * 0.5F / leftWidth;
            xScaleRight = width * 0.5F / rightWidth;
            xScaleMid = 0.0F;
        }
        // A width of zero or less gives no positive cap scale, and nothing is drawn.
        if(xScaleLeft > 0.0F)
        {
            int leftExtent = (int)(leftWidth * xScaleLeft);
            // Caps narrower than their slot shift right to end at the slot edge; offsetY
            // bottom-aligns every piece to the edge height.
            int leftOffset = (int)((leftWidth - TextureManager.getWidth(frameIds[0])) * xScaleLeft);
            int offsetY = edgeHeight - TextureManager.getHeight(frameIds[0]);
            int midScale = (int)(65536.0F * xScaleMid);
            TextureManager.drawFrameFull(frameIds[0], x + leftOffset, y + offsetY, false, 0, alpha, (int)(xScaleLeft * 65536.0F), 65536);
            TextureManager.drawFrameFull(frameIds[2], x + width - (int)(rightWidth * xScaleRight), y + offsetY, false, 0, alpha, (int)(xScaleRight * 65536.0F), 65536);
            if(xScaleMid > 0.0F)
            {
                TextureManager.drawFrameFull(frameIds[1], x + leftExtent, y + offsetY, false, 0, alpha, midScale, 65536);
            }
        }
    }

    public static int countWrappedLines(String text, int font, int width, int padding)
    {
        // computeLineBreaks returning null is counted as one line.
        int[] lines = FontMetrics.computeLineBreaks(width - (padding << 1), text, font);
        return lines != null ? lines.length : 1;
    }

    // frameIds: nine frames (clockwise from top-left, center last), then left, top, right and bottom border sizes
    public static void drawFrame9Slice(int[] frameIds, int alpha, int x, int y, int width, int height)
    {
        int centerTexId = 8;
        int centerTexW, centerTexH;
        // Without a center frame, the center size comes from the top edge's width and the left
        // edge's height, and no center is drawn.
        if(frameIds[centerTexId] != -1)
        {
            centerTexW = TextureManager.getWidth(frameIds[centerTexId]);
            centerTexH = TextureManager.getHeight(frameIds[centerTexId]);
        }
        else
        {
            centerTexW = TextureManager.getWidth(frameIds[1]);
            centerTexH = TextureManager.getHeight(frameIds[7]);
        }
        int drawW = frameIds[9];
        int drawH = frameIds[10];
        int srcW = frameIds[11];
        int srcH = frameIds[12];
        // A positive middle keeps the borders at natural scale and stretches the edges: width 100,
        // borders 20 and 20 and a 10-wide center give scaleX 6.0. Otherwise the borders shrink to
        // half the width each, so width 30 with a 20 left border gives 0.75.
        int midW = width - (drawW + srcW);
        int midH = height - (drawH + srcH);
        float scaleX, scaleDrawW, scaleSrcW;
        if(midW > 0)
        {
            scaleX = (float)midW / centerTexW;
            scaleDrawW = 1.0F;
            scaleSrcW = 1.0F;
        }
        else
        {
            scaleX = 0.0F;
            scaleDrawW = width * 0.5F / drawW;
            scaleSrcW = width * 0.5F / srcW;
        }
        float scaleY, scaleDrawH, scaleSrcH;
        if(midH > 0)
        {
            scaleDrawH = 1.0F;
            scaleSrcH = 1.0F;
            scaleY = (float)midH / centerTexH;
        }
        else
        {
            scaleDrawH = height * 0.5F / drawH;
            scaleSrcH = height * 0.5F / srcH;
            scaleY = 0.0F;
        }
        // A zero or negative width or height leaves a border scale of zero or less, and nothing is
        // drawn.
        if((scaleDrawW > 0.0F) && (scaleDrawH > 0.0F))
        {
            // Alpha 0–255 maps to 0–1, so 128 gives about 0.5.
            float alphaF = alpha / 255.0F;
            float offsetX = drawW * scaleDrawW;
            float offsetY = drawH * scaleDrawH;
            float offsetRightX = srcW * scaleSrcW;
            float offsetRightY = srcH * scaleSrcH;
            // Corner textures smaller than the border are shifted by the scaled difference so they
            // meet the edge pieces.
            float cornerPosX = scaleDrawW * (drawW - TextureManager.getWidth(frameIds[0]));
            float cornerPosY = scaleDrawH * (drawH - TextureManager.getHeight(frameIds[0]));
            DrawUtils.drawImageRegion(frameIds[0], x + cornerPosX, y + cornerPosY, false, 0.0F, alphaF, scaleDrawW, scaleDrawH);
            DrawUtils.drawImageRegion(frameIds[2], x + width - offsetRightX, y + cornerPosY, false, 0.0F, alphaF, scaleSrcW, scaleDrawH);
            DrawUtils.drawImageRegion(frameIds[4], x + width - offsetRightX, y + height - offsetRightY, false, 0.0F, alphaF, scaleSrcW, scaleSrcH);
            DrawUtils.drawImageRegion(frameIds[6], x + cornerPosX, y + height - offsetRightY, false, 0.0F, alphaF, scaleDrawW, scaleSrcH);
            if(scaleX > 0.0F)
            {
                DrawUtils.drawImageRegion(frameIds[1], x + offsetX, cornerPosY + y, false, 0.0F, alphaF, scaleX, scaleDrawH);
                DrawUtils.drawImageRegion(frameIds[5], x + offsetX, y + height - offsetRightY, false, 0.0F, alphaF, scaleX, scaleSrcH);
            }
            if(scaleY > 0.0F)
            {
                DrawUtils.drawImageRegion(frameIds[7], x + cornerPosX, y + offsetY, false, 0.0F, alphaF, scaleDrawW, scaleY);
                DrawUtils.drawImageRegion(frameIds[3], x + width - offsetRightX, y + offsetY, false, 0.0F, alphaF, scaleSrcW, scaleY);
            }
            if((frameIds[centerTexId] != -1) && (scaleX > 0.0F) && (scaleY > 0.0F))
            {
                DrawUtils.drawImageRegion(frameIds[centerTexId], x + offsetX, y + offsetY, false, 0.0F, alphaF, scaleX, scaleY);
            }
        }
    }

    /**
     * Font 12's line height plus 56: a 20-pixel line gives 76.
     */
    public static int getLabelHeight()
    {
        int height = FontMetrics.lineHeight[12];
        return height + 48 + 8;
    }

    public static void drawAnimatedCursor(int baseX, int baseY)
    {
        // eight-frame animation, one frame every 100 ms
        int animFrame = 1243 + ((int)(Logger.currentTime() / 100L) & 7);
        TextureManager.drawFrame(animFrame, baseX, baseY);
    }

    /**
     * Reads entries 4 and 6, so the array needs at least seven entries.
     */
    public static int getFrameRightEdge(int[] frameIds)
    {
        int idxDrawW = 2 << 1;
        int idxSrcW = 3 << 1;
        int drawW = frameIds[idxDrawW];
        int srcW = frameIds[idxSrcW];
        int centerTexW = TextureManager.getHeight(frameIds[1]);
        drawW += srcW - centerTexW;
        return drawW;
    }
    
    public static void restoreClip()
    {
        // Restores the clip saved by the most recent unmatched drawClipped.
        ClipRect oldClip = (ClipRect)clipStack.peek();
        clipStack.pop();
        GraphicsCanvas.setClip(oldClip.x, oldClip.y, oldClip.width, oldClip.height);
    }

    public static void initLayout()
    {
        // The header is a fixed 150×57 block at the top left, and the icon strip fills the rest of
        // that row.
        headerRect = new Rect(0, 0, 150, 57);
        iconRect = new Rect(headerRect.getRight(), 0, GameConfig.screenWidth - headerRect.getRight(), headerRect.height);
        // The footer is 26 tall at the bottom: y 454 on a 480-high screen.
        footerRect = new Rect(0, GameConfig.screenHeight - 26, GameConfig.screenWidth, 26);
        // The body starts below whichever is lower, the header or the banner height, and ends at
        // the footer.
        int bodyTop = Math.max(headerRect.getBottom(), BurstlyManager.getBannerHeightPx(4));
        bodyRect = new Rect(0, bodyTop, GameConfig.screenWidth, footerRect.y - bodyTop);
    }
}
