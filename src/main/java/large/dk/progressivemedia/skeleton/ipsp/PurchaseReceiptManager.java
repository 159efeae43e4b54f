package large.dk.progressivemedia.skeleton.ipsp;

import large.dk.progressivemedia.cache.FileStore;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.xml.XmlParser;
import large.dk.progressivemedia.skeleton.game.LevelManager;

/**
 * This class manages the queue of purchased receipts.
 * Each time there's a purchase the receipt will be added and saved. If the purchase
 * is successfully sent to the server and redeemed the receipt will be removed again.
 * If the purchase fails to send then it will be kept for dispatch later.
 */
public class PurchaseReceiptManager
{
    /**
     * The file holds every receipt not yet redeemed; it is rewritten whole on each save.
     */
    private static String receiptFileName = "PurchaseReceipts.xml";
    private static String receiptTag = "receipt";
    
    /**
     * Null until init() and again after deinit(); every other public method except
     * getTestReceiptData() dereferences it, so init() must run first.
     */
    private static ObjectList receipts;
    
    /**
     * Get the receipt at a specific index
     * 
     * @param index
     * @return 
     */
    private static PurchaseReceiptModel getReceipt(int index)
    {
        return (PurchaseReceiptModel)receipts.get(index);
    }
    
    /**
     * Save all the receipts
     */
    private static void saveReceipts()
    {
        // The whole list is written each time, so an empty list still writes a file with an empty
        // root element rather than deleting it.
        String xml = "<root>\n";
        
        for (int i=0; i<receipts.size(); i++)
        {
            PurchaseReceiptModel model = getReceipt(i);
            
            String data = PurchaseReceiptData.XMLExport(receiptTag, model.data);
            
            xml = xml + "\t" + data + "\n";
        }
        
        xml = xml + "</root>";
        
        // Uses the platform default charset; load() decodes with the same default, so both sides
        // must stay on one charset.
        byte[] saveData = xml.getBytes();
        
        // Receipts are saved before their redeem task starts, so a purchase survives a crash or
        // failed send.
        FileStore.writeBytes(saveData, saveData.length, receiptFileName);
        
        log(false, "Saved XML:\n"+xml);
    }
    
    /**
     * Load all the receipts from an XML String
     * @param receiptXml 
     */
    private static void loadReceiptsFromXml(String receiptXml)
    {
        // Passing false keeps this silent; only log calls with true reach LevelManager.
        log(false, " Loading Purchase Receipt XML:\n"+receiptXml);
        
        int receiptsLoaded = 0;
        
        // create a XML parser
        XmlParser p = new XmlParser(receiptXml);
        
        // walk the top level nodes
        while(p.advance())
        {
            // Receipts are looked for one level below each top-level node, matching the root
            // element written by saveReceipts().
            XmlParser childItem = p.getChild();
            
            // parse all the children
            while (childItem.advance())
            {
                String childName = childItem.getName();
                
                //
                // Receipt item?
                //
                if (childName.equals(receiptTag))
                {
                    // parse receipt
                    PurchaseReceiptData receiptData = new PurchaseReceiptData();
                    
                    // Elements with any other name are skipped, so unknown entries are dropped on
                    // the next save.
                    PurchaseReceiptData.XMLParse(childItem, receiptData);
                    
                    // add receipt model
                    PurchaseReceiptModel receiptItem = new PurchaseReceiptModel(receiptData);
                    
                    // Loaded receipts start as not started; startRedeemSavedReceipts() must be
                    // called to send them.
                    receipts.push(receiptItem);
                    
                    // trace
                    log(false, "Loaded receipt:"
                                +receiptsLoaded+" with XML:\n"
                                +(childItem.data != null ? XmlParser.bytesToString(childItem.data) : null));
                    
                    receiptsLoaded++;
                }
            }
        }
        
        log(false, receiptsLoaded+" receipts loaded");
    }
    
    /** 
     * Output a log string prefixed with 'PurchaseReceiptManager'.
     * Only logs when showAlert is set.
     * 
     * @param s 
     */
    private static void log(boolean showAlert, String s)
    {
        // Most calls pass false, so only the load error is ever logged.
        if (showAlert)
        {
            LevelManager.log("PurchaseReceiptManager: "+s);
        }
    }
    
    /**
     * Add a test receipt for test purposes.
     */
    public static StringResult addTestReceipt()
    {
        // Goes through the full redeem path, so the test receipt is saved to the file like a real
        // one.
        PurchaseReceiptData data = getTestReceiptData();
        
        return redeemReceipt(data);
    }
    
    /**
     * De-initialise
     */
    public static void deinit()
    {
        // After this, any call other than init() or getTestReceiptData() throws until init() runs
        // again.
        receipts = null;
    }
    
