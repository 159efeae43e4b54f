/*
 * A plain holder of four floats, zero until set by the four-argument constructor.
 */
package xlarge.dk.progressivemedia.math;

public final class Vector4
{
    public float values[] = new float[4];

    public Vector4()
    {
    }

    public Vector4(float f, float f1, float f2, float f3)
    {
        values[0] = f;
        values[1] = f1;
        values[2] = f2;
        values[3] = f3;
    }
}
