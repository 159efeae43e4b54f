/*
 * Draws the loading screen: a full-screen image and, once progress is above zero, a bar built from
 * four more images, with scrolling stripes clipped to the bar. Progress is kept as a fraction that
 * only grows until resetProgress clears it. render loads the bar images when they are missing.
 * tick unloads them after ticks pass with no render in between. showLoading and finishLoading
 * register and refresh an image updater for the base image.
 */
package large.dk.progressivemedia.skeleton;

import large.dk.progressivemedia.input.KeyState;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.ImageUpdater;
import large.dk.progressivemedia.skeleton.math.ImageUpdaterRegistry;
import large.dk.progressivemedia.skeleton.math.SpriteDrawer;
import large.dk.progressivemedia.util.FixedMath;

public final class LoadingScreen {
    // First of the five loading screen image ids.
    private static final int LOADING_BAR_BASE = 1253;

    /**
     * render draws only while this is false; it is set during drawing and cleared at the end, and
     * showLoading clears it too.
     */
    private static boolean loadingStarted = false;
    private static float progress = 0.0f;
    private static int animOffset = 0;
    /**
     * Reset to 0 by each render and load; tick unloads the images when it is already above zero,
     * so two ticks in a row with no render between them release the images.
     */
    private static int idleFrames = 0;

    public static void showLoading() {
        // The short value passed depends on device tier. Clearing the guard lets the next render
        // draw.
        ImageUpdaterRegistry.add(new ImageUpdater(LOADING_BAR_BASE, (short) (LevelManager.getDeviceTier() >= 2 ? -23505 : 9094), "loading"), false);
        loadingStarted = false;
    }

    public static void setProgress(float percent) {
        // Stores a fraction from 0 to 1 that never decreases: setProgress(40) followed by
        // setProgress(30) keeps 0.4.
        progress = Math.max(progress, percent / 100.0f);
    }

    private static boolean allAssetsLoaded() {
        for (int id = LOADING_BAR_BASE; id < LOADING_BAR_BASE + 5; id++) {
            // The base id is skipped, so only ids base+1 to base+4 decide whether the bar images
            // count as loaded.
            if (id != LOADING_BAR_BASE && !TextureManager.isLoaded(id)) {
                return false;
            }
        }
        return true;
    }

    private static void loadAssets() {
        if (!allAssetsLoaded()) {
            TextureManager.loadRange(LOADING_BAR_BASE, 5);
            // Loads all five ids, then tells the updater registered for the base image to load its
            // cached image.
            ImageUpdaterRegistry.findById(LOADING_BAR_BASE).loadCached();
            idleFrames = 0;
        }
    }

    public static void render(boolean open) {
        if (!loadingStarted) {
            loadingStarted = true;
            if (!allAssetsLoaded()) {
                loadAssets();
            }
            SpriteDrawer.drawFittedSprite(LOADING_BAR_BASE, 16777215, 0, 131072);
            if (progress > 0.0f) {
                int barWidth = 226;
                int barHeight = 37;
                // The 226 by 37 bar is centred horizontally and sits 24 pixels above the bottom:
                // in a 320 by 480 area it starts at x 47, y 419.
                int barX = (TextRenderer.designWidth - barWidth) >> 1;
                int barY = (TextRenderer.designHeight - barHeight) - 24;
                progress = CommonUtils.clampFloat(0.001f, progress, 1.0f);
                // Progress becomes 16.16 fixed point before scaling, so 0.5 becomes 32768; the
                // product is passed to the fill image's draw call.
                int fillWidth = FixedMath.multiply(FixedMath.divide(14811136, 2359296), (int) (progress * 65536.0f));
                TextureManager.draw(LOADING_BAR_BASE + 1, barX, barY);
                TextureManager.draw(LOADING_BAR_BASE + 3, barX, barY, fillWidth, 65536);
                animOffset++;
                // Moves one step per render and wraps back into 1 to 93, the spacing between
                // stripe copies.
                while (animOffset > 93) {
                    animOffset -= 93;
                }
                MenuLayout.clipToRegion(barX, barY, barWidth, barHeight);
                // Four stripe copies are spaced 93 pixels apart, starting 93 pixels left of the
                // bar plus the offset, and are drawn inside the bar's clip region.
                for (int i = 0; i < 4; i++) {
                    TextureManager.draw(LOADING_BAR_BASE + 2, (i - 1) * 93 + animOffset + barX, barY + 3, 65536, (int) (1.2f * 65536.0f));
                }
                MenuLayout.restoreClip();
                int frameX = barX - 3;
                int frameY = barY - 3;
                // The frame image is drawn last, 3 pixels up and left of the bar, so it sits over
                // the fill and the stripes.
                TextureManager.draw(LOADING_BAR_BASE + 4, frameX, frameY);
            }
            idleFrames = 0;
            KeyState.reset();
            loadingStarted = false;
        }
    }

    public static void ensureLoaded() {
        if (!allAssetsLoaded()) {
            loadAssets();
        }
    }

    public static void finishLoading() {
        ImageUpdater updater = ImageUpdaterRegistry.findById(LOADING_BAR_BASE);
        // Does nothing when no updater is registered for the base image or when it is already
        // updating.
        if (updater != null && !updater.isUpdating()) {
            updater.checkForUpdate();
        }
    }

    public static void resetProgress() {
        progress = 0.0f;
    }

    public static float getProgress() {
        return progress * 100.0f;
    }

    public static void tick() {
        if (allAssetsLoaded()) {
            if (idleFrames > 0) {
                TextureManager.unloadRange(LOADING_BAR_BASE, 5);
            } else {
                idleFrames++;
            }
        }
    }
}
