package xlarge.dk.progressivemedia.skeleton.ipsp;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.cache.FileStore;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.xml.XmlParser;

/**
 * Keeps purchase receipts in memory and in a file until the server confirms redemption, so a
 * purchase survives a restart or a failed request. All state is static: init() must run before any
 * other call, and deinit() makes later calls fail until init() runs again.
 */
public class PurchaseReceiptManager 
{
	// ObjectList of PurchaseReceiptModels
	private static ObjectList receipts;
	
	private static String receiptsFileName = "PurchaseReceipts.xml";
	private static String receiptTag = "receipt";

	
	//------------------------------------------------------------------------
    // Get a PurchaseReceiptModel by index
    //------------------------------------------------------------------------
	private static PurchaseReceiptModel getReceipt( int index )
	{
		return (PurchaseReceiptModel) receipts.get( index );
	}
	
	//------------------------------------------------------------------------
    // Write out the Purchase receipt data to a file, overwriting any existing
    // file.
    //------------------------------------------------------------------------
    private static void saveReceipts()
    {    
		String xmlString = "<root>\n";
    	
        for( int i = 0; i < receipts.size(); i++ )		
		{
			// Each receipt goes on its own line inside one root element, the shape that
			// parseReceipts reads back.
			xmlString += "\t" + PurchaseReceiptData.XMLExport( receiptTag, getReceipt( i ).data ) + "\n";
		}

        xmlString += "</root>";
        
        // Save the string to a file
        byte[] a = xmlString.getBytes();
        // Rewrites the whole file from the list, so the file always holds exactly the receipts in
        // memory, including ones being redeemed.
        FileStore.write( a, a.length, receiptsFileName );
        
        // Passes false, so logMessage prints nothing here; only error messages reach the log.
        logMessage( false, "Saved XML:\n" + xmlString );
    }

    //------------------------------------------------------------------------
    // Get the Purchase Receipt data. This is assumed to be formatted as root/
    // receipt. Loaded receipts are added to the existing list.
    // The XML is passed into the XmlParser and every node at the root level
    // is searched for receipt nodes.
    //------------------------------------------------------------------------
    private static void parseReceipts( String xml )
    {    
        logMessage( false, " Loading Purchase Receipt XML:\n" + xml );
             
        int numLoaded = 0;
        
        XmlParser rootParser = new XmlParser( xml );

        // The outer loop walks the top-level nodes and the inner loop walks their children. Tags
        // other than the receipt tag are skipped without error.
        while( rootParser.advance() )
        {
            XmlParser receiptParser = rootParser.getChild();
            
            while( receiptParser.advance() )
            {
                if( receiptParser.getTagName().equals( receiptTag ) )
				{
                	PurchaseReceiptData receiptData = new PurchaseReceiptData();
                	
                	PurchaseReceiptData.XMLParse( receiptParser, receiptData );
                	
                	PurchaseReceiptModel receipt = new PurchaseReceiptModel( receiptData );
                	
					// Appends to the list without clearing it; load() clears the list first so
					// that the same file is not added twice.
					receipts.push( receipt );
                    
                    logMessage( false, "Loaded receipt:" + numLoaded++ + " with XML:\n"
                             + ( receiptParser.data != null ? XmlParser.bytesToString( receiptParser.data ) : null ) );
                }
            }
        }
        
        logMessage( false, numLoaded + " receipts loaded" );
    }
	
    //------------------------------------------------------------------------
    // Log a message. Prepends "PurchaseReceiptManager:"
    //------------------------------------------------------------------------
    private static void logMessage( boolean logError, String message )
	{
    	// Only messages flagged as errors are logged; every call passing false does nothing.
    	if( logError )
		{
			Clock.log( "PurchaseReceiptManager: " + message );
		}
	}
    
    //------------------------------------------------------------------------
    // Make a fake purchase. The test purchase uses the sell ID set in
    // getTestReceiptData.
    //------------------------------------------------------------------------
    public static AsyncTask2 addTestReceipt()
    {
        // Goes through the normal redeem path, so the test receipt is also saved to file and kept
        // until it succeeds.
        return redeemReceipt( getTestReceiptData() );
    }

    //------------------------------------------------------------------------
    // Called when things are done with PurchaseReceiptManager to cleanup and
    // ensure everything is freed.
    //------------------------------------------------------------------------
    public static void deinit()
    {
    	receipts = null;        
    }
    
    //------------------------------------------------------------------------
    // Builds a fixed receipt for testing
    //------------------------------------------------------------------------
    public static PurchaseReceiptData getTestReceiptData()
    {
    	PurchaseReceiptData receiptData = new PurchaseReceiptData();
    	
    	// Fixed sample payload used only for testing; its productId matches the sellID set below.
    	receiptData.receiptData = "{\"nonce\":3898018955372773230,\"orders\":[{\"notificationId\":\"-1254796552270686905\",\"orderId\":\"449063694208535\",\"packageName\":\"com.example.testapp\",\"productId\":\"854578\",\"purchaseTime\":1345195632000,\"purchaseState\":0,\"developerPayload\":\"{\\n\\t\"itemPrice\": 0.00,\\n\\t\"contentType\": 0,\\n\\t\"priceType\": \"0\"\\n}\\n\"}]}";
    	receiptData.receiptSig = "Gl2oXYtGUGVVmOLqCqBaZz/wtJfREhwsL0yR45sI6zidx5oYE6pNnrp9T4tLbUdqShnDSIVtWWwb1JBN5rglrQDjIZXgLne+HcPT2WohZp5pXgwrOEp2AvMUVH+oB+TN4SORm11VWN/fUYTaxPo3Xt85FjPceVOAe9ECdvvgO+4/4eBDGOMV0OSYP/xTuzc0VKhzLk9Vu50uofhJkM4X3uenl8Q0cez+H5319bFMxDfJYYMZBy9QxU4BQOebdsDzZXMeGkq5ygoo63VWcNSMQ/o3RPZZlJBIpZPSY737DIagA36MMPZ1/qaj/arATbCIMhcc8nv/JmZmBh+BbmCYPA==";
    	receiptData.sellID = 854578;
    	receiptData.isFree = false;
    	
    	return receiptData;
    }
	
