package normal.dk.progressivemedia.scene;

/**
 * Axis-aligned box kept as six floats: mins at indices 0 to 2, maxes at 3 to 5.
 */
public final class Bounds
{

	/* [0] - min x
	 * [1] - min y
	 * [2] - min z
	 * [3] - max x
	 * [4] - max y
	 * [5] - max z
	 */
	public float[] values = new float[6];
}
