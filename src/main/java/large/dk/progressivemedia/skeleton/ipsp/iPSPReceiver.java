/*
 * Receives platform service callbacks and routes them into the game, overriding every callback of
 * iPSPReceiverBase. Purchase notifications become receipt redeems through PurchaseReceiptManager,
 * which saves each receipt before sending it to the server. Login, social, store and messaging
 * events are forwarded to AccountStore or DialogQueue as single static calls.
 */
package large.dk.progressivemedia.skeleton.ipsp;

import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.game.AccountStore;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

public class iPSPReceiver extends iPSPReceiverBase
{
    /**
     * Shows the rating prompt as a two-choice dialog, with goTo as the first option and cancel as
     * the second. Each option is tagged with its own fixed id.
     */
    @Override
    public void createAppRaterDialog(String title, String msg, String cancel, String goTo)
    {
        // Show the global dialog.
        DialogQueue.showChoice(title, msg, goTo, 52, cancel, 53);
    }

    /**
     * Nothing to set up here, since every handler only makes static calls.
     */
    public iPSPReceiver()
    {
    }
   
    /**
     * A free item takes the same redeem path as a paid one, with an empty receipt and signature
     * and isFree set. It is therefore saved and kept in the receipt queue until a redeem succeeds.
     */
    @Override
    public void PurchaseFreeItem( large.dk.progressivemedia.skeleton.ipsp.EAGameItem item)
    {
        PurchaseReceiptManager.redeemReceiptAndroid("",
                "",
                item.sellID, true);
    }
    
    /**
     * The StringResult returned by the redeem is not kept here. PurchaseReceiptManager.update
     * removes the receipt once it is redeemed, or resets it for another try when it fails.
     */
    @Override
    public void PurchaseItemDone(int sellID, String receiptData, String sig)
    {
        // These lines always log through LevelManager. PurchaseReceiptManager's own log prints
        // only when showAlert is set.
        LevelManager.log("PMiPSP STORE: Product purchased: ");
        LevelManager.log("SellID:"+sellID);
        LevelManager.log("Receipt:"+receiptData);
        LevelManager.log("Signature:"+sig);
        
        // Reports the purchase as a custom event carrying the sellID as text and the current level
        // formatted by CommonUtils.padTwoDigits. The event is sent before the redeem starts.
        PMiPSP.EventCustom(0, 2, sellID+"", 21, CommonUtils.padTwoDigits(Progression.getLevel()));
        
        // Redeem the receipt
        PurchaseReceiptManager.redeemReceiptAndroid(receiptData,
                    sig,
                    sellID, false);
    }
    
    @Override
    public void FirstFacebookSignin()
    {
        AccountStore.publishToWall();
    }
   
    @Override
    public void ItemDownloaded(int assetID, String md5Checksum)
    {
        AccountStore.showDialog(assetID, md5Checksum);
    }
    
    /**
     * The five strings are passed in the same order to DialogQueue.showConfirm.
     */
    @Override
    public void ReceivedIAM(String title, String body, String overlayDesc, String actionResult, String actionDesc)
    {
        DialogQueue.showConfirm(title, body, overlayDesc, actionResult, actionDesc);
    }
    
    @Override
    public void NotifyGameFirstRun()
    {
        AccountStore.markStoreReady();
    }
    
    @Override
    public void OriginUIShown()
    {
        AccountStore.enterOriginOverlay();
    }
    
    @Override
    public void OriginUIHidden()
    {
        AccountStore.exitOriginOverlay();
    }
    
    @Override
    public void GotFriendsList(EASocialUser[] eaUsers)
    {
        AccountStore.setSocialUsers(eaUsers);
    }
    
    @Override
    public void IAMWillAppear()
    {
        // Empties the dialog queue when an in-app message is about to appear.
        DialogQueue.clear();
    }
    
    @Override
    public void PurchaseFailed()
    {
        AccountStore.showMainPanel();
    }
    
    @Override
    public void Error(String errorCode, boolean disconnect)
    {
        AccountStore.showErrorDialog(errorCode, disconnect);
    }
    
    @Override
    public void UserLoggedIn()
    {
        AccountStore.onUserLoggedIn();
    }
    
    @Override
    public void UserLoggedOut()
    {
        AccountStore.onUserLoggedOut();
    }

    @Override
    public void AvailableItemsDownloaded(EAGameItem[] items)
    {
        AccountStore.setStoreItems(items);
    }
    
    @Override
    public void DownloadFailed()
    {
        AccountStore.hideDialogs();
    }

    @Override
    public void TickersLoaded(EATicker[] tickers)
    {
        AccountStore.addTickers(tickers);
    }
    
    /**
     * Replaces the base behaviour, which passes the message to PMiPSP.TriggerMessage. Here the
     * message is only queued in AccountStore.
     */
    @Override
    public void TriggerMessage(String message)
    {
        AccountStore.queueMessage(message);
    }
    
    @Override
    public void GetFacebookFriendsDone(EAFacebookUser[] fUsers)
    {
        AccountStore.setFacebookUsers(fUsers);
    }
   
    @Override
    public void OriginIconShown()
    {
        AccountStore.suppressOriginUi();
    }
    
    @Override
    public void OriginIconHidden()
    {
        AccountStore.allowOriginUi();
    }
    
    @Override
    public void UserLogoutComplete()
    {
        AccountStore.clearLoggedOut();
    }
    
    @Override
    public void PublishFacebookFeedSuccess()
    {
        AccountStore.resetAccountAndRefresh();
    }

    @Override
    public void FriendInvited()
    {
        AccountStore.resetAccount();
    }

    @Override
    public void FacebookLoginError()
    {
        // The base version of this method is empty.
        super.FacebookLoginError();
        
        AccountStore.showErrorDialog(StringTable.getString(2228234), false);
        
        // The panel switch and state exit happen only in state 16, with the panel switched before
        // exitState is called.
        if (StateInGame.getCurrentState() == 16)
        {
            GameScreen.switchPanel(0, -1);
            StateInGame.exitState();
        }
    }
    
    @Override
    public void AutoLoginFail()
    {
        AccountStore.onAutoLoginFailed();
    }
    
    @Override
    public void GotStoreBadgeCount(int newCount)
    {
        // The badge count is passed straight to AccountStore.setState.
        AccountStore.setState(newCount);
    }
    
    @Override
    public void ServerUnavailable()
    {
        AccountStore.showStoreOrLogin();
    }

    @Override
    public void UpdateRecommended()
    {
        AccountStore.showLoginPrompt();
    }

    @Override
    public void UpdateRequired()
    {
        AccountStore.showLogoutPrompt();
    }

    @Override
    public void MoreGamesExit()
    {
        AccountStore.refreshStore();
    }
}
