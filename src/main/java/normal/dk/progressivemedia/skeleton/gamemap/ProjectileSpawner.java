/*
 * Creates bursts of Projectile instances in one shared list and drives them each frame. spawnBurst
 * credits xp or money for types 1 and 2 up front, splits the amount across count moving
 * projectiles and adds type 4 decorations. updateAll steps each projectile, removes finished ones,
 * and captures one near the gesture tracker's secondary point, queueing an effect with its type
 * and payload. clearAll disposes of the projectiles and empties the list.
 */
package normal.dk.progressivemedia.skeleton.gamemap;

import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.d.cache.EffectQueue;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.Point2;
import normal.dk.progressivemedia.util.FixedPoint;

public final class ProjectileSpawner {
    /**
     * Stays null until addProjectile first creates it, so the methods that read it check for null.
     */
    public static ObjectList projectiles;

    public static void clearAll() {
        if (projectiles != null) {
            for (int i = 0; i < projectiles.size(); ++i) {
                ((Projectile)projectiles.get(i)).dispose();
            }
            projectiles.clear();
        }
    }

    public static void spawn(Vector3 origin, int count, int type, int amount) {
        // Uses vertical launch speeds from 25 to 40 and keeps the floor clamp.
        ProjectileSpawner.spawnBurst(origin, count, type, amount, 25, 40, false);
    }

    /**
     * Spawns a burst of projectiles:
     * - type 1 and type 2 amounts are granted right away
     * - count projectiles share amount, the first one also takes the remainder
     * - decoration projectiles (type 4) are added, their number depending on Logger's
     *   capacity and fill ratio
     */
    public static void spawnBurst(Vector3 origin, int count, int type, int amount, int minZ, int maxZ, boolean skipFloor) {
        if (type == 1) {
            if (amount > 0) {
                GameProgress.addXp(amount);
            }
        } else if (type == 2 && amount > 0) {
            GameProgress.addMoney(amount);
        }
        if (count > 0) {
            // The count > 0 guard keeps this from dividing by zero; amount 10 over 3 projectiles
            // gives payloads 4, 3 and 3.
            int base = amount / count;
            int remainder = amount % count;
            for (int i = 0; i < count; ++i) {
                int payload = i == 0 ? base + remainder : base;
                // Horizontal speeds are in tenths: x runs from 0 to 11, and y runs from -11 to -4
                // when x is under 4, else from -11 to 0. This keeps at least one horizontal part
                // at 4 or more, well above the 0.1 rest tolerance in Projectile.update.
                int vx = GameUtils.randomRange(0, 110);
                int vy = vx < 40 ? GameUtils.randomRange(-110, -40) : GameUtils.randomRange(-110, 0);
                int vz = GameUtils.randomRange(minZ, maxZ);
                ProjectileSpawner.addProjectile(new Projectile(new Vector3((float)vx * 0.1f, (float)vy * 0.1f, (int)vz), origin, type, payload, skipFloor));
            }
        }
        // At Logger level 0 or below there are 25 decorations. Above 0 they are added only when
        // count is 0; for example, ratio 0.5 gives 25 - 10 = 15.
        int fillQty = 0;
        if (Logger.getLevel() > 0) {
            if (count == 0) {
                fillQty = (int)(25.0f - 20.0f * Logger.getRatio());
            }
        } else {
            fillQty = 25;
        }
        for (int i = 0; i < fillQty; ++i) {
            int vx = GameUtils.randomRange(-80, 80);
            int vy = GameUtils.randomRange(-80, 80);
            int vz = GameUtils.randomRange(minZ, maxZ);
            ProjectileSpawner.addProjectile(new Projectile(new Vector3((float)vx * 0.1f, (float)vy * 0.1f, (int)vz), origin, 4, 0, skipFloor));
        }
    }

    private static void addProjectile(Projectile projectile) {
        if (projectiles == null) {
            projectiles = new ObjectList();
        }
        projectiles.add(projectile);
    }

    /**
     * Advances all projectiles:
     * - type 5 projectiles are only updated and disposed when done
     * - a projectile other than type 4 that is near the tracked point is captured; it is not
     *   updated this frame and is removed and burst after the loop
     * - on completion, projectiles other than type 4 queue an effect before being disposed
     */
    public static void updateAll() {
        if (projectiles != null) {
            Projectile captured = null;
            for (int i = 0; i < projectiles.size(); ++i) {
                Point2 centre;
                Projectile p = (Projectile)projectiles.get(i);
                if (p.getType() == 5) {
                    if (!p.update()) continue;
                    p.dispose();
                    projectiles.removeAt(i);
                    --i;
                    continue;
                }
                // Type 5 never reaches this test and type 4 is excluded, so neither can be
                // captured; the test compares squared screen distances from the tracked point.
                if ((centre = GestureTracker.getSecondaryPoint()) != null && p.getType() != 4) {
                    Projectile.unitScale();
                    Point2 pt = GameUtils.projectPoint(p.getPosition());
                    float radius = FixedPoint.multiply(65536, 3276800) / 65536.0f;
                    pt.subtract(centre);
                    if (Math.abs(pt.lengthSquared()) < radius * radius) {
                        GameConfig.inputConsumed = true;
                        captured = p;
                    }
                }
                // Only the last projectile found in range this frame stays in captured; an earlier
                // one only skips this frame's update and remains in the list.
                if (p == captured || !p.update()) continue;
                if (p.getType() != 4) {
                    Vector3 fpPos = p.getPosition();
                    Projectile.unitScale();
                    EffectQueue.addEffect(fpPos.x, fpPos.y, fpPos.z, p.getType(), p.getCount(), 65536, 500);
                    GameConfig.inputConsumed = true;
                }
                // Stepping i back after removeAt keeps the projectile that shifted into slot i
                // from being skipped.
                p.dispose();
                projectiles.removeAt(i);
                --i;
            }
            if (captured != null) {
                // Found by indexOf, because removals during the loop may have shifted its index.
                projectiles.removeAt(projectiles.indexOf(captured));
                if (captured.getType() != 4) {
                    Vector3 capturedPos = captured.getPosition();
                    Projectile.unitScale();
                    EffectQueue.addEffect(capturedPos.x, capturedPos.y, capturedPos.z, captured.getType(), captured.getCount(), 65536, 500);
                    GameConfig.inputConsumed = true;
                }
                captured.dispose();
            }
        }
    }
}
