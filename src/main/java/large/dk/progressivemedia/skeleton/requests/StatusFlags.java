package large.dk.progressivemedia.skeleton.requests;

/**
 * Plain holder for open and locked flags together with a level number.
 */
public final class StatusFlags {
   public boolean isOpen;
   public boolean isLocked;
   public int level;
}
