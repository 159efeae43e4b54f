/*
 * Holds one key=value entry: key before the first '=', res after it.
 */
package xlarge.dk.progressivemedia.skeleton.ipsp;

public class SimpleParseItem
{
	public String key;
	public String res;

}
