/*
 * Cache entry pairing an archive mesh id with its raw float data.
 */
package xlarge.dk.progressivemedia.gfx.cache;

public final class MeshEntry {
	public short meshId;
	public float[] data;
}
