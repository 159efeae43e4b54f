/*
 * Lists Facebook friends who do not use the app and have not been invited yet, as pages of up to
 * 50 cards in a scroller, and posts an invite to a friend's wall when their card is tapped.
 * onEnter resets the flow and queues an invite job. update then moves flowState from waiting for
 * sign-in, to waiting for friendsLoaded, to handling taps and the next/prev buttons. loadPage
 * rebuilds the scroller from StoreManager.facebookFriends and the cached invite ids, and
 * markInviteSent caches the chosen friend and rebuilds the page. init must run before onEnter,
 * loadPage or markInviteSent, since they use the buttons and scroller it creates.
 */
package xlarge.dk.progressivemedia.skeleton.invite;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particle.StoreManager;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.popup.UserCardPanel;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.requests.ParkService;
import xlarge.dk.progressivemedia.skeleton.requests.SendInviteJob;
import xlarge.dk.progressivemedia.skeleton.ipsp.EAFacebookUser;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.widget.FlowScroller;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.skeleton.widget.TextWidget;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;

public final class InviteFriendsScreen extends SlidingScreen {
    /**
     * Cleared when the friend request is sent in flowState 0, and update shows the first page only
     * after it becomes true, so the end of the friend load has to set it.
     */
    public static boolean friendsLoaded = false;
    private static int flowState = 0;
    private static StateButton nextButton;
    private static StateButton prevButton;
    private static int avatarFrame = 0;
    private static int frameTimer = 0;
    /**
     * Card index picked by the last wall post, or -1 when none is pending; markInviteSent reads it
     * and resets it.
     */
    private static int selectedIndex = -1;
    /**
     * Index into StoreManager.facebookFriends where the current page starts; it starts at 0 and
     * moves only in steps of 50 clamped at 0, so it stays a multiple of 50.
     */
    private static int pageOffset = 0;
    private boolean initialized = false;

    /**
     * Rebuilds the scroller for the page starting at from, clamped to 0, by scanning at most 50
     * friends from there. Example: with 120 friends, loadPage(100) scans friends 100 to 119, shows
     * prev, and hides next because 150 is not below 120.
     */
    private void loadPage(int from) {
        int i = Math.max(0,from);
        pageOffset=i;
        rootLayer.resetItems();
        String[] cachedIds = PMiPSP.GetCachedFriendInvites();
        for (; i<StoreManager.facebookFriends.length; ++i) {
            if (i>=pageOffset+50) break;
            if(!StoreManager.facebookFriends[i].is_app_user) {
                boolean add = true;
                if (cachedIds!=null) {
                    //skip friends that were already invited
                    for (int j =0; j<cachedIds.length; j++) {
                        if (StoreManager.facebookFriends[i].facebookId.equals(cachedIds[j])) {
                            add = false;
                            break;
                        }
                    }
                }
                // Only friends who are not app users and whose id is not in the cached invites get
                // a card, so a page can hold fewer than 50. The avatar request is keyed by
                // i-pageOffset, which is larger than the card position when earlier friends were
                // skipped.
                if (add) {
                    int focusIndex = -60;
                    // Each card's id is 6 plus the number of cards already added, so the n-th card
                    // gets 6+n whatever friend index it came from; update maps results back with
                    // i-6.
                    UserCardPanel user = new UserCardPanel(StoreManager.facebookFriends[i], 6+rootLayer.getItemCount(), 0, focusIndex);
                    user.setAlpha(128 - i);
                    user.setActive(false);
                    user.getActionButton().setNormalImage(GameHud.getTextId(30));
                    rootLayer.addItem(user, false);
                    //download image
                    PMiPSP.getFBUserAvatar(StoreManager.facebookFriends[i], i-pageOffset);
                }
            }
        }
        rootLayer.refreshLayout();
        if (pageOffset>0) {
            prevButton.setVisible(true);
        } else {
            prevButton.setVisible(false);
        }
        // Next shows while friends remain past this page, even if every one of them would be
        // skipped.
        if (pageOffset + 50 < StoreManager.facebookFriends.length) {
            nextButton.setVisible(true);
        } else {
            nextButton.setVisible(false);
        }
    }

