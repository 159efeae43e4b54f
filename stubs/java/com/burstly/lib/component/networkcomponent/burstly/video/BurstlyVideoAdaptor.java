/*
 * Stand-in for the ad SDK's own ("burstly") video network component (outside code, not in this
 * repository), in the package of the bundled video player configuration, which it uses the
 * way the SDK does: the player's params are registered under the ad view's id, read back by the
 * player, and removed when the view goes. Ads are a host here, with no network: the video is a
 * blank placeholder, prepared at once, with no tracking callbacks.
 */
package com.burstly.lib.component.networkcomponent.burstly.video;

import android.view.View;

import com.burstly.lib.component.IBurstlyAdaptorListener;

import java.lang.ref.WeakReference;

public final class BurstlyVideoAdaptor {
    private static final String NETWORK = "burstly";

    private BurstlyVideoAdaptor() {
    }

    public static void requestVideo(final String id, final View component,
            final IBurstlyAdaptorListener listener) {
        final VideoPlayerParams params = new VideoPlayerParams();
        params.mMiddleVideoCallback = new String[0];
        params.mEndVideoCallback = new String[0];
        params.mComponent = new WeakReference(component);
        params.mIsPrepared = true;
        BurstlyVideoPlayerConfiguration.setVideoPlayerParams(id, params);

        // the player's side: it plays what is registered under its id
        final VideoPlayerParams player = BurstlyVideoPlayerConfiguration.getVideoPlayerParams(id);
        if (player != null && player.mIsPrepared) {
            listener.didLoad(NETWORK, true);
        } else {
            listener.failedToLoad(NETWORK, true, "Video is not prepared.");
        }
    }

    public static void release(final String id) {
        BurstlyVideoPlayerConfiguration.removeVideoPlayerParams(id);
    }
}
