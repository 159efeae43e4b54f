/*
 * Plain mutable holder for two int values, first and second.
 */
package normal.dk.progressivemedia.skeleton.api;

public final class IntPair {
	public int first;
	public int second;
}
