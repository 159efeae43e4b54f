package large.dk.progressivemedia.skeleton.button;

/**
 * A generic carousel item used in the CarouselView.
 */
public class CarouselItem extends Box
{
	/** The current animated scale. */
	public int currentScale;

	/** The minimum allowed scale. */
	public int minScale;

	/** The fitted scale used when the item fills the viewport. */
	public int fitScale;

	/** The last computed scaled width. */
	public int scaledWidth;

	/** The last computed scaled height. */
	public int scaledHeight;

	/** Creates an empty carousel item. */
	public CarouselItem()
	{
		super(0, 0, 0, 0);
		resetScale();
	}

	/** Creates a carousel item with a fixed size. */
	public CarouselItem(int width, int height)
	{
		super(0, 0, width, height);
		resetScale();
	}

	/**
	 * A scaled size of -1 means the size has not yet been computed by a layout pass.
	 */
	private void resetScale()
	{
		currentScale = 65536;
		minScale = 65536;
		fitScale = 65536;
		scaledWidth = -1;
		scaledHeight = -1;
	}

	/** Returns the last computed scaled width. */
	@Override
	public final int getScaledWidth()
	{
		return scaledWidth;
	}

	/** Returns the last computed scaled height. */
	@Override
	public final int getScaledHeight()
	{
		return scaledHeight;
	}

	/** Returns the current combined X scale. */
	@Override
	public final int getCombinedScaleX()
	{
		return currentScale;
	}

	/** Returns the current combined Y scale. */
	@Override
	public final int getCombinedScaleY()
	{
		return currentScale;
	}

	@Override
	public void dispose()
	{
		super.dispose();
	}
}
