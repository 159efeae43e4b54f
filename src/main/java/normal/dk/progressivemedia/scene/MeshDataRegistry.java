/*
 * Builds each MeshData lazily from the block id in meshSpecs and caches it in meshes; both arrays
 * must be filled first.
 */
package normal.dk.progressivemedia.scene;

public final class MeshDataRegistry {
    static short[] meshSpecs;
    public static MeshData[] meshes;

    public static MeshData getMesh(int i) {
        if (meshes[i] != null) {
            return meshes[i];
        }
        meshes[i] = new MeshData(meshSpecs[i]);
        return meshes[i];
    }
}
