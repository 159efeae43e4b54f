package normal.dk.progressivemedia.skeleton;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.input.KeyInput;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.util.DrawUtils;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.ImageUpdateManager;
import normal.dk.progressivemedia.skeleton.util.ImageUpdater;
import normal.dk.progressivemedia.util.FixedPoint;

/**
 * Draws a loading screen from images 1253 to 1257: a full-screen image, a frame, a fill scaled to
 * the progress, a scrolling stripe clipped to the bar, and an overlay. startLoading must run
 * first, because loading reaches the ImageUpdater registered there for image 1253. Progress only
 * grows through setProgress until resetProgress clears it. After loading, tick frees the five
 * images once two ticks pass with no render between them.
 */
public final class LoadingBar {

    /**
     * Re-entry guard for render; while it is true, render draws nothing.
     */
    private static boolean loading = false;
    private static float progress = 0F;
    private static int animFrame = 0;
    private static int idleTicks = 0;

    public LoadingBar() {
    }

    public static void startLoading() {
        // Picks which of two short ids the ImageUpdater gets, depending on Logger.getLevel().
        int shortImageIdx = Logger.getLevel() >= 2 ? -23505 : 9094;
        ImageUpdateManager.add(new ImageUpdater(1253, (short) shortImageIdx, "loading"), false);
        loading = false;
    }

    public static void setProgress(float value) {
        // Takes a percentage and stores a fraction, keeping the larger of the old and new values.
        // For example, 40 then 30 leaves 0.4.
        progress = Math.max(progress, value / 100F);
    }

    public static void render(boolean force) {
        if (!loading) {
            loading = true;
            if (!isLoaded()) {
                loadAssets();
            }

            DrawUtils.drawScaledImage(1253, 0xFFFFFF, 0, 131072);
            if (progress > 0F) {
                int barWidth = 136;
                int barHeight = 22;
                // Subtraction binds before the shift, so the 136-pixel bar is centered
                // horizontally, and its bottom edge sits 16 pixels above the screen's bottom.
                int barX = GraphicsCanvas.designWidth - barWidth >> 1;
                int barY = GraphicsCanvas.designHeight - barHeight - 16;
                progress = GameUtils.clampFloat(0.001F, progress, 1F);
                // Horizontal scale of the fill image in 16.16 fixed point, proportional to progress.
                int fillWidth = FixedPoint.multiply(FixedPoint.divide(136 << 16, 22 << 16), (int) (progress * 65536F));
                TextureManager.drawFrame(1254, barX, barY);
                TextureManager.drawFrameScaledXY(1256, barX, barY, fillWidth, 65536);
                animFrame++;
                // Keeps the stripe offset in 1 to 56, one tile width. Drawing four tiles from barX
                // - 56 onward then always covers the 136-pixel clip as the offset scrolls.
                while (animFrame > 56) {
                    animFrame -= 56;
                }

                PanelRenderer.drawClipped(barX, barY, barWidth, barHeight);

                for (int i = 0; i < 4; i++) {
                    TextureManager.drawFrameScaledXY(1257, animFrame + barX + (i - 1) * 56, barY + 2, 0x10000, (int) (1.2F * 65536F));
                }


                PanelRenderer.restoreClip();
                barX -= 2;
                barY--;
                TextureManager.drawFrame(1255, barX, barY);
            }

            // Each render restarts the idle count that tick uses to decide when to free the
            // images. Input gathered while loading is discarded.
            idleTicks = 0;
            KeyInput.clear();
            loading = false;
        }
    }

    public static void ensureLoaded() {
        if (!isLoaded()) {
            loadAssets();
        }
    }

    public static void hide() {
        // Asks the registered updater for image 1253 to check for a newer image unless it is
        // already busy; nothing is hidden or unloaded here.
        ImageUpdater updater = ImageUpdateManager.findByImageId(1253);
        if (updater != null && !updater.isBusy()) {
            updater.checkForUpdate();
        }
    }

    public static void resetProgress() {
        progress = 0F;
    }

    public static float getProgress() {
        return progress * 100F;
    }

    public static void tick() {
        // The first tick after loading or rendering only raises idleTicks to 1. A second tick
        // without an intervening render unloads all five images.
        if (isLoaded()) {
            if (idleTicks > 0) {
                TextureManager.unloadRange(1253, 5);
            } else {
                idleTicks++;
            }
        }
    }

    private static boolean isLoaded() {
        // Image 1253 is skipped; only images 1254 to 1257 decide the result.
        for (int i = 1253; i < 1258; i++) {
            if (i != 1253 && !TextureManager.isLoaded(i)) {
                return false;
            }
        }

        return true;
    }

    private static void loadAssets() {
        if (!isLoaded()) {
            TextureManager.loadRange(1253, 5);
            // Image 1253 comes through the ImageUpdater that startLoading registered rather than
            // only from loadRange, so startLoading has to have run before this point.
            ImageUpdateManager.findByImageId(1253).loadFromCacheOrDefault();
            idleTicks = 0;
        }
    }

}
