/*
 * Walks the player through signing in to Facebook and liking the theme park, driven by the integer
 * state field (0 prompt, 1 waiting for login, 2 waiting for the like, 3 done, 4 finished).
 * handlePress moves the state on from a button press, and updateTree polls PMiPSP every tick to
 * move on from states 1 and 2 by itself. goToState is the single place the state changes: it first
 * marks the step being left as done in the text panel and then starts the new step's platform
 * call. update draws a spinning indicator while a step is pending, and layout puts the status
 * button under the message. If the player is already signed in and has liked the park when the
 * dialog is built, it goes straight to state 3 and permanently disables the dialog.
 */
package normal.dk.progressivemedia.skeleton.dialogs;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.button.ListWidget;
import normal.dk.progressivemedia.skeleton.button.TextWidget;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.util.StringTable;

public final class FacebookLikeDialog extends normal.dk.progressivemedia.skeleton.button.MessageDialog
{
    /**
     * Shared by every instance: the indicator frame, cycling from 0 to 7.
     */
    private static int pulseFrame;
    /**
     * Shared time accumulator for the indicator; it carries any remainder above 100 into the next
     * frame.
     */
    private static int pulseTimer;
    /**
     * Only goToState changes this after construction; updateTree returns 2 once it reaches 4.
     */
    public int state;
    private ListWidget textPanel;
    private TextWidget likeButton;
    
    public FacebookLikeDialog() {
        this.state = 0;
        if (PMiPSP.isSignedInToFacebook() && PMiPSP.hasLikedThemePark(0)) {
            // In this branch the button is created but never added as a child, and textPanel stays
            // null; going to state 3 from 0 never reads textPanel.
            this.likeButton = new TextWidget(4, this.getHeight() - FontMetrics.lineHeight[0], this.getWidth(), FontMetrics.lineHeight[0], 0, "", 0);
            this.goToState(3);
            // Shown with no handler and a primary id of -1, so only the done message appears.
            super.show(StringTable.getString(720907), StringTable.getString(720903), null, -1, 0, false, -1, false);
            PMiPSP.PermanantlyDisableFBLikeDialog();
        }
        else {
            super.show(StringTable.getString(720906), StringTable.getString(720903), this, 36, 0, false, -1, false);
            this.textPanel = new ListWidget(0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight, 8, this.getMessageHeight());
            if (PMiPSP.isSignedInToFacebook()) {
                // The 720910 suffix marks a step as already done, the same suffix goToState adds
                // when it leaves a step.
                this.textPanel.addItem(StringTable.getString(720908) + " " + StringTable.getString(720910), false);
            }
            else {
                this.textPanel.addItem(StringTable.getString(720908), false);
            }
            if (PMiPSP.isSignedInToFacebook() && PMiPSP.hasLikedThemePark(0)) {
                this.textPanel.addItem(StringTable.getString(720909) + " " + StringTable.getString(720910), false);
            }
            else {
                this.textPanel.addItem(StringTable.getString(720909), false);
            }
            // The two step lines replace the plain message text inside the message label.
            this.messageLabel.addItem(this.textPanel, false);
            this.primaryButton.setOverlayFrame(233);
            this.likeButton = new TextWidget(4, this.getHeight() - FontMetrics.lineHeight[0], this.getWidth(), FontMetrics.lineHeight[0], 0, "", 0);
            this.addChild(this.likeButton);
            this.goToState(0);
        }
    }
    
