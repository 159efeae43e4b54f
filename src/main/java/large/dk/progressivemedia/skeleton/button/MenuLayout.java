/*
 * Static helpers that measure text and draw menu widgets, scaling nine-slice and three-part frames
 * to a target size. initRegions builds four screen regions from the screen size. clipToRegion
 * pushes the current clip onto a stack before narrowing it, and each call must be paired with
 * restoreClip, which pops it back in last-in, first-out order. Frame tables are plain int arrays:
 * nine-slice tables hold nine image ids followed by the left, top, right and bottom edge sizes at
 * indices 9 to 12. Three-part tables hold three image ids followed by left width, left height and
 * right width.
 */
package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.platform.ads.AdManager;
import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.scene.ObjectStack;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.SpriteDrawer;
import large.dk.progressivemedia.util.FixedMath;

/** Measures and draws UI widgets. */
public final class MenuLayout {

    /**
     * These stay null until initRegions or restoreState runs.
     */
    public static Rect headerRegion;
    public static Rect sidebarRegion;
    public static Rect footerRegion;
    public static Rect contentRegion;

    // Clip rectangles saved by clipToRegion and restored by restoreClip
    private static ObjectStack state = new ObjectStack();

    /**
     * Indices 0 to 8 are the top-left, top, top-right, right, bottom-right, bottom, bottom-left,
     * left and center images, in the order drawNineSlice reads them; 9 to 12 are the edge sizes.
     */
    public static int[] buttonBgFrames = { 239, 240, 241, 242, 243, 244,
            245, 246, 247, 17, 15, 17, 15 };
    public static int[] buttonFocusFrames = { 250, 251, 252, 253, 254,
            255, 256, 257, 258, 17, 15, 17, 15 };
    public static int[] buttonPressFrames = { 259, 260, 261, 262, 263,
            264, 265, 266, 267, 25, 25, 25, 25 };
    /**
     * With no center piece, drawNineSlice takes the center width from frames[1] and the center
     * height from frames[7], and skips drawing the center.
     */
    public static int[] buttonDisabledFrames = { 268, 269, 270, 271, 272,
            273, 274, 275, -1 /* no center piece */, 40, 42, 40,
            42 };

    /**
     * Seven-entry tables matching the three-part layout: left, middle and right images, then left
     * width, left height and right width, with entry 6 read by getTextOffsetY.
     */
    public static int[] iconFramesA = { 276, 279, 280, 188, 128, 35, 123 };
    public static int[] iconFramesB = { 277, 279, 280, 188, 128, 35, 123 };
    public static int[] iconFramesC = { 278, 279, 280, 188, 128, 35, 123 };

    public static int[] labelFrames = { 284, 285, 286, 53, 57, 53, 57 };

    // ==========================================================

    // Height of the given number of text lines in the font
    public static int charSpan(int font, int count) {
        int base = FontTable.glyphHeight[font] * count;
        // Example: glyph height 10, kerning 2, count 3 gives 30 + 4 = 34; count 1 gives 10, and
        // count 0 gives 0.
        return count > 1 ? base + FontTable.kerning[font] * (count - 1) : base;
    }

    public static int measurePadded(int font, int count, int padding) {
        // Padding is added once above and once below.
        return charSpan(font, count) + (padding << 1);
    }

    public static int measureLabelWidth(String text) {
        int width = 50;
        if (text != null) {
            // Text is measured in font 12 and never counts as narrower than 50, so null or short
            // text gives 50 + 24 = 74.
            width = Math.max(50, FontTable.measureWidth(text, 12));
        }
        return width + 24;
    }

    public static int measureTextWidth(String text, int font, int maxWidth,
            int padding) {
        // Returns a height. The line count uses maxWidth narrowed by padding on both sides, but
        // measurePadded receives padding << 1 and doubles it again, so four times the padding is
        // added; padding 5 adds 20.
        return measurePadded(
                font,
                countLines(text, font, maxWidth, padding), (padding << 1));
    }

    // ==========================================================

    public static int getFrameEndX(int[] frames) {
        // Returns entry 10, which drawNineSlice uses as the top edge height.
        return frames[10];
    }

    public static void restoreState() {
        // Only the regions are rebuilt; the clip stack is left as it is.
        initRegions();
    }

