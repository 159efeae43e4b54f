/*
 * Cycles through three music tracks with SoundPlayers. init loads one handle per file name and
 * must run before the other calls. updatePlayback starts the next track, wrapping to the first,
 * once the current one has stopped, and otherwise keeps the current handle paused while playback
 * is off. pausePlayback and resumePlayback toggle the playing flag along with the current handle.
 */
package xlarge.dk.progressivemedia.skeleton;

import xlarge.dk.progressivemedia.lib.audio.SoundPlayers;

public final class MusicPlayer {
    public static String[] trackNames = {"audio_music_track_1.mp3", "audio_music_track_2.mp3", "audio_music_track_3.mp3"};
    public static int[] trackHandles;
    static boolean playing;
    static boolean paused;
    /**
     * Playback is suspended while this count is non-zero; init resets it to 0.
     */
    static int suspendCount;
    static boolean ready;
    static int currentTrack;
    static int volume;

    public static void init() {
        SoundPlayers.initialize();
        trackHandles = new int[trackNames.length];
        for (int i = 0; i < trackHandles.length; i++) {
            trackHandles[i] = SoundPlayers.load(trackNames[i]);
        }
        currentTrack = -1;
        volume = 32768;
        paused = false;
        suspendCount = 0;
        ready = true;
    }

    public static void setVolume(int vol) {
        if (vol != volume) {
            volume = vol;
            // A new volume reaches the player only while the current track is playing; otherwise
            // it is applied when the next track starts.
            if (currentTrack != -1 && SoundPlayers.isPlaying(trackHandles[currentTrack])) {
                SoundPlayers.setVolume(trackHandles[currentTrack], vol);
            }
        }
    }

    public static void release() {
        for (int i = 0; i < trackHandles.length; i++) {
            SoundPlayers.release(trackHandles[i]);
        }
        trackHandles = null;
        ready = false;
    }

    public static void updatePlayback() {
        if (canPlay()) {
            boolean keepPlaying;
            if (playing && !paused) {
                if (trackHandles.length > 0) {
                    // currentTrack -1 means nothing has played yet, so the first call starts track
                    // 0; after that a track only advances once the current one stops, with 2
                    // wrapping to 0.
                    if (currentTrack == -1) {
                        keepPlaying = true;
                    } else if (!canPlay() || currentTrack == -1 || SoundPlayers.isPlaying(trackHandles[currentTrack])) {
                        keepPlaying = false;
                    } else {
                        keepPlaying = true;
                    }
                    if (keepPlaying) {
                        if (currentTrack != -1) {
                            SoundPlayers.pause(trackHandles[currentTrack]);
                        }
                        if (!paused) {
                            currentTrack = (currentTrack + 1) % trackHandles.length;
                            SoundPlayers.setVolume(trackHandles[currentTrack], volume);
                            SoundPlayers.play(trackHandles[currentTrack]);
                        }
                    }
                }
            } else if (currentTrack != -1 && SoundPlayers.isPlaying(trackHandles[currentTrack])) {
                SoundPlayers.pause(trackHandles[currentTrack]);
            }
        }
    }

    public static void resumePlayback() {
        if (!playing) {
            // Restarts the current handle only when a track has been chosen and the paused flag is
            // clear.
            if (!(currentTrack == -1 || paused)) {
                SoundPlayers.play(trackHandles[currentTrack]);
            }
            playing = true;
        }
    }

    public static void pausePlayback() {
        if (playing) {
            if (currentTrack != -1) {
                SoundPlayers.pause(trackHandles[currentTrack]);
            }
            playing = false;
        }
    }

    public static boolean isPlaying() {
        return playing && !paused;
    }

    private static boolean canPlay() {
        return suspendCount == 0;
    }
}
