/*
 * Supplies an empty body for every callback the store service can deliver. A receiver subclass
 * therefore overrides only the events it handles and ignores the rest. The only default with an
 * effect is TriggerMessage, which passes the message back to PMiPSP.
 */
package normal.dk.progressivemedia.skeleton.ipsp;

/**
 * Default no-op receiver; subclasses override the callbacks they handle.
 */
public class iPSPReceiverBase
{
    public iPSPReceiverBase()
    {
    }
    
    // Essential payment receiver feedback *****************************************
    
    /**
     * Core purchase flow, notification that an IAP item has been purchased successfully
     * @param sellID
     * @param receiptData
     * @param sig 
     */
    public void PurchaseItemDone(int sellID, String receiptData, String sig) {}
    
    /**
     * Notification that a purchase has failed
     */
    public void PurchaseFailed() {}
    
    /**
     * Notification that a free item has been obtained
     */
    public void PurchaseFreeItem(EAGameItem item){}
            
    // Server/UI feedback **************************************************************************
    
    /**
     * Notification that the server is unavailable
     */
    public void ServerUnavailable() { }

    /**
     * Notification that an application update is recommended
     */
    public void UpdateRecommended() { }
    
    /**
     * Notification that an application update is required
     */
    public void UpdateRequired() { }

    /**
     * Default does nothing with the item list.
     */
    public void AvailableItemsDownloaded(EAGameItem[] items){}
    /**
     * A subclass that overrides this without calling super stops the message from reaching PMiPSP.
     */
    public void TriggerMessage(String msg)
    {
        // Unlike most callbacks, the default forwards the message to PMiPSP.
        PMiPSP.TriggerMessage(msg);
    }

    // AppRater
    
    /**
     * Request to show the AppRater dialog with the given texts.
     */
    public void createAppRaterDialog(String title, String message, String cancelString, String confirmString)
    {
        
    }
    
    public void DownloadFailed() { }
    public void AutoLoginFail() { }
    /**
     * The default ignores shouldDisconnect, so a receiver that wants to act on a disconnect must
     * override Error.
     */
    public void Error(String errorCode, boolean shouldDisconnect) { }
    /**
     * The parameter names here differ from those in iPSPReceiver's override, which names the same
     * positions overlayDesc, actionResult and actionDesc. Only position matters to callers.
     */
    public void ReceivedIAM(String title, String content, String linkText, String imageUrl, String buttonText) { }
    public void ItemDownloaded(int assetID, String md5Checksum) { }
    public void FirstFacebookSignin() { }
    public void UserLoggedIn(){}
    public void UserLoggedOut(){}
    public void UserLogoutComplete(){}
    public void GotFriendsList(EASocialUser[] users){}
    public void GetFacebookFriendsDone(EAFacebookUser[] users){}
    
    public void IAMWillAppear(){}
    public void OriginUIShown(){}
    public void OriginUIHidden(){}
    
    public void PublishFacebookFeedSuccess(){}
    
    public void FriendInvited(){}
    
    public void NotifyGameFirstRun(){}
    
    public void TickersLoaded(EATicker[] data){}
    
    public void OriginIconShown(){}
    
    public void OriginIconHidden(){}
    
    /**
     * Subclasses may call this through super before their own handling.
     */
    public void FacebookLoginError()
    {
    }
    
    /**
     * The default ignores the count; iPSPReceiver overrides it to pass the value on.
     */
    public void GotStoreBadgeCount(int count)
    {
        
    }
    
    public void MoreGamesExit(){}
 
}