    // Saves the current clip and narrows it to the given rectangle
    public static void clipToRegion(int x, int y, int w, int h) {
        // The current clip is saved before narrowing so that restoreClip can put it back exactly.
        Bounds state = new Bounds();
        state.height = TextRenderer.getClipH();
        state.width = TextRenderer.getClipW();
        state.x = TextRenderer.getClipX();
        state.y = TextRenderer.getClipY();
        MenuLayout.state.push(state);

        int restoredX = CommonUtils.clampInt(x, state.x, state.x + state.width);
        int restoredY = CommonUtils.clampInt(y, state.y, state.y + state.height);
        // The width shrinks by however far the start was moved right and is capped at the saved
        // clip's right edge. For a clip of 0 to 100 with x -10 moved to 0 and w 50, the width is
        // min(40, 100) = 40; x 80 with w 50 gives min(50, 20) = 20.
        int clampedW = Math.min((x - restoredX) + w, (state.x + state.width)
                - restoredX);
        int clampedH = Math.min((y - restoredY) + h, (state.y + state.height)
                - restoredY);
        TextRenderer.setClip(restoredX, restoredY, clampedW, clampedH);
    }

    // Draws a frame scaled by a 16.16 factor, anchored at the given fractions of its scaled size.
    public static void drawScaledFrame(int frameIndex, int startX, int endX, int intensity, float anchorX, float anchorY){

        int normalWidth = TextureManager.getWidth(frameIndex); int normalHeight = TextureManager.getHeight(frameIndex);
        // Example: an image 40 wide at scale 32768 (0.5) gives 20.
        int scaledWidth = FixedMath.multiply(normalWidth * 65536, intensity) >> 16; int scaledHeight = FixedMath.multiply(normalHeight * 65536, intensity) >> 16;
        // The texture offset is scaled too, then the anchor fraction of the scaled size is
        // subtracted. An anchor of 0.5 centers the image, and 0 puts its left or top edge at the
        // position; endX serves as the y coordinate.
        TextureManager.draw(frameIndex, ((FixedMath.multiply(TextureManager.getOffsetX(frameIndex) * 65536, intensity) >> 16) + startX) - (int)((float)scaledWidth * anchorX), (FixedMath.multiply(TextureManager.getOffsetY(frameIndex) * 65536, intensity) >> 16) + endX - (int)((float)scaledHeight * anchorY), intensity);

    }

    // Draws a scaled frame centered on the position at full alpha.
    public static void drawFrameCentered(int index, int startX, int endX, int intensity, int scale){

        drawFrameWithTint(index, startX, endX, 255, scale, null, 0);

    }

    // Draws a scaled frame centered on the position with the given alpha.
    public static void drawFrameWithTint(int index, int startX, int endX, int intensity, int scale, int[] minimumSize, int heightAdjustment){

        int normalWidth = TextureManager.getWidth(index); int normalHeight = TextureManager.getHeight(index);
        int scaledWidth = FixedMath.multiply(normalWidth * 65536, scale) >> 16; int scaledHeight = FixedMath.multiply(normalHeight * 65536, scale) >> 16;
        // Subtracting half the scaled size centers the image on the given point, which endX
        // supplies as its y coordinate.
        TextureManager.draw(index, ((FixedMath.multiply(TextureManager.getOffsetX(index) * 65536, scale) >> 16) + startX) - (scaledWidth >> 1), (FixedMath.multiply(TextureManager.getOffsetY(index) * 65536, scale) >> 16) + endX - (scaledHeight >> 1), false, 0, intensity, scale);

    }

    public static int getFrameHeight(int[] frames) {
        // Entry 12 is the bottom edge height in the nine-slice layout.
        return frames[12];
    }

    // Draws a titled bar with an animated cursor
    public static void drawLabelBar(String label, int x, int y) {
        int labelWidth = measureLabelWidth(label);
        int labelHeight = getLabelHeight();
        drawNineSlice(buttonBgFrames, 255, x, y, labelWidth, labelHeight);
        // The cursor is centered horizontally, 37 pixels below the bar's top.
        drawCursorAt(x + (labelWidth >> 1), 12 + 25 + y);

        if (label != null) {
            // The text is drawn in font 12 and centered on the bar, with its top placed font 11's
            // glyph height plus 6 above the bar's bottom.
            drawTextAligned(label, 12, x + (labelWidth >> 1), (y + labelHeight)
                    - FontTable.glyphHeight[11] - 6, true, false);
        }
    }

