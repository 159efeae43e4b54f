/*
 * Entity of type 7 holding ride data: capacity, count and timer arrays of length 4, id, target,
 * weight and offset arrays that start null, an anchor, and position and velocity vectors.
 */
package large.dk.progressivemedia.skeleton.attraction;

import large.dk.progressivemedia.skeleton.math.Vector2;

public class Ride extends Entity
{
	public Vector2 anchor = new Vector2();
	public int mode = 0;
	public int[] capacities = new int[4];
	public int[] counts = new int[4];
	public int[] timers = new int[4];
	public int[] ids = null;
	public int[] targets = null;
	public float[] weights = null;
	public float[] offsets = null;
	public int index = 0;
	public int count = 0;
	public int tickCount = 0;
	public int level = 0;
	public int flags = 0;
	public int lastIndex = -1;
	public large.dk.progressivemedia.geometry.Vector3 position = new large.dk.progressivemedia.geometry.Vector3(0.0F, 0.0F, 0.0F);
	public large.dk.progressivemedia.geometry.Vector3 velocity = new large.dk.progressivemedia.geometry.Vector3(0.2F, -1.0F, 1.0F);
	public float range = 300.0F;
	public int capacity = 0;

	public Ride()
	{
	}

	@Override
	public int getType()
	{
		return 7;
	}

	/**
	 * Chains to Entity, so a Ride matches 7 and 0, and subclasses check their own type first.
	 */
	@Override
	public boolean isType(int type)
	{
		return type == 7 || super.isType(type);
	}
}
