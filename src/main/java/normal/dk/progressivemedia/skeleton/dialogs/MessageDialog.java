/*
 * Message dialog whose body is a list widget of text lines instead of the plain message. The
 * no-argument constructor fills it with fixed sample lines; the other takes the caller's lines and
 * the title.
 */
package normal.dk.progressivemedia.skeleton.dialogs;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.skeleton.button.ListWidget;

public final class MessageDialog extends normal.dk.progressivemedia.skeleton.button.MessageDialog
{
    public MessageDialog() {
        super.show("message!", "Title!", null, -1, 0, false, -1, true);
        final ListWidget listWidget = new ListWidget(0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight, 8, this.getMessageHeight());
        listWidget.addItem("BUILD 1 X BOUNCY CASTLE", false);
        listWidget.addItem("Aliquam sed ante leo, at fringilla leo. Proin sagittis, nibh eget lobortis ultrices, enim erat sollicitudin neque, eu porta lacus diam in neque. Aliquam ac ante est. Duis sollicitudin tristique ante nec ultricies. Nulla facilisi.", false);
        this.messageLabel.clearItems();
        this.messageLabel.addItem(listWidget, false);
    }
    
    public MessageDialog(final String[] array, final String s, final Object o, final int n, final int n2, final boolean modal) {
        // Set before show, so the parent's show runs with no primary id stored.
        this.primaryId = -1;
        super.show("", s, null, -1, 0, false, 69, true);
        final ListWidget listWidget = new ListWidget(0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight, 8, this.getMessageHeight());
        // Lines are handed over to the list and cleared from the caller's array
        for (int i = 0; i < array.length; ++i) {
            // The true flag is passed only for the last line.
            listWidget.addItem(array[i], i == array.length - 1);
            // On return the caller's array holds only nulls, so it cannot be reused for the text.
            array[i] = null;
        }
        this.messageLabel.clearItems();
        // clearItems removes the empty message added by show before the list goes in.
        this.messageLabel.addItem(listWidget, true);
    }
}