    // Draws text wrapped inside a padded box; alignments other than 0 and 1 right-align each line
    public static void drawWrappedText(String text, int font, int startX,
            int startY, int startWidth, int startHeight, int padding,
            int textAlign, boolean textVertical) {
        int viewX = startX + padding;
        int viewY = startY + padding;
        int viewWidth = startWidth - (padding << 1);
        // Example: width 100 with padding 8 leaves a 84-pixel view.
        int viewHeight = startHeight - (padding << 1);

        if (textVertical) {
            // Shifts take precedence below subtraction, so this adds half of the spare height; a
            // view 84 tall holding text 34 tall moves down 25.
            viewY += viewHeight - measureTextWidth(text, font, viewWidth, 0) >> 1;
        }

        if (textAlign == 0) {
            // This branch and the next differ only in the final flag passed to drawWrapped.
            TextRenderer.drawWrapped(viewX, viewY, viewWidth, viewHeight, text,
                    font, 0, 1024, false);
        } else if (textAlign == 1) {
            TextRenderer.drawWrapped(viewX, viewY, viewWidth, viewHeight, text,
                    font, 0, 1024, true);
        } else {
            int length = text.length();
            int idx = 0;
            int count = 0;
            boolean alignEnd = true;
            boolean newline = false;
            // maxY is the lowest top at which a whole line, glyph height plus kerning, still fits
            // inside the view.
            int maxY = viewY + viewHeight
                    - (FontTable.kerning[font] + FontTable.glyphHeight[font] - 1);
            int idx2;

            while (idx < length && viewY < maxY) {
                switch (text.charAt(idx)) {
                case '\n':
                    // A newline adds space only once a line has been drawn and only from the
                    // second newline in a row, because drawing a line already advanced viewY. So
                    // "\n\n" after a line leaves one blank line, and leading newlines add nothing.
                    if (!alignEnd && count > 0) {
                      viewY += FontTable.kerning[font]
                              + FontTable.glyphHeight[font];

                        if (viewY > maxY) {
                            return;
                        }
                    }

                    ++count;
                    ++idx;
                    break;
                case ' ':
                    // Spaces between lines are skipped, so a line never starts with a space.
                    ++idx;
                    break;
                // Any other character starts a line without being consumed.
                default:
                    newline = true;
                    count = 0;
                }

                if (newline) {
                    newline = false;
                    alignEnd = false;
                    idx2 = idx
                            + FontTable.fitCount(viewWidth, font, text, idx);

                    if (idx2 > length) {
                        idx2 = length;
                    }

                    int idx3 = -1;
                    int pos;

                    // The scan stops at the first newline; otherwise it remembers the last space,
                    // so the break falls at a word boundary.
                    for (pos = idx; pos < idx2; ++pos) {
                        if (text.charAt(pos) == '\n') {
                            idx3 = pos;
                            break;
                        }

                        if (text.charAt(pos) == ' ') {
                            idx3 = pos;
                        }
                    }

                    // The cut falls at the scan's end when it reached the end of the text, found
                    // no break at all, or stopped on a space. For example, with seven characters
                    // fitting from 0 in "hello world", the break is the space at 5 and the line is
                    // "hello".
                    if (pos >= length || idx3 <= 0
                            || text.charAt(pos) == ' ') {
                        idx3 = pos;
                    }

                    // The cut is capped at index 1024, and setting length to 0 ends the loop after
                    // this line, so text past that index is not drawn.
                    if (idx3 >= 1024) {
                        idx3 = 1024;
                        length = 0;
                    }

                    // If the cap leaves idx3 before idx, the line is empty.
                    String line = text.substring(idx > idx3 ? idx3 : idx, idx3);

                    TextRenderer.drawText(
                            (viewX + viewWidth) - FontTable.measureWidth(line, font),
                            viewY, line, font);
                    viewY += FontTable.kerning[font]
                            + FontTable.glyphHeight[font];
                    // Resumes at the break character, which the next pass consumes as a space or a
                    // newline.
                    idx = idx3;
                }
            }

            if (idx >= length || text.charAt(idx) == ' ') {
                ++idx;
            }
        }
    }

    // Draws a string, optionally centered on x and/or y.
    public static void drawTextAligned(String s, int font, int x, int y,
            boolean alignHorizontal, boolean alignVertical) {

        int startX = 0;

        if (alignHorizontal) {
            // Example: text 60 wide centered on x 100 starts at 70.
            startX = x - (FontTable.measureWidth(s, font) >> 1);
        } else {
            startX = x;
        }

        int startY = 0;

        if (alignVertical) {
            startY = y - (FontTable.glyphHeight[font] >> 1);
        } else {
            startY = y;
        }

        TextRenderer.drawText(startX, startY, s, font);
    }

