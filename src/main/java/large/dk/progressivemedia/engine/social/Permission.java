/*
 * Named permission with a numeric level, both written out by ProfileStore.
 */
package large.dk.progressivemedia.engine.social;

public final class Permission {
	String name;
	int level;
}
