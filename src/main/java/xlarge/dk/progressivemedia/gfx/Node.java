package xlarge.dk.progressivemedia.gfx;

/**
 * Singly linked buffer node; size is kept apart from the array length, so it may not equal
 * bytes.length.
 */
final class Node {
  public int size;
  public byte[] bytes;
  public Node next;
}
