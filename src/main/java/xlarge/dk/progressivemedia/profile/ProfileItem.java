package xlarge.dk.progressivemedia.profile;

//--------------------------------------------------------------------------------------------
/**
 * Named counter stored with a profile.
 *
 */
public final class ProfileItem  {
	/**
	 * Both fields are package-private, so only classes in this package read or set them.
	 */
	String name;
	int count;
}
