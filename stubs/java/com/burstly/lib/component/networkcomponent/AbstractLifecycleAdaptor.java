/*
 * Stand-in for the ad SDK's com.burstly.lib.component.networkcomponent.AbstractLifecycleAdaptor
 * (outside code, not in this repository): the base of the networks' adaptors. success and fail log
 * under the adaptor's key and hand the outcome to the subclass's invokeSuccessImpl/invokeFailImpl.
 */
package com.burstly.lib.component.networkcomponent;

import com.burstly.lib.util.LoggerExt;

public abstract class AbstractLifecycleAdaptor<T> {
    private final String mLogKey;

    protected AbstractLifecycleAdaptor(final String logKey) {
        mLogKey = logKey;
    }

    protected abstract void invokeFailImpl(T data, Object... additionalArgs);

    protected abstract void invokeSuccessImpl(T data, Object... additionalArgs);

    public final void fail(final T data, final Object... additionalArgs) {
        LoggerExt.getInstance().logInfo(mLogKey, "failed");
        invokeFailImpl(data, additionalArgs);
    }

    public final void success(final T data, final Object... additionalArgs) {
        LoggerExt.getInstance().logInfo(mLogKey, "succeeded");
        invokeSuccessImpl(data, additionalArgs);
    }
}
