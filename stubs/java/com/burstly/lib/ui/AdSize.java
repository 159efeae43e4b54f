/*
 * Stand-in for the ad SDK's com.burstly.lib.ui.AdSize (outside code, not in this repository): the
 * size of an ad view, in pixels.
 */
package com.burstly.lib.ui;

public final class AdSize {
    private final int mWidth;
    private final int mHeight;

    public AdSize(final int width, final int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
