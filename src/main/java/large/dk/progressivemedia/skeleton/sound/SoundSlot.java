/*
 * Wraps one AudioManager slot index, loading it on first play and keeping the idle ticks that
 * SoundManager.update uses to decide when to unload it.
 */
package large.dk.progressivemedia.skeleton.sound;

import large.dk.progressivemedia.platform.audio.AudioManager;

public final class SoundSlot
{
    public int slotIndex;
    public boolean loaded;
    public int ticks;

    public SoundSlot(final int slotIndex) {
        this.slotIndex = slotIndex;
        this.loaded = false;
        this.ticks = 0;
    }

    /**
     * Returns the play handle at volume n, or -1 when the slot is not loaded and loading fails;
     * each play resets the idle count.
     */
    public final int load(final int n) {
        if (this.loaded || AudioManager.load(this.slotIndex)) {
            this.loaded = true;
            this.ticks = 0;
            return AudioManager.play(this.slotIndex, n);
        }
        return -1;
    }

    /**
     * On a slot that is not loaded, only the flag and counter are reset.
     */
    public final void unload() {
        if (this.loaded) {
            if (SoundManager.isPlaying(this.slotIndex)) {
                SoundManager.stop(this.slotIndex);
            }
            AudioManager.unload(this.slotIndex);
        }
        this.loaded = false;
        this.ticks = 0;
    }
}
