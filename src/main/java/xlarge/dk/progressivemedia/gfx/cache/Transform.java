/*
 * Holds a translation, a rotation quaternion and a scale, builds a matrix from them and blends
 * toward another transform. composeInto applies the three onto a given matrix, and toMatrix does
 * so on a new one. interpolate mutates this instance: spherical interpolation for the rotation and
 * linear for translation and scale, reading the target without changing it.
 */
package xlarge.dk.progressivemedia.gfx.cache;

import xlarge.dk.progressivemedia.math.Matrix4;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.math.Vector4;

public final class Transform {
	public Vector3 translation = new Vector3();
	public Vector3 scale = new Vector3();
	public Vector4 rotation = new Vector4();
	
	/**
	 * Shared by all instances as a temporary in composeInto.
	 */
	private static Matrix4 scratchMatrix = new Matrix4();
	
	public Transform() { }
	
	public Transform(float[] aTransform)
	{
		int offset = 0;
		// Needs at least 10 floats: 3 translation, 4 rotation, 3 scale.
		translation = new Vector3(aTransform[offset++], aTransform[offset++], aTransform[offset++]);
		rotation = new Vector4(aTransform[offset++], aTransform[offset++], aTransform[offset++], aTransform[offset++]);
		scale = new Vector3(aTransform[offset++], aTransform[offset++], aTransform[offset++]);
	}
	
	public final Matrix4 toMatrix() 
	{	
		Matrix4 matrix = new Matrix4();
		composeInto(matrix);		
		return matrix;
	}
	
	public final void composeInto(Matrix4 aInOut) 
	{
		// Scales by scale, rotates by rotation, then translates by translation.
		aInOut.scale(scale.x, scale.y, scale.z);
		aInOut.premultiply(scratchMatrix.setQuaternion(rotation.values[0], rotation.values[1], rotation.values[2], rotation.values[3]));
		aInOut.premultiply(scratchMatrix.translate(translation.x, translation.y, translation.z));
	}

	public final void interpolate(Transform aTarget, float aFraction) {
		Vector4 rot = rotation;
		Vector4 target = aTarget.rotation;
		// The current rotation is copied to locals first because rot is then overwritten with the
		// target.
		float thisW = rot.values[0], thisX = rot.values[1], thisY = rot.values[2], thisZ = rot.values[3];
		float w = 0.0f, x = 0.0f, y = 0.0f, z = 0.0f;		
		float w1 = 0.0f, x1 = 0.0f, y1 = 0.0f, z1 = 0.0f;
		
		float dp = target.values[0] * thisW + target.values[1] * thisX + target.values[2] * thisY + target.values[3] * thisZ;
		
		// A negative dot product means the target lies on the far side; negating it gives the same
		// rotation along the shorter arc.
		if(dp < 0) 
		{
			dp = -dp;
			rot.values[0] = -target.values[0];
			rot.values[1] = -target.values[1];
			rot.values[2] = -target.values[2];
			rot.values[3] = -target.values[3];
		}
		else
		{
			rot.values[0] = target.values[0];
			rot.values[1] = target.values[1];
			rot.values[2] = target.values[2];
			rot.values[3] = target.values[3];
		}
		
		// When the two are almost equal, sinTheta nears zero, so plain linear weights replace the
		// division.
		if((1.0f - dp) > 0.0000001f) 
		{
			float theta = (float)Math.acos(dp);
			float sinTheta = (float)Math.sin(theta);
			
			// E.g. dp = 0 gives theta = pi/2 and sinTheta = 1; at fraction 0.5 both weights are
			// sin(pi/4), about 0.707.
			w = (float)Math.sin(theta * (1.0f - aFraction)) / sinTheta;
			// Every component uses the same pair of weights.
			x = w;
			y = w;
			z = w;
			
			w1 = (float)Math.sin(theta * aFraction) / sinTheta;
			x1 = w1;
			y1 = w1;
			z1 = w1;
		}
		else 
		{
			w = 1.0f - aFraction;
			x = w;
			y = w;
			z = w;
			
			w1 = aFraction;
			x1 = w1;
			y1 = w1;
			z1 = w1;
		}

		rot.values[0] = thisW * w + rot.values[0] * w1;
		rot.values[1] = thisX * x + rot.values[1] * x1;
		rot.values[2] = thisY * y + rot.values[2] * y1;
		rot.values[3] = thisZ * z + rot.values[3] * z1;

		translation.lerp(aTarget.translation, aFraction);
		scale.lerp(aTarget.scale, aFraction);
	}
}
