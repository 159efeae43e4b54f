package large.dk.progressivemedia.skeleton.particles;

/**
 * A plain record with a label, an enabled flag and a row and column count.
 */
public final class ScaffoldRecord
{
  public String label;
  public boolean enabled;
  public int rows;
  public int cols;
}
