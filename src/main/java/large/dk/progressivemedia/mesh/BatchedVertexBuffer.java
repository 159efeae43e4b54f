/*
 * Merges several source meshes into one vertex buffer. appendTransformed loads a mesh's floats,
 * caching them per id in a pool shared by every instance, moves each position by a matrix, widens
 * the caller's bounds, and stores the result as a new chunk. build then joins all chunks into one
 * array and uploads it.
 */
package large.dk.progressivemedia.mesh;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.geometry.Matrix4;
import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.util.ObjectStack;

public final class BatchedVertexBuffer extends VertexBuffer
{
	/**
	 * Head of the chunk list; new chunks are prepended, so build lays the meshes out in reverse
	 * order of appending.
	 */
	FloatChunk chunks;
	private int floatCount = 0;
	
	public final void build(int flags)
	{
		float[] all = new float[floatCount];
		int pos = 0;
		FloatChunk next = chunks;
		while(next != null)
		{
			int len = next.data.length;
			System.arraycopy(next.data, 0, all, pos, len);
			pos += len;
			next = next.next;
		}
		// Flags 5 ask upload for positions plus texcoords, which is 20 bytes or 5 floats per
		// vertex and matches the stride used when appending.
		upload(5, all);
	}
	
	static ObjectStack pool = new ObjectStack();
	
	public final void appendTransformed(short id, Matrix4 transform, Vector3 boundsMin, Vector3 boundsMax)
	{
		float[] data = null;
		
		for(int i = 0; i < pool.size(); i++)
		{
			CachedMesh next = (CachedMesh)pool.get(i);
			if(next.id == id)
			{
				data = next.vertices;
				break;
			}
		}
		
		if(data == null)
		{
			data = ResourceReader.readFloatArray(id);
			CachedMesh store = new CachedMesh();
			store.id = id;
			store.vertices = data;
			pool.push(store);
		}
		
		// Results go into a fresh array so the cached source floats stay untransformed for the
		// next append of the same id.
		float[] dst = new float[data.length];
		Vector3 point = new Vector3();
		int stride = 5; // xyz + uv per vertex
		for(int i = 0; i < data.length; i += stride)
		{
			point.x = data[i + 0];
			point.y = data[i + 1];
			point.z = data[i + 2];
			point.transform(transform);
			dst[i + 0] = point.x;
			dst[i + 1] = point.y;
			dst[i + 2] = point.z;
			dst[i + 3] = data[i + 3];
			dst[i + 4] = data[i + 4];
			if(point.x < boundsMin.x) boundsMin.x = point.x;
			if(point.y < boundsMin.y) boundsMin.y = point.y;
			if(point.z < boundsMin.z) boundsMin.z = point.z;
			if(point.x > boundsMax.x) boundsMax.x = point.x;
			if(point.y > boundsMax.y) boundsMax.y = point.y;
			if(point.z > boundsMax.z) boundsMax.z = point.z;
		}
		
		floatCount += dst.length;
		FloatChunk fc = new FloatChunk();
		fc.data = dst;
		fc.next = chunks;
		chunks = fc;
	}
}
