/*
 * Scene entity built from mesh data: buildSingle makes one mesh under a new root group, while
 * buildFromTemplate turns a cached MeshTemplate into a tree of TransformNodes with MeshNodes on
 * flagged bones. The looping flag chooses the layout. When it is false, the root transform hangs
 * under an AnimController that wraps the skeleton. When it is true, the root transform sits
 * directly under the skeleton, the nodes are marked static, and startAnimation creates a
 * controller only when one is first needed. refreshBounds keeps a ScreenRect in the camera's quad
 * tree in step with the position, and detach removes both the tree link and the rect.
 */
package xlarge.dk.progressivemedia.scene;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.math.Vector3;

public class Model extends Entity
{
    /**
     * crc16 hashes of the names vis_loc01 to vis_loc34, which buildFromTemplate compares against
     * bone name ids.
     */
    public static int[] visLocIds =
            {
                    ArchiveReader.crc16("vis_loc01"), ArchiveReader.crc16("vis_loc02"), ArchiveReader.crc16("vis_loc03"),
                    ArchiveReader.crc16("vis_loc04"), ArchiveReader.crc16("vis_loc05"), ArchiveReader.crc16("vis_loc06"),
                    ArchiveReader.crc16("vis_loc07"), ArchiveReader.crc16("vis_loc08"), ArchiveReader.crc16("vis_loc09"),
                    ArchiveReader.crc16("vis_loc10"), ArchiveReader.crc16("vis_loc11"), ArchiveReader.crc16("vis_loc12"),
                    ArchiveReader.crc16("vis_loc13"), ArchiveReader.crc16("vis_loc14"), ArchiveReader.crc16("vis_loc15"),
                    ArchiveReader.crc16("vis_loc16"), ArchiveReader.crc16("vis_loc17"), ArchiveReader.crc16("vis_loc18"),
                    ArchiveReader.crc16("vis_loc19"), ArchiveReader.crc16("vis_loc20"), ArchiveReader.crc16("vis_loc21"),
                    ArchiveReader.crc16("vis_loc22"), ArchiveReader.crc16("vis_loc23"), ArchiveReader.crc16("vis_loc24"),
                    ArchiveReader.crc16("vis_loc25"), ArchiveReader.crc16("vis_loc26"), ArchiveReader.crc16("vis_loc27"),
                    ArchiveReader.crc16("vis_loc28"), ArchiveReader.crc16("vis_loc29"), ArchiveReader.crc16("vis_loc30"),
                    ArchiveReader.crc16("vis_loc31"), ArchiveReader.crc16("vis_loc32"), ArchiveReader.crc16("vis_loc33"),
                    ArchiveReader.crc16("vis_loc34")
            };
    /**
     * crc16 hashes of the names uv_anim01 to uv_anim30, stored in the same form as visLocIds.
     */
    public static int[] uvAnimIds =
            {
                    ArchiveReader.crc16("uv_anim01"), ArchiveReader.crc16("uv_anim02"), ArchiveReader.crc16("uv_anim03"),
                    ArchiveReader.crc16("uv_anim04"), ArchiveReader.crc16("uv_anim05"), ArchiveReader.crc16("uv_anim06"),
                    ArchiveReader.crc16("uv_anim07"), ArchiveReader.crc16("uv_anim08"), ArchiveReader.crc16("uv_anim09"),
                    ArchiveReader.crc16("uv_anim10"), ArchiveReader.crc16("uv_anim11"), ArchiveReader.crc16("uv_anim12"),
                    ArchiveReader.crc16("uv_anim13"), ArchiveReader.crc16("uv_anim14"), ArchiveReader.crc16("uv_anim15"),
                    ArchiveReader.crc16("uv_anim16"), ArchiveReader.crc16("uv_anim17"), ArchiveReader.crc16("uv_anim18"),
                    ArchiveReader.crc16("uv_anim19"), ArchiveReader.crc16("uv_anim20"), ArchiveReader.crc16("uv_anim21"),
                    ArchiveReader.crc16("uv_anim22"), ArchiveReader.crc16("uv_anim23"), ArchiveReader.crc16("uv_anim24"),
                    ArchiveReader.crc16("uv_anim25"), ArchiveReader.crc16("uv_anim26"), ArchiveReader.crc16("uv_anim27"),
                    ArchiveReader.crc16("uv_anim28"), ArchiveReader.crc16("uv_anim29"), ArchiveReader.crc16("uv_anim30")
            };
    public Object userData = null;

    public Model()
    {
        this.skeleton = null;
        this.transform = null;
        this.blend = null;
        this.looping = false;
        this.bounds = null;
        this.linked = false;
        this.useRadius = false;
        this.radius = 0.0f;
    }

    // Lazily creates the animation controller on the skeleton
    private void ensureController()
    {
        if (this.blend == null)
        {
            // Used by startAnimation on looping models: the controller is created without a parent
            // and then takes in the skeleton.
            this.blend = new AnimController(null);
            this.blend.absorb(this.skeleton);
        }
    }