    /**
     * Casts the scroller item at index to a card; the index must be a valid card position, which
     * update checks before calling.
     */
    private UserCardPanel getInviteItem(int index) {
        return (UserCardPanel) rootLayer.getItem(index);
    }

    /**
     * Advances an eight-frame spinner by one frame per 100 units of frameDelta, carrying the
     * remainder. It then draws a framed box with the spinner at the panel centre and the wrapped
     * text 62 below it.
     */
    private void drawMessage(String s) {
        frameTimer += GameMain.frameDelta;
        if (frameTimer > 100) {
            if ((++avatarFrame) >= 8) {
                avatarFrame = 0;
            }
            frameTimer -= 100;
        }
        int textW = Font.measureText(s, 11);
        int textH = Font.ascent[11];
        // Centres a box 16 wider than the text: with textW 200 and designWidth 480, x is 240-100-8
        // = 132, so the box spans 132 to 348.
        int x = (Graphics.designWidth>>1) - (textW>>1) - 8;
        int boxY = contentPanel.getAbsoluteY() + (contentPanel.getHeight()>>1) - 62;
        SkinRenderer.drawFrame9(SkinRenderer.frameTiles, 255, x, boxY, textW + 16, textH + 124 + 16);
        // Draws one of eight consecutive textures, starting at 1243, chosen by avatarFrame.
        TextureManager.draw(avatarFrame + 1243, Graphics.designWidth>>1, contentPanel.getAbsoluteY() + (contentPanel.getHeight()>>1));
        Graphics.drawWrappedText(0, contentPanel.getAbsoluteY() + (contentPanel.getHeight()>>1) + 62, Graphics.designWidth, Font.ascent[11], s, 12, 0, 255, true);
    }

    /** {@inheritDoc} */
    @Override
    public final void onAction() {
        // Returns the HUD to page 0 and leaves the current park session state.
        GameHud.switchPage(0, -1);
        ParkSession.exitState();
    }
    
    /** {@inheritDoc} */
    @Override
    public final void init() {
        // loading is never added to a container here; it only supplies a card's height and width
        // to size the layout and to set the scroller height and spacing.
        UserCardPanel loading = new UserCardPanel(null, 6, 0, 30);
        loading.setAlpha(129);
        loading.setActive(false);
        loading.getActionButton().setNormalImage(GameHud.getTextId(30));
        TextWidget message = new TextWidget(8, 8, (int)(Graphics.designWidth-32.0f) - 105, Font.ascent[10] * 2,
            0, StringTable.getString(0x90004), 10);
        message.setTextColor(0);
        super.buildLayout(StringTable.getString(0x90002), loading.getHeight()+message.getHeight()+120);
        // The scroller starts below the message and leaves 105 pixels on the right for the page
        // buttons.
        rootLayer = new FlowScroller(0xffffff, 0, message.getBottom(), listArea.getWidth() - 105, listArea.getHeight(), 8);
        rootLayer.setScaleEnabled(false);
        listArea.addChild(rootLayer);
        listArea.addChild(message);
        rootLayer.setHeight(loading.getHeight());
        rootLayer.setSpacing(loading.getWidth()>>3);
        rootLayer.setStartIndex(5);
        rootLayer.setFriction(15.0f);
        rootLayer.setScrollSpeed(1.0f);
        //add next/prev buttons
        nextButton = new StateButton(false, ">", listArea.getWidth() - 8 - 52, 78);
        nextButton.setColorStop(1, 4, 131);
        listArea.addChild(nextButton);
        prevButton = new StateButton(false, "<", listArea.getWidth() - 8 - 52, 191);
        prevButton.setColorStop(1, 3, 131);
        listArea.addChild(prevButton);
    }

    /** {@inheritDoc} */
    @Override
    public final void release() {
        super.release();
    }

