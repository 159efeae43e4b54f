package large.dk.progressivemedia.skeleton.requests;

/**
 * Plain holder for one slot's index, flag byte, x and y position and type.
 */
public final class SlotLayout {
   public int slotIndex;
   public byte flag;
   public int x;
   public int y;
   public int type;
}
