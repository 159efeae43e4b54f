package xlarge.dk.progressivemedia.profile;

//--------------------------------------------------------------------------------------------
/**
 * Pairs credentials with an optional provider.
 *
 */
public final class Binding  {
	public Credentials credentials;
    /**
     * May be null. UpdateTask skips bindings without a provider.
     */
    public Provider provider;
}
