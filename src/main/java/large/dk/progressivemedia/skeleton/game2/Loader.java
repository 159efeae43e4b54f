/*
 * Runs a loading screen for the login flow. show records the id, marks the flow active, loads a
 * texture range, turns off resource logging, and queues a dialog when internetState is 0. hide
 * undoes the flag, the textures and the logging. release makes one pass that disposes screens,
 * advances dialogs and music, moves the state machine to state 2 once no dialog remains, draws the
 * fitted sprite, then updates timers and throttles.
 */
package large.dk.progressivemedia.skeleton.game2;

import large.dk.progressivemedia.engine.system.FrameLimiter;
import large.dk.progressivemedia.engine.system.StateMachine;
import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.MusicPlayer;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.math.SpriteDrawer;
import large.dk.progressivemedia.util.StringTable;

public final class Loader {

    private static int currentId;
    private static Button active = null;

    public static void hide() {
        LoginStateMachine.flowActive = false;
        // Same range (start 1242, 11 entries) that show loads, so show and hide are meant to be
        // called in pairs.
        TextureManager.unloadRange(1242, 11);
        ResourceReader.verbose = true;
    }

    public static void show(int id) {
        Loader.currentId = id;
        LoginStateMachine.flowActive = true;
        TextureManager.loadRange(1242, 11);
        ResourceReader.verbose = false;
        if (PMiPSP.internetState == 0) {
            DialogQueue.showDialog(StringTable.getString(720978), StringTable.getString(720964), null, 24, -1, true, true);
        }
    }

    public static void release() {
        GameMain.disposeScreens();
        DialogQueue.advance();
        MusicPlayer.update();
        // The state only changes once both the pending queue and the current dialog are empty;
        // otherwise the screen keeps drawing.
        if (!DialogQueue.hasPending() && !DialogQueue.hasCurrent()) {
            StateMachine.setState(2, 0);
        }
        SpriteDrawer.drawFittedSprite(1242, 16777215, 0, 131072);
        DialogQueue.skipCurrent();
        GameMain.updateTimers();
        FrameLimiter.throttle();
    }
}
