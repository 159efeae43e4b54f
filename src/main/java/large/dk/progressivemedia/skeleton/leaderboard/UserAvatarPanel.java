/*
 * Carousel card for one social user: an avatar image over an optional pedestal, a wrapped name
 * label below, and a rank badge button that carries the rank in its event. The constructor fixes
 * the width at 188 and sizes the height to fit the name; tickChildren reads the user's avatar and
 * name on every draw. A null user shows string 0x80000 and avatar frame 1305.
 */
package large.dk.progressivemedia.skeleton.leaderboard;

import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.CarouselItem;
import large.dk.progressivemedia.skeleton.button.CarouselView;
import large.dk.progressivemedia.skeleton.button.Label;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.button.Rect;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.ipsp.EASocialUser;
import large.dk.progressivemedia.skeleton.ipsp.EASocialUserBase;
import large.dk.progressivemedia.util.StringTable;

public final class UserAvatarPanel extends CarouselItem {

    int offsetX = 0, offsetY;
    private EASocialUserBase user;
    Label nameLabel;
    Button rankBadge;
    boolean highlighted;
    Rect frame;

    /**
     * p is the badge's downward offset from the frame's bottom-right corner; offsetX stays 0.
     */
    public UserAvatarPanel(EASocialUserBase i, int rank, int w, int p) {
        offsetY = p;
        user = i;
        nameLabel = new Label(
                0,
                0,
                TextRenderer.designWidth,
                TextRenderer.designHeight,
                0,
                user != null ? user.displayname : StringTable.getString(0x80000),
                12
        );
        nameLabel.setWrap(true);
        nameLabel.setTextAlign(1);
        addChild(nameLabel);

        rankBadge = new Button(false, GameScreen.panelId(26), 0, 0);
        rankBadge.setEvent(1, rank, 131);
        rankBadge.resetFade(0.0f);

        addChild(rankBadge);
        visible = true;

        highlighted = true;
        frame = new Rect();
        setWidth(188);
        frame.width = 164;
        frame.height = 154;
        // Centring a 164 wide frame in 188 gives a left edge of (188 - 164) >> 1 = 12.
        frame.setOrigin(getWidth() - frame.width >> 1, 0);
        rankBadge.setLocalPosition(frame.getRight() + offsetX, frame.getBottom() + offsetY);
        nameLabel.setWidth(getWidth() - 24);
        nameLabel.setHeight(MenuLayout.charSpan(12, 2));
        nameLabel.setLocalPosition(12, frame.getBottom());
        // The height ends 12 px below the name label, which starts at the frame bottom, 154.
        setHeight(nameLabel.getBottom() + 12);
    }

    @Override
    public final void dispose() {
        super.dispose();
        frame = null;
    }

    /**
     * The argument is ignored: any call turns the pedestal off for good.
     */
    public final void clearHighlight(boolean clear) {
        highlighted = false;
    }

    @Override
    public final void tickChildren() {
        int top = getAbsoluteTop(), left = getAbsoluteLeft();

        MenuLayout.drawNineSlice(MenuLayout.buttonBgFrames, 0xFF, left, top, getWidth(), getHeight());

        int avatarFrame = 0;
        String name = "";

        if (user != null) {
            // An avatar of -1 falls back to frame 1305, as does a null user.
            avatarFrame = user.avatar == -1 ? 1305 : user.avatar;
            name = user.displayname;
        } else {
            name = StringTable.getString(0x80000);
            avatarFrame = 1305;
        }

        if (highlighted) {
            // The pedestal is drawn at scale 1<<16 with factors 0 and 0 from the frame's top-left
            // corner.
            MenuLayout.drawScaledFrame(150, left + frame.left, top + frame.top, 1 << 16, 0.0f, 0.0f);
        }

        int avatarW = TextureManager.getWidth(avatarFrame),
                avatarH = TextureManager.getHeight(avatarFrame);

        // The avatar is fitted into 132 by 122 and placed at the frame's horizontal middle, 16 px
        // above its bottom, with vertical factor 1.
        int scale = CarouselView.clampDistance(avatarW, avatarH, 132, 122);

        MenuLayout.drawScaledFrame(avatarFrame, left + frame.left + (frame.width >> 1), top + frame.getBottom() - 16, scale, 0.5f, 1.0f);

        super.tickChildren();
    }

    public final Button getRankBadge() {
        return rankBadge;
    }

    public final EASocialUserBase getUser() {
        return user;
    }

    public final String getMayhemId() {
        // Requires a user that is an EASocialUser; other subtypes would fail the cast.
        return user != null ? ((EASocialUser) user).mayhemId : null;
    }
}
