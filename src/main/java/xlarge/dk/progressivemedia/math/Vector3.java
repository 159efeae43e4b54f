/*
 * Mutable three-component float vectors for 3D math. Most operations change the receiver and
 * return it so calls can be chained, while smoothStep and the copy constructor build new vectors.
 * Transforming uses the column-major layout of Matrix4.
 */
package xlarge.dk.progressivemedia.math;

import android.opengl.Matrix;

public final class Vector3
{
    public float x;
    public float y;
    public float z;

    public Vector3()
    {
    }

    public Vector3(Vector3 vector3)
    {
        copy(vector3);
    }

    /**
     * @return smoothstep interpolation between start and end for t.
     */
    public static Vector3 smoothStep(Vector3 start, Vector3 end, float t)
    {
        // Eases t before the linear blend; t is not clamped. Example: t 0.25 becomes 0.0625 * 2.5
        // = 0.15625, while 0.5 stays 0.5.
        t = t * t * (3.0f - 2.0f * t);
        return new Vector3(start.x + t * (end.x - start.x), start.y + t * (end.y - start.y), start.z + t * (end.z - start.z));
    }

    /** A zero-length vector is left unchanged. */
    public void normalize()
    {
        float f = length();
        if(f != 0.0F)
        {
            x /= f;
            y /= f;
            z /= f;
        }
    }

    public float lengthSquared()
    {
        return x * x + y * y + z * z;
    }
    public float length()
    {
        // Uses android.opengl.Matrix.length, the square root of the sum of squares.
        return Matrix.length(x, y, z);
    }

    public Vector3 set(float f, float f1, float f2)
    {
        x = f;
        y = f1;
        z = f2;
        return this;
    }

    public float dot(Vector3 vector3)
    {
        return x * vector3.x + y * vector3.y + z * vector3.z;
    }

    public Vector3 copy(Vector3 vector3)
    {
        x = vector3.x;
        y = vector3.y;
        z = vector3.z;
        return this;
    }

    /** Transforms this point by the matrix, including the perspective divide. */
    public void transform(Matrix4 matrix4)
    {
        // Column-major: entry 12 to 14 add the translation, and entries 3, 7, 11 and 15 form the w
        // row.
        float newX = matrix4.values[0] * x + matrix4.values[4] * y + matrix4.values[8] * z + matrix4.values[12];
        float newY = matrix4.values[1] * x + matrix4.values[5] * y + matrix4.values[9] * z + matrix4.values[13];
        float newZ = matrix4.values[2] * x + matrix4.values[6] * y + matrix4.values[10] * z + matrix4.values[14];
        // If w is zero the float division gives infinity and the components become infinite or
        // NaN.
        float invW = 1.0F / (matrix4.values[3] * x + matrix4.values[7] * y + matrix4.values[11] * z + matrix4.values[15]);
        x = newX * invW;
        y = newY * invW;
        z = newZ * invW;
    }

    /**
     * Moves this toward the given vector by factor t in place; t = 0 keeps this, t = 1 gives the
     * other.
     */
    public Vector3 lerp(Vector3 other, float t)
    {
        // t outside 0 to 1 extrapolates past either end.
        x += t * (other.x - x);
        y += t * (other.y - y);
        z += t * (other.z - z);
        return this;
    }

    public Vector3 cross(Vector3 other)
    {
        // The components are computed into locals first because each one reads the original x, y
        // and z; crossing a vector with itself gives zero.
        float newX = y * other.z - z * other.y;
        float newY = z * other.x - x * other.z;
        float newZ = x * other.y - y * other.x;
        x = newX;
        y = newY;
        z = newZ;
        return this;
    }

    public Vector3 subtract(Vector3 vector3)
    {
        x -= vector3.x;
        y -= vector3.y;
        z -= vector3.z;
        return this;
    }

    public Vector3 add(Vector3 vector3)
    {
        x += vector3.x;
        y += vector3.y;
        z += vector3.z;
        return this;
    }

    @Override
    public String toString()
    {
        return (new StringBuilder()).append("{").append(x).append(", ").append(y).append(", ").append(z).append("}").toString();
    }

    public Vector3 scale(float f)
    {
        x *= f;
        y *= f;
        z *= f;
        return this;
    }

    public Vector3(float f, float f1, float f2)
    {
        x = f;
        y = f1;
        z = f2;
    }
}
