/*
 * A plain record that EffectQueue sets and advances directly; it compares elapsed with duration to
 * decide when amount is applied.
 */
package xlarge.dk.progressivemedia.skeleton.actions;

/**
 * One effect in EffectQueue: it flies from its projected start point toward a HUD target and,
 * once elapsed reaches duration (ms), its amount is applied according to kind.
 */
final class QueuedEffect {
   public int soundId;
   public float startX;
   public float startY;
   public float targetX;
   public float targetY;
   public int elapsed;
   public int duration;
   public int kind;
   public int amount;
   public int extra;
}
