package large.dk.progressivemedia.skeleton.requests;

/**
 * A plain holder for a name and its count, with no checks on either field.
 */
public final class NameCountPair {
	
	public String name;
	public int count;
	
}
