/*
 * Per-pass, per-record list of pooled draw items with a used count and a pending flag.
 */
package xlarge.dk.progressivemedia.gfx.cache;

import xlarge.dk.progressivemedia.util.ObjectStack;

public final class RenderBucket {
	public int meshIndex;
	public int count;
	public int capacity;	
	public boolean dirty;		
	public ObjectStack items = new ObjectStack();
}
