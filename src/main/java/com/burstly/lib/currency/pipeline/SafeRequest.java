package com.burstly.lib.currency.pipeline;

import com.burstly.lib.currency.AccountInfo;

import java.util.Collection;

/**
 * Wrapper around Runnable to assure that entry
 * will be removed from running set.
 */
class SafeRequest implements Runnable {

    /**
     * Wraps a reset so its account is released from the collector however the run ends.
     */
    private final Runnable mOriginalReset;

    private final AccountInfo mAccountInfo;

    /**
     * Set of the current active reset balance requests.
     */
    private final Collection mCollector;

    /**
     * C-tor
     * @param originalReset the task that must be wrapped
     * @param accountInfo associated account info
     * @param collector set of active reset requests
     */
    SafeRequest(final Runnable originalReset,
            final AccountInfo accountInfo, Collection collector) {
       mOriginalReset = originalReset;
       mAccountInfo = accountInfo;
       mCollector = collector;
    }

    @Override
    public void run() {
        try {
            mOriginalReset.run();
        } finally {
            // In finally so that an exception does not leave the account blocked for good. The
            // removal takes the collector's lock, as PipelineHandler's check and add do.
            synchronized (mCollector) {
                mCollector.remove(mAccountInfo);
            }
        }
    }
}
