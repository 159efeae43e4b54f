package large.dk.progressivemedia.skeleton.attraction;

import large.dk.progressivemedia.skeleton.game2.StateInGame;

public final class Stall extends Ride
{
	/** Queue length returned when no staff building matches this stall. */
	public int defaultQueued = 0;
	/** Busy count returned when no staff building matches this stall. */
	public int defaultBusy = 0;
	public short discount = 0;
	public short surcharge = 0;
	public short bonus = 0;
	public float rate = 0.08F;
	public int staffLimit = 3;

	public Stall()
	{
	}

	/**
	 * Type id 4; as a Ride it also accepts 7.
	 */
	@Override
	public final int getType()
	{
		return 4;
	}

	@Override
	public final boolean isType(int type)
	{
		return type == 4 || super.isType(type);
	}

	/**
	 * Returns the stall's queue length, using the shared value when a staff building
	 * with the same sub-object id exists.
	 */
	@Override
	public final int getQueued() {
		for (int i = 0; i < StateInGame.getPersonCount(); i++) {
			large.dk.progressivemedia.skeleton.building.StaffBuilding staff = StateInGame.getPerson(i);
			if (this.subObjects == staff.buildingType.subObjects) {
				return this.queued;
			}
		}
		return this.defaultQueued;
	}

	/**
	 * Returns the stall's busy count, using the shared value when a staff building
	 * with the same sub-object id exists.
	 */
	@Override
	public final int getBusy() {
		for (int i = 0; i < StateInGame.getPersonCount(); i++) {
			large.dk.progressivemedia.skeleton.building.StaffBuilding staff = StateInGame.getPerson(i);
			if (this.subObjects == staff.buildingType.subObjects) {
				return this.busy;
			}
		}
		return this.defaultBusy;
	}
}
