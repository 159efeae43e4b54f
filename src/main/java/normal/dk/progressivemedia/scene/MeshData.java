/*
 * Reads one mesh layout from the bundle. BundleReader is positioned at blockId, and two shorts
 * give the flags and the part count. Each part record holds a byte parent index, a byte kind, a
 * short index, a short visibility value and ten floats, which Transform turns into the part
 * matrix. The reader is released after the last part.
 */
package normal.dk.progressivemedia.scene;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.math.Matrix2;
import normal.dk.progressivemedia.mesh.Transform;

public final class MeshData {
    public int flags;
    public int partCount;
    public Matrix2[] transforms;
    public int[] parents;
    public int[] kinds;
    public int[] visibility;
    public short[] indices;

    public MeshData(short blockId) {
        BundleReader.seekTo(blockId);
        flags = BundleReader.readShort();
        partCount = BundleReader.readShort();
        transforms = new Matrix2[partCount];
        parents = new int[partCount];
        kinds = new int[partCount];
        visibility = new int[partCount];
        indices = new short[partCount];
        for (int i = 0; i < partCount; i++) {
            parents[i] = BundleReader.readByte();
            kinds[i] = BundleReader.readByte();
            indices[i] = BundleReader.readShort();
            visibility[i] = BundleReader.readShort();
            float[] values = new float[10];
            for (int j = 0; j < 10; j++) {
                values[j] = BundleReader.readFloat();
            }
            Transform transform = new Transform(values);
            transforms[i] = transform.toMatrix();
        }
        BundleReader.release();
    }
}
