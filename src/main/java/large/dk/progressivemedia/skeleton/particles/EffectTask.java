/*
 * Wraps an AnimatedModel's scene node as a NodeRef; on release it requests the sound stored as
 * layer at the model's center, read at release time.
 */
package large.dk.progressivemedia.skeleton.particles;

import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.scene.NodeRef;
import large.dk.progressivemedia.skeleton.sound.SoundManager;

public final class EffectTask extends NodeRef {
	private int layer;
	AnimatedModel task;

	public EffectTask(int slot, AnimatedModel task) {
		super(task.getNode());
		this.layer = slot;
		this.task = task;
	}

	@Override
	public final void release() {
		Vector3 pos = this.task.getCenter();
		SoundManager.request(true, this.layer, pos.x, pos.y, pos.z);
	}
}
