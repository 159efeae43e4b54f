/*
 * Stand-in for the ad SDK's com.rentavik.lib.component.IRentavikAdaptorListener (outside code, not
 * in this repository): how a network's adaptor tells the SDK that its ad loaded or did not.
 */
package com.rentavik.lib.component;

public interface IRentavikAdaptorListener {
    void didLoad(String network, boolean isInterstitial);

    void failedToLoad(String network, boolean isInterstitial, String message);
}
