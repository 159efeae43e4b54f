package com.burstly.lib.currency.pipeline;

import android.os.Handler;

import com.burstly.lib.currency.AccountInfo;
import com.burstly.lib.util.LoggerExt;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps at most one pending reset balance request per account.
 */
public class PipelineHandler extends Handler {

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private static final String TAG = "PipelineHandler";

    /**
     * Static list, so the de-duplication spans all PipelineHandler instances; equality depends on
     * AccountInfo.equals.
     */
    private static final List RUNNING_RESET_REQUESTS = new ArrayList(5);

    /**
     * Posts a reset balance request at the front of the queue.
     * <p>
     * Note. In case if request for specified entry is already posted this
     * method will silently does nothing.
     * @param accountInfo accountInfo a publisher id and a user id.
     * @param resetBalance block that requires to be posted.
     */
    public synchronized void postResetBalance(final AccountInfo accountInfo,
            final Runnable resetBalance) {
        // Requests for the same account are dropped until the running one finishes; the list is
        // static, so every handler and SafeRequest changes it under the list's own lock.
        synchronized (RUNNING_RESET_REQUESTS) {
            if (!RUNNING_RESET_REQUESTS.contains(accountInfo)) {
                RUNNING_RESET_REQUESTS.add(accountInfo);
                // SafeRequest removes the entry once the reset runs, whether it completes or throws.
                postAtFrontOfQueue(new SafeRequest(resetBalance, accountInfo,
                        RUNNING_RESET_REQUESTS));
            } else {
                LOG.logInfo(
                                TAG,
                                "Reset request for publisher id {0} and user id {1} is already "
                                        + "running. Skipped reset balance request.",
                                accountInfo.getPubId(), accountInfo.getUserId());
            }
        }

    }
}
