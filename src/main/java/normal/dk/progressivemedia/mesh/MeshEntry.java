package normal.dk.progressivemedia.mesh;

/*
 * Cache entry holding the vertex data read for one mesh id,
 * so the bundle is not parsed again for the same mesh.
 */
public final class MeshEntry {
    public short meshId;
    public float[] data;
}
