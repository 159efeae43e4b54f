/*
 * Builds and combines 4x4 transform matrices stored as 16 floats in the column-major order that
 * android.opengl.Matrix uses, with translation at indices 12 to 14. The static factories return
 * new matrices built on an identity start. The setters overwrite the receiver and return it for
 * chaining. Multiplication and rotate go through two static scratch arrays shared by every
 * instance. Vector3.transform reads the same layout.
 */
package normal.dk.progressivemedia.math;

import android.opengl.Matrix;

public final class Matrix2 {

	/**
	 * Column-major, so indices 12, 13 and 14 hold the translation, and toString prints indices 0,
	 * 4, 8 and 12 as its first row.
	 */
	public float[] values = new float[16];

    // Shared temporary buffers used by the multiply and rotate operations.
    public static float[] scratch = new float[16];
    public static float[] scratchRotation = new float[16];

    /**
     * Every matrix starts as identity, and the factory methods rely on this for the entries they
     * leave untouched.
     */
    public Matrix2() {
        this.setIdentity();

    }

    public float get(int row, int col) {
        return values[(row * 4) + col];
    }

    public Matrix2 setIdentity() {
        Matrix.setIdentityM(values, 0);

        return this;
    }

    public Matrix2 setScale(float x, float y, float z) {
        Matrix.setIdentityM(values, 0);
        values[0] = x;
        values[5] = y;
        values[10] = z;
        return this;
    }

    public void multiply(Matrix2 m2) {
        // multiplyMM's result must not overlap its inputs, so the old values are copied to scratch
        // first. The product is m2 × old, so on a column vector this matrix's transform applies
        // first and then m2's.
        System.arraycopy(this.values, 0, scratch, 0, 16);
        Matrix.multiplyMM(values, 0, m2.values, 0, scratch, 0);
    }

    public Matrix2 translate(float x, float y, float z) {
        // Resets before writing, so calls do not accumulate: translate(1,0,0) then
        // translate(0,2,0) leaves only (0,2,0).
        Matrix.setIdentityM(this.values, 0);

        this.values[12] = x;
        this.values[13] = y;
        this.values[14] = z;

        return this;
    }

    public Matrix2 setRotationQuaternion(float x, float y, float z, float w) {

        // The formula gives a pure rotation only for a unit quaternion; (0, 0, 0, 1) yields
        // identity.
        values[0] = 1 - 2 * y * y - 2 * z * z;
        values[1] = 2 * x * y + 2 * z * w;
        values[2] = 2 * x * z - 2 * y * w;
        values[3] = 0;

        values[4] = 2 * x * y - 2 * z * w;
        values[5] = 1 - 2 * x * x - 2 * z * z;
        values[6] = 2 * y * z + 2 * x * w;
        values[7] = 0;

        values[8] = 2 * x * z + 2 * y * w;
        values[9] = 2 * y * z - 2 * x * w;
        values[10] = 1 - 2 * x * x - 2 * y * y;
        values[11] = 0;

        values[12] = 0;
        values[13] = 0;
        values[14] = 0;
        values[15] = 1;

        return this;
    }

    public void invert() {

        float[] result = new float[16];

        // invertM returns false for a singular matrix, and then values are left unchanged. On
        // success the array reference itself is replaced, so anyone holding the old array keeps
        // the old numbers.
        if(Matrix.invertM(result, 0, this.values, 0))
        {
            this.values = result;
        }
    }

    public void preMultiply(Matrix2 m2) {
        System.arraycopy(this.values, 0, scratch, 0, 16);

        // The product is old × m2, so m2's transform applies first; lookAt uses this to translate
        // before rotating.
        Matrix.multiplyMM(this.values, 0, scratch, 0, m2.values, 0);

    }

    public static Matrix2 perspective(float fovyDegree, float aspectRatio, float znear, float zfar) {
        Matrix2 m = new Matrix2();

        double fovyRadians = Math.toRadians(fovyDegree);

        // f is the cotangent of half the vertical field of view: fovy 90 gives f = 1, and aspect 2
        // then gives values[0] = 0.5. nf is negative when znear < zfar, and values[11] = -1 with
        // values[15] = 0 makes the output w equal -z.
        float f = 1.0f / (float) Math.tan(fovyRadians * 0.5);
        float nf = 1 / (znear - zfar);

        m.values[0] = f / aspectRatio;
        m.values[5] = f;
        m.values[10] = (zfar + znear) * nf;
        m.values[11] = -1;
        m.values[14] = (2 * zfar * znear) * nf;
        m.values[15] = 0;

        return m;
    }

