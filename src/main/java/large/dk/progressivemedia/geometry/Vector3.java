/*
 * Mutable three-component float vector. Most operations change this instance and return it so
 * calls can chain, while smoothStep returns a new vector. transform applies a Matrix4 including
 * the perspective divide.
 */
package large.dk.progressivemedia.geometry;

import android.opengl.Matrix;

public final class Vector3 {
    public float x, y, z;

    public Vector3() {
    }

    public Vector3(float px, float py, float pz) {
        x = px;
        y = py;
        z = pz;
    }

    public Vector3(Vector3 source) {
        copy(source);
    }

    /**
     * t is eased with t²(3 − 2t) before interpolating, so 0.25 becomes 0.15625 and 0.5 stays 0.5.
     * t is not clamped, and values outside 0..1 extrapolate beyond a or b.
     */
    public static Vector3 smoothStep(Vector3 a, Vector3 b, float t) {
        t = t * t * (3.0f - 2.0f * t);
        float rx = a.x + t * (b.x - a.x);
        float ry = a.y + t * (b.y - a.y);
        float rz = a.z + t * (b.z - a.z);
        return new Vector3(rx, ry, rz);
    }

    public final float length() {
        return Matrix.length(x, y, z);
    }

    public final Vector3 scale(float factor) {
        x *= factor;
        y *= factor;
        z *= factor;
        return this;
    }

    public final Vector3 set(float px, float py, float pz) {
        x = px;
        y = py;
        z = pz;
        return this;
    }

    public final Vector3 add(Vector3 other) {
        x += other.x;
        y += other.y;
        z += other.z;
        return this;
    }

    /**
     * Moves this toward target by the fraction alpha: 0 leaves it unchanged, and 1 makes it equal
     * to target.
     */
    public final Vector3 lerp(Vector3 target, float alpha) {
        x += (target.x - x) * alpha;
        y += (target.y - y) * alpha;
        z += (target.z - z) * alpha;
        return this;
    }

    /**
     * Treats the vector as a point with w=1, multiplies it by the column-major matrix and divides
     * by the resulting w, which is 1 for affine matrices. A w of 0 makes the components infinite
     * or NaN.
     */
    public final void transform(Matrix4 matrix) {
        float nx = matrix.values[0] * x + matrix.values[4] * y + matrix.values[8] * z + matrix.values[12];
        float ny = matrix.values[1] * x + matrix.values[5] * y + matrix.values[9] * z + matrix.values[13];
        float nz = matrix.values[2] * x + matrix.values[6] * y + matrix.values[10] * z + matrix.values[14];
        float nw = matrix.values[3] * x + matrix.values[7] * y + matrix.values[11] * z + matrix.values[15];
        float invW = 1.0f / nw;
        x = nx * invW;
        y = ny * invW;
        z = nz * invW;
    }

    public final float lengthSquared() {
        return x * x + y * y + z * z;
    }

    public final Vector3 subtract(Vector3 other) {
        x -= other.x;
        y -= other.y;
        z -= other.z;
        return this;
    }

    public final Vector3 copy(Vector3 source) {
        x = source.x;
        y = source.y;
        z = source.z;
        return this;
    }

    /**
     * A zero-length vector is left as it is instead of being divided by zero.
     */
    public final void normalize() {
        float len = length();
        if (len != 0.0f) {
            x /= len;
            y /= len;
            z /= len;
        }
    }

    /**
     * The results are held in temporaries because each component reads fields that would otherwise
     * already be overwritten.
     */
    public final Vector3 cross(Vector3 other) {
        float cx = y * other.z - z * other.y;
        float cy = z * other.x - x * other.z;
        float cz = x * other.y - y * other.x;
        x = cx;
        y = cy;
        z = cz;
        return this;
    }

    public final float dot(Vector3 other) {
        return x * other.x + y * other.y + z * other.z;
    }

    @Override
    public final String toString() {
        return "{" + x + ", " + y + ", " + z + "}";
    }
}
