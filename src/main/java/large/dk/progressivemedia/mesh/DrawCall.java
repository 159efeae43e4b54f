package large.dk.progressivemedia.mesh;

import large.dk.progressivemedia.geometry.Matrix4;

// call data for a single mesh
public final class DrawCall
{
	/**
	 * Holds the material index, not a GL texture name.
	 */
	public int textureId;
	public int meshSlot;
	public float offsetX, offsetY;
	public int blendMode;
	public int colorFlags;
	public Matrix4 transform = new Matrix4();
}
