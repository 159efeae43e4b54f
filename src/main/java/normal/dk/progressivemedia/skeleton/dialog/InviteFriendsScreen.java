/*
 * Lists Facebook friends who do not play yet and have not been invited, 50 per page, and posts to
 * a friend's wall when their card is pressed. onInit resets the sync step, sends an InviteFBFriend
 * message and may award one super ticket. In state 2, while the game is not paused, pollResult
 * moves syncStep from 0 (wait for sign-in, then request friends) to 1 (wait for facebookSynced) to
 * 2 (page loaded, handle presses). tick draws a loading message with a spinner during steps 0 and
 * 1. cacheSelectedInvite records the last invited friend and reloads the page without that friend.
 */
package normal.dk.progressivemedia.skeleton.dialog;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.api.SendInviteJob;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.SnapScroller;
import normal.dk.progressivemedia.skeleton.button.TextWidget;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.friends.widgets.UserCard;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.StoreManager;
import normal.dk.progressivemedia.skeleton.ipsp.EAFacebookUser;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.util.StringTable;

public final class InviteFriendsScreen extends BaseDialog {

    /**
     * Set false just before the friend request; step 1 waits until other code sets it true.
     */
    public static boolean facebookSynced = false;
    private boolean loaded = false;
    /**
     * 0 waits for sign-in, 1 waits for the friend list, 2 means a page is loaded and presses are
     * handled.
     */
    private static int syncStep = 0;
    /**
     * Spinner frame, from 0 to 7, advanced by drawInviteText.
     */
    private static int animFrame = 0;
    /**
     * Time accumulated from GameMain.activeDelta; every 100 units advances the spinner by one
     * frame.
     */
    private static int animTimer = 0;
    /**
     * Scroller index of the card last pressed, or -1 when no invite is waiting to be cached.
     */
    private static int selectedIndex = -1;
    /**
     * Index into StoreManager.facebookFriends where the current page starts; it is never negative
     * because loadFriendPage clamps it.
     */
    private static int pageOffset = 0;
    private static AnimatedButton nextButton; 
    private static AnimatedButton prevButton;

    /**
     * Rebuilds the scroller with up to 50 friends starting at index (clamped to 0), skipping app
     * users and anyone in the cached invite list. Each card id is the scroller count plus 6, and
     * pollResult subtracts 6 to get back the scroller index. Example: index 50 with 120 friends
     * covers friends 50 to 99 and shows both arrows.
     */
    private void loadFriendPage(int index) {
        int a = Math.max(0, index);
        pageOffset = a;

        scroller.resetItems();

        String[] cachedList = PMiPSP.GetCachedFriendInvites();
        
        for (int i = a; i < StoreManager.facebookFriends.length; i++) {
            // Entries past the page are skipped with continue rather than by ending the loop, so
            // the loop still walks to the end of the array.
            if (i >= a + 50) 
                continue;
            
            if (StoreManager.facebookFriends[i].is_app_user) 
                continue;
            
            boolean flag = true;
            if (cachedList != null) {
                for(int j = 0;j < cachedList.length; j++) {
                    // Linear scan of the cached ids; the first match excludes this friend.
                    if (StoreManager.facebookFriends[i].facebookId.equals(cachedList[j])) {
                         flag = false;
                         break;
                     }
                 }                 
             }
            if (flag) {
                // setup the badge
                UserCard card = new UserCard(StoreManager.facebookFriends[i], scroller.getCount() + 6, 0, -30);
                card.setZOrder(0x80 - i);
                card.hideAvatar(false);
                card.getButton().setLabelFromTable(MenuScreen.getResourceId(0x1e));
                scroller.addItem(card, false);
                // The avatar slot passed is the friend's position within the page (i - a), not the
                // scroller index.
                PMiPSP.getFBUserAvatar(StoreManager.facebookFriends[i], i - a);
            }
        }
        // Cards are added without an immediate layout and laid out once here.
        scroller.refreshLayout();
        if (a > 0) {
            prevButton.setVisible(true);
        } else {
            prevButton.setVisible(false);
        }
        // The next arrow shows only when friends remain past this page. For example, 50 friends
        // from offset 0 hide it, since 0 + 50 is not below 50.
        if (a + 50 < StoreManager.facebookFriends.length) {
            nextButton.setVisible(true);
        } else {
            nextButton.setVisible(false);
        }
    }

