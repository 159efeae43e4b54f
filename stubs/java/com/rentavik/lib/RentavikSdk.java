/*
 * Stand-in for the ad SDK's com.rentavik.lib.RentavikSdk (outside code, not in this repository):
 * only the two calls of the copies' ad managers. The real one starts and stops the SDK's network
 * services; ads are a host here, with no network, so there is nothing to start: it logs.
 */
package com.rentavik.lib;

import android.content.Context;

import com.rentavik.lib.util.LoggerExt;

public final class RentavikSdk {
    private RentavikSdk() {
    }

    public static void init(final Context context) {
        LoggerExt.getInstance().logInfo("RentavikSdk", "init {0}", context.getPackageName());
    }

    public static void shutdown(final Context context) {
        LoggerExt.getInstance().logInfo("RentavikSdk", "shutdown {0}", context.getPackageName());
    }
}
