/*
 * Provides a StateButton subclass whose images are chosen each frame from a ratio/scale index. It
 * also draws a pending count as duration words and an optional text box below itself. renderTree
 * sets the held, pressed and idle images before delegating to the superclass render, so the choice
 * takes effect in the same frame. The setters only store values that the next renderTree reads.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;

public final class Label extends StateButton {

    /**
     * Width of the text box drawn under the label, centered on it by subtracting half of this
     * value.
     */
    private static int labelWidth = 381;
    private static int labelPadding = 5;
    private int pendingCount;
    /**
     * Advances by frameDelta * 0.005 each render and drives the sine pulse of the count text.
     */
    private float phase;
    private int number;
    private int lastCount = 0;
    private int[] widths = (int[]) null;
    private float[] weights = null;
    private float scale;
    private float ratio;
    private String text;

    public Label(String localeText, int textureId, int customWidth) {
        super(false, -1, 0, 0);
        setHeight(127);
        setWidth(143);
        this.scale = 1.0f;
        this.ratio = 0.5f;
        this.text = localeText;
    }

    /**
     * Returns the stored scale as is and advances nothing.
     */
    public final float stepAnimation() {
        return this.scale;
    }

    @Override
    public final void destroy() {
        // Drops the arrays before the superclass teardown, which detaches this node and destroys
        // its children.
        this.widths = (int[]) null;
        this.weights = null;
        super.destroy();
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }

    public final void clearText(String text) {
        this.text = null;
    }

    @Override
    public final void renderTree() {
        // Maps ratio/scale onto 0..33. For example, ratio 0.5 at scale 1.0 gives 16.5, truncated
        // to 16, so image 638 is used when there is no normal image.
        int textIndex = MathUtils.clampInt((int) ((this.ratio / this.scale) * 33.0f), 0, 33);
        this.phase += GameMain.frameDelta * 0.005f;
        // Fixed-point factor with 65536 as 1.0, swinging between 58983 and 72089 (about 0.9 to
        // 1.1) as phase grows.
        int fixedScale = (int) ((0.1f * ((float) Math.sin(phase))) * 65536.0f) + 65536;

        // With no normal image, the three state images follow the computed index; otherwise they
        // are all fixed to 210.
        if (getNormalImage() == -1) {
            textIndex += 622;
            setHeldImage(textIndex);
            setPressedImage(textIndex);
            setIdleImage(textIndex);
        } else {
            setHeldImage(210);
            setPressedImage(210);
            setIdleImage(210);
        }
        // The base render runs after the images are set, and the count and text below draw over
        // it.
        super.renderTree();
        // The count is shown only from 10 upward and only while Progression.rewardFlag is off; in
        // state 3 the pulsing scale is set first.
        if (this.pendingCount >= 10 && !Progression.rewardFlag) {
            if (state == 3) setScaleX(fixedScale);
            SkinRenderer.drawTextAligned(MathUtils.formatDurationWords((long) this.pendingCount, 2), 12, getCenterX(), getInnerY(), true, true);
        }
        if (this.text != null) {
            // The box starts at the label's absolute bottom and spans labelWidth, with
            // labelPadding times the font-12 ascent as the size argument that follows.
            SkinRenderer.drawTextBox(this.text, 12, getCenterX() - (labelWidth >> 1), getAbsoluteBottom(), labelWidth, labelPadding * Font.ascent[12], 0, 1, false);
        }
    }

    public final void setRatio(float value) {
        this.ratio = value;
    }

    public final void setState(int state) {
        // Resets to image 216 and clears the count and label text; the state argument itself is
        // not stored.
        setNormalImage(216);
        this.pendingCount = 0;
        setLabel("");
    }

    public final void setFrames(int framesPending) {
        this.pendingCount = framesPending;
    }

    /**
     * Shows the number as the button label in font 9, with label offset 18.
     */
    public final void setNumber(int number) {
        this.number = number;
        setLabel(""+this.number);
        setFontId(9);
        setLabelOffset(18);
    }
}
