/*
 * A button drawn as a 3-slice from spriteIds, with an optional centered label. Its scale, value
 * and alpha fields all start at 1.0 in 16.16 fixed point. A press is a single touch inside its
 * screen box or a key press on state. A hover is a two-touch inside the box or a key release, but
 * not while the button is held. Both are ignored once GameConfig.inputConsumed is set. update
 * draws only when the button is roughly on screen, but always runs updateBase.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.input.KeyInput;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.util.FixedPoint;

public final class SpriteButton extends AnimatedButton
{
    public int[] spriteIds = null;

    public SpriteButton(int[] tinySpriteIds, boolean textColorA, String text, int x, int y, int width)
    {
        // All frame fields use the first sprite id, and the overlay is disabled with -1.
        super(false, text, tinySpriteIds[0], tinySpriteIds[0], tinySpriteIds[0], -1, x, y);
        animState = 3;
        fontId = 2;
        setLabel(text);
        overlayFrame = -1;
        baseFrame = tinySpriteIds[0];
        hoverFrame = tinySpriteIds[0];
        pressedFrame = tinySpriteIds[0];
        normalFrame = tinySpriteIds[0];
        spriteIds = tinySpriteIds;
        hasTrigger = false;
        curScaleX = 65536;
        targetScale = 65536;
        curScale = 65536;
        targetScaleX = 65536;
        value = 65536;
        targetAlpha = 65536;
        // 0.5 in 16.16 fixed point, that is 32768.
        dimAlpha = (int)(0.5F * 65536.0F);
        // Must follow the spriteIds assignment, since usesFrame reads it; state becomes 4 when the
        // array's frames include 235 or 288, and -1 otherwise.
        state = !usesFrame(235) && !usesFrame(288) ? -1 : 4;
        setWidth(width);
    }

    @Override
    public final boolean usesFrame(int charCode)
    {
        int code = charCode;
        // Only the first three entries, the frame ids, are checked; a null array gives false.
        return (spriteIds != null) && ((spriteIds[0] == code) || (spriteIds[1] == code) || (spriteIds[2] == code));
    }
    
    @Override
    protected final boolean isInside()
    {
        int posX = getScreenX();
        int posY = getScreenY();
        int left = posX;
        int top = posY;
        int right = getWidth() + posX;
        int bottom = getHeight() + posY;
        return GestureTracker.isSingleTouchInside(left, top, right, bottom);
    }

    @Override
    public final boolean isPressedInput()
    {
        // Key input counts only when hasInput holds, with state as the key code.
        return !GameConfig.inputConsumed
                && (GestureTracker.isSingleTouch() && isInside() || hasInput() && KeyInput.isPressed(state));
    }

    @Override
    protected final boolean containsScaled()
    {
        int startX = getScreenX();
        int startY = getScreenY();
        int endX = getWidth() + startX;
        int endY = getHeight() + startY;
        return GestureTracker.isTwoTouchInside(startX, startY, endX, endY);
    }

    @Override
    public final boolean isHoverInput()
    {
        // Returns false while the button is held, so a hover and a hold never report together.
        return !GameConfig.inputConsumed && !isHeldInput() && (containsScaled() || hasInput() && KeyInput.isReleased(state));
    }

    @Override
    public final int getOriginX()
    {
        int x;
        x = getScreenX();
        return x;
    }

    @Override
    public final int getOriginY()
    {
        int y;
        y = getScreenY();
        return y;
    }

    @Override
    public final void update()
    {
        int screenX = getScreenX();
        int screenY = getScreenY();
        // Drawing is culled when the box of half the size around the screen point is entirely
        // outside the design area.
        if(((getWidth() >> 1) + screenX >= 0) && (screenX - (getWidth() >> 1) < GraphicsCanvas.designWidth) && ((getHeight() >> 1) + screenY >= 0) && (screenY - (getHeight() >> 1) < GraphicsCanvas.designHeight))
        {
            // 16711680 is 255.0 in 16.16 fixed point
            int alphaValue = FixedPoint.multiply(value, 16711680) >> 16;
            PanelRenderer.drawFrame3Slice(spriteIds, alphaValue, screenX, screenY, getWidth());
            if(label != null)
            {
                PanelRenderer.drawText(label, getFontId(), getCenterX(), getCenterY() + textOffset, true, true);
            }
        }
        super.updateBase();
    }
}
