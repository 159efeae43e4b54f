/*
 * One queued draw: mesh slot, camera-combined transform, color, offset and blend mode, filled by
 * MeshBatch.enqueue.
 */
package xlarge.dk.progressivemedia.gfx.cache;

import xlarge.dk.progressivemedia.math.Matrix4;

public final class RenderItem {
	public int slot;
	public int meshId;
	public float offsetX;
	public float offsetY;
	public int color;
	public int blendMode;	
	public Matrix4 transform = new Matrix4();
}
