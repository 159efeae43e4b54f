/*
 * Pairs a unit vector with a scalar. setScaled normalizes (x, y, z) and divides scale by the same
 * length, so (0, 3, 4) with scale 10 gives (0, 0.6, 0.8) and 2.
 */
package large.dk.progressivemedia.scene;

import large.dk.progressivemedia.geometry.Vector3;

public final class Transform {
	public Vector3 position = new Vector3();
	public float scale;

	public Transform() {
		position.set(0.0F, 0.0F, 0.0F);
		scale = 0.0F;
	}

	public Transform(Vector3 position, Vector3 direction) {
		this.position.copy(position);
		// scale becomes the dot product of position and direction.
		scale = position.dot(direction);
	}

	public final void setScaled(float x, float y, float z, float scale) {
		position.set(x, y, z);

		float f = 1.0F / position.length();

		position.scale(f);
		this.scale = (f * scale);
	}
}
