/*
 * Stand-in for the Greystripe SDK's com.greystripe.android.sdk.BannerListener (outside code, not in
 * this repository): the two callbacks that the ad SDK's Greystripe banner adaptor implements.
 */
package com.greystripe.android.sdk;

public interface BannerListener {
    void onFailedToReceiveAd(BannerView view);

    void onReceivedAd(BannerView view);
}
