/*
 * Holds a mutable pair of horizontal and vertical offsets, both starting at zero.
 */
package xlarge.dk.progressivemedia.scene;

public final class Offset
{
	public float offsetX;
	public float offsetY;
	
	public Offset()
	{
		offsetX = 0.0F;
		offsetY = 0.0F;
	}
	
}
