/*
 * Plain data holder that extends the shared social-user fields with account ids, a username, a
 * friend flag and the last hardware id.
 */
package normal.dk.progressivemedia.skeleton.ipsp;

public class EASocialUser extends EASocialUserBase {

    public String nucleusId;
    public String username;
    public String mayhemId;
    public boolean isFriend;
    public String eamobileUserId;
    public String lastHardwareId;
}
