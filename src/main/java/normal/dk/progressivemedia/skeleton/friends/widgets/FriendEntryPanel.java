/*
 * Shows one FriendEntry as a scroll-list card: a name label above a framed detail box at the
 * bottom, an avatar area filling the top, and an action button at the avatar's lower-right corner.
 * The constructor builds the children, fills them through refreshFromEntry, then lays them out
 * from the bottom up. updateTree copies the entry's avatar id into the cached avatarId on each
 * tick. update draws the frames and avatar before the children. refreshFromEntry has to be called
 * again when the name, detail or enabled flag changes.
 */
package normal.dk.progressivemedia.skeleton.friends.widgets;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.util.FixedPoint;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.Rect;
import normal.dk.progressivemedia.skeleton.button.ScrollItem;
import normal.dk.progressivemedia.skeleton.button.SnapScroller;
import normal.dk.progressivemedia.skeleton.button.TextScrollContainer;
import normal.dk.progressivemedia.skeleton.button.TextWidget;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

public final class FriendEntryPanel extends ScrollItem {

    FriendEntry entry;
    int avatarId;
    int offlineValue;
    int onlineValue;

    // UI Widgets
    Rect avatarRect;
    TextWidget nameLabel;
    TextScrollContainer contentPanel;

    // Interactive widget
    public AnimatedButton actionButton;

    public FriendEntryPanel(FriendEntry friendEntry, int width, int height, int actionId, int callbackData) {
        super(width, height);
        this.offlineValue = actionId;
        // A slot of a locked group (entry not enabled) reports 2, which shows why it is locked; an
        // open slot reports actionId, which picks it for a hire (AdvisorHireScreen.pollResult).
        this.onlineValue = 2;
        this.entry = friendEntry;
        this.nameLabel = new TextWidget(0, 0, getWidth(), PanelRenderer.linesHeight(12, 3), 0, "", 12);
        this.nameLabel.setWrap(true);
        this.nameLabel.setStyle(0);
        addChild(this.nameLabel);
        
        this.avatarId = -1;
        this.avatarRect = new Rect();
        
        this.contentPanel = new TextScrollContainer(0, 0, getWidth(), getHeight());
        // This is the container's only text item. refreshFromEntry writes the detail into
        // getItem(0), so it has to stay first.
        TextWidget label = new TextWidget(0, 0, getWidth(), getHeight(), 4, "", 5);
        this.contentPanel.addTextItem(label, false);
        addChild(this.contentPanel);
        this.contentPanel.relayoutItems();
        this.actionButton = new AnimatedButton(false, -1, 0, 0);
        addChild(this.actionButton);
        // Needs nameLabel, contentPanel and actionButton to exist, so it runs only after all three
        // are added.
        refreshFromEntry();
        this.contentPanel.setWidth(getWidth() - 16);
        // The box holds two font-5 lines plus 16px of padding.
        this.contentPanel.setHeight((FontMetrics.lineHeight[5] * 2) + 16);
        // Anchored 8px above the panel's bottom edge.
        this.contentPanel.setRawPosition(8, (getBottom() - this.contentPanel.getHeight()) - 8);
        this.nameLabel.setWidth(getWidth() - 16);
        // The name sits directly on top of the detail box.
        this.nameLabel.setRawPosition(8, this.contentPanel.getOriginY() - this.nameLabel.getHeight());
        // The avatar area takes whatever height is left between the panel top and the name label.
        this.avatarRect.height = this.nameLabel.getOriginY() - getOriginY();
        // Keeps the 99:93 frame aspect, capped at the panel width. A height of 93 gives a width of
        // 99; on a 90px-wide panel it is capped at 90.
        this.avatarRect.width = Math.min(getWidth(), (this.avatarRect.height * 99) / 93);
        this.avatarRect.setPosition((getWidth() - this.avatarRect.width) >> 1, 0);
        // The button is pinned 9px left of the avatar's right edge and 21px above its bottom.
        this.actionButton.setRawPosition(this.avatarRect.getRight() - 9, this.avatarRect.getBottom() - 21);
    }

