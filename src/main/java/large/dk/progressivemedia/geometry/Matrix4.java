/*
 * Column-major 4×4 float matrices for OpenGL work, built either by static factories or by setters
 * that overwrite an instance in place and return it for chaining. Products go through
 * android.opengl.Matrix.multiplyMM, whose result must not share storage with an input, so
 * multiply, preMultiply and setRotation first copy into the static scratch arrays that every
 * instance shares. Translation sits in values[12..14], and Vector3.transform reads the same
 * layout.
 */
package large.dk.progressivemedia.geometry;

import android.opengl.Matrix;

public final class Matrix4 {
    /**
     * Scratch buffers shared by all instances; their contents only matter within a single method
     * call and nothing reads them afterwards.
     */
    public static float[] tmp  = new float[16];
    public static float[] tmp2 = new float[16];

    /**
     * Column-major storage as android.opengl.Matrix expects: element (row r, column c) is at index
     * c*4 + r, so indices 12, 13 and 14 hold the translation.
     */
    public float[] values = new float[16];

    /**
     * Starting from identity lets the factories write only the entries that differ.
     */
    public Matrix4() {
        setIdentity();
    }

    public static Matrix4 rotationZ(float degrees) {
        Matrix4 result = new Matrix4();
        Matrix.setRotateM(result.values, 0, degrees, 0, 0, 1);
        return result;
    }

    /**
     * Standard OpenGL perspective projection: f is the cotangent of half the field of view, so 90
     * degrees gives tan(45°)=1 and f=1, and with aspect 2 values[0] becomes 0.5. nf is negative
     * when zNear < zFar. values[11] = -1 and values[15] = 0 make the output w equal -z for the
     * later divide.
     */
    public static Matrix4 perspective(float fovDegrees, float aspect, float zNear, float zFar) {
        Matrix4 result = new Matrix4();
        float f  = 1.0f / (float) Math.tan(Math.toRadians(fovDegrees) * 0.5);
        float nf = 1.0f / (zNear - zFar);
        result.values[0]  = f / aspect;
        result.values[5]  = f;
        result.values[10] = (zFar + zNear) * nf;
        result.values[11] = -1;
        result.values[14] = 2.0f * zFar * zNear * nf;
        result.values[15] = 0;
        return result;
    }

    /**
     * Maps left..right and bottom..top onto -1..1. For example, left 0 and right 800 give
     * values[0] = 0.0025 and values[12] = -1, so x=0 lands on -1 and x=800 on 1. The depth row is
     * set from constants.
     */
    public static Matrix4 ortho(float left, float right, float bottom, float top, float zNear, float zFar) {
        float rl = right - left;
        float tb = top - bottom;
        Matrix4 result = new Matrix4();
        result.values[0]  = 2.0f / rl;
        result.values[5]  = 2.0f / tb;
        result.values[10] = 0.001953125f;
        result.values[12] = -(left + right) / rl;
        result.values[13] = -(top + bottom) / tb;
        result.values[14] = -1;
        return result;
    }

    public static Matrix4 scale(Vector3 scaleVec) {
        Matrix4 result = new Matrix4();
        result.values[0]  = scaleVec.x;
        result.values[5]  = scaleVec.y;
        result.values[10] = scaleVec.z;
        return result;
    }

    /**
     * Builds a view matrix. f points from eye to target, r = f × up and u = r × f, and these
     * become the rotation rows with f negated so the camera looks down -Z. If target - eye is
     * parallel to up, r has zero length and normalize leaves it zero.
     */
    public static Matrix4 lookAt(Vector3 eye, Vector3 target, Vector3 up) {
        Matrix4 result = new Matrix4();
        Vector3 f = new Vector3();
        Vector3 r = new Vector3();
        Vector3 u = new Vector3();
        Vector3 inv = new Vector3();

        f.x = target.x - eye.x;
        f.y = target.y - eye.y;
        f.z = target.z - eye.z;
        f.normalize();

        u.copy(up);
        u.normalize();

        // u is rebuilt from r and f so the three axes are mutually perpendicular even when up was
        // not perpendicular to f.
        r.copy(f);
        r.cross(u);
        u.copy(r);
        u.cross(f);
        u.normalize();
        r.normalize();

        result.values[0]  =  r.x; result.values[4]  =  r.y; result.values[8]  =  r.z; result.values[12] = 0;
        result.values[1]  =  u.x; result.values[5]  =  u.y; result.values[9]  =  u.z; result.values[13] = 0;
        result.values[2]  = -f.x; result.values[6]  = -f.y; result.values[10] = -f.z; result.values[14] = 0;
        result.values[3]  = 0;    result.values[7]  = 0;    result.values[11] = 0;    result.values[15] = 1;

        inv.copy(eye);
        inv.x = -inv.x;
        inv.y = -inv.y;
        inv.z = -inv.z;
        // The result is rotation * T(-eye), so a point is first moved relative to the eye and then
        // rotated; multiply keeps that order, and preMultiply would reverse it.
        result.multiply(translation(inv));
        return result;
    }

