/*
 * Builds and drives a scene actor. playWithBlend or loadModel create a GroupContainer body holding
 * a tree of TransformNode parts with MeshNode geometry. Non-fixed actors also get an
 * AnimController layer between the body and the root part. Transform calls act on the root part
 * (mesh) and show the body. updateBounds keeps an integer rectangle, taken from the body bounds or
 * the scale radius, as a QuadEntry in the cull tree, and that tree decides when update runs.
 */
package normal.dk.progressivemedia.scene;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.engine.scene.SceneNode;

public class Actor extends BaseActor {
    /**
     * Ids hashed by BundleReader.crc16 from vis_loc01 to vis_loc34; in playWithBlend, parts whose
     * index matches one of them are treated as locators.
     */
    public static int[] visLocIds = {BundleReader.crc16("vis_loc01"), BundleReader.crc16("vis_loc02"), BundleReader.crc16("vis_loc03"), BundleReader.crc16("vis_loc04"), BundleReader.crc16("vis_loc05"), BundleReader.crc16("vis_loc06"), BundleReader.crc16("vis_loc07"), BundleReader.crc16("vis_loc08"), BundleReader.crc16("vis_loc09"), BundleReader.crc16("vis_loc10"), BundleReader.crc16("vis_loc11"), BundleReader.crc16("vis_loc12"), BundleReader.crc16("vis_loc13"), BundleReader.crc16("vis_loc14"), BundleReader.crc16("vis_loc15"), BundleReader.crc16("vis_loc16"), BundleReader.crc16("vis_loc17"), BundleReader.crc16("vis_loc18"), BundleReader.crc16("vis_loc19"), BundleReader.crc16("vis_loc20"), BundleReader.crc16("vis_loc21"), BundleReader.crc16("vis_loc22"), BundleReader.crc16("vis_loc23"), BundleReader.crc16("vis_loc24"), BundleReader.crc16("vis_loc25"), BundleReader.crc16("vis_loc26"), BundleReader.crc16("vis_loc27"), BundleReader.crc16("vis_loc28"), BundleReader.crc16("vis_loc29"), BundleReader.crc16("vis_loc30"), BundleReader.crc16("vis_loc31"), BundleReader.crc16("vis_loc32"), BundleReader.crc16("vis_loc33"), BundleReader.crc16("vis_loc34")};
    public static int[] uvAnimIds = {BundleReader.crc16("uv_anim01"), BundleReader.crc16("uv_anim02"), BundleReader.crc16("uv_anim03"), BundleReader.crc16("uv_anim04"), BundleReader.crc16("uv_anim05"), BundleReader.crc16("uv_anim06"), BundleReader.crc16("uv_anim07"), BundleReader.crc16("uv_anim08"), BundleReader.crc16("uv_anim09"), BundleReader.crc16("uv_anim10"), BundleReader.crc16("uv_anim11"), BundleReader.crc16("uv_anim12"), BundleReader.crc16("uv_anim13"), BundleReader.crc16("uv_anim14"), BundleReader.crc16("uv_anim15"), BundleReader.crc16("uv_anim16"), BundleReader.crc16("uv_anim17"), BundleReader.crc16("uv_anim18"), BundleReader.crc16("uv_anim19"), BundleReader.crc16("uv_anim20"), BundleReader.crc16("uv_anim21"), BundleReader.crc16("uv_anim22"), BundleReader.crc16("uv_anim23"), BundleReader.crc16("uv_anim24"), BundleReader.crc16("uv_anim25"), BundleReader.crc16("uv_anim26"), BundleReader.crc16("uv_anim27"), BundleReader.crc16("uv_anim28"), BundleReader.crc16("uv_anim29"), BundleReader.crc16("uv_anim30")};
    public Object tag = null;

    /**
     * Nothing is built yet, so a load or play call must come before any method that uses mesh or
     * body.
     */
    public Actor() {
        this.body = null;
        this.mesh = null;
        this.layer = null;
        this.fixed = false;
        this.quad = null;
        this.attached = false;
        this.scaled = false;
        this.scale = 0.0f;
    }

