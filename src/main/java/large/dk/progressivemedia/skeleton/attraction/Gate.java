/*
 * Entity of type 5 holding a gate index, an open flag and openedBy and closedBy values that start
 * at -1; isType also accepts base type 0.
 */
package large.dk.progressivemedia.skeleton.attraction;

public final class Gate extends Entity
{
	public int gateIndex = 0;
	/**
	 * Gate open/closed state.
	 */
	public boolean open = true;
	public int openedBy = -1;
	public int closedBy = -1;

	/**
	 * Instantiates a new Gate.
	 */
	public Gate()
	{
	}

	@Override
	public final int getType()
	{
		return 5;
	}

	@Override
	public final boolean isType(int type)
	{
		return type == 5 || super.isType(type);
	}
}
