/*
 * Plain mutable holder pairing an integer code with a text value.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

public final class ResultHolder
{
  public int code;
  public String text;
}