    @Override
    public void reset()
    {
        super.reset();
    }

    public final void setPosition(float x, float y, float z)
    {
        this.transform.setPosition(x, y, z);
        // Unless linked to another model, the skeleton is also made active. When bounds come from
        // meshes rather than a radius, its active set is cleared so that MeshNode.setVisible
        // refills it with bounds at the new transform.
        this.skeleton.resume();

        if (!this.linked)
        {
            this.skeleton.setActive(true);

            if (!this.useRadius)
            {
                this.skeleton.activeSet.clear();
            }
        }
    }

    public void play(int animId)
    {
        playLooped(animId, false);
    }

    // Builds a single mesh node under a fresh skeleton
    public final void buildSingle(int nameId, int canRemove, boolean flag)
    {
        // Single-mesh models always count as looping and never use a radius. The mesh gets uv
        // index 0 and receives canRemove as its Records slot.
        this.useRadius = false;
        this.looping = true;
        this.skeleton = new GroupNode(null);
        this.skeleton.setNode(nameId, this);
        this.transform = new TransformNode(null, 0);
        this.transform.markStatic(1);
        this.transform.setParent(this.skeleton);
        MeshNode node = new MeshNode(this.transform);
        node.init(nameId, 0, canRemove, this.looping, this.useRadius, this.skeleton);
    }

    public void playLooped(int animId, boolean looping)
    {
        playWithBlend(animId, looping, 0.0f);
    }

    public void playWithBlend(int animId, boolean looping, float blend)
    {
        buildFromTemplate(animId, looping, blend, 0);
    }

    // Builds the node hierarchy from a cached template; vis_loc bones get no mesh
    public final void buildFromTemplate(int animId, boolean looping, float frames, int canRemove)
    {
        MeshTemplate template = MeshTemplateCache.get(animId);
        this.useRadius = false;

        // A nonzero frames value switches the bounds to a square around the position: useRadius is
        // set and frames becomes the radius. For example, 12.5 gives a 25 by 25 screen rect in
        // refreshBounds.
        if (frames != 0.0f)
        {
            this.useRadius = true;
            this.radius = frames;
        }

        this.looping = looping;
        this.skeleton = new GroupNode(null);
        this.skeleton.setNode(template.rootId, this);

        // Non-looping models get a controller bound to the skeleton now; looping ones are marked
        // for forced rendering and get a controller only later through ensureController.
        if (!this.looping)
        {
            this.blend = new AnimController(this.skeleton);
        }
        else
        {
            this.skeleton.markForceRender();
        }

        TransformNode[] nodes = new TransformNode[template.boneCount];

        for (int i = 0; i < template.boneCount; ++i)
        {
            // Every bone gets a TransformNode named by its name id and built from its template
            // matrix, with the bone index passed along.
            nodes[i] = new TransformNode(null, template.boneNameIds[i]);

            if (!this.looping)
            {
                nodes[i].setMesh(template.boneTransforms[i], i);
            }
            else
            {
                nodes[i].setMesh(template.boneTransforms[i], i);
                nodes[i].markStatic(1);
            }
        }

        // Bone 0 is the root transform and is parented separately here, so the linking loop below
        // skips it through the i > 0 test.
        this.transform = nodes[0];
        this.transform.markStatic(1);

        if (!this.looping)
        {
            this.transform.setParent(this.blend);
        }
        else
        {
            this.transform.setParent(this.skeleton);
        }

        for (int i = 0; i < template.boneCount; ++i)
        {
            if (nodes[i] == null)
            {
                continue;
            }

            int parentIndex = template.boneParents[i];
            // A parent index of -1 attaches the bone to the root transform; otherwise the bone
            // links to that bone's node, e.g. boneParents[3] = 1 puts node 3 under node 1.
            TransformNode parent = (parentIndex == -1) ? this.transform : nodes[parentIndex];

            if (i > 0)
            {
                nodes[i].setParent(parent);
            }

            // Only bones with flag 1 carry a mesh. A flagged bone whose name id matches a
            // visLocIds entry instead has its entry in nodes set to null.
            if (template.boneFlags[i] == 1)
            {
                boolean skip = false;

                for (int k = 0; k < visLocIds.length; ++k)
                {
                    if (template.boneNameIds[i] == visLocIds[k])
                    {
                        nodes[i] = null;
                        skip = true;
                        break;
                    }
                }

                if (!skip)
                {
                    MeshNode mesh = new MeshNode(nodes[i]);
                    // The mesh is keyed by the template's rootId and the bone index, and the bone
                    // kind becomes its Records slot.
                    mesh.init(template.rootId, i, template.boneKinds[i], this.looping, this.useRadius, this.skeleton);

                    if (canRemove == 1)
                    {
                        mesh.markSlotActive();
                    }
                }
            }
        }
    }

