package xlarge.dk.progressivemedia.profile;

/**
 * Holds a shared service binding.
 */
public final class ProviderHolder {
    /**
     * Static and public, so any code can replace the shared binding at any time.
     */
    public static Binding provider;
}
