/*
 * Plain mutable holder pairing an integer id with a name.
 */
package normal.dk.progressivemedia.skeleton.api;

public final class NamedId {
	public int id;
	public String name;
}
