package large.dk.progressivemedia.skeleton.dialog;

import large.dk.progressivemedia.skeleton.button.ScrollPane;

/**
 * Shared state for the dialog package; current is the scrolling list in use.
 */
public final class GlobalState {
    public static int offsetX;
    public static int offsetY;
    public static ScrollPane current;
}
