/*
 * Keeps the list of unredeemed purchase receipts in memory and mirrors it to an XML file. init
 * creates the list and loads the file, and it must run before any other call because the list is
 * null until then. A new receipt is saved before its redeem starts. update polls each receipt: a
 * successful one is dropped and the file rewritten, and a failed one is reset so
 * startRedeemSavedReceipts can run it again.
 */
package normal.dk.progressivemedia.skeleton.ipsp;

import normal.dk.progressivemedia.cache.FileStore;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.xml.XmlElement;

/**
 * The receipts of purchases not yet redeemed on the server. They are saved to a file so that a
 * redeem that fails (or never ran) is tried again on a later start; a redeemed receipt is removed.
 */
public class PurchaseReceiptManager
{
    /** Every receipt not yet redeemed; the file is rewritten whole on each save. */
    private static String receiptFileName = "PurchaseReceipts.xml";
    private static String receiptTag = "receipt";
    /** Null until init() and again after deinit(). */
    private static ObjectList receipts;

    private static PurchaseReceiptModel getReceipt(int index)
    {
        return (PurchaseReceiptModel) receipts.get(index);
    }

    /**
     * Builds the XML by string concatenation, with one tab-indented line for each receipt inside a
     * root element, and overwrites the file.
     */
    private static void saveReceipts()
    {
        String xml = "<root>\n";
        for (int i = 0; i < receipts.size(); i++)
        {
            xml = xml + "\t" + PurchaseReceiptData.XMLExport(receiptTag, getReceipt(i).data) + "\n";
        }
        xml = xml + "</root>";
        FileStore.writeFile(xml.getBytes(), receiptFileName);
    }

    /**
     * Parsing has two levels: only children named receipt, under each top-level element, become
     * models, and other tags are skipped. Parsed receipts are added to the list without clearing
     * it.
     */
    private static void loadReceiptsFromXml(String receiptXml)
    {
        XmlElement p = new XmlElement(receiptXml);
        while (p.parseNext())
        {
            XmlElement childItem = p.getChild();
            while (childItem.parseNext())
            {
                if (childItem.getName().equals(receiptTag))
                {
                    PurchaseReceiptData receiptData = new PurchaseReceiptData();
                    PurchaseReceiptData.XMLParse(childItem, receiptData);
                    receipts.add(new PurchaseReceiptModel(receiptData));
                }
            }
        }
    }

    public static void init()
    {
        receipts = new ObjectList();
        load();
    }

    public static void deinit()
    {
        receipts = null;
    }

    /** Loads the saved receipts from the file, if there is one. */
    public static void load()
    {
        // The list is cleared first so that loading again does not duplicate receipts.
        receipts.clear();
        if (FileStore.fileExists(receiptFileName))
        {
            byte[] loadedData = FileStore.readFile(receiptFileName);
            if (loadedData != null)
            {
                loadReceiptsFromXml(new String(loadedData));
            }
            else
            {
                Logger.log("PurchaseReceiptManager: Error loading Purchase receipts.");
            }
        }
    }

    /** True while a saved receipt has been started and its result has not come yet. */
    public static boolean isRedeemingSavedReceipts()
    {
        for (int i = 0; i < receipts.size(); i++)
        {
            if (getReceipt(i).isStarted() && !getReceipt(i).isDone())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the receipt and starts its redeem; a receipt whose redeem fails stays saved until a
     * later redeem succeeds.
     */
    public static StringResult redeemReceipt(PurchaseReceiptData data)
    {
        PurchaseReceiptModel newReceipt = new PurchaseReceiptModel(data);
        // The receipt is written to the file before its redeem starts.
        receipts.add(newReceipt);
        saveReceipts();
        return newReceipt.startRedeemReceiptTask();
    }

    /** A purchase from the store: the receipt JSON, its signature, the sell id, and whether it was free. */
    public static StringResult redeemReceiptAndroid(String receiptData, String receiptSig, int sellID, boolean isFree)
    {
        PurchaseReceiptData t = new PurchaseReceiptData();
        t.receiptData = receiptData;
        t.receiptSig = receiptSig;
        t.sellID = sellID;
        t.isFree = isFree;
        return redeemReceipt(t);
    }

    /** Starts the server side redeem of every saved receipt not started yet. */
    public static void startRedeemSavedReceipts()
    {
        for (int i = 0; i < receipts.size(); i++)
        {
            if (!getReceipt(i).isStarted())
            {
                getReceipt(i).startRedeemReceiptTask();
            }
        }
    }

    /** A redeemed receipt is removed and the file saved; a failed one is reset for a later try. */
    public static void update()
    {
        // The loop runs backwards, so removeAt does not shift a receipt that has not been visited
        // yet.
        for (int i = receipts.size() - 1; i >= 0; i--)
        {
            PurchaseReceiptModel receipt = getReceipt(i);
            receipt.update();
            if (receipt.isDone())
            {
                if (receipt.wasSuccess())
                {
                    receipts.removeAt(i);
                    // The file is rewritten after every removal, so it never keeps a redeemed
                    // receipt.
                    saveReceipts();
                }
                else
                {
                    receipt.resetRedeemReceiptTask();
                }
            }
        }
    }
}
