/*
 * Holds every mesh vertex buffer by data slot, plus the tables that map a group and mesh index to
 * those slots. init reads slot data and the group index table from two resources, then appends 64
 * reserved groups for combined meshes, each mapped to its own spare slot. Regular slots load
 * lazily on draw or enqueue. Reserved ones are filled through findFreeSlot, then beginBatch, one
 * or more addToBatch calls, and endBatch. draw sets up a buffer's pointers only when it is not
 * already the bound one, then draws it under the given matrix.
 */
package large.dk.progressivemedia.mesh;

import android.opengl.GLES11;

import dk.torlatro.android.PMGraphics;
import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.geometry.Matrix4;
import large.dk.progressivemedia.geometry.Vector3;

public final class MeshCache
{
	public static boolean verbose = false;
	private static int reserved; // slots at end of cache reserved for dynamic use
	public static VertexBuffer buffers[];
	/**
	 * When a slot is loaded, its texIds entry is passed as the resource id and its matIds entry as
	 * the flags.
	 */
	public static short texIds[], matIds[];
	public static Vector3 boundsTable[][];
	/**
	 * Indexed as [group][mesh][k], and each entry is a data slot; every lookup in this class takes
	 * k = 0.
	 */
	public static int indexTable[][][];
	
	public static Vector3 getMinBounds(int poolIndex, int meshIndex)
	{
		int slot = indexTable[poolIndex][meshIndex][0];
		return boundsTable[slot][0];
	}
	
	public static void freeAll()
	{
		if(buffers == null) return;
		for(int i = 0; i < buffers.length; i++)
		{
			if(i >=0 && i >= 0)
			{
				if(buffers[i] != null) buffers[i].release();
				buffers[i] = null;
			}
		}
	}
	
	public static void init(int maxslots)
	{
		reserved = 64;
		
		// index table can have multiple slots point at the same dataSlot
		ResourceReader.seek((short)10916);
		short numSlots = ResourceReader.readShort();
		buffers = new VertexBuffer[numSlots + reserved];
		texIds = new short[numSlots + reserved];
		matIds = new short[numSlots + reserved];
		boundsTable = new Vector3[numSlots + reserved][];
		for(int i = 0; i < numSlots; i++)
		{
			texIds[i] = ResourceReader.readShort();
			matIds[i] = ResourceReader.readShort();
			boundsTable[i] = new Vector3[2]; // min, max
			for(int j = 0; j < 2; j++)
			{
				float x = ResourceReader.readFloat();
				float y = ResourceReader.readFloat();
				float z = ResourceReader.readFloat();
				boundsTable[i][j] = new Vector3(x, y, z);
			}
		}
		ResourceReader.reset();
		
		// read the index table
		ResourceReader.seek((short)10917);
		short numGroups = ResourceReader.readShort();
		indexTable = new int[numGroups + reserved][][];
		for(int i = 0; i < numGroups; i++)
		{
			short numMeshes = ResourceReader.readShort();
			indexTable[i] = new int[numMeshes][];
			for(int j = 0; j < numMeshes; j++)
			{
				short numSlots2 = ResourceReader.readShort();
				indexTable[i][j] = new int[numSlots2];
				for(int k = 0; k < numSlots2; k++)
				{
					indexTable[i][j][k] = ResourceReader.readShort();
				}
			}
		}
		ResourceReader.reset();
		
		// set up some slots for combined meshes
		for(int i = numGroups, j = numSlots; i < numGroups + reserved; i++, j++)
		{
			// Reserved group numGroups + k gets one mesh whose only slot is numSlots + k, so
			// reserved groups and spare slots pair off one to one.
			indexTable[i] = new int[1][];
			indexTable[i][0] = new int[1];
			indexTable[i][0][0] = j;
		}
		for(int i = numSlots; i < numSlots + reserved; i++)
		{
			boundsTable[i] = new Vector3[2]; // min, max
			boundsTable[i][0] = new Vector3(); // no need to init these
			boundsTable[i][1] = new Vector3(); // until batches are populated
		}
	}
	
	static BatchedVertexBuffer current = null;
	static int currentIndex = -1;
	private static Matrix4 scratch = new Matrix4();
	
