/*
 * Shares PathFinder instances between callers by request, handing out integer path ids and
 * counting references to them. acquirePath reuses a finder whose stored endpoints match, or
 * creates and configures a new one from the shared slots and manhattanMode settings. getPath
 * advances or returns that finder's search, and releasePath drops a reference, freeing the finder
 * at zero. slots should be set up with clearSlots and addSlot before acquirePath, since configure
 * reads them only when a finder is created.
 */
package normal.dk.progressivemedia.skeleton.pathfinding;

import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;

public final class PathRegistry {
    private static ObjectList pathFinders = new ObjectList();
    private static int nextPathId = 0;

    /**
     * Tile ids forming the mask for new finders, ended by the first -1; addSlot fills the first -1
     * entry and does nothing when none is left.
     */
    public static int[] slots = new int[16];
    public static boolean manhattanMode = false;

    /**
     * Returns -1 without creating anything if either point lies off the map. New finders get a
     * cost multiplier of 0, always search in Manhattan mode, and receive manhattanMode as their
     * passable flag.
     */
    public static int acquirePath(int startX, int startY, int endX, int endY, float costMultiplier, boolean useManhattan) {
        int result = -1;
        if (startX >= 0 && startX < GameMap.mapWidth
                && startY >= 0 && startY < GameMap.mapHeight
                && endX >= 0 && endX < GameMap.mapWidth
                && endY >= 0 && endY < GameMap.mapHeight) {
            PathFinder finder = null;
            for (int i = 0; i < pathFinders.size(); ++i) {
                finder = (PathFinder) pathFinders.get(i);
                if (finder.matchesRequest(startX, startY, endX, endY)) {
                    break;
                }
                finder = null;
            }
            if (finder == null) {
                finder = new PathFinder(nextPathId++, 10);
                finder.configure(startX, startY, endX, endY, 0.0F, slots, manhattanMode, true);
                pathFinders.add(finder);
            } else {
                ++finder.refCount;
            }
            result = finder.getPathId();
        }
        return result;
    }

    public static void clearSlots() {
        for (int i = 0; i < slots.length; ++i) {
            slots[i] = -1;
        }
    }

    public static void setManhattanMode(boolean manhattan) {
        manhattanMode = manhattan;
    }

    public static void addSlot(int slotId) {
        for (int i = 0; i < slots.length; ++i) {
            if (slots[i] == -1) {
                slots[i] = slotId;
                break;
            }
        }
    }

    public static boolean hasPath(int pathId) {
        boolean found = false;
        for (int i = 0; i < pathFinders.size(); ++i) {
            if (pathId == ((PathFinder) pathFinders.get(i)).getPathId()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Returns null both for an unknown id and for a search that has not finished yet.
     */
    public static Waypoint getPath(int pathId) {
        for (int i = 0; i < pathFinders.size(); ++i) {
            PathFinder finder = (PathFinder) pathFinders.get(i);
            if (pathId == finder.getPathId()) {
                return finder.findPath();
            }
        }
        return null;
    }

    /**
     * Ids that are not found are ignored.
     */
    public static void releasePath(int pathId) {
        for (int i = 0; i < pathFinders.size(); ++i) {
            PathFinder finder = (PathFinder) pathFinders.get(i);
            if (pathId == finder.getPathId()) {
                --finder.refCount;
                if (finder.refCount == 0) {
                    ((PathFinder) pathFinders.get(i)).release();
                    pathFinders.removeAt(i);
                }
                break;
            }
        }
    }
}
