/*
 * Holds static map state shared across the program: a counter and the current MapRenderer, which
 * stays null until some code assigns it.
 */
package normal.dk.progressivemedia.skeleton.map;

public final class SceneState {

    public static int nextId = 0;
    public static MapRenderer currentScene = null;
    

}
