/*
 * Stand-in for the ad SDK's com.burstly.lib.component.IBurstlyAdaptorListener (outside code, not
 * in this repository): how a network's adaptor tells the SDK that its ad loaded or did not.
 */
package com.burstly.lib.component;

public interface IBurstlyAdaptorListener {
    void didLoad(String network, boolean isInterstitial);

    void failedToLoad(String network, boolean isInterstitial, String message);
}
