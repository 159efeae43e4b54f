/*
 * Tracks one positional sound: getPosition follows the owner Bone's translation when one is given,
 * otherwise the fixed coordinates, and slotId holds the play handle that requestInternal assigns
 * after construction.
 */
package large.dk.progressivemedia.skeleton.sound;

import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.scene.Bone;

public final class SoundRequest
{
    private Vector3 position;
    private Bone owner;
    public int slotId;

    public SoundRequest(final int slotId, final Bone owner, final float x, final float y, final float z) {
        this.position = new Vector3(x, y, z);
        this.owner = owner;
        this.slotId = -1;
    }

    public final Vector3 getPosition() {
        if (this.owner != null) {
            return this.owner.getTranslation();
        }
        return this.position;
    }
}
