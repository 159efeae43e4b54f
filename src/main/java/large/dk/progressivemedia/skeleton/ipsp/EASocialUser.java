/*
 * Social-network user with account ids, last hardware id and a friend flag.
 */
package large.dk.progressivemedia.skeleton.ipsp;

public class EASocialUser extends EASocialUserBase {

    public String username;
    public String eamobileUserId;
    public String nucleusId;
    public String mayhemId;
    public String lastHardwareId;
    public boolean isFriend;
}
