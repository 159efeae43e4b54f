/*
 * Mutable two-component float vector: difference returns a new vector, while add, subtract and set
 * change this one in place, so every holder of a shared vector sees those changes.
 */
package xlarge.dk.progressivemedia.skeleton.util;

public final class Vector2
{
	public float x, y;

	public Vector2()
	{
		this.x = 0;
		this.y = 0;
	}

	public Vector2(Vector2 value)
	{
		this.x = value.x;
		this.y = value.y;
	}

	public Vector2(float xValue, float yValue)
	{
		this.x = xValue;
		this.y = yValue;
	}

	public static Vector2 difference(Vector2 firstSub, Vector2 secondSub)
	{
		return new Vector2(firstSub.x - secondSub.x, firstSub.y - secondSub.y);
	}

	/**
	 * Skips the square root, which suits comparing distances; (3,4) gives 25 where length gives 5.
	 */
	public final float lengthSquared()
	{
		return (x * x) + (y * y);
	}

	public final float length()
	{
		return (float) Math.sqrt((x * x) + (y * y));
	}

	public final void subtract(Vector2 value)
	{
		this.x -= value.x;
		this.y -= value.y;
	}

	public final void add(Vector2 value)
	{
		this.x += value.x;
		this.y += value.y;
	}

	public final void set(float xValue, float yValue)
	{
		this.x = xValue;
		this.y = yValue;
	}

	public final void set(Vector2 value)
	{
		this.x = value.x;
		this.y = value.y;
	}
}
