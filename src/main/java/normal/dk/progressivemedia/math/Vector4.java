/*
 * Holds four floats, stored x, y, z, w at values[0] to values[3].
 */
package normal.dk.progressivemedia.math;

public final class Vector4 {

	public float[] values = new float[4];
	
	public Vector4() {
		
	}
	
	public Vector4(float x, float y, float z, float w) {
		this.values[0] = x;
		this.values[1] = y;
		this.values[2] = z;
		this.values[3] = w;
	}
}
