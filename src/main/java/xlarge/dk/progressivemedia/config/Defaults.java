/*
 * Holds one mutable static setting, a default count starting at two.
 */
package xlarge.dk.progressivemedia.config;

public final class Defaults
{
	public static int defaultCount = 2;

	public Defaults() {
	}
}
