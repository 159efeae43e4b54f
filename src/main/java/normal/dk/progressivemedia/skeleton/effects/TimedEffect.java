/*
 * Holds at most one Actor playing an effect id. start replaces any running actor with a new one
 * attached under the given parent at the given position. stop detaches and disposes the actor and
 * clears the owner link. isRunning reports whether an actor is held.
 */
package normal.dk.progressivemedia.skeleton.effects;

import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.engine.scene.SceneNode;
import normal.dk.progressivemedia.skeleton.api.WorldInstance;
import normal.dk.progressivemedia.skeleton.gamemap.QuestObjective;
import normal.dk.progressivemedia.skeleton.skin.Entity;

public final class TimedEffect extends Entity {
    public QuestObjective owner;
    public boolean enabled = true;
    public int slot = -1;
    public Actor player = null;
    public int effectId = -1;

    @Override
    public final void load(WorldInstance data) {
    }

    public final boolean isRunning() {
        return this.player != null;
    }

    public final void start(int effectId, SceneNode parent, Vector3 position) {
        // Any running actor is stopped first, which also clears owner.
        if (this.player != null) {
            this.stop();
        }

        this.player = new Actor();
        this.player.play(effectId, true);
        this.player.attachTo(parent);
        this.player.setPositionVec(position);
        this.effectId = effectId;
    }

    /**
     * This must only be called while an actor is held. With player null, the detach call throws a
     * NullPointerException.
     */
    public final void stop() {
        this.player.detach();
        this.player.dispose();
        this.player = null;
        this.owner = null;
    }

    public static int typeId() {
        return 9;
    }
}
