/*
 * A panel of full design size holding a text box and a button, filled in by showIcon. showIcon
 * stores an image index and the message, then sizes the panel, text box and button from that
 * image's size. tickChildren draws two nine-slice backgrounds and the image before the children,
 * but only once an image has been set. startSpinner and fadeOutSpinner act on the button.
 */
package large.dk.progressivemedia.skeleton.dialogs;

import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.skeleton.button.AnimatedWidget;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.button.TextPane;

public final class InfoScreen extends AnimatedWidget {
    /**
     * -1 means no image yet; tickChildren then draws only the children.
     */
    protected int iconIndex = -1;
    protected TextPane messageBox = new TextPane(0, 0, TextRenderer.designWidth, TextRenderer.designHeight);
    protected Button spinner;

    public InfoScreen() {
        super(true, null, 255, 0, 0, TextRenderer.designWidth, TextRenderer.designHeight);
        // One empty item is created here so that showIcon can later call getItem(0).setText.
        this.messageBox.addText("", 4, false, false);
        this.messageBox.setPaddingX(12);
        this.messageBox.setPaddingY(12);
        addChild(this.messageBox);
        this.spinner = new Button(false, 233, 0, 0);
        this.spinner.setEvent(1, 0, 131);
        addChild(this.spinner);
        // Horizontal padding is reset to a quarter of the button's width, replacing the 12 set
        // above; e.g. a 64-wide button gives 16.
        this.messageBox.setPaddingX(this.spinner.getWidth() >> 2);
        this.messageBox.setNeedsLayout(true);
        this.messageBox.setPaddingY(12);
    }

    @Override
    public final void dispose() {
        super.dispose();
    }

    public final void showIcon(int imageIndex, String message) {
        this.iconIndex = imageIndex;
        this.messageBox.getItem(0).setText(message);
        this.messageBox.initialize();
        this.messageBox.resetOffset();
        this.spinner.setActive(true);
        // Height is the image's height minus 12; the width leaves room for the header region, half
        // the button and 12 more.
        setHeight(TextureManager.getHeight(this.iconIndex) - 12);
        setWidth((TextRenderer.designWidth - MenuLayout.headerRegion.height - (this.spinner.getWidth() >> 1)) - 12);
        // The text box starts 12 left of the image's right edge and stops half a button plus 12
        // before the panel's edge; e.g. panel 600, image 200, button 64 give x 188 and width 368.
        this.messageBox.setX(TextureManager.getWidth(this.iconIndex) - 12);
        this.messageBox.setWidth((getWidth() - this.messageBox.getX()) - (this.spinner.getWidth() >> 1) - 12);
        this.messageBox.setHeight(getHeight() - 48);
        // Subtraction binds tighter than >>, so this is (height - boxHeight) / 2, and since the
        // box is height - 48 the result is always 24.
        this.messageBox.setY(getHeight() - this.messageBox.getHeight() >> 1);
        // The button's position is the panel's right edge, at the text box's vertical centre.
        this.spinner.setLocalPosition(getWidth(), this.messageBox.getY() + (this.messageBox.getHeight() >> 1));
    }

    public final void startSpinner(boolean visible) {
        this.spinner.setActive(true);
    }

    @Override
    public final int updateAndGetEvent() {
        return super.updateAndGetEvent();
    }

    @Override
    public final void tickChildren() {
        if (this.iconIndex != -1) {
            MenuLayout.drawNineSlice(MenuLayout.buttonBgFrames, 255, getAbsoluteX(), getAbsoluteY(), getWidth(), getHeight());
            MenuLayout.drawNineSlice(MenuLayout.buttonPressFrames, 255, this.messageBox.getAbsoluteX(), this.messageBox.getAbsoluteY(), this.messageBox.getWidth(), this.messageBox.getHeight());
            // The image is drawn at the panel's absolute left and bottom coordinates, after both
            // backgrounds.
            TextureManager.draw(this.iconIndex, getAbsoluteLeft(), getAbsoluteBottom());
        }
        super.tickChildren();
    }

    public final void fadeOutSpinner() {
        this.spinner.startFadeOut();
    }
}
