/*
 * Pairs an int value with a text string in public fields.
 */
package normal.dk.progressivemedia.skeleton.friends.widgets;

public final class TaggedText {

    public int value;
    public String text;

    public TaggedText(int _value, String _text) {
        this.value = _value;
        this.text = _text;
    }
}
