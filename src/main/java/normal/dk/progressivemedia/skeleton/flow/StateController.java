/*
 * Turns a screen tied to LoginFlow on and off and runs its per-frame step. open() records the
 * mode, sets the flags, loads textures and may queue a popup. teardown() is called each frame to
 * pump popups and music, draw and wait for the next frame. close() clears LoginFlow.active, sets
 * BundleReader.listening and unloads the textures, so open() and close() are meant to be paired.
 */
package normal.dk.progressivemedia.skeleton.flow;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.device.FrameController;
import normal.dk.progressivemedia.device.FrameLimiter;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.MusicPlayer;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.util.DrawUtils;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;

public final class StateController {

    private static int close;
    private static AnimatedButton running = null;

    public static void close() {
        LoginFlow.active = false;
        // Unloads the same 11-entry range starting at 1242 that open() loads, so calling it
        // without a prior open() releases textures that were never loaded here.
        TextureManager.unloadRange(1242, 11);
        BundleReader.listening = true;
    }

    /**
     * Records the mode, then reverses everything close() undoes: sets LoginFlow.active, loads
     * texture range 1242 (11 entries) and clears BundleReader.listening. A popup is queued when
     * PMiPSP.getInternetState() returns 0.
     */
    public static void open(int mode) {
        close = mode;
        LoginFlow.active = true;
        TextureManager.loadRange(1242, 11);
        BundleReader.listening = false;
        if (PMiPSP.getInternetState() == 0) {
            PopupManager.createSimplePopup(StringTable.getString(720978),
                                           StringTable.getString(720964), null, 24, -1, true, true);
        }

    }

    public static void teardown() {
        GameMain.flushSurface();
        PopupManager.dismissCurrent();
        MusicPlayer.updatePlayback();
        // The move to state 2 waits until PopupManager reports neither a pending nor a current
        // popup, so a popup queued by open() holds this screen until it is gone.
        if (!PopupManager.hasPending() && !PopupManager.hasCurrent()) {
            FrameController.setState(2, 0);
        }

        DrawUtils.drawScaledImage(1242, 16777215, 0, 131072);
        PopupManager.updateCurrent();
        GameMain.updateTimers();
        FrameLimiter.waitForNextFrame();
    }
}
