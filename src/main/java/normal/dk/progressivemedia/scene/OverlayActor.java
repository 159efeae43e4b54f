/*
 * Actor that gathers several animations under one ChildLogic overlay. The first play loads
 * normally and wraps the root part in the overlay. Each later play builds a temporary Actor, keeps
 * its root part under a new node parented to the overlay, and releases the rest.
 */
package normal.dk.progressivemedia.scene;

import normal.dk.progressivemedia.engine.scene.SceneNode;

public class OverlayActor extends Actor {
    ChildLogic overlay = null;

    @Override
    public void dispose() {
        super.dispose();
        this.overlay = null;
    }

    @Override
    public final void playAnim(int animId) {
        playBlended(animId, false, 0.0f);
    }

    @Override
    public final void play(int animId, boolean loop) {
        playBlended(animId, loop, 0.0f);
    }

    @Override
    public final void playBlended(int animId, boolean loop, float blend) {
        if (this.overlay == null) {
            super.playBlended(animId, loop, blend);
            SceneNode node = new SceneNode(null);
            this.overlay = new ChildLogic(null);
            node.absorb(this.mesh);
            this.overlay.absorb(this.mesh);
            this.overlay.enableChild(0);
            return;
        }
        Actor extra = new Actor();
        extra.playBlended(animId, loop, blend);
        SceneNode node = new SceneNode(null);
        node.absorb(extra.mesh);
        node.setParent(this.overlay);
        extra.mesh.removeAllChildren();
        extra.body.release();
    }

    /**
     * Needs an earlier play call, since overlay is null until then.
     */
    public final void playOverlay(int animId, boolean loop) {
        this.overlay.setChildEnabled(animId, loop);
    }
}
