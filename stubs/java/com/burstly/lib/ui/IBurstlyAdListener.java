/*
 * Stand-in for the ad SDK's com.burstly.lib.ui.IBurstlyAdListener (outside code, not in this
 * repository): the callbacks of an ad view that the copies' ad classes implement.
 */
package com.burstly.lib.ui;

public interface IBurstlyAdListener {
    void adNetworkDismissFullScreen(String network);

    void adNetworkPresentFullScreen(String network);

    void adNetworkWasClicked(String network);

    void attemptingToLoad(String network);

    void didLoad(String network, boolean isInterstitial);

    void didPrecacheAd(String network);

    void failedToDisplayAds();

    void failedToLoad(String network);

    void finishRequestToServer();

    void onCollapse();

    void onExpand(boolean isInterstitial);

    void onHide();

    void onShow();

    void requestThrottled(int delayMs);

    void startRequestToServer();

    void viewDidChangeSize(AdSize oldSize, AdSize newSize);
}
