package large.dk.progressivemedia.skeleton.ipsp;

import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.requests.RedeemReceiptRequest;

/**
 * This class specifies the state of a purchase receipt redeem and the idea is
 * to keep querying it for a result.
 */
public class PurchaseReceiptModel
{
    // state
    private int state = STATE_NOT_STARTED;
    /**
     * States only move forward, pending then running then done, except resetRedeemReceiptTask()
     * which returns to not started; isStarted() relies on this ordering.
     */
    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_DONE_SUCCESS = 3;
    public static final int STATE_DONE_FAILED = 4;
    
    // receipt data
    public PurchaseReceiptData data;

    // tasks
    private RedeemReceiptRequest task;
    private StringResult redeemTask;
    
    /**
     * Create a model for doing some purchase
     * 
     * @param inData 
     *      The receipt data
     */
    public PurchaseReceiptModel(PurchaseReceiptData inData)
    {
        data = inData;
        
        state = STATE_NOT_STARTED;
    }
    
    /**
     * Has the task completed either in failure or success (The values are set in STATE_DONE_FAILED or STATE_DONE_SUCCESS).
     * @return 
     */
    public boolean isDone()
    {
        // Only the done states count; update() must have seen the task finish first.
        return (state == STATE_DONE_FAILED || state == STATE_DONE_SUCCESS)?true:false;
    }
    
    /**
     * Check if the purchase receipt redeem has been started by startRedeemReceiptTask
     * @return 
     */
    public boolean isStarted()
    {
        return (state > STATE_NOT_STARTED)?true:false;
    }
    
    /**
     * Reuse the same object and restart.
     */
    public void resetRedeemReceiptTask()
    {
        // Clears the handles so a new task is built on the next start; data is kept.
        state = STATE_NOT_STARTED;
        redeemTask = null;
        task = null;
    }
    
    /**
     * Start the redeem task.
     */
    public StringResult startRedeemReceiptTask()
    {
        // Starting again overwrites the previous task and handle without checking the current
        // state.
        task = new RedeemReceiptRequest(ScriptQueue.getSession(), data.sellID, data.isFree,
                       data.receiptData,
                       data.receiptSig);

        state = STATE_PENDING;
        
        redeemTask = new StringResult();
        redeemTask.setCallback(task);
        
        ScriptQueue.enqueueTask("RedeemReciept", redeemTask, task, false, true);
        
        return redeemTask;
    }
    
    /**
     * Update the state of the receipt redeem.
     */
    public void update()
    {
        switch(state)
        {
            case STATE_PENDING:
                // The handle is only read in pending and running, which are set only after it is
                // created.
                if (redeemTask.isActive()) state = STATE_RUNNING;
                break;
                
            // Without a break the switch simply ends, since this is the last case.
            case STATE_RUNNING:
                if (redeemTask.isFinished())
                {
                    // A task that finished while still pending needs two update() calls: one to
                    // reach running, one to reach done.
                    state = (redeemTask.isSuccess()?STATE_DONE_SUCCESS:STATE_DONE_FAILED);
                }
        }
    }
    
    /**
     * Check if the redeem was successful.
     * @return 
     */
    public boolean wasSuccess()
    {
        return (state == STATE_DONE_SUCCESS)?true:false;
    }
}
