/*
 * Singly linked node holding image bytes for one texture index.
 */
package normal.dk.progressivemedia.font;

final class CacheNode {
    public byte[] data;
    public int frameId;
    public CacheNode next;
}
