/*
 * Facebook profile fields added to the shared social user base.
 */
package large.dk.progressivemedia.skeleton.ipsp;

public class EAFacebookUser extends EASocialUserBase {

    public String facebookId;
    public String first_name;
    public String last_name;
    public String avatarURL;
}
