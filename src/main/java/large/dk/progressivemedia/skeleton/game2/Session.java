/*
 * Shows a single modal DialogView whose message comes from a string table id. create must run
 * before reload or dispose, because session starts null and dispose sets it back to null. reload
 * makes one pass: it updates the view and starts the game on event 1 or 2, then draws the
 * background and the dialog.
 */
package large.dk.progressivemedia.skeleton.game2;

import large.dk.progressivemedia.engine.system.FrameLimiter;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.button.DialogView;
import large.dk.progressivemedia.skeleton.math.SpriteDrawer;
import large.dk.progressivemedia.util.StringTable;

public final class Session {

    private static DialogView session = null;

    public static void dispose() {
        session.dispose();
        session = null;
    }

    public static void create(int id) {
        session = new DialogView(StringTable.getString(id), StringTable.getString(720934), null, 0, -1, false, -1, false);
        session.showDialog();
    }

    public static void reload() {
        GameMain.disposeScreens();
        int viewState = session.updateAndGetEvent();
        // Events 1 and 2 both lead to tryGameStart; any other value just keeps the dialog up.
        if (viewState == 2 || viewState == 1) {
            GameMain.tryGameStart();
        }
        SpriteDrawer.drawFittedSprite(1242, 16777215, 0, 131072);
        session.renderTree();
        GameMain.updateTimers();
        FrameLimiter.throttle();
    }
}
