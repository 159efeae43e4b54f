/*
 * Entity subclass with type code 6, also matching code 0, holding a single count.
 */
package normal.dk.progressivemedia.skeleton.entity;

public final class Kiosk extends Entity {

    @Override
    public final int getType() {
        return 6;
    }

    @Override
    public final boolean isType(int typeCode) {
        return typeCode == 6 || super.isType(typeCode);
    }
    public int count = 0;
}
