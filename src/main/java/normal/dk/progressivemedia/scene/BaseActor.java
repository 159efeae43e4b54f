/*
 * State shared by actors and read by QuadTree culling: subclasses fill in the body, the root part
 * mesh, the layer and the quad entry, and dispose releases the body and drops every reference.
 */
package normal.dk.progressivemedia.scene;

import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.engine.scene.SceneNode;

public class BaseActor {
    public float scale;
    public boolean scaled;
    public boolean fixed;
    boolean attached;
    public GroupContainer body;
    public TransformNode mesh;
    AnimController layer;
    QuadEntry quad;
    /**
     * Holds the upper bits of the last classifyPoint result, which are passed back in the next
     * test.
     */
    public int priority;
    /**
     * When false, QuadTree updates the actor on each pass without a camera test.
     */
    public boolean active;
    public SceneNode parent;
    private boolean dead;

    public BaseActor() {
        this.priority = 0;
        this.active = true;
        this.parent = null;
        this.dead = false;
    }

    public void dispose() {
        if (this.body != null) {
            this.body.release();
            this.body = null;
        }
        this.mesh = null;
        this.layer = null;
        this.quad = null;
        this.parent = null;
    }

    public void update() {
    }

    public final Vector3 getPosition() {
        return this.mesh.getPosition();
    }

    /**
     * Returns the mesh X position.
     */
    public final float getMeshX() {
        return this.mesh.getX();
    }

    public final float getMeshY() {
        return this.mesh.getY();
    }
}
