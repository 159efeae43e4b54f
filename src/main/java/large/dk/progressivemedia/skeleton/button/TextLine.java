/*
 * Pairs one TextBlock line's text with the measured size TextBlock keeps in width.
 */
package large.dk.progressivemedia.skeleton.button;

public final class TextLine {

    public String text;
    public int width;

    public TextLine()
    {
        text = null;
        width = 0;
    }
}
