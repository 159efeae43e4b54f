/*
 * Builds and drives an animated model in the scene graph. build reads a MeshDef through MeshCache,
 * creates a GroupNode and one Bone per definition node, links the bones by parent index, and puts
 * a MeshNode under each kind-1 bone that is not a vis_loc marker. A non-deferred model gets its
 * AnimController at build time, and its head bone hangs from that controller. A deferred model has
 * its group marked skipped and gets a controller from ensureState the first time a clip plays.
 * updateBounds keeps the model's QuadEntry in the active frustum's quad tree in step with the head
 * position.
 */
package large.dk.progressivemedia.scene;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.engine.scene.SceneNode;

public class AnimatedModel extends SceneEntity {
	/**
	 * These are the crc16 values of the names vis_loc01 to vis_loc34. build compares each kind-1
	 * node id against them, and a matching node gets no mesh.
	 */
	public static int[] visLocKeys = { ResourceReader.crc16("vis_loc01"), ResourceReader.crc16("vis_loc02"),
			ResourceReader.crc16("vis_loc03"), ResourceReader.crc16("vis_loc04"), ResourceReader.crc16("vis_loc05"),
			ResourceReader.crc16("vis_loc06"), ResourceReader.crc16("vis_loc07"), ResourceReader.crc16("vis_loc08"),
			ResourceReader.crc16("vis_loc09"), ResourceReader.crc16("vis_loc10"), ResourceReader.crc16("vis_loc11"),
			ResourceReader.crc16("vis_loc12"), ResourceReader.crc16("vis_loc13"), ResourceReader.crc16("vis_loc14"),
			ResourceReader.crc16("vis_loc15"), ResourceReader.crc16("vis_loc16"), ResourceReader.crc16("vis_loc17"),
			ResourceReader.crc16("vis_loc18"), ResourceReader.crc16("vis_loc19"), ResourceReader.crc16("vis_loc20"),
			ResourceReader.crc16("vis_loc21"), ResourceReader.crc16("vis_loc22"), ResourceReader.crc16("vis_loc23"),
			ResourceReader.crc16("vis_loc24"), ResourceReader.crc16("vis_loc25"), ResourceReader.crc16("vis_loc26"),
			ResourceReader.crc16("vis_loc27"), ResourceReader.crc16("vis_loc28"), ResourceReader.crc16("vis_loc29"),
			ResourceReader.crc16("vis_loc30"), ResourceReader.crc16("vis_loc31"), ResourceReader.crc16("vis_loc32"),
			ResourceReader.crc16("vis_loc33"), ResourceReader.crc16("vis_loc34") };
	/**
	 * These are the crc16 values of the names uv_anim01 to uv_anim30, built the same way as
	 * visLocKeys.
	 */
	public static int[] uvAnimKeys = { ResourceReader.crc16("uv_anim01"), ResourceReader.crc16("uv_anim02"),
			ResourceReader.crc16("uv_anim03"), ResourceReader.crc16("uv_anim04"), ResourceReader.crc16("uv_anim05"),
			ResourceReader.crc16("uv_anim06"), ResourceReader.crc16("uv_anim07"), ResourceReader.crc16("uv_anim08"),
			ResourceReader.crc16("uv_anim09"), ResourceReader.crc16("uv_anim10"), ResourceReader.crc16("uv_anim11"),
			ResourceReader.crc16("uv_anim12"), ResourceReader.crc16("uv_anim13"), ResourceReader.crc16("uv_anim14"),
			ResourceReader.crc16("uv_anim15"), ResourceReader.crc16("uv_anim16"), ResourceReader.crc16("uv_anim17"),
			ResourceReader.crc16("uv_anim18"), ResourceReader.crc16("uv_anim19"), ResourceReader.crc16("uv_anim20"),
			ResourceReader.crc16("uv_anim21"), ResourceReader.crc16("uv_anim22"), ResourceReader.crc16("uv_anim23"),
			ResourceReader.crc16("uv_anim24"), ResourceReader.crc16("uv_anim25"), ResourceReader.crc16("uv_anim26"),
			ResourceReader.crc16("uv_anim27"), ResourceReader.crc16("uv_anim28"), ResourceReader.crc16("uv_anim29"),
			ResourceReader.crc16("uv_anim30") };
	public Object userData = null;

	/**
	 * The new model is empty. spawn or build must run before any transform, playback or bounds
	 * call, because those calls dereference head and node.
	 */
	public AnimatedModel() {
		node = null;
		head = null;
		playback = null;
		deferred = false;
		bounds = null;
		linked = false;
		sized = false;
		radius = 0.0F;
	}

