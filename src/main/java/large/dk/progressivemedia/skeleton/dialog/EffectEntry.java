/*
 * A plain mutable record with no behaviour; its owner both sets and reads all of its public
 * fields.
 */
package large.dk.progressivemedia.skeleton.dialog;

/**
 * One pending reward effect of EffectManager: it moves from its projected start point toward a
 * score target and, once elapsed reaches duration (ms), its amount is credited according to kind.
 */
final class EffectEntry {
    public int spriteId;
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public int elapsed;
    public int duration;
    public int kind;
    public int amount;
    public int flags;
}
