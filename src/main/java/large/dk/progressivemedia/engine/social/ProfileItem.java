package large.dk.progressivemedia.engine.social;

/**
 * One tracked value. The timestamp is the stored value compared by SyncTask.
 */
public final class ProfileItem {

	String name;
	/**
	 * 0 = only a higher value replaces the stored one
	 * 1 = only a lower value replaces the stored one
	 */
	int mode;
	public long timestamp;
	public boolean synced;
	
}
