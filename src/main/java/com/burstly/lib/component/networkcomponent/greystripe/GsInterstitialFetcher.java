/*
 * Polls the Greystripe SDK on an AsyncTask background thread until an interstitial is ready, then
 * reports the outcome to a lifecycle adaptor. fetchInterstitial starts the task, and
 * doInBackground checks isAdReady up to 15 times with a one-second sleep after each miss, about 15
 * seconds in all. On readiness it sets the volatile flag that isFetched reads from other threads
 * and calls success with null; otherwise it calls fail with null.
 */
package com.burstly.lib.component.networkcomponent.greystripe;

import android.os.AsyncTask;

import com.burstly.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.greystripe.android.sdk.GSSDK;

final class GsInterstitialFetcher extends AsyncTask<Void, Void, Void> {

    private static final int TOTAL_ATTEMPTS_TO_FETCH = 15;
    private static final int SLEEP_BETWEEN_ATTEMPTS = 1000;
    private final AbstractLifecycleAdaptor mListener;
    private final GSSDK mGssdk;
    private volatile boolean mFetched;

    GsInterstitialFetcher(AbstractLifecycleAdaptor listener, GSSDK gssdk) {
        mListener = listener;
        mGssdk = gssdk;
    }

    private static void sleep() {
        try {
            // An interrupt is passed on to the thread, so the loop stops polling.
            Thread.sleep(SLEEP_BETWEEN_ATTEMPTS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    protected final Void doInBackground(Void... params) {
        boolean adReady = false;
        final Thread thread = Thread.currentThread();
        // Once the thread is interrupted, polling stops before all 15 attempts run.
        for (int i = 0; i < TOTAL_ATTEMPTS_TO_FETCH && !thread.isInterrupted(); i++) {
            adReady = mGssdk.isAdReady();
            if (adReady) {
                break;
            } else {
                sleep();
            }
        }
        // An interrupted task reports neither success nor fail.
        if (!thread.isInterrupted()) {
            if (adReady) {
                mFetched = true;
                mListener.success(null);
            } else {
                mListener.fail(null);
            }
        }
        return null;
    }

    final void fetchInterstitial() {
        // An AsyncTask instance can be executed only once, so each fetch needs a new fetcher.
        execute();
    }

    final boolean isFetched() {
        return mFetched;
    }
}
