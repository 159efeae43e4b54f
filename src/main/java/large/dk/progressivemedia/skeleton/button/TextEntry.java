package large.dk.progressivemedia.skeleton.button;

/**
 * Pairs a text string with an enabled flag and has no behavior.
 */
public final class TextEntry {
    public String text;
    public boolean enabled;
}
