/*
 * A message dialog that adds a heading and a row of up to three reward amounts (stars, xp, coins)
 * under its message. Each amount is shown as "+n" with its icon and hidden when it is zero or
 * negative. layout places the heading and row under the message, then sets the dialog height to
 * fit the row.
 */
package normal.dk.progressivemedia.skeleton.dialogs;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.skeleton.button.ColumnLayout;
import normal.dk.progressivemedia.skeleton.button.IconLabel;
import normal.dk.progressivemedia.skeleton.button.IconSprite;
import normal.dk.progressivemedia.skeleton.button.MessageDialog;
import normal.dk.progressivemedia.util.StringTable;

public final class RewardsPanel extends MessageDialog {

    IconLabel valuesHeading;
    ColumnLayout valuesRow;

    /**
     * The constructor parameters button, onClose and canDrag are not used.
     */
    public RewardsPanel(String heading, int xp, int coins, int stars, Object title, int button, int onClose, boolean canDrag) {
        super.show(heading, StringTable.getString(0xb0051), title, 0x17, 0, true, 0x47, true);


        valuesHeading = new IconLabel(0, StringTable.getString(0xb0057), 4, 0);
        // Three columns in a fixed order: stars, xp, coins.
        valuesRow = new ColumnLayout(false, 3, 0, 0, getWidth(), 16);

        IconLabel starLabel = new IconLabel(IconSprite.create(0x122), 0, "+" + stars, 0, 0, GraphicsCanvas.designWidth);
        // Hidden labels are still added at their column index, so a zero amount leaves its column
        // empty instead of shifting the others.
        if (stars <= 0) {
            starLabel.setVisible(false);
        }

        IconLabel xpLabel = new IconLabel(IconSprite.create(0x125), 0, "+" + xp, 0, 0, GraphicsCanvas.designWidth);
        if (xp <= 0) {
            xpLabel.setVisible(false);
        }

        IconLabel coinLabel = new IconLabel(IconSprite.create(0x131), 0, "+" + coins, 0, 0, GraphicsCanvas.designWidth);
        if (coins <= 0) {
            coinLabel.setVisible(false);
        }

        valuesRow.addItem(0, starLabel, false);
        valuesRow.addItem(1, xpLabel, false);
        valuesRow.addItem(2, coinLabel, false);


        addChild(valuesHeading);
        addChild(valuesRow);
    }

    @Override
    public final void layout() {
        // The base layout runs first so messageLabel has its final position before anything is
        // placed against it.
        super.layout();
        valuesHeading.setX(messageLabel.getLeft());
        valuesHeading.setY(messageLabel.getBottom() + 4);

        valuesRow.setX(valuesHeading.getRight() + 4);
        valuesRow.setY(messageLabel.getBottom() + 4);
        // The row fills the space from the heading to the message's right edge, less the 4-pixel
        // gap; a right edge of 300 and a heading edge of 90 give 206.
        valuesRow.setWidth(messageLabel.getRightEdge() - valuesHeading.getRightEdge() - 4);
        valuesRow.layout();


        int height = valuesRow.getBottom();

        // The height ends 8 pixels below the row, replacing whatever height the base layout set.
        setHeight(height + 8);
    }
}