    /** {@inheritDoc} */
    @Override
    public final int update() {
        // The flow below runs only in screen state 2 while the game is not paused; the result of
        // super.update is returned unchanged either way.
        int i = super.update();
        switch (state) {
            case 2:
                if (!GameMain.isPaused()) {
                    switch (flowState) {
                        // flowState tracks the flow. 0 waits for sign-in, 1 waits for the friend
                        // list, 2 handles input.
                        case 0: //wait for fb signin
                            if (PMiPSP.isSignedInToFacebook()) {
                                friendsLoaded = false;
                                // Clearing the flag before the request keeps a value left from an
                                // earlier visit from skipping the wait.
                                PMiPSP.getFacebookFriends();
                                flowState++;
                            }
                            break;
                        case 1: //wait for friend list load
                            if (friendsLoaded) {
                                //load first page
                                loadPage(0);
                                flowState++;
                            }
                            break;
                        case 2: //active
                            // After a page change the same result still reaches the card check
                            // below, where 3 and 4 give indexes -3 and -2 and are ignored.
                            if (i == 4) {
                                loadPage(pageOffset+50);
                            } else if (i == 3) {
                                loadPage(pageOffset-50);
                            }
                            // Card ids start at 6, so result 8 selects the card at index 2;
                            // results 16777214 and 16777215 become -1 and select nothing.
                            int index = (i == 16777214 || i == 16777215) ? -1 : i-6;
                            if (index >= 0 && index < rootLayer.getItemCount()) {
                                EAFacebookUser user = (EAFacebookUser)getInviteItem(index).getUser();
                                PMiPSP.publishToFriendWall(user.facebookId, StringTable.getString(0x1B0000),
                                        StringTable.getString(0x1B000B), Progression.getLevel());
                                PMiPSP.EventCustom(1764, 21, MathUtils.padTwoDigits(Progression.getLevel()),0,null);
                                // Kept so markInviteSent can cache and remove this friend once the
                                // invite is done.
                                selectedIndex = index;
                            }
                            break;
                    }
                }
                break;
        }
        return i;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onEnter() {
        // When signed out, only a notice is shown; the flow still resets and then waits in
        // flowState 0 until sign-in.
        if (!PMiPSP.isSignedInToFacebook()) {
            //fb is not signed
            GameState.createWidgetSimple(StringTable.getString(0xB0008),
                      StringTable.getString(0xB0026),
                      null,
                      45, 46, false, false);
        }
        nextButton.setVisible(false);
        prevButton.setVisible(false);
        flowState = 0;
        // Clears the old page, so cards come back only when update reaches loadPage again.
        rootLayer.resetItems();
        // Every entry queues a send-invite job named InviteFBFriend, built from the current
        // session state.
        ParkService service = TaskQueue.getSessionState();
        AsyncTask2 task = new AsyncTask2();
        SendInviteJob addJob = new SendInviteJob(service);
        task.setExecutor(addJob);
        TaskQueue.enqueue("InviteFBFriend", task, addJob);
        // Each entry uses up one GameConfig.remainingFriendInvites count for a progression point, until the count
        // reaches 0.
        if (GameConfig.remainingFriendInvites > 0) {
            GameConfig.remainingFriendInvites--;
            Progression.addPoints(1);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void hide() {
        super.hide();
    }

    /** {@inheritDoc} */
    @Override
    public final void pause() {
        super.pause();
        // While waiting for sign-in or for the friend list, a loading message with a spinner is
        // drawn; once cards are shown, nothing extra is drawn.
        switch (flowState) {
            case 0: drawMessage(StringTable.getString(0x1C000B)); break;
            case 1: drawMessage(StringTable.getString(0x1C000C)); break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void select() {
        super.select();
    }

    /**
     * Does nothing unless a card is selected; otherwise it caches that friend's id, removes the
     * card, and rebuilds the page from pageOffset.
     */
    public final void markInviteSent() {
        if (selectedIndex >= 0) {
            PMiPSP.CacheFriendInvite(((EAFacebookUser) getInviteItem(selectedIndex).getUser()).facebookId);
            rootLayer.removeItem(selectedIndex, true);
            selectedIndex = -1;
            // Rebuilds the page so each card's id matches its list position again; the invited
            // friend is now cached and left out.
            loadPage(pageOffset);
        }
    }
}
