package xlarge.dk.progressivemedia.skeleton;

/**
 * Null-safe string comparator utility.
 * Handles null strings by treating them as less than non-null strings.
 */
final public class NullSafeComparator
{
    /**
     * Compares two strings, treating null as less than any non-null string.
     * 
     * @param a First string.
     * @param b Second string.
     * @return Negative if a is less than b, positive if a is greater, zero if equal.
     */
    public static int compare(String a, String b)
    {
        // When both are null, the result is 0, so null is reported as equal
        // to itself.
        if (a == null)
            return b == null ? 0 : -1;
        if (b == null)
            return 1;
        return a.compareTo(b);
    }
}
