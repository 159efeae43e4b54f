/*
 * Sorts per-mesh draw requests into three buckets by render state and replays them in one pass.
 * enqueue picks a bucket, then finds or creates the DrawBatch for the material in that bucket
 * through the slots table. It fills a DrawCall that is reused across frames. flush walks buckets 0
 * to 2 and sets each bucket's blend and alpha-test state. It binds each material's texture once
 * and changes offset, color and blend only when they differ from the previous call. initQueues
 * must run first and needs SlotTable.slots set, since both tables are sized from it.
 */
package large.dk.progressivemedia.mesh;

import android.opengl.GLES11;

import large.dk.progressivemedia.geometry.Matrix4;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.util.ObjectStack;

public final class RenderQueue
{
	// outer: bucket
	// inner: material
	// content: batch index in the bucket
	static int[][] slots;
	
	static ObjectStack[] buckets;
	static Matrix4 tempMatrix = new Matrix4();
	
	public static void initQueues()
	{
		slots = new int[3][SlotTable.slots.length];
		for(int i = 0; i < SlotTable.slots.length; i++)
		{
			slots[0][i] = -1;
			slots[1][i] = -1;
			slots[2][i] = -1;
		}
		
		buckets = new ObjectStack[3];
		buckets[0] = new ObjectStack();
		buckets[1] = new ObjectStack();
		buckets[2] = new ObjectStack();
	}
	
	public static void enqueue(int poolIndex, int meshIndex, int materialIndex, Matrix4 m1, Matrix4 m2,
		int color, float offX, float offY, int blendMode)
	{
		int meshSlot = MeshCache.indexTable[poolIndex][meshIndex][0];
		if(meshSlot < 0) return;
		if(MeshCache.buffers[meshSlot] == null) MeshCache.ensureBuilt(meshSlot);
		
		Slot s = SlotTable.slots[materialIndex];
		int textureSlot = s.slotIndex;
		
		// An explicit slot index wins. Otherwise weight below 1 selects bucket 2, uses of -1
		// selects 0, and the texture format decides the rest, with -1 falling back to 0.
		if(textureSlot == -1)
		{
			if(s.weight < 1.0f) textureSlot = 2;
			else if(s.uses == -1) textureSlot = 0;
			else textureSlot = TextureManager.getFormat(s.uses);
		}
		
		if(textureSlot == -1) textureSlot = 0;
		
		// a translucent color forces the blended bucket
		if((color & 0xff000000) != 0xff000000) textureSlot = 2;
		
		DrawBatch batch = null;
		
		int bSlot = slots[textureSlot][materialIndex];
		if(bSlot != -1) batch = (DrawBatch)buckets[textureSlot].get(bSlot);
		if(batch == null)
		{
			batch = new DrawBatch();
			batch.materialIndex = materialIndex;
			buckets[textureSlot].push(batch);
			slots[textureSlot][materialIndex] = buckets[textureSlot].size() - 1;
		}
		
		// find and append a slot in the bucket for the material
		DrawCall call;
		// count returns to zero on flush, while capacity keeps every DrawCall ever made, so later
		// frames reuse them; e.g. capacity 3 and count 1 reuses item 1.
		if(batch.capacity > batch.count)
		{
			// got one
			call = (DrawCall)batch.items.get(batch.count);
		}
		else
		{
			// make one
			call = new DrawCall();
			batch.items.push(call);
			batch.capacity++;
		}
		batch.count++;
		batch.dirty = true;
		// update the slot
		
		call.transform.set(m1);
		// The stored matrix is m1 pre-multiplied by m2.
		call.transform.preMultiply(m2);
		call.textureId = materialIndex;
		call.meshSlot = meshSlot;
		call.colorFlags = color;
		call.offsetX = offX;
		call.offsetY = offY;
		call.blendMode = blendMode;
	}
	
	public static void flush()
	{
		// Trackers start at -1 so the first call sets texture, color and blend.
		int lastTexture = -1;
		int lastColorFlags = -1;
		int lastBlendMode = -1;
		tempMatrix.setIdentity();
		GlState.setColor(0xffffffff);
		GlState.setModelView(tempMatrix);
		float lastOffX = -1, lastOffY = -1;
		
		// draw each bucket
		for(int i = 0; i < buckets.length; i++)
		{
			// Bucket 0 turns blending on with no alpha test; buckets 1 and 2 reject fragments
			// below alpha 0.75 and 0.1.
			switch(i)
			{
				case 0:
					GlState.enableBlend(true);
					GlState.setAlphaTestEnabled(false);
					break;
				case 1:
					GlState.setAlphaTestEnabled(true);
					GlState.setAlphaThreshold(0.75f, GLES11.GL_GEQUAL);
					break;
				case 2:
					GlState.setAlphaTestEnabled(true);
					GlState.setAlphaThreshold(0.1f, GLES11.GL_GEQUAL);
					break;
			}
			
			// draw each material
			for(int j = 0; j < buckets[i].size(); j++)
			{
				DrawBatch batch = (DrawBatch)buckets[i].get(j);
				if(!batch.dirty) continue;
				
				// set texture for material
				Slot s = SlotTable.slots[batch.materialIndex];
				if(s.uses != lastTexture) TextureManager.bindTexture(s.uses);
				lastTexture = s.uses;
				
				// draw each mesh
				for(int k = 0; k < batch.count; k++)
				{
					DrawCall call = (DrawCall)batch.items.get(k);
					if(lastOffX != call.offsetX || lastOffY != call.offsetY)
					{
						lastOffX = call.offsetX;
						lastOffY = call.offsetY;
						tempMatrix.setPosition(call.offsetX, call.offsetY, 0);
						GlState.setModelView(tempMatrix);
					}
					
					if(lastColorFlags != call.colorFlags)
					{	// color change
						lastColorFlags = call.colorFlags;
						GlState.setColor(call.colorFlags);
					}
					
					if(lastBlendMode != call.blendMode)
					{	// blend change
						lastBlendMode = call.blendMode;
						// Mode 0 restores the default blend; any other value draws additively with
						// GL_ONE, GL_ONE.
						if(lastBlendMode == 0) GlState.resetBlend();
						else GlState.setBlendDst(GLES11.GL_ONE, GLES11.GL_ONE);
					}
					
					MeshCache.draw(call.meshSlot, call.transform);
				}
				
				// clear dirty batch
				batch.count = 0;
				batch.dirty = false;
			}
		}
	}
}
