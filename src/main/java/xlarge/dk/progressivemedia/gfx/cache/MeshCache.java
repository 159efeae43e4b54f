/*
 * Holds every mesh slot and a model-to-slot table, read from two archive sections by init,
 * followed by 64 dynamic slots. Static slots load lazily: draw or ensureLoaded uploads a slot's
 * float resource on first use, with resourceB as layout flags. Dynamic slots are filled by calling
 * findFreeSlot, beginDynamic, appendTo repeatedly and then endDynamic, which share current and
 * activeSlot; unload frees them. draw binds a buffer and sets GL vertex pointers only when it
 * differs from the last one bound, then loads the item's transform and the buffer's dequantizing
 * bounds matrix.
 */
package xlarge.dk.progressivemedia.gfx.cache;

import android.opengl.GLES11;

import javax.microedition.khronos.opengles.GL11;

import dk.torlatro.android.PMGraphics;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.math.Matrix4;
import xlarge.dk.progressivemedia.math.Vector3;

public final class MeshCache 
{
	/**
	 * Indexed by mesh slot: archive meshes first, then the 64 dynamic slots; null means not
	 * uploaded.
	 */
	public static MeshBuffer[] meshes;
	/**
	 * Per slot, resourceA is the archive id of the float data and resourceB the upload flags.
	 */
	public static short[] resourceA;
	public static short[] resourceB;
	/**
	 * Per slot, index 0 holds the minimum corner and index 1 the maximum.
	 */
	public static Vector3[][] bounds;
	/**
	 * indexTable[model][lod] lists mesh slots; MeshCache and MeshBatch read only element 0.
	 */
	public static int[][][] indexTable;
	public static boolean ready = false;
	private static int slotCount;
	
	/**
	 * Dynamic mesh being built and its slot, set by beginDynamic and read by appendTo and
	 * endDynamic.
	 */
	static DynamicMesh current = null;
	static int activeSlot = -1;
	
	private static Matrix4 scratch = new Matrix4();
	
	public static Vector3 getMaxBound(int aObjectId, int aLod) {
		
		int rec = 0;
		
		rec = indexTable[aObjectId][aLod][0];
		
		return bounds[rec][1];
	}

	public static Vector3 getMinBound(int aObjectId, int aLod) {
		
		int rec = 0;
		
		rec = indexTable[aObjectId][aLod][0];
		
		return bounds[rec][0];
	}
	
	/**
	 * Every slot is released and emptied, so static slots reload lazily on their next draw.
	 */
	public static void releaseAll() 
	{
		if(meshes != null) 
		{
			for(int i = 0; i < meshes.length; i++) 
			{
				if(i >= 0) 
				{
					if(meshes[i] != null) 
						meshes[i].release();
					
					meshes[i] = null;
				}
			}
		}
	}

	public static void init(int aInitialize)
	{
		int dynamicSlots = 64;
		slotCount = dynamicSlots;
		
		ArchiveReader.seek((short)10916);
		
		// Mesh section: for each mesh, a resource id, flags and two bound corners of three floats
		// each.
		short meshCount = ArchiveReader.readShort();
		int n = meshCount;
		MeshBuffer[] meshes = new MeshBuffer[n + dynamicSlots];
		MeshCache.meshes = meshes;
		
		short[] resourceA = new short[n + dynamicSlots];
		MeshCache.resourceA = resourceA;
		
		short[] resourceB = new short[n + dynamicSlots];
		MeshCache.resourceB = resourceB;
		
		Vector3[][] meshBounds = new Vector3[n + dynamicSlots][];
		MeshCache.bounds = meshBounds;
		
		for(int i = 0; i < n; i++)
		{
			MeshCache.resourceA[i] = ArchiveReader.readShort();
			MeshCache.resourceB[i] = ArchiveReader.readShort();
			
			MeshCache.bounds[i] = new Vector3[2];
			
			for(int k = 0; k < 2; k++)
			{
				float x = ArchiveReader.readFloat();
				float y = ArchiveReader.readFloat();
				float z = ArchiveReader.readFloat();
				
				MeshCache.bounds[i][k] = new Vector3(x, y, z);				
			}	
		}
		ArchiveReader.nothing();
		
		ArchiveReader.seek((short)10917);
		
		short modelCount = ArchiveReader.readShort();
		n = modelCount;

		
		// Sized by model count plus 64, one extra single-entry model per dynamic slot.
		int[][][] indexTable = new int[n + dynamicSlots][][];
		MeshCache.indexTable = indexTable;
		
		for(int i = 0; i < n; i++)
		{
			// Model section: for each model a LOD count, for each LOD a chunk count, then that
			// many slot indices.
			short lodCount = ArchiveReader.readShort();
			MeshCache.indexTable[i] = new int[lodCount][];
			
			for(int k = 0; k < lodCount; k++)
			{
				short chunkCount = ArchiveReader.readShort();
				MeshCache.indexTable[i][k] = new int[chunkCount];
				
				for(int j = 0; j < chunkCount; j++)
				{
					MeshCache.indexTable[i][k][j] = (int)ArchiveReader.readShort();
				}
			}
		}
		ArchiveReader.nothing();
		
		// Initialize dynamic mesh descriptors
		int k = meshCount;
		for(int i = modelCount; i < modelCount + dynamicSlots; i++) 
		{
			MeshCache.indexTable[i] = new int[1][];
			MeshCache.indexTable[i][0] = new int[1];
			MeshCache.indexTable[i][0][0] = k;
			k++;
			
		}
		
		// Dynamic bounds start zeroed and are reset by beginDynamic before each build.
		for(int i = meshCount; i < meshCount + dynamicSlots; i++) 
		{
			MeshCache.bounds[i] = new Vector3[2];
			MeshCache.bounds[i][0] = new Vector3();
			MeshCache.bounds[i][1] = new Vector3();
		}
	}
	
