/*
 * Static slot holding one ProfileSource.
 */
package normal.dk.progressivemedia.profile;

public final class ProfileHolder {
    public static ProfileSource profile;
}
