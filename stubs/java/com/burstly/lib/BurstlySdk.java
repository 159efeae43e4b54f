/*
 * Stand-in for the ad SDK's com.burstly.lib.BurstlySdk (outside code, not in this repository):
 * only the two calls of the copies' ad managers. The real one starts and stops the SDK's network
 * services; ads are a host here, with no network, so there is nothing to start: it logs.
 */
package com.burstly.lib;

import android.content.Context;

import com.burstly.lib.util.LoggerExt;

public final class BurstlySdk {
    private BurstlySdk() {
    }

    public static void init(final Context context) {
        LoggerExt.getInstance().logInfo("BurstlySdk", "init {0}", context.getPackageName());
    }

    public static void shutdown(final Context context) {
        LoggerExt.getInstance().logInfo("BurstlySdk", "shutdown {0}", context.getPackageName());
    }
}