	/**
	 * Deferred models have no controller after build. This creates one the first time a clip plays
	 * and has it absorb the group node.
	 */
	private void ensureState() {
		if (playback == null) {
			playback = new AnimController(null);
			playback.absorb(node);
		}
	}

	@Override
	public void clear() {
		super.clear();
	}

	/**
	 * Sets the head translation and unlocks the group. A model not yet linked by copyFrom is also
	 * set active, and an unsized one also has its group box reset.
	 */
	public final void translate(float x, float y, float z) {
		head.setTranslation(x, y, z);
		node.unlockNode();
		if (!linked) {
			node.setActive(true);
			if (!sized) {
				node.boxTransformer.resetBounds();
			}
		}
	}

	public void start(int index) {
		startAnim(index, false);
	}

	/**
	 * Builds a minimal model with no MeshDef: one group, one head bone in state 1 parented to the
	 * group, and one MeshNode under it. The model is always deferred and unsized, so it has no
	 * controller until a clip plays.
	 */
	public final void spawn(int index, int id, boolean flag) {
		sized = false;
		deferred = true;
		node = new GroupNode(null);
		node.setIndexAndNode(index, this);
		head = new Bone(null, 0);
		head.setState(1);
		head.setParent(node);
		MeshNode meshNode = new MeshNode(head);

		meshNode.init(index, 0, id, deferred, sized, node);
	}

	public void startAnim(int index, boolean flag) {
		startAt(index, flag, 0.0F);
	}

	/**
	 * The time argument becomes build's radius. A non-zero value therefore makes the model sized
	 * with that radius, and lod is always 0.
	 */
	public void startAt(int index, boolean flag, float time) {
		build(index, flag, time, 0);
	}

	/**
	 * A non-zero radius sets sized, so updateBounds uses a square of side 2*radius instead of the
	 * group's box. A zero radius leaves sized false.
	 */
	public final void build(int id, boolean deferred, float radius, int lod) {
		MeshDef def = MeshCache.getMesh(id);

		sized = false;
		if (radius != 0.0F) {
			sized = true;
			this.radius = radius;
		}
		this.deferred = deferred;
		node = new GroupNode(null);
		node.setIndexAndNode(def.version, this);
		// A non-deferred model gets its controller now, with the group as the controller's parent.
		// A deferred model has its group marked skipped instead.
		if (!this.deferred) {
			playback = new AnimController(node);
		} else {
			node.markSkipped();
		}
		// All bones are created before any parenting. This lets the second loop look up a parent
		// index that lies later in the array.
		Bone[] nodes = new Bone[def.nodeCount];

		for (int i = 0; i < def.nodeCount; i++) {
			nodes[i] = new Bone(null, def.ids[i]);
			// Deferred bones are also put in state 1, the same state the head always gets.
			if (!this.deferred) {
				nodes[i].setMatrix(def.matrices[i], i);
			} else {
				nodes[i].setMatrix(def.matrices[i], i);
				nodes[i].setState(1);
			}
		}

		// Node 0 is the root. It hangs from the controller when one exists, and directly from the
		// group otherwise.
		head = nodes[0];
		head.setState(1);
		if (!this.deferred) {
			head.setParent(playback);
		} else {
			head.setParent(node);
		}

		boolean flag;

		// A parent index of -1 means the head. Index 0 is not reparented, since it is the head
		// itself. For example, parents {-1, 0, 1} give the chain head, then bone 1, then bone 2.
		for (int i = 0; i < def.nodeCount; i++) {
			if (nodes[i] != null) {
				int parentIndex = def.parents[i];
				Bone parentNode = (parentIndex == -1) ? head : nodes[parentIndex];

				if (i > 0) {
					nodes[i].setParent(parentNode);
				}

				if (def.kinds[i] == 1) {
					// vis_loc nodes are markers and get no mesh
					flag = false;
					for (int j = 0; j < visLocKeys.length; j++) {
						if (def.ids[i] == visLocKeys[j]) {
							nodes[i] = null;
							flag = true;
							break;
						}
					}
					if (flag) {
						continue;
					}

					// The mesh takes the definition version as its mesh id, the node index as its
					// code and the node tag as its slot index. lod 1 marks that slot selected.
					MeshNode meshNode = new MeshNode(nodes[i]);

					meshNode.init(def.version, i, def.tags[i], this.deferred, sized, node);
					if (lod == 1) {
						meshNode.markSelected();
					}
				}
			}
		}
	}

	/**
	 * Hangs this model under another model's head bone. linked is set only after attachTo has run
	 * its translate, so only later translate calls skip the activation and bounds reset.
	 */
	public final void copyFrom(AnimatedModel model) {
		attachTo(model.head);
		linked = true;
	}

