/*
 * Shows a message dialog and drives it one frame at a time. show() builds a MessageDialog from two
 * StringTable entries and calls onShown(), refresh() runs each frame, and dispose() releases it.
 * All three share the single static dialog, so refresh() and dispose() need a prior show(), and a
 * second dispose() without show() finds it null.
 */
package normal.dk.progressivemedia.skeleton.flow;

import normal.dk.progressivemedia.device.FrameLimiter;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.button.MessageDialog;
import normal.dk.progressivemedia.skeleton.util.DrawUtils;
import normal.dk.progressivemedia.util.StringTable;

public final class OverlayManager {

    private static MessageDialog dialog = null;

    public static void dispose() {
        dialog.dispose();
        dialog = null;
    }

    public static void show(int messageId) {
        (dialog = new MessageDialog(StringTable.getString(messageId),
                                    StringTable.getString(720934), null, 0, -1, false, -1, false))
                .onShown();
    }

    public static void refresh() {
        GameMain.flushSurface();
        int result;
        // A tree result of 1 or 2 calls GameMain.tryStart(); the dialog is still rendered in that
        // same frame.
        if ((result = dialog.updateTree()) == 2 || result == 1) {
            GameMain.tryStart();
        }

        DrawUtils.drawScaledImage(1242, 16777215, 0, 131072);
        dialog.render();
        GameMain.updateTimers();
        FrameLimiter.waitForNextFrame();
    }
}
