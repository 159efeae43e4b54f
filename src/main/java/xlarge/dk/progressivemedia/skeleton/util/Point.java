/*
 * Mutable pair of double coordinates, the point type LineSeries.addPoint stores.
 */
package xlarge.dk.progressivemedia.skeleton.util;

public final class Point {
    public double x;
    public double y;

    public Point(double d, double d2) {
        this.x = d;
        this.y = d2;
    }
}
