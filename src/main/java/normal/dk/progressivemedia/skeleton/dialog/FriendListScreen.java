/*
 * Shows a horizontally snapping row of user cards for the account's friends who also use the app,
 * with a banner ad shown while the dialog is open. onInit hides other ads, creates or reshows the
 * static banner, and requests a friend refresh when the account state is 4. pollResult then
 * rebuilds the cards once rebuildPending is set and a friend list is available. A second path
 * turns a finished orderRequest reply (a comma-separated id list in a configValue element) into
 * cards in that order, or shows an error popup and leaves for page 0. Every field is static, so
 * this state carries over between openings.
 */
package normal.dk.progressivemedia.skeleton.dialog;

import normal.dk.progressivemedia.burstlyads.AdConfig;
import normal.dk.progressivemedia.burstlyads.BurstlyAd;
import normal.dk.progressivemedia.burstlyads.BurstlyManager;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.NullSafeCompare;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.button.SnapScroller;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.friends.widgets.UserCard;
import normal.dk.progressivemedia.skeleton.gamemap.StoreManager;
import normal.dk.progressivemedia.skeleton.ipsp.EASocialUser;
import normal.dk.progressivemedia.skeleton.util.StringUtils;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.xml.XmlElement;

public final class FriendListScreen extends BaseDialog {

    private static boolean state6 = false;
    /**
     * Pending server request whose text reply lists ids in display order; pollResult handles it
     * once it is done and then sets it back to null.
     */
    private static StringResult orderRequest = null;
    /**
     * Public flag that other code sets to ask for a rebuild. It is cleared after one attempt while
     * the account state is 4, even when the friend list was still null and no cards were built.
     */
    public static boolean rebuildPending = false;
    /**
     * One banner reused across openings; it is created lazily in onInit and hidden on transition
     * out and on dispose.
     */
    private static BurstlyAd banner = null;

    @Override
    public final void reset() {

        // A throwaway card used only for its size: the panel height, the scroller height and the
        // gap all derive from it.
        UserCard exampleCard = new UserCard(null, 2, 0, 0);
        exampleCard.setZOrder(0x81);

        // The panel body is one card tall plus 60 pixels.
        super.buildPanel(StringTable.getString(0x80001), exampleCard.getHeight() + 60);

        scroller = new SnapScroller(0xffffff, 0, 0, body.getWidth(), body.getHeight(), 4);
        scroller.disableScaling(false);
        body.addChild(scroller);

        scroller.setHeight(exampleCard.getHeight());
        // The gap is one sixteenth of the card width; for example, a 160-pixel card gives a
        // 10-pixel gap.
        scroller.setGap(exampleCard.getWidth() >> 4);
    }

    @Override
    public final void dispose() {

        if (banner != null) {
            banner.hideBanner();
        }
        super.dispose();
    }

    @Override
    public final int pollResult() {
        int firstByte = super.pollResult();

        // Friend updates run only in states 1 and 2, and only when StoreManager reports account
        // state 4.
        if (state == 1 || state == 2) {

            if (StoreManager.getAccountState() == 4) {
                if (rebuildPending) {

                    EASocialUser[] userArr = StoreManager.getFriends(false);

                    if (userArr != null) {

                        // While friendsRequested is still set, the existing cards are kept, but
                        // the pending flag below is cleared anyway.
                        if (!StoreManager.friendsRequested) {
                            scroller.resetItems();
                            String mayhemId = StoreManager.getUsername();

                            for (int i = 0; i < userArr.length; i++) {
                                // Keeps only entries that are app users, are marked as friends,
                                // and have a username different from the current user's, so the
                                // player's own card is never shown.
                                if (userArr[i].is_app_user && userArr[i].isFriend && NullSafeCompare.compareNullSafe(mayhemId, userArr[i].username) != 0) {

                                    UserCard card = new UserCard(userArr[i], scroller.getCount(), 0, 0);
                                    // Card ids come from scroller.getCount(), so they stay
                                    // consecutive even when entries are skipped. Z order counts
                                    // down from 0x80 by source index: index 0 gets 0x80 and index
                                    // 5 gets 0x7b.
                                    card.setZOrder(0x80 - i);
                                    scroller.addItem(card, true);
                                }
                            }
                        }
                    }
                    rebuildPending = false;
                }

                if (orderRequest != null) {

                    if (orderRequest.isDone()) {
                        if (orderRequest.isSucceeded()) {
                            // process the results
                            String r = orderRequest.text;

                            // A null result from parseError is treated as an error-free reply.
                            Object e = MayhemClient.parseError(r, false);

                            if (e == null) {
                                EASocialUser[] userArr = StoreManager.getFriends(false);

                                XmlElement answer = new XmlElement(r);

                                // Each id from the comma-separated list is compared with every
                                // friend's id. The outer loop fixes the card order, an id matching
                                // several friends adds several cards, and an id matching none adds
                                // nothing.
                                String[] mayhemIds = StringUtils.splitString(XmlElement.findElement(answer, "configValue").getText(), ",");

                                for (int i = 0; i < mayhemIds.length; i++) {
                                    for (int l = 0; l < userArr.length; l++) {
                                        if (NullSafeCompare.compareNullSafe(userArr[l].mayhemId, mayhemIds[i]) == 0) {
                                            UserCard card = new UserCard(userArr[l], scroller.getCount(), 0, 0);
                                            // Here z order follows the position in the id list,
                                            // not in the friend array.
                                            card.setZOrder(0x80 - i);
                                            scroller.addItem(card, true);
                                        }
                                    }
                                }

                            } else {
                                // On an error reply the player sees a popup and the menu jumps to
                                // page 0.
                                PopupManager.createErrorPopup(StringTable.getString(0xb0013), StringTable.getString(0xb0026), null, 0, -1, false);
                                MenuScreen.switchPage(0, -1);
                            }

                        }
                        // Cleared whether the request succeeded or failed, so each finished
                        // request is handled only once.
                        orderRequest = null;
                    }

                }

            }

        }

        switch (state) {
            case 2:
                GameMain.isPaused();
                break;
        }

        return firstByte;
    }

    @Override
    public final void onInit() {

        // Other ad placements are hidden before this dialog's banner appears.
        BurstlyManager.hideAll();
        if (banner == null) {
            banner = new BurstlyAd(0x4);
            // The zone is configured only when the banner is first created; later openings just
            // show it again.
            banner.configure(0, AdConfig.getZoneId(AdConfig.SLOT_7));
        } else {
            banner.show();
        }


        if (StoreManager.getAccountState() == 4) {
            // Requests a refresh with true; pollResult later reads the list with false.
            StoreManager.getFriends(true);
        }
    }

    @Override
    public final void beginTransitionOut() {
        super.beginTransitionOut();
        // The banner is hidden as soon as the transition out starts, not only at dispose.
        if (banner != null) {
            banner.hideBanner();
        }
    }

    @Override
    public final void onDismissed() {
        GameConfig.setMode(5);
    }
}
