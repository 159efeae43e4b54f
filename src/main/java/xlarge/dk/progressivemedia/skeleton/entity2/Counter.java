package xlarge.dk.progressivemedia.skeleton.entity2;

public final class Counter extends Entity
{
	public int count = 0;
	
	public Counter()
	{
		super();
	}
	
	@Override
	public final int getCategory()
	{
		return 6;
	}
	
	@Override
	public final boolean isCategory(int category)
	{
		// Matches 6, or falls through to Entity for the base category 0.
		return category == 6 || super.isCategory(category);
	}
}
