/*
 * Entity of type 8 holding a Territory, a slot, a variant and a highlight flag; isType also
 * accepts base type 0.
 */
package large.dk.progressivemedia.skeleton.attraction;

import large.dk.progressivemedia.skeleton.building.Territory;

public final class Sign extends Entity
{
	public Territory territory;
	public int slot;
	public int variant;
	public boolean highlighted;

	@Override
	public final int getType()
	{
		return 8;
	}

	@Override
	public final boolean isType(int type)
	{
		return type == 8 || super.isType(type);
	}
}
