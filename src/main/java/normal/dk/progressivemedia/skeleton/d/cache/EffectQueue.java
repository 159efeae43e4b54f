/*
 * Animates rewards that fly from a world point to a menu position and grants each reward when its
 * flight ends. addEffect projects the world point to the screen, picks a sprite and target by
 * kind, and appends an effect with a 500-unit duration to the shared static effects list. Each
 * update call first pays out and removes every effect whose elapsed time has reached its duration,
 * then advances the remaining ones by GameMain.activeDelta. The list must be assigned before
 * addEffect runs.
 */
package normal.dk.progressivemedia.skeleton.d.cache;

import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.Point2;

public final class EffectQueue
{
    public static ObjectList effects;

    public static void update()
    {
        int start = 0;
        if (effects != null) {
            // Apply and remove finished effects
            for (int index = 0; index < effects.size(); index++) {
                ActiveEffect effect = (ActiveEffect)effects.get(index);
                if (effect.elapsed >= effect.duration) {
                    SpriteLoader.playSound(129);
                    // Kinds without a case here are removed without any payout.
                    switch (effect.kind) {
                        case 1:
                            GameProgress.addProgress(effect.value);
                            break;
                        case 2:
                            GameProgress.awardCash(effect.value, false);
                            break;
                        case 3:
                            GameProgress.addSuperTickets(effect.value, false);
                            break;
                    }
                    effects.removeAt(index);
                    index--;
                }
            }
            // Advance the remaining ones, clamped to their duration
            for (; start < effects.size(); start++) {
                ActiveEffect effect = (ActiveEffect)effects.get(start);
                // The delta is cast to int, so elapsed 490 plus 16.7 becomes 506, which the clamp
                // then sets to 500. An effect that reaches its duration here is paid out by the
                // next update call.
                effect.elapsed = (int)(effect.elapsed + GameMain.activeDelta);
                if (effect.elapsed > effect.duration) {
                    effect.elapsed = effect.duration;
                }
            }
        }
    }

    /**
     * Kind 1, 2 or 3 selects the sprite and the HUD target. For any other kind the sprite and
     * target fields are left unset. The last parameter is never read.
     */
    public static void addEffect(float mapX, float mapY, float height, int kind, int value, int extra, int unused)
    {
        ActiveEffect effect = new ActiveEffect();
        switch (kind) {
            case 1:
                effect.spriteId = 1287;
                Point2 point = MenuScreen.getCountTextPosition();
                effect.targetX = point.x;
                effect.targetY = point.y;
                break;
            case 2:
                effect.spriteId = 1286;
                Point2 point2 = MenuScreen.getTensDigitPosition();
                effect.targetX = point2.x;
                effect.targetY = point2.y;
                break;
            case 3:
                effect.spriteId = 1288;
                Point2 point3 = MenuScreen.getScoreTextPosition();
                effect.targetX = point3.x;
                effect.targetY = point3.y;
                break;
        }
        Point2 screen = GameUtils.worldToScreen(mapX, mapY, height);
        effect.startX = screen.x;
        effect.startY = screen.y;
        effect.elapsed = 0;
        effect.kind = kind;
        effect.value = value;
        effect.duration = 500;
        effect.extra = extra;
        effects.add(effect);
    }
}
