/*
 * Lists the player's friends as cards in a carousel, led by a placeholder card with no user, and
 * acts on the chosen card according to the static friendMode flag. In friend mode a card picks the
 * friend to hire into AdvisorScreen's selected slot, and the placeholder opens the paid hire
 * dialog. Otherwise the choice sets StateInGame.username and schedules a state transition. Setting
 * refreshPending makes pollAction rebuild the cards once social data is ready. selectFirst carries
 * a tutorial arrow request across that rebuild.
 */
package large.dk.progressivemedia.skeleton.menu;

import large.dk.progressivemedia.platform.ads.AdManager;
import large.dk.progressivemedia.platform.ads.BurstlyAdController;
import large.dk.progressivemedia.platform.ads.CodeTable;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.NullSafeComparer;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.PointerArrow;
import large.dk.progressivemedia.skeleton.button.CarouselView;
import large.dk.progressivemedia.skeleton.game.AccountStore;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.leaderboard.UserAvatarPanel;
import large.dk.progressivemedia.skeleton.ipsp.EASocialUser;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.tutorial.TutorialScript;

public final class FriendsScreen extends TextDialog {

    /**
     * Set by AdvisorScreen when a slot is tapped; it controls card styling, tap handling and where
     * onAction leads.
     */
    public static boolean friendMode = false;
    /**
     * Request flag for a rebuild of the list; pollAction clears it after one attempt.
     */
    public static boolean refreshPending = false;
    private boolean refreshed = false;
    private static Button leftButton = null;
    private static Button rightButton = null;
    private static BurstlyAdController headerAd = null;
    /**
     * Set by pointAtFirstCard and cleared by any valid card selection; until then each rebuild
     * puts the arrow back on the first card.
     */
    private static boolean selectFirst = false;

    private UserAvatarPanel getFriendCard(int i) {
        return (UserAvatarPanel) this.transition.getItem(i);
    }

    /**
     * In friend mode the badge is disabled for friends already hired. The placeholder card has a
     * null user, and isFriendHired returns false for null, so its badge stays enabled.
     */
    private static void setupCard(UserAvatarPanel card) {
        if (friendMode) {
            card.getRankBadge().setLabel((String) null);
            card.getRankBadge().setBaseImage(GameScreen.panelId(9));
            card.getRankBadge().setEnabled(!AdvisorScreen.isFriendHired((EASocialUser) card.getUser()), true);
            return;
        }
        card.getRankBadge().setBaseImage(GameScreen.panelId(26));
        card.getRankBadge().setLabel((String) null);
    }

    @Override
    public final void reset() {
        // Only the placeholder card exists until the social list arrives; its height sets both the
        // dialog's height (plus 90) and the carousel's height.
        UserAvatarPanel card = new UserAvatarPanel(null, 6, 0, 0);
        card.setDepth(129);
        super.showWithHeight(StringTable.getString(589825), card.getHeight() + 90);
        this.transition = new CarouselView(0xffffff, 0, 0, this.scrollArea.getWidth() - 81, this.scrollArea.getHeight(), 6);
        this.transition.disableScaling(false);
        this.scrollArea.addChild(this.transition);
        this.transition.setHeight(card.getHeight());
        this.transition.setItemSpacing(card.getWidth() >> 4);
        this.transition.addItem(card, true);
        if (this.transition.getItemCount() > 0) {
            this.transition.scrollToItem(0, true, true);
        }
        // Focus action 5 resolves to the focused card in pollAction.
        this.transition.setDefaultFocus(5);
    }

    @Override
    public final void release() {
        if (headerAd != null) {
            headerAd.hide();
        }
        super.release();
    }

