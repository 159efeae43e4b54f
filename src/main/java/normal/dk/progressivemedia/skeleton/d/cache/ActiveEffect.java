/*
 * Package-private class with public fields and no methods, so only code in the cache package uses
 * it. Each instance holds one effect's state and no link to any other.
 */
package normal.dk.progressivemedia.skeleton.d.cache;

/**
 * One pending reward effect of EffectQueue: its sprite moves from the projected start point toward
 * a MenuScreen text position and, once elapsed reaches duration, value is credited according to
 * kind.
 */
final class ActiveEffect {
    public int spriteId;
    public float startX;
    public float startY;
    public float targetX;
    public float targetY;
    public int elapsed;
    public int duration;
    public int kind;
    public int value;
    public int extra;
}
