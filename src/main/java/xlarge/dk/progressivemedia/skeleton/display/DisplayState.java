package xlarge.dk.progressivemedia.skeleton.display;

/** Shared static display state. */
public final class DisplayState
{
	/**
	 * Shared by all scenes through static access.
	 */
	public static int sceneCount;

	/** Currently-active WorldMapView reference. */
	public static WorldMapView activeScene;
}
