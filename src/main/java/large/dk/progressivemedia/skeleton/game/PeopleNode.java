/*
 * Scene node through which a FreeformMeshNode is drawn. setVisible builds localTransform from the
 * owner's head bone, an optional animation clip, the current scene matrix and a color scale. It
 * then draws the head's extra children under that transform and renders the first enabled child of
 * the owner's mesh. setOwner must run before setVisible or update, since both dereference owner.
 * dispose releases the rendered child and drops the color and owner references.
 */
package large.dk.progressivemedia.skeleton.game;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.engine.system.FrameClock;
import large.dk.progressivemedia.scene.AnimController;
import large.dk.progressivemedia.scene.Bone;
import large.dk.progressivemedia.scene.GroupNode;
import large.dk.progressivemedia.scene.ChildLogicNode;
import large.dk.progressivemedia.scene.SceneManager;
import large.dk.progressivemedia.engine.scene.SceneNode;
import large.dk.progressivemedia.engine.scene.BaseNode;
import large.dk.progressivemedia.geometry.Matrix4;
import large.dk.progressivemedia.geometry.Vector3;

public final class PeopleNode extends BaseNode {
	SceneNode currentChild;

	Vector3 color;
	FreeformMeshNode owner;
	/**
	 * The constructor sets this back to false after storing the initial white color, so the color
	 * scale applies only once setColorRgb has been called.
	 */
	boolean colorSet;

	public PeopleNode(SceneNode model) {
		super(null, ResourceReader.crc16("PeopleNode"));

		ResourceReader.crc16("PeopleNode");

		this.setColor(new Vector3(1.0f, 1.0f, 1.0f));

		colorSet = false;
	}

	private void setColor(Vector3 color) {
		this.color = color;
		colorSet = true;
	}

	/**
	 * The scene's bounding boxes are rebuilt on the next frame (a scaffold changed its overlays):
	 * GroupNode re-reads its bounds while SceneManager.lightingEnabled is set.
	 */
	public static void refresh() {
		SceneManager.lightingEnabled = true;
	}

	public final void setColorRgb(float r, float g, float b) {
		this.setColor(new Vector3(r, g, b));
	}

	public final void setOwner(FreeformMeshNode owner) {
		this.owner = owner;
	}

	@Override
	public final void dispose() {
		super.dispose();

		if (currentChild != null) {
			currentChild.dispose();
			currentChild = null;
		}
		color = null;
		owner = null;
	}

	@Override
	public final void setVisible(boolean visible) {
		Bone head = owner.head;
		GroupNode node = owner.node;
		ChildLogicNode selectedChild = owner.ensureState();

		// The bounds update runs once: the node is deactivated right after, so later frames skip
		// it until something reactivates it.
		if (node.isActive()) {
			owner.updateBounds();
			node.setActive(false);
		}

		boolean hasAnimation = false;
		AnimController controller = owner.getState();
		if (controller != null && controller.hasClip()) {
			hasAnimation = true;

			controller.advanceFrame(FrameClock.getFrameTime() >> 16);
		}

		// The transform is rebuilt when either the argument or the head bone is visible; otherwise
		// localTransform keeps its previous value.
		if (visible || head.visible) {
			Matrix4 sceneState = SceneManager.peekMatrix();

			if ((head.getState() & 1) == 1) {
				head.applyTransform(worldTransform);
			}

			if (hasAnimation) {
				controller.applyClip(head.getBoneIndex(), localTransform);
				localTransform.preMultiply(worldTransform);
			} else {
				this.setLocalTransform(worldTransform);
			}

			localTransform.preMultiply(sceneState);

			if (colorSet) {
				localTransform.multiply(Matrix4.scale(color));
			}
		}

		// Child 0 of the head is skipped, and children from index 1 on are drawn with
		// localTransform pushed. The pop must stay paired with the push to keep the scene stack
		// balanced.
		if (head.children.size() > 1) {
			SceneManager.pushMatrix(localTransform);

			for (int i = 1; i < head.children.size(); i++) {
				head.children.get(i).setVisible(true);
			}

			SceneManager.popMatrix();
		}

		// The lowest set bit of the enabled mask picks the child; for example, mask 0b0110 selects
		// child 1. If no bit is set, currentChild keeps whatever was chosen on an earlier frame.
		int numChildren = selectedChild.children.size();
		for (int i = 0; i < numChildren; i++) {
			if ((selectedChild.getEnabledMask() & (1 << i)) == (1 << i)) {
				currentChild = selectedChild.children.get(i);
				break;
			}
		}

		if (currentChild != null) {
			currentChild.render(localTransform);
		}
	}

	@Override
	public final void update() {
		owner.node.update();
	}
}
