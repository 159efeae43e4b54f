/*
 * Record of an owner, a page id and a float weight; a new record has owner -1.
 */
package normal.dk.progressivemedia.mesh;

public final class SlotInfo
{
    public int owner;
    public int pageId;
    public float weight;

    public SlotInfo()
    {
        this.owner = -1;
    }
}
