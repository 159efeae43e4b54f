package xlarge.dk.progressivemedia.skeleton.entity2;

public final class Sign extends Entity
{
	public int slotIndex = 0;
	public boolean visibleText = true;

	public int textIndex = -1;
	public int fontIndex = -1;
	
	public Sign()
	{
		super();
	}

	@Override
	public final int getCategory()
	{
		return 5;
	}
	
	@Override
	public final boolean isCategory(int category)
	{
		// Matches 5, or falls through to Entity for the base category 0.
		return category == 5 || super.isCategory(category);
	}
}
