/*
 * Adds ride-only data to Ride as public fields, which the reader fills, and answers the two type
 * queries as type 1.
 */
package large.dk.progressivemedia.skeleton.attraction;

/**
 * A ride's definition: the Ride fields plus what only rides have, in the order ParkManager reads
 * them after the shared ones: sort keys, the rider skeleton and the board, exit, start, run and
 * stop animations of a ride cycle and the motion type.
 */
public final class BuildingData extends Ride
{
	public int sortA;
	public int sortB;
	public int weight;
	public int riderSkeletonId;
	public int maxLevel;
	public int boardAnimId;
	public int exitAnimId;
	public int startAnimId;
	public int runAnimId;
	public int stopAnimId;
	public int motionType;
	public int sellValue;

	/**
	 * A ride is type 1; as a Ride isType also accepts 7.
	 */
	@Override
	public final int getType()
	{
		return 1;
	}

	@Override
	public final boolean isType(int type)
	{
		// Type 1 is checked first; any other type is decided by Ride.
		return type == 1 || super.isType(type);
	}
}
