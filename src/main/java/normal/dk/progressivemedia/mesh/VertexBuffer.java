/*
 * Packs float vertex data into a static GL array buffer of shorts and keeps what MeshCache.draw
 * needs to read it back. upload finds the position bounds and quantizes each axis relative to its
 * minimum, with a scale from computeScale. It stores texture coordinates as fixed point times 4096
 * and records a transform that maps the shorts back to model units. release deletes the GL buffer
 * and clears GlState's bound-buffer record when that record named this buffer.
 */
package normal.dk.progressivemedia.mesh;

import android.opengl.GLES11;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.math.Matrix2;
import normal.dk.progressivemedia.math.Vector3;

public class VertexBuffer {
    int vertexCount;
    /**
     * Bytes per vertex: the float layout while upload reads the input, then the packed layout (8
     * or 16) afterwards.
     */
    int stride;
    Matrix2 transform;
    /**
     * Bit 1 is position, bit 2 normals and bit 4 texture coordinates, as read by MeshCache.draw.
     */
    int flags;
    int[] bufferId;

    /**
     * Rounds maxDim up to a power of two p, then returns ((65536 - p) / (2p)) >> 1. Example: 100
     * gives p = 128 and 255 >> 1 = 127, so a 100-unit span packs into 0..12700. An input of 1
     * gives 16383, and 0 gives Short.MIN_VALUE.
     */
    private static short computeScale(int maxDim) {
        maxDim--;
        maxDim |= maxDim >> 1;
        maxDim |= maxDim >> 2;
        maxDim |= maxDim >> 4;
        maxDim |= maxDim >> 8;
        maxDim |= maxDim >> 16;
        maxDim++;
        if (maxDim == 0) {
            return Short.MIN_VALUE;
        }
        return (short) (((65536 - maxDim) / (maxDim * 2)) >> 1);
    }

    public final void release() {
        // Clearing the record stops MeshCache.draw from skipping the bind if GL later reuses this
        // buffer name.
        if (this.bufferId != null && GlState.vertexBufferBound == this.bufferId[0]) {
            GlState.vertexBufferBound = 0;
            GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
        }
        // bufferId is null afterwards, so a second release does nothing.
        if (this.bufferId != null) {
            GLES11.glDeleteBuffers(1, this.bufferId, 0);
            this.bufferId = null;
        }
    }

    public final void uploadMesh(int format, short meshId, short reserved) {
        upload(format, BundleReader.readFloats(meshId));
    }

    public final void upload(int format, float[] data) {
        this.flags = 1;
        // Input stride in bytes: 12 for the x, y, z floats, plus 12 for normals and 8 for texture
        // coordinates when those format bits are set. Format 5 gives 20 bytes, or 5 floats.
        this.stride = 12;
        if ((format & 2) > 0) {
            this.flags |= 2;
            this.stride += 12;
        }
        if ((format & 4) > 0) {
            this.flags |= 4;
            this.stride += 8;
        }
        int floatsPerVertex = this.stride / 4;
        int length = data.length * 4;
        // Example: 50 floats in format 5 give 200 bytes / 20 = 10 vertices.
        this.vertexCount = length / this.stride;
        this.bufferId = new int[1];
        // The bounds start at the first vertex, so data must hold at least one vertex.
        float x0 = data[0];
        float y0 = data[1];
        float z0 = data[2];
        float maxX = x0;
        float minX = x0;
        float minY = y0;
        float maxY = y0;
        float minZ = z0;
        float maxZ = z0;
        for (int i = 0; i < data.length; i += floatsPerVertex) {
            if (data[i] < minX) {
                minX = data[i];
            }
            if (data[i + 1] < minY) {
                minY = data[i + 1];
            }
            if (data[i + 2] < minZ) {
                minZ = data[i + 2];
            }
            if (data[i] > maxX) {
                maxX = data[i];
            }
            if (data[i + 1] > maxY) {
                maxY = data[i + 1];
            }
            if (data[i + 2] > maxZ) {
                maxZ = data[i + 2];
            }
        }
        float scaleX = computeScale((int) (maxX - minX));
        float scaleY = computeScale((int) (maxY - minY));
        float scaleZ = computeScale((int) (maxZ - minZ));
        // Positions are stored as shorts; this matrix maps them back to model space.
        this.transform = Matrix2.scale(new Vector3(1.0f / scaleX, 1.0f / scaleY, 1.0f / scaleZ));
        // Packing stores (v - min) * scale per axis, which this transform undoes.
        this.transform.setTranslation(minX, minY, minZ);
        // Four shorts hold x, y, z plus one padding short. With texture coordinates, the pair sits
        // at shorts 4 and 5, and shorts 6 and 7 stay zero.
        int shortsPerVertex = 4;
        if ((this.flags & 4) > 0) {
            shortsPerVertex = 8;
        }
        short[] packed = new short[this.vertexCount * shortsPerVertex];
        int src = 0;
        int dst = 0;
        while (src < data.length) {
            packed[dst + 0] = (short) ((data[src + 0] - minX) * scaleX);
            packed[dst + 1] = (short) ((data[src + 1] - minY) * scaleY);
            packed[dst + 2] = (short) ((data[src + 2] - minZ) * scaleZ);
            if ((this.flags & 4) > 0) {
                // Texture coordinates are the last two floats of each vertex, so 0.5 becomes 2048.
                // Any normals in between are dropped.
                packed[dst + 4] = (short) (data[src + floatsPerVertex - 2] * 4096.0f);
                packed[dst + 5] = (short) (data[src + floatsPerVertex - 1] * 4096.0f);
            }
            src += floatsPerVertex;
            dst += shortsPerVertex;
        }
        this.stride = shortsPerVertex * 2;
        // Normals are not packed, so the buffer carries no normal attribute.
        this.flags &= ~2;
        // Sized from the float byte count, which is larger than the packed size (for example 20
        // against 16 bytes per vertex in format 5). Native byte order is what GL expects.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(length);
        byteBuffer.order(ByteOrder.nativeOrder());
        ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
        shortBuffer.put(packed);
        shortBuffer.position(0);
        // Only the packed bytes are uploaded.
        int size = this.stride * this.vertexCount;
        GLES11.glGenBuffers(1, this.bufferId, 0);
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, this.bufferId[0]);
        GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, size, shortBuffer, GLES11.GL_STATIC_DRAW);
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
    }
}
