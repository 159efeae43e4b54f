/*
 * Column-major 4x4 float matrices for OpenGL, stored in the 16-element layout that
 * android.opengl.Matrix reads and writes, so index 12 to 14 hold the translation. Factory methods
 * build fresh matrices that start from identity and set only the entries they need. Mutating
 * methods either rebuild the whole matrix (rotate, scale, translate) or combine it with another
 * (multiply, premultiply). The multiply, premultiply and rotate methods go through static scratch
 * arrays that every instance shares, so they must not run at the same time on different threads.
 */
package xlarge.dk.progressivemedia.math;

import android.opengl.Matrix;

public final class Matrix4
{
    /**
     * Always 16 floats once constructed; invert swaps in a new array, so code that kept the old
     * array reference keeps the old contents.
     */
    public float values[];

    public Matrix4 identity()
    {
        Matrix.setIdentityM(values, 0);
        return this;
    }

    public static Matrix4 fromTranslation(Vector3 vector3)
    {
        Matrix4 matrix = new Matrix4();
        // The constructor already set identity, so only the translation column is written.
        matrix.values[12] = vector3.x;
        matrix.values[13] = vector3.y;
        matrix.values[14] = vector3.z;
        return matrix;
    }

    /** Inverts in place; a singular matrix is left unchanged. */
    public void invert()
    {
        float af[] = new float[16];
        // invertM writes into af only on success, which is why the result goes through a separate
        // array.
        if(Matrix.invertM(af, 0, values, 0))
            values = af;
    }

    public static Matrix4 fromRotationZ(float f)
    {
        Matrix4 matrix = new Matrix4();
        // The angle is in degrees, as setRotateM expects.
        Matrix.setRotateM(matrix.values, 0, f, 0.0F, 0.0F, 1.0F);
        return matrix;
    }

    public static float tempValues[] = new float[16];

    /** this = this * matrix */
    public void multiply(Matrix4 matrix)
    {
        // multiplyMM must not write over an input it is reading, so the current values are copied
        // to the scratch array first.
        System.arraycopy(values, 0, tempValues, 0, 16);
        Matrix.multiplyMM(values, 0, tempValues, 0, matrix.values, 0);
    }

    /** this = matrix * this */
    public void premultiply(Matrix4 matrix)
    {
        System.arraycopy(values, 0, tempValues, 0, 16);
        Matrix.multiplyMM(values, 0, matrix.values, 0, tempValues, 0);
    }

    public static float tempRotation[] = new float[16];

    /** Resets to identity, then rotates about the x, y and z axes in that order. */
    public Matrix4 rotate(float angleX, float angleY, float angleZ)
    {
        // Each step computes values = R * previous, so the result is Rz * Ry * Rx and a column
        // vector is rotated about x first; angles are in degrees.
        Matrix.setIdentityM(values, 0);
        System.arraycopy(values, 0, tempValues, 0, 16);
        Matrix.setRotateM(tempRotation, 0, angleX, 1.0F, 0.0F, 0.0F);
        Matrix.multiplyMM(values, 0, tempRotation, 0, tempValues, 0);
        System.arraycopy(values, 0, tempValues, 0, 16);
        Matrix.setRotateM(tempRotation, 0, angleY, 0.0F, 1.0F, 0.0F);
        Matrix.multiplyMM(values, 0, tempRotation, 0, tempValues, 0);
        System.arraycopy(values, 0, tempValues, 0, 16);
        Matrix.setRotateM(tempRotation, 0, angleZ, 0.0F, 0.0F, 1.0F);
        Matrix.multiplyMM(values, 0, tempRotation, 0, tempValues, 0);
        return this;
    }

    public Matrix4 scale(float x, float y, float z)
    {
        Matrix.setIdentityM(values, 0);
        values[0] = x;
        values[5] = y;
        values[10] = z;
        return this;
    }

    public Matrix4 translate(float x, float y, float z)
    {
        Matrix.setIdentityM(values, 0);
        values[12] = x;
        values[13] = y;
        values[14] = z;
        return this;
    }

    public Matrix4 setQuaternion(float x, float y, float z, float w)
    {
        // These are the unit-quaternion rotation formulas written column by column, so a non-unit
        // quaternion also scales; the translation is cleared to zero.
        values[0] = (1.0F - 2.0F * y * y) - 2.0F * z * z;
        values[1] = 2.0F * x * y + 2.0F * z * w;
        values[2] = 2.0F * x * z - 2.0F * y * w;
        values[3] = 0.0F;
        values[4] = 2.0F * x * y - 2.0F * z * w;
        values[5] = (1.0F - 2.0F * x * x) - 2.0F * z * z;
        values[6] = 2.0F * y * z + 2.0F * x * w;
        values[7] = 0.0F;
        values[8] = 2.0F * x * z + 2.0F * y * w;
        values[9] = 2.0F * y * z - 2.0F * x * w;
        values[10] = (1.0F - 2.0F * x * x) - 2.0F * y * y;
        values[11] = 0.0F;
        values[12] = 0.0F;
        values[13] = 0.0F;
        values[14] = 0.0F;
        values[15] = 1.0F;
        return this;
    }

