package large.dk.progressivemedia.skeleton.ipsp;

/**
 * Pairs a number with a text value.
 */
final class IntStringPair
{
    public int number;
    public String text;
}
