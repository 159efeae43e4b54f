/*
 * Empty type; ProfileManager keeps an empty array of it.
 */
package normal.dk.progressivemedia.profile;

public final class Stub {
}
