/*
 * Plain holder of a sprite's name, width, height and visibility.
 */
package normal.dk.progressivemedia.skeleton.effects;

public final class SpriteInfo {
    public String name;
    public int width;
    public int height;
    public boolean visible;
}
