/*
 * Packs float vertex data into a short-based GL vertex buffer. upload derives the float layout
 * from the flag bits, finds the position bounds, quantizes positions relative to the minimum
 * corner with a per-axis scale from computeScale, and multiplies texture coordinates by 4096. It
 * stores the inverse mapping in bounds, so MeshCache.draw can restore model coordinates with one
 * matrix multiply. Afterwards stride and attributes describe the packed short layout, not the
 * input floats. release deletes the GL buffer and clears the shared record of the bound buffer.
 */
package xlarge.dk.progressivemedia.gfx.cache;

import android.opengl.GLES11;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.math.Matrix4;
import xlarge.dk.progressivemedia.math.Vector3;

public class MeshBuffer
{
	/**
	 * Single GL buffer name; null after release.
	 */
	int[] bufferIds;
	int vertexCount;
	/**
	 * Byte stride and attribute bits of the packed buffer: bit 1 positions, 2 normals, 4 texture
	 * coordinates.
	 */
	int stride;
	int attributes;
	/**
	 * Multiplied onto the model-view by MeshCache.draw before each draw.
	 */
	Matrix4 bounds;

	public final void upload(int aFlags, float[] aData)  
	{	
		// Here stride is the input float layout in bytes: 12 for position, plus 12 for normals
		// (flag 2), plus 8 for texture coordinates (flag 4); e.g. flags 5 give 20 bytes, 5 floats
		// per vertex.
		attributes = 0x01;
		this.stride = 12;
		
		if((aFlags & 2) > 0)
		{
			this.attributes |= 0x02;
			this.stride += 12;
		}
		
		if((aFlags & 4) > 0)
		{
			this.attributes |= 0x04;
			this.stride += 8;
		}
		
		int dO = (this.stride / 4);
		int size = aData.length * 4;
		
		// E.g. 30 floats with flags 5: 120 bytes / 20 = 6 vertices.
		vertexCount = size / this.stride;
		
		// Vertex Buffer			
		int[] bufferId = new int[1];
		bufferIds = bufferId;
		
		// Needs at least one vertex; an empty array fails here.
		float minX = aData[0], minY = aData[1], minZ = aData[2];
		float maxX = minX, maxY = minY, maxZ = minZ;
		
		for(int i = 0; i < aData.length; i += dO)
		{
			if(aData[i] < minX)
				minX = aData[i];
			if(aData[i + 1] < minY)
				minY = aData[i + 1];
			if(aData[i + 2] < minZ)
				minZ = aData[i + 2];
			
			if(aData[i] > maxX)
				maxX = aData[i];
			if(aData[i + 1] > maxY)
				maxY = aData[i + 1];
			if(aData[i + 2] > maxZ)
				maxZ = aData[i + 2];
		}
		
		float boundsX = maxX - minX;
		float boundsY = maxY - minY;
		float boundsZ = maxZ - minZ;
		
		// Extents are truncated to int, e.g. 100.7 becomes 100, whose scale is 127, so that axis
		// packs into 0..12788.
		float scaleX = computeScale((int)boundsX);
		float scaleY = computeScale((int)boundsY);
		float scaleZ = computeScale((int)boundsZ);
		
		// Maps quantized shorts back to model space: a 1/scale scale per axis with the minimum
		// corner as translation.
		this.bounds = Matrix4.fromScale(new Vector3(1.0f / scaleX, 1.0f / scaleY, 1.0f / scaleZ));
		this.bounds.setTranslation(minX, minY, minZ);
		
		// Packed vertex size in shorts: 4 for position (x, y, z and one unused), or 8 when texture
		// coordinates follow at shorts 4 and 5.
		int dst = 4;
		if((attributes & 0x04) > 0)
			dst = 8;
		
		short[] buffer = new short[vertexCount * dst];
		for(int i = 0, j = 0; i < aData.length; i += dO, j += dst)
		{
			buffer[j + 0] = (short)((aData[i + 0] - minX) * scaleX);
			buffer[j + 1] = (short)((aData[i + 1] - minY) * scaleY);
			buffer[j + 2] = (short)((aData[i + 2] - minZ) * scaleZ);
			
			if((attributes & 0x04) > 0)
			{
				// The last two floats of each input vertex are texture coordinates, multiplied by
				// 4096, e.g. 0.5 becomes 2048.
				buffer[j + 4] = (short)(aData[i + dO - 2] * 4096.0f);
				buffer[j + 5] = (short)(aData[i + dO - 1] * 4096.0f);
			}			
		}
		
		// From here stride is the packed size in bytes: 8 or 16.
		this.stride = dst * 2;
		
		// Normals are not packed, so the buffer carries no normal attribute.
		this.attributes &= ~0x02;
		
		// Sized from the float data, which is never smaller than the packed shorts, e.g. 20 float
		// bytes against 16 short bytes per vertex for flags 5.
		ByteBuffer b = ByteBuffer.allocateDirect(size);
        b.order(ByteOrder.nativeOrder());
        ShortBuffer ib = b.asShortBuffer();
        
		ShortBuffer shortIndexBuffer = ib;
        shortIndexBuffer.put(buffer);
        shortIndexBuffer.position(0);
        
        // Only the packed bytes are passed to glBufferData, not the whole direct buffer.
        int bufferSize = this.stride * vertexCount;
		
		GLES11.glGenBuffers(1, bufferIds, 0);
		GLES11.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferId[0]);
		GLES11.glBufferData(GL11.GL_ARRAY_BUFFER, bufferSize, shortIndexBuffer, GL11.GL_STATIC_DRAW);
		GLES11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		
	}

	/**
	 * Returns the quantization factor for an extent: rounds it up to a power of two p, then
	 * computes ((65536 - p) / (2p)) >> 1, keeping packed values well inside the short range. E.g.
	 * 100 rounds to 128: 65408 / 256 = 255, shifted to 127. An extent of 0 rounds to 0 and takes
	 * the 0x8000 branch.
	 */
	private static short computeScale(int aExp) 
	{
		// Round up to the next power of two
		aExp--;
		
		aExp |= aExp >> 1;
		aExp |= aExp >> 2;
		aExp |= aExp >> 4;
		aExp |= aExp >> 8;
		aExp |= aExp >> 16;
		
		aExp++;
		
		return aExp != 0 ? (short)(((0x10000 - aExp) / (aExp << 1)) >> 1) : (short)0x8000;
	}

	public final void release() 
	{
		// A second release finds bufferIds null and does nothing.
		if(this.bufferIds != null && GlState.activeBuffer == this.bufferIds[0])
		{
			// glGenBuffers may return a deleted name again, so the cached binding is cleared to
			// make MeshCache.draw rebind and set pointers for the next buffer.
			GlState.activeBuffer = 0;
			GLES11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		}
				
		if(this.bufferIds != null)		
		{
			GLES11.glDeleteBuffers(1, this.bufferIds, 0);		
			this.bufferIds = null;
		}
	}
	
	public final void uploadFromResource(int aFlags, short aResource, short aUnused) 
	{
		// aFlags chooses the input layout; MeshCache passes the mesh's resourceB value here.
		this.upload(aFlags, ArchiveReader.readFloatArray(aResource));
	}
}
