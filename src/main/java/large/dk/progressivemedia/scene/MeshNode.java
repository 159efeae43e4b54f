/*
 * A scene node that draws one mesh. init stores the mesh id, code and slot index, sets the local
 * box from the mesh cache's min and max bounds, and adds the transformed box to the owning group.
 * During traversal, render and setVisible copy the current matrix into buffer. update then queues
 * the mesh with that matrix, the current view and the top modifier's data, and postUpdate adds it
 * to the batch.
 */
package large.dk.progressivemedia.scene;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.geometry.Matrix4;
import large.dk.progressivemedia.mesh.MeshCache;
import large.dk.progressivemedia.mesh.RenderQueue;
import large.dk.progressivemedia.mesh.SlotTable;
import large.dk.progressivemedia.engine.scene.SceneNode;

public final class MeshNode extends SceneNode {
	private static int typeId = ResourceReader.crc16("FFMeshNode");
	private int meshId;
	private int index;
	private boolean enabled;
	private boolean attached;
	private int code = -1;
	BoxTransformer shape = new BoxTransformer();
	Matrix4 buffer = new Matrix4();

	public MeshNode(SceneNode parent) {
		super(parent);
	}

	private void copyMatrix(Matrix4 matrix) {
		buffer.set(matrix);
	}

	@Override
	public final int getTypeId() {
		return typeId;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Must run once after construction. The first transformed box is computed with a fresh matrix,
	 * before any traversal has supplied a real one.
	 */
	public final void init(int id, int code, int index, boolean enabled, boolean attached, GroupNode group) {
		this.code = code;
		meshId = id;
		this.enabled = enabled;
		this.attached = attached;
		this.index = index;
		buffer = new Matrix4();
		shape.setBounds(MeshCache.getMinBounds(id, code), MeshCache.getMaxBounds(id, code));
		shape.computeTransformedBounds(buffer);
		group.boxTransformer.include(shape.getTransformedBounds());
	}

	@Override
	public final void render(Matrix4 matrix) {
		copyMatrix(matrix);
	}

	@Override
	public final void dispose() {
		super.dispose();
		shape = null;
	}

	/**
	 * An unsized mesh (attached false) adds its box, transformed by the current matrix, to each
	 * group on the group stack whose box is dirty. A sized mesh skips this, because its model's
	 * bounds come from the radius.
	 */
	@Override
	public final void setVisible(boolean visible) {
		copyMatrix(SceneManager.peekMatrix());
		if (!attached) {
			if (SceneManager.groupStack.size() > 1) {
				attached = false;
			}
			for (int i = 0; i < SceneManager.groupStack.size(); i++) {
				GroupNode group = (GroupNode) SceneManager.groupStack.get(i);

				if ((group != null) && group.boxTransformer.isDirty()) {
					shape.computeTransformedBounds(buffer);
					group.boxTransformer.include(shape.getTransformedBounds());
				}
			}
		}

		super.setVisible(visible);
	}

	/**
	 * With no modifier, the mesh is queued with index -1, zero offsets and modified 0. With a
	 * modifier, the offsets are its matrix entries (3,0) and (3,1), and modified is 1 only when
	 * the modifier is dirty.
	 */
	@Override
	public final void update() {
		int modifierIndex = -1;
		float offsetX = 0.0F;
		float offsetY = 0.0F;
		int modified = 1;

		if (SceneManager.modifierStack.size() != 0) {
			ModifierNode modifier = (ModifierNode) SceneManager.modifierStack.peek();

			modifierIndex = modifier.getIndex();
			offsetX = modifier.getMatrix().get(3, 0);
			offsetY = modifier.getMatrix().get(3, 1);
			modified = !modifier.dirty ? 0 : 1;
		} else {
			modified = 0;
		}
		RenderQueue.enqueue(meshId, code, index, buffer, SceneManager.peekView(), modifierIndex, offsetX, offsetY, modified);
		// While a sync is pending, a wireframe of the box is also built in view space. It uses a
		// copy of buffer, so buffer itself stays unchanged for postUpdate.
		if (SceneManager.syncPending) {
			Matrix4 matrix = new Matrix4();

			matrix.set(buffer);
			matrix.preMultiply(SceneManager.peekView());
			shape.buildWireframe(-16711681, matrix);
		}
		super.update();
	}

	@Override
	public final void postUpdate() {
		MeshCache.addToBatch(meshId, code, buffer);
		super.postUpdate();
	}

	/**
	 * Writes 1 into the slot table entry at this node's slot index. build calls this for lod 1.
	 */
	public final void markSelected() {
		int slotIndex = this.index;
		SlotTable.slots[slotIndex].slotIndex = 1;
	}
}
