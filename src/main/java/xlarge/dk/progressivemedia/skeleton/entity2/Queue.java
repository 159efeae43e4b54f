/*
 * A ride that reports category 4 and still matches 7 and 0 through Ride and Entity. Its state and
 * timer come from the inherited fields only when a staff building is linked to it.
 */
package xlarge.dk.progressivemedia.skeleton.entity2;

import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.territory.StaffBuilding;

public final class Queue extends Ride
{
	public int waitTime = 0;
	public int maxWait = 0;

	public short headCount = 0;
	public short tailCount = 0;
	public short midCount = 0;

	public float spacing = 0.08f;
	public int maxQueue = 3;
	
	public Queue()
	{
		super();
	}
	
	@Override
	public final int getCategory()
	{
		return 4;
	}
	
	@Override
	public final boolean isCategory(int category)
	{
		return category == 4 || super.isCategory(category);
	}

	@Override
	public final int getState()
	{
		// Scans every staff building. If any has a config.subObjects equal to this queue's
		// subObjects, the inherited stateCode is returned; otherwise waitTime is. With no staff
		// buildings the loop is skipped, so waitTime is returned.
		for(int i = 0; i < ParkSession.getStaffCount(); i++)
		{
			StaffBuilding staff = ParkSession.getStaff(i);
			if(subObjects == staff.config.subObjects)
			{
				return stateCode;
			}
		}
		
		return waitTime;
	}
	
	@Override
	public final int getTimer()
	{
		// Uses the same staff match as getState, choosing stateTimer on a match and maxWait
		// otherwise.
		for(int i = 0; i < ParkSession.getStaffCount(); i++)
		{
			StaffBuilding staff = ParkSession.getStaff(i);
			if(subObjects == staff.config.subObjects)
			{
				return stateTimer;
			}
		}
		
		return maxWait;
	}
}
