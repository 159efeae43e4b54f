/*
 * Holds a translation, a scale and a rotation quaternion, blends them toward another transform,
 * and turns them into a matrix. interpolateTo changes this instance in place: rotation
 * spherically, translation and scale linearly. writeMatrix and toMatrix build the matrix from the
 * current values through a scratch matrix shared by all instances.
 */
package large.dk.progressivemedia.mesh;

import large.dk.progressivemedia.geometry.Matrix4;
import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.geometry.Vector4;

public final class Transform
{
	public Vector3 translation = new Vector3();
	public Vector3 scale = new Vector3();
	public Vector4 rotation = new Vector4();
	private static Matrix4 scratchMatrix = new Matrix4();
	
	public Transform() { }
	
	/**
	 * Expects at least 10 floats: translation in 0 to 2, rotation in 3 to 6, scale in 7 to 9.
	 */
	public Transform(float v[])
	{
		translation = new Vector3(v[0], v[1], v[2]);
		scale = new Vector3(v[7], v[8], v[9]);
		rotation = new Vector4(v[3], v[4], v[5], v[6]);
	}
	
	public final Matrix4 toMatrix()
	{
		Matrix4 m = new Matrix4();
		writeMatrix(m);
		return m;
	}
	
	public final void interpolateTo(Transform b, float t)
	{
		Vector4 q = rotation;
		Vector4 i = b.rotation;
		// The start rotation is saved here because q is overwritten with the target before
		// blending.
		float qx = q.values[0], qy = q.values[1], qz = q.values[2], qw = q.values[3];

		float cosHalfTheta = q.values[0] * i.values[0] + q.values[1] * i.values[1] + q.values[2] * i.values[2] + q.values[3] * i.values[3];
		
		// q and -q give the same rotation, so negating the target on a negative dot product takes
		// the shorter arc.
		if(cosHalfTheta < 0)
		{
			cosHalfTheta = -cosHalfTheta;
			q.values[0] = -i.values[0];
			q.values[1] = -i.values[1];
			q.values[2] = -i.values[2];
			q.values[3] = -i.values[3];
		}
		else
		{
			q.values[0] = i.values[0];
			q.values[1] = i.values[1];
			q.values[2] = i.values[2];
			q.values[3] = i.values[3];
		}
		
		float normA, normB;
		// Example: cosHalfTheta 0 and t 0.5 give halfTheta of pi/2 and both weights about 0.707;
		// nearly equal quaternions skip this to avoid dividing by a sine near zero.
		if((1.0f - cosHalfTheta) > 0.0000001f)
		{
			float halfTheta = (float)Math.acos(cosHalfTheta);
			float sinHalfTheta = (float)Math.sin(halfTheta);
			normA = (float)Math.sin((1 - t) * halfTheta) / sinHalfTheta;
			normB = (float)Math.sin(t * halfTheta) / sinHalfTheta;
		}
		else
		{
			// just lerp
			normA = 1.0f - t;
			normB = t;
		}
		q.values[0] = qx * normA + q.values[0] * normB;
		q.values[1] = qy * normA + q.values[1] * normB;
		q.values[2] = qz * normA + q.values[2] * normB;
		q.values[3] = qw * normA + q.values[3] * normB;
		
		translation.lerp(b.translation, t);
		scale.lerp(b.scale, t);
	}
	
	/**
	 * Overwrites m; scale is passed to setScale and translation to
	 * setTranslation.
	 */
	public final void writeMatrix(Matrix4 m)
	{
		// compose translation, rotation and scale
		m.setScale(scale.x, scale.y, scale.z);
		m.preMultiply(scratchMatrix.setQuaternion(rotation.values[0], rotation.values[1], rotation.values[2], rotation.values[3]));
		m.preMultiply(scratchMatrix.setTranslation(translation.x, translation.y, translation.z));
	}
}
