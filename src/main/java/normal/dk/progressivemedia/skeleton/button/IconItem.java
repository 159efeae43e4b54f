/*
 * Tree node drawn from the image `imageId` in `TextureManager`, with its unscaled size taken from
 * that image. Screen position subtracts the image origin from the local position, so
 * `localX`/`localY` mark the image's anchor point, and `getAnchorX`/`getAnchorY` report that same
 * origin. Reported size and drawing both use the accumulated 16.16 scales from
 * `getTotalScaleX`/`getTotalScaleY`. `updateTree` adds two image-based hit checks on top of
 * `Node`'s result, each with its own optional sound.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.util.FixedPoint;

public final class IconItem extends Node {
    private int imageId;
    private boolean autoSize;

    public IconItem(int imageId, int x, int y) {
        // Width and height are set once from the image passed here; `setImageId` later swaps the
        // drawn image but leaves these sizes as they were.
        super(x, y,
                normal.dk.progressivemedia.font.TextureManager.getWidth(imageId), normal.dk.progressivemedia.font.TextureManager.getHeight(imageId));
        this.imageId = imageId;
        autoSize = true;
    }

    public IconItem(int imageId, int x, int y, boolean autoSize) {
        super(x, y,
                normal.dk.progressivemedia.font.TextureManager.getWidth(imageId), normal.dk.progressivemedia.font.TextureManager.getHeight(imageId));
        this.imageId = imageId;
        this.autoSize = false;
    }

    @Override
    public final int getScreenX() {
        // Recurses up the parent chain, so the result is the sum of every ancestor's offset; a
        // root node starts from 0.
        Node parent = this.parent;
        int sx = parent != null ? parent.getScreenX() : 0;
        sx += localX - normal.dk.progressivemedia.font.TextureManager.getOriginX(imageId);
        return sx;
    }

    @Override
    public final int getScreenY() {
        Node parent = this.parent;
        int sy = parent != null ? parent.getScreenY() : 0;
        sy += localY - normal.dk.progressivemedia.font.TextureManager.getOriginY(imageId);
        return sy;
    }

    @Override
    public final int getWidth() {
        // The scale is 16.16 fixed point with 65536 as unity, so a total scale of 32768 reports
        // half the stored width.
        return FixedPoint.multiply(width, getTotalScaleX());
    }

    @Override
    public final int getHeight() {
        return FixedPoint.multiply(height, getTotalScaleY());
    }

    public final void setImageId(int imageId) {
        this.imageId = imageId;
    }

    @Override
    public final int updateTree() {
        int hit = super.updateTree();
        // The extra hit tests run only when the base result is one of these two values.
        // `containsPoint` is tried before `hitTest`, so the first check wins when both match. A
        // `colorKeys` entry of -1 means no sound, and the matching `colors` entry replaces the
        // result.
        if (hit == 16777214 || hit == 16777215) {
            if (containsPoint(imageId, 0)) {
                if (colorKeys[0] != -1) {
                    normal.dk.progressivemedia.skeleton.sprites.SpriteLoader.playSound(colorKeys[0]);
                }
                hit = colors[0];
            } else if (hitTest(imageId, 4)) {
                if (colorKeys[1] != -1) {
                    normal.dk.progressivemedia.skeleton.sprites.SpriteLoader.playSound(colorKeys[1]);
                }
                hit = colors[1];
            }
        }
        return hit;
    }

    @Override
    public final void update() {
        int x = getScreenX();
        int y = getScreenY();
        // `getScreenX`/`getScreenY` subtracted the origin; adding it back here draws the image
        // with its corner at the local position instead of centred on its anchor.
        if (autoSize == false) {
            x += normal.dk.progressivemedia.font.TextureManager.getOriginX(imageId);
            y += normal.dk.progressivemedia.font.TextureManager.getOriginY(imageId);
        }
        normal.dk.progressivemedia.font.TextureManager.drawFrameScaledXY(imageId, x, y, getTotalScaleX(), getTotalScaleY());
        super.update();
    }

    @Override
    public final int getAnchorX() {
        return normal.dk.progressivemedia.font.TextureManager.getOriginX(imageId);
    }

    @Override
    public final int getAnchorY() {
        return normal.dk.progressivemedia.font.TextureManager.getOriginY(imageId);
    }
}
