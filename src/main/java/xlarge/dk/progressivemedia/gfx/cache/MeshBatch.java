/*
 * Queues mesh draws for a frame and replays them in three passes. enqueue picks a pass from the
 * mesh record and the color's alpha, finds or creates the bucket for that record in that pass, and
 * fills a pooled RenderItem with the camera-combined transform and draw state. flush walks passes
 * 0, 1 and 2 in order, sets alpha-test state per pass, and draws each bucket's items through
 * MeshCache.draw, changing texture, color, offset and blend state only when they differ from the
 * last item. initialize must run before enqueue, once Records.entries has its final length, since
 * bucketIndex is sized from it.
 */
package xlarge.dk.progressivemedia.gfx.cache;

import javax.microedition.khronos.opengles.GL11;

import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.math.Matrix4;
import xlarge.dk.progressivemedia.util.ObjectStack;

public final class MeshBatch 
{			
    /**
     * One list of RenderBucket per pass; index 0, 1 and 2 match the pass numbers in flush.
     */
    static ObjectStack[] buckets;  
    /**
     * bucketIndex[pass][record] is the bucket's position in buckets[pass], or -1 when that record
     * has no bucket in that pass yet; buckets are kept across frames, so each is created once.
     */
    static int[][] bucketIndex;
    
	static Matrix4 scratch = new Matrix4();
	
	public static void initialize() 
	{			
		// Create and reset the manager structures
		bucketIndex = new int[3][Records.entries.length];
		for(int i = 0; i < Records.entries.length; i++) {
			bucketIndex[0][i] = -1;
			bucketIndex[1][i] = -1;
			bucketIndex[2][i] = -1;
		}
		
		buckets = new ObjectStack[3];
		buckets[0] = new ObjectStack();
		buckets[1] = new ObjectStack();
		buckets[2] = new ObjectStack();
	}
	
	public static void enqueue(int aModelGroup, int aLod, int aMesh, Matrix4 aTransform, Matrix4 aCameraTransform, int aColor, float aOffsetX, float aOffsetY, int aBlendMode)
	{		
		// Get mesh slot
		int slot = MeshCache.indexTable[aModelGroup][aLod][0];
		
		// Skip invalid mesh slots
		if(slot < 0)
			return;
		
		// Load the target mesh
		if(MeshCache.meshes[slot] == null)
			MeshCache.ensureLoaded(slot);
		
	
		int idx = -1;
		
		// Retrieve record and determine sorting group
		Entry mr = Records.entries[aMesh];
		
		// Check if texture mapped, translucent
		idx = mr.sampleIndex;
		
		if(idx == -1)
		{
			if(mr.time < 1.0f)
				idx = 2;
			else if(mr.frame == -1)
				idx = 0;
			else
				idx = TextureManager.getFormat(mr.frame);
		}
		
		// Guards a -1 from getFormat; the final pass must be 0, 1 or 2 to index buckets.
		if(idx == -1)
			idx = 0;
		
		int color = aColor;
		
		int alpha = color & 0xff000000;

		// Any color without full alpha goes to pass 2, e.g. 0x80FFFFFF masks to 0x80000000.
		if(alpha != 0xff000000)
			idx = 2; // Bucket: Alpha blend
		
		RenderBucket bucket = null;

		// Get the related sorting slot
		int n = bucketIndex[idx][aMesh];

		if(n != -1)
			bucket = (RenderBucket)buckets[idx].get(n);
		
		// Allocate slot if it doesn't exist
		if(bucket == null)
		{
			buckets[idx].push(bucket = new RenderBucket());
			bucket.meshIndex = aMesh;
			
			bucketIndex[idx][aMesh] = buckets[idx].size() - 1;
		}
			
			RenderItem ri;
			
			// Items are pooled: capacity counts allocated items and count counts those used this
			// frame, so after the first frames enqueue reuses items instead of allocating.
			if(bucket.capacity > bucket.count)
			{
				ri = (RenderItem)bucket.items.get(bucket.count);
			}
			else
			{
				bucket.items.push(ri = new RenderItem());
				bucket.capacity++;
			}
			
			bucket.count++;
			bucket.dirty = true;

			ri.transform.set(aTransform);
			// Combining with the camera here lets flush hand the transform straight to
			// MeshCache.draw.
			ri.transform.premultiply(aCameraTransform);
			
			ri.slot = slot;
			ri.meshId = aMesh;
			ri.color = aColor;
			ri.offsetX = aOffsetX;
			ri.offsetY = aOffsetY;
			ri.blendMode = aBlendMode;
	}

	public static void flush()
	{	
		// These locals cache the last applied state; color -1 matches the setColor(-1) call below,
		// so an item whose color is -1 does not set it again.
		int color = -1;
		int sampleIndex = -1;
		
		// -1 matches no item, so the first item always sets its blend mode.
		int blendMode = -1;
		
		scratch.identity();
		
		GlState.setColor(-1);
		GlState.setModelView(scratch);
		
		float offsetX = -1.0f;
		float offsetY = -1.0f;
		
		// Blending is enabled in pass 0 and left on for passes 1 and 2, which differ only in the
		// alpha-test threshold.
		for(int i = 0; i < buckets.length; i++)
		{
				switch(i)
				{
					case 0: 
						GlState.enableBlend(true);
						GlState.setAlphaTest(false);
						break;
					case 1: 
						GlState.setAlphaTest(true);
						GlState.setAlphaFunc(0.75f, GL11.GL_GEQUAL);
						break;
					case 2: 
						GlState.setAlphaTest(true);
						GlState.setAlphaFunc(0.1f, GL11.GL_GEQUAL);
						break;
				}

				for(int j = 0; j < buckets[i].size(); j++)
				{						
					RenderBucket block = (RenderBucket)buckets[i].get(j);
					
					// Buckets with nothing queued since the last flush are skipped.
					if(block.dirty == false)
						continue;			
					
					int m = block.meshIndex;
					
					Entry mr = Records.entries[m];
					
					// Binds only when the record's texture differs from the last one bound in this
					// flush.
					if(mr.frame != sampleIndex)
					{
						TextureManager.bind(mr.frame);
						sampleIndex = mr.frame;
					}

					for(int k = 0; k < block.count; k++)
					{
						RenderItem ri = (RenderItem)block.items.get(k);
						
						
						if(offsetX != ri.offsetX || offsetY != ri.offsetY)
						{
							offsetX = ri.offsetX;
							offsetY = ri.offsetY;
							
							scratch.setTranslation(offsetX, offsetY, 0);
							GlState.setModelView(scratch);
						}
						
						if(color != ri.color)
						{
							GlState.setColor(ri.color);
							color = ri.color;
						}
						
						if(blendMode != ri.blendMode)
						{
							blendMode = ri.blendMode;
							
							// Mode 0 restores the default blend; any other mode calls
							// setBlendFunc(1, 1).
							if(blendMode == 0)
								GlState.resetBlend();
							else
								GlState.setBlendFunc(1, 1);
						}
				
						
						MeshCache.draw(ri.slot, ri.transform);
					}
					
					// Resetting count rather than the item list keeps the pooled items for the
					// next frame.
					block.count = 0;
					block.dirty = false;
				}
			
		}
	}
}
