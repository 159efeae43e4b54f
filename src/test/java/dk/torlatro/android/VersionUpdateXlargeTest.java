/*
 * Runs the inherited update test for the xlarge group.
 */
package dk.torlatro.android;

/** The xlarge screen group after an update whose version name has a suffix. */
public class VersionUpdateXlargeTest extends VersionUpdate
{
	public VersionUpdateXlargeTest()
	{
		super("xlarge");
	}
}
