/*
 * Button that draws a horizontal three-part skin frame from tileIds, with a centred label and a
 * fixed-point alpha. The constructor points every StateButton image at tileIds[0]. It stores key
 * code 4 in soundId when the tiles include 235 or 288, and -1 otherwise. Touch or that key then
 * drives isTriggered on press and isHovered on release, and both are suppressed while
 * GameConfig.inputConsumed is set.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.input.KeyInput;
import xlarge.dk.progressivemedia.util.FixedMath;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;

public final class IconButton extends StateButton 
{

	
	public int[] tileIds = null;
	

	
	/**
	 * tileIds needs at least six entries: the constructor reads index 0, usesImage reads 0 to 2,
	 * and drawFrame3 reads 0 to 5.
	 */
	public IconButton(int[] tileIds, boolean hasFeedback, String label, int x, int y, int w) 
	{
		super(false, label, tileIds[0], tileIds[0], tileIds[0], -1, x, y);
		
		state = 3;

		fontId = 2;
		setLabel(label);
		
		overlayImage = -1;
		normalImage = tileIds[0];
		pressedImage = tileIds[0];
		idleImage = tileIds[0];
		heldImage = tileIds[0];
		
		// Must be set before soundId is chosen, because usesImage reads it.
		this.tileIds = tileIds;
		resumeOnRelease = false;
		
		currentScaleX = FixedMath.ONE;
		targetScaleX = FixedMath.ONE;
		currentScaleY = FixedMath.ONE;
		targetScaleY = FixedMath.ONE;
		
		currentAlpha = FixedMath.ONE;
		targetAlpha = FixedMath.ONE;
		
		// 0.5 in 16.16 fixed point, i.e. 32768.
		fadeStart = (int)(0.5f * 65536.0f);
		
		soundId = usesImage(235) || usesImage(288) ? 4 : -1;
		
		setWidth(w);
	}

	

	@Override
	public final boolean usesImage(int id) 
	{
		return tileIds != null && (tileIds[0] == id || tileIds[1] == id || tileIds[2] == id);
	}

	
	@Override
	public final void renderTree() 
	{
		int x = getAbsoluteX();
		int y = getAbsoluteY();
		
		// Culling treats (x, y) as the centre. With width 100, x = -49 gives 50 - 49 = 1 and
		// draws, while x = -51 gives -1 and skips.
		if((getWidth() >> 1) + x >= 0 && x - (getWidth() >> 1) < Graphics.designWidth && 
				(getHeight() >> 1) + y >= 0 && y - (getHeight() >> 1) < Graphics.designHeight) 
		{
			// Scales the fixed-point currentAlpha, where 65536 is opaque, to a 0-255 alpha.
			int alpha = FixedMath.multiply(currentAlpha, 16711680) >> 16;
			
			SkinRenderer.drawFrame3(tileIds, alpha, x, y, getWidth());
			
			if (label != null) 
			{
	            SkinRenderer.drawTextAligned(label, getFontId(), getCenterX(), getCenterY()+ labelOffset, true, true);
	        }				
		}
		
		// Runs even when the frame was culled.
		super.paintBase();
	}

	
	@Override
	public final boolean isTriggered() 
	{
		// Input is ignored while GameConfig.inputConsumed is set; a single touch inside or the bound key
		// triggers it.
		return !GameConfig.inputConsumed && (GestureTracker.isPressed() && isOnScreen() || hasSound() && KeyInput.isPressed(soundId));
	}

	
	@Override
	public final boolean isHovered() 
	{
		return !GameConfig.inputConsumed && !isHeld() && (isWithinBounds() || hasSound() && KeyInput.isReleased(soundId));
	}

	
	@Override
	public final int getInnerX() 
	{
		return getAbsoluteX();
	}

	
	@Override
	public final int getInnerY() 
	{
		return getAbsoluteY();
	}

	
	@Override
	protected final boolean isOnScreen() 
	{
		int x = getAbsoluteX();
		int y = getAbsoluteY();
		
		return GestureTracker.isPressedInside(x, y, x + getWidth(), y + getHeight());
	}

	
	@Override
	protected final boolean isWithinBounds() 
	{
		int x = getAbsoluteX();
		int y = getAbsoluteY();
		
		return GestureTracker.isReleasedInside(x, y, x + getWidth(), y + getHeight());
	}

	
}