    public static Matrix4 perspective(float fovY, float aspect, float near, float far)
    {
        Matrix4 matrix = new Matrix4();
        // Example: fovY 90, near 1, far 3 gives focal 1, depthScale -0.5, values[10] -2 and
        // values[14] -3; a point at z = -1 ends with z/w = -1 and one at z = -3 ends at 1.
        float focal = 1.0F / (float)Math.tan(Math.toRadians(fovY) * 0.5D);
        float depthScale = 1.0F / (near - far);
        matrix.values[0] = focal / aspect;
        matrix.values[5] = focal;
        matrix.values[10] = (far + near) * depthScale;
        // Sets w to -z, so Vector3.transform divides by the distance in front of the camera.
        matrix.values[11] = -1F;
        matrix.values[14] = depthScale * (2.0F * far * near);
        matrix.values[15] = 0.0F;
        return matrix;
    }

    /** The last two arguments are not used; depth gets a fixed scale and offset. */
    public static Matrix4 ortho(float left, float right, float bottom, float top, float near, float far)
    {
        float width = right - left;
        float height = top - bottom;
        Matrix4 matrix = new Matrix4();
        matrix.values[0] = 2.0F / width;
        matrix.values[5] = 2.0F / height;
        // Depth becomes z / 512 - 1, so z = 0 maps to -1 whatever near and far are.
        matrix.values[10] = 0.001953125F;
        // Example: left 0, right 480 gives values[0] = 2/480 and values[12] = -1, mapping x = 0 to
        // -1 and x = 480 to 1.
        matrix.values[12] = -(left + right) / width;
        matrix.values[13] = -(top + bottom) / height;
        matrix.values[14] = -1F;
        return matrix;
    }

    public void clearTranslation()
    {
        values[12] = 0.0F;
        values[13] = 0.0F;
        values[14] = 0.0F;
    }

    public static Matrix4 fromScale(Vector3 vector3)
    {
        Matrix4 matrix4 = new Matrix4();
        matrix4.values[0] = vector3.x;
        matrix4.values[5] = vector3.y;
        matrix4.values[10] = vector3.z;
        return matrix4;
    }

    public void set(Matrix4 matrix4)
    {
        System.arraycopy(matrix4.values, 0, values, 0, 16);
    }

    /** View matrix from an eye position, a target point and an up vector. */
    public static Matrix4 lookAt(Vector3 vector3, Vector3 vector3_1, Vector3 vector3_2)
    {
        Matrix4 matrix4 = new Matrix4();
        Vector3 vector3_3 = new Vector3();
        Vector3 vector3_4 = new Vector3();
        Vector3 vector3_5 = new Vector3();
        Vector3 vector3_6 = new Vector3();
        vector3_3.x = vector3_1.x - vector3.x;
        vector3_3.y = vector3_1.y - vector3.y;
        vector3_3.z = vector3_1.z - vector3.z;
        // The forward direction from eye to target; an eye equal to target leaves it zero.
        vector3_3.normalize();
        vector3_4.copy(vector3_2);
        vector3_4.normalize();
        vector3_5.copy(vector3_3);
        // Side vector = forward x up; if up is parallel to forward it stays zero after normalize
        // and the first column row of the result is zero.
        vector3_5.cross(vector3_4);
        vector3_6.copy(vector3_5);
        // Up is rebuilt as side x forward so the three axes are perpendicular even when the given
        // up is not.
        vector3_6.cross(vector3_3);
        vector3_6.normalize();
        vector3_5.normalize();
        // The side, up and negated forward axes go into the rows, giving the transpose of the
        // camera rotation.
        matrix4.values[0] = vector3_5.x;
        matrix4.values[1] = vector3_6.x;
        matrix4.values[2] = -vector3_3.x;
        matrix4.values[3] = 0.0F;
        matrix4.values[4] = vector3_5.y;
        matrix4.values[5] = vector3_6.y;
        matrix4.values[6] = -vector3_3.y;
        matrix4.values[7] = 0.0F;
        matrix4.values[8] = vector3_5.z;
        matrix4.values[9] = vector3_6.z;
        matrix4.values[10] = -vector3_3.z;
        matrix4.values[11] = 0.0F;
        matrix4.values[12] = 0.0F;
        matrix4.values[13] = 0.0F;
        matrix4.values[14] = 0.0F;
        matrix4.values[15] = 1.0F;
        Vector3 vector3_7 = new Vector3();
        vector3_7.copy(vector3);
        vector3_7.x = -vector3_7.x;
        vector3_7.y = -vector3_7.y;
        vector3_7.z = -vector3_7.z;
        // this = R * T(-eye), so points are moved so the eye sits at the origin before the
        // rotation.
        matrix4.multiply(fromTranslation(vector3_7));
        return matrix4;
    }

    public float get(int i, int j)
    {
        // With column-major storage, i selects the column and j the row.
        return values[i * 4 + j];
    }


    @Override
    public String toString()
    {
        // Printed row by row, so the text reads as the transpose of the storage order.
        return (new StringBuilder()).append("[[").append(values[0]).append(", ").append(values[4]).append(", ").append(values[8]).append(", ").append(values[12]).append("][").append(values[1]).append(", ").append(values[5]).append(", ").append(values[9]).append(", ").append(values[13]).append("][").append(values[2]).append(", ").append(values[6]).append(", ").append(values[10]).append(", ").append(values[14]).append("][").append(values[3]).append(", ").append(values[7]).append(", ").append(values[11]).append(", ").append(values[15]).append("]]").toString();
    }

    public Vector3 getTranslation()
    {
        return new Vector3(values[12], values[13], values[14]);
    }

    public void setTranslation(float x, float y, float z)
    {
        values[12] = x;
        values[13] = y;
        values[14] = z;
    }

    public Matrix4()
    {
        values = new float[16];
        identity();
    }
}
