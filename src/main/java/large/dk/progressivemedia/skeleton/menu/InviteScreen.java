/*
 * Shows the player's friends who use the app as avatar panels in a carousel, and shows an ad
 * controller while the screen is set up. When the screen is in state 1 or 2 and the account state
 * is 4, pollAction rebuilds the list if refreshPending is set. It also adds the users listed in a
 * finished invite request's response. If the response holds an error, it shows an error dialog and
 * returns to panel 0.
 */
package large.dk.progressivemedia.skeleton.menu;

import large.dk.progressivemedia.platform.ads.AdManager;
import large.dk.progressivemedia.platform.ads.BurstlyAdController;
import large.dk.progressivemedia.platform.ads.CodeTable;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.xml.XmlParser;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.NullSafeComparer;
import large.dk.progressivemedia.skeleton.button.CarouselView;
import large.dk.progressivemedia.skeleton.game.AccountStore;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.leaderboard.UserAvatarPanel;
import large.dk.progressivemedia.skeleton.ipsp.EASocialUser;
import large.dk.progressivemedia.skeleton.math.TextUtils2;
import large.dk.progressivemedia.skeleton.requests.ErrorResponse;
import large.dk.progressivemedia.skeleton.requests.MayhemClient;
import large.dk.progressivemedia.skeleton.game2.StateInGame;

public final class InviteScreen extends TextDialog {
	private static boolean sessionReady = false;
	
	/**
	 * While non-null it is checked on each poll until finished, then cleared.
	 */
	private static StringResult inviteRequest = null;
	// set when the friend list should be rebuilt from the account's social users
	public static boolean refreshPending = false;
	/**
	 * Created once and kept across visits: later setups only show it again, while release and
	 * beginEnter hide it.
	 */
	private static BurstlyAdController friendsPanelCache = null;
	
	@Override
	public final void reset() {
		UserAvatarPanel userAvatarPanel = new UserAvatarPanel(null, 2, 0, 0);
		userAvatarPanel.setDepth(0x81);
		
		super.showWithHeight(StringTable.getString(524289), userAvatarPanel.getHeight()+90);
		transition = new CarouselView(0xFFFFFF, 0, 0, scrollArea.getWidth(), scrollArea.getHeight(), 6);
		transition.disableScaling(false);
		scrollArea.addChild(transition);
		
		transition.setHeight(userAvatarPanel.getHeight());
		transition.setItemSpacing(userAvatarPanel.getWidth()>>4);
	}
	
	@Override
	public final void release() {
		if(friendsPanelCache != null)
			friendsPanelCache.hide();
		
		super.release();
	}
	
	@Override
	public final int pollAction() {
		int pollAction = super.pollAction();

		if((state == 1 || state == 2) && AccountStore.getAccountState() == 4) {
			if(refreshPending) {
				UserAvatarPanel userAvatarPanel;
				EASocialUser socialUsers[] = AccountStore.getSocialUsers(false);
				// The rebuild waits until users are available and no friends request is in
				// progress, but refreshPending is cleared either way.
				if(socialUsers != null && !AccountStore.friendsRequested) {
					transition.resetItems();
					
					String myUsername = AccountStore.getUsername();
					
					for(int i=0; i<socialUsers.length; i++) {
						// Adds only app users who are friends and whose username differs from the
						// player's, using a null-safe compare.
						if(socialUsers[i].is_app_user) {
							if(socialUsers[i].isFriend) {
								if(NullSafeComparer.compareNullSafe(myUsername, socialUsers[i].username) != 0) {
									// The panel id is the carousel item count at the time of
									// adding, so the first panel added gets 0.
									userAvatarPanel = new UserAvatarPanel(socialUsers[i], transition.getItemCount(), 0, 0);
									userAvatarPanel.setDepth(0x80-i);
									transition.addItem(userAvatarPanel, true);
								}
							}
						}
					}
				}
				refreshPending = false;
			}
			
			if(inviteRequest != null) {
				if(inviteRequest.isFinished()) {
					if(inviteRequest.isSuccess()) {
						String unparsedData = inviteRequest.text;
						// A null error means the response succeeded; its configValue element holds
						// a comma-separated id list.
						ErrorResponse error = MayhemClient.parseError(unparsedData, false);
						if(error == null) {
							EASocialUser socialUsers[] = AccountStore.getSocialUsers(false);
							//parse the xml for the players (xml element is <configValue>)
							XmlParser xmlParser = new XmlParser(unparsedData);
							String buffer = XmlParser.findElement(xmlParser, "configValue").getContent();
							String[] sesToPeristentIdsTemp = TextUtils2.splitOnDelimiter(buffer, ",");
							
							int k;
							int begin2;
							for(k=0; k<sesToPeristentIdsTemp.length; k++) {
								// Each listed id is matched against every user's mayhemId. E.g.
								// the list "x,y" adds x's panel and then y's, with depths 0x80 and
								// 0x7F. An id listed twice adds two panels.
								for(begin2=0; begin2<socialUsers.length; begin2++) {
									if(NullSafeComparer.compareNullSafe(socialUsers[begin2].mayhemId, sesToPeristentIdsTemp[k]) == 0) {
										UserAvatarPanel userAvatarPanel = new UserAvatarPanel(socialUsers[begin2], transition.getItemCount(), 0, 0);
										userAvatarPanel.setDepth(0x80-k);
										transition.addItem(userAvatarPanel, true);
									}
								}
							}
						} else {
							//pop error dialog and move back
							DialogQueue.showErrorDialog(StringTable.getString(720915), StringTable.getString(720934), null, 0, -1, false);
							GameScreen.switchPanel(0, -1);
						}
					}
					// Cleared once finished, whether or not it succeeded, so each response is
					// handled only once.
					inviteRequest = null;
				}
			}
		}
		
		switch(state) {
		case 2:
			GameMain.isPaused();
			break;
		}
		
		return pollAction;
	}
	
	@Override
	public final void setupPanel() {
		// All ads are hidden before this screen's ad is requested or shown again.
		AdManager.hideAll();
		
		if(friendsPanelCache == null) {
			friendsPanelCache = new BurstlyAdController(6);
			friendsPanelCache.requestAd(0, CodeTable.getCode(CodeTable.SLOT_7));
		} else {
			friendsPanelCache.show();
		}

		// Social users are requested only in account state 4, the same state pollAction requires.
		if(AccountStore.getAccountState() == 4) {
			AccountStore.getSocialUsers(true);
		}
	}
	
	@Override
	public final void beginEnter() {
		super.beginEnter();
		
		if(friendsPanelCache != null)
			friendsPanelCache.hide();
	}
	
	@Override
	public final void onAction() {
		StateInGame.pushState(5);
	}
}
