/*
 * Manages 134 sound slots played through AudioManager, attenuating positional sounds by their
 * distance from the camera. init must run before the other methods because it creates the slots
 * and the request list. Positional plays are recorded as SpriteRequest entries, so update can
 * re-apply distance volume each frame and drop finished ones. Slots that stay silent past a
 * timeout are unloaded. A separate ambient track is tracked through activeSlot and activeId.
 */
package normal.dk.progressivemedia.skeleton.sprites;

import normal.dk.progressivemedia.audio.AudioManager;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.scene.TransformNode;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

public final class SpriteLoader {
    /**
     * Distance beyond which positional sounds are silent; fadeRatio is the fraction of it within
     * which volume stays full.
     */
    private static float loadThreshold;
    private static float fadeRatio;
    private static SpriteSlot[] slots;
    private static ObjectList requests;
    private static int cacheWidth = 256;
    private static int cacheHeight = 256;
    public static int activeSlot = -1;
    public static int activeId = -1;

    // full value up to the fade start, fading linearly to zero at the threshold
    private static int scaleByDistance(Vector3 position, int volume) {
        // The camera's z is zeroed before the offset is taken, and a distance exactly at the fade
        // start already takes the fade branch. Example with threshold 448 and ratio 0.25: fading
        // starts at 112 over a span of 336, so at distance 280 a volume of 200 becomes (1 -
        // 168/336) * 200 = 100.
        Vector3 offset = new Vector3(GameConfig.cameraRig.getPosition());
        offset.z = 0.0F;
        offset.subtract(position);
        float distance = offset.length();
        if (distance > loadThreshold) {
            volume = 0;
        } else if (!(distance < loadThreshold * fadeRatio)) {
            float fadeSpan = loadThreshold * (1.0F - fadeRatio);
            volume = (int) ((1.0F - (distance - loadThreshold * fadeRatio) / fadeSpan) * volume);
        }
        return volume;
    }

    public static int playSoundAt(boolean forceLoad, int slot, float x, float y, float z) {
        // Passes true whatever forceLoad is, so plays from here are always skipped when the
        // position is out of range.
        return playSoundInternal(true, slot, null, x, y, z);
    }

    public static int playSoundFrom(boolean forceLoad, int slot, TransformNode source) {
        return playSoundInternal(forceLoad, slot, source, 0.0F, 0.0F, 0.0F);
    }

    private static int playSoundInternal(boolean forceLoad, int slot, TransformNode source, float x, float y, float z) {
        int result = -1;
        SpriteRequest request = new SpriteRequest(-1, source, x, y, z);
        // With forceLoad false the sound plays even out of range, at whatever volume
        // scaleByDistance gives, possibly 0; each play made here is recorded so update can adjust
        // or drop it.
        if (!forceLoad || isVisible(request.getPosition())) {
            result = slots[slot].play(scaleByDistance(request.getPosition(), GameProgress.mixRight));
            request.playId = result;
            requests.add(request);
        }
        return result;
    }

    public static void init() {
        // Slot i is bound to sound id i.
        slots = new SpriteSlot[134];

        for (int i = 0; i < 134; i++) {
            SpriteSlot slot = new SpriteSlot(i);
            slots[i] = slot;
        }
        requests = new ObjectList();
        // The threshold comes from GameUtils.lerp between 448 and 64, driven by the larger of the
        // two Logger ratios.
        loadThreshold = GameUtils.lerp(448.0F, 64.0F, Math.max(Logger.getHorizontalRatio(), Logger.getVerticalRatio()));
        fadeRatio = 0.25F;
    }

    public static void playAmbient(int slot) {
        // Requesting the current slot again only restarts it if nothing of it is playing. Any
        // other slot stops all audio first, and a negative slot leaves everything stopped.
        // activeId changes only on a switch.
        if (slot == activeSlot && slot != -1) {
            if (slot >= 0 && !AudioManager.isPlayingAny(activeSlot)) {
                slots[activeSlot].play(GameProgress.mixLeft);
            }
        } else {
            AudioManager.stopAll();
            AudioManager.refresh();
            activeSlot = slot;
            if (slot >= 0) {
                activeId = slots[slot].play(GameProgress.mixLeft);
            }
        }
    }

    public static boolean isVisible(Vector3 position) {
        return scaleByDistance(position, 255) > 0;
    }

    public static int playSound(int slot) {
        return slots[slot].play(GameProgress.mixRight);
    }

    public static void releaseAll() {
        for (int i = 0; i < 134; ++i) {
            slots[i].unload();
        }
        requests.clear();
    }

    public static void update() {
        for (int slotIndex = 0; slotIndex < 134; ++slotIndex) {
            SpriteSlot slot = slots[slotIndex];
            if (slot.loaded) {
                if (AudioManager.isPlayingAny(slot.soundId)) {
                    slot.ageTimer = 0;
                } else {
                    // Idle loaded slots accumulate frame time and are unloaded after a timeout
                    // interpolated from the vertical ratio; any playback resets the timer.
                    slot.ageTimer = (int) (slot.ageTimer + GameMain.frameDelta);
                    int timeout = (int) GameUtils.lerp(5000.0F, 500.0F, Logger.getVerticalRatio());
                    if (slot.ageTimer >= timeout) {
                        slot.unload();
                    }
                }
            }
        }
        // Iterates backwards so removeAt does not skip entries; requests whose state is anything
        // other than 0, 3 or 4 are dropped.
        for (int i = requests.size() - 1; i >= 0; --i) {
            SpriteRequest request = (SpriteRequest) requests.get(i);
            int state = AudioManager.getState(request.playId);
            if (state != 4 && state != 3 && state != 0) {
                requests.removeAt(i);
            }
        }
        // Re-applies distance volume each frame so sounds that follow a TransformNode fade as it
        // or the camera moves.
        for (int i = 0; i < requests.size(); ++i) {
            SpriteRequest request = (SpriteRequest) requests.get(i);
            AudioManager.setVolume(request.playId, scaleByDistance(request.getPosition(), GameProgress.mixRight));
        }
    }

    public static void stopSound(int slot) {
        AudioManager.stopAllOf(slot);
    }

    public static void clearRequests() {
        // Stops every tracked play before forgetting them.
        for (int i = 0; i < requests.size(); ++i) {
            AudioManager.stop(((SpriteRequest) requests.get(i)).playId);
        }
        requests.clear();
    }

    public static boolean isPlaying(int slot) {
        return AudioManager.isPlayingAny(slot);
    }
}