    public final void linkTo(Model other)
    {
        // linked is set only after attachTo, so the setPosition inside attachTo still activates
        // the skeleton this once, and later moves skip that step.
        this.attachTo(other.transform);
        this.linked = true;
    }

    public void attachTo(SceneNode parent)
    {
        this.skeleton.setParent(parent);
        // Re-applies the current position so that the skeleton is resumed and, if not linked,
        // activated under its new parent.
        this.setPosition(this.transform.getPositionX(), this.transform.getPositionY(), this.transform.getPositionZ());
    }

    public final void setPositionVector(Vector3 vector)
    {
        this.setPosition(vector.x, vector.y, vector.z);
    }

    public final AnimController getController()
    {
        return this.blend;
    }

    public void translate(float x, float y, float z)
    {
        this.transform.setScale(x, y, z);
        this.skeleton.resume();
    }

    public final void startAnimation(int animId)
    {
        // Looping models may have no controller yet, so one is made first. Non-looping models rely
        // on the controller from buildFromTemplate, so blend must already be set.
        if (this.looping)
        {
            ensureController();
        }

        // Plays from frame 0 with looping on.
        this.blend.play(animId, 0, true);
    }

    public final void startAnimation(int animId, int startFrame, boolean loop)
    {
        if (this.looping)
        {
            ensureController();
        }

        this.blend.play(animId, startFrame, loop);
    }

    public final void setRotation(Vector3 rot)
    {
        this.transform.setRotation(rot);
    }

    public SceneNode getParentNode()
    {
        return this.skeleton.getParent();
    }

    public final void scale(float sx, float sy, float sz)
    {
        this.transform.setRotationValues(sx, sy, sz);
        this.skeleton.resume();
    }

    // Sets the animation to a specific frame
    public final void setFrame(int frame)
    {
        this.blend.setFrame(frame);
    }

    // Updates the screen rect used for QuadNode spatial lookup
    public final void refreshBounds()
    {
        // Only a model attached under a parent gets a screen rect.
        if (this.skeleton.getParent() != null)
        {
            Vector3 pos = this.transform.getPosition();
            int w;
            int h;
            float x;
            float y;

            // E.g. position (100, 50) with radius 10 gives x 90, y 40 and a 20 by 20 rect.
            if (this.useRadius)
            {
                x = pos.x - this.radius;
                y = pos.y - this.radius;
                w = (int) (this.radius * 2.0f);
                h = w;
            }
            else
            {
                // Values 0 and 1 are read as minimum x and y, and values 3 and 4 as maximum x and
                // y. E.g. min x 10 and max x 31 give w 21; integer division halves that to 10, so
                // x is pos.x - 10.
                BoundsData b = this.skeleton.activeSet.getBounds();
                w = (int) (b.values[3] - b.values[0]);
                h = (int) (b.values[4] - b.values[1]);
                x = pos.x - (float) (w / 2);
                y = pos.y - (float) (h / 2);
            }

            if (this.bounds == null)
            {
                // With no camera the rect stays null, and creation is tried again on the next
                // call.
                if (SceneManager.getCamera() != null)
                {
                    this.bounds = new ScreenRect(this, (int) x, (int) y, w, h);
                    SceneManager.getCamera().insert(this.bounds);
                }
            }
            else
            {
                this.bounds.setBounds((int) x, (int) y, w, h);
                QuadNode q = this.bounds.container;
                ScreenRect r = this.bounds;

                // Move the rect up a level once it no longer fits its node
                if (!q.add(r))
                {
                    // At the root node there is no parent, so a rect that no longer fits stays
                    // where it is.
                    if (q.parent != null)
                    {
                        q.remove(r);
                        q.parent.insert(r);
                    }
                }
            }
        }
    }

    // Detaches from the scene tree, remembering the previous parent
    public void detach()
    {
        if (this.skeleton != null)
        {
            this.parentNode = this.skeleton.getParent();
            this.skeleton.setParent(null);
        }

        if (this.bounds != null)
        {
            // The rect is taken out of its quad-tree node and dropped, so the first refreshBounds
            // after reattaching inserts a new one.
            this.bounds.container.remove(this.bounds);
            this.bounds = null;
        }
    }

    public final Vector3 getPosition()
    {
        return this.transform.getPosition();
    }

    public final Vector3 getOffset()
    {
        return this.transform.getRotation();
    }

    public final int getFrame()
    {
        return this.blend == null ? 1 : this.blend.getFramesLeft();
    }

    public final void release()
    {
        if (this.blend != null)
        {
            this.blend.stop();

            // Only looping models, whose controller came from ensureController, have it detached,
            // destroyed and cleared. Non-looping models keep their stopped controller, since their
            // root transform hangs under it.
            if (this.looping)
            {
                this.blend.detach();
                this.blend.destroy();
                this.blend = null;
            }
        }
    }

    @Override
    public void update()
    {
        // Per-frame work runs through the skeleton's tick.
        this.skeleton.tick();
    }
}
