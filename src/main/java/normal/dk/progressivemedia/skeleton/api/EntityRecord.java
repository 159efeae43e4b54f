/*
 * Plain mutable holder of an entity's id, level, kind and coordinates.
 */
package normal.dk.progressivemedia.skeleton.api;

public final class EntityRecord {
	public int id;
	public int level;
	public byte kind;
	public int x;
	public int y;
}
