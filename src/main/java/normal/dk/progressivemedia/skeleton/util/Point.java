/*
 * Holds a mutable pair of double coordinates set by the constructor.
 */
package normal.dk.progressivemedia.skeleton.util;

public final class Point {
	public double x;

	public double y;

	public Point(double x2, double y2) {
		x = x2;
		y = y2;
	}
}
