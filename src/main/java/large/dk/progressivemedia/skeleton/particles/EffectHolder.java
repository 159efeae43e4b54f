/*
 * Keeps at most one AnimatedModel for an entity. start first stops any existing model, then builds
 * a new one, starts animation id on it, attaches it to the scene node, moves it to the offset and
 * records id in layerId. isRunning is true while a model exists, and stop detaches, clears and
 * drops the model along with target.
 */
package large.dk.progressivemedia.skeleton.particles;

import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.engine.scene.SceneNode;
import large.dk.progressivemedia.skeleton.actor.Entity;
import large.dk.progressivemedia.skeleton.game.Quest;
import large.dk.progressivemedia.skeleton.requests.PlacementData;
import large.dk.progressivemedia.geometry.Vector3;

public final class EffectHolder extends Entity {
	public boolean active = true;
	public int layerId;
	public Quest target;
	public AnimatedModel model;
	public int slot;

	public EffectHolder() {
		this.slot = -1;
		this.model = null;
		this.layerId = -1;
	}

	public static int getOfficePartKind() {
		return 9;
	}

	public final void start(int id, SceneNode sceneNode, Vector3 offset) {
		if (this.model != null) {
			this.stop();
		}
		this.model = new AnimatedModel();
		this.model.startAnim(id, true);
		this.model.attachTo(sceneNode);
		this.model.moveTo(offset);
		this.layerId = id;
	}

	@Override
	public final void load(PlacementData spawnEvent) {
	}

	public final boolean isRunning() {
		return this.model != null;
	}

	/**
	 * Reads model without a null check, so call only while isRunning() returns true; layerId keeps
	 * its value after stopping.
	 */
	public final void stop() {
		this.model.detach();
		this.model.clear();
		this.model = null;
		this.target = null;
	}
}
