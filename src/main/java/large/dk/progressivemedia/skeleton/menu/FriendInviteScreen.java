/*
 * Lets the player pick friends who do not use the app to invite, shown as avatar panels in a
 * carousel of up to 50 friends per page. setupPanel hides the page buttons, resets the load state
 * and queues an invite script job. pollAction then steps a state machine: it requests friends once
 * the player is signed in, builds the first page once fetchingFriends is set, and then handles
 * paging buttons and taps on panels. tick draws a loading message in the first two states. A tap
 * posts to that friend's wall and records the index, so sendSelectedInvite can cache the invite,
 * remove the panel and rebuild the page.
 */
package large.dk.progressivemedia.skeleton.menu;

import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.CarouselView;
import large.dk.progressivemedia.skeleton.button.Label;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.game.AccountStore;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.leaderboard.UserAvatarPanel;
import large.dk.progressivemedia.skeleton.ipsp.EAFacebookUser;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.requests.FriendInviteJob;
import large.dk.progressivemedia.skeleton.requests.MayhemClient;
import large.dk.progressivemedia.skeleton.game2.StateInGame;

public final class FriendInviteScreen extends TextDialog {
	/**
	 * Cleared here just before friends are requested. The first page is built only after code
	 * outside this class sets it to true.
	 */
	public static boolean fetchingFriends = false;
	/**
	 * Accumulates frame time; each time it passes 100, strobe advances through 0..7.
	 */
	private static int strobeTimer = 0;
	private static int strobe = 0;
	/**
	 * 0 waits for sign-in, 1 waits for friends, and 2 means the friend list is shown.
	 */
	private static int loadState = 0;
	/**
	 * Carousel index of the friend last posted to, or -1 when none is pending.
	 */
	private static int selectedFriend = -1;
	/**
	 * Index into AccountStore.facebookUsers of the first friend on the current page.
	 */
	private static int pageOffset = 0;
	private boolean awaitingFriends = false;
	private static Button nextButton;
	private static Button prevButton;
	
	// fills the carousel with a page of up to 50 friends who neither use the app nor were invited yet
	private void loadFriends(int offset) {
		// A negative offset clamps to 0, e.g. going back from pageOffset 0 gives 0 again.
		offset = java.lang.Math.max(0, offset);
		pageOffset = offset;
		
		transition.resetItems();
		
		UserAvatarPanel userAvatarPanel;
		String invitedFriends[] = PMiPSP.GetCachedFriendInvites();

		boolean add;
		int m;
		// Only indices from offset to offset+49 can add panels. A page therefore holds at most 50
		// panels, and fewer when friends already use the app or were invited.
		for(m=offset; m<AccountStore.facebookUsers.length; m++) {
			if(m < offset+50) {
				if(!AccountStore.facebookUsers[m].is_app_user) {
					add = true;
					
					if(invitedFriends != null) {
						for(int n=0; n<invitedFriends.length; n++) {
							// A friend whose id is in the cached invite list is skipped.
							if(AccountStore.facebookUsers[m].facebookId.equals(invitedFriends[n])) {
								add = false;
								break;
							}
						}
					}
					
					if(add) {
						// The panel id is its carousel index plus 6, which pollAction subtracts to
						// find the tapped panel.
						userAvatarPanel = new UserAvatarPanel(AccountStore.facebookUsers[m], transition.getItemCount()+6, 0, -45);
						// The depth is 0x80 minus the friend's index, e.g. friend 3 gets 0x7D.
						userAvatarPanel.setDepth(0x80-m);
						userAvatarPanel.clearHighlight(false);
						userAvatarPanel.getRankBadge().setBaseImage(GameScreen.panelId(30));
						transition.addItem(userAvatarPanel, false/*addInFront*/);

						// The avatar request uses the position within the page (m-offset), not the
						// carousel index, and the two differ once any friend is skipped.
						PMiPSP.getFBUserAvatar(AccountStore.facebookUsers[m], m-offset);
					}
				}
			}
		}
		
		transition.updateLayout();
		
		// Previous shows on any page after the first, and next shows while friends remain beyond
		// this page. E.g. with 120 friends, offset 50 shows both buttons and offset 100 shows only
		// previous.
		if(offset > 0)
			prevButton.setVisible(true);
		else
			prevButton.setVisible(false);
		
		if(offset+50 < AccountStore.facebookUsers.length)
			nextButton.setVisible(true);
		else
			nextButton.setVisible(false);
	}

