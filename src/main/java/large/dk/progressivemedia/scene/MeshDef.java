/*
 * Parses one mesh definition from the resource stream. It seeks to the chunk and reads the version
 * and node count. For each node it then reads a parent byte, a kind byte, an id short, a tag short
 * and ten floats, which Transform turns into a matrix. Finally it resets the reader.
 */
package large.dk.progressivemedia.scene;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.geometry.Matrix4;
import large.dk.progressivemedia.mesh.Transform;

public final class MeshDef {
	public int version;
	public int nodeCount;
	public Matrix4[] matrices;
	public int[] parents;
	public int[] kinds;
	public int[] tags;
	public short[] ids;

	public MeshDef(short chunkId) {
		ResourceReader.seek(chunkId);
		version = ResourceReader.readShort();
		nodeCount = ResourceReader.readShort();
		matrices = new Matrix4[nodeCount];
		parents = new int[nodeCount];
		kinds = new int[nodeCount];
		tags = new int[nodeCount];
		ids = new short[nodeCount];
		for (int i = 0; i < nodeCount; i++) {
			// AnimatedModel.build treats a parent of -1 as the head bone.
			parents[i] = ResourceReader.readByte();
			kinds[i] = ResourceReader.readByte();
			ids[i] = ResourceReader.readShort();
			tags[i] = ResourceReader.readShort();

			float[] values = new float[10];

			for (int j = 0; j < values.length; j++) {
				values[j] = ResourceReader.readFloat();
			}
			Transform transform = new Transform(values);
			matrices[i] = transform.toMatrix();
		}
		ResourceReader.reset();
	}
}
