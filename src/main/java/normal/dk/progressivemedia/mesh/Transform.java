/*
 * Holds a position, a per-axis scale and a rotation quaternion, and turns them into a matrix or
 * blends them toward another transform. interpolate changes this instance in place, using
 * spherical interpolation for the rotation. writeTo and toMatrix build a matrix from scale,
 * rotation and translation. One static scratch matrix is shared by every instance, so writeTo
 * calls must not overlap across threads.
 */
package normal.dk.progressivemedia.mesh;

import normal.dk.progressivemedia.math.Matrix2;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.math.Vector4;

public final class Transform {
    private static Matrix2 scratch;
    public Vector3 position;
    public Vector3 scale;
    public Vector4 rotation;

    static {
        Transform.scratch = new Matrix2();
    }

    public Transform() {
        this.position = new Vector3();
        this.scale = new Vector3();
        this.rotation = new Vector4();
    }

    /**
     * Array layout: position at 0-2, rotation x, y, z, w at 3-6, scale at 7-9. At least 10 entries
     * are needed.
     */
    public Transform(final float[] array) {
        this.position = new Vector3(array[0], array[1], array[2]);
        this.scale = new Vector3(array[7], array[8], array[9]);
        this.rotation = new Vector4(array[3], array[4], array[5], array[6]);
    }

    public final Matrix2 toMatrix() {
        final Matrix2 matrix = new Matrix2();
        this.writeTo(matrix);
        return matrix;
    }

    public final void interpolate(final Transform transform, final float t) {
        final Vector4 rotation = this.rotation;
        final Vector4 targetRotation = transform.rotation;
        // The starting components are saved first, because this.rotation is overwritten with the
        // target (possibly negated) before the blend.
        final float x = rotation.values[0];
        final float y = rotation.values[1];
        final float z = rotation.values[2];
        final float w = rotation.values[3];
        // pick the shorter arc
        float cosHalfTheta = targetRotation.values[0] * x + targetRotation.values[1] * y + targetRotation.values[2] * z + targetRotation.values[3] * w;
        float weightFrom;
        float weightTo;
        // q and -q give the same rotation, so a negative dot product flips the target to take the
        // shorter path.
        if (cosHalfTheta < 0.0f) {
            cosHalfTheta = -cosHalfTheta;
            this.rotation.values[0] = -targetRotation.values[0];
            this.rotation.values[1] = -targetRotation.values[1];
            this.rotation.values[2] = -targetRotation.values[2];
            this.rotation.values[3] = -targetRotation.values[3];
        } else {
            this.rotation.values[0] = targetRotation.values[0];
            this.rotation.values[1] = targetRotation.values[1];
            this.rotation.values[2] = targetRotation.values[2];
            this.rotation.values[3] = targetRotation.values[3];
        }
        // slerp
        if (1.0f - cosHalfTheta > 1.0E-7f) {
            final float acos = (float)Math.acos(cosHalfTheta);
            final float sin = (float)Math.sin(acos);
            weightFrom = (float) Math.sin((1.0f - t) * acos) / sin;
            weightTo = (float)Math.sin(acos * t) / sin;
        } else {
            weightFrom = 1.0f - t;
            weightTo = t;
        }
        // t = 0 gives the start rotation and t = 1 the target, possibly negated.
        this.rotation.values[0] = x * weightFrom + this.rotation.values[0] * weightTo;
        this.rotation.values[1] = y * weightFrom + this.rotation.values[1] * weightTo;
        this.rotation.values[2] = z * weightFrom + this.rotation.values[2] * weightTo;
        this.rotation.values[3] = weightFrom * w + weightTo * this.rotation.values[3];
        this.position.lerp(transform.position, t);
        this.scale.lerp(transform.scale, t);
    }

    public final void writeTo(final Matrix2 matrix) {
        // Scale, then rotation, then translation by position.
        matrix.setScale(this.scale.x, this.scale.y, this.scale.z);
        // Combine position, rotation and scale into the given matrix.
        matrix.multiply(Transform.scratch.setRotationQuaternion(this.rotation.values[0], this.rotation.values[1], this.rotation.values[2], this.rotation.values[3]));
        // scratch is reused, so the rotation is multiplied in before scratch is rebuilt for the
        // translation.
        matrix.multiply(Transform.scratch.translate(this.position.x, this.position.y, this.position.z));
    }
}
