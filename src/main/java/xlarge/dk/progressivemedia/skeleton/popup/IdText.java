/*
 * Mutable pair that ties an integer id to its text.
 */
package xlarge.dk.progressivemedia.skeleton.popup;

public final class IdText
{
  public int id;
  public String text;

  public IdText(int id, String text)
  {
    this.id = id;
    this.text = text;
  }
}
