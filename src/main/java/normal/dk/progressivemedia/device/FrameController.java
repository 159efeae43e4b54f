/*
 * Runs a state machine over the five flow handlers. setState only records the target state and an
 * action argument and raises firstFrame. The next update() then calls the exit phase of the
 * running state, records it in prevState, and calls the enter phase of the new state. Each later
 * update() calls the update phase. While FrameLimiter.paused is set, dispatch is suspended and
 * only rendering and key polling run. Entering state -1 stops audio, deinitializes the game and
 * makes update() return true.
 */
package normal.dk.progressivemedia.device;

import normal.dk.progressivemedia.audio.AudioManager;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.input.KeyInput;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.flow.FrameCounter;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.flow.LoginFlow;
import normal.dk.progressivemedia.skeleton.flow.OverlayManager;
import normal.dk.progressivemedia.skeleton.flow.StateController;

public final class FrameController {
    /**
     * State that was left on the most recent transition.
     */
    public static int prevState;
    /**
     * Argument passed to the enter handler of the next state.
     */
    public static int currentAction;
    /**
     * State currently running; it starts at -2, which matches no case, so the exit dispatch of the
     * first transition does nothing.
     */
    public static int lastState;
    public static int currentState;
    public static boolean paused = false;
    /**
     * When true, the next update() performs the transition to currentState instead of a regular
     * update.
     */
    private static boolean firstFrame = true;

    static {
        lastState = -2;
    }

    public static void start() {
        GameMain.systemInit();
    }

    /**
     * Takes effect only on the next update(); if this is called twice before then, only the second
     * state is entered.
     */
    public static void setState(int stateID, int phase) {
        currentState = stateID;
        currentAction = phase;
        firstFrame = true;
    }

    // phase 0 enters a state, 1 updates it, 2 leaves it
    private static void dispatch(int stateID, int phase) {
        // State IDs outside 0 to 4, including -1 and the initial -2, fall to default and dispatch
        // nothing.
        switch (stateID) {
            case 0:
                switch (phase) {
                    case 0:
                        GameConfig.enter(currentAction);
                        return;
                    case 1:
                        GameConfig.update();
                        return;
                    case 2:
                        GameConfig.exit();
                        return;
                    default:
                        return;
                }
            case 1:
                switch (phase) {
                    case 0:
                        StateController.open(currentAction);
                        return;
                    case 1:
                        StateController.teardown();
                        return;
                    case 2:
                        StateController.close();
                        return;
                    default:
                        return;
                }
            case 2:
                switch (phase) {
                    case 0:
                        LoginFlow.startFlow(currentAction);
                        return;
                    case 1:
                        LoginFlow.update();
                        return;
                    case 2:
                        LoginFlow.shutdown();
                        return;
                    default:
                        return;
                }
            case 3:
                switch (phase) {
                    case 0:
                        OverlayManager.show(currentAction);
                        return;
                    case 1:
                        OverlayManager.refresh();
                        return;
                    case 2:
                        OverlayManager.dispose();
                        return;
                    default:
                        return;
                }
            case 4:
                switch (phase) {
                    case 0:
                        FrameCounter.reset();
                        return;
                    case 1:
                        FrameCounter.advance();
                        return;
                    case 2:
                        FrameCounter.onIdle();
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    public static boolean update() {
        boolean update = false;
        // Pausing is ignored when the target state is -1, so a request to quit still goes through.
        if (FrameLimiter.paused && currentState != -1) {
            GameMain.onShutdown();
            GraphicsCanvas.flush();
            KeyInput.update();
            // Releasing key 1 clears the pause, and dispatch resumes on the next call.
            if (KeyInput.isReleased(1)) {
                FrameLimiter.paused = false;
            }
        } else if (firstFrame) {
            // Exit runs before enter, so the old state is torn down before the new one opens.
            firstFrame = false;
            dispatch(lastState, 2);
            prevState = lastState;
            lastState = currentState;
            dispatch(lastState, 0);
        } else {
            dispatch(lastState, 1);
            // Only regular update frames return true; transition and paused frames return false.
            update = true;
        }
        // Once state -1 is entered, lastState stays -1, so every later call repeats this shutdown
        // and returns true.
        if (lastState == -1) {
            AudioManager.stopAll();
            AudioManager.refresh();
            GameMain.systemDeinit();
            return true;
        }
        return update;
    }
}
