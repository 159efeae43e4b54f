/*
 * Pairs a login session with the factory for its sync request.
 */
package large.dk.progressivemedia.engine.social;

public final class ProfileSource {

	public AuthSession session;
	public RequestFactory factory;
	
}
