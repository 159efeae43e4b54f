/*
 * A Ride subtype that reports type code 1 and passes every other type check to Ride. Its public
 * fields hold the ride's tile footprint, credit reward, skin frame and animation ids, and motion
 * settings; none of them is set here, so they keep their defaults until other code fills them.
 */
package normal.dk.progressivemedia.skeleton.entity;

/**
 * Type code 1: a ride. As a Ride it also answers isType(7).
 */
public final class RideItem extends Ride {

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final boolean isType(int typeCode) {
        // Code 1 is checked first and every other code goes to Ride, so one object answers both
        // its own code and every code Ride accepts.
        return typeCode == 1 || super.isType(typeCode);
    }

    /** Footprint of the ride in tiles. */
    public int sizeX = 0;
    public int sizeY = 0;
    /** Free credits given for holding a gesture on the running ride. */
    public int credits = 0;
    /** Skin frames of the ride, and its animations; -1 where there is none. */
    public int frameId = -1;
    public int animId = -1;
    public int queueAnimId = -1;
    public int walkAnimId = -1;
    public int enterAnimId = -1;
    public int loopAnimId = -1;
    public int exitAnimId = -1;
    /** 0 turns the ride as a wheel; any other value moves it along its track. */
    public int motionType = 0;
    public int rideKind = 0;
}
