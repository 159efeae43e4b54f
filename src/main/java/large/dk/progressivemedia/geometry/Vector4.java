/*
 * Holds four floats in one array; the constructor stores w, x, y, z at indices 0 through 3.
 */
package large.dk.progressivemedia.geometry;

public final class Vector4 {
    public float[] values = new float[4];

    public Vector4() {
    }

    public Vector4(float w, float x, float y, float z) {
        values[0] = w;
        values[1] = x;
        values[2] = y;
        values[3] = z;
    }
}
