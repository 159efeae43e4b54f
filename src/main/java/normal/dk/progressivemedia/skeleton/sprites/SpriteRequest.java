/*
 * Tracks one positional sound play: either a fixed point or a TransformNode to follow, plus the
 * AudioManager play id that SpriteLoader uses to update its volume.
 */
package normal.dk.progressivemedia.skeleton.sprites;

import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.scene.TransformNode;

public final class SpriteRequest {
    private Vector3 position;
    private TransformNode source;
    public int playId;

    public SpriteRequest(int slotIndex, TransformNode source, float x, float y, float z) {
        this.position = new Vector3(x, y, z);
        this.source = source;
        // The slotIndex argument is not stored; the caller sets playId after playing.
        this.playId = -1;
    }

    /**
     * When a source is set, its position is read on each call, so the request follows it.
     */
    public final Vector3 getPosition() {
        return source != null ? source.getPosition() : position;
    }
}
