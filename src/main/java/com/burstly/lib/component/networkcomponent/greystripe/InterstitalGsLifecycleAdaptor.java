/*
 * Turns the lifecycle adaptor hooks into Burstly listener calls for the "greystripe" network.
 * Success becomes didLoad and failure becomes failedToLoad with the fixed message "Not ready
 * yet."; both pass true as their flag. The Void data is ignored.
 */
package com.burstly.lib.component.networkcomponent.greystripe;

import com.burstly.lib.component.IBurstlyAdaptorListener;
import com.burstly.lib.component.networkcomponent.AbstractLifecycleAdaptor;

final class InterstitalGsLifecycleAdaptor extends AbstractLifecycleAdaptor<Void> {
    private final IBurstlyAdaptorListener mListener;

    InterstitalGsLifecycleAdaptor(final IBurstlyAdaptorListener listener,
            String logKey) {
        super(logKey + " GrayInterstitalLifecycleAdaptor");
        mListener = listener;
    }

    @Override
    protected final void invokeFailImpl(Void data, Object... additionalArgs) {
        mListener.failedToLoad("greystripe",
                true, "Not ready yet.");
    }

    @Override
    protected final void invokeSuccessImpl(Void data, Object... additionalArgs) {
        mListener.didLoad("greystripe",
                true);
    }

}
