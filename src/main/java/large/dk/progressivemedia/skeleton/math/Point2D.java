/*
 * Holds a mutable pair of double coordinates.
 */
package large.dk.progressivemedia.skeleton.math;

public final class Point2D {

	public double x;

	public double y;

	public Point2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

}
