/*
 * Runs the inherited update test for the large group.
 */
package dk.torlatro.android;

/** The large screen group after an update whose version name has a suffix. */
public class VersionUpdateLargeTest extends VersionUpdate
{
	public VersionUpdateLargeTest()
	{
		super("large");
	}
}
