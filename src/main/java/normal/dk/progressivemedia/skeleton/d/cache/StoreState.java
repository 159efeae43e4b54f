package normal.dk.progressivemedia.skeleton.d.cache;

/**
 * Static store-screen state: the current ItemMenu, selected index and scroll offset.
 */
public final class StoreState
{
    public static ItemMenu screen;
    public static int selectedIndex;
    public static int scrollOffset;
}