    public static Matrix4 translation(Vector3 translation) {
        Matrix4 result = new Matrix4();
        result.values[12] = translation.x;
        result.values[13] = translation.y;
        result.values[14] = translation.z;
        return result;
    }

    public final float get(int row, int col) {
        return values[row * 4 + col];
    }

    public final Matrix4 setIdentity() {
        Matrix.setIdentityM(values, 0);
        return this;
    }

    /**
     * Resetting to identity first discards any earlier rotation or translation.
     */
    public final Matrix4 setScale(float x, float y, float z) {
        Matrix.setIdentityM(values, 0);
        values[0]  = x;
        values[5]  = y;
        values[10] = z;
        return this;
    }

    /**
     * Computes values = other * this; the current values are copied to tmp first because
     * multiplyMM must not write into an array it is reading.
     */
    public final void preMultiply(Matrix4 other) {
        System.arraycopy(values, 0, tmp, 0, 16);
        Matrix.multiplyMM(values, 0, other.values, 0, tmp, 0);
    }

    public final Matrix4 setTranslation(float x, float y, float z) {
        Matrix.setIdentityM(values, 0);
        values[12] = x;
        values[13] = y;
        values[14] = z;
        return this;
    }

    /**
     * Writes the rotation matrix of quaternion (qx, qy, qz, qw) in column-major order and
     * overwrites all 16 entries, translation included. The formula assumes a unit quaternion; (0,
     * 0, 0, 1) yields the identity.
     */
    public final Matrix4 setQuaternion(float qx, float qy, float qz, float qw) {
        values[0]  = 1 - 2*qy*qy - 2*qz*qz;
        values[1]  = 2*qx*qy + 2*qz*qw;
        values[2]  = 2*qx*qz - 2*qy*qw;
        values[3]  = 0;
        values[4]  = 2*qx*qy - 2*qz*qw;
        values[5]  = 1 - 2*qx*qx - 2*qz*qz;
        values[6]  = 2*qy*qz + 2*qx*qw;
        values[7]  = 0;
        values[8]  = 2*qx*qz + 2*qy*qw;
        values[9]  = 2*qy*qz - 2*qx*qw;
        values[10] = 1 - 2*qx*qx - 2*qy*qy;
        values[11] = 0;
        values[12] = 0;
        values[13] = 0;
        values[14] = 0;
        values[15] = 1;
        return this;
    }

    /**
     * invertM writes into a fresh array and returns false for a singular matrix, in which case
     * values stays unchanged. On success the array reference itself is replaced, so anything
     * holding the old array keeps the pre-inversion numbers.
     */
    public final void invert() {
        float[] inv = new float[16];
        if (Matrix.invertM(inv, 0, values, 0)) {
            values = inv;
        }
    }

    /**
     * Computes values = this * other, so other's transform is applied to a vector first.
     */
    public final void multiply(Matrix4 other) {
        System.arraycopy(values, 0, tmp, 0, 16);
        Matrix.multiplyMM(values, 0, tmp, 0, other.values, 0);
    }

    /**
     * Each step pre-multiplies the running result, giving Rz * Ry * Rx: a vector is rotated about
     * X, then Y, then Z. Both shared scratch arrays are used.
     */
    public final Matrix4 setRotation(float degX, float degY, float degZ) {
        Matrix.setIdentityM(values, 0);
        System.arraycopy(values, 0, tmp, 0, 16);

        Matrix.setRotateM(tmp2, 0, degX, 1, 0, 0);
        Matrix.multiplyMM(values, 0, tmp2, 0, tmp, 0);

        System.arraycopy(values, 0, tmp, 0, 16);
        Matrix.setRotateM(tmp2, 0, degY, 0, 1, 0);
        Matrix.multiplyMM(values, 0, tmp2, 0, tmp, 0);

        System.arraycopy(values, 0, tmp, 0, 16);
        Matrix.setRotateM(tmp2, 0, degZ, 0, 0, 1);
        Matrix.multiplyMM(values, 0, tmp2, 0, tmp, 0);
        return this;
    }

    /**
     * Only the translation column is zeroed; rotation and scale stay intact.
     */
    public final void clearTranslation() {
        values[12] = 0;
        values[13] = 0;
        values[14] = 0;
    }

    public final void set(Matrix4 other) {
        System.arraycopy(other.values, 0, values, 0, 16);
    }

    public final Vector3 getTranslation() {
        return new Vector3(values[12], values[13], values[14]);
    }

    public final void setPosition(float x, float y, float z) {
        values[12] = x;
        values[13] = y;
        values[14] = z;
    }

    /**
     * Prints row by row, reading the column-major array with a stride of 4.
     */
    @Override
    public final String toString() {
        return "[["   + values[0] +
               ", "   + values[4] +
               ", "   + values[8]  +
               ", "   + values[12] +
               "]["   + values[1] +
               ", "   + values[5] +
               ", "   + values[9]  +
               ", "   + values[13] +
               "]["   + values[2] +
               ", "   + values[6] +
               ", "   + values[10] +
               ", "   + values[14] +
               "]["   + values[3] +
               ", "   + values[7] +
               ", "   + values[11] +
               ", "   + values[15] +
               "]]";
    }
}
