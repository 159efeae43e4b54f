/*
 * Packs float vertex data into a GL array buffer of shorts and keeps what draw needs to read it
 * back. upload finds the position bounds, quantizes positions per axis into shorts and scales
 * texcoords by 4096. It then records a bounds matrix that maps the shorts back and uploads the
 * result as a static buffer. release deletes the buffer and clears the shared record of the bound
 * buffer.
 */
package large.dk.progressivemedia.mesh;

import android.opengl.GLES11;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.geometry.Matrix4;
import large.dk.progressivemedia.geometry.Vector3;

public class VertexBuffer
{
	int bufferIds[];
	int vertexCount;
	int flags;
	int stride;
	Matrix4 bounds;
	
	// rounds the range up to a power of two and returns a scale that fits it into a short
	private static short roundUpPow2(int i)
	{
		// Example: a range of 10 rounds up to 16, and (65536 - 16) / 32 >> 1 gives 1023, so
		// offsets up to 16 map to at most 16368; a range of 0 makes p zero and returns
		// Short.MIN_VALUE.
		i--;
		i |= i >> 1;
		i |= i >> 2;
		i |= i >> 4;
		i |= i >> 8;
		i |= i >> 16;
		i++;
		
		int p = i;
		if(p == 0) return Short.MIN_VALUE;
		return (short)((65536 - p) / (p << 1) >> 1);
	}
	
	public final void release()
	{
		// Clearing GlState.activeBuffer keeps MeshCache.draw from skipping setup when a later
		// buffer gets the deleted id.
		if(bufferIds != null && GlState.activeBuffer == bufferIds[0])
		{
			GlState.activeBuffer = 0;
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
		}
		if(bufferIds != null)
		{
			GLES11.glDeleteBuffers(1, bufferIds, 0);
			bufferIds = null;
		}
	}
	
	public final void loadById(int flags, short id, short unused)
	{
		float[] data = ResourceReader.readFloatArray(id);
		upload(flags, data);
	}
	
	public final void upload(int reqFlags, float[] data)
	{
		// Position is always present. Bit 2 adds 12 bytes and bit 4 adds 8, so flags 5 mean 20
		// bytes or 5 floats per source vertex.
		flags = 1;
		int bytesPerVertex = 12;
		if((reqFlags & 2) > 0)
		{
			flags |= 2;
			bytesPerVertex += 12;
		}
		if((reqFlags & 4) > 0)
		{
			flags |= 4;
			bytesPerVertex += 8;
		}
		stride = bytesPerVertex;
		int floatsPerVertex = bytesPerVertex / 4;
		int sizeBytes = data.length * 4;
		vertexCount = sizeBytes / bytesPerVertex;
		bufferIds = new int[1];
		
		float minX = data[0];
		float minY = data[1];
		float minZ = data[2];
		float maxX = minX, maxY = minY, maxZ = minZ;
		
		for(int i = 0; i < data.length; i += floatsPerVertex)
		{
			if(data[i] < minX) minX = data[i];
			if(data[i+1] < minY) minY = data[i+1];
			if(data[i+2] < minZ) minZ = data[i+2];
			if(data[i] > maxX) maxX = data[i];
			if(data[i+1] > maxY) maxY = data[i+1];
			if(data[i+2] > maxZ) maxZ = data[i+2];
		}
		
		float sizeX = roundUpPow2((int)(maxX - minX));
		float sizeY = roundUpPow2((int)(maxY - minY));
		float sizeZ = roundUpPow2((int)(maxZ - minZ));
		
		bounds = Matrix4.scale(new Vector3(1.0f / sizeX, 1.0f / sizeY, 1.0f / sizeZ));
		bounds.setPosition(minX, minY, minZ);
		
		// Packed vertices take 4 shorts, or 8 with texcoords at shorts 4 and 5; the slots left
		// unwritten stay zero.
		int shortsPerVertex = ((flags & 4) > 0) ? 8 : 4;
		short[] compressed = new short[vertexCount * shortsPerVertex];
		int src = 0, dst = 0;
		
		while(src < data.length)
		{
			compressed[dst+0] = (short)((data[src+0] - minX) * sizeX);
			compressed[dst+1] = (short)((data[src+1] - minY) * sizeY);
			compressed[dst+2] = (short)((data[src+2] - minZ) * sizeZ);
			if((flags & 4) > 0)
			{
				compressed[dst+4] = (short)(data[src+floatsPerVertex-2] * 4096);
				compressed[dst+5] = (short)(data[src+floatsPerVertex-1] * 4096);
			}
			src += floatsPerVertex;
			dst += shortsPerVertex;
		}
		
		stride = 2 * shortsPerVertex;
		// Normals are not packed, so the buffer carries no normal attribute.
		flags &= ~2;
		ByteBuffer bb = ByteBuffer.allocateDirect(sizeBytes);
		bb.order(ByteOrder.nativeOrder());
		ShortBuffer upload = bb.asShortBuffer();
		upload.put(compressed);
		upload.position(0);
		
		int actualBytes = stride * vertexCount;
		GLES11.glGenBuffers(1, bufferIds, 0);
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, bufferIds[0]);
		GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, actualBytes, upload, GLES11.GL_STATIC_DRAW);
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
	}
}