	/**
	 * Reparents the group, then reapplies the head's current position so the unlock and activation
	 * steps of translate run.
	 */
	public void attachTo(SceneNode parent) {
		node.setParent(parent);
		translate(head.getX(), head.getY(), head.getZ());
	}

	public final void moveTo(Vector3 pos) {
		translate(pos.x, pos.y, pos.z);
	}

	public final AnimController getState() {
		return playback;
	}

	public final void setPose(Vector3 pose) {
		head.addRotation(pose);
	}

	/**
	 * Sets the head bone's scale, not its rotation, and then unlocks the group. scale below sets
	 * the rotation.
	 */
	public void rotate(float x, float y, float z) {
		head.setScale(x, y, z);
		node.unlockNode();
	}

	/**
	 * Behaves the same as playFrames(clipId, 0, true).
	 */
	public final void playAnim(int clipId) {
		if (deferred) {
			ensureState();
		}
		playback.setClip(clipId, 0, true);
	}

	public final void playFrames(int clipId, int count, boolean reverse) {
		if (deferred) {
			ensureState();
		}
		playback.setClip(clipId, count, reverse);
	}

	/**
	 * Returns the group's parent, not the group itself, so the result is null while the model is
	 * detached.
	 */
	public SceneNode getNode() {
		return node.getParent();
	}

	public final void scale(float x, float y, float z) {
		head.setRotation(x, y, z);
		node.unlockNode();
	}

	/**
	 * playback must exist here. A deferred model must have played a clip first, and must not have
	 * been through finish since.
	 */
	public final void setFrame(int frame) {
		playback.wrapFrame(frame);
	}

	/**
	 * Only models whose group has a parent take part. A sized model uses a square with its corner
	 * at the head minus radius: radius 5 at (100, 40) gives (95, 35, 10, 10). An unsized model
	 * takes its width and height from box values 3-0 and 4-1. These sizes are halved as integers
	 * to centre the rectangle, so a width of 7 shifts it by 3.
	 */
	public final void updateBounds() {
		if (node.getParent() != null) {
			Vector3 center = head.getTranslation();
			int width, height;
			float centerX, centerY;

			if (sized) {
				centerX = center.x - radius;
				centerY = center.y - radius;
				width = (int) (radius * 2.0F);
				height = width;
			} else {
				Bounds frame = node.boxTransformer.getBounds();

				width = (int) (frame.values[3] - frame.values[0]);
				height = (int) (frame.values[4] - frame.values[1]);
				centerX = center.x - (width / 2);
				centerY = center.y - (height / 2);
			}
			// The first call creates the entry and adds it to the active frustum's tree, if one
			// exists. Later calls reinsert the entry in its current tree. If no child there takes
			// it and the tree has a parent, the entry moves up one level, and the parent's add
			// tries the parent's children again.
			if (this.bounds == null) {
				if (SceneManager.getActiveFrustum() != null) {
					this.bounds = new QuadEntry(this, (int) centerX, (int) centerY, width, height);
					SceneManager.getActiveFrustum().add(this.bounds);
				}
			} else {
				this.bounds.setBounds((int) centerX, (int) centerY, width, height);

				QuadTree tree = this.bounds.tree;
				QuadEntry entry = this.bounds;

				if (!tree.insert(entry) && tree.parent != null) {
					tree.remove(entry);
					tree.parent.add(entry);
				}
			}
		}
	}

	/**
	 * Keeps the group's former parent in parent before unlinking it. It also removes the quad tree
	 * entry, so culling no longer visits this model.
	 */
	public void detach() {
		if (node != null) {
			this.parent = node.getParent();
			node.setParent(null);
		}
		if (bounds != null) {
			bounds.tree.remove(bounds);
			bounds = null;
		}
	}

	public final Vector3 getPosition() {
		return head.getTranslation();
	}

	public final Vector3 getOffset() {
		return head.getRotation();
	}

	/**
	 * Returns 1 when there is no controller, for example for a deferred model that has not played
	 * yet or has been through finish.
	 */
	public final int getFrameCount() {
		return (playback == null) ? 1 : playback.getRemainingFrames();
	}

	/**
	 * Deferred models lose their controller here, and the next play call builds a new one through
	 * ensureState. Non-deferred models only have their clip cleared.
	 */
	public final void finish() {
		if (playback != null) {
			playback.clearClip();
			if (deferred) {
				playback.detach();
				playback.dispose();
				playback = null;
			}
		}
	}

	/**
	 * QuadTree calls this for every entity it finds visible or inactive. The work is delegated to
	 * the group node.
	 */
	@Override
	public void update() {
		node.update();
	}
}
