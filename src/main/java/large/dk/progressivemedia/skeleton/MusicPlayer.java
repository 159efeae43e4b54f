/*
 * Plays a fixed list of music tracks from MediaPool in rotation, driven by repeated calls to
 * update. init must run first: it loads one handle per file and sets the index to -1, meaning no
 * track yet. play and pause only toggle the started flag and start or pause the current track.
 * update starts the next track, wrapping after the last, whenever none is current or the current
 * one has stopped, and pauses the current track while playback is off. Nothing happens in update
 * while suspendCount is non-zero.
 */
package large.dk.progressivemedia.skeleton;

import large.dk.progressivemedia.platform.audio.MediaPool;

public final class MusicPlayer {

    static boolean started = false;
    static boolean paused = false;
    static int volume;
    static int suspendCount;
    static boolean ready;
    public static String[] trackFiles = {
        "audio_music_track_1.mp3", "audio_music_track_2.mp3", "audio_music_track_3.mp3"
    };
    public static int[] trackHandles;
    static int currentIndex;

    public static void init() {
        MediaPool.initPool();
        trackHandles = new int[trackFiles.length];
        for (int i = 0; i < trackHandles.length; i++) {
            trackHandles[i] = MediaPool.load(trackFiles[i]);
        }
        // -1 marks that no track has been started, so the first update begins at index 0.
        currentIndex = -1;
        // Full-scale volume in the 0..65535-style range used by setVolume.
        volume = 32768;
        started = false;
        suspendCount = 0;
        ready = true;
    }

    /**
     * The new level is applied at once only to a track that is playing; otherwise update applies
     * it when it starts the next track.
     */
    public static void setVolume(int newVolume) {
        if (newVolume != volume) {
            volume = newVolume;
            if (currentIndex != -1 && MediaPool.isPlaying(trackHandles[currentIndex])) {
                MediaPool.setVolume(trackHandles[currentIndex], newVolume);
            }
        }
    }

    public static void release() {
        for (int i = 0; i < trackHandles.length; i++) {
            MediaPool.releasePlayer(trackHandles[i]);
        }
        // With the handles gone, init must run again before update, setVolume, play or pause reach
        // a track.
        trackHandles = null;
        ready = false;
    }

    public static void update() {
        if (isActive()) {
            if (started && !paused) {
                if (trackHandles.length > 0 && (currentIndex == -1 || (isActive() && currentIndex != -1 && !MediaPool.isPlaying(trackHandles[currentIndex])))) {
                    if (currentIndex != -1) {
                        MediaPool.pausePlayer(trackHandles[currentIndex]);
                    }
                    if (!paused) {
                        // Pre-increment then modulo wraps the index: with three tracks, -1 becomes
                        // 0 and 2 becomes 0 again.
                        currentIndex = ++currentIndex % trackHandles.length;
                        MediaPool.setVolume(trackHandles[currentIndex], volume);
                        MediaPool.startPlayer(trackHandles[currentIndex]);
                    }
                }
            } else if (currentIndex != -1 && MediaPool.isPlaying(trackHandles[currentIndex])) {
                MediaPool.pausePlayer(trackHandles[currentIndex]);
            }
        }
    }

    public static void play() {
        if (!started) {
            // Resumes the current track only if one was chosen; with none, the next update starts
            // track 0.
            if (currentIndex != -1 && !paused) {
                MediaPool.startPlayer(trackHandles[currentIndex]);
            }
            started = true;
        }
    }

    public static void pause() {
        if (started) {
            if (currentIndex != -1) {
                MediaPool.pausePlayer(trackHandles[currentIndex]);
            }
            started = false;
        }
    }

    public static boolean isPlaying() {
        return started && !paused;
    }

    private static boolean isActive() {
        return suspendCount == 0;
    }
}
