/*
 * Builds one vertex buffer from many archive meshes placed by transforms. appendChunk fetches a
 * mesh's float data through a static per-id cache, transforms each vertex position, widens the
 * caller's bounds and prepends the copy to a chunk list. build then concatenates all chunks into
 * one array and uploads it through MeshBuffer with flags 5. Because chunks are prepended, the
 * uploaded array holds them newest first.
 */
package xlarge.dk.progressivemedia.gfx.cache;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.math.Matrix4;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.util.ObjectStack;

public final class DynamicMesh extends MeshBuffer 
{		
	ChunkNode chunks;
	/**
	 * Sum of all chunk lengths, so build can size its array in one allocation.
	 */
	private int totalLength = 0;	
	
	/**
	 * Shared by every DynamicMesh: raw archive arrays keyed by mesh id, searched linearly by
	 * fetchMesh; appendChunk copies them before transforming.
	 */
	static ObjectStack entries = new ObjectStack();
	
	public final void build(int dataLen) 
	{	
		// At least one chunk must have been appended, since upload reads the first vertex of this
		// array.
		float[] target = new float[totalLength];
		
		int c = 0;
		
		ChunkNode contents = chunks;
		int offset = 0;
		
		while(contents != null)
		{
			float[] p = contents.values;
			c = p.length;
			
			System.arraycopy(contents.values, 0, target, offset, c);
			offset += c;
			contents = contents.next;
		}		
		
		// Flags 5 set the texture-coordinate bit, so upload reads 5 floats per vertex (x, y, z, u,
		// v), the same layout appendChunk writes.
		upload(5, target);
	}
	
	private float[] fetchMesh(short aId)
	{
		float[] dataFor = null;
		
		for(int i = 0; i < entries.size(); i++)
		{
			MeshEntry data = (MeshEntry)entries.get(i);
			
			if(data.meshId == aId)
			{
				dataFor = data.data;
				return dataFor;
			}
		}
		
		// Load the mesh data from the archive
		MeshEntry data = new MeshEntry();
		data.meshId = aId;
		data.data = ArchiveReader.readFloatArray(aId);		

		entries.push(data);
		
		dataFor = data.data;
		
		return dataFor;
		
	}
	
	public final void appendChunk(short aId, Matrix4 aTransform, Vector3 aMinBounds, Vector3 aMaxBounds) 
	{						
		// Get mesh data
		float[] models;
		float[] distinct;
		
		models = fetchMesh(aId);
		// A fresh array keeps the cached archive data untransformed for later callers.
		distinct = new float[models.length];
		
		Vector3 tempVec = new Vector3();
		
		// Steps one vertex of 5 floats; only the first three are transformed, and the last two are
		// copied as they are.
		for(int i = 0; i < models.length; i += 5) 
		{			
			// Apply transformation
			tempVec.x = models[i + 0];
			tempVec.y = models[i + 1];
			tempVec.z = models[i + 2];

			tempVec.transform(aTransform);

			distinct[i + 0] = tempVec.x;
			distinct[i + 1] = tempVec.y;
			distinct[i + 2] = tempVec.z;
			
			distinct[i + 3] = models[i + 3];
			distinct[i + 4] = models[i + 4];
		
			// Extract bounding box
			if(distinct[i] < aMinBounds.x)
				aMinBounds.x = distinct[i];
			if(distinct[i + 1] < aMinBounds.y)
				aMinBounds.y = distinct[i + 1];
			if(distinct[i + 2] < aMinBounds.z)
				aMinBounds.z = distinct[i + 2];
			
			if(distinct[i] > aMaxBounds.x)
				aMaxBounds.x = distinct[i];
			if(distinct[i + 1] > aMaxBounds.y)
				aMaxBounds.y = distinct[i + 1];
			if(distinct[i + 2] > aMaxBounds.z)
				aMaxBounds.z = distinct[i + 2];
		}
		
		totalLength += distinct.length;
		
		// Prepend the transformed chunk to the list
		ChunkNode max = new ChunkNode(); 
		max.values = distinct;		
		max.next = chunks;
				
		chunks = max;	
	}
}
