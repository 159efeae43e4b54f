package normal.dk.progressivemedia.skeleton.button;

/**
 * One list entry; height is the wrapped height measured by ListWidget.relayoutItems().
 */
public final class ListItem {

   public String text = null;
   public int height = 0;
}
