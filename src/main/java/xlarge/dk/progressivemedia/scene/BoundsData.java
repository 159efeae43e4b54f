package xlarge.dk.progressivemedia.scene;

/**
 * Fixed-layout float array holding axis-aligned bounding box coordinates
 * as [minX, minY, minZ, maxX, maxY, maxZ]. Used by BoundingBox as the
 * backing store for both local and transformed bounds.
 */
public final class BoundsData
{
	/**
	 * Index 0-2 hold the minimum corner and 3-5 the maximum corner.
	 */
	public float[] values = new float[6];

	public BoundsData() {
	}
}
