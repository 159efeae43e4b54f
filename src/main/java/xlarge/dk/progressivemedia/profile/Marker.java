/*
 * Declares an empty class with no members. ProfileManager keeps an array of it.
 */
package xlarge.dk.progressivemedia.profile;

public final class Marker  {
}
