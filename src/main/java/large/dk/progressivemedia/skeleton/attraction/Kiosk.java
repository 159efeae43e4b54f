/*
 * Entity reporting type 3 and sub-type 12 with stock, sales and capacity counters; isType also
 * accepts base type 0.
 */
package large.dk.progressivemedia.skeleton.attraction;

public final class Kiosk extends Entity
{
	public int stock = 0;
	public int sales = 0;
	public int capacity = 0;

	public Kiosk()
	{
	}

	@Override
	public final int getType()
	{
		return 3;
	}

	@Override
	public final boolean isType(int type)
	{
		return type == 3 || super.isType(type);
	}
    @Override
	public final int getSubType()
	{
		return 12;
	}
}
