/*
 * Stand-in for the ad SDK's com.burstly.lib.ui.BurstlyView (outside code, not in this repository):
 * only the members that the copies' ad classes call. The real view asks the SDK's server which
 * network fills its zone; ads are a host here, with no network, so the view's id chooses:
 * "glinterstitialview" is a Greystripe interstitial, "rewardswall" the SDK's own video, any other
 * id a Greystripe banner. Each request goes through the network components the way the SDK's do
 * (GreystripeAdaptor, BurstlyVideoAdaptor) and the outcome reaches the view's IBurstlyAdListener
 * later, on the UI thread (the copies attach their listener after sending the request). A banner
 * view lives on: once its ad has loaded (or failed to), the next request follows after the
 * session life (setDefaultSessionLife), sent only while the view is not paused, until destroy.
 */
package com.burstly.lib.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.burstly.lib.component.IBurstlyAdaptorListener;
import com.burstly.lib.component.networkcomponent.greystripe.GreystripeAdaptor;
import com.burstly.lib.component.networkcomponent.burstly.video.BurstlyVideoAdaptor;

public class BurstlyView extends FrameLayout implements IBurstlyAdaptorListener {
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private volatile IBurstlyAdListener mListener;
    private String mViewId = "";
    private boolean mPaused;
    /** Set while a precacheAd request runs: its load is told as didPrecacheAd. */
    private volatile boolean mPrecaching;
    /** Seconds from a banner's load to its next request; 0: no next request. */
    private int mSessionLife;
    private boolean mDestroyed;
    /** The next request of a banner, skipped (and tried again a session life later) while paused. */
    private final Runnable mReload = new Runnable() {
        @Override
        public void run() {
            if (mPaused) {
                scheduleReload();
            } else {
                request(false);
            }
        }
    };

    public BurstlyView(final Context context) {
        super(context);
    }

    /** No server to ask: the publisher is not used. */
    public void setPublisherId(final String publisherId) {
    }

    /** No server to ask: the zone is not used. */
    public void setZoneId(final String zoneId) {
    }

    public void setDefaultSessionLife(final int seconds) {
        mSessionLife = seconds;
    }

    public void setBurstlyViewId(final String viewId) {
        mViewId = viewId;
    }

    public void setBurstlyAdListener(final IBurstlyAdListener listener) {
        mListener = listener;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void setPaused(final boolean paused) {
        mPaused = paused;
    }

    public void onHideActivity() {
        mPaused = true;
    }

    public void onShowActivity() {
        mPaused = false;
    }

    public void sendRequestForAd() {
        request(false);
    }

    public void precacheAd() {
        request(true);
    }

    public void destroy() {
        mDestroyed = true;
        mUiHandler.removeCallbacks(mReload);
        BurstlyVideoAdaptor.release(mViewId);
        removeAllViews();
    }

    private void request(final boolean precache) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mPrecaching = precache;
                final IBurstlyAdListener listener = mListener;
                if ("glinterstitialview".equals(mViewId)) {
                    if (listener != null) {
                        listener.attemptingToLoad("greystripe");
                    }
                    GreystripeAdaptor.requestInterstitial(getContext(), BurstlyView.this, mViewId);
                } else if ("rewardswall".equals(mViewId)) {
                    if (listener != null) {
                        listener.attemptingToLoad("burstly");
                    }
                    BurstlyVideoAdaptor.requestVideo(mViewId, BurstlyView.this, BurstlyView.this);
                } else {
                    if (listener != null) {
                        listener.attemptingToLoad("greystripe");
                    }
                    removeAllViews();
                    addView(GreystripeAdaptor.requestBanner(getContext(), BurstlyView.this, mViewId));
                }
            }
        });
    }

    @Override
    public void didLoad(final String network, final boolean isInterstitial) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                final IBurstlyAdListener listener = mListener;
                if (listener != null) {
                    if (mPrecaching) {
                        listener.didPrecacheAd(network);
                    } else {
                        listener.didLoad(network, isInterstitial);
                    }
                }
                scheduleReload();
            }
        });
    }

    @Override
    public void failedToLoad(final String network, final boolean isInterstitial, final String message) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                final IBurstlyAdListener listener = mListener;
                if (listener != null) {
                    listener.failedToLoad(network);
                }
                scheduleReload();
            }
        });
    }

    /** On the UI thread: a banner's next request after the session life. */
    private void scheduleReload() {
        mUiHandler.removeCallbacks(mReload);
        if (!mDestroyed && mSessionLife > 0 && !"glinterstitialview".equals(mViewId) && !"rewardswall".equals(mViewId)) {
            mUiHandler.postDelayed(mReload, mSessionLife * 1000L);
        }
    }
}
