/*
 * Entity subclass with type code 5, also matching code 0, holding lives, an enabled flag and two
 * ids defaulting to -1.
 */
package normal.dk.progressivemedia.skeleton.entity;

public final class Decoration extends Entity {

    @Override
    public final int getType() {
        return 5;
    }

    @Override
    public final boolean isType(int typeCode) {
        return typeCode == 5 || super.isType(typeCode);
    }
    public int lives = 0;
    public boolean enabled = true;
    public int targetId2 = -1;
    public int secondaryId = -1;
}
