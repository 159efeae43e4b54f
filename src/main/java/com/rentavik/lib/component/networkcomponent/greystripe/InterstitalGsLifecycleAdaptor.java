package com.rentavik.lib.component.networkcomponent.greystripe;

import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;

/**
 * Reports interstitial results through an IRentavikAdaptorListener; data is always Void.
 */
final class InterstitalGsLifecycleAdaptor extends AbstractLifecycleAdaptor<Void> {
    private final IRentavikAdaptorListener mListener;

    InterstitalGsLifecycleAdaptor(final IRentavikAdaptorListener listener,
            String logKey) {
        super(logKey + " GrayInterstitalLifecycleAdaptor");
        mListener = listener;
    }

    @Override
    protected final void invokeFailImpl(Void data, Object... additionalArgs) {
        // Failure means the ad never became ready; the network name and message are fixed.
        mListener.failedToLoad("greystripe",
                true, "Not ready yet.");
    }

    @Override
    protected final void invokeSuccessImpl(Void data, Object... additionalArgs) {
        // The second argument is passed as true in both success and failure.
        mListener.didLoad("greystripe",
                true);
    }

}
