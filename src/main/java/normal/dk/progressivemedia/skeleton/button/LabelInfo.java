/*
 * Plain holder pairing label text with a highlighted flag.
 */
package normal.dk.progressivemedia.skeleton.button;

public final class LabelInfo
{
    public boolean highlighted;
    public String text;
}
