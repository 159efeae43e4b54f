/*
 * Pairs the authenticator of a handler with the source of its update tasks.
 */
package normal.dk.progressivemedia.profile;

public final class ProfileSource {
    public Authenticator authenticator;
    public TaskSource task;
}
