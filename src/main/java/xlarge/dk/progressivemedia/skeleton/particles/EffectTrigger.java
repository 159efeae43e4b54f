/*
 * A component attached to the anchor model's parent node; on reset it reads the anchor's current
 * world position and passes it, with spriteId, to TileManager.requestTile.
 */
package xlarge.dk.progressivemedia.skeleton.particles;

import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.Component;
import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;

public final class EffectTrigger extends Component {
    private int spriteId;
    Model anchor;

    public EffectTrigger(int spriteId, Model anchor) {
        // The anchor must be non-null, because it is dereferenced here before any field is set.
        super(anchor.getParentNode());
        this.spriteId = spriteId;
        this.anchor = anchor;
    }

    @Override
    public final void reset() {
        Vector3 _temp = anchor.getWorldPosition();
        TileManager.requestTile(true, spriteId, _temp.x, _temp.y, _temp.z);
    }
}
