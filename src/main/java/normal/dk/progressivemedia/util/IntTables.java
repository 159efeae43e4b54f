/*
 * Holds two shared static int arrays, which stay null until other code assigns them.
 */
package normal.dk.progressivemedia.util;

public final class IntTables
{

    public IntTables()
    {
    }

    public static int primaryTable[];
    public static int secondaryTable[];
}