    @Override
    public final void dispose() {
        // The null checks let dispose run more than once without failing.
        if (this.nameLabel != null) {
            this.nameLabel.dispose();
            this.nameLabel = null;
        }
        if (this.actionButton != null) {
            this.actionButton.dispose();
            this.actionButton = null;
        }
        this.avatarRect = null;
        if (this.contentPanel != null) {
            this.contentPanel.dispose();
            this.contentPanel = null;
        }
        this.entry = null;
        super.dispose();
    }

    @Override
    public final int updateTree() {
        int returnValue = super.updateTree();
        // Picks up avatar changes in the entry, such as setStatusText, without a full refreshFromEntry.
        if (this.entry.getAvatarId() != this.avatarId) {
            this.avatarId = this.entry.getAvatarId();
        }
        return returnValue;
    }

    @Override
    public final void update() {
        int drawX = getOriginX();
        int drawY = getOriginY();
        PanelRenderer.drawFrame9Slice(PanelRenderer.panelFrameIds, 255, drawX, drawY, getWidth(), getHeight());
        PanelRenderer.drawFrame9Slice(PanelRenderer.tabFrameIds, 255, this.contentPanel.getOriginX(), this.contentPanel.getOriginY(), this.contentPanel.getWidth(), this.contentPanel.getHeight());
        
        // This is the scale that fits a 99x93 frame into avatarRect; frame sprite 150 below uses
        // it at the area's bottom centre.
        int scale = SnapScroller.fitScale(99, 93, this.avatarRect.width, this.avatarRect.height);
        int avatarX = drawX + this.avatarRect.x;
        int avatarOffsetX = avatarX + (this.avatarRect.width >> 1);
        TextureManager.drawFrameScaled(150, avatarOffsetX, drawY + this.avatarRect.getBottom(), scale);
        int avatarSprite;
        // An entry without status shows sprite 151 instead of its avatar id.
        if (hasNoStatus()) {
            avatarSprite = 151;
        } else {
            avatarSprite = this.avatarId;
        }
        int avatarOffsetY;
        float anchorOffsetY;
        // Taken only when the entry has status and status text. The avatar is fitted into a 79x73
        // box at the frame scale and anchored at its centre. In the other case it is anchored at
        // its bottom, raised above the frame bottom by an amount scaled with the frame.
        if (!hasNoStatus() && (this.entry == null || !this.entry.isStatusOnly())) {
            // Real avatar: fit it into the frame and centre it vertically.
            GameUtils.stepFixed(99, scale);
            GameUtils.stepFixed(93, scale);
            scale = SnapScroller.fitScale(TextureManager.getWidth(avatarSprite), TextureManager.getHeight(avatarSprite),
                    GameUtils.stepFixed(79, scale), GameUtils.stepFixed(73, scale));
            avatarOffsetY = (this.avatarRect.height >> 1) + this.avatarRect.y;
            anchorOffsetY = 0.5f;
        } else {
            avatarOffsetY = this.avatarRect.getBottom() - (FixedPoint.multiply(589824, scale) >> 16);
            anchorOffsetY = 1;
        }
        PanelRenderer.drawScaled(avatarSprite, avatarOffsetX, avatarOffsetY + drawY, scale, 0.5f, anchorOffsetY);
        // The children draw after the frames and avatar.
        super.update();
    }

    private boolean hasNoStatus() {
        return !this.entry.hasStatus;
    }

    public final void refreshFromEntry() {
        this.nameLabel.setText(this.entry.name);
        this.contentPanel.getItem(0).setText(this.entry.detail);
        this.contentPanel.relayoutItems();
        this.avatarId = this.entry.getAvatarId();
        // The button is shown only for entries without status. Its label and reported value depend
        // on whether the entry is enabled.
        if (hasNoStatus()) {
            this.actionButton.setVisible(true);
            if (!this.entry.enabled) {
                this.actionButton.setLabelFromTable(295);
                this.actionButton.setColorAt(1, this.onlineValue, 131);
            } else {
                this.actionButton.setLabelFromTable(MenuScreen.getResourceId(9));
                this.actionButton.setColorAt(1, this.offlineValue, 131);
            }
        } else {
            this.actionButton.setVisible(false);
        }
    }
}
