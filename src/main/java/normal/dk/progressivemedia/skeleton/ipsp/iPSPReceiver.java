/*
 * Overrides the callbacks of iPSPReceiverBase and forwards each event to a game-side handler,
 * mostly static calls on StoreManager or PopupManager, keeping no state of its own. Purchase
 * completions are logged, reported through PMiPSP.EventCustom and then handed to
 * PurchaseReceiptManager for redemption. Free items take the same redeem path with an empty
 * receipt and signature. FacebookLoginError is the only override that first calls the base method,
 * and it may also change the game's mode.
 */
package normal.dk.progressivemedia.skeleton.ipsp;

import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.gamemap.StoreManager;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.util.StringTable;

/**
 * The game's receiver of the store and sign-in service's events (PMiPSP.Init): purchases go to
 * PurchaseReceiptManager to be redeemed on the server, account and store events to StoreManager,
 * messages to PopupManager.
 */
public class iPSPReceiver extends iPSPReceiverBase
{
    public iPSPReceiver()
    {
    }

    @Override
    public void createAppRaterDialog(String title, String msg, String cancel, String goTo)
    {
        // The argument order differs from the callback's: goTo comes before cancel in the popup
        // call.
        PopupManager.createLinkPopup(title, msg, goTo, 52, cancel, 53);
    }

    @Override
    public void PurchaseFreeItem(EAGameItem item)
    {
        // Unlike PurchaseItemDone, this passes true as the last argument and sends no receipt
        // text.
        PurchaseReceiptManager.redeemReceiptAndroid("", "", item.sellID, true);
    }

    @Override
    public void PurchaseItemDone(int sellID, String receiptData, String sig)
    {
        // The receipt data and signature are written to the log in full.
        Logger.log("PMiPSP STORE: Product purchased: ");
        Logger.log("SellID:" + sellID);
        Logger.log("Receipt:" + receiptData);
        Logger.log("Signature:" + sig);
        // Reports the purchase with the sell id as a string and the current level through
        // GameUtils.padTwoDigits. This happens before the redeem request is queued.
        PMiPSP.EventCustom(0, 2, sellID + "", 21, GameUtils.padTwoDigits(GameProgress.getLevel()));
        // The false argument separates paid purchases from the free path in PurchaseFreeItem.
        PurchaseReceiptManager.redeemReceiptAndroid(receiptData, sig, sellID, false);
    }

    @Override
    public void FirstFacebookSignin()
    {
        StoreManager.publishToWall();
    }

    @Override
    public void ItemDownloaded(int assetID, String md5Checksum)
    {
        StoreManager.showDialog(assetID, md5Checksum);
    }

    @Override
    public void ReceivedIAM(String title, String body, String overlayDesc, String actionResult, String actionDesc)
    {
        PopupManager.createInfoPopup(title, body, overlayDesc, actionResult, actionDesc);
    }

    @Override
    public void NotifyGameFirstRun()
    {
        StoreManager.setDismissed();
    }

    @Override
    public void OriginUIShown()
    {
        StoreManager.setPaused();
    }

    @Override
    public void OriginUIHidden()
    {
        StoreManager.clearPaused();
    }

    @Override
    public void GotFriendsList(EASocialUser[] eaUsers)
    {
        StoreManager.setFriends(eaUsers);
    }

    @Override
    public void IAMWillAppear()
    {
        PopupManager.clearAll();
    }

    @Override
    public void PurchaseFailed()
    {
        StoreManager.dismissDialogs();
    }

    @Override
    public void Error(String errorCode, boolean disconnect)
    {
        // errorCode and the disconnect flag reach StoreManager unchanged. FacebookLoginError below
        // reuses the same dialog with a string-table message.
        StoreManager.showErrorDialog(errorCode, disconnect);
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
    public void AvailableItemsDownloaded(EAGameItem[] items)
    {
        // The item array goes to StoreManager as received, with no null or empty check here.
        StoreManager.setStoreItems(items);
    }

    @Override
    public void DownloadFailed()
    {
        StoreManager.clearDialogs();
    }

    @Override
    public void TickersLoaded(EATicker[] tickers)
    {
        StoreManager.setTickers(tickers);
    }

    @Override
    public void TriggerMessage(String message)
    {
        // Overriding this replaces the base behaviour, which forwards the message to PMiPSP; here
        // the message is queued in StoreManager instead.
        StoreManager.queueMessage(message);
    }

    @Override
    public void GetFacebookFriendsDone(EAFacebookUser[] fUsers)
    {
        StoreManager.setFacebookFriends(fUsers);
    }

    @Override
    public void OriginIconShown()
    {
        StoreManager.lockOriginUi();
    }

    @Override
    public void OriginIconHidden()
    {
        StoreManager.unlockOriginUi();
    }

    @Override
    public void UserLogoutComplete()
    {
        StoreManager.clearLoggedOut();
    }

    @Override
    public void PublishFacebookFeedSuccess()
    {
        StoreManager.refreshStore();
    }

    @Override
    public void FriendInvited()
    {
        StoreManager.stopStore();
    }

    /** The friends screen (mode 16) is left when the Facebook sign-in failed. */
    @Override
    public void FacebookLoginError()
    {
        super.FacebookLoginError();
        // The error dialog is shown before the mode check, so it appears whichever screen is
        // active; false is passed as the disconnect flag.
        StoreManager.showErrorDialog(StringTable.getString(2228234), false);
        if (GameConfig.getMode() == 16)
        {
            // The menu page is switched before the mode is popped, so the page change happens
            // while mode 16 is still current.
            MenuScreen.switchPage(0, -1);
            GameConfig.popMode();
        }
    }

    @Override
    public void AutoLoginFail()
    {
        StoreManager.onAutoLoginFailed();
    }

    @Override
    public void GotStoreBadgeCount(int newCount)
    {
        StoreManager.setGameState(newCount);
    }

    @Override
    public void ServerUnavailable()
    {
        StoreManager.openStore();
    }

    @Override
    public void UpdateRecommended()
    {
        StoreManager.showRetryDialog();
    }

    @Override
    public void UpdateRequired()
    {
        StoreManager.showOfflineDialog();
    }

    @Override
    public void MoreGamesExit()
    {
        StoreManager.updateStoreOverlay();
    }
}
