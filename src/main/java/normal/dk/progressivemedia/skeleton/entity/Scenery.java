/*
 * Ride with type code 4 whose blocked and available getters depend on GameConfig's staff list.
 * When any staff building's config typeCode equals this item's typeCode, the inherited fields are
 * returned; otherwise defaultBlocked and defaultAvailable are returned.
 */
package normal.dk.progressivemedia.skeleton.entity;

import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.ai.StaffBuilding;

public final class Scenery extends Ride {

    @Override
    public final int getType() {
        return 4;
    }

    @Override
    public final boolean isType(int typeCode) {
        return typeCode == 4 || super.isType(typeCode);
    }

    @Override
    public final int getBlocked() {
        // Scans every staff building on each call; when none are registered, the defaults are
        // returned.
        for (int shopIndex = 0; shopIndex < GameConfig.staffCount(); shopIndex++) {
            StaffBuilding shop = GameConfig.getStaff(shopIndex);
            if (typeCode == shop.config.typeCode) {
                return blocked;
            }
        }
        return this.defaultBlocked;
    }

    @Override
    public final int getAvailable() {
        for (int shopIndex = 0; shopIndex < GameConfig.staffCount(); shopIndex++) {
            StaffBuilding shop = GameConfig.getStaff(shopIndex);
            if (typeCode == shop.config.typeCode) {
                return available;
            }
        }

        return this.defaultAvailable;
    }
    /**
     * Read only by the getters, not by Entity.isUsable.
     */
    public int defaultBlocked = 0;
    public int defaultAvailable = 0;
    public short spinSpeed = 0;
    public short jumpHeight = 0;
    public short maxSpeed = 0;
    public float friction = 0.08f;
    public int bounces = 3;
}
