package normal.dk.progressivemedia.skeleton.sprites;

import normal.dk.progressivemedia.audio.AudioManager;

public final class SpriteSlot {
    public int textureId;
    public boolean loaded;
    public int ageTimer;

    public SpriteSlot(int textureId) {
        this.textureId = textureId;
        loaded = false;
        ageTimer = 0;
    }

    /**
     * Loads on first use; returns -1 if loading fails, otherwise the play result, and resets the
     * idle timer.
     */
    public final int loadTexture(int priority) {
        int result;
        if (!loaded && !AudioManager.load(textureId)) {
            result = -1;
        } else {
            loaded = true;
            ageTimer = 0;
            result = AudioManager.playSound(textureId, priority);
        }
        return result;
    }

    /**
     * Stops any playing instances before unloading; it is also fine to call when not loaded.
     */
    public final void unload() {
        if (loaded) {
            if (SpriteLoader.isSpriteLoaded(textureId)) {
                SpriteLoader.unloadSprite(textureId);
            }
            AudioManager.unload(textureId);
        }
        ageTimer = 0;
        loaded = false;
    }
}
