/*
 * Combines several definitions under one ChildLogicNode. The first start builds this model
 * normally, has the controller absorb the head and enables child 0. Each later start builds a
 * temporary AnimatedModel, wraps its head in a new node parented to the controller, and then
 * empties and disposes the temporary nodes. playLooped switches one of the controller's children
 * on or off by index.
 */
package large.dk.progressivemedia.scene;

import large.dk.progressivemedia.engine.scene.SceneNode;

public class ModelGroup extends AnimatedModel {
	ChildLogicNode controller = null;

	@Override
	public void clear() {
		super.clear();
		controller = null;
	}

	@Override
	public final void start(int index) {
		startAt(index, false, 0.0F);
	}

	@Override
	public final void startAnim(int index, boolean flag) {
		startAt(index, flag, 0.0F);
	}

	@Override
	public final void startAt(int index, boolean flag, float time) {
		if (controller == null) {
			super.startAt(index, flag, time);
			SceneNode wrapper = new SceneNode(null);

			controller = new ChildLogicNode(null);
			wrapper.absorb(head);
			controller.absorb(head);
			controller.enableChild(0);
		} else {
			AnimatedModel model = new AnimatedModel();

			model.startAt(index, flag, time);
			SceneNode wrapper = new SceneNode(null);

			wrapper.absorb(model.head);
			wrapper.setParent(controller);
			model.head.removeAllChildren();
			model.node.dispose();
		}
	}

	public final void playLooped(int index, boolean flag) {
		controller.setChildEnabled(index, flag);
	}
}
