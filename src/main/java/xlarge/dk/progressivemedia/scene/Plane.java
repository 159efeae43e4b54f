/*
 * Plane kept as a normal and an offset d, where normal·p = d for points p on it. The two-vector
 * constructor uses the normal as given, while setPlane normalizes the normal and divides d by the
 * same length. For example, (0, 0, 2) with d 6 becomes (0, 0, 1) with offset 3.
 */
package xlarge.dk.progressivemedia.scene;

import xlarge.dk.progressivemedia.math.Vector3;

public final class Plane
{
    public Vector3 normal;
    public float offset;

    public Plane()
    {
        this.normal = new Vector3();
        this.normal.set(0.0f, 0.0f, 0.0f);
        this.offset = 0.0f;
    }

    public Plane(Vector3 n, Vector3 point)
    {
        this.normal = new Vector3();
        this.normal.copy(n);
        this.offset = n.dot(point);
    }

    public final void setPlane(float nx, float ny, float nz, float d)
    {
        this.normal.set(nx, ny, nz);
        float len = 1.0f / this.normal.length();
        this.normal.scale(len);
        this.offset = len * d;
    }
}
