/*
 * Shares incremental path searches between callers, keyed by start and target cells. acquire
 * either reuses a PathFinder with the same endpoints and raises its reference count, or builds one
 * from the current block slots and diagonal flag, and hands back its id. getPath advances that
 * search a slice at a time, and releaseId drops one reference, releasing the finder when none
 * remain. Slots must be set through clearSlots and then addSlot before acquire, because configure
 * reads them when the finder is created.
 */
package large.dk.progressivemedia.skeleton.pathfinding;

import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.game.GameMap;

public final class PathCache
{
    private static ObjectList cache;
    private static int nextId;
    public static int[] slots;
    public static boolean diagonal;

    static {
        PathCache.cache = new ObjectList();
        PathCache.nextId = 0;
        PathCache.slots = new int[16];
        PathCache.diagonal = false;
    }

    /**
     * Returns -1 when either cell lies outside the map. Matching compares only endpoints, so a
     * cached finder built under other slots or flags is still returned.
     */
    public static int acquire(final int sx, final int sy, final int tx, final int ty, final float weight, final boolean inverted) {
        if (sx < 0 || sx >= GameMap.mapWidth || sy < 0 || sy >= GameMap.mapHeight) {
            return -1;
        }
        if (tx < 0 || tx >= GameMap.mapWidth || ty < 0 || ty >= GameMap.mapHeight) {
            return -1;
        }
        PathFinder pathFinder = null;
        for (int i = 0; i < PathCache.cache.size(); ++i) {
            final PathFinder pathFinder2 = (PathFinder)PathCache.cache.get(i);
            if (pathFinder2.matches(sx, sy, tx, ty)) {
                pathFinder = pathFinder2;
                break;
            }
        }
        if (pathFinder == null) {
            // Ids count up from 0 and are never reused. The diagonal flag is passed as configure's
            // inverted argument, Manhattan mode is fixed on and the weight is 0, so these searches
            // step in four directions.
            pathFinder = new PathFinder(PathCache.nextId++, 10);
            pathFinder.configure(sx, sy, tx, ty, 0.0f, PathCache.slots, PathCache.diagonal, true);
            PathCache.cache.push(pathFinder);
        }
        else {
            final PathFinder pathFinder3 = pathFinder;
            ++pathFinder3.refCount;
        }
        return pathFinder.getId();
    }

    /**
     * Must run before the first addSlot: a fresh array holds 0 rather than -1, so addSlot would
     * find no free entry.
     */
    public static void clearSlots() {
        for (int i = 0; i < PathCache.slots.length; ++i) {
            PathCache.slots[i] = -1;
        }
    }

    /**
     * Writes id into the first -1 entry; when all 16 entries are taken the id is not stored.
     */
    public static void addSlot(final int id) {
        for (int i = 0; i < PathCache.slots.length; ++i) {
            if (PathCache.slots[i] == -1) {
                PathCache.slots[i] = id;
                break;
            }
        }
    }

    public static void setDiagonal(final boolean diagonal) {
        PathCache.diagonal = diagonal;
    }

    public static boolean contains(final int id) {
        boolean contains = false;
        for (int i = 0; i < PathCache.cache.size(); ++i) {
            if (id == ((PathFinder)PathCache.cache.get(i)).getId()) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Returns null for an unknown id and also while the search still needs more calls, so callers
     * poll until a Point comes back.
     */
    public static Point getPath(final int id) {
        for (int i = 0; i < PathCache.cache.size(); ++i) {
            final PathFinder pathFinder = (PathFinder)PathCache.cache.get(i);
            if (id == pathFinder.getId()) {
                return pathFinder.findPath();
            }
        }
        return null;
    }

    public static void releaseId(final int id) {
        for (int i = 0; i < PathCache.cache.size(); ++i) {
            final PathFinder pathFinder = (PathFinder)PathCache.cache.get(i);
            if (id == pathFinder.getId()) {
                final PathFinder pathFinder2 = pathFinder;
                --pathFinder2.refCount;
                // Only the last holder frees the finder's nodes and path and removes it from the
                // cache; an unknown id changes nothing.
                if (pathFinder.refCount == 0) {
                    ((PathFinder)PathCache.cache.get(i)).release();
                    PathCache.cache.removeAt(i);
                    break;
                }
                break;
            }
        }
    }
}
