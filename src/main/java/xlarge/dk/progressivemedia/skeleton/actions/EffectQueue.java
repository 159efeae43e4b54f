/*
 * Keeps a shared list of short-lived effects that fly from a world point toward a HUD spot and
 * apply a reward when their time is up. addEffect projects the world position to the screen, takes
 * its target spot from GameHud according to kind, and pushes the effect with a duration of 500.
 * updateEffects runs once per frame. It first applies and removes every effect whose elapsed time
 * has reached its duration, then advances the rest by the frame delta. effects must be assigned
 * before addEffect is called, because addEffect pushes onto it without a null check.
 */
package xlarge.dk.progressivemedia.skeleton.actions;

import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;

public final class EffectQueue {
   public static ObjectList effects;

   public static void updateEffects() {
      if (effects != null) {
         int index = 0;

         // finished effects are applied and removed first, then the remaining ones advance
         while (true) {
            if (index >= effects.size()) {
               // Second pass: the list now holds only effects that are still running.
               index = 0;

               while (true) {
                  if (index >= effects.size()) {
                     return;
                  }

                  QueuedEffect active = (QueuedEffect)effects.get(index);
                  active.elapsed += GameMain.frameDelta;
                  // Clamping keeps elapsed at most duration. For example, with duration 500,
                  // elapsed 480 and delta 40, the sum 520 becomes 500. The first pass of the next
                  // update then sees elapsed >= duration and applies the effect.
                  if (active.elapsed > active.duration) {
                     active.elapsed = active.duration;
                  }

                  ++index;
               }
            }

            QueuedEffect effect = (QueuedEffect)effects.get(index);
            if (effect.elapsed >= effect.duration) {
               TileManager.loadTile(129);
               // Kinds 1, 2 and 3 each feed amount to a different Progression call. Any other kind
               // is removed without a reward.
               switch(effect.kind) {
               case 1:
                  Progression.addProgress(effect.amount);
                  break;
               case 2:
                  Progression.addPointsOrDeduct(effect.amount, false);
                  break;
               case 3:
                  Progression.addBonus(effect.amount, false);
               }

               effects.removeAt(index);
               // Decrementing cancels the ++index below, so the same slot is checked again after
               // removeAt.
               --index;
            }

            ++index;
         }
      }

   }

   public static void addEffect(float x, float y, float z, int kind, int amount, int extra, int reserved) {
      QueuedEffect effect = new QueuedEffect();
      // kind picks the sound id and the HUD target. For any other kind both keep their defaults.
      switch(kind) {
      case 1:
         effect.soundId = 1287;
         Vector2 timerPos = GameHud.getTimerPosition();
         effect.targetX = timerPos.x;
         effect.targetY = timerPos.y;
         break;
      case 2:
         effect.soundId = 1286;
         Vector2 coinPos = GameHud.getCoinPosition();
         effect.targetX = coinPos.x;
         effect.targetY = coinPos.y;
         break;
      case 3:
         effect.soundId = 1288;
         Vector2 bonusPos = GameHud.getBonusPosition();
         effect.targetX = bonusPos.x;
         effect.targetY = bonusPos.y;
      }

      Vector2 screenPos = MathUtils.worldToScreen(x, y, z);
      effect.startX = screenPos.x;
      effect.startY = screenPos.y;
      effect.elapsed = 0;
      effect.kind = kind;
      effect.amount = amount;
      // Measured in the same units as GameMain.frameDelta, which updateEffects adds to elapsed.
      effect.duration = 500;
      effect.extra = extra;
      effects.push(effect);
   }
}
