package large.dk.progressivemedia.skeleton.dialog;

/**
 * Shared state for the dialog package; current is the ExpandableList in use.
 */
public final class GlobalState {
    public static int offsetX;
    public static int offsetY;
    public static ExpandableList current;
}
