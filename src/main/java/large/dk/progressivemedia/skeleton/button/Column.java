/*
 * Draws one texture region as a scene node. The constructors record the image id, an anchor offset
 * and the frame size. tickChildren then places the image using the texture's own offset, the
 * anchor and a pivot, each scaled by the combined scale, and draws the children over it. fromId
 * builds preset frames for a fixed set of panel ids and returns null for any other id.
 */
package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

public final class Column extends SceneNode {

    int imageId;
    int anchorX;
    int anchorY;
    float pivotX;
    float pivotY;
    /**
     * Passed to every draw call in tickChildren; starts fully opaque.
     */
    int alpha = 255;

    public Column(int imageId, int x, int y) {
        super(x, y, TextureManager.getWidth(imageId),
                TextureManager.getHeight(imageId));

        setFrame(imageId, 0, 0, TextureManager.getWidth(imageId),
                TextureManager.getHeight(imageId));
    }

    /**
     * The node always starts at 0,0 with the frame size; the x and y arguments are not applied.
     */
    private Column(int imageId, int x, int y, int offsetX, int offsetY, int frameW, int frameH) {
        super(0, 0, frameW, frameH);

        setFrame(imageId, offsetX, offsetY, frameW, frameH);
    }

    /**
     * Any id not listed here returns null, so callers must check the result before using it.
     */
    public static Column fromId(int panelId) {
        switch (panelId) {
            case 305:
                return new Column(305, 0, 0, 0, 0, 39, 29);
            case 291:
                return new Column(291, 0, 0, 0, 0, 46, 46);
            case 294:
                return new Column(294, 0, 0, 5, 7, 25, 20);
            case 290:
                return new Column(290, 0, 0, 0, 0, 43, 32);
            case 293:
                return new Column(293, 0, 0, 0, 2, 22, 11);
            case 292:
                return new Column(292, 0, 0, 0, 0, 27, 27);
        }
        return null;
    }
    private void setAnchorAndSize(int offsetX, int offsetY, int frameW, int frameH) {
        this.anchorX = offsetX;
        this.anchorY = offsetY;
        super.setWidth(frameW);
        super.setHeight(frameH);
    }

    /**
     * The first call sets the full texture size and the second overwrites it at once with the
     * requested frame, so only the frame values remain.
     */
    private void setFrame(int imageId, int offsetX, int offsetY, int frameW, int frameH) {
        this.imageId = imageId;

        setAnchorAndSize(0, 0, TextureManager.getWidth(imageId), TextureManager.getHeight(imageId));
        setAnchorAndSize(offsetX, offsetY, frameW, frameH);
    }

    public final void setPivot(float x, float y) {
        // Sets the pivot as fractions of the frame width and height.
        pivotX = x;
        pivotY = y;
    }

    @Override
    public final void tickChildren() {
        int absoluteX = getAbsoluteX();
        int absoluteY = getAbsoluteY();

        // The draw position adds the texture offset, subtracts the frame anchor, then subtracts
        // the pivot, with each value scaled. Each anchor is scaled by the scale of its own axis.
        final int drawX = absoluteX
                + CommonUtils.fixedPointLimit(TextureManager.getOffsetX(imageId), getCombinedScaleX())
                - CommonUtils.fixedPointLimit(anchorX, getCombinedScaleX())
                - getAbsoluteLeftPivoted();
        final int drawY = absoluteY
                + CommonUtils.fixedPointLimit(TextureManager.getOffsetY(imageId), getCombinedScaleY())
                - CommonUtils.fixedPointLimit(anchorY, getCombinedScaleY())
                - getAbsoluteTopPivoted();

        TextureManager.draw(imageId, drawX, drawY, false, 0,
                alpha, getCombinedScaleX(), getCombinedScaleY());

        super.tickChildren();
    }

    @Override
    public final int getAbsoluteLeftPivoted() {
        // The pivot fraction times the unscaled width is scaled afterwards; e.g. pivotX 0.5 and
        // width 40 give 20 before scaling. tickChildren subtracts it so the pivot point lands on
        // the node position.
        return CommonUtils.fixedPointLimit((int) (pivotX * getWidth()), getCombinedScaleX());
    }

    @Override
    public final int getAbsoluteTopPivoted() {
        return CommonUtils.fixedPointLimit((int) (pivotY * getHeight()), getCombinedScaleY());
    }

}