    private UserCard getFriendCard(int index) {
        return (UserCard) scroller.getItemAt(index);
    }

    private void drawInviteText(String text) {

        // animTimer keeps any remainder over 100, so frame timing does not drift; the frame wraps
        // after 8.
        animTimer = (int) ((long) animTimer + GameMain.activeDelta);
        if (animTimer > 100) {
            animFrame++;
            if (animFrame >= 8) { 
                animFrame = 0;
            }
            animTimer -= 100;
        }

        int width = FontMetrics.measureWidth(text, 11);
        int height = FontMetrics.lineHeight[11];
        // Centres the box horizontally, 4 pixels wider than the text on each side. With
        // designWidth 480 and width 200: 240 - 100 - 4 = 136, and the box is 208 wide.
        int x = (GraphicsCanvas.designWidth >> 1) - (width >> 1) - 4;
        // The panel starts 32 pixels above the window's vertical centre and is tall enough for the
        // spinner, the text and padding.
        PanelRenderer.drawFrame9Slice(PanelRenderer.panelFrameIds, 0xff, x, window.getScreenY() + (window.getHeight() >> 1) - 32, width + 8, height + 64 + 8);

        // Spinner frames are consecutive texture frames starting at 1243, offset by animFrame.
        TextureManager.drawFrame(animFrame + 1243, GraphicsCanvas.designWidth >> 1, window.getScreenY() + (window.getHeight() >> 1));

        // The text is drawn 32 pixels below the centre, under the spinner.
        GraphicsCanvas.drawWrappedText(0, window.getScreenY() + (window.getHeight() >> 1) + 32, GraphicsCanvas.designWidth, FontMetrics.lineHeight[11], text, 12, 0, 0xff, true);
    }

    @Override
    public final void reset() {
        // Sample card used only for sizes. It is set up like the page cards (hidden avatar, same
        // label) so the measured size matches.
        UserCard exampleCard = new UserCard(null, 6, 0, 15);
        exampleCard.setZOrder(0x81);
        exampleCard.hideAvatar(false);
        exampleCard.getButton().setLabelFromTable(MenuScreen.getResourceId(0x1e));

        // Width is the design width less 16 for margins and 52 kept for the arrow column; height
        // is two lines of font 10.
        TextWidget u1 = new TextWidget(4, 4, (int) ((float) GraphicsCanvas.designWidth - 16.0f) - 52, FontMetrics.lineHeight[10] * 2, 0, StringTable.getString(0x90004), 10);
        u1.setStyle(0);

        // The body holds one card plus the intro text, with 60 extra pixels.
        super.buildPanel(StringTable.getString(0x90002), exampleCard.getHeight() + u1.getHeight() + 60);

        // The scroller starts below the intro text and leaves 52 pixels free on the right for the
        // arrow buttons.
        scroller = new SnapScroller(0xffffff, 0, u1.getBottom(), body.getWidth() - 52, body.getHeight(), 4);
        scroller.disableScaling(false);

        body.addChild(scroller);
        body.addChild(u1);

        scroller.setHeight(exampleCard.getHeight());
        // The gap is one eighth of the card width.
        scroller.setGap(exampleCard.getWidth() >> 3);
        scroller.setHomeIndex(5);
        scroller.setDeceleration(15.0f);
        scroller.setStepSize(1.0f);

        // Both arrows sit at body width minus 30, one above the other.
        nextButton = new AnimatedButton(false, ">", body.getWidth() - 4 - 26, 39);
        nextButton.setColorAt(1, 4, 0x83);
        body.addChild(nextButton);

        prevButton = new AnimatedButton(false, "<", body.getWidth() - 4 - 26, 95);
        prevButton.setColorAt(1, 3, 0x83);
        body.addChild(prevButton);
    }

    @Override
    public final void dispose() {
        super.dispose();
    }

