/*
 * Ride subclass reporting type 2 and sub-type 8 with node ids, node costs, start and end nodes and
 * a route length; isType chains through Ride, so it matches 2, 7 and 0.
 */
package large.dk.progressivemedia.skeleton.attraction;

public final class Path extends Ride
{
	public int[] nodeIds;
	public float[] nodeCosts;
	public int startNode = 0;
	public int endNode = 0;
	public int routeLength = 0;

	public Path()
	{
	}

	@Override
	public final int getType()
	{
		return 2;
	}

	@Override
	public final boolean isType(int type)
	{
		return type == 2 || super.isType(type);
	}

	@Override
	public final int getSubType()
	{
		return 8;
	}
}
