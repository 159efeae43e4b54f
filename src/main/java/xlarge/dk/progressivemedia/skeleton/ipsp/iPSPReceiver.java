/*
 * Receives iPSP callbacks and passes each one to game-side code. Most callbacks call a single
 * StoreManager static method. In-app messages and the rater dialog go to GameState, and paid or
 * free purchases go to PurchaseReceiptManager to be saved and redeemed. It overrides every
 * callback declared in iPSPReceiverBase and keeps no state of its own.
 */
package xlarge.dk.progressivemedia.skeleton.ipsp;

import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particle.StoreManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

public class iPSPReceiver extends iPSPReceiverBase
{
	@Override
	public void AutoLoginFail()
	{
		StoreManager.onAutoLoginFailed();
	}
	
	@Override
	public void AvailableItemsDownloaded(EAGameItem[] items)
	{
		StoreManager.setStoreItems( items );
	}

	@Override
	public void DownloadFailed()
	{
		StoreManager.hideStoreScreen();		
	}

	@Override
	public void Error(String error, boolean sevre )
	{
		StoreManager.showErrorDialog( error, sevre );
	}
	
	@Override
	public void FacebookLoginError()
	{
		// Runs the base handler first, then shows a non-severe error dialog with text from the
		// string table.
		super.FacebookLoginError();
		
		StoreManager.showErrorDialog( StringTable.getString( 2228234 ), false );
		
		// Only in session state 16 does it switch the HUD to page 0 and exit that state. In any
		// other state the dialog is the only effect.
		if( ParkSession.getState() == 16 )
		{
    		GameHud.switchPage( 0, -1 );
    		
			ParkSession.exitState();
		}
	}

	@Override
	public void FirstFacebookSignin()
	{
		StoreManager.publishToWall();		
	}

	@Override
	public void FriendInvited()
	{
		StoreManager.resumeOrigin();
	}

	@Override
	public void GetFacebookFriendsDone(EAFacebookUser[] users)
	{
		StoreManager.setFacebookFriends( users );		
	}

	@Override
	public void GotFriendsList(EASocialUser[] users)
	{
		StoreManager.setFriends( users );	
	}

	@Override
	public void GotStoreBadgeCount(int count)
	{
		StoreManager.setFrontendState( count );
	}
	
	@Override
	public void IAMWillAppear()
	{
		GameState.clearAll();
	}

	@Override
	public void ItemDownloaded(int id, String data)
	{
		StoreManager.showStoreMessage( id, data );
	}

	@Override
	public void MoreGamesExit()
	{
		StoreManager.showPendingOrigin();		
	}

	@Override
	public void NotifyGameFirstRun()
	{
		StoreManager.requestUpdate();
	}

	@Override
	public void OriginIconHidden()
	{
		StoreManager.clearOriginUiHeld();
	}

	@Override
	public void OriginIconShown()
	{
		StoreManager.setOriginUiHeld();
	}

	@Override
	public void OriginUIHidden()
	{
		StoreManager.resumeStore();
	}
	
	@Override
	public void OriginUIShown()
	{
		StoreManager.pauseStore();
	}
	
	@Override
	public void PublishFacebookFeedSuccess()
	{	
		StoreManager.resetStore();
	}

	@Override
	public void PurchaseFailed()
	{
		StoreManager.showStoreScreen();		
	}

	@Override
	public void PurchaseFreeItem(EAGameItem item)
	{
		// Free items have no receipt or signature, so empty strings are passed with isFree true.
		// The receipt is still saved to file and redeemed like a paid one.
		PurchaseReceiptManager.redeemReceiptAndroid( "", "", item.sellID, true );
	}

	@Override
	public void PurchaseItemDone(int id, String transaction, String signed)
	{
		Clock.log( "PMiPSP STORE: Product purchased: " );
		Clock.log( "SellID:" + id );
		Clock.log( "Receipt:" + transaction );
		Clock.log( "Signature:" + signed );
		
		// Reports the purchase as a custom event that carries the sell ID as text and the player's
		// level formatted by MathUtils.padTwoDigits.
		PMiPSP.EventCustom(
			0,
			2, 
			// sell ID
			"" + id,
			21,
			MathUtils.padTwoDigits(Progression.getLevel())
		);

		// redeemReceiptAndroid writes the receipt to PurchaseReceipts.xml before it starts the
		// redemption task. PurchaseReceiptManager.update removes the receipt only after a
		// successful redemption and resets it for another try on failure.
		PurchaseReceiptManager.redeemReceiptAndroid( transaction, signed, id, false );
	}

	@Override
	public void ReceivedIAM(String title, String text, String link, String subject, String body )
	{
		GameState.showConfirmSimple( title, text, link, subject, body );
	}

	@Override
	public void ServerUnavailable()
	{
		StoreManager.openStore();
	}

	@Override
	public void TickersLoaded(EATicker tickers[])
	{
		StoreManager.onTickersReceived( tickers );
	}

	@Override
	public void TriggerMessage(String msg)
	{
		// Replaces the base behaviour: the message is queued in StoreManager and super is not
		// called, so PMiPSP.TriggerMessage is not reached from here.
		StoreManager.queueMessage( msg );
	}

	@Override
	public void UpdateRecommended()
	{
		StoreManager.showPurchaseError();
	}

	@Override
	public void UpdateRequired()
	{
		StoreManager.showInfoDialog();
	}

	@Override
	public void UserLoggedIn()
	{
		StoreManager.onUserLoggedIn();
	}

	@Override
	public void UserLoggedOut()
	{
		StoreManager.onUserLoggedOut();
	}

	@Override
	public void UserLogoutComplete()
	{
		StoreManager.clearLoggedOut();
	}

	@Override
	public void createAppRaterDialog(String title, String text, String buttonRate, String buttonRemindMeLater)
	{
		// The remind-later button is passed first with id 52 and the rate button second with id
		// 53, the reverse of this method's parameter order.
		GameState.showConfirm(title, text, buttonRemindMeLater, 52, buttonRate, 53);
	}
}
