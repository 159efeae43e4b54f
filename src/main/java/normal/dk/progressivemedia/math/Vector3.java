/*
 * Mutable 3D vector whose arithmetic methods change the receiver in place and return it for
 * chaining; interpolate instead returns a new vector. Matrix2.lookAt builds camera axes from
 * normalize and cross, and transform applies a column-major Matrix2 to this point with a
 * perspective divide.
 */
package normal.dk.progressivemedia.math;

import android.opengl.Matrix;

public final class Vector3 {

    public float x;
    public float y;
    public float z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3(Vector3 other) {
        this.copyFrom(other);
    }

    public Vector3 set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vector3 copyFrom(Vector3 source) {
        this.x = source.x;
        this.y = source.y;
        this.z = source.z;
        return this;
    }

    // Length of the vector between (0,0,0) and (x,y,z).
    public float length() {
        return Matrix.length(x, y, z);
    }

    public float lengthSquared() {
        return x * x + y * y + z * z;
    }

    /**
     * A zero-length vector is left unchanged instead of being divided by zero, so the result can
     * still be zero.
     */
    public void normalize() {
        float len = this.length();
        if (len != 0) {
            this.x = this.x / len;
            this.y = this.y / len;
            this.z = this.z / len;
        }
    }


    public Vector3 add(Vector3 other) {
        this.x += other.x;
        this.y += other.y;
        this.z += other.z;

        return this;
    }

    public Vector3 subtract(Vector3 other) {
        this.x -= other.x;
        this.y -= other.y;
        this.z -= other.z;

        return this;
    }

    public Vector3 scale(float scale) {
        this.x *= scale;
        this.y *= scale;
        this.z *= scale;

        return this;
    }

    /**
     * Replaces this with this × other, e.g. (1,0,0) × (0,1,0) gives (0,0,1). The old z needs no
     * saving because it is only read before being overwritten.
     */
    public Vector3 cross(Vector3 other) {
        // Remember initial x and y.
        float cx = this.x;
        float cy = this.y;
        this.x = this.y * other.z - this.z * other.y;
        this.y = this.z * other.x - cx * other.z;
        this.z = cx * other.y - cy * other.x;
        return this;
    }

    public float dot(Vector3 other) {
        return (this.x * other.x) + (this.y * other.y) + (this.z * other.z);
    }

    /**
     * lerp 0 leaves this unchanged, 1 lands on end, and values outside 0..1 extrapolate.
     */
    public Vector3 lerp(Vector3 end, float lerp) {
        this.x += (end.x - this.x) * lerp;
        this.y += (end.y - this.y) * lerp;
        this.z += (end.z - this.z) * lerp;

        return this;
    }

    // Smoothstep interpolation between start and end.
    public static Vector3 interpolate(Vector3 start, Vector3 end, float f) {
        // Eases f as 3f² − 2f³ before the linear blend: 0.25 becomes 0.15625 and 0.5 stays 0.5. f
        // is not clamped.
        f = f * f * (3.0f - 2.0f * f);
        return new Vector3(
                start.x + (end.x - start.x) * f,
                start.y + (end.y - start.y) * f,
                start.z + (end.z - start.z) * f);
     }

    //W is used here to divide the current point because we are assuming 4D perspective
    public void transform( Matrix2 matrix )
    {
        float tx =
                matrix.values[ 0 ] * x +
                        matrix.values[ 4 ] * y +
                        matrix.values[ 8 ] * z +
                        matrix.values[ 12 ];

        float ty =
                matrix.values[ 1 ] * x +
                        matrix.values[ 5 ] * y +
                        matrix.values[ 9 ] * z +
                        matrix.values[ 13 ];

        float tz =
                matrix.values[ 2 ] * x +
                        matrix.values[ 6 ] * y +
                        matrix.values[ 10 ] * z +
                        matrix.values[ 14 ];

        // For an affine matrix the bottom row is 0,0,0,1 and invW is 1. If the w sum is 0, Java
        // float division gives infinity and the coordinates become infinite or NaN.
        float invW = 1.0f / (
                matrix.values[ 7 ] * y +
                        matrix.values[ 3 ] * x +
                        matrix.values[ 11 ] * z +
                        matrix.values[ 15 ]);

        this.x = tx * invW;
        this.y = ty * invW;
        this.z = tz * invW;
    }

    public String toString() { return "{" + this.x + ", " + this.y + ", " + this.z + "}"; }
}