	private UserAvatarPanel avatarPanelFromIdx(int idx) {
		return (UserAvatarPanel)transition.getItem(idx);
	}
	
	// draws a framed, animated loading indicator with the message below it
	private void drawMessage(String pscMessage) {
		// Subtracting 100 keeps the leftover time, so frames advance at a steady rate; strobe
		// picks one of eight consecutive textures.
		if((strobeTimer = (int)(strobeTimer + GameMain.frameDelta)) > 100) {
			strobe++;
			if(strobe >= 8)
				strobe = 0;
			strobeTimer -= 100;
		}
		
		int nWidth = FontTable.measureWidth(pscMessage, 11);
		int nHeight = FontTable.glyphHeight[11];
		
		// The background box is centred horizontally, 6 px wider than the message on each side,
		// and starts 50 px above the panel's vertical centre. Its height covers the 100 px around
		// the spinner, the text line and 12 px of padding.
		int x = (TextRenderer.designWidth>>1) - (nWidth>>1) - 6;
		int alpha = 0xFF;
		int y = panel.getAbsoluteY() + (panel.getHeight()>>1) - 50;
		int w = nWidth + 12;
		int h = nHeight + 100 + 12;
		MenuLayout.drawNineSlice(MenuLayout.buttonBgFrames, alpha, x, y, w, h);
		
		TextureManager.draw(strobe + 1243, TextRenderer.designWidth>>1, panel.getAbsoluteY() + (panel.getHeight()>>1));
		TextRenderer.drawWrapped(0, panel.getAbsoluteY() + (panel.getHeight()>>1)+50, TextRenderer.designWidth, FontTable.glyphHeight[11], pscMessage, 12, 0, 0xFF, true);
	}
	
	@Override
	public final void reset() {
		UserAvatarPanel userAvatarPanel = new UserAvatarPanel(null, 6, 0, 22);
		userAvatarPanel.setDepth(0x81);
		userAvatarPanel.clearHighlight(false);
		userAvatarPanel.getRankBadge().setBaseImage(GameScreen.panelId(30));
		
		Label label = new Label(6, 6, ((int)(TextRenderer.designWidth-24.0f))-81, FontTable.glyphHeight[10]*2, 0, StringTable.getString(589828), 10);
		label.setTextAlign(0);

		// The height leaves room for one avatar panel, the two-line label and 90 px more.
		super.showWithHeight(StringTable.getString(589826), userAvatarPanel.getHeight()+label.getHeight()+90);
		// The carousel sits below the label and leaves 81 px at the right for the page buttons.
		transition = new CarouselView(0xFFFFFF, 0, label.getBottom(), scrollArea.getWidth()-81, scrollArea.getHeight(), 6);
		transition.disableScaling(false);
		scrollArea.addChild(transition);
		scrollArea.addChild(label);
		
		transition.setHeight(userAvatarPanel.getHeight());
		transition.setItemSpacing(userAvatarPanel.getWidth()>>3);
		transition.setDefaultFocus(5);
		transition.setFlingLimit(15.0f);
		transition.setScale(1.0f);
		
		nextButton = new Button(false, ">", scrollArea.getWidth()-6-40, 60);
		// The 4 here, and the 3 on the previous button, are the poll values handled as next and
		// previous page.
		nextButton.setEvent(1, 4, 0x83);
		scrollArea.addChild(nextButton);
		prevButton  = new Button(false, "<", scrollArea.getWidth()-6-40, 60+88);
		prevButton.setEvent(1, 3, 0x83);
		scrollArea.addChild(prevButton);
	}
	
	@Override
	public final void release() {
		super.release();
	}
	
