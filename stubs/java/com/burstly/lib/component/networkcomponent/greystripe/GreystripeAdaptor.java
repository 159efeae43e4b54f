/*
 * Stand-in for the ad SDK's Greystripe network component (outside code, not in this repository),
 * in the package of the bundled Greystripe adaptors, which it drives the way the SDK does:
 * a banner is a Greystripe BannerView whose listener is a BannerGsLifecycleAdaptor around the
 * SDK's listener; an interstitial is fetched by a GsInterstitialFetcher that reports through an
 * InterstitalGsLifecycleAdaptor. The Greystripe SDK below is a stand-in too (no network).
 */
package com.burstly.lib.component.networkcomponent.greystripe;

import android.content.Context;

import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;
import com.greystripe.android.sdk.GSSDK;
import com.burstly.lib.component.IBurstlyAdaptorListener;

public final class GreystripeAdaptor {
    private static final String NETWORK = "greystripe";

    private GreystripeAdaptor() {
    }

    /** The banner view, which tells listener once it has loaded. */
    public static BannerView requestBanner(final Context context,
            final IBurstlyAdaptorListener listener, final String logKey) {
        final BannerView view = new BannerView(context);
        view.addListener(new BannerGsLifecycleAdaptor(new BannerListener() {
            @Override
            public void onFailedToReceiveAd(final BannerView bannerView) {
                listener.failedToLoad(NETWORK, false, "No ad.");
            }

            @Override
            public void onReceivedAd(final BannerView bannerView) {
                listener.didLoad(NETWORK, false);
            }
        }, logKey));
        view.refresh();
        return view;
    }

    public static void requestInterstitial(final Context context,
            final IBurstlyAdaptorListener listener, final String logKey) {
        new GsInterstitialFetcher(new InterstitalGsLifecycleAdaptor(listener, logKey),
                GSSDK.getSharedInstance(context)).fetchInterstitial();
    }
}
