package xlarge.dk.progressivemedia.skeleton;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.input.KeyInput;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.util.DrawUtils;
import xlarge.dk.progressivemedia.skeleton.util.ImageUpdater;
import xlarge.dk.progressivemedia.skeleton.util.ImageUpdaterManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.util.FixedMath;

/**
 * Loading UI overlay. Renders the loading background image and a progress bar with a scrolling overlay.
 * Manages loading of 5 loading screen image assets via {@link TextureManager}.
 *
 * <h3>Usage</h3>
 * <ul>
 *   <li>{@link #setProgress(float)} - update progress bar (0-100)</li>
 *   <li>{@link #render(boolean)} - draw the overlay</li>
 *   <li>{@link #isLoaded()} - check if loading assets are ready</li>
 *   <li>{@link #cancelLoading()} - start the check on the loading image updater if it isn't done</li>
 *   <li>{@link #getProgress()} - get raw progress value (0-100)</li>
 *   <li>{@link #resetProgress()} - reset progress to 0</li>
 * </ul>
 */
public final class LoadingScreen
{
    private static boolean drawing = false;
    private static float progress = 0.0f;
    private static int animOffset = 0;
    private static int tickCount = 0;

    public static void showLoading()
    {
        // Higher quality levels pick a different image id for the same slot 1253.
        short imageId = (short)(Clock.getQualityLevel() >= 2 ? -23505 : 9094);
        ImageUpdaterManager.add(new ImageUpdater(1253, imageId, "loading"), false);
        // Cleared so a later render is not skipped by the re-entry guard.
        drawing = false;
    }

    public static void setProgress(float value)
    {
        // Input is a percentage stored as a 0-1 fraction; progress only rises until resetProgress,
        // so a lower value is ignored.
        progress = Math.max(progress, value / 100.0f);
    }

    public static void render(boolean waiting)
    {
        // Re-entry guard; a nested call during drawing returns immediately.
        if (drawing) return;
        drawing = true;

        if (!isLoaded())
        {
            startLoading();
        }

        DrawUtils.drawImageFitted(1253, 0xFFFFFF, 0, 131072);

        if (progress > 0.0f)
        {
            // Centres the 340-wide bar horizontally; the bar sits 32 pixels above the bottom edge,
            // counting its 55-pixel height.
            int barX = Graphics.designWidth - 340 >> 1;
            int barY = Graphics.designHeight - 55 - 32;

            // The lower clamp keeps the fill above zero width once drawing starts.
            progress = MathUtils.clampFloat(0.001f, progress, 1.0f);

            // Fixed-point 16.16 scale of 340/54 times progress; at full progress about 6.3,
            // stretching the fill image across the 340-pixel bar.
            int color = FixedMath.multiply(
                FixedMath.divide(340 << 16, 54 << 16),
                (int)(progress * 65536.0f)
            );

            TextureManager.draw(1254, barX, barY);
            TextureManager.draw(1256, barX, barY, color, 65536);

            // Scroll offset advances one unit per rendered frame and wraps within 1 to 140.
            animOffset++;
            while (animOffset > 140)
            {
                animOffset -= 140;
            }

            // The overlay is clipped to the bar rectangle so tiles outside it stay hidden.
            SkinRenderer.drawClipped(barX, barY, 340, 55);

            // Four 140-wide tiles starting one tile to the left cover the bar at any offset.
            for (int i = 0; i < 4; i++)
            {
                TextureManager.draw(1257, animOffset + barX + (i - 1) * 140, barY + 4, 65536, (int)(1.2f * 65536.0f));
            }

            SkinRenderer.restoreClip();
            TextureManager.draw(1255, barX - 5, barY - 4);
        }

        // Rendering resets the tick counter, so tick unloads only after a frame with no render.
        tickCount = 0;
        // Input is reset on each loading frame.
        KeyInput.reset();
        drawing = false;
    }

    public static void ensureLoaded()
    {
        if (!isLoaded())
        {
            startLoading();
        }
    }

    public static void cancelLoading()
    {
        // Looks up the updater registered under image id 1253 by showLoading.
        ImageUpdater updater = ImageUpdaterManager.findByImageId(1253);
        if (updater != null && !updater.isDone())
        {
            updater.startCheck();
        }
    }

    public static void resetProgress()
    {
        progress = 0.0f;
    }

    public static float getProgress()
    {
        return progress * 100.0f;
    }

    /** Unloads the loading images once they have been loaded and a frame has passed without rendering. */
    public static void tick()
    {
        if (isLoaded())
        {
            if (tickCount > 0)
            {
                // Unloads ids 1253 to 1257 as one range of five.
                TextureManager.unloadRange(1253, 5);
            }
            else
            {
                tickCount++;
            }
        }
    }

    private static boolean isLoaded()
    {
        // Image 1253 is skipped, so only ids 1254 to 1257 decide readiness.
        for (int i = 1253; i < 1258; i++)
        {
            if (i != 1253 && !TextureManager.isLoaded(i))
            {
                return false;
            }
        }
        return true;
    }

    private static void startLoading()
    {
        if (!isLoaded())
        {
            TextureManager.loadRange(1253, 5);
            ImageUpdater updater = ImageUpdaterManager.findByImageId(1253);
            // Assumes an updater for 1253 is registered; without a prior showLoading the lookup
            // may be null.
            updater.loadCachedImage();
            tickCount = 0;
        }
    }
}
