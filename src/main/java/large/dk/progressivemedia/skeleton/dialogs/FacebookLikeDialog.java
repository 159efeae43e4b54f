/*
 * Walks the player through signing in and liking, through a small state machine over PMiPSP calls.
 * State 0 is the start, 1 waits for sign-in, 2 waits for the like, 3 is done, and 4 makes
 * updateAndGetEvent return event 2. advanceState moves on when asked, updateAndGetEvent polls
 * PMiPSP to move on by itself, and changeState marks the finished step in the message text and
 * starts the next action. If the player is already signed in and has liked, the constructor goes
 * straight to state 3 with a short message.
 */
package large.dk.progressivemedia.skeleton.dialogs;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.button.DialogView;
import large.dk.progressivemedia.skeleton.button.Label;
import large.dk.progressivemedia.skeleton.button.TextBlock;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;

public final class FacebookLikeDialog extends DialogView {
    /**
     * Current step, 0 to 4; layout, tickChildren and both switches read it, and only changeState
     * assigns it after construction.
     */
    public int state = 0;
    private Label likeButton;
    private TextBlock messageText;

    /**
     * These counters are static, so every instance shares them and a new dialog continues the
     * frame sequence where the last one stopped.
     */
    private static int frameIndex = 0;
    private static int frameTimer = 0;


    public FacebookLikeDialog() {
        if (PMiPSP.isSignedInToFacebook() && PMiPSP.hasLikedThemePark(0)) {
            this.likeButton = new Label(6, getHeight() - FontTable.glyphHeight[0], getWidth(), FontTable.glyphHeight[0], 0, "", 0);
            // messageText is still null here, so this is only safe while state is 0 and the first
            // switch in changeState does nothing.
            changeState(3);
            super.configure(StringTable.getString(720907), StringTable.getString(720903), null, -1, 0, false, -1, false);
            PMiPSP.PermanantlyDisableFBLikeDialog();
        } else {
            // The code below calls primaryButton without a null check, so it depends on this
            // configure call, with this as listener and id 36, creating that button.
            super.configure(StringTable.getString(720906), StringTable.getString(720903), this, 36, 0, false, -1, false);
            this.messageText = new TextBlock(0, 0, TextRenderer.designWidth, TextRenderer.designHeight, 12, getFont());
            StringBuilder stringBuilder;
            if (PMiPSP.isSignedInToFacebook()) {
                stringBuilder = new StringBuilder(1);
                stringBuilder.append(StringTable.getString(720908)).append(" ").append(StringTable.getString(720910));
                this.messageText.addLine(stringBuilder.toString(), false);
            } else {
                this.messageText.addLine(StringTable.getString(720908), false);
            }
            if (PMiPSP.isSignedInToFacebook() && PMiPSP.hasLikedThemePark(0)) {
                stringBuilder = new StringBuilder(1);
                stringBuilder.append(StringTable.getString(720909)).append(" ").append(StringTable.getString(720910));
                this.messageText.addLine(stringBuilder.toString(), false);
            } else {
                this.messageText.addLine(StringTable.getString(720909), false);
            }
            this.bodyPane.addItem(this.messageText, false);

            this.primaryButton.setBaseImage(233);
            this.likeButton = new Label(6, getHeight() - FontTable.glyphHeight[0], getWidth(), FontTable.glyphHeight[0], 0, "", 0);

            addChild(this.likeButton);
            changeState(0);
        }
    }

    private void changeState(int index) {
        // Mark the step being left as completed
        switch (this.state) {
            case 1:
                StringBuilder stringBuilder = new StringBuilder(1);
                stringBuilder.append(StringTable.getString(720908)).append(" ").append(StringTable.getString(720910));
                this.messageText.getLine(0).text = stringBuilder.toString();
                break;
            case 2:
                StringBuilder stringBuilder2 = new StringBuilder(1);
                stringBuilder2.append(StringTable.getString(720909)).append(" ").append(StringTable.getString(720910));
                this.messageText.getLine(1).text = stringBuilder2.toString();
                break;
        }
        this.state = index;
        // Entering 1 starts fbLogin, entering 2 starts likeThemePark, and entering 3 clears the
        // status text and calls PermanantlyDisableFBLikeDialog; 0 and 4 only change the state.
        switch (this.state) {
            case 1:
                PMiPSP.fbLogin();
                this.likeButton.setText(StringTable.getString(720911));
                return;
            case 2:
                this.likeButton.setText(StringTable.getString(720912));
                PMiPSP.likeThemePark();
                return;
            case 3:
                this.likeButton.setText("");
                PMiPSP.PermanantlyDisableFBLikeDialog();
                return;
            default:
                return;
        }
    }

    @Override
    public final int updateAndGetEvent() {
        int event = super.updateAndGetEvent();
        // The base's event 1 is turned into 0, so it never reaches the caller from this dialog.
        if (event == 1) {
            event = 0;
        }
        switch (this.state) {
            case 1:
                if (PMiPSP.isSignedInToFacebook()) {
                    // Polled with 5000, unlike the 0 used elsewhere; once signed in, an account
                    // that has already liked skips to 3, otherwise the like step starts.
                    if (PMiPSP.hasLikedThemePark(5000)) {
                        changeState(3);
                        break;
                    }
                    changeState(2);
                    break;
                }
                break;
            case 2:
                if (PMiPSP.hasLikedThemePark(5000)) {
                    changeState(3);
                    break;
                }
                break;
            // State 4 replaces any event from the base with 2.
            case 4:
                return 2;
        }
        return event;
    }

    @Override
    public final void tickChildren() {
        super.tickChildren();
        if (this.state != 0 && this.state != 3) {
            // Cycle through the 8 waiting-animation frames
            frameTimer = (int) (frameTimer + GameMain.effectiveDelta);
            // A frame advances once more than 100 of effectiveDelta has built up, and the excess
            // carries over; e.g. a timer of 130 moves one frame and leaves 30.
            if (frameTimer > 100) {
                frameIndex++;
                if (frameIndex >= 8) {
                    frameIndex = 0;
                }
                frameTimer -= 100;
            }
            // Frame images run 1243 to 1250, drawn 31 in from the dialog's right and bottom edges
            // (25 + 6).
            TextureManager.draw(1243 + frameIndex, (getAbsoluteX() + getWidth()) - 25 - 6, (getAbsoluteY() + getHeight()) - 25 - 6);
        }
    }

    public final void advanceState() {
        // From 0 or 1 the sign-in is checked again: when signed in it jumps to 3 or 2 depending on
        // the like, otherwise it enters 1, which calls fbLogin again. From 3 it moves to 4; in 2
        // and 4 it does nothing.
        switch (this.state) {
            case 0:
            case 1:
                if (PMiPSP.isSignedInToFacebook()) {
                    if (PMiPSP.hasLikedThemePark(0)) {
                        changeState(3);
                        return;
                    } else {
                        changeState(2);
                        return;
                    }
                }
                changeState(1);
                return;
            case 3:
                changeState(4);
                return;
            default:
                return;
        }
    }

    @Override
    public final void layout() {
        super.layout();
        // In state 3 the status label is neither positioned nor counted in the height.
        if (this.state != 3) {
            this.likeButton.setX(this.bodyPane.getLeft());
            this.likeButton.setY(this.bodyPane.getBottom() + 6);
            this.likeButton.setWidth(this.bodyPane.getWidth() - 12);
            setHeight(getHeight() + this.likeButton.getHeight());
        }
    }
}
