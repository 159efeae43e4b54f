/*
 * Stand-in for the ad SDK's com.burstly.lib.network.request.DefaultRequestCallback (outside code,
 * not in this repository): the callback of a request to the SDK's servers, told the response off the
 * UI thread; by default it does nothing with it.
 */
package com.burstly.lib.network.request;

public abstract class DefaultRequestCallback<T> {
    public void onFailInBackground(final T response) {
    }

    public void onSuccessInBackground(final T response) {
    }
}
