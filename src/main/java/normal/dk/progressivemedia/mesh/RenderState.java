/*
 * Holds one static array of SlotInfo records for shared use.
 */
package normal.dk.progressivemedia.mesh;

public final class RenderState
{
    public static SlotInfo[] slots;
}
