/*
 * Builds one vertex buffer from several bundled meshes, each baked on the CPU with its own matrix.
 * addMesh reads or reuses a mesh's floats, writes a transformed copy into a new chunk at the head
 * of the list, and widens the caller's min/max box. finish then joins the chunks and uploads them.
 * A static list of MeshEntry objects, shared by all instances, keeps each mesh id's floats after
 * the first read.
 */
package normal.dk.progressivemedia.mesh;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.math.Matrix2;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.util.ObjectList;

public final class DynamicMesh extends VertexBuffer {
    static ObjectList pending;
    /**
     * Newest chunk first, so finish lays the meshes out in reverse order of the addMesh calls.
     * Chunks are kept after finish, so it can upload again.
     */
    Chunk chunkHead;
    /**
     * Total floats across all chunks; it sizes the array in finish.
     */
    private int floatCount;

    static {
        DynamicMesh.pending = new ObjectList();
    }

    public DynamicMesh() {
        this.floatCount = 0;
    }

    public final void finish(final int format) {
        final float[] array = new float[this.floatCount];
        int i = 0;
        Chunk chunk = this.chunkHead;

        while (chunk != null) {
            final int length = chunk.data.length;
            System.arraycopy(chunk.data, 0, array, i, length);
            i += length;
            chunk = chunk.next;
        }
        // Format 5 sets bit 4 but not bit 2, which gives upload 20-byte vertices. That is the 5
        // floats per vertex addMesh writes: x, y, z and two texture values.
        this.upload(5, array);
    }

    public final void addMesh(final short meshId, final Matrix2 from, final Vector3 min, final Vector3 max) {
        int i = 0;
        float[] cachedMesh = null;

        // Optimization: Check pending list for the same mesh ID to share data.
        while (i < DynamicMesh.pending.size()) {
            final MeshEntry elem = (MeshEntry) DynamicMesh.pending.get(i);
            if (elem.meshId == meshId) {
                cachedMesh = elem.data;
                break;
            }
            ++i;
        }
        if (i >= DynamicMesh.pending.size()) {
            // 无缓存项，新建并存入 pending。
            final MeshEntry e = new MeshEntry();
            e.meshId = meshId;
            e.data = BundleReader.readFloats(meshId);
            DynamicMesh.pending.add(e);
            cachedMesh = e.data;
        }
        
        // A fresh array per call, because cachedMesh is the shared cached copy and must stay
        // untransformed.
        final float[] output = new float[cachedMesh.length];
        final Vector3 vec = new Vector3();
        
        // Baking: Transform the mesh vertices on the CPU once before uploading to GPU.
        for (int v = 0; v < cachedMesh.length; v += 5) {
            vec.x = cachedMesh[v + 0];
            vec.y = cachedMesh[v + 1];
            vec.z = cachedMesh[v + 2];
            vec.transform(from);
            final float x = (output[v + 0] = vec.x);
            final float y = (output[v + 1] = vec.y);
            final float z = (output[v + 2] = vec.z);
            output[v + 3] = cachedMesh[v + 3];
            output[v + 4] = cachedMesh[v + 4];
            // min and max are updated in place, so they must start at extreme values (beginBatch
            // sets these) or at earlier bounds.
            if (x < min.x) {
                min.x = x;
            }
            if (y < min.y) {
                min.y = y;
            }
            if (z < min.z) {
                min.z = z;
            }
            if (x > max.x) {
                max.x = x;
            }
            if (y > max.y) {
                max.y = y;
            }
            if (z > max.z) {
                max.z = z;
            }
        }
        this.floatCount += output.length;
        final Chunk chunk = new Chunk();
        chunk.data = output;
        chunk.next = this.chunkHead;
        this.chunkHead = chunk;
    }
}