    @Override
    public final int pollAction() {
        int action = super.pollAction();
        // Rebuild the friend list once the social data is available
        if ((this.state == 1 || this.state == 2) && AccountStore.getAccountState() == 4 && refreshPending) {
            EASocialUser[] cards = AccountStore.getSocialUsers(false);
            // If the users are missing or a friends request is still pending, no rebuild happens,
            // yet refreshPending is still cleared below, so a later rebuild needs the flag set
            // again.
            if (cards != null && !AccountStore.friendsRequested) {
                this.transition.resetItems();
                UserAvatarPanel card = new UserAvatarPanel(null, 6, 0, 0);
                card.setDepth(129);
                this.transition.addItem(card, false);
                setupCard(card);
                for (int i2 = 0; i2 < cards.length; i2++) {
                    // Keeps only users who are friends and app users, and leaves out the signed-in
                    // player by comparing usernames.
                    if (cards[i2].is_app_user && cards[i2].isFriend
                            && NullSafeComparer.compareNullSafe(AccountStore.getUsername(), cards[i2].username) != 0) {
                        // The card id is its carousel index plus 6, so pollAction's action - 6
                        // gets the index back; the placeholder added first is index 0.
                        UserAvatarPanel user = new UserAvatarPanel(cards[i2], this.transition.getItemCount() + 6, 0, 0);
                        user.setDepth(128 - i2);
                        setupCard(user);
                        this.transition.addItem(user, i2 == cards.length - 1);
                    }
                }
                this.refreshed = true;
                this.transition.updateLayout();
                if (this.transition.getItemCount() > 0) {
                    this.transition.scrollToItem(0, true, true);
                }
                // A select requested by pointAtFirstCard before the list existed is replayed on the
                // fresh first card.
                if (selectFirst) {
                    UserAvatarPanel card2 = (UserAvatarPanel) this.transition.getItem(0);
                    if (card2 != null) {
                        card2.getRankBadge().showArrow(PointerArrow.TYPE_TOP);
                    }
                }
            }
            refreshPending = false;
        }
        switch (this.state) {
            case 2:
                if (!GameMain.isPaused()) {
                    int i;
                    // Action 3 leaves for another state, action 4 does nothing, and action 5 uses
                    // the focused card. Any other action is a card id, shifted by 6.
                    switch (action) {
                        case 3:
                            StateInGame.pushState(16);
                            GameScreen.switchPanel(19, 2);
                            i = -1;
                            break;
                        case 4:
                            i = -1;
                            break;
                        case 5:
                            i = this.transition.getFocusedIndex();
                            break;
                        default:
                            i = action - 6;
                            break;
                    }
                    if (i >= 0 && i < this.transition.getItemCount()) {
                        if (friendMode) {
                            if (!AdvisorScreen.isFriendHired((EASocialUser) getFriendCard(i).getUser())) {
                                // Index 0 is the placeholder, so a paid hire uses AdvisorScreen's
                                // own dialog. A real friend gets a confirmation naming both the
                                // friend and the advisor slot.
                                if (i == 0) {
                                    AdvisorScreen.showHireDialog();
                                } else {
                                    EASocialUser user2 = (EASocialUser) getFriendCard(i).getUser();
                                    DialogQueue.showDialog(CommonUtils.replacePlaceholdersTwo(StringTable.getString(720974), user2.username, AdvisorScreen.getSelectedName()), StringTable.getString(720972), user2, 34, 0, true, true);
                                }
                            }
                        } else {
                            if (i == 0) {
                                // Choosing the placeholder uses StateInGame.zeroText as the
                                // username, and sets persistent tutorial flag 99 once.
                                StateInGame.username = StateInGame.zeroText;
                                if (TutorialScript.getPersistantFlag(99) == 0) {
                                    TutorialScript.setPersistentVar(99, (byte) 1, false);
                                }
                            } else {
                                StateInGame.username = getFriendCard(i).getMayhemId();
                            }
                            StateInGame.scheduleTransition(0, 2);
                            PMiPSP.EventCustom(1446, 15, "0", 21, CommonUtils.padTwoDigits(Progression.getLevel()));
                        }
                        selectFirst = false;
                    }
                }
                break;
            default:
                break;
        }
        return action;
    }

    @Override
    public final void setupPanel() {
        // Hides all ads, then creates the header ad on first use or shows it again. It restyles
        // the existing cards for the current mode, since friendMode may have changed since they
        // were built. When social data is ready, it requests a fresh list.
        AdManager.hideAll();
        if (headerAd == null) {
            headerAd = new BurstlyAdController(6);
            headerAd.requestAd(0, CodeTable.getCode(CodeTable.SLOT_7));
        } else {
            headerAd.show();
        }
        for (int i = 0; i < this.transition.getItemCount(); i++) {
            setupCard((UserAvatarPanel) this.transition.getItem(i));
        }
        if (friendMode) {
            if (leftButton != null) {
                leftButton.setVisible(false);
            }
            if (rightButton != null) {
                rightButton.setVisible(false);
            }
        } else {
            if (leftButton != null) {
                leftButton.setVisible(true);
            }
            if (rightButton != null) {
                rightButton.setVisible(true);
            }
        }
        if (AccountStore.getAccountState() == 4) {
            AccountStore.getSocialUsers(true);
        }
    }

    @Override
    public final void beginEnter() {
        super.beginEnter();
        if (headerAd != null) {
            headerAd.hide();
        }
    }

    @Override
    public final void tick() {
        // Runs every frame, queuing the message each time the account is not in state 4.
        super.tick();
        if (AccountStore.getAccountState() != 4) {
            AccountStore.queueMessage("themepark_logo_regfriends1");
        }
    }

    /**
     * Marks the first card even if the list is not built yet; pollAction replays the arrow after
     * the rebuild.
     */
    public final void pointAtFirstCard() {
        UserAvatarPanel card = (UserAvatarPanel) this.transition.getItem(0);
        if (card != null) {
            card.getRankBadge().showArrow(PointerArrow.TYPE_TOP);
        }
        selectFirst = true;
    }

    @Override
    public final void onAction() {
        // Friend mode goes back to panel 9; the normal mode goes to panel 0 and leaves the current
        // game state.
        if (friendMode) {
            GameScreen.switchPanel(9, 2);
        } else {
            GameScreen.switchPanel(0, -1);
            StateInGame.exitState();
        }
    }
}
