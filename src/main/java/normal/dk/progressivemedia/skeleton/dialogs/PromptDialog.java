/*
 * Two-button or one-button prompt with custom button labels. Both constructors go through init,
 * which picks the ids passed to show and styles the buttons, with the primary button present or
 * absent. layout then adds a button row and sets a fixed width for either case before centring.
 */
package normal.dk.progressivemedia.skeleton.dialogs;

public final class PromptDialog extends normal.dk.progressivemedia.skeleton.button.MessageDialog
{
    /**
     * Only the second constructor sets this; init gives the primary button id 49 when it is
     * non-null.
     */
    public String text;
    /**
     * Stays -1 for the second constructor, which leaves id selection to init.
     */
    public int okId;
    public int cancelId;
    
    public PromptDialog(final String title, final String message, final String secondaryLabel, final int cancelId, final String primaryLabel, final int okId) {
        this.text = null;
        this.okId = okId;
        this.cancelId = cancelId;
        // this.text is always null at this point, so this path uses the caller's ids, or id -1 for
        // the primary when both ids are -1.
        this.init(title, message, this.text, secondaryLabel, cancelId, primaryLabel, okId);
    }
    
    public PromptDialog(final String title, final String message, final String text, final String secondaryLabel, final String primaryLabel) {
        this.text = text;
        this.okId = -1;
        this.cancelId = -1;
        this.init(title, message, text, secondaryLabel, -1, primaryLabel, -1);
    }
    
    private void init(final String title, final String message, final String text, final String secondaryLabel, final int cancelId, final String primaryLabel, final int okId) {
        // Both ids are -1 on every call from the second constructor, and from the first one if the
        // caller passes -1 twice.
        if (okId == -1 && cancelId == -1) {
            if (text != null) {
                // Text present: primary id 49 and secondary id 50.
                super.show(message, title, this, 49, 50, false, -1, true);
            }
            else {
                // No text: the primary id is -1, with only the secondary id 50.
                super.show(message, title, this, -1, 50, false, -1, true);
            }
        }
        else {
            super.show(message, title, this, okId, cancelId, false, -1, true);
        }
        // With both buttons present, each gets frame 202 and the given label; with only the
        // secondary one, it gets frame 201.
        if (this.primaryButton != null) {
            this.primaryButton.setNormalFrame(202);
            this.primaryButton.setPressedFrame(202);
            this.primaryButton.setLabel(primaryLabel);
            this.primaryButton.setOverlayFrame(-1);
            this.primaryButton.setFontId(12);
            this.secondaryButton.setNormalFrame(202);
            this.secondaryButton.setPressedFrame(202);
            this.secondaryButton.setLabel(secondaryLabel);
            this.secondaryButton.setOverlayFrame(-1);
            this.secondaryButton.setFontId(12);
        }
        else {
            this.secondaryButton.setNormalFrame(201);
            this.secondaryButton.setPressedFrame(201);
            this.secondaryButton.setLabel(secondaryLabel);
            this.secondaryButton.setOverlayFrame(-1);
            this.secondaryButton.setFontId(12);
        }
    }
    
    @Override
    public final void layout() {
        super.layout();
        // Adds 40 pixels of height (32 plus 8) for the button row.
        this.setHeight(this.getHeight() + 32 + 8);
        // Two buttons need the wider layout, a single one is centred
        if (this.primaryButton != null) {
            this.setWidth(366);
            // Example: at width 366 the secondary button sits at x 91 and the primary at 366 − 87
            // − 8 = 271, both 23 pixels above the bottom.
            this.secondaryButton.setRawPosition(91, this.getHeight() - 19 - 4);
            this.primaryButton.setRawPosition(this.getWidth() - 87 - 8, this.getHeight() - 19 - 4);
        }
        else {
            this.setWidth(278);
            // A single button is centred at x 139, 20 pixels above the bottom.
            this.secondaryButton.setRawPosition(this.getWidth() >> 1, this.getHeight() - 16 - 4);
        }
        this.messageLabel.setWidth(this.getWidth() - 32);
        // Centring comes after the final size is known, so the dialog is centred on its new width
        // and height.
        this.centerOnScreen();
    }
}
