package xlarge.dk.progressivemedia.profile;

//--------------------------------------------------------------------------------------------
/**
 * Saved sign-in state and token for a service.
 *
 */
public interface Credentials  {
	/**
	 * Callers ask this before getToken.
	 */
	boolean isSignedIn();
	String getToken();
}