	public static void appendTo(int aObjectId, int aLod, Matrix4 aTransform) 
	{	
		// Needs a prior beginDynamic, since current and activeSlot come from it.
		int rec = MeshCache.indexTable[aObjectId][aLod][0];
		
		current.appendChunk(resourceA[rec], aTransform, bounds[activeSlot][0], bounds[activeSlot][1]);
	}
	
	public static void draw(int aId, Matrix4 aTransform) 
	{
		if(aId < 0)
			return;
		
		if(meshes[aId] == null)
			ensureLoaded(aId);
		
		MeshBuffer buffer = meshes[aId];
		
		// Pointer setup is skipped when this buffer is already bound, which relies on release
		// clearing activeBuffer.
		if(GlState.activeBuffer != buffer.bufferIds[0])
		{
			GlState.activeBuffer = buffer.bufferIds[0];
			GLES11.glBindBuffer(GL11.GL_ARRAY_BUFFER, buffer.bufferIds[0]);
			
			PMGraphics.setColorArrayEnabled(false);
			
			// Offsets count shorts and are doubled to bytes: a position takes 4 shorts, so texture
			// coordinates start at byte 8, matching upload's packing.
			int offset = 0;
			
			if((buffer.attributes & 1) != 0)
			{
				PMGraphics.setVertexArrayEnabled(true);
				GLES11.glVertexPointer(3, GL11.GL_SHORT, buffer.stride, offset * 2);
				offset += 4;
			}
			
			if((buffer.attributes & 2) != 0)
			{
				PMGraphics.setNormalArrayEnabled(true);
				GLES11.glNormalPointer(GL11.GL_SHORT, buffer.stride, offset * 2);
				offset += 4;
			}
			else
				PMGraphics.setNormalArrayEnabled(false);
			
			if((buffer.attributes & 4) != 0)
			{
				PMGraphics.setTexture2DEnabled(true);
				PMGraphics.setTexCoordArrayEnabled(true);
				GLES11.glTexCoordPointer(2, GL11.GL_SHORT, buffer.stride, offset * 2);
			}
			else
			{
				PMGraphics.setTexture2DEnabled(false);
				PMGraphics.setTexCoordArrayEnabled(false);
			}
			
		}
		
		GLES11.glLoadMatrixf(aTransform.values, 0);
		// Multiplying by bounds turns packed shorts back into model coordinates under the item's
		// transform.
		GLES11.glMultMatrixf(buffer.bounds.values, 0);
		GLES11.glDrawArrays(GL11.GL_TRIANGLES, 0, buffer.vertexCount);
	}

	/**
	 * Re-uploads every non-null slot: static ones from the archive, dynamic ones by rebuilding
	 * from their retained chunk lists.
	 */
	public static void drawAll() 
	{		
		if(meshes != null) 
		{
			// Load static model buffers
			for(int i = 0; i < meshes.length - slotCount; i++) 
			{
				if(meshes[i] != null)
					meshes[i].uploadFromResource(resourceB[i], resourceA[i], (short)-1);
			}
			
			// Load dynamic model buffers
			for(int i = meshes.length - slotCount; i < meshes.length; i++) 
			{
				if(meshes[i] != null)
					((DynamicMesh)meshes[i]).build(5);
			}
		}
	}

	public static void ensureLoaded(int aId) 
	{
		if(aId >= 0 && meshes[aId] == null) 
		{
			meshes[aId] = new MeshBuffer();
			meshes[aId].uploadFromResource(resourceB[aId], resourceA[aId], (short)-1);
		}
	}

	/**
	 * Scans dynamic model ids from the last one downwards and returns the first whose slot is
	 * empty; the result is a model id for beginDynamic, or -1 when all 64 slots are in use.
	 */
	public static int findFreeSlot() 
	{
		int id = MeshCache.indexTable.length - 1;
	
		for(int i = 0; i < slotCount; i++) 
		{
			int rec = MeshCache.indexTable[id][0][0];
			
			if(MeshCache.meshes[rec] == null)
				return id;
			
			id--;
		}
		
		return -1;
	}

	public static void beginDynamic(int aId) 
	{
		activeSlot = MeshCache.indexTable[aId][0][0];
		// Replaces whatever was in the slot without releasing it, so callers take a free slot from
		// findFreeSlot or unload it first.
		meshes[activeSlot] = current = new DynamicMesh();
		
		Vector3 minBounds = bounds[activeSlot][0];
		Vector3 maxBounds = bounds[activeSlot][1];
		
		// Min starts at +MAX and max at -MAX so the first appended vertex sets both.
		minBounds.x = Float.MAX_VALUE;
		minBounds.y = Float.MAX_VALUE;
		minBounds.z = Float.MAX_VALUE;
		
		maxBounds.x = -Float.MAX_VALUE;
		maxBounds.y = -Float.MAX_VALUE;
		maxBounds.z = -Float.MAX_VALUE;
	}
	
	public static void endDynamic() 
	{
		// Uploads the collected chunks; current is cleared so the next dynamic build starts fresh.
		current.build(5);
		current = null;
	}

	/**
	 * Takes a model id, as beginDynamic does, and frees its first slot; a later draw of a static
	 * slot reloads it.
	 */
	public static void unload(int aId) 
	{
		int rec = MeshCache.indexTable[aId][0][0];
		
		if(meshes[rec] != null)
			meshes[rec].release();
		
		meshes[rec] = null;
	}

	
}
