/*
 * Entity subclass with type code 3 and subtype 12, also matching code 0, holding price, stock and
 * sold counts.
 */
package normal.dk.progressivemedia.skeleton.entity;

public final class Stall extends Entity {

    @Override
    public final int getType() {
        return 3;
    }

    @Override
    public final boolean isType(int typeCode) {
        return typeCode == 3 || super.isType(typeCode);
    }

    @Override
    public final int getSubtype() {
        return 12;
    }
    public int price = 0;
    public int stock = 0;
    public int sold = 0;
}
