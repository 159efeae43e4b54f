/*
 * Holds FRAME_OFFSET, a mutable static int set to 2 when the class loads.
 */
package normal.dk.progressivemedia.config;

public final class Constants
{

	public static int FRAME_OFFSET;

	static
	{
		Constants.FRAME_OFFSET = 2;
	}

}
