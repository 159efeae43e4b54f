/*
 * Plain mutable holder for a key string and its value string.
 */
package normal.dk.progressivemedia.skeleton.api;

public final class StringPair {
	public String key;
	public String value;
}
