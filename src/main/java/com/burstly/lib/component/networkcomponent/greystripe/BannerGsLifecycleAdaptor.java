/*
 * Bridges Greystripe banner callbacks into the shared lifecycle adaptor: the SDK's onReceivedAd
 * and onFailedToReceiveAd hand the view to the inherited success or fail. The invokeSuccessImpl
 * and invokeFailImpl hooks forward a view unchanged to the matching method of the wrapped
 * listener.
 */
package com.burstly.lib.component.networkcomponent.greystripe;

import com.burstly.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;

final class BannerGsLifecycleAdaptor extends AbstractLifecycleAdaptor<BannerView> implements
        BannerListener {
    private final BannerListener mListener;

    BannerGsLifecycleAdaptor(final BannerListener listener, String logKey) {
        // The suffix tags this adaptor's log output under the caller's log key.
        super(logKey + " BannerGsLifecycleAdaptor");
        mListener = listener;
    }

    @Override
    protected final void invokeFailImpl(final BannerView view,
            final Object... additionalArgs) {
        mListener.onFailedToReceiveAd(view);
    }

    @Override
    protected final void invokeSuccessImpl(final BannerView view,
            final Object... additionalArgs) {
        mListener.onReceivedAd(view);
    }

    @Override
    public final void onFailedToReceiveAd(final BannerView view) {
        fail(view);
    }

    @Override
    public final void onReceivedAd(final BannerView component) {
        success(component);
    }

}
