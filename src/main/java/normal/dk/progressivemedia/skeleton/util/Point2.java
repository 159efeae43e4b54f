/*
 * Mutable 2D float vector: set, add and subtract change this instance in place, while difference
 * builds a new Point2 of a minus b and leaves both inputs unchanged.
 */
package normal.dk.progressivemedia.skeleton.util;

public final class Point2
{
	public float x;

	public float y;

	public Point2()
	{
		x = 0.0f;
		y = 0.0f;
	}

	public Point2(final float x, final float y)
	{
		this.x = x;
		this.y = y;
	}

	public Point2(final Point2 src)
	{
		x = src.x;
		y = src.y;
	}

	public final void set(final float x, final float y)
	{
		this.x = x;
		this.y = y;
	}

	public final void set(final Point2 src)
	{
		x = src.x;
		y = src.y;
	}

	public final float length()
	{
		return (float) Math.sqrt(x * x + y * y);
	}

	public static Point2 difference(final Point2 a, final Point2 b)
	{
		return new Point2(a.x - b.x, a.y - b.y);
	}

	public final void add(final Point2 vec2)
	{
		x += vec2.x;
		y += vec2.y;
	}

	public final void subtract(final Point2 vec2)
	{
		x -= vec2.x;
		y -= vec2.y;
	}

	/**
	 * Skips the square root that length takes, which is enough for comparing magnitudes; (3, 4)
	 * gives 25 here and 5 from length.
	 */
	public final float lengthSquared()
	{
		return x * x + y * y;
	}

	/**
	 * Direction of the vector in radians, from atan2(y, x).
	 */
	public final float angle()
	{
		return (float) Math.atan2(y, x);
	}
}
