/*
 * Default callback receiver: every method is an empty no-op except TriggerMessage, which forwards
 * to PMiPSP. A subclass overrides only the callbacks it needs to handle.
 */
package xlarge.dk.progressivemedia.skeleton.ipsp;

public class iPSPReceiverBase 
{
	public void AutoLoginFail() {}
	
	public void AvailableItemsDownloaded(EAGameItem items[]) {}
	
	public void DownloadFailed() {}
	
	public void Error(String error, boolean severe) {}
	
	public void FacebookLoginError() {}
	
	public void FirstFacebookSignin() {}

	public void FriendInvited() {}
	
	public void GetFacebookFriendsDone(EAFacebookUser[] users) {}
	
	public void GotFriendsList(EASocialUser[] users) {}

	public void GotStoreBadgeCount(int count) {}
	
	public void IAMWillAppear() {}

	public void ItemDownloaded(int itemID, String lpItemData) {}

	public void MoreGamesExit() {}
	
	public void NotifyGameFirstRun() {}

	public void OriginIconHidden() {}

	public void OriginIconShown() {}
	
	public void OriginUIHidden() {}
	
	public void OriginUIShown() {}

	public void PublishFacebookFeedSuccess() {}

	public void PurchaseFailed() {}
	
	public void PurchaseFreeItem(EAGameItem item) {}

	/**
	 * The receipt and signature strings arrive as given; the subclass passes them unchanged to
	 * receipt redemption.
	 */
	public void PurchaseItemDone(int id, String receipt, String signature) {}	
	
	public void ReceivedIAM(String title, String text, String link, String subject, String body) {}

	public void ServerUnavailable() {}

	public void TickersLoaded(EATicker[] store) {}

	/**
	 * A subclass that overrides this without calling super stops the message from reaching PMiPSP.
	 */
	public void TriggerMessage(String msg)
	{
		PMiPSP.TriggerMessage( msg );
	}
	
	public void UpdateRecommended() {}

	public void UpdateRequired() {}

	public void UserLoggedIn() {}

	public void UserLoggedOut() {}
	
	public void UserLogoutComplete() {}
	
	public void createAppRaterDialog(String title, String text, String buttonRate, String buttonRemindMeLater) {}
	
}
