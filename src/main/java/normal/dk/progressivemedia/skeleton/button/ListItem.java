package normal.dk.progressivemedia.skeleton.button;

/**
 * One list entry; width holds the wrapped height measured by ListWidget.relayoutItems().
 */
public final class ListItem {

   public String text = null;
   public int width = 0;
}
