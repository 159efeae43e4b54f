/*
 * Static table of every vertex buffer by mesh index, plus per-mesh bounds and the map from (group,
 * part) to mesh indices. loadData must run first: it reads mesh metadata and the group table from
 * the bundle, then appends 64 dynamic groups, each mapped to its own mesh index past the bundled
 * ones. Bundled meshes are uploaded on first use by ensureLoaded or draw. Dynamic slots are filled
 * through findFreeSlot, beginBatch, addToBatch and endBatch, and emptied by unload. draw binds a
 * buffer, sets its attribute pointers when the buffer changes, and issues the triangles.
 */
package normal.dk.progressivemedia.mesh;

import android.opengl.GLES11;

import dk.torlatro.android.PMGraphics;
import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.math.Matrix2;
import normal.dk.progressivemedia.math.Vector3;

public final class MeshCache {
    public static VertexBuffer[] meshes;
    public static int[][][] indexTable;
    /**
     * Per mesh index, the id whose floats BundleReader.readFloats returns; it is also the id
     * passed to DynamicMesh.addMesh.
     */
    public static short[] materialIds;
    /**
     * Per mesh index, the value passed as the format argument of uploadMesh.
     */
    public static short[] groupIds;
    public static Vector3[][] boxes; // AABB boxes (min/max pairs)
    public static boolean initialized;
    /**
     * Set by beginBatch and read by addToBatch. endBatch clears it, but currentSlot keeps the last
     * mesh index.
     */
    static DynamicMesh currentBatch;
    static int currentSlot;
    /**
     * Number of dynamic groups and mesh slots appended after the bundled ones; loadData fixes it
     * at 64.
     */
    private static int slotCount;
    private static Matrix2 scratch;

    static {
        MeshCache.initialized = false;
        MeshCache.currentBatch = null;
        MeshCache.currentSlot = -1;
        MeshCache.scratch = new Matrix2();
    }

    public static Vector3 getMin(final int group, final int part) {
        // Returns the stored vector itself, so changing it alters the cached box. Only the part's
        // first mesh index is used.
        return MeshCache.boxes[MeshCache.indexTable[group][part][0]][0];
    }

    public static void releaseAll() {
        if (MeshCache.meshes != null) {
            for (int i = 0; i < MeshCache.meshes.length; ++i) {
                if (i >= 0) {
                    if (MeshCache.meshes[i] != null) {
                        // Only the GL buffers are freed. Metadata, boxes and the index table stay,
                        // so ensureLoaded can recreate bundled meshes later.
                        MeshCache.meshes[i].release();
                    }
                    MeshCache.meshes[i] = null;
                }
            }
        }
    }

    /*
     * Loads per-mesh metadata and the index table from BundleReader.
     * Also allocates space for dynamic mesh slots.
     */
    public static void loadData(final int meshCount) {
        MeshCache.slotCount = 64;

        // 10916 = per-mesh metadata
        BundleReader.seekTo((short) 10916);
        // Number of bundled meshes. For example, 100 gives arrays of 164 entries, with indices 100
        // to 163 as dynamic slots.
        final short meshId = BundleReader.readShort();
        // Allocate arrays with space for regular meshes + dynamic slots
        MeshCache.meshes = new VertexBuffer[meshId + MeshCache.slotCount];
        MeshCache.materialIds = new short[meshId + MeshCache.slotCount];
        MeshCache.groupIds = new short[meshId + MeshCache.slotCount];
        MeshCache.boxes = new Vector3[meshId + MeshCache.slotCount][];

        short slotIndex;
        for (slotIndex = 0; slotIndex < meshId; ++slotIndex) {
            // Read metadata from bundle: mId, gId, boundingBox[2][3]
            MeshCache.materialIds[slotIndex] = BundleReader.readShort();
            MeshCache.groupIds[slotIndex] = BundleReader.readShort();
            MeshCache.boxes[slotIndex] = new Vector3[2];

            for (int vIdx = 0; vIdx < 2; ++vIdx) {
                // min and max corners of the bounding box
                final float x = BundleReader.readFloat();
                final float y = BundleReader.readFloat();
                final float z = BundleReader.readFloat();
                MeshCache.boxes[slotIndex][vIdx] = new Vector3(x, y, z);
            }
        }
        BundleReader.release();

        // 10917 = bundle index table
        BundleReader.seekTo((short) 10917);
        // Number of bundled groups. Each group lists its parts, and each part gives a count
        // followed by that many mesh indices.
        final short groupId = BundleReader.readShort();
        MeshCache.indexTable = new int[groupId + MeshCache.slotCount][][];

        for (int gIdx = 0; gIdx < groupId; ++gIdx) {
            final short subCount = BundleReader.readShort();
            MeshCache.indexTable[gIdx] = new int[subCount][];

            for (int sIdx = 0; sIdx < subCount; ++sIdx) {
                final short itemCount = BundleReader.readShort();
                MeshCache.indexTable[gIdx][sIdx] = new int[itemCount];

                for (int iIdx = 0; iIdx < itemCount; ++iIdx) {
                    MeshCache.indexTable[gIdx][sIdx][iIdx] = BundleReader.readShort();
                }
            }
        }
        BundleReader.release();

        // Assign dynamic slot indices to remaining groups
        int groupIndex = groupId;
        // Example: with 40 groups and 100 meshes, groups 40 to 103 map to mesh indices 100 to 163,
        // each with one part holding one entry.
        for (int slotMeshIndex = meshId; groupIndex < groupId + MeshCache.slotCount; ++groupIndex, ++slotMeshIndex) {
            MeshCache.indexTable[groupIndex] = new int[1][];
            MeshCache.indexTable[groupIndex][0] = new int[1];
            MeshCache.indexTable[groupIndex][0][0] = slotMeshIndex;
        }

        // Initialize empty bounding boxes for dynamic slots
        for (int j = meshId; j < meshId + MeshCache.slotCount; ++j) {
            // The boxes stay zero until beginBatch resets them for accumulation.
            MeshCache.boxes[j] = new Vector3[2];
            MeshCache.boxes[j][0] = new Vector3();
            MeshCache.boxes[j][1] = new Vector3();
        }
    }

