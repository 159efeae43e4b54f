package xlarge.dk.progressivemedia.skeleton.entity2;

public final class Shop extends Entity
{
	public int seats = 0;
	public int sales = 0;
	public int stock = 0;
	
	public Shop()
	{
		super();
	}
	
	@Override
	public final int getCategory()
	{
		return 3;
	}
	
	@Override
	public final boolean isCategory(int category)
	{
		// Matches 3, or falls through to Entity for the base category 0.
		return category == 3 || super.isCategory(category);
	}

	@Override
	public final int getMaxVisitors()
	{
		// A fixed cap of 12 visitors for every shop.
		return 12;
	}
}
