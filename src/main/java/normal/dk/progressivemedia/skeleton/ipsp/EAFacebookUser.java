/*
 * Plain data holder adding Facebook id, first and last name and avatar URL to the shared
 * social-user fields.
 */
package normal.dk.progressivemedia.skeleton.ipsp;

public class EAFacebookUser extends EASocialUserBase {

    public String facebookId;
    public String first_name;
    public String last_name;
    public String avatarURL;
}
