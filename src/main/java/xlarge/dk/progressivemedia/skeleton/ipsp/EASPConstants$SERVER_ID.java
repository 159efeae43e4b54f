/*
 * Gives each server a distinct int id, 0 through 12 with no gaps, so a per-server array can be
 * sized and indexed directly by id.
 */
package xlarge.dk.progressivemedia.skeleton.ipsp;

public interface EASPConstants$SERVER_ID 
{
    public static final int SERVER_SYNERGY_DIRECTOR = 0;
    public static final int SERVER_SYNERGY_MTU = 1;
    public static final int SERVER_SYNERGY_PRODUCT = 2;
    public static final int SERVER_SYNERGY_DRM = 3;
    public static final int SERVER_SYNERGY_USER = 4;
    public static final int SERVER_SYNERGY_TRACKING = 5;
    public static final int SERVER_SYNERGY_CIPGL = 6;
    public static final int SERVER_SYNERGY_S2S = 7;
    public static final int SERVER_AKAMAI = 8;
    public static final int SERVER_MAYHEM = 9;
    public static final int SERVER_DMG = 10;
    public static final int SERVER_ORIGIN_FRIENDS = 11;
    public static final int SERVER_ORIGIN_AVATAR = 12;
    /**
     * Equal to the highest id plus one, 12 + 1, so valid ids run from 0 to SERVERS_COUNT - 1.
     */
    public static final int SERVERS_COUNT = 13;
}
