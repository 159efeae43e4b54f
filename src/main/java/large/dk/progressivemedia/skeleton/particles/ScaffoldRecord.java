package large.dk.progressivemedia.skeleton.particles;

/**
 * A plain record with a label, an enabled flag, a row and column count, and the seconds left and
 * type of a building countdown.
 */
public final class ScaffoldRecord
{
  public String label;
  public boolean enabled;
  public int rows;
  public int cols;
  public int secondsLeft;
  public int type;
}
