/*
 * Turns the ratio of progress to maxProgress into a frame index from 0 to 33, offset by 622 when
 * no base frame is set, or uses frame 210 otherwise, and then hands off to AnimatedButton.update.
 * Each update also draws a countdown with a pulsing horizontal scale and an optional wrapped
 * caption below the button. reset and setNumber change the inherited base frame, label text and
 * font.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

/**
 * Button showing a progress frame, an optional wrapped caption underneath and a timer when timeLeft
 * is at least 10.
 */
public final class Label
extends AnimatedButton {
    /**
     * Caption box width; the caption is centred on the button by starting half of this to the
     * left.
     */
    private static int labelWidth = 189;
    /**
     * Caption box height in lines of font 12.
     */
    private static int textScale = 5;
    private int timeLeft;
    private float phase;
    private int number;
    private int counter = 0;
    private int[] indexBuffer = null;
    private float[] weightBuffer = null;
    private float maxProgress;
    private float progress;
    private String text;

    public Label(String text, int x, int y) {
        super(false, -1, 0, 0);
        this.setWidth(63);
        this.setHeight(72);
        this.maxProgress = 1.0f;
        this.progress = 0.5f;
        this.text = text;
    }

    public final float getMaxProgress() {
        return this.maxProgress;
    }

    @Override
    public final void dispose() {
        this.indexBuffer = null;
        this.weightBuffer = null;
        super.dispose();
    }

    public final void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
    }

    public final void clearText(String text) {
        this.text = null;
    }

    @Override
    public final void update() {
        // A progress value equal to maxProgress maps to frame 33; the result is clamped to 0..33, so a
        // value of 0.5 at maxProgress 1 gives frame 16.
        int frame = (int)(this.progress / this.maxProgress * 33.0f);
        frame = GameUtils.clampInt(frame, 0, 33);
        // The phase advances with activeDelta, so the pulse follows active time only. pulse is
        // 65536 plus or minus a tenth of it; at sin 1 it gives 65536 + 6553 = 72089, about 1.1
        // times Node's unit scale.
        this.phase += 0.005f * GameMain.activeDelta;
        int pulse = 65536 + (int)((float)Math.sin(this.phase) * 0.1f * 65536.0f);
        // A base frame of -1 selects the progress frames; reset sets base frame 216, which
        // switches to the fixed frame 210.
        if (this.getBaseFrame() == -1) {
            frame += 622;
            this.setNormalFrame(frame);
            this.setPressedFrame(frame);
            this.setHoverFrame(frame);
        } else {
            this.setNormalFrame(210);
            this.setPressedFrame(210);
            this.setHoverFrame(210);
        }
        super.update();
        // The timer shows only while timeLeft is at least 10 and play is not paused, and the pulse
        // scale is applied only in animState 3.
        if (this.timeLeft >= 10 && !GameProgress.paused) {
            if (this.animState == 3) {
                this.setScaleX(pulse);
            }
            PanelRenderer.drawText(GameUtils.formatDurationUnits(this.timeLeft, 2), 12, this.getCenterX(), this.getOriginY(), true, true);
        }
        if (this.text != null) {
            // labelWidth >> 1 is 94, so the caption spans from 94 left of centre to 95 right of
            // it, starting at the button's bottom edge.
            int textX = this.getCenterX() - (labelWidth >> 1);
            int textHeight = FontMetrics.lineHeight[12] * textScale;
            PanelRenderer.drawWrappedText(this.text, 12, textX, this.getBottomEdge(), labelWidth, textHeight, 0, 1, false);
        }
    }

    public final void setProgress(float progress) {
        this.progress = progress;
    }

    public final void reset(int value) {
        this.setBaseFrame(216);
        this.timeLeft = 0;
        this.setLabel("");
    }

    public final void setTimeLeft(int count) {
        this.timeLeft = count;
    }

    public final void setNumber(int number) {
        this.number = number;
        this.setLabel("" + this.number);
        this.setFontId(9);
        this.setTextOffset(9);
    }
}
