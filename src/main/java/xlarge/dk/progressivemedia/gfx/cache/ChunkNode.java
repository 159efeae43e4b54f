/*
 * Singly linked list node holding one transformed chunk of vertex floats.
 */
package xlarge.dk.progressivemedia.gfx.cache;

public final class ChunkNode {
	public float[] values;
	public ChunkNode next;
}