    @Override
    public final int pollResult() {
        int firstByte = super.pollResult();

        // Only state 2 does work, and nothing advances while the game is paused.
        switch (state) {
            case 2:
                if (!GameMain.isPaused()) {
                    switch (syncStep) {
                        case 0:
                            // Remains in step 0 until the player is signed in.
                            if (PMiPSP.isSignedInToFacebook()) {
                                facebookSynced = false;
                                PMiPSP.getFacebookFriends();
                                syncStep = 1;
                            }
                            break;
                        case 1:
                            if (facebookSynced) {
                                loadFriendPage(0);
                                syncStep = 2;
                            }
                            break;
                        case 2:
                            // Result 4 moves forward a page of 50 and result 3 moves back one;
                            // loadFriendPage clamps a negative offset to 0.
                            if (firstByte == 4) {
                                loadFriendPage(pageOffset + 50);
                            } else if (firstByte == 3) {
                                loadFriendPage(pageOffset - 50);
                            }

                            // 16777214 and 16777215 map to -1, meaning no card. Other results drop
                            // the 6 added to card ids, so result 9 is scroller index 3. Results 3
                            // and 4 give negative indices here and never reach a card.
                            int localFirstByte = firstByte == 16777214 || firstByte == 16777215 ? -1 : firstByte - 6;

                            // The range check keeps unrelated or stale results from indexing past
                            // the loaded cards.
                            if (localFirstByte >= 0 && localFirstByte < scroller.getCount()) {
                                // Facebook message board
                                PMiPSP.publishToFriendWall(
                                        ((EAFacebookUser) getFriendCard(localFirstByte).getUser()).facebookId,
                                        StringTable.getString(0x1b0000),
                                        StringTable.getString(0x1b000b),
                                        GameProgress.getLevel());
                                // Logs a custom event carrying the current level, formatted by
                                // GameUtils.padTwoDigits.
                                PMiPSP.EventCustom(0x6e4, 21, GameUtils.padTwoDigits(GameProgress.getLevel()), 0, null);
                                // Remembered so that cacheSelectedInvite can later drop this
                                // friend.
                                selectedIndex = localFirstByte;
                            }
                            break;
                    }
                }
                break;
        }

        return firstByte;
    }

    @Override
    public final void onInit() {
        // Only informs the player; syncStep 0 keeps waiting until sign-in happens.
        if (!PMiPSP.isSignedInToFacebook()) {
            PopupManager.createSimplePopup(StringTable.getString(0xb0008), StringTable.getString(0xb0026), null, 45, 46, false, false);
        }
        // The arrows stay hidden until loadFriendPage decides which ones apply.
        nextButton.setVisible(false);
        prevButton.setVisible(false);

        syncStep = 0;
        scroller.resetItems();

        MayhemClient client = TaskQueue.getSession();
        StringResult result = new StringResult();
        SendInviteJob job = new SendInviteJob(client);
        result.setCallback(job);
        // A job built on the current session is set as the result's callback and sent together
        // with the message.
        TaskQueue.sendMessage("InviteFBFriend", result, job);

        // Each opening spends one remaining invite for one super ticket until the count reaches 0;
        // once it is 0, opening awards nothing.
        if (GameConfig.remainingFriendInvites > 0) {
            GameConfig.remainingFriendInvites--;
            GameProgress.awardSuperTickets(1);
        }
    }

    @Override
    public final void beginTransitionOut() {
        super.beginTransitionOut();
    }

    @Override
    public final void tick() {
        super.tick();

        // The overlay is drawn after the base tick so it appears over the dialog; nothing is drawn
        // once syncStep is 2.
        switch (syncStep) {
            case 0:
                drawInviteText(StringTable.getString(0x1c000b));
                break;
            case 1:
                drawInviteText(StringTable.getString(0x1c000c));
                break;
        }
    }

    @Override
    public final void onConfirm() {
        super.onConfirm();
    }

    public final void cacheSelectedInvite() {
        // Does nothing when no card is waiting to be cached.
        if (selectedIndex >= 0) {

            PMiPSP.CacheFriendInvite(((EAFacebookUser) getFriendCard(selectedIndex).getUser()).facebookId);
            scroller.removeItem(selectedIndex, true);

            selectedIndex = -1;
            // Rebuilds the page so each card's id matches its index again.
            loadFriendPage(pageOffset);
        }
    }

    @Override
    public final void onDismissed() {
        // Returns to page 0 and pops the mode of the flow GameConfig, not the skeleton GameConfig
        // imported above.
        MenuScreen.switchPage(0, -1);
        normal.dk.progressivemedia.skeleton.flow.GameConfig.popMode();
    }
}