    /**
     * Moves the dialog to a new state and starts that state's
     * action.
     */
    private void goToState(final int state) {
        // Mark the step being left as done before switching to the new one
        switch (this.state) {
            // Leaving the login step rewrites the first line with the done suffix; leaving the
            // like step rewrites the second.
            case 1: {
                this.textPanel.getItem(0).text = StringTable.getString(720908) + " " + StringTable.getString(720910);
                break;
            }
            case 2: {
                this.textPanel.getItem(1).text = StringTable.getString(720909) + " " + StringTable.getString(720910);
                break;
            }
        }
        this.state = state;
        switch (this.state) {
            case 1: {
                // The login is requested once, on entry; updateTree then polls the sign-in status
                // each tick.
                PMiPSP.fbLogin();
                this.likeButton.setText(StringTable.getString(720911));
                break;
            }
            case 2: {
                this.likeButton.setText(StringTable.getString(720912));
                // The like request starts here; updateTree calls hasLikedThemePark(5000) until it
                // reports true.
                PMiPSP.likeThemePark();
                break;
            }
            case 3: {
                this.likeButton.setText("");
                // Reaching state 3 by either path disables the dialog for good.
                PMiPSP.PermanantlyDisableFBLikeDialog();
                break;
            }
        }
    }
    
    @Override
    public final int updateTree() {
        // A base result of 1 is swallowed and reported as 0; this dialog only reports 2, and only
        // in state 4.
        int updateTree = super.updateTree();
        if (updateTree == 1) {
            updateTree = 0;
        }
        switch (this.state) {
            case 1: {
                if (PMiPSP.isSignedInToFacebook()) {
                    // Polls with the argument 5000, while the constructor and handlePress pass 0;
                    // once signed in, it skips to state 3 if the like already exists and otherwise
                    // goes to state 2.
                    if (PMiPSP.hasLikedThemePark(5000)) {
                        this.goToState(3);
                        break;
                    }
                    this.goToState(2);
                    break;
                }
                break;
            }
            case 2: {
                if (PMiPSP.hasLikedThemePark(5000)) {
                    this.goToState(3);
                    break;
                }
                break;
            }
            case 4: {
                updateTree = 2;
                break;
            }
        }
        return updateTree;
    }
    
    @Override
    public final void update() {
        super.update();
        if (this.state != 0 && this.state != 3) {
            // Advance the waiting animation one frame every 100 time units
            FacebookLikeDialog.pulseTimer = (int)(FacebookLikeDialog.pulseTimer + GameMain.activeDelta);
            // Example: a timer of 90 plus a delta of 30 makes 120, so the frame advances and the
            // timer drops to 20; at most one frame advances per call.
            if (FacebookLikeDialog.pulseTimer > 100) {
                if (++FacebookLikeDialog.pulseFrame >= 8) {
                    FacebookLikeDialog.pulseFrame = 0;
                }
                FacebookLikeDialog.pulseTimer -= 100;
            }
            // Frames 1243 to 1250 are drawn 20 pixels (a 16-pixel icon plus a 4-pixel margin) in
            // from the dialog's bottom-right corner.
            TextureManager.drawFrame(FacebookLikeDialog.pulseFrame + 1243, this.getScreenX() + this.getWidth() - 16 - 4, this.getScreenY() + this.getHeight() - 16 - 4);
        }
    }
    
    /**
     * States 0 and 1 re-check the sign-in, so a press while waiting for login can skip ahead;
     * presses in states 2 and 4 do nothing.
     */
    public final void handlePress() {
        switch (this.state) {
            case 0:
            case 1: {
                if (PMiPSP.isSignedInToFacebook()) {
                    if (PMiPSP.hasLikedThemePark(0)) {
                        this.goToState(3);
                        break;
                    }
                    this.goToState(2);
                    break;
                }
                else {
                    this.goToState(1);
                    break;
                }
            }
            case 3: {
                this.goToState(4);
                break;
            }
        }
    }
    
    @Override
    public final void layout() {
        super.layout();
        // State 3 shows no button row, so the height is left as the base layout set it.
        if (this.state != 3) {
            this.likeButton.setX(this.messageLabel.getLeft());
            this.likeButton.setY(this.messageLabel.getBottom() + 4);
            this.likeButton.setWidth(this.messageLabel.getWidth() - 8);
            // The dialog grows by the button's height to make room for the row under the message.
            this.setHeight(this.getHeight() + this.likeButton.getHeight());
        }
    }
    
    static {
        FacebookLikeDialog.pulseFrame = 0;
        FacebookLikeDialog.pulseTimer = 0;
    }
}
