/*
 * Holds a social user's name, several account ids, the last hardware id and a friend flag, adding
 * these to the shared base fields.
 */
package xlarge.dk.progressivemedia.skeleton.ipsp;

public class EASocialUser extends EASocialUserBase {
	public String username;
	public String mayhemId;
	public String nucleusId;
	public String lastHardwareId;
	public String eamobileUserId;
	public boolean isFriend;

	public EASocialUser() {
	}

}
