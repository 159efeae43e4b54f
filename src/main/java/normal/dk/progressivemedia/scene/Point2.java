/*
 * Holds a mutable pair of float coordinates, starting at zero.
 */
package normal.dk.progressivemedia.scene;

public final class Point2
{
	public float x;
	public float y;

	public Point2()
	{
		this.x = 0;
		this.y = 0;
	}
}
