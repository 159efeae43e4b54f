package xlarge.dk.progressivemedia.gfx;

/**
 * Singly linked buffer node; id is a slot id, not the length of data.
 */
final class Node {
  public int id;
  public byte[] data;
  public Node next;
}
