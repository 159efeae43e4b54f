/*
 * Plain holder of a weight, a use count and an index starting at -1.
 */
package large.dk.progressivemedia.mesh;

public final class Slot {

    public float weight;
    public int uses;
    public int slotIndex = -1;
}