    public static Matrix2 ortho(float ox, float width, float oy, float height, float znear, float zfar) {
        Matrix2 m = new Matrix2();

        // width and height act as the far edges: ox = 0 and width = 480 give sx = 2/480 and tx =
        // -1, mapping 0..480 onto -1..1.
        float dx = width - ox;            // Delta x
        float dy = height - oy;            // Delta y

        m.values[0] = 2f / dx; //sx

        m.values[5] = 2f / dy;      //sy

        m.values[10] = 0.001953125f;      //sz

        m.values[12] = -(ox + width) / dx; // tx
        m.values[13] = -(oy + height) / dy;  // ty
        m.values[14] = -1;//Z Offset

        return m;
    }


    public static Matrix2 scale(Vector3 v) {
        Matrix2 m = new Matrix2();

        m.values[0] = v.x;
        m.values[5] = v.y;
        m.values[10] = v.z;

        return m;
    }

    public void copyFrom(Matrix2 m) {
        System.arraycopy(m.values, 0, this.values, 0, 16);
    }

    public Matrix2 rotate(float xDegrees, float yDegrees, float zDegrees) {
        // Starts from identity, then left-multiplies by each axis rotation in turn, giving Rz × Ry
        // × Rx. A column vector is therefore turned about X first, then Y, then Z, with angles in
        // degrees.
        Matrix.setIdentityM(values, 0);

        System.arraycopy(this.values, 0, scratch, 0, 16);
        Matrix.setRotateM(scratchRotation, 0, xDegrees, 1.0f, 0.0f, 0.0f);
        Matrix.multiplyMM(values, 0, scratchRotation, 0, scratch, 0);

        System.arraycopy(this.values, 0, scratch, 0, 16);
        Matrix.setRotateM(scratchRotation, 0, yDegrees, 0.0f, 1.0f, 0.0f);
        Matrix.multiplyMM(values, 0, scratchRotation, 0, scratch, 0);

        System.arraycopy(this.values, 0, scratch, 0, 16);
        Matrix.setRotateM(scratchRotation, 0, zDegrees, 0.0f, 0.0f, 1.0f);
        Matrix.multiplyMM(values, 0, scratchRotation, 0, scratch, 0);

        return this;
    }

    public void clearTranslation() {
        values[12] = 0;
        values[13] = 0;
        values[14] = 0;
    }

    public Vector3 getTranslation() {
        return new Vector3(values[12], values[13], values[14]);
    }

    public void setTranslation(float x, float y, float z) {
        values[12] = x;
        values[13] = y;
        values[14] = z;
    }

    public static Matrix2 lookAt(Vector3 eye, Vector3 center, Vector3 up) {
        Matrix2 m = new Matrix2();

        Vector3 f = new Vector3();
        Vector3 u = new Vector3();
        Vector3 s = new Vector3();

        // f is the unit direction from eye to center; if they coincide it stays zero, because
        // normalize leaves a zero vector as is.
        f.x = center.x - eye.x;
        f.y = center.y - eye.y;
        f.z = center.z - eye.z;

        f.normalize();

        u.copyFrom(up);
        u.normalize();

        // s = f × up points to the camera's right; it is zero when up is parallel to f.
        s.copyFrom(f);
        s.cross(u);

        // Recomputes up as s × f so all three axes end up mutually perpendicular even if the given
        // up was not.
        u.copyFrom(s);
        u.cross(f);

        u.normalize();
        s.normalize();

        m.values[0] = s.x;
        m.values[1] = u.x;
        m.values[2] = -f.x;
        m.values[3] = 0;

        m.values[4] = s.y;
        m.values[5] = u.y;
        m.values[6] = -f.y;
        m.values[7] = 0;

        m.values[8] = s.z;
        m.values[9] = u.z;
        m.values[10] = -f.z;
        m.values[11] = 0;

        m.values[12] = 0;
        m.values[13] = 0;
        m.values[14] = 0;
        m.values[15] = 1;

        Vector3 inverseOffset = new Vector3(eye);
        inverseOffset.x = -inverseOffset.x;
        inverseOffset.y = -inverseOffset.y;
        inverseOffset.z = -inverseOffset.z;

        // Gives R × T(-eye): points are shifted by -eye and then rotated, so eye itself maps to
        // the origin.
        Matrix2 inverseMatrix = translation(inverseOffset);
        m.preMultiply(inverseMatrix);

        return m;
    }

    public static Matrix2 translation(Vector3 translation) {
        Matrix2 m = new Matrix2();

        m.values[12] = translation.x;
        m.values[13] = translation.y;
        m.values[14] = translation.z;

        return m;
    }

    public static Matrix2 rotationZ(float gamma) {
        Matrix2 m = new Matrix2();
        Matrix.setRotateM(m.values, 0, gamma, 0, 0, 1);

        return m;
    }

    public String toString() {
        return "[[" + values[0] + ", " + values[4] + ", " + values[8] + ", " + values[12] + "][" + values[1] + ", " + values[5] + ", " + values[9] + ", " + values[13] + "][" + values[2] + ", " + values[6] + ", " + values[10] + ", " + values[14] + "][" + values[3] + ", " + values[7] + ", " + values[11] + ", " + values[15] + "]]";
    }
}
