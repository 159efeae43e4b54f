/*
 * Stores the scale and scaled size that FlowScroller writes during layout. It overrides the
 * display-size and combined-scale getters to return those stored values, using the same scale for
 * x and y.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.util.FixedMath;

/**
 * A cell whose rendered size is driven by the carousel through scale, displayWidth and displayHeight.
 */
public class CarouselItem extends Cell
{
	public int scale;
	public int minScale;
	public int maxScale;
	public int displayWidth;
	public int displayHeight;

	public CarouselItem()
	{
		super( 0, 0, 0, 0 );
		resetScale();
	}

	public CarouselItem( int width, int height )
	{
		super( 0, 0, width, height );
		resetScale();
	}

	private void resetScale()
	{
		scale = FixedMath.ONE;
		minScale = FixedMath.ONE;
		maxScale = FixedMath.ONE;
		// -1 marks a size that has not been computed yet; FlowScroller's layoutItems replaces it.
		displayWidth = -1;
		displayHeight = -1;
	}

	@Override
	public final int getDisplayWidth()
	{
		return displayWidth;
	}

	@Override
	public final int getDisplayHeight()
	{
		return displayHeight;
	}

	@Override
	public final int getCombinedScaleX()
	{
		return scale;
	}

	@Override
	public final int getCombinedScaleY()
	{
		return scale;
	}

	@Override
	public void destroy()
	{
		super.destroy();
	}
}
