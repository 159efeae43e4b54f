/*
 * An image dialog for a quest reward that uses the reward's icon id as its image and logs an entry
 * of type 0x20 with the first message line when shown. drawImage moves to the slot's centre, draws
 * backing frame 0x133 at the computed scale, then draws the image centred on top at the same
 * scale.
 */
package normal.dk.progressivemedia.skeleton.dialogs;

import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.skeleton.GameLog;
import normal.dk.progressivemedia.skeleton.LogEntry;
import normal.dk.progressivemedia.skeleton.button.ImageDialog;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.SnapScroller;
import normal.dk.progressivemedia.skeleton.gamemap.QuestObjective;
import normal.dk.progressivemedia.util.FixedPoint;
import normal.dk.progressivemedia.util.StringTable;

public final class ProfileIconButton extends ImageDialog {

    public ProfileIconButton(QuestObjective reward, String valueLabel, Object labelFont, boolean isLarge) {
        super.init(reward.iconId, false, valueLabel, null, StringTable.getString(0xf003a), labelFont, 0, -1, isLarge, 0x6b, false);
    }

    @Override
    public final void drawImage(int index, int x, int y, int width, int height) {

        // Moves x and y from the slot's top-left corner to its centre, since both draws below are
        // placed relative to the centre.
        x += width >> 1;
        y += height >> 1;

        // The icon is drawn 20% larger than the slot, passed through SnapScroller.fitScale with
        // 78 and 100.
        int size = SnapScroller.fitScale(78, 100, (int) (width * 1.2f), (int) (height * 1.2f));

        // The same size-dependent offset is subtracted on both axes, so the backing frame grows up
        // and to the left as size increases.
        TextureManager.drawFrameScaled(0x133, x - (FixedPoint.multiply(size, 0x250000) >> 16), y - (FixedPoint.multiply(size, 0x250000) >> 16), size);
        // The 0.5 anchors centre the image on the slot centre.
        PanelRenderer.drawScaled(index, x, y, size, 0.5f, 0.5f);
    }

    @Override
    public final void layout() {
        super.layout();
    }

    @Override
    public final void onShown() {
        GameLog.log(new LogEntry(0x20, messageLabel.getItem(0).getText()));
        super.onShown();
    }
}
