/*
 * A ride with category 2 that still matches 7 and 0 through Ride and Entity, and that caps
 * visitors at 8 where the base returns -1.
 */
package xlarge.dk.progressivemedia.skeleton.entity2;

public final class Track extends Ride
{
	public int startIndex = 0;
	public int endIndex = 0;
	public int segmentCount = 0;

	public int[] pathNodes;
	public float[] pathWeights;
	
	public Track()
	{
		super();
	}

	@Override
	public final int getCategory()
	{
		return 2;
	}
	
	@Override
	public final boolean isCategory(int category)
	{
		return category == 2 || super.isCategory(category);
	}

	@Override
	public final int getMaxVisitors()
	{
		return 8;
	}
}
