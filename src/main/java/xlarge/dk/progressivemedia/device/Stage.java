/*
 * Runs a small state machine over numbered stages. setTarget records the requested stage and
 * argument. The next update() calls the old stage's exit phase, switches stages, and calls the new
 * stage's enter phase with targetArg. Later updates run one frame of the current stage each. While
 * frames are locked, update() only idles until key 1 is released. Reaching stage -1 stops audio
 * and deinitialises the game.
 */
package xlarge.dk.progressivemedia.device;

import xlarge.dk.progressivemedia.lib.audio.Memory;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.input.KeyInput;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.ingame.FrameCounter;
import xlarge.dk.progressivemedia.skeleton.ingame.GameFlow;
import xlarge.dk.progressivemedia.skeleton.ingame.LoadingOverlay;
import xlarge.dk.progressivemedia.skeleton.ingame.LoginFlow;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;

//--------------------------------------------------------------------------------------------
/**
 * Switches between game stages and runs the current stage each frame. Stage -1 shuts the
 * game down.
 *
 */
public final class Stage  {
    public static boolean paused = false;
    /**
     * -2 matches no dispatch case, so the first update's exit call does nothing. Because pending
     * starts true, that first update enters targetStage, which is 0 unless setTarget ran earlier.
     */
    public static int currentStage = -2;
    private static boolean pending = true;
    public static int previousStage;
    public static int targetStage;
    public static int targetArg;

    //-----------------------------------------------------------------------------------
    public static void initialize ()  {
        GameMain.initSystem();
    }

    // -----------------------------------------------------------------------------------

    public static void setTarget (final int stage, final int arg)  {
        targetStage = stage;
        targetArg = arg;
        // The switch happens on the next update(), not here.
        pending = true;
    }

    // -----------------------------------------------------------------------------------

    // param2: 0 enters the stage, 1 runs a frame of it, 2 leaves it
    private static void dispatch (final int param1, final int param2)  {
        // Stage codes 0 to 4 map to the five handlers, and phase codes run 0 enter, 1 frame, 2
        // exit. Negative codes, including -1 and -2, and any unlisted code fall through with no
        // call.
        if (param1 >= 0) switch (param1) {
            case 0 :
                switch (param2) {
                    case 0 :  ParkSession.enter(targetArg);  break;
                    case 1 :  ParkSession.tick();            break;
                    case 2 :  ParkSession.exit();            break;
                }
                break;
            case 1 :
                switch (param2) {
                    case 0 :  GameFlow.enter(targetArg);     break;
                    case 1 :  GameFlow.shutdown();           break;
                    case 2 :  GameFlow.exit();               break;
                }
                break;
            case 2 :
                switch (param2) {
                    case 0 :  LoginFlow.start(targetArg);    break;
                    case 1 :  LoginFlow.update();            break;
                    case 2 :  LoginFlow.stop();              break;
                }
                break;
            case 3 :
                switch (param2) {
                    case 0 :  LoadingOverlay.show(targetArg); break;
                    case 1 :  LoadingOverlay.hide();           break;
                    case 2 :  LoadingOverlay.dismiss();        break;
                }
                break;
            case 4 :
                switch (param2) {
                    case 0 :  FrameCounter.reset();          break;
                    case 1 :  FrameCounter.update();         break;
                    case 2 :  FrameCounter.onPause();        break;
                }
                break;
        }
    }

    public static boolean update () {

        boolean paged = false;

        // While frames are locked, no stage code runs. The loop only ticks idle work, flushes
        // graphics and polls keys. A target of -1 skips this branch so shutdown can still proceed.
        if (FrameLimiter.frameLocked && (targetStage != -1))  {

            GameMain.onIdleTick();
            Graphics.flush();
            KeyInput.updateFrame();

            // Releasing key 1 unlocks frames, and normal stage handling resumes on the next
            // update.
            if (KeyInput.isReleased(1))
                FrameLimiter.frameLocked = false;
        }
        else if (pending)  {
            // pending is cleared before the handlers run. This way, a setTarget call made inside
            // an exit or enter handler stays pending and triggers another switch on the following
            // update.
            pending =  false;
            dispatch(currentStage, 2);
            previousStage = currentStage;
            currentStage = targetStage;
            // The newly entered stage receives targetArg, and previousStage still holds the stage
            // just left.
            dispatch(currentStage, 0);
        }
        else  {
            dispatch(currentStage, 1);
            paged = true;
        }

        // The shutdown block also runs after an ordinary frame if currentStage is -1, since
        // dispatch ignores -1.
        if (currentStage == -1)  {
            Memory.stopAll();
            Memory.updateFrame();
            GameMain.deinitGame();
            paged = true;
        }

        // Returns true after a stage frame or shutdown, and false for an idle-locked frame or a
        // stage transition.
        return paged;
    }
}
