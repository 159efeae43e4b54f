/*
 * Holds two public static int arrays, which stay null until some caller assigns them.
 */
package xlarge.dk.progressivemedia.util;

public final class LookupTables
{
	public static int[] primaryTable;
	public static int[] secondaryTable;
}