	@Override
	public final int pollAction() {
		int pollAction = super.pollAction();
		
		switch(state) {
		case 2:
			UserAvatarPanel userAvatarPanel;

			if(!GameMain.isPaused()) {
				switch(loadState) {
				case 0:
					// State 0 holds until the player is signed in. Friends are then requested
					// once, and state 1 waits for fetchingFriends.
					if(PMiPSP.isSignedInToFacebook()) {
						fetchingFriends = false;
						PMiPSP.getFacebookFriends();
						loadState = 1;
					}
					break;
				case 1:
					if(fetchingFriends) {
						loadFriends(0/*offset*/);
						loadState = 2;
					}
					break;
				case 2:
					if(pollAction == 4) {
						loadFriends(pageOffset+50);
					} else if(pollAction == 3) {
						loadFriends(pageOffset-50);
					}
					
					// avatar panels report their carousel index plus 6
					int targetIdx;
					// These two poll values map to no panel. Any other value minus 6 is checked
					// against the item count, so the page buttons' 4 and 3 give -2 and -3 and
					// select nothing.
					if(pollAction != 16777214 && pollAction != 16777215)
						targetIdx = pollAction - 6;
					else
						targetIdx = -1;
					
					if(targetIdx >= 0 && targetIdx < transition.getItemCount()) {
						userAvatarPanel = avatarPanelFromIdx(targetIdx);
						
						// Posts to the tapped friend's wall, logs a custom event with the level as
						// two digits, and keeps the index for sendSelectedInvite.
						PMiPSP.publishToFriendWall(((EAFacebookUser)userAvatarPanel.getUser()).facebookId, StringTable.getString(1769472), StringTable.getString(1769483), Progression.getLevel());
						
						PMiPSP.EventCustom(1764, 21, CommonUtils.padTwoDigits(Progression.getLevel()), 0, null);
						
						selectedFriend = targetIdx;
					}
					break;
				}
			}
			break;
		}
		
		return pollAction;
	}

	@Override
	public final void setupPanel() {
		// The sign-in dialog is queued but setup goes on; pollAction stays in state 0 until
		// sign-in succeeds.
		if(!PMiPSP.isSignedInToFacebook()) {
			DialogQueue.showDialog(StringTable.getString(720904), StringTable.getString(720934), null, 45, 46, false, false);
		}

		// The buttons stay hidden until loadFriends sets them for the first page.
		nextButton.setVisible(false);
		prevButton.setVisible(false);
		
		loadState = 0;

		transition.resetItems();
		
		MayhemClient mayhemClient = ScriptQueue.getSession();
		StringResult request = new StringResult();
		FriendInviteJob action = new FriendInviteJob(mayhemClient);
		// The FriendInviteJob is both the result callback and the action queued with the
		// InviteFBFriend script.
		request.setCallback(action);
		ScriptQueue.enqueue("InviteFBFriend", request, action);

		// Each setup while GameConfig.cursor is positive uses one unit and grants 1 XP.
		if(GameConfig.cursor > 0) {
			GameConfig.cursor--;
			Progression.addXp(1);
		}
	}
	
	@Override
	public final void beginEnter() {
		super.beginEnter();
	}

	@Override
	public final void tick() {
		super.tick();
		
		switch(loadState) {
		case 0:
			// In state 2 no message is drawn, because the carousel is shown instead.
			drawMessage(StringTable.getString(1835019));
			break;
		case 1:
			drawMessage(StringTable.getString(1835020));
			break;
		}
	}

	@Override
	public final void onConfirm() {
		super.onConfirm();
	}

	public final void sendSelectedInvite() {
		// Does nothing unless a friend has been tapped since the last send.
		if(selectedFriend >= 0) {
			EAFacebookUser facebookUser = (EAFacebookUser)avatarPanelFromIdx(selectedFriend).getUser();
			PMiPSP.CacheFriendInvite(facebookUser.facebookId);
			transition.removeItem(selectedFriend, true);
			selectedFriend = -1;
			// Rebuilds the page so each panel's id matches its carousel index again.
			loadFriends(pageOffset);
		}
	}
	
	@Override
	public final void onAction() {
		GameScreen.switchPanel(0, -1);
		StateInGame.exitState();
	}
}
