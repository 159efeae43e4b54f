/*
 * Queues reward effects and pays each one out when its timer runs out. addEffect records a
 * screen-space start projected from a 3D point and an end at one of three GameScreen text
 * positions chosen by kind, with a duration of 500. Each updateEffects call first settles finished
 * entries, then advances the rest by GameMain.effectiveDelta. effects must be set before addEffect
 * is called, while updateEffects skips a null list.
 */
package large.dk.progressivemedia.skeleton.dialog;

import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.sound.SoundManager;

public final class EffectManager {

    public static ObjectList effects;

    // Update all effects
    public static void updateEffects() {
        if (effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                EffectEntry effect = (EffectEntry) effects.get(i);
                // An entry that reached its duration on an earlier update plays sound slot 129 and
                // applies its amount by kind, then is removed. A kind outside 1 to 3 is removed
                // with no reward.
                if (effect.elapsed >= effect.duration) {
                    SoundManager.loadSlot(129);
                    switch (effect.kind) {
                        case 1:
                            Progression.addMoney(effect.amount);
                            break;
                        case 2:
                            Progression.addXpChecked(effect.amount, false);
                            break;
                        case 3:
                            Progression.addMoneyChecked(effect.amount, false);
                            break;
                    }
                    // i-- keeps the loop on this index, which after removal holds the next entry.
                    effects.removeAt(i--);
                }
            }
            for (int i = 0; i < effects.size(); i++) {
                EffectEntry effect = (EffectEntry) effects.get(i);
                // Elapsed is clamped to the duration. With a delta of 16 it reaches 500 on the
                // 32nd update and is paid out on the 33rd.
                effect.elapsed += GameMain.effectiveDelta;
                if (effect.elapsed > effect.duration) {
                    effect.elapsed = effect.duration;
                }
            }
        }
    }

    // Add new effect
    public static void addEffect(float srcX, float srcY, float srcZ, int kind, int amount, int flags, int extra) {
        EffectEntry effect = new EffectEntry();

        // Set effect properties based on kind
        switch (kind) {
            case 1:
                effect.spriteId = 1287;
                Vector2 target1 = GameScreen.getTextA();
                effect.endX = target1.x;
                effect.endY = target1.y;
                break;
            case 2:
                effect.spriteId = 1286;
                Vector2 target2 = GameScreen.getTextB();
                effect.endX = target2.x;
                effect.endY = target2.y;
                break;
            case 3:
                effect.spriteId = 1288;
                Vector2 target3 = GameScreen.getTextC();
                effect.endX = target3.x;
                effect.endY = target3.y;
                break;
        }

        // Convert source coordinates to screen space
        Vector2 screenCoords = CommonUtils.projectToScreen(srcX, srcY, srcZ);

        // Initialize effect properties
        effect.startX = screenCoords.x;
        effect.startY = screenCoords.y;
        effect.elapsed = 0;
        effect.kind = kind;
        effect.amount = amount;
        effect.duration = 500;
        effect.flags = flags;

        effects.push(effect);
    }
}
