/*
 * Login state and token of one profile handler, which ProfileManager queries.
 */
package normal.dk.progressivemedia.profile;

public interface Authenticator {
    public boolean isLoggedIn();

    public String getToken();
}