    /*
     * Adds a mesh to the current dynamic batch.
     */
    public static void addToBatch(final int group, final int part, final Matrix2 matrix) {
        // addMesh receives the mesh's bundle id, not its index, and widens the current slot's box.
        // beginBatch must have run first.
        final int meshIndex = MeshCache.indexTable[group][part][0];
        MeshCache.currentBatch.addMesh(MeshCache.materialIds[meshIndex], matrix, MeshCache.boxes[MeshCache.currentSlot][0], MeshCache.boxes[MeshCache.currentSlot][1]);
    }

    /*
     * Draws a mesh from its vertex buffer object.
     */
    public static void draw(int meshIdx, final Matrix2 other) {
        // A negative index marks a table entry with no mesh, and nothing is drawn.
        if (meshIdx < 0) return;
        
        // Lazy-load mesh on first use
        if (MeshCache.meshes[meshIdx] == null) {
            ensureLoaded(meshIdx);
        }
        
        VertexBuffer buffer = MeshCache.meshes[meshIdx];

        // Bind vertex data only if needed (optimization: avoid redundant GL calls)
        if (GlState.vertexBufferBound != buffer.bufferId[0]) {
            GlState.vertexBufferBound = buffer.bufferId[0];
            GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, buffer.bufferId[0]);
            PMGraphics.setColorArrayEnabled(false);
            
            int offset = 0;
            // Set up vertex position attribute (3 shorts: x, y, z)
            if ((buffer.flags & 0x1) != 0) {
                PMGraphics.setVertexArrayEnabled(true);
                GLES11.glVertexPointer(3, GLES11.GL_SHORT, buffer.stride, offset);
                // offset counts shorts: a position takes 3 plus 1 padding short. It is doubled
                // into bytes when passed on.
                offset += 4;
            }
            
            // Set up normal attribute (3 shorts: nx, ny, nz) if present
            if ((buffer.flags & 0x2) != 0) {
                // Buffers built by VertexBuffer.upload have bit 2 cleared, so they take the else
                // branch and leave normals disabled.
                PMGraphics.setNormalArrayEnabled(true);
                GLES11.glNormalPointer(GLES11.GL_SHORT, buffer.stride, offset * 2);
                offset += 4;
            } else {
                PMGraphics.setNormalArrayEnabled(false);
            }
            
            // Set up texture coordinate attribute (2 shorts: u, v) if present
            if ((buffer.flags & 0x4) != 0) {
                PMGraphics.setTexture2DEnabled(true);
                PMGraphics.setTexCoordArrayEnabled(true);
                // After a position, the texture pair starts 4 shorts (8 bytes) in, which matches
                // where upload packs it.
                GLES11.glTexCoordPointer(2, GLES11.GL_SHORT, buffer.stride, offset * 2);
            } else {
                PMGraphics.setTexture2DEnabled(false);
                PMGraphics.setTexCoordArrayEnabled(false);
            }
        }

