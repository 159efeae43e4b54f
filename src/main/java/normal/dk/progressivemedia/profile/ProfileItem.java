package normal.dk.progressivemedia.profile;

/**
 * dirty marks items that have a stored score; only these are saved.
 */
public final class ProfileItem {
    int order;
    String name;
    public boolean dirty;
    public long score;
}
