/*
 * Holds two shared int arrays, null until other code assigns them.
 */
package large.dk.progressivemedia.util;

public final class IntTables {
	
	public static int[] first;
	public static int[] second;

}
