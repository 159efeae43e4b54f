package normal.dk.progressivemedia.skeleton.friends.widgets;

import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.util.FixedPoint;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.Rect;
import normal.dk.progressivemedia.skeleton.button.SnapScroller;
import normal.dk.progressivemedia.skeleton.gamemap.QuestObjective;

/**
 * Objective panel with a fixed frame icon, the objective's own sprite on it, and overlay 308 until
 * completed.
 */
public final class FriendItemPanel extends FriendPanel {

    boolean completed;

    public FriendItemPanel(QuestObjective objective, int width, int height) {
        super(width, height);
        // The base constructor left the panel empty, so setItem runs here with the completed
        // state, without relayout; layoutChildren follows once iconId is set and the frame has
        // its rect, which setItem leaves out for an objective without an icon.
        super.setItem(objective, 4, objective.isCompletedVerified(), false);
        this.iconId = 307;
        this.iconRect = new Rect();
        this.completed = false;
        this.completed = this.objective.isCompletedVerified();
        layoutChildren();
    }

    @Override
    public final void drawIcon(int x, int y, int width, int height) {
        // 16.16 fixed-point sizes of 78 and 100 px, matching the 78x100 fit below.
        final int iconWidth = 5111808;
        final int iconHeight = 6553600;
        int centreY = 12;
        int maxSize = SnapScroller.fitScale(78, 100, (int) (1.0f * width), (int) (1.0f * height));
        int smallIconScale = (FixedPoint.multiply(maxSize, iconWidth) >> 16);
        int smallIconHeight = (FixedPoint.multiply(maxSize, iconHeight) >> 16);
        int drawX = (width - smallIconScale >> 1) + x;
        int drawY = (height - smallIconHeight >> 1) + (y + centreY);
        TextureManager.drawFrameUniform(this.iconId, drawX, drawY, false, 0, 255, maxSize);
        // 2424832 is 37.0 in 16.16, so the sprite sits 37 scaled pixels right and down from the
        // frame's top-left.
        int offsetX = (FixedPoint.multiply(2424832, maxSize) >> 16);
        int offsetY = (FixedPoint.multiply(2424832, maxSize) >> 16);
        PanelRenderer.drawSprite(this.objective.iconId, drawX + offsetX, drawY + offsetY, 255, maxSize);
        if (!this.completed) {
            PanelRenderer.drawSprite(308, drawX + offsetX, drawY + offsetY, 255, maxSize);
        }
    }

    @Override
    public final void refreshState() {
        // -1 only when verified complete and not yet available; this drives the narrower title in
        // layoutChildren.
        count = (objective.isCompletedVerified() && !objective.isAvailable()) ? -1 : 0;
    }
}
