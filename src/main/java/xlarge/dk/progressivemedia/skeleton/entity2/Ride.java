package xlarge.dk.progressivemedia.skeleton.entity2;

import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;

/**
 * Category 1, a room: ParkManager numbers rooms 1 (its lists, build rows and server types). Every
 * ride, Track and Queue included, also answers isCategory(7); those two override the category.
 */
public class Ride extends Entity
{
	public Vector2 tracker = new Vector2();
	public int riderCount = 0;
	public int[] seatIndexes = new int[4];
	public int[] queueTimes = new int[4];
	public int[] loadCounts = new int[4];
	public int[] nodeIds = null;
	public int[] nodeIndexes = null;
	public float[] nodeX = null;
	public float[] nodeY = null;
	public int nodeCount = 0;
	
	
	
	public int seatCount = 0;
	public int queueLength = 0;
	public int spawnTimer = 0;
	
	public int lastSeat = 0;
	public int targetSeat = -1;
	public Vector3 position = new Vector3(0,0,0);
	public Vector3 direction = new Vector3(0.2f,-1,1);
	//speeds
	public float maxSpeed = 300;
	public int capacity = 0;
	public int queueStart = 0;
	public int queueEnd = 0;
	public int queueSpacing = 0;
	public int queueCapacity = 0;
	public int queueOverflow = 0;
	public int queueDelay = 0;
	public int queueMax = 0;
	public int pathLength = 0;
	public int soundId = 0;
	public int iconId = 0;
	public int animId = 0;
	public int extraFlags = 0;
	public int baseCapacity = 0;
	public int capacityPerLevel = 0;
	
	public Ride() {	}

	//Category
	@Override
	public int getCategory()
	{
		return 1;
	}
	
	@Override
	public boolean isCategory(int category)
	{
		// Matches 7, or falls through to Entity for the base category 0.
		return category == 7 || super.isCategory(category);
	}
}