	//------------------------------------------------------------------------
	// Set up the list. Load saved receipts from file.
	//------------------------------------------------------------------------
	public static void init()
	{
		// Replaces any earlier list, so receipts held only in memory are dropped; the file then
		// supplies the saved ones.
		receipts = new ObjectList();
		
		load();
	}

	//------------------------------------------------------------------------
	// Check if there are any in-flight redeeming tasks
	//------------------------------------------------------------------------
	public static boolean isRedeemingSavedReceipts()
	{
		boolean isRedeemingSavedReceipts = false;
		
		for( int i = 0; i < receipts.size(); i++ )
		{
			// Counts only receipts that have been started but are not done, whether pending or
			// running; receipts not yet started do not count.
			if( getReceipt( i ).isStarted() && !getReceipt( i ).isDone() )
			{
				isRedeemingSavedReceipts = true;
				break;
			}
		}	
		
		return isRedeemingSavedReceipts;
	}
	
	//------------------------------------------------------------------------
	// Load Purchase receipts from file
	//------------------------------------------------------------------------
	public static void load()
	{
		logMessage( false, "load()" );
		
		// Clearing first makes load() replace the list rather than add to it, so calling it again
		// does not create duplicates.
		receipts.clear();
		
		if( FileStore.exists( receiptsFileName ) )
		{
			byte[] data = FileStore.read( receiptsFileName );
			
			// A file that exists but returns null data is treated as an error and leaves the list
			// empty.
			if( data != null )
			{
				parseReceipts( new String( data ) );
			}
			else
			{
				logMessage( true, "Error loading Purchase receipts." );
			}
		}
		else
		{
			logMessage( false, "No receipts to load" );
		}
	}

	//------------------------------------------------------------------------
	// Add a PurchaseReceiptModel to the list and save it to file. Redeem the
	// receipt with a new AsyncTask.
	//------------------------------------------------------------------------
	public static AsyncTask2 redeemReceipt( PurchaseReceiptData data )
	{
		PurchaseReceiptModel receipt = new PurchaseReceiptModel( data );		
		logMessage( false, "redeeming receipt:\n" + PurchaseReceiptData.XMLExport( receiptTag, data ) );
		
		// The receipt is saved before its task starts, so it is on file even if the app exits
		// mid-request; the first save happens before any network result.
		receipts.push( receipt );
		saveReceipts();
		
		return receipt.startRedeemReceiptTask();
	}

	//------------------------------------------------------------------------
	// Add a PurchaseReceiptModel to the list and save it to file. Redeem the
	// receipt with a new AsyncTask. Helper method on Android to pass in the
	// data.
	//------------------------------------------------------------------------
	public static AsyncTask2 redeemReceiptAndroid( String receiptData, String receiptSignature, int sellID, boolean isFree )
	{
		PurchaseReceiptData data = new PurchaseReceiptData();
		data.receiptData = receiptData;
		data.receiptSig = receiptSignature;
		data.sellID = sellID;
		data.isFree = isFree;
		
		// An empty receipt and signature are allowed, as free items pass them.
		return redeemReceipt( data );
	}
	
	//------------------------------------------------------------------------
	// Starts a task to redeem receipts for any existing receipt models in the
	// list.
	//------------------------------------------------------------------------
	public static void startRedeemSavedReceipts()
	{
		// Receipts that failed were reset to not started by update(), so this loop also retries
		// them.
		for( int i = 0; i < receipts.size(); i++ )
		{
			// Avoid restarting receipts that were already added and started
			if( !getReceipt( i ).isStarted() )
			{
				getReceipt( i ).startRedeemReceiptTask();
				logMessage( false, "Redeeming saved receipt for:\n" + PurchaseReceiptData.XMLExport( receiptTag, getReceipt( i ).data ) );
			}
		}	
	}
	
	//------------------------------------------------------------------------
	// Update the in-flight receipt tasks and remove models when they complete.
	//------------------------------------------------------------------------
	public static void update()
	{
		PurchaseReceiptModel receipt;
		
		// Iterate through the list backwards since we remove items
		// Backwards iteration allows us to remove items without causing problems
		// for iteration
		for( int i = receipts.size() - 1; i >= 0; i-- )
		{ 
			receipt = getReceipt( i );
			receipt.update();
			
			if( receipt.isDone() )
			{
				if( receipt.wasSuccess() )
				{
					logMessage( false, "Receipt completed successfully and will be removed." );
					
					// Remove the receipt
					receipts.removeAt( i );
					// Saved after each removal so a confirmed receipt is not redeemed again after
					// a restart.
					saveReceipts();
				}
				else
				{		
					logMessage( false, "Redeem Receipt failed to complete this time." );
					
					// Reset the receipt
					receipt.resetRedeemReceiptTask();
				}
			}
		}
	}
}
