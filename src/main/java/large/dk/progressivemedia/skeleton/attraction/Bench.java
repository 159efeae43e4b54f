/*
 * Entity of type 6 with a seats count; isType also accepts base type 0.
 */
package large.dk.progressivemedia.skeleton.attraction;

public final class Bench extends Entity
{
	public int seats = 0;

	public Bench()
	{
	}

	@Override
	public final int getType()
	{
		return 6;
	}

	@Override
	public final boolean isType(int type)
	{
		return type == 6 || super.isType(type);
	}
}
