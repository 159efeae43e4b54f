/*
 * Empty type; SocialManager keeps an array of these.
 */
package large.dk.progressivemedia.engine.social;

public final class ProfileMarker {
}
