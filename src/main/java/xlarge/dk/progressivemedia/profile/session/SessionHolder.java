/*
 * Keeps the AppConfig it is given. DefaultCredentials creates one per instance.
 */
package xlarge.dk.progressivemedia.profile.session;

public final class SessionHolder {

    AppConfig config;

    public SessionHolder (AppConfig config) {
        this.config = config;
    }
}
