/*
 * Animates an overlay's alpha from startAlpha toward targetAlpha over duration units of
 * GameMain.frameDelta, and paints it as tiles covering the design area. Callers set the
 * package-private fields directly and then call update once per frame before draw; a targetAlpha
 * of -1 means no animation is running.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

public final class Fade {
    int alpha = 0;
    /**
     * -1 marks the idle state: update does nothing and alpha keeps its last value.
     */
    int targetAlpha = -1;
    int startAlpha = 0;
    int elapsed = 0;
    int duration = 0;

    public final void update() {
        if (this.targetAlpha != -1) {
            this.elapsed += GameMain.frameDelta;
            // Clamping keeps t at or below 1 and lets the end test below match exactly; for
            // example, duration 500 and elapsed 480 plus a frameDelta of 40 become 500, so t is 1.
            this.elapsed = Math.min(this.elapsed, this.duration);
            float t = (float)this.elapsed / this.duration;
            this.alpha = (int)GameUtils.smoothStep(this.startAlpha, this.targetAlpha, t);
            this.alpha = GameUtils.clampInt(this.alpha, 0, 255);
            if (this.elapsed == this.duration) {
                this.targetAlpha = -1;
            }
        }
    }

    public final void draw() {
        if (this.alpha == 0) {
            return;
        }
        // Tiles step by 64 in each direction, so the last row and column may extend past the
        // design edge.
        for (int x = 0; x < GraphicsCanvas.designWidth; x += 64) {
            for (int y = 0; y < GraphicsCanvas.designHeight; y += 64) {
                TextureManager.drawFrameFlippedClip(1241, x, y, false, 0, this.alpha);
            }
        }
    }
}
