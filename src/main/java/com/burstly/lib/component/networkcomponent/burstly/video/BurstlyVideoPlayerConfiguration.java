/*
 * Keeps one process-wide map from player id to VideoPlayerParams, reached only through
 * package-private static get, set and remove that each hold the map's lock for a single map
 * operation. The class itself cannot be instantiated.
 */
package com.burstly.lib.component.networkcomponent.burstly.video;

import java.util.HashMap;
import java.util.Map;

/**
 * A class for holding configuration for a video player.
 */
public final class BurstlyVideoPlayerConfiguration {
    /**
     * Registry keyed by player id; every access locks on the map itself, since HashMap is not
     * thread-safe.
     */
    private static final Map PLAYER_PARAMS_MAP = new HashMap(10);

    /**
     * Private, so the class is used only through its static methods.
     */
    private BurstlyVideoPlayerConfiguration() {

    }

    /**
     * The lock covers only the lookup; the returned params object is used afterwards without it.
     */
    static VideoPlayerParams getVideoPlayerParams(final String id) {
        VideoPlayerParams params = null;
        synchronized (PLAYER_PARAMS_MAP) {
            // Yields null both for an unknown id and for an id mapped to null.
            params = (VideoPlayerParams) PLAYER_PARAMS_MAP.get(id);
        }
        return params;
    }

    /**
     * Removing an id that is not present leaves the map unchanged.
     */
    static void removeVideoPlayerParams(final String id) {
        synchronized (PLAYER_PARAMS_MAP) {
            PLAYER_PARAMS_MAP.remove(id);
        }
    }

    /**
     * Storing null under an id makes later gets return null, the same as an unknown id.
     */
    static void setVideoPlayerParams(final String id,
            final VideoPlayerParams params) {
        synchronized (PLAYER_PARAMS_MAP) {
            // Replaces any params already stored under the same id.
            PLAYER_PARAMS_MAP.put(id, params);
        }
    }
}
