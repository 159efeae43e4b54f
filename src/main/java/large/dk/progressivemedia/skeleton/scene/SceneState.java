/*
 * Static page number and active map view shared across the scene code.
 */
package large.dk.progressivemedia.skeleton.scene;

public final class SceneState
{

    public static int currentPage;
    public static MapLayer activeView;
}
