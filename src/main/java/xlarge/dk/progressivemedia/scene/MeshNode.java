/*
 * Scene node for one mesh piece, keyed by a mesh index and a uv (bone) index into MeshCache. init
 * reads the piece's min and max bounds from MeshCache, transforms them and grows the owning
 * group's active set by the result. During traversal, render and setVisible copy SceneManager's
 * current top transform into offsetMatrix. update then appends the piece to MeshCache with that
 * matrix, and tick enqueues it into MeshBatch with the top material modifier's index and texture
 * offset. slot picks an entry in Records, which markSlotActive flags.
 */
package xlarge.dk.progressivemedia.scene;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.math.Matrix4;
import xlarge.dk.progressivemedia.gfx.cache.MeshBatch;
import xlarge.dk.progressivemedia.gfx.cache.MeshCache;
import xlarge.dk.progressivemedia.gfx.cache.Records;

public final class MeshNode extends SceneNode
{
    /**
     * Type id shared by all MeshNode instances, a crc16 of the class tag, returned by getTypeId.
     */
    private static int typeId14 = ArchiveReader.crc16("FFMeshNode");
    private int meshIndex;
    private int slot;
    private boolean looping;
    private boolean animated;
    private int uvIndex;
    BoundingBox bounds;
    Matrix4 offsetMatrix;

    public MeshNode(SceneNode parent)
    {
        super(parent);
        // -1 marks a node that init has not yet given a uv index.
        this.uvIndex = -1;
        this.bounds = new BoundingBox();
        this.offsetMatrix = new Matrix4();
    }

    private void copyOffset(Matrix4 source)
    {
        this.offsetMatrix.set(source);
    }

    @Override
    public final int getTypeId()
    {
        return typeId14;
    }

    public final void setSlot(int newSlot)
    {
        this.slot = newSlot;
    }

    public final void init(int meshIdx, int uvIdx, int slotIdx, boolean loop, boolean anim, GroupNode owner)
    {
        this.uvIndex = uvIdx;
        this.meshIndex = meshIdx;
        this.looping = loop;
        this.animated = anim;
        this.slot = slotIdx;
        // init replaces the offset matrix with a newly constructed one, so the bounds below are
        // transformed by that matrix rather than by any offset copied earlier.
        this.offsetMatrix = new Matrix4();
        this.bounds.setFromPoints(MeshCache.getMinBound(meshIdx, uvIdx), MeshCache.getMaxBound(meshIdx, uvIdx));
        this.bounds.transformBy(this.offsetMatrix);
        // The owner's active set gathers the transformed bounds of each mesh initialised under it,
        // and Model.refreshBounds later reads it to size the screen rect.
        owner.activeSet.expandBy(this.bounds.getTransformedBounds());
    }

    @Override
    public final void render(Matrix4 source)
    {
        copyOffset(source);
    }

    @Override
    public final void destroy()
    {
        super.destroy();
        this.bounds = null;
    }

    // Refreshes the bounds of every group whose bounds need rebuilding
    @Override
    public final void setVisible(boolean visible)
    {
        // The offset is taken before the bounds are used, so any expansion below reflects the
        // node's current placement; animated pieces skip the bounds refresh entirely.
        copyOffset(SceneManager.getTopTransform());

        if (!this.animated)
        {
            if (SceneManager.groups.size() > 1)
            {
                this.animated = false;
            }

            for (int i = 0; i < SceneManager.groups.size(); i++)
            {
                GroupNode group = (GroupNode) SceneManager.groups.get(i);

                if (group != null)
                {
                    // Only groups whose active set is empty are expanded, so a group is refilled
                    // after its set was cleared (as Model.setPosition does when not using a
                    // radius) and left alone otherwise.
                    if (group.activeSet.isEmpty())
                    {
                        this.bounds.transformBy(this.offsetMatrix);
                        group.activeSet.expandBy(this.bounds.getTransformedBounds());
                    }
                }
            }
        }

        super.setVisible(visible);
    }

    @Override
    public final void update()
    {
        // offsetMatrix holds whatever transform render or setVisible copied last, so those must
        // run before update for the appended piece to sit in the right place.
        MeshCache.appendTo(this.meshIndex, this.uvIndex, this.offsetMatrix);
        super.update();
    }

    public final void markSlotActive()
    {
        int si = this.slot;
        // Model.buildFromTemplate calls this only when its canRemove argument is 1.
        Records.entries[si].sampleIndex = 1;
    }

    // Enqueues this mesh piece into the batch system with the current material and transform
    @Override
    public final void tick()
    {
        // Defaults used when no material modifier is on the stack: index -1, zero texture offset
        // and dirty flag 0.
        int matIndex = -1;
        float texU = 0.0f;
        float texV = 0.0f;
        int dirtyFlag = 0;

        if (SceneManager.modifiers.size() != 0)
        {
            MaterialModifier mod = (MaterialModifier) SceneManager.modifiers.peek();
            matIndex = mod.getIndex();
            // Elements (3,0) and (3,1) of the top modifier's transform serve as the texture offset
            // u and v.
            texU = mod.getTransform().get(3, 0);
            texV = mod.getTransform().get(3, 1);
            dirtyFlag = mod.dirty ? 1 : 0;
        }

        MeshBatch.enqueue(this.meshIndex, this.uvIndex, this.slot, this.offsetMatrix, SceneManager.getTopLocalTransform(), matIndex, texU, texV, dirtyFlag);

        // While paused, the bounds edges are computed with the full transform, a copy of
        // offsetMatrix premultiplied by the top local transform, so offsetMatrix itself is left
        // unchanged.
        if (SceneManager.paused)
        {
            Matrix4 debugTransform = new Matrix4();
            debugTransform.set(this.offsetMatrix);
            debugTransform.premultiply(SceneManager.getTopLocalTransform());
            this.bounds.computeEdges(-16711681, debugTransform);
        }

        super.tick();
    }
}