    // Draws a three-part horizontal frame.
    public static void drawHorizontalFrames(int[] frames, int tintColor,
            int posX, int posY, int targetWidth) {
        int leftWidth = frames[3];
        int leftHeight = frames[4];
        int rightWidth = frames[5];
        // The middle piece fills whatever width the two caps leave.
        int availWidth = targetWidth - (leftWidth + rightWidth);

        float leftScale, rightScale;
        float midScale;

        if (availWidth > 0) {
            leftScale = 1.0f;
            rightScale = 1.0f;
            // Example: target 200 with caps of 20 each and a middle image 8 wide gives a middle
            // scale of 160 / 8 = 20.
            midScale = (float) availWidth
                    / TextureManager.getWidth(frames[1]);

        } else {
            // When the target is not wider than the caps, each cap shrinks to half the target and
            // the middle is hidden; target 30 with 20-pixel caps gives 0.75 each.
            leftScale = (targetWidth * 0.5f) / leftWidth;
            midScale = 0.0f;
            rightScale = (targetWidth * 0.5f) / rightWidth;
        }

        // A target width of zero or less makes leftScale zero or negative, so nothing is drawn.
        if (leftScale > 0.0f) {
            int scaledLeftW = (int) (leftWidth * leftScale);
            // When the image is smaller than the nominal cap size, these offsets push it to the
            // cap box's right and bottom edges. adjustY is not scaled because the vertical scale
            // stays at 65536.
            int adjustX = (int) ((leftWidth - TextureManager
                    .getWidth(frames[0])) * leftScale);
            int adjustY = leftHeight - TextureManager.getHeight(frames[0]);
            // Float scales are converted to 16.16 for TextureManager.draw.
            int sxLeft = (int) (65536 * leftScale);
            int sxMid = (int) (65536 * midScale);
            int sxRight = (int) (65536 * rightScale);

            TextureManager.draw(frames[0], posX + adjustX, posY + adjustY,
                    false, 0, tintColor, sxLeft, 65536);
            TextureManager.draw(frames[2],
                    posX + targetWidth - (int) (rightWidth * rightScale), posY
                            + adjustY, false, 0, tintColor, sxRight, 65536);

            if (midScale > 0.0f) {
                TextureManager.draw(frames[1], posX + scaledLeftW, posY
                        + adjustY, false, 0, tintColor, sxMid, 65536);
            }
        }
    }

