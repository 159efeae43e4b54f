package large.dk.progressivemedia.mesh;

import large.dk.progressivemedia.util.ObjectStack;

public final class DrawBatch
{
	public int materialIndex;
	/**
	 * Calls below count are drawn; those from count up to capacity are kept for reuse.
	 */
	public int count; // number of items actually rendered
	public int capacity; // number of items available
	public ObjectStack items = new ObjectStack();
	public boolean dirty; // true = queued count > 0
}
