/*
 * One entry of MutableStore's list: a texture index, its bytes and the next node.
 */
package large.dk.progressivemedia.render;

final class StoreNode {

	public int key;
	public byte[] data;
	
	public StoreNode next;
	
}
