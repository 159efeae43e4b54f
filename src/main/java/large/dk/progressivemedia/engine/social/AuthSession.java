/*
 * Session contract: reports whether a user is logged in and supplies the access token.
 */
package large.dk.progressivemedia.engine.social;

public interface AuthSession {
	boolean isLoggedIn();
	String getAccessToken();
}
