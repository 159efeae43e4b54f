/*
 * Shows a social user as a fixed 115px-wide card: a 99x93 avatar area, the name wrapped in two
 * lines beneath it, and a button at the avatar's lower-right corner. A null user shows a table
 * string and avatar 1305. The constructor derives the card height from the name label. update
 * draws the card frame, the optional avatar frame and the avatar, then the children. The avatar is
 * fitted into 79x73 and bottom-anchored 10px above the area's bottom.
 */
package normal.dk.progressivemedia.skeleton.friends.widgets;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.Rect;
import normal.dk.progressivemedia.skeleton.button.ScrollItem;
import normal.dk.progressivemedia.skeleton.button.SnapScroller;
import normal.dk.progressivemedia.skeleton.button.TextWidget;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.ipsp.EASocialUser;
import normal.dk.progressivemedia.skeleton.ipsp.EASocialUserBase;

public final class UserCard extends ScrollItem {

    /**
     * offsetX stays 0; offsetY comes from the constructor and shifts the button down.
     */
    int offsetX = 0;
    int offsetY;

    // UI Widgets
    Rect avatarRect;
    private EASocialUserBase user;
    TextWidget nameLabel;
    boolean showHighlight;

    // Interactive widget
    AnimatedButton button;

    public UserCard(EASocialUserBase user, int buttonId, int x, int offsetY) {
        this.offsetY = offsetY;
        this.user = user;

        // Create label with user's name.
        String displayName;
        if (this.user != null) {
            displayName = this.user.displayname;
        } else{
            displayName = StringTable.getString(524288);
        }
        this.nameLabel = new TextWidget(0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight, 0, displayName, 12);
        this.nameLabel.setWrap(true);
        this.nameLabel.setStyle(1);
        addChild(this.nameLabel);

        this.button = new AnimatedButton(false, MenuScreen.getResourceId(26), 0, 0);
        this.button.setColorAt(1, buttonId, 131);
        this.button.dim(0.0f);
        addChild(this.button);

        visible = true;
        showHighlight = true;

        avatarRect = new Rect();

        final int constraintWidth = 115;

        // Avatar.
        setWidth(constraintWidth);
        avatarRect.width = 99;
        avatarRect.height = 93;
        // The avatar area is centred: (115 - 99) >> 1 = 8.
        avatarRect.setPosition((getWidth() - avatarRect.width) >> 1, 0);
        // The button sits at the avatar's right edge and bottom, so at (107, 93 + offsetY) with
        // offsetX 0.
        button.setRawPosition(avatarRect.getRight()+offsetX, avatarRect.getBottom()+this.offsetY);

        nameLabel.setWidth(getWidth() - 16);
        // Put title just beneath the avatar.
        nameLabel.setHeight(PanelRenderer.linesHeight(12, 2));
        nameLabel.setRawPosition(8, avatarRect.getBottom());


        // The card height is the name label's bottom plus an 8px margin.
        setHeight(nameLabel.getBottom() + 8);
    }

    @Override
    public final void dispose() {
        super.dispose();
        this.avatarRect = null;
    }

    public final void hideAvatar(boolean hide) {
        // Turns off drawing of frame sprite 150; the avatar itself is still drawn.
        this.showHighlight = false;
    }

    @Override
    public final void update() {
        int drawX = getOriginX();
        int drawY = getOriginY();
        PanelRenderer.drawFrame9Slice(PanelRenderer.panelFrameIds, 255, drawX, drawY, getWidth(), getHeight());

        // Get the display name
        String name;
        int avatarTexture;
        if(this.user !=null){
            // A user without an avatar (-1) gets default sprite 1305.
            if (this.user.avatar == -1) {
                avatarTexture = 1305;
            } else {
                avatarTexture = this.user.avatar;
            }
            name = this.user.displayname;
        } else{
            name = StringTable.getString(524288);
            avatarTexture = 1305;
        }

        if (this.showHighlight == true) {
            // Unscaled avatar frame.
            PanelRenderer.drawScaled(150, drawX + this.avatarRect.x, drawY + this.avatarRect.y,
                    65536, 0, 0);
        }
        // Fits the avatar texture into a 79x73 box whatever its size.
        int avatarScale = SnapScroller.fitScale(TextureManager.getWidth(avatarTexture), TextureManager.getHeight(avatarTexture),
                79, 73);
        // Draw the avatar.
        PanelRenderer.drawScaled(avatarTexture, drawX + this.avatarRect.x + (this.avatarRect.width >> 1),
                -10 + drawY + this.avatarRect.getBottom(), avatarScale, 0.5f, 1);
        super.update();

    }

    public final AnimatedButton getButton() {
        return this.button;
    }

    public final EASocialUserBase getUser() {
        return this.user;
    }

    /**
     * A non-null user has to be an EASocialUser, or the cast throws ClassCastException. A null
     * user gives null.
     */
    public final String getMayhemId() {
        if (this.user != null) {
            return ((EASocialUser) this.user).mayhemId;
        } else {
            return null;
        }
    }
}
