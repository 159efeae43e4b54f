/*
 * Scene node that draws one mesh part. It keeps a matrix copied from the last render or view
 * matrix, a box builder for the part, and the mesh id, part index and slot set by init. init and
 * setVisible merge the transformed box into group bounds. tick adds the part to the mesh batch,
 * and reset queues it to BatchRenderer with the current material modifier.
 */
package normal.dk.progressivemedia.scene;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.math.Matrix2;
import normal.dk.progressivemedia.mesh.BatchRenderer;
import normal.dk.progressivemedia.mesh.MeshCache;
import normal.dk.progressivemedia.mesh.RenderState;
import normal.dk.progressivemedia.engine.scene.SceneNode;

public final class MeshNode extends SceneNode {
    private static int typeId = BundleReader.crc16("FFMeshNode");
    private int meshId;
    private int slot;
    private boolean initialVisible;
    private boolean done;
    private int index = -1;
    BoundingBoxBuilder shape = new BoundingBoxBuilder();
    Matrix2 matrix = new Matrix2();

    public MeshNode(SceneNode parent) {
        super(parent);
    }

    private void mulMatrix(Matrix2 m) {
        matrix.copyFrom(m);
    }

    @Override
    public final int getType() {
        return typeId;
    }

    public final void setSlot(int slot) {
        this.slot = slot;
    }

    /**
     * Takes the part's min and max from MeshCache and merges the box into group.state, so the
     * group bounds exist before any frame; index stays -1 until this runs.
     */
    public final void init(int meshId, int index, int slot, boolean visible, boolean done, GroupContainer group) {
        this.index = index;
        this.meshId = meshId;
        initialVisible = visible;
        this.done = done;
        this.slot = slot;
        matrix = new Matrix2();
        shape.include(MeshCache.getMin(meshId, index), MeshCache.getMax(meshId, index));
        shape.computeTransformed(matrix);
        group.state.merge(shape.getTransformed());
    }

    @Override
    public final void render(Matrix2 m) {
        mulMatrix(m);
    }

    @Override
    public final void release() {
        super.release();
        this.shape = null;
    }

    /**
     * Unless done is set, the box is transformed by the view matrix and merged into each group on
     * SceneManager.groupStack whose state is valid, so enclosing groups grow to cover this part.
     */
    @Override
    public final void setVisible(boolean visible) {
        mulMatrix(SceneManager.getViewMatrix());
        if (!done) {
            if (SceneManager.groupStack.size() > 1) {
                done = false;
            }
            for (int i = 0; i < SceneManager.groupStack.size(); i++) {
                GroupContainer group = (GroupContainer) SceneManager.groupStack.get(i);
                if (null != group && group.state.isValid()) {
                    shape.computeTransformed(matrix);
                    group.state.merge(shape.getTransformed());
                }
            }
        }
        super.setVisible(visible);
    }

    @Override
    public final void tick() {
        MeshCache.addToBatch(meshId, index, matrix);
        super.tick();
    }

    /**
     * slot must be a valid index into RenderState.slots.
     */
    public final void markSlotDirty() {
        int slotIndex = slot;
        RenderState.slots[slotIndex].owner = 1;
    }

    /**
     * With no modifier on the stack, the part is queued with layer -1, zero offsets and enable 0.
     * Otherwise the top modifier supplies the layer and offsets from row 3, columns 0 and 1, of
     * its matrix, and enable becomes 0 when the modifier is disabled.
     */
    @Override
    public final void reset() {
        int enable = 1;
        float offsetX = 0.0f;
        float offsetY = 0.0f;
        int layer = -1;
        if (SceneManager.modifierStack.size() != 0) {
            MaterialModifier modifier = (MaterialModifier) SceneManager.modifierStack.peek();
            layer = modifier.getLayer();
            offsetX = modifier.getMatrix().get(3, 0);
            offsetY = modifier.getMatrix().get(3, enable);
            if (!modifier.enabled) {
                enable = 0;
            }
        } else {
            enable = 0;
        }
        BatchRenderer.queue(meshId, index, slot, matrix, SceneManager.getTopTransform(), layer, offsetX, offsetY, enable);
        // When skipCull is set, box corners are built from this node's matrix multiplied by the
        // top transform.
        if (SceneManager.skipCull) {
            Matrix2 boxMatrix = new Matrix2();
            boxMatrix.copyFrom(matrix);
            boxMatrix.multiply(SceneManager.getTopTransform());
            shape.buildCorners(-16711681, boxMatrix);
        }
        super.reset();
    }
}
