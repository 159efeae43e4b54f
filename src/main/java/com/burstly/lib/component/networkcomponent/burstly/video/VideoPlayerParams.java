package com.burstly.lib.component.networkcomponent.burstly.video;

import java.lang.ref.WeakReference;

/**
 * A class for holding data for a video player.
 */
public final class VideoPlayerParams {

    /** Contains an array of callbacks for a video midpoint. */
    public String[] mMiddleVideoCallback;
    /** Contains an array of callbacks for a video end. */
    public String[] mEndVideoCallback;
    /** A flag, which shows whether a video player is prepared. */
    public boolean mIsPrepared;
    /** A video player component. */
    public WeakReference mComponent;

}