        // Apply model matrix transformation and draw
        GLES11.glLoadMatrixf(other.values, 0);
        // buffer.transform is applied to vertices first and turns the packed shorts back into
        // model units; other, loaded before it, then places the mesh.
        GLES11.glMultMatrixf(buffer.transform.values, 0);
        // vertexCount comes from upload.
        GLES11.glDrawArrays(GLES11.GL_TRIANGLES, 0, buffer.vertexCount);
    }

    public static Vector3 getMax(final int group, final int part) {
        return MeshCache.boxes[MeshCache.indexTable[group][part][0]][1];
    }

    public static void drawAll() {
        if (MeshCache.meshes != null) {
            // Uploads every bundled mesh already created again, from the bundle data, into its
            // existing object. Null entries are left for ensureLoaded.
            for (int i = 0; i < MeshCache.meshes.length - MeshCache.slotCount; ++i) {
                if (MeshCache.meshes[i] != null) {
                    MeshCache.meshes[i].uploadMesh(MeshCache.groupIds[i], MeshCache.materialIds[i], (short) (-1));
                }
            }
            // Dynamic slots rebuild from the chunks their DynamicMesh keeps, always with format 5.
            for (int j = MeshCache.meshes.length - MeshCache.slotCount; j < MeshCache.meshes.length; ++j) {
                if (MeshCache.meshes[j] != null) {
                    ((DynamicMesh) MeshCache.meshes[j]).finish(5);
                }
            }
        }
    }

    /*
     * Lazily creates and uploads a mesh on first use.
     */
    public static void ensureLoaded(final int meshIndex) {
        // Negative indices and meshes already present are left alone, so repeated calls upload
        // only once.
        if (meshIndex < 0 || MeshCache.meshes[meshIndex] != null) {
            return;
        }
        MeshCache.meshes[meshIndex] = new VertexBuffer();
        MeshCache.meshes[meshIndex].uploadMesh(MeshCache.groupIds[meshIndex], MeshCache.materialIds[meshIndex], (short) (-1));
    }

    /*
     * Finds a free dynamic mesh slot from the end of the index table.
     * Returns -1 if no slots available.
     */
    public static int findFreeSlot() {
        // Scans the last 64 groups from the end backwards and returns a group index, not a mesh
        // index. For example, with 104 groups it checks group 103 first and stops after 40.
        int length = MeshCache.indexTable.length - 1;

        for (int i = 0; i < MeshCache.slotCount; ++i, --length) {
            // A slot is free while its mesh entry is null; unload makes it null again.
            if (MeshCache.meshes[MeshCache.indexTable[length][0][0]] == null) {
                return length;
            }
        }
        return -1;
    }

    /*
     * Begins a dynamic mesh batch. Resets bounding box min/max to 
     * extreme values for accumulation.
     */
    public static void beginBatch(final int group) {
        // group should be a dynamic group from findFreeSlot; its single entry gives the mesh slot
        // that receives the new DynamicMesh.
        MeshCache.currentSlot = MeshCache.indexTable[group][0][0];
        MeshCache.meshes[MeshCache.currentSlot] = MeshCache.currentBatch = new DynamicMesh();
        final Vector3 min = MeshCache.boxes[MeshCache.currentSlot][0];
        final Vector3 max = MeshCache.boxes[MeshCache.currentSlot][1];
        // With MAX_VALUE and -MAX_VALUE as starting values, the first vertex added sets both
        // corners.
        min.x = Float.MAX_VALUE;
        min.y = Float.MAX_VALUE;
        min.z = Float.MAX_VALUE;
        max.x = -Float.MAX_VALUE;
        max.y = -Float.MAX_VALUE;
        max.z = -Float.MAX_VALUE;
    }

    public static void endBatch() {
        // Needs at least one addToBatch, because upload reads the first vertex. The slot's box
        // keeps the bounds gathered.
        MeshCache.currentBatch.finish(5);
        MeshCache.currentBatch = null;
    }

    public static void unload(final int group) {
        // Takes a group index, as beginBatch does. Emptying the slot lets findFreeSlot return it
        // again.
        final int meshIndex = MeshCache.indexTable[group][0][0];
        if (MeshCache.meshes[meshIndex] != null) {
            MeshCache.meshes[meshIndex].release();
        }
        MeshCache.meshes[meshIndex] = null;
    }
}