    /**
     * Draws a 9-slice frame
     */
    public static void drawNineSlice(int[] frames, int alpha, int x, int y,
            int targetWidth, int targetHeight) {
        int width, height;

        // Stretch factors are computed against the center image's size, or against the top and
        // left edge images when there is no center.
        if (frames[8] != -1) {
            width = TextureManager.getWidth(frames[8]);
            height = TextureManager.getHeight(frames[8]);
        } else {
            width = TextureManager.getWidth(frames[1]);
            height = TextureManager.getHeight(frames[7]);
        }

        int leftW = frames[9];
        int topH = frames[10];
        int rightW = frames[11];
        int bottomH = frames[12];

        int centerW = targetWidth - (leftW + rightW);
        int centerH = targetHeight - (topH + bottomH);

        float hScale, leftScale, rightScale;
        float vScale, topScale, bottomScale;

        // Each axis is handled like drawHorizontalFrames: edges keep scale 1 and the middle
        // stretches, or, when the target is too small, the edges shrink to half each and the
        // middle is hidden.
        if (centerW > 0) {
            hScale = (float) centerW / width;
            leftScale = 1.0f;
            rightScale = 1.0f;
        } else {
            hScale = 0.0f;
            leftScale = (targetWidth * 0.5f) / leftW;
            rightScale = (targetWidth * 0.5f) / rightW;
        }

        if (centerH > 0) {
            vScale = (float) centerH / height;
            topScale = 1.0f;
            bottomScale = 1.0f;
        } else {
            vScale = 0.0f;
            topScale = (targetHeight * 0.5f) / topH;
            bottomScale = (targetHeight * 0.5f) / bottomH;
        }

        // Nothing is drawn when either target dimension is zero or less.
        if (leftScale > 0.0f && topScale > 0.0f) {
            // Alpha from 0 to 255 is mapped to a 0 to 1 color factor.
            float color = alpha / 255.0f;

            float scaledLeftW = leftW * leftScale;
            float scaledTopH = topH * topScale;
            float scaledRightW = rightW * rightScale;
            float scaledBottomH = bottomH * bottomScale;

            // Offsets align smaller corner images to the edges of their corner box, scaled like
            // the corner.
            float adjustX = leftScale
                    * (leftW - TextureManager.getWidth(frames[0]));
            float adjustY = topScale
                    * (topH - TextureManager.getHeight(frames[0]));

            // The four corners are drawn first, each scaled on both axes by its own edge scales.
            SpriteDrawer.drawSprite(frames[0], x + adjustX, y + adjustY, false,
                    0.0f, color, leftScale, topScale);
            SpriteDrawer.drawSprite(frames[2], x + targetWidth
                    - scaledRightW, y + adjustY, false, 0.0f, color,
                    rightScale, topScale);
            SpriteDrawer.drawSprite(frames[4], x + targetWidth
                    - scaledRightW, y + targetHeight - scaledBottomH, false,
                    0.0f, color, rightScale, bottomScale);
            SpriteDrawer.drawSprite(frames[6], x + adjustX, y
                    + targetHeight - scaledBottomH, false, 0.0f, color,
                    leftScale, bottomScale);

            // The top and bottom edges stretch horizontally between the corners; they are drawn
            // only when there is a middle span.
            if (hScale > 0.0f) {
                SpriteDrawer.drawSprite(frames[1], x + scaledLeftW, y + adjustY,
                        false, 0.0f, color, hScale, topScale);
                SpriteDrawer.drawSprite(frames[5], x
                        + scaledLeftW, y + targetHeight - scaledBottomH, false,
                        0.0f, color, hScale, bottomScale);
            }

            // The left and right edges stretch vertically between the corners.
            if (vScale > 0.0f) {
                SpriteDrawer.drawSprite(frames[7], x + adjustX,
                        y + scaledTopH, false, 0.0f, color, leftScale, vScale);
                SpriteDrawer.drawSprite(frames[3], x + targetWidth
                        - scaledRightW, y + scaledTopH, false, 0.0f, color,
                        rightScale, vScale);
            }

            // The center needs a center image and a middle span on both axes.
            if (frames[8] != -1 && hScale > 0.0f && vScale > 0.0f) {
                SpriteDrawer.drawSprite(frames[8], x + scaledLeftW, y
                        + scaledTopH, false, 0.0f, color, hScale, vScale);
            }
        }
    }

    public static int countLines(String text, int font, int maxWidth,
            int padding) {
        // The wrap width excludes padding on both sides, and a null result counts as one line.
        int[] lines = FontTable.wrapText(maxWidth - (padding << 1), text, font);
        return lines != null ? lines.length : 1;
    }

    // Cycles through eight cursor frames, advancing every 100 elapsed ticks
    public static void drawCursorAt(int posX, int posY) {
        TextureManager
                .draw((((int) (LevelManager.currentTime() / 100L) & 7) + 1243),
                        posX, posY);
    }

    public static int getTextOffsetY(int[] frames) {
        // Adds the left height and entry 6, then subtracts the middle image's height.
        return frames[4] + frames[6]
                - TextureManager.getHeight(frames[1]);
    }

    public static void initRegions() {
        headerRegion = new Rect(0, 0, 225, 85);
        // The sidebar fills the rest of the top row beside the header, at the header's height.
        sidebarRegion = new Rect(headerRegion.getRight(), 0,
                GameConfig.screenWidth - headerRegion.getRight(),
                headerRegion.height);
        // The footer is a 41-pixel strip across the screen's bottom; on a screen 800 tall its top
        // is 759.
        footerRegion = new Rect(0, GameConfig.screenHeight - 41,
                GameConfig.screenWidth, 41);
        // Content starts below the header or 6 dp down, whichever is larger, and ends at the
        // footer's top.
        int gap = Math.max(headerRegion.getBottom(),
                AdManager.dpToPixels(6));
        contentRegion = new Rect(0, gap, GameConfig.screenWidth,
                footerRegion.top - gap);
    }

    // Restores the clip saved by clipToRegion
    public static void restoreClip() {
        // Peek, then pop, restores the most recently saved clip, so nested clips unwind in order.
        Bounds state = (Bounds) MenuLayout.state.peek();
        MenuLayout.state.pop();
        TextRenderer.setClip(state.x, state.y, state.width, state.height);
    }

    public static int getLabelHeight() {
        // Example: a font 12 glyph height of 20 gives 74 + 20 + 12 = 106.
        return 74 + FontTable.glyphHeight[12] + 12;
    }
}