	public static void draw(int i, Matrix4 m)
	{
		if(i < 0) return;
		if(buffers[i] == null) ensureBuilt(i);
		VertexBuffer b = buffers[i];
		// Pointer setup is skipped when this buffer is already bound, so repeated draws of the
		// same mesh cost only the matrix load and the draw call.
		if(GlState.activeBuffer != b.bufferIds[0])
		{
			GlState.activeBuffer = b.bufferIds[0];
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, b.bufferIds[0]);
			
			int offset = 0;
			PMGraphics.setColorArrayEnabled(false);
			if((b.flags & 0x01) != 0)
			{
				PMGraphics.setVertexArrayEnabled(true);
				GLES11.glVertexPointer(3, GLES11.GL_SHORT, b.stride, offset);
				offset += 4;
			}
			if((b.flags & 0x02) != 0)
			{
				PMGraphics.setNormalArrayEnabled(true);
				GLES11.glNormalPointer(GLES11.GL_SHORT, b.stride, offset * 2);
				offset += 4;
			}
			else PMGraphics.setNormalArrayEnabled(false);
			// offset counts shorts and is doubled into bytes, so texcoords begin at byte 8, which
			// is short index 4, where upload writes them.
			if((b.flags & 0x04) != 0)
			{
				PMGraphics.setTexture2DEnabled(true);
				PMGraphics.setTexCoordArrayEnabled(true);
				GLES11.glTexCoordPointer(2, GLES11.GL_SHORT, b.stride, offset * 2);
			}
			else
			{
				PMGraphics.setTexture2DEnabled(false);
				PMGraphics.setTexCoordArrayEnabled(false);
			}
		}
		
		GLES11.glLoadMatrixf(m.values, 0);
		// bounds maps the packed shorts back to positions by scaling and then offsetting by the
		// minimum corner found in upload.
		GLES11.glMultMatrixf(b.bounds.values, 0);
		GLES11.glDrawArrays(GLES11.GL_TRIANGLES, 0, b.vertexCount);
	}
	
	public static void unload(int poolIndex)
	{
		int slot = indexTable[poolIndex][0][0];
		if(buffers[slot] != null) buffers[slot].release();
		buffers[slot] = null;
	}
	
	public static int findFreeSlot()
	{
		// Scans the reserved groups from the last one backwards and returns the first group whose
		// slot has no buffer, or -1 when all 64 are in use; the result is a group index for
		// beginBatch, not a data slot.
		int alloc = -1, slot = indexTable.length - 1;
		for(int i = 0; i < reserved; i++)
		{
			int dataSlot = indexTable[slot][0][0];
			if(buffers[dataSlot] == null)
			{
				alloc = slot;
				break;
			}
			else slot--;
		}
		return alloc;
	}
	
	public static void beginBatch(int slot)
	{
		currentIndex = indexTable[slot][0][0];
		buffers[currentIndex] = new BatchedVertexBuffer();
		current = (BatchedVertexBuffer)buffers[currentIndex];
		Vector3 min = boundsTable[currentIndex][0];
		Vector3 max = boundsTable[currentIndex][1];
		// Bounds start inverted so that the first appended vertex sets both corners.
		min.x = min.y = min.z = Float.MAX_VALUE;
		max.x = max.y = max.z = -Float.MAX_VALUE;
	}
	
	public static void addToBatch(int poolIndex, int meshIndex, Matrix4 transform)
	{
		int slot = indexTable[poolIndex][meshIndex][0];
		// Needs the batch opened by beginBatch; endBatch sets current to null.
		current.appendTransformed(
			texIds[slot],
			transform,
			boundsTable[currentIndex][0],
			boundsTable[currentIndex][1]
		);
	}
	
	public static void endBatch()
	{
		current.build(5);
		current = null;
	}
	
	public static void flushBatch()
	{
		if(buffers == null) return;
		// Regular slots are reloaded from resources, and reserved ones are rebuilt from the chunks
		// they still hold; the cast assumes every filled reserved slot holds a batch.
		for(int i = 0; i < buffers.length - reserved; i++)
		{
			if(buffers[i] == null) continue;
			buffers[i].loadById(matIds[i], texIds[i], (short)-1);
		}
		for(int i = buffers.length - reserved; i < buffers.length; i++)
		{
			if(buffers[i] == null) continue;
			((BatchedVertexBuffer)buffers[i]).build(5);
		}
	}
	
	public static void ensureBuilt(int slot)
	{
		// Negative slots are ignored and an existing buffer is kept, so a slot loads once until it
		// is unloaded or freed.
		if(slot < 0) return;
		if(buffers[slot] == null)
		{
			buffers[slot] = new VertexBuffer();
			buffers[slot].loadById(matIds[slot], texIds[slot], (short)-1);
		}
	}
	public static Vector3 getMaxBounds(int poolIndex, int meshIndex)
	{
		int slot = indexTable[poolIndex][meshIndex][0];
		return boundsTable[slot][1];
	}

}
