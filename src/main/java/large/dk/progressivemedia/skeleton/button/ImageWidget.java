/*
 * Draws one texture resource as a scene node sized from the texture's dimensions, and turns
 * touches on it into the node's event codes. Its absolute position is shifted back by the
 * texture's offsets, and drawing either keeps that shift or adds the offsets back, depending on
 * which constructor built it. Width and height follow the combined scale, so layout sees the drawn
 * size.
 */
package large.dk.progressivemedia.skeleton.button;

/**
 * A lightweight image node that renders a texture resource.
 * Supports optional parent-relative positioning.
 */
public final class ImageWidget extends SceneNode
{
	private int resId;
	/**
	 * True from the three-argument constructor, which draws at the offset-shifted position; false
	 * adds the texture offsets back, so drawing starts at the parent position plus x and y.
	 */
	private boolean offsetByParent;

	public ImageWidget(int resId, int posX, int posY)
	{
		super(posX, posY, large.dk.progressivemedia.render.TextureManager.getWidth(resId), large.dk.progressivemedia.render.TextureManager.getHeight(resId));
		this.resId = resId;
		offsetByParent = true;
	}

	/** Creates a non-offset image widget at a manual position. */
	public ImageWidget(int resId, int posX, int posY, boolean freeze)
	{
		// The freeze argument is not read; only the choice of constructor sets offsetByParent.
		super(posX, posY, large.dk.progressivemedia.render.TextureManager.getWidth(resId), large.dk.progressivemedia.render.TextureManager.getHeight(resId));
		this.resId = resId;
		this.offsetByParent = false;
	}

	@Override
	public final int getAbsoluteX()
	{
		SceneNode parentControl = this.parent;
		int parentX = (parentControl != null) ? parentControl.getAbsoluteX() : 0;
		// The reported left edge sits the texture's x offset to the left of the parent position
		// plus x.
		return (parentX + x) - large.dk.progressivemedia.render.TextureManager.getOffsetX(resId);
	}

	@Override
	public final int getAbsoluteY()
	{
		SceneNode parentControl = this.parent;
		int parentY = (parentControl != null) ? parentControl.getAbsoluteY() : 0;
		return (parentY + y) - large.dk.progressivemedia.render.TextureManager.getOffsetY(resId);
	}

	@Override
	public final int getWidth()
	{
		return large.dk.progressivemedia.util.FixedMath.multiply(width, getCombinedScaleX());
	}

	@Override
	public final int getHeight()
	{
		return large.dk.progressivemedia.util.FixedMath.multiply(height, getCombinedScaleY());
	}

	/** Updates the image resource id. */
	public final void setResId(int resId)
	{
		this.resId = resId;
	}

	@Override
	public final int updateAndGetEvent()
	{
		int state = super.updateAndGetEvent();

		// Only when the base update reports one of these two values does the image run its own hit
		// tests: the bounds test first with slot 0, then the other test with slot 1, each playing
		// its sound if one is set.
		if(state == 16777214 || state == 16777215)
		{
			if(hitTestBounds(resId, 0))
			{
				if(soundIds[0] != -1)
				{
					large.dk.progressivemedia.skeleton.sound.SoundManager.loadSlot(soundIds[0]);
				}

				state = eventCodes[0];
			}
			else if(hitTest(resId, 6))
			{
				if(soundIds[1] != -1)
				{
					large.dk.progressivemedia.skeleton.sound.SoundManager.loadSlot(soundIds[1]);
				}

				state = eventCodes[1];
			}
		}

		return state;
	}

	@Override
	public final void tickChildren()
	{
		int drawX = getAbsoluteX();
		int drawY = getAbsoluteY();

		if(!offsetByParent)
		{
			drawX += large.dk.progressivemedia.render.TextureManager.getOffsetX(resId);
			drawY += large.dk.progressivemedia.render.TextureManager.getOffsetY(resId);
		}

		large.dk.progressivemedia.render.TextureManager.draw(resId, drawX, drawY, getCombinedScaleX(), getCombinedScaleY());
		super.tickChildren();
	}

	@Override
	public final int getAbsoluteLeftPivoted()
	{
		// Returns the texture offset alone, not a screen position.
		return large.dk.progressivemedia.render.TextureManager.getOffsetX(resId);
	}

	@Override
	public final int getAbsoluteTopPivoted()
	{
		return large.dk.progressivemedia.render.TextureManager.getOffsetY(resId);
	}
}
