/*
 * Scene node that offers a translation matrix and an index to its descendants by staying on
 * SceneManager's modifier stack while its subtree updates. The values come from the shared
 * ModifierSet when ModifierSet.attach has linked one, and otherwise from the node's own offset
 * matrix and index.
 */
package large.dk.progressivemedia.scene;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.geometry.Matrix4;
import large.dk.progressivemedia.engine.scene.SceneNode;

public final class ModifierNode extends SceneNode
{
    private static int typeId5;
    public ModifierSet modifierSet;
    public float offsetX;
    public float offsetY;
    public int index;
    public boolean dirty;
    public Matrix4 localMatrix;
    
    public ModifierNode(final SceneNode sceneNode) {
        super(null);
        final int typeId5 = ModifierNode.typeId5;
        this.index = -1;
        this.dirty = false;
        (this.localMatrix = new Matrix4()).setIdentity();
    }
    
    @Override
    public final int getTypeId() {
        return ModifierNode.typeId5;
    }
    
    public final void setOffset(final float offsetX, final float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Changes only the local matrix; while a ModifierSet is attached, getMatrix returns the
        // set's matrix instead.
        this.localMatrix.setTranslation(offsetX, offsetY, 0.0f);
    }
    
    public final void setIndex(final int index) {
        this.index = index;
    }
    
    public final void clearDirty(final boolean b) {
        this.dirty = b;
    }
    
    @Override
    public final void dispose() {
        this.localMatrix = null;
        if (this.modifierSet != null) {
            this.modifierSet = null;
        }
        super.dispose();
    }
    
    @Override
    public final void update() {
        // clearModifiers pops this entry, which keeps the push and the pop balanced around the
        // subtree.
        SceneManager.pushModifier(this);
        super.update();
        SceneManager.clearModifiers();
    }
    
    public final Matrix4 getMatrix() {
        return (this.modifierSet != null) ? this.modifierSet.matrix : this.localMatrix;
    }
    
    public final int getIndex() {
        // A set made by ModifierSet.create reports -1 here.
        return (this.modifierSet != null) ? this.modifierSet.refCount : this.index;
    }
    
    static {
        ModifierNode.typeId5 = ResourceReader.crc16("FFMaterialModifier");
    }
}
