/*
 * Tracks one receipt's redeem request through a small state machine. startRedeemReceiptTask builds
 * a RedeemReceiptJob from the receipt data and queues it. The caller then polls update, which
 * moves the state to running once the result is active, and to success or failure once it is done.
 * isDone and wasSuccess read that state, and resetRedeemReceiptTask returns it to the start so the
 * redeem can be queued again.
 */
package normal.dk.progressivemedia.skeleton.ipsp;

import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.api.RedeemReceiptJob;
import normal.dk.progressivemedia.tasks.StringResult;

/**
 * One purchase receipt and the state of its redeem request on the server.
 */
public class PurchaseReceiptModel
{
    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_DONE_SUCCESS = 3;
    public static final int STATE_DONE_FAILED = 4;

    private int state = STATE_NOT_STARTED;
    public PurchaseReceiptData data;
    private RedeemReceiptJob task;
    private StringResult redeemTask;

    public PurchaseReceiptModel(PurchaseReceiptData inData)
    {
        data = inData;
        state = STATE_NOT_STARTED;
    }

    public boolean isDone()
    {
        return state == STATE_DONE_FAILED || state == STATE_DONE_SUCCESS;
    }

    public boolean isStarted()
    {
        // Relies on the state constants rising in order, so pending, running and both done states
        // all count as started.
        return state > STATE_NOT_STARTED;
    }

    /** A failed redeem is started again later. */
    public void resetRedeemReceiptTask()
    {
        state = STATE_NOT_STARTED;
        redeemTask = null;
        task = null;
    }

    public StringResult startRedeemReceiptTask()
    {
        task = new RedeemReceiptJob(TaskQueue.getSession(), data.sellID, data.isFree, data.receiptData, data.receiptSig);
        state = STATE_PENDING;
        redeemTask = new StringResult();
        redeemTask.setCallback(task);
        TaskQueue.queueMessage("RedeemReciept", redeemTask, task, false, true);
        return redeemTask;
    }

    public void update()
    {
        // The not-started and done states are left untouched. Pending and running are only reached
        // through startRedeemReceiptTask, so redeemTask is set whenever it is read here.
        switch (state)
        {
            case STATE_PENDING:
                if (redeemTask.isActive()) state = STATE_RUNNING;
                break;
            case STATE_RUNNING:
                if (redeemTask.isDone())
                {
                    state = redeemTask.isSucceeded() ? STATE_DONE_SUCCESS : STATE_DONE_FAILED;
                }
                break;
        }
    }

    public boolean wasSuccess()
    {
        return state == STATE_DONE_SUCCESS;
    }
}
