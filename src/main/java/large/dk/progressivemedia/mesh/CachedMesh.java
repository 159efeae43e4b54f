package large.dk.progressivemedia.mesh;

// used for meshes composited with transforms
public final class CachedMesh
{
	/**
	 * Resource id the vertices were read from.
	 */
	public short id;
	public float[] vertices;
}
