/*
 * Builds a text dialog with button ids -1 and 0, either from fixed sample text or from a caller's
 * array of lines. Each form swaps the body pane's contents for a TextBlock after configure.
 */
package large.dk.progressivemedia.skeleton.dialogs;

import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.skeleton.button.DialogView;
import large.dk.progressivemedia.skeleton.button.TextBlock;

public final class TextDialog extends DialogView {
    public TextDialog() {
        // This form ends its configure call with true, unlike ModelListDialog's sample form, which
        // passes false.
        super.configure("message!", "Title!", null, -1, 0, false, -1, true);
        TextBlock textBlock = new TextBlock(0, 0, TextRenderer.designWidth, TextRenderer.designHeight, 12, getFont());
        textBlock.addLine("BUILD 1 X BOUNCY CASTLE", false);
        textBlock.addLine("Aliquam sed ante leo, at fringilla leo. Proin sagittis, nibh eget lobortis ultrices, enim erat sollicitudin neque, eu porta lacus diam in neque. Aliquam ac ante est. Duis sollicitudin tristique ante nec ultricies. Nulla facilisi.", false);
        this.bodyPane.disposeItems();
        this.bodyPane.addItem(textBlock, false);
    }

    /**
     * lines must be non-null, and each entry is set to null once added, so the caller's array
     * comes back emptied.
     */
    public TextDialog(String[] lines, String title, Object vector, int minQuests, int maxQuests, boolean closeable) {
        this.primaryId = -1;
        super.configure("", title, null, -1, 0, false, 69, true);
        TextBlock textBlock = new TextBlock(0, 0, TextRenderer.designWidth, TextRenderer.designHeight, 12, getFont());
        for (int i = 0; i < lines.length; i++) {
            // Only the final line is added with the true flag.
            textBlock.addLine(lines[i], i == lines.length - 1);
            lines[i] = null;
        }
        this.bodyPane.disposeItems();
        this.bodyPane.addItem(textBlock, true);
    }
}
