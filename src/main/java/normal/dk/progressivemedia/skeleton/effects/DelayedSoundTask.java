/*
 * Plays a stored sound id at an actor's position. The constructor places the node under that
 * actor's parent, and each reset call reads the actor's position at that moment and passes its x,
 * y and z to SpriteLoader.playSoundAt.
 */
package normal.dk.progressivemedia.skeleton.effects;

import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.scene.NodeBase;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;

public final class DelayedSoundTask extends NodeBase {
    private int soundId;
    Actor player;

    public DelayedSoundTask(int soundId, Actor player) {
        super(player.getParent());
        this.soundId = soundId;
        this.player = player;
    }

    @Override
    public final void reset() {
        Vector3 position;
        float x = (position = this.player.getPosition()).x;
        float y = position.y;
        float z = position.z;
        SpriteLoader.playSoundAt(true, this.soundId, x, y, z);
    }
}
