/*
 * Plain base holding the avatar, display name and app-user flag shared by the social user types
 * that extend it.
 */
package normal.dk.progressivemedia.skeleton.ipsp;

public class EASocialUserBase {

    public int avatar;
    public String displayname;
    public boolean is_app_user;
}
