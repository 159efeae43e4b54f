/*
 * Holds the base state shared by models and the quad tree. Position comes from the head bone, and
 * node is the group that culling locks and unlocks. sized, radius, lod, active and deferred decide
 * how QuadTree.updateEntries tests the entity.
 */
package large.dk.progressivemedia.scene;

import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.engine.scene.SceneNode;

public class SceneEntity {
	public float radius;
	public boolean sized;
	public boolean deferred;
	boolean linked;
	public GroupNode node;
	public Bone head;
	AnimController playback;
	QuadEntry bounds;
	public int lod = 0;
	public boolean active = true;
	public SceneNode parent = null;
	private boolean cleared = false;

	/**
	 * Disposes the group before dropping the references. QuadTree.clear calls this for each
	 * entry's owner.
	 */
	public void clear() {
		if (node != null) {
			node.dispose();
			node = null;
		}

		head = null;
		playback = null;
		bounds = null;
		parent = null;
	}

	public void update() {
	}

	public final Vector3 getCenter() {
		return head.getTranslation();
	}

	public final float getX() {
		return head.getX();
	}

	public final float getY() {
		return head.getY();
	}
}
