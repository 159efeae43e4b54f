/*
 * Holds the fields common to social users: an avatar number, a display name and an app-user flag.
 */
package xlarge.dk.progressivemedia.skeleton.ipsp;

public class EASocialUserBase {
	public int avatar;
	public String displayname;
	public boolean is_app_user;

	public EASocialUserBase() {
	}

}
