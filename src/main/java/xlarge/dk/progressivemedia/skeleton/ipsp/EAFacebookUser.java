/*
 * Holds a Facebook user's id, first and last name and avatar URL on top of the shared social-user
 * fields.
 */
package xlarge.dk.progressivemedia.skeleton.ipsp;

public class EAFacebookUser extends EASocialUserBase {
	public String facebookId;
	public String first_name;
	public String last_name;
	public String avatarURL;

	public EAFacebookUser() {
	}
}
