package large.dk.progressivemedia.mesh;

// singly-linked list for batching
public final class FloatChunk
{
	/**
	 * Lengths vary; the total is tracked by the owner.
	 */
	public float[] data;
	public FloatChunk next;
}