    /**
     * Fixed actors get no layer from playWithBlend, so one is made on first need and given the
     * body through absorb.
     */
    private void ensureLayer() {
        if (this.layer == null) {
            this.layer = new AnimController(null);
            this.layer.absorb(this.body);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * body.state is cleared only for actors not yet linked and not scaled; scaled actors take
     * their box from scale in updateBounds instead.
     */
    public final void setPosition(float x, float y, float z) {
        this.mesh.setPosition(x, y, z);
        this.body.show();
        if (!this.attached) {
            this.body.setFlag(true);
            if (!this.scaled) {
                this.body.state.reset();
            }
        }
    }

    public void playAnim(int animId) {
        play(animId, false);
    }

    /**
     * Builds a fixed one-part actor: a body, one root TransformNode and a MeshNode for part 0 of
     * meshId using the given slot.
     */
    public final void loadModel(int meshId, int slot, boolean visible) {
        this.scaled = false;
        this.fixed = true;
        this.body = new GroupContainer(null);
        this.body.setNode(meshId, this);
        this.mesh = new TransformNode(null, 0);
        this.mesh.setFlags(1);
        this.mesh.setParent(this.body);
        new MeshNode(this.mesh).init(meshId, 0, slot, this.fixed, this.scaled, this.body);
    }

    public void play(int animId, boolean loop) {
        playBlended(animId, loop, 0.0f);
    }

    public void playBlended(int animId, boolean loop, float blend) {
        playWithBlend(animId, loop, blend, 0);
    }

    /**
     * Replaces the body, layer and part tree with ones built from the cached MeshData for animId.
     * A non-zero blendScale makes the actor scaled with that radius, so 2.5 gives a 5 by 5 box in
     * updateBounds. fixedFlag true skips the layer and marks the body ignored. dirtyFlag 1 marks
     * the slot of each new MeshNode dirty.
     */
    public final void playWithBlend(int animId, boolean fixedFlag, float blendScale, int dirtyFlag) {
        MeshData data = MeshDataRegistry.getMesh(animId);
        this.scaled = false;
        if (blendScale != 0.0f) {
            this.scaled = true;
            this.scale = blendScale;
        }
        this.fixed = fixedFlag;
        this.body = new GroupContainer(null);
        this.body.setNode(data.flags, this);
        if (!this.fixed) {
            this.layer = new AnimController(this.body);
        } else {
            this.body.markIgnored();
        }
        // Every node exists before linking starts, so a part may name a parent that is listed
        // after it.
        TransformNode[] nodes = new TransformNode[data.partCount];
        for (int i = 0; i < data.partCount; i++) {
            nodes[i] = new TransformNode(null, data.indices[i]);
            if (!this.fixed) {
                nodes[i].setMatrix(data.transforms[i], i);
            } else {
                nodes[i].setMatrix(data.transforms[i], i);
                nodes[i].setFlags(1);
            }
        }
        // Part 0 is the root: it hangs under the layer when animated and under the body when
        // fixed.
        this.mesh = nodes[0];
        this.mesh.setFlags(1);
        if (!this.fixed) {
            this.mesh.setParent(this.layer);
        } else {
            this.mesh.setParent(this.body);
        }
        for (int i = 0; i < data.partCount; i++) {
            if (nodes[i] != null) {
                // A parent index of -1 attaches the part to the root; part 0 is skipped below
                // because it is already linked.
                int parentIndex = data.parents[i];
                TransformNode parentNode = parentIndex == -1 ? this.mesh : nodes[parentIndex];
                if (i > 0) {
                    nodes[i].setParent(parentNode);
                }
                if (data.kinds[i] == 1) {
                    // visibility locators get no mesh of their own
                    boolean locator = false;
                    for (int j = 0; j < visLocIds.length; j++) {
                        if (data.indices[i] == visLocIds[j]) {
                            nodes[i] = null;
                            locator = true;
                            break;
                        }
                    }
                    if (!locator) {
                        MeshNode meshNode = new MeshNode(nodes[i]);
                        // The part's visibility value becomes the MeshNode slot, fixed becomes its
                        // initial visibility and scaled becomes its done flag.
                        meshNode.init(data.flags, i, data.visibility[i], this.fixed, this.scaled, this.body);
                        if (dirtyFlag == 1) {
                            meshNode.markSlotDirty();
                        }
                    }
                }
            }
        }
    }

    /**
     * attached is set only after attachTo returns, so this first link still runs the flag and
     * reset steps of setPosition.
     */
    public final void linkTo(Actor other) {
        attachTo(other.mesh);
        this.attached = true;
    }

    /**
     * Reapplies the root's current position after reparenting so that setPosition shows the body
     * again.
     */
    public void attachTo(SceneNode parent) {
        this.body.setParent(parent);
        setPosition(this.mesh.getX(), this.mesh.getY(), this.mesh.getZ());
    }

    public final void setPositionVec(Vector3 position) {
        setPosition(position.x, position.y, position.z);
    }

    public final AnimController getLayer() {
        return this.layer;
    }

    public void rotate(float x, float y, float z) {
        this.mesh.setScale(x, y, z);
        this.body.show();
    }

    /**
     * Plays from frame 0 in a loop, creating a layer first for fixed actors.
     */
    public final void playLoop(int animId) {
        if (this.fixed) {
            ensureLayer();
        }
        this.layer.play(animId, 0, true);
    }

    public final void playLoopEx(int animId, int frame, boolean loop) {
        if (this.fixed) {
            ensureLayer();
        }
        this.layer.play(animId, frame, loop);
    }

    public final void setOffset(Vector3 offset) {
        this.mesh.setRotation(offset);
    }

    public SceneNode getParent() {
        return this.body.getParent();
    }

    public final void translate(float x, float y, float z) {
        this.mesh.setRotationAngles(x, y, z);
        this.body.show();
    }

    /**
     * Needs a layer, which a fixed actor lacks until playLoop or playLoopEx runs.
     */
    public final void setLayerFrame(int frame) {
        this.layer.seek(frame);
    }

    /**
     * Skips actors whose body has no parent. A scaled actor at (10, 20) with scale 3 gets left 7,
     * top 17, and width and height 6.
     */
    public final void updateBounds() {
        if (this.body.getParent() != null) {
            int left;
            int top;
            Vector3 position = this.mesh.getPosition();
            int width;
            int height;
            float minX;
            float minY;
            if (this.scaled) {
                minX = position.x - this.scale;
                minY = position.y - this.scale;
                width = (int) (this.scale * 2.0f);
                height = width;
            } else {
                // Width and height are the bound spans truncated to int; a width of 5 halves to 2
                // by integer division, so minX is position.x - 2.
                Bounds bounds = this.body.state.getBounds();
                width = (int) (bounds.values[3] - bounds.values[0]);
                height = (int) (bounds.values[4] - bounds.values[1]);
                minX = position.x - (width / 2);
                minY = position.y - (height / 2);
            }
            if (this.quad != null) {
                left = (int) minX;
                top = (int) minY;
                this.quad.setBounds(left, top, width, height);
                QuadTree tree = this.quad.quad;
                QuadEntry entry = this.quad;
                // reinsert puts the entry in a child or back at this node. In the second case the
                // entry moves to the parent, whose insert can place it in whichever child holds
                // the new box.
                if (!tree.reinsert(entry) && tree.parent != null) {
                    tree.remove(entry);
                    tree.parent.insert(entry);
                }
            } else if (SceneManager.getCullContext() != null) {
                left = (int) minX;
                top = (int) minY;
                this.quad = new QuadEntry(this, left, top, width, height);
                SceneManager.getCullContext().insert(this.quad);
            }
        }
    }

    /**
     * Remembers the old parent in the parent field and removes the entry from its tree node, so
     * culling stops visiting the actor.
     */
    public void detach() {
        if (this.body != null) {
            this.parent = this.body.getParent();
            this.body.setParent(null);
        }
        if (this.quad != null) {
            this.quad.quad.remove(this.quad);
            this.quad = null;
        }
    }

    public final Vector3 getMin() {
        return this.mesh.getScale();
    }

    public final Vector3 getMax() {
        return this.mesh.getRotation();
    }

    public final int getFrameCount() {
        return this.layer == null ? 1 : this.layer.getMaxFrame();
    }

    /**
     * Fixed actors also lose the layer entirely, so the next playLoop builds a new one; non-fixed
     * actors keep theirs, stopped.
     */
    public final void updateLayer() {
        if (this.layer != null) {
            this.layer.stop();
            if (this.fixed) {
                this.layer.remove();
                this.layer.release();
                this.layer = null;
            }
        }
    }

    /**
     * QuadTree.refreshVisibility calls this for inactive actors and for those the camera test
     * keeps.
     */
    @Override
    public void update() {
        this.body.reset();
    }
}
