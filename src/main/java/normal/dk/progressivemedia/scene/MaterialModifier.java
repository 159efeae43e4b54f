/*
 * A scene node that supplies a transform and layer to the nodes under it, pushing itself on
 * SceneManager's modifier stack while its children are reset. Once Material.addModifier binds it
 * to a Material, getMatrix and getLayer return the material's matrix and slot. Unbound, they
 * return its own localMatrix and layer.
 */
package normal.dk.progressivemedia.scene;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.math.Matrix2;
import normal.dk.progressivemedia.engine.scene.SceneNode;

public final class MaterialModifier extends SceneNode {
    private static int typeId = BundleReader.crc16("FFMaterialModifier");
    public Material modifier;
    public float offsetX;
    public float offsetY;
    public int layer;
    public boolean enabled;
    public Matrix2 localMatrix;

    public MaterialModifier(SceneNode parent) {
        super(null);
        this.layer = -1;
        this.enabled = false;
        this.localMatrix = new Matrix2();
        this.localMatrix.setIdentity();
    }

    @Override
    public final int getType() {
        return typeId;
    }

    public final void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
        // offsetX and offsetY keep only the latest values, while every call also passes the offset
        // to localMatrix.translate.
        this.localMatrix.translate(x, y, 0.0F);
    }

    public final void setLayer(int layer) {
        this.layer = layer;
    }

    public final void setEnabled(boolean enabled) {
        // The argument is stored as the new enabled state.
        this.enabled = enabled;
    }

    @Override
    public final void release() {
        // After release, getMatrix on an unbound modifier returns null.
        this.localMatrix = null;
        if (this.modifier != null) {
            this.modifier = null;
        }

        super.release();
    }

    public final Matrix2 getMatrix() {
        return this.modifier != null ? this.modifier.matrix : this.localMatrix;
    }

    @Override
    public final void reset() {
        // The push and pop bracket the children's reset, so they see this modifier on top of the
        // stack.
        SceneManager.pushModifier(this);
        super.reset();
        SceneManager.popMaterial();
    }

    public final int getLayer() {
        return this.modifier != null ? this.modifier.slot : this.layer;
    }
}
