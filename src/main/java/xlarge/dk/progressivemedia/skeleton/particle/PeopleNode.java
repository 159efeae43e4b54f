/*
 * Scene node that renders one body entity. On each pass it advances the body's animation and
 * composes a world matrix from the parent, local and animation transforms, plus an optional color
 * scale. It then renders the body's extra transform children and the single child picked by the
 * controller's mask. setBody must come before setVisible or tick, since both dereference body.
 */
package xlarge.dk.progressivemedia.skeleton.particle;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.device.FrameTimer;
import xlarge.dk.progressivemedia.math.Matrix4;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.AnimController;
import xlarge.dk.progressivemedia.scene.TransformNode2;
import xlarge.dk.progressivemedia.scene.ChildLogic;
import xlarge.dk.progressivemedia.scene.GroupNode;
import xlarge.dk.progressivemedia.scene.SceneManager;
import xlarge.dk.progressivemedia.scene.SceneNode;
import xlarge.dk.progressivemedia.scene.TransformNode;

public final class PeopleNode extends TransformNode2{
		
		SceneNode activeChild;		
		Vector3 color;
		MeshNodeEntity body;
		boolean colorDirty;
		
		public PeopleNode(SceneNode parent)	{
			super(null, ArchiveReader.crc16("PeopleNode"));
			
			ArchiveReader.crc16("PeopleNode");
			setColor(new Vector3(1, 1, 1));
			// The flag is reset after the default white is set, so the color scale applies only
			// once setColor is called with a new color.
			colorDirty = false;
			
		}
		
		private void setColor(Vector3 newColor)	{		
			color = newColor;
			colorDirty = true;
		}
		
		/**
		 * The scene's bounding boxes are rebuilt on the next frame (a scaffold changed its
		 * overlays): GroupNode re-reads its bounds while SceneManager.renderPending is set.
		 */
		public static void refresh() {
			SceneManager.renderPending = true;
		}

		public final void setColor(float r, float g, float b) {
			setColor(new Vector3(r, g, b));
		}
		
		public final void setBody(MeshNodeEntity body)	{
			this.body = body;
		}
				
		@Override
		public final void destroy()	{
			super.destroy();
			// Also destroys the remembered active child and drops color and body, so the node
			// needs a new body before it can render again.
			if (activeChild != null) {
				activeChild.destroy();				
				activeChild = null;
			}
			color = null;
			body = null;
		}

		@Override
		public final void setVisible(boolean all) {
			
			TransformNode transform = body.transform;
			GroupNode group = body.skeleton;
			ChildLogic cnl = body.ensureController();

			// The first pass that finds the group active refreshes the bounds and deactivates the
			// group.
			if (group.isActive()) {
				body.refreshBounds();
				group.setActive(false);
			}			

			AnimController anim = body.getController();
			boolean hasAnimation = (anim != null) && anim.isPlaying();

			if (hasAnimation) {
				anim.advanceFrame(FrameTimer.getStep() >> 16);
			}

			if (all || transform.visible) {
				Matrix4 parentTransform = SceneManager.getTopTransform();
				if ((transform.getFlags() & 1) == 1)
					transform.writeMatrix(localMatrix);
				// The sampled animation matrix is premultiplied by the local matrix, then by the
				// parent transform. Without animation, the local matrix stands in for the sample.
				if (hasAnimation) {
					anim.sample(transform.getMeshIndex(), worldMatrix);
					worldMatrix.premultiply(localMatrix);
				} else {
					setWorldMatrix(localMatrix);
				}
				worldMatrix.premultiply(parentTransform);

				if (colorDirty) {
					worldMatrix.multiply(Matrix4.fromScale(color));
				}
			}

			if (transform.children.size() > 1) {
				// Children from index 1 render with this node's world matrix pushed, and each push
				// must be paired with a pop.
				SceneManager.pushTransform(worldMatrix);
				for (int i = 1; i < transform.children.size(); i++)
					transform.children.get(i).setVisible(true);
				SceneManager.popTransform();
			}

			// Draw the selected child..
			int size = cnl.children.size();
			// The lowest set mask bit picks the child. If no bit matches, the child picked on an
			// earlier pass is rendered again.
			for (int i = 0; i < size; i++) {
				if ((cnl.getMask() & (1 << i)) == (1 << i)) {					
					activeChild = cnl.children.get(i);
					break;
				}
			}

			if (activeChild != null)
				activeChild.render(worldMatrix);
		}

		@Override
		public final void tick() {
			body.skeleton.tick();			
		}

	}
