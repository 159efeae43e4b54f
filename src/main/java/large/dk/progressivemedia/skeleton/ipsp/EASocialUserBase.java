/*
 * Fields common to every social user: avatar index, display name, app flag.
 */
package large.dk.progressivemedia.skeleton.ipsp;

public class EASocialUserBase {

    public int avatar;
    public String displayname;
    public boolean is_app_user;
}