    /**
     * Generate some receipt data for test purposes.
     * @return 
     */
    public static PurchaseReceiptData getTestReceiptData()
    {
        PurchaseReceiptData t = new PurchaseReceiptData();
        
        t.receiptData = "{\"nonce\":3898018955372773230,\"orders\":[{\"notificationId\":\"-1254796552270686905\",\"orderId\":\"449063694208535\",\"packageName\":\"com.example.game\",\"productId\":\"854578\",\"purchaseTime\":1345195632000,\"purchaseState\":0,\"developerPayload\":\"{\\n\\t\"itemPrice\": 0.00,\\n\\t\"contentType\": 0,\\n\\t\"priceType\": \"0\"\\n}\\n\"}]}";
        t.receiptSig = "Gl2oXYtGUGVVmOLqCqBaZz/wtJfREhwsL0yR45sI6zidx5oYE6pNnrp9T4tLbUdqShnDSIVtWWwb1JBN5rglrQDjIZXgLne+HcPT2WohZp5pXgwrOEp2AvMUVH+oB+TN4SORm11VWN/fUYTaxPo3Xt85FjPceVOAe9ECdvvgO+4/4eBDGOMV0OSYP/xTuzc0VKhzLk9Vu50uofhJkM4X3uenl8Q0cez+H5319bFMxDfJYYMZBy9QxU4BQOebdsDzZXMeGkq5ygoo63VWcNSMQ/o3RPZZlJBIpZPSY737DIagA36MMPZ1/qaj/arATbCIMhcc8nv/JmZmBh+BbmCYPA==";
        t.sellID = 854578;
        t.isFree = false;
        
        return t;
    }
    
    /**
     * Initialise the purchase system
     */
    public static void init()
    {
        receipts = new ObjectList();
        
        load();
    }
    
    /**
     * Check is there are any saved purchase receipts that have been started
     * that are pending a result this frame.
     * 
     * @return 
     */
    public static boolean isRedeemingSavedReceipts()
    {
        // Receipts in the pending or running state count; not-started and finished ones do not.
        boolean isRedeeming = false;
        
        for (int i=0; i<receipts.size(); i++)
        {
            if(getReceipt(i).isStarted() && !getReceipt(i).isDone())
            {
                isRedeeming = true;
                break;
            }
        }
        
        return isRedeeming;
    }

    /**
     * Load all purchase receipts from storage device
     */
    public static void load()
    {
        // Clearing first means calling load() twice does not duplicate receipts, but unsaved
        // in-memory receipts are discarded.
        log(false, "load()");
        
        // clear all receipts
        receipts.clear();
        
        // does the file exist?
        if (FileStore.exists(receiptFileName))
        {
            // load receipt xml from storage and parse
            byte[] loadedData = FileStore.readBytes(receiptFileName);
            // A null result is logged with an alert and leaves the list empty.
            if (loadedData != null)
            {
                loadReceiptsFromXml(new String(loadedData));
            }
            else
            {
                log(true, "Error loading Purchase receipts.");
            }
        }
        else
        {
            log(false, "No receipts to load");
        }
    }

    /**
     * Redeem a receipt. If the redeem fails it will be saved until it successfully
     * is redeemed.
     * @param data
     * 
     * @return
     *      The redeemTask that can be waited on
     */
    public static StringResult redeemReceipt(PurchaseReceiptData data)
    {
        PurchaseReceiptModel newReceipt = new PurchaseReceiptModel(data);
        
        log(false, "redeeming receipt:\n"+PurchaseReceiptData.XMLExport(receiptTag, data));
        
        // The receipt is added and saved before the task starts; if the task later fails, update()
        // resets it and it stays stored.
        receipts.push(newReceipt);
        saveReceipts();
        
        return newReceipt.startRedeemReceiptTask();
    }
    
    /**
     * Android specific purchase redeem.
     * 
     * @param receiptData
     *          The JSON receipt from google.
     * @param receiptSig
     *          The public key signature.
     * @param sellID
     *          The sell ID
     * @return
     *      The redeemTask that can be waited on
     */
    public static StringResult redeemReceiptAndroid(String receiptData, String receiptSig, int sellID, boolean isFree)

    {
        PurchaseReceiptData t = new PurchaseReceiptData();
        
        t.receiptData = receiptData;
        t.receiptSig = receiptSig;
        t.sellID = sellID;
        t.isFree = isFree;
        
        return redeemReceipt(t);
    }
    
    /**
     * Start all saved receipts having their server side validation done.
     * The will continue in the background and you wont get notification when
     * they're done.
     */
    public static void startRedeemSavedReceipts()
    {
        for (int i=0; i<receipts.size(); i++)
        {
            PurchaseReceiptModel receipt = getReceipt(i);
            
            // Only not-started receipts are sent, so calling this repeatedly does not start a
            // second task for one in flight.
            if (receipt.isStarted() == false)
            {
                // the result is handled in update(): successful receipts are
                // removed, failed ones are reset so they can be tried again.
                getReceipt(i).startRedeemReceiptTask();

                log(false, "Redeeming saved receipt for:\n"+PurchaseReceiptData.XMLExport(receiptTag, receipt.data));
            }
        }
    }
    
    /**
     * Update all the redeem receipt models
     */
    public static void update()
    {
        // process from the back of the list so we have no problem with receipts
        // getting removed
        for (int i=receipts.size()-1; i>=0; i--)
        {
            // Walking backwards keeps indices below i valid after remove(i).
            PurchaseReceiptModel receipt = getReceipt(i);
            
            receipt.update();
            
            // done?
            if (receipt.isDone())
            {
                // success?
                if (receipt.wasSuccess())
                {
                    // the receipt purchase was successfully redeemed and we
                    // no longer need to store it.
                    log(false, "Receipt completed successfully and will be removed.");
                    
                    // Each success triggers its own save, so several successes in one update write
                    // the file several times.
                    receipts.removeAt(i);

                    saveReceipts();
                }
                else
                {
                    // failure...
                    log(false, "Redeem Receipt failed to complete this time.");
                    
                    // restart
                    receipt.resetRedeemReceiptTask();
                }
            }
        }
    }
}
