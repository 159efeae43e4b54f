/*
 * Static slot holding one shared profile source.
 */
package large.dk.progressivemedia.engine.social;

public final class ProfileSourceHolder {
	public static ProfileSource source;
}
