/*
 * Entity subclass with type code 8 that also matches base code 0, carrying a territory target,
 * start coordinates and an active flag.
 */
package normal.dk.progressivemedia.skeleton.entity;

import normal.dk.progressivemedia.skeleton.ai.Territory;

public final class Billboard extends Entity {

    @Override
    public final int getType() {
        return 8;
    }

    @Override
    public final boolean isType(int typeCode) {
        return typeCode == 8 || super.isType(typeCode);
    }
    public Territory target;
    public int startX, startY;
    public boolean active;
}
