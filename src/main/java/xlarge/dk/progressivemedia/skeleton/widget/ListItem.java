/*
 * Holds one list entry's text and its cached wrapped height.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

public final class ListItem {
    public String text;
    public int height;

    public ListItem() {
        text = null;
        height = 0;
    }
}
