/*
 * Plays sound slots and fades positional sounds by their distance from the engine position. init
 * creates 134 SoundSlot wrappers and the request list and must run before the other calls. request
 * plays a slot at a point or on a Bone and keeps a SoundRequest so update can re-attenuate it
 * every frame. update also unloads slots that stay silent too long and drops finished requests,
 * while setActive keeps one current slot playing and stops all playback when it changes.
 */
package large.dk.progressivemedia.skeleton.sound;

import large.dk.progressivemedia.platform.audio.AudioManager;
import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.scene.Bone;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

public final class SoundManager
{
    private static float maxDistance;
    private static float minFraction;
    private static SoundSlot[] slots;
    private static ObjectList requests;
    private static int unusedSize;
    private static int slotCount;
    public static int currentSlot;
    public static int currentId;

    /**
     * Distance uses the engine position with its z set to 0. Beyond maxDistance the volume is 0,
     * inside maxDistance*minFraction it is unchanged, and between them it falls linearly. With
     * maxDistance 448 and minFraction 0.25 the inner radius is 112, the fade span 336, and a sound
     * 280 away plays at half volume.
     */
    private static int attenuate(final Vector3 position, int volume) {
        final Vector3 vector3 = new Vector3(StateInGame.engine.getPosition());
        final Vector3 vector4 = vector3;
        vector4.z = 0.0f;
        vector3.subtract(position);
        final float length = vector3.length();
        if (length > SoundManager.maxDistance) {
            volume = 0;
        }
        else if (!(length < SoundManager.maxDistance * SoundManager.minFraction)) {
            // fade out linearly from the inner radius to maxDistance
            final float n = SoundManager.maxDistance * (1.0f - SoundManager.minFraction);
            volume = (int)((1.0f - (length - SoundManager.maxDistance * SoundManager.minFraction) / n) * volume);
        }
        return volume;
    }

    public static int request(final boolean nearest, final int id, final float x, final float y, final float z) {
        return requestInternal(true, id, null, x, y, z);
    }

    public static int request(final boolean nearest, final int id, final Bone collisionShape) {
        return requestInternal(nearest, id, collisionShape, 0.0f, 0.0f, 0.0f);
    }

    private static int requestInternal(final boolean nearest, final int id, final Bone collisionShape, final float n, final float n2, final float n3) {
        int load = -1;
        final SoundRequest soundRequest = new SoundRequest(-1, collisionShape, n, n2, n3);
        // Sounds filtered out as inaudible are neither loaded nor tracked and return -1; otherwise
        // the play handle is stored so update can adjust its volume.
        if (!nearest || isAudible(soundRequest.getPosition())) {
            load = SoundManager.slots[id].load(attenuate(soundRequest.getPosition(), Progression.shieldLimitAlt));
            soundRequest.slotId = load;
            SoundManager.requests.push(soundRequest);
        }
        return load;
    }

    public static void init() {
        SoundManager.slots = new SoundSlot[134];
        for (int i = 0; i < 134; ++i) {
            SoundManager.slots[i] = new SoundSlot(i);
        }
        SoundManager.requests = new ObjectList();
        // The hearing range comes from lerpFloat over 448 and 64, driven by the larger of the two
        // level audio factors.
        SoundManager.maxDistance = CommonUtils.lerpFloat(448.0f, 64.0f, Math.max(LevelManager.getAudioRangeFactor(), LevelManager.getAudioLoadFactor()));
        SoundManager.minFraction = 0.25f;
    }

    public static void setActive(final int id) {
        // Switching slots, or passing -1, stops all playback and begins a new audio frame; -1
        // leaves no current slot. Repeating the current id only restarts it once nothing from that
        // slot is playing.
        if (id != SoundManager.currentSlot || id == -1) {
            AudioManager.stopAll();
            AudioManager.beginFrame();
            SoundManager.currentSlot = id;
            if (id >= 0) {
                SoundManager.currentId = SoundManager.slots[id].load(Progression.shieldLimit);
            }
        }
        else if (id >= 0 && !AudioManager.isPlayingAnyOf(SoundManager.currentSlot)) {
            SoundManager.slots[SoundManager.currentSlot].load(Progression.shieldLimit);
        }
    }

    public static boolean isAudible(final Vector3 vector3) {
        // A sound counts as audible when full volume 255 still attenuates above 0, that is when it
        // lies closer than maxDistance.
        return attenuate(vector3, 255) > 0;
    }

    public static int loadSlot(final int slotIndex) {
        return SoundManager.slots[slotIndex].load(Progression.shieldLimitAlt);
    }

    public static void update() {
        for (int i = 0; i < 134; ++i) {
            final SoundSlot slot = SoundManager.slots[i];
            // A slot's idle time restarts while anything from it plays and otherwise accumulates
            // frameDelta; once it reaches the lerpFloat limit between 5000 and 500 set by the load
            // factor, the slot is unloaded.
            if (slot.loaded) {
                if (AudioManager.isPlayingAnyOf(slot.slotIndex)) {
                    slot.ticks = 0;
                }
                else {
                    slot.ticks = (int)(slot.ticks + GameMain.frameDelta);
                    if (slot.ticks >= (int)CommonUtils.lerpFloat(5000.0f, 500.0f, LevelManager.getAudioLoadFactor())) {
                        slot.unload();
                    }
                }
            }
        }
        // Runs backwards so removeAt does not skip the entry that shifts into index j; a request
        // stays only while its handle's state is 0, 3 or 4.
        for (int j = SoundManager.requests.size() - 1; j >= 0; --j) {
            final int state = AudioManager.getState(((SoundRequest)SoundManager.requests.get(j)).slotId);
            if (state != 4 && state != 3 && state != 0) {
                SoundManager.requests.removeAt(j);
            }
        }
        // Volumes are recomputed every frame because a request tied to a Bone follows that Bone's
        // current translation.
        for (int k = 0; k < SoundManager.requests.size(); ++k) {
            final SoundRequest soundRequest = (SoundRequest)SoundManager.requests.get(k);
            final int slotId = soundRequest.slotId;
            final Vector3 vector3 = soundRequest.getPosition();
            final int n = Progression.shieldLimitAlt;
            AudioManager.setVolume(slotId, attenuate(vector3, n));
        }
    }

    public static void stop(final int slot) {
        AudioManager.stopAllOf(slot);
    }

    /**
     * Unloads every slot, which also stops anything playing from it, and forgets all requests.
     */
    public static void releaseAll() {
        for (int i = 0; i < 134; ++i) {
            SoundManager.slots[i].unload();
        }
        SoundManager.requests.clear();
    }

    /**
     * Stops each tracked sound by its handle but leaves the slots loaded.
     */
    public static void clearAll() {
        for (int i = 0; i < SoundManager.requests.size(); ++i) {
            AudioManager.stop(((SoundRequest)SoundManager.requests.get(i)).slotId);
        }
        SoundManager.requests.clear();
    }

    public static boolean isPlaying(final int slot) {
        return AudioManager.isPlayingAnyOf(slot);
    }

    static {
        // currentSlot -1 means no slot is active, so the first setActive call always takes the
        // switching branch.
        SoundManager.unusedSize = 256;
        SoundManager.slotCount = 256;
        SoundManager.currentSlot = -1;
        SoundManager.currentId = -1;
    }
}
