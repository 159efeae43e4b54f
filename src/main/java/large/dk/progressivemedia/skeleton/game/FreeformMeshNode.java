package large.dk.progressivemedia.skeleton.game;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.scene.ChildLogicNode;
import large.dk.progressivemedia.engine.scene.SceneNode;

/**
 * Character model whose first start builds a shared mesh switcher. Each later start clones the
 * base pose and hangs it under that same switcher.
 */
public final class FreeformMeshNode extends AnimatedModel {
	PeopleNode peopleNode; // Node into FF scene

	ChildLogicNode mesh;

	boolean isCopy;

	public FreeformMeshNode() {
		peopleNode = new PeopleNode(null); 
		peopleNode.setOwner(this);

		mesh = null;
		isCopy = false;
	}

	/**
	 * A copy shares the people node and mesh of its source. It is used only to run the base start
	 * once more for extra pieces.
	 */
	private FreeformMeshNode(FreeformMeshNode other) {
		this.isCopy = true;
		this.peopleNode = other.peopleNode;
		this.mesh = other.mesh;
	}

	@Override
	public final void clear() {
		super.clear();
		peopleNode.dispose();
		peopleNode = null;

		// The mesh exists only after startAt has run.
		if (mesh != null) {
			mesh.dispose();
			mesh = null;
		}
	}

	@Override
	public final void startAt(int time, boolean looping, float scrubRate) {
		short nameId = ResourceReader.crc16("FFMeshNode");

		if (mesh == null) {
			super.startAt(time, looping, scrubRate);

			SceneNode poises = new SceneNode(null);

			mesh = new ChildLogicNode(null);

			// The mesh group is the parent of the node whose type id equals the hash of
			// FFMeshNode. A null from the search would throw here.
			SceneNode tmpNode = head.findByTypeId(nameId);
			tmpNode = tmpNode.getParent(); // Freeform stores the GroupNode for
											// this mesh

			poises.absorb(tmpNode); // Freeform appears to hard-code this temp
									// grouping of pieces in all base characters

			mesh.absorb(tmpNode); // Graft actual enableChild mesh to base
									// node

			int meshDepth = 0; // Always use the first enableChild option
			mesh.enableChild(meshDepth);
		} else {
			FreeformMeshNode other = new FreeformMeshNode(this);

			other.startAtBase(time, looping, scrubRate);

			SceneNode poises = new SceneNode(null);

			SceneNode tmpNode = other.head.findByTypeId(nameId);
			tmpNode = tmpNode.getParent(); // Freeform stores the GroupNode for
											// this mesh

			poises.absorb(tmpNode);
			poises.setParent(mesh);

			// The clone's own hierarchy is dropped once its grouping has been moved under the
			// shared mesh.
			other.head.removeAllChildren();
			other.node.dispose();
		}
	}

	@Override
	public final void attachTo(SceneNode attachTo) {
		// The model node is added only once, so repeated attaches just move the wrapper to a new
		// parent.
		if (peopleNode.getChildCount() == 0) {
			peopleNode.addChild(node);
		}
		peopleNode.setParent(attachTo);
	}

	public final void setMeshVisible(boolean visible) {
		// Enables or disables every child according to the argument.
		mesh.setAllChildren(visible);
	}

	@Override
	public final void rotate(float deltaX, float deltaZ, float deltaY) {
		// Rotation deltas are passed on as an RGB tint applied as a scale at render time.
		peopleNode.setColorRgb(deltaX, deltaZ, deltaY);
	}

	@Override
	public final SceneNode getNode() {
		return peopleNode.getParent();
	}

	public final void setMeshDepth(int id) {
		mesh.enableChild(id);
	}

	@Override
	public final void detach() {
		peopleNode.setParent(null);
		super.detach();
	}

	@Override
	public final void update() {
		peopleNode.update();
	}

	public final ChildLogicNode ensureState() {
		return mesh;
	}

	// Runs the base class start on this instance, used for copies
	private void startAtBase(int time, boolean looping, float scrubRate) {
		super.startAt(time, looping, scrubRate);
	}
}
