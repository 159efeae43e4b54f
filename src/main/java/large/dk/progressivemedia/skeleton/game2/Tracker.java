/*
 * Polls initNextLevel on each tick; on success it sets running and moves the state machine to
 * state 2. It then draws the fitted sprite, updates timers and throttles.
 */
package large.dk.progressivemedia.skeleton.game2;

import large.dk.progressivemedia.engine.system.FrameLimiter;
import large.dk.progressivemedia.engine.system.StateMachine;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.math.SpriteDrawer;

public final class Tracker {

    /**
     * Count of tick calls since the last reset; as an int it wraps past Integer.MAX_VALUE.
     */
    static int counter = 0;

    public static void reset() {
        counter = 0;
    }

    public static void idle() {
    }

    public static void tick() {
        if (GameMain.initNextLevel()) {
            GameMain.running = true;
            StateMachine.setState(2, 0);
        }
        counter++;
        SpriteDrawer.drawFittedSprite(1242, 16777215, 0, 131072);
        GameMain.updateTimers();
        FrameLimiter.throttle();
    }
}
