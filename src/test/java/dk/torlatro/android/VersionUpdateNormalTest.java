/*
 * Runs the inherited update test for the normal group.
 */
package dk.torlatro.android;

/** The normal screen group after an update whose version name has a suffix. */
public class VersionUpdateNormalTest extends VersionUpdate
{
	public VersionUpdateNormalTest()
	{
		super("normal");
	}
}
