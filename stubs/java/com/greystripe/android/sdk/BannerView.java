/*
 * Stand-in for the Greystripe SDK's com.greystripe.android.sdk.BannerView (outside code, not in this
 * repository). The real one loads a banner from the Greystripe network; ads are a host here, with no
 * network, so refresh() receives a blank placeholder banner and tells the listener on the UI
 * thread.
 */
package com.greystripe.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class BannerView extends View {
    private BannerListener mListener;

    public BannerView(final Context context) {
        super(context);
    }

    public void addListener(final BannerListener listener) {
        mListener = listener;
    }

    public void refresh() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    // Only onReceivedAd is ever called here; Greystripe calls onFailedToReceiveAd
                    // when it has no banner.
                    mListener.onReceivedAd(BannerView.this);
                }
            }
        });
    }
}
