/*
 * Ride subclass with type code 2 and subtype 8; through Ride, isType also accepts 7 and 0. It adds
 * size values and point id and weight arrays.
 */
package normal.dk.progressivemedia.skeleton.entity;

public final class Fountain extends Ride {

    @Override
    public final int getType() {
        return 2;
    }

    @Override
    public final boolean isType(int typeCode) {
        return typeCode == 2 || super.isType(typeCode);
    }

    @Override
    public final int getSubtype() {
        return 8;
    }

    public int sizeX = 0;
    public int sizeY = 0;
    public int sizeZ = 0;
    public int[] pointIds;
    public float[] pointWeights;
}
