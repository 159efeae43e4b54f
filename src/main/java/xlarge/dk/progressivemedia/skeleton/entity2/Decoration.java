package xlarge.dk.progressivemedia.skeleton.entity2;

import xlarge.dk.progressivemedia.skeleton.territory.Territory;

public final class Decoration extends Entity
{
	public Territory model;
	public int pose;
	public int variant;
	public boolean lit;
	
	public Decoration()
	{
		super();
	}
	
	@Override
	public final int getCategory()
	{
		return 8;
	}
	
	@Override
	public final boolean isCategory(int category)
	{
		// Matches 8, or falls through to Entity for the base category 0.
		return category == 8 || super.isCategory(category);
	}
}
