/*
 * One sound that is loaded on its first play and unloaded by SpriteLoader once it has been idle
 * long enough; ageTimer counts that idle time.
 */
package normal.dk.progressivemedia.skeleton.sprites;

import normal.dk.progressivemedia.audio.AudioManager;

public final class SpriteSlot {
    public int soundId;
    public boolean loaded;
    public int ageTimer;

    public SpriteSlot(int soundId) {
        this.soundId = soundId;
        loaded = false;
        ageTimer = 0;
    }

    /**
     * Returns -1 and stays unloaded if loading fails; a successful play resets the idle timer.
     */
    public final int play(int volume) {
        int result;
        if (!loaded && !AudioManager.load(soundId)) {
            result = -1;
        } else {
            loaded = true;
            ageTimer = 0;
            result = AudioManager.playSound(soundId, volume);
        }
        return result;
    }

    /**
     * Stops any playback of the sound before unloading it; on an unloaded slot it only resets the
     * fields.
     */
    public final void unload() {
        if (loaded) {
            if (SpriteLoader.isPlaying(soundId)) {
                SpriteLoader.stopSound(soundId);
            }
            AudioManager.unload(soundId);
        }
        ageTimer = 0;
        loaded = false;
    }
}
