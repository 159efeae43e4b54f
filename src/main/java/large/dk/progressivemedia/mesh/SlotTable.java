package large.dk.progressivemedia.mesh;

public final class SlotTable {

    /** Array of individual {@link Slot} entries. */
    public static Slot[] slots;
}
