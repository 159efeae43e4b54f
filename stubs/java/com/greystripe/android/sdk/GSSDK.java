/*
 * Stand-in for the Greystripe SDK's com.greystripe.android.sdk.GSSDK (outside code, not in this
 * repository). The real one downloads interstitials from the Greystripe network; ads are a host
 * here, with no network: a blank placeholder interstitial is always ready.
 */
package com.greystripe.android.sdk;

import android.content.Context;

public class GSSDK {
    private static GSSDK sInstance;

    public static synchronized GSSDK getSharedInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new GSSDK();
        }
        return sInstance;
    }

    public boolean isAdReady() {
        return true;
    }
}
