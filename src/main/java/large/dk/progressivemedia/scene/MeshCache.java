/*
 * Builds a MeshDef for an index the first time it is asked for, from the chunk id stored at that
 * index in offsets. Later calls return the same cached object.
 */
package large.dk.progressivemedia.scene;

public final class MeshCache {
	static short[] offsets;
	public static MeshDef[] cache;

	public static MeshDef getMesh(int index) {
		MeshDef mesh;

		if (cache[index] != null) {
			mesh = cache[index];
		} else {
			cache[index] = new MeshDef(offsets[index]);
			mesh = cache[index];
		}
		return mesh;
	}
}
