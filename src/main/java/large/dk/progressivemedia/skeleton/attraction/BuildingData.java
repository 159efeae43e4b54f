package large.dk.progressivemedia.skeleton.attraction;

/**
 * A ride's definition.
 */
public final class BuildingData extends Ride
{
}
