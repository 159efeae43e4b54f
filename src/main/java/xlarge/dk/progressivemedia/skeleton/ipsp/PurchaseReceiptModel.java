package xlarge.dk.progressivemedia.skeleton.ipsp;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.requests.RedeemReceiptJob;

/**
 * Store a receipt redemption task and the data used to create the task.
 * 
 * Receipts change state to indicate that they are currently pending, running
 * and done and wether they succeeded or not.
 * 
 * Receipt models are put in a list in PurchaseReceiptManager which manages
 * this data and saves it to file.
 */
public class PurchaseReceiptModel
{
	//------------------------------------------------------------------------
	// The receipt has not yet been started. This is the initial state.
	//------------------------------------------------------------------------
	public static final int STATE_NOT_STARTED = 0;
	
    //------------------------------------------------------------------------
	// The redeem receipt task for this receipt is pending. This state is seen
	// when there is not currently an running task for this receipt but one is
	// about to be started.
	//------------------------------------------------------------------------
    public static final int STATE_PENDING = 1;
    
	//------------------------------------------------------------------------
	// The redeem receipt task for this receipt is running
	//------------------------------------------------------------------------
    public static final int STATE_RUNNING = 2;
 
	//------------------------------------------------------------------------
	// The task completed successfully.
	//------------------------------------------------------------------------
    public static final int STATE_DONE_SUCCESS = 3;
    
	//------------------------------------------------------------------------
	// The task failed some time before and should be considered finished.
	//------------------------------------------------------------------------
    public static final int STATE_DONE_FAILED = 4;
    
    //------------------------------------------------------------------------
	// The data for this receipt (sellID, receipt data and signature)
	//------------------------------------------------------------------------
    public PurchaseReceiptData data;
    
    //------------------------------------------------------------------------
	// The current state for this receipt item.
	//------------------------------------------------------------------------
    private int state = STATE_NOT_STARTED;
    
    //------------------------------------------------------------------------
	// The task handle returned to callers and polled in update().
	//------------------------------------------------------------------------
    private AsyncTask2 redeemTask;
	/**
	 * The job this receipt runs, set by startRedeemReceiptTask and cleared on reset.
	 */
	private RedeemReceiptJob task;

	//------------------------------------------------------------------------
    // Constructor for the model. Sets the state to not started.
    //------------------------------------------------------------------------
    public PurchaseReceiptModel( PurchaseReceiptData data )
    {
    	this.data = data;
    	this.state = STATE_NOT_STARTED;
    }
    
	//------------------------------------------------------------------------
	// Check if this receipt is in a Done state. Done can be success or failed.
	//------------------------------------------------------------------------
    public boolean isDone()
    {
    	return state == STATE_DONE_FAILED || state == STATE_DONE_SUCCESS;
    }
    
	//------------------------------------------------------------------------
	// Convenience method to see if this receipt was started. The first state,
	// STATE_NOT_STARTED, is 0.
	//------------------------------------------------------------------------
    public boolean isStarted()
    {
    	// Relies on the state values: every state after not started has a higher number. Any new
    	// state value must keep that order.
    	return state > STATE_NOT_STARTED;
    }
    
	//------------------------------------------------------------------------
	// Set the receipt back to the not started state
	//------------------------------------------------------------------------
    public void resetRedeemReceiptTask()
    {
		// Dropping both task references means update() ignores this receipt until a new task is
		// started.
		state = STATE_NOT_STARTED;
		redeemTask = null;
		task = null;
    }
    
	//------------------------------------------------------------------------
	// Starts a new redeem receipt task for this receipt and places it in the
	// task queue.
	//------------------------------------------------------------------------
    public AsyncTask2 startRedeemReceiptTask()
	{
		// The job takes the session state at the moment it is created; a retry creates a new job
		// and reads the session state again.
		task = new 
			RedeemReceiptJob( 
					TaskQueue.getSessionState(), 
					data.sellID, 
					data.isFree, 
					data.receiptData, 
					data.receiptSig );
		state = STATE_PENDING;
		redeemTask = new AsyncTask2();
		redeemTask.setExecutor( task );
		// Every call makes a new task. Calling this while a task is still running would queue a
		// second redemption of the same receipt.
		TaskQueue.enqueue( "RedeemReciept", redeemTask, task, false, true );
		
		return redeemTask;
	}
	
	//------------------------------------------------------------------------
	// State update that runs the task and gets it to completion.
	//------------------------------------------------------------------------
    public void update()
    {
		// The not started and done states are ignored. Done states stay until reset, and pending
		// moves to running before it can finish.
		switch( state )
		{
			case STATE_PENDING:
			{
				if( redeemTask.isPending() )
				{
					state = STATE_RUNNING;
				}
				break;
			}
		
			case STATE_RUNNING:
			{
				// A task that finishes while still pending is only noticed on a later update, once
				// it has moved to running.
				if( redeemTask.isDone() )
				{
					// Check if processed
					if( redeemTask.isSucceeded() )
					{
						// Processed
						state = STATE_DONE_SUCCESS;
					}
					else
					{
						// Purchase failed
						state = STATE_DONE_FAILED;
					}				
				}
				break;
			}
		}
    }

	//------------------------------------------------------------------------
	// Check if the receipt is done and if it was successful. If the receipt
	// is not done this will always be false.
	//------------------------------------------------------------------------
    public boolean wasSuccess()
	{
		return state == STATE_DONE_SUCCESS;
	}
}
