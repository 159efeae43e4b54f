/*
 * Runs a timed full-screen overlay fade. step moves alpha from startAlpha toward targetAlpha along
 * MathUtils.smoothstep using GameMain.frameTime, and apply tiles texture 1241 over the design area
 * at that alpha. Callers set the fields directly, then call step each frame before apply.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;

public final class Fade {

    int alpha = 0;
    /**
     * -1 means no fade is running: step does nothing, and it resets this to -1 once elapsed
     * reaches duration.
     */
    int targetAlpha = -1;
    int startAlpha = 0;
    int elapsed = 0;
    int duration = 0;

    public final void step() {
        if (this.targetAlpha != -1) {
            this.elapsed = (int) (this.elapsed + GameMain.frameTime);
            // Clamping keeps ratio at or below 1, so the last step lands on the end of the curve
            // and the equality test below fires. For example, elapsed 520 with duration 500
            // becomes 500 and ratio 1.0.
            this.elapsed = Math.min(this.elapsed, this.duration);
            float ratio = (float) this.elapsed / this.duration;
            this.alpha = (int) MathUtils.smoothstep(this.startAlpha, this.targetAlpha, ratio);
            this.alpha = MathUtils.clampInt(this.alpha, 0, 255);
            if (this.elapsed == this.duration) {
                this.targetAlpha = -1;
            }
        }
    }

    public final void apply() {
        // At alpha 0 nothing is drawn, so a finished fade-out costs nothing.
        if (this.alpha != 0) {
            // Covers the design area in 64-pixel tiles, starting at the origin.
            for (int x = 0; x < Graphics.designWidth; x += 64) {
                for (int y = 0; y < Graphics.designHeight; y += 64) {
                    TextureManager.draw(1241, x, y, false, 0, this.alpha);
                }
            }
        }
    }
}
