/*
 * Entity with type code 7, extended by Fountain and Scenery, holding queue, rider and launch data.
 */
package normal.dk.progressivemedia.skeleton.entity;

import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.skeleton.util.Point2;

public class Ride extends Entity {

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public boolean isType(int typeCode) {
        // Besides 7, this defers to Entity.isType for the base type code 0.
        return typeCode == 7 || super.isType(typeCode);
    }
    public Point2 stats = new Point2();
    public int queueLength = 0;
    /**
     * These three arrays start with four entries each, while the slot and speed arrays below start
     * null and must be assigned before they are indexed.
     */
    public int[] queueIds = new int[4];
    public int[] waitTimes = new int[4];
    public int[] guestCounts = new int[4];
    public int[] slotIds = null;
    public int[] slotIndexes = null;
    public float[] speeds = null;
    public float[] speedFactors = null;
    public int queued = 0;
    public int riding = 0;
    public int lastIndex = 0;
    public int boardCount = 0;
    public int exitCount = 0;


    public int currentPosition = -1;
    public Vector3 spawnPoint = new Vector3(0, 0, 0);
    /**
     * The default direction (0.2, -1, 1) is not unit length.
     */
    public Vector3 launchDirection = new Vector3(0.2f, -1.0f, 1.0f);
    public float range = 300.0f;
}
