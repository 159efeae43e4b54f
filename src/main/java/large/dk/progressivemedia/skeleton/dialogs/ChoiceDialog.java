/*
 * Builds a choice dialog with either two buttons or one centred button. The constructors choose
 * button ids, layoutControls passes them to configure and styles whichever buttons configure
 * created, and layout then grows the dialog, fixes its width by button count and places the
 * buttons along the bottom. The code treats a null primaryButton after configure as the
 * single-button form.
 */
package large.dk.progressivemedia.skeleton.dialogs;

import large.dk.progressivemedia.skeleton.button.DialogView;

public final class ChoiceDialog extends DialogView {
    /**
     * height2 keeps the right button id and width2 the left one; the label constructor sets both
     * to -1.
     */
    public int height2;
    public String label = null;
    public int width2;

    public ChoiceDialog(String title, String message, String rightLabel, int rightId, String leftLabel, int leftId) {
        this.width2 = leftId;
        this.height2 = rightId;
        // this.label is still null here because field initializers run before the constructor
        // body, so this constructor never passes a label.
        layoutControls(title, message, this.label, rightLabel, rightId, leftLabel, leftId);
    }

    public ChoiceDialog(String title, String message, String label, String rightLabel, String leftLabel) {
        this.label = label;
        this.width2 = -1;
        this.height2 = -1;
        layoutControls(title, message, label, rightLabel, -1, leftLabel, -1);
    }

    private void layoutControls(String title, String message, String label, String rightLabel, int rightId, String leftLabel, int leftId) {
        // Both ids at -1 mean the caller supplied none: ids 49 and 50 are used when a label is
        // given, otherwise -1 and 50.
        if (leftId == -1 && rightId == -1) {
            if (label != null) {
                super.configure(message, title, this, 49, 50, false, -1, true);
            } else {
                super.configure(message, title, this, -1, 50, false, -1, true);
            }
        } else {
            super.configure(message, title, this, leftId, rightId, false, -1, true);
        }
        // Two buttons use image 202; the single-button case uses 201 and is centred in
        // layout.
        if (this.primaryButton != null) {
            this.primaryButton.setHeldImage(202);
            this.primaryButton.setTriggeredImage(202);
            this.primaryButton.setLabel(leftLabel);
            this.primaryButton.setBaseImage(-1);
            this.primaryButton.setTextAlign(12);
            this.secondaryButton.setHeldImage(202);
            this.secondaryButton.setTriggeredImage(202);
            this.secondaryButton.setLabel(rightLabel);
            this.secondaryButton.setBaseImage(-1);
            this.secondaryButton.setTextAlign(12);
            return;
        }
        this.secondaryButton.setHeldImage(201);
        this.secondaryButton.setTriggeredImage(201);
        this.secondaryButton.setLabel(rightLabel);
        this.secondaryButton.setBaseImage(-1);
        this.secondaryButton.setTextAlign(12);
    }

    @Override
    public final void layout() {
        super.layout();
        // Adds 57 plus 12 to the height super.layout computed, leaving room for the button row at
        // the bottom.
        setHeight(getHeight() + 57 + 12);
        if (this.primaryButton != null) {
            setWidth(570);
            // Both buttons sit 34 above the bottom edge (28 + 6); the secondary at x 142 and the
            // primary 148 in from the right, so at width 570 the primary's x is 422.
            this.secondaryButton.setLocalPosition(142, (getHeight() - 28) - 6);
            this.primaryButton.setLocalPosition((getWidth() - 136) - 12, (getHeight() - 28) - 6);
        } else {
            setWidth(421);
            this.secondaryButton.setLocalPosition(getWidth() >> 1, (getHeight() - 28) - 6);
        }
        // The body is kept 48 narrower than the dialog, e.g. 522 for two buttons and 373 for one.
        this.bodyPane.setWidth(getWidth() - 48);
        centerInParent();
    }
}
