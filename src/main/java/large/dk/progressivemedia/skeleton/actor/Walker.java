/*
 * Moves a tile-based walker around the map and keeps its mesh in step. It moves either one tile at
 * a time, reading the connection bits of the path tile beneath it, or along a route handed out by
 * PathCache. update is the per-tick driver: it interpolates position from origin to target by
 * progress, follows route nodes while flag bit 1 is set, and otherwise calls recalcPath and
 * stepToward at the end of each step to pick the next tile. moveTo converts map coordinates to
 * world space and attaches or detaches the mesh according to camera distance and a visibility
 * test. The flags field is shared state: bit 1 marks a route in use, bit 2 that the route has
 * started, and bit 4 that warpTo placed the walker.
 */
package large.dk.progressivemedia.skeleton.actor;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.scene.AnimController;
import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.scene.SceneManager;
import large.dk.progressivemedia.engine.scene.SceneNode;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.game.FreeformMeshNode;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.building.PathTile;
import large.dk.progressivemedia.skeleton.building.Guest;
import large.dk.progressivemedia.skeleton.building.Structure;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.pathfinding.PathCache;
import large.dk.progressivemedia.skeleton.pathfinding.Point;

public class Walker extends Entity
{
    /**
     * Mesh built by SkeletonCache for skeletonType; changeSkeleton replaces it and release
     * detaches and clears it.
     */
    protected FreeformMeshNode skeleton;
    public float scale;
    public int frame;
    /**
     * Current map position in pixels, where one tile is 32; it stays at (-1,-1) until moveTo or
     * warpTo sets it.
     */
    protected Vector2 position = new Vector2(-1f, -1f);
    /**
     * End of the current step; update interpolates position from origin toward this point by
     * progress.
     */
    public Vector2 target = new Vector2(0f, 0f);
    /**
     * Start of the current step; stepToward, requestPath and warpTo set it equal to target so the
     * walker stands still.
     */
    public Vector2 origin = new Vector2(0f, 0f);
    /**
     * Current heading, used as an index into GameMap.connectionBits; setDirection handles the
     * values 1, 2, 4 and 8.
     */
    public int direction = 1;
    /**
     * Fraction of the current step already covered; update caps it at 1.
     */
    public float progress = 0f;
    protected short flags = 0;
    /**
     * PathCache id of the requested route, or -1 when there is none.
     */
    protected int pathId = -1;
    /**
     * Route node currently being walked toward; the route is followed through its prev links.
     */
    protected Point currentNode = null;
    /**
     * Node the mesh reattaches to when moveTo finds it visible again.
     */
    public SceneNode animation = StateInGame.scene;
    /**
     * Step rate, drawn between the 16.16 fixed-point bounds and converted back, so it lies roughly
     * between 0.05 and 0.1.
     */
    public float speed = CommonUtils.randomInRange((int) (0.05f * 65536), (int) (0.1f * 65536)) / 65536f;
    /**
     * Starts at -1, so the first changeSkeleton call always loads a mesh.
     */
    protected short skeletonType = -1;

    // Collects the tile's connection bits from the three nibbles matching the current direction
    private int pickDirection(PathTile tile)
    {
        // Removes the heading bit from each nibble; for example, connectionBits[direction] of 1
        // gives a mask of 0x10 here, then 0x100 and 0x1000 for the next two nibbles.
        int mask = GameMap.connectionBits[direction] << 4;
        // ~(0x7fffff0f | mask) keeps only the sign bit and those bits 4-7 that are not in mask, so
        // this line takes those bits of pathFlags.
        int result = tile.pathFlags & ~(0x7fffff0f | mask);
        mask <<= 4;
        result |= tile.pathFlags & ~(0x7ffff0ff | mask);
        result |= tile.pathFlags & ~(0x7fff0fff | (mask << 4));
        return result;
    }

    /**
     * Lets a walker veto or redirect a step: stepToward returns early on -1 and treats any other
     * nonzero result as the heading to use, while 0 means the exits are free.
     */
    public int blocks(int exits,Walker walker)
    {
        return 0;
    }

    /**
     * Frees the mesh and any held route. Afterwards position, target and origin are null, so
     * moveTo, update and the path methods must not run.
     */
    public void release()
    {
        if (skeleton != null)
        {
            skeleton.detach();
            skeleton.clear();
            skeleton = null;
        }

        position = null;
        target = null;
        origin = null;

        if (currentNode != null)
        {
            PathCache.releaseId(pathId);
            Point node = currentNode;
            Point.releaseCount();
            currentNode = null;
        }

        animation = null;
    }

    public final void moveTo(float x,float y)
    {
        moveTo(x, y, false);
    }

    /**
     * Stores the map position and mirrors it on the mesh in world space. When the mesh is more
     * than 512 units from the camera in the x-y plane it is only detached. Otherwise it is moved
     * when force is set or it has drifted at least 1 unit, and it is attached or detached
     * according to the visibility result.
     */
    public final void moveTo(float x,float y,boolean force)
    {
        AnimatedModel model = getSkeleton();

        if (model != null)
        {
            SceneNode node = model.getNode();
            position.set(x, y);
            // World space puts the tile centre at +16 and flips y; for example, map (64, 32)
            // becomes world (80, -48).
            float worldX = x + 16f;
            float worldY = -(y + 16f);
            Vector3 camera = StateInGame.engine.getCamera().eyePoint;
            float dx = camera.x - worldX;
            float dy = camera.y - worldY;
            float distanceSq = dx * dx + dy * dy;

            // 262144 is 512 squared, so comparing squared distances avoids a square root.
            if (distanceSq > 262144f)
            {
                // Only a mesh hanging directly on the scene root is dropped here.
                if (node != null && node == StateInGame.scene)
                {
                    model.detach();
                }
            }
            else if (force || (Math.abs(worldX - model.getX()) >= 1f || Math.abs(worldY - model.getY()) >= 1f))
            {
                // Moves under 1 unit are skipped; for example, a mesh at x 80 given worldX 80.5
                // with an unchanged y is left alone unless forced. visibility defaults to 1, so a
                // waiting or paused walker is always shown.
                int visibility = 1;

                if (isWaiting() || GameMain.isPaused())
                {
                    model.active = true;
                }
                else
                {
                    // The low byte of the result decides visibility, and the remaining high bits
                    // are kept as the new lod.
                    visibility = SceneManager.getSnapshot().planeSideTest(worldX, worldY, model.radius, model.radius, model.lod);
                    model.lod = visibility >> 8;
                    model.active = false;
                }

                if ((visibility & 255) > 0)
                {
                    if (node == null)
                    {
                        // Reattaches the mesh to the remembered node, which need not be the scene
                        // root.
                        model.attachTo(animation);
                    }

                    model.translate(worldX, worldY, model.getCenter().z);
                }
                else if (node != null)
                {
                    // Remembers the parent so that a later visible move attaches the mesh back to
                    // it.
                    animation = node;
                    model.detach();
                }
            }
        }
    }

    /**
     * Places the walker on a point: it resets frame and scale, makes origin and target equal, lets
     * recalcPath pick the first step, and sets bit 4 so isPlaced reports true.
     */
    public void warpTo(int x,int y)
    {
        frame = 1;
        scale = 1;
        moveTo(x, y, false);
        origin.set(x, y);
        target.set(x, y);
        recalcPath();
        flags = (short) (flags | 4);
    }

    /**
     * Asks PathCache for a route using PathTile's priority slot plus slot 23, with diagonals
     * disabled. The walker stands at position until update reads the route.
     */
    public final void requestPath(int fromX,int fromY,int toX,int toY)
    {
        flags = (short) (flags | 1);
        PathCache.clearSlots();
        PathCache.addSlot(PathTile.getPriority());
        PathCache.addSlot(23);
        PathCache.setDiagonal(false);
        origin.set(position);
        target.set(position);
        pathId = PathCache.acquire(fromX, fromY, toX, toY, 0f, true);
    }

    /**
     * Looks up the skeleton id by the CRC16 of its name.
     */
    public void setSkeletonByName(String name)
    {
        changeSkeleton(ResourceReader.crc16(name), false, true);
    }

    /**
     * The cast means any model passed in must be a FreeformMeshNode; null simply clears the field.
     */
    public void setSkeleton(AnimatedModel model)
    {
        skeleton = (FreeformMeshNode) model;
    }

    public void setSkeletonId(short id)
    {
        if (skeletonType != id)
        {
            changeSkeleton(id, false, true);
        }
    }

    /**
     * Swaps in the skeleton for id, carrying over the old mesh's parent node, getCenter, getOffset
     * and getPosition values and its running animation. It does nothing when id is already loaded.
     * The new mesh is hidden and its depth is set to frame, which has been reset to 0.
     */
    public void changeSkeleton(short id,boolean flag,boolean visible)
    {
        AnimController state = null;

        if (skeletonType != id)
        {
            frame = 0;
            Vector3 translation = null;
            Vector3 angles = null;
            Vector3 scaleFactors = null;
            SceneNode node = null;

            if (getSkeleton() != null)
            {
                // These values are captured before the old mesh is detached and cleared.
                translation = getSkeleton().getCenter();
                angles = getSkeleton().getOffset();
                state = getSkeleton().getState();
                scaleFactors = getSkeleton().getPosition();
                node = getSkeleton().getNode();
                getSkeleton().detach();
                getSkeleton().clear();
                setSkeleton(null);
            }

            // Passes the old parent node, which stays null when there was no previous mesh.
            setSkeleton(SkeletonCache.createSkeleton(id, node, flag));
            FreeformMeshNode mesh = (FreeformMeshNode) getSkeleton();
            mesh.setMeshVisible(false);
            mesh.setMeshDepth(frame);

            if (translation != null)
            {
                mesh.translate(translation.x, translation.y, translation.z);
                mesh.scale(angles.x, angles.y, angles.z);

                // rotate is applied only when the first saved component differs from 1.
                if (scaleFactors.x != 1)
                {
                    mesh.rotate(scaleFactors.x, scaleFactors.y, scaleFactors.z);
                }

                // Restarts the same tag at its looped frame; a tag of -1 means nothing was
                // playing.
                if (state != null && state.getTag() != -1)
                {
                    mesh.playFrames(state.getTag(), state.getLoopedFrame(), state.isLooping());
                }
            }

            // Set last, so a repeat call with the same id does nothing.
            skeletonType = id;
        }
    }

    /**
     * null detaches the mesh; in both cases the node is remembered in animation for moveTo to use.
     */
    public final void setAnimation(SceneNode node)
    {
        if (node == null)
        {
            getSkeleton().detach();
        }
        else
        {
            getSkeleton().attachTo(node);
        }

        animation = node;
    }

    /**
     * Wraps the value into the skeleton's frame range, with bounds 0 and getFrameCount() - 1.
     */
    public void setFrame(int value)
    {
        frame = CommonUtils.wrapIndex(value, 0, getFrameCount() - 1);
    }

    /**
     * Picks the next one-tile step from the path tile at (pixelX, pixelY) and sets target one tile
     * further along. A tile with an item of kind 1 is preferred, then kind 15; if neither is
     * found, the walker routes to the nearest kind-1 tile instead. origin and target are set to
     * position first, so any early return leaves the walker standing.
     */
    public void stepToward(int pixelX,int pixelY)
    {
        PathTile tile = (PathTile) GameMap.findItemClamped(pixelX, pixelY, 1);

        if (tile == null)
        {
            tile = (PathTile) GameMap.findItemClamped(pixelX, pixelY, 15);
        }

        int resolved = 0;
        int fallback = 0;
        target.set(position);
        origin.set(position);

        if (tile == null)
        {
            // Search outward in growing squares for the nearest path tile and route to it
            int startX = (int) (position.x * 0.03125f);
            // Multiplying by 0.03125 divides by 32, the tile size; for example, x 100 gives tile
            // 3.
            int startY = (int) (position.y * 0.03125f);
            int radius = 1;

            do
            {
                // Each pass scans the full square of side 2*radius+1, inner cells included, and
                // routes to the first kind-1 tile it finds, with diagonals allowed.
                for (int x = startX - radius; x <= startX + radius; ++x)
                {
                    for (int y = startY - radius; y <= startY + radius; ++y)
                    {
                        if ((x >= 0 && x < GameMap.mapWidth) && (y >= 0 && y < GameMap.mapHeight) && GameMap.findItem(x, y, 1) != null)
                        {
                            flags = (short) (flags | 1);
                            PathCache.clearSlots();
                            PathCache.setDiagonal(true);
                            origin.set(position);
                            target.set(position);
                            pathId = PathCache.acquire(startX, startY, x, y, 0f, true);
                            return;
                        }
                    }
                }

                ++radius;
            }
            while (radius <= Math.max(GameMap.mapWidth, GameMap.mapHeight));
            // The search gives up once radius exceeds the larger map side, and the walker stays
            // put.
            return;
        }

        // A tile with no connection bits leaves target at position.
        if (tile.pathFlags != 0)
        {
            // This is the bit for the current direction, and it is kept unless a later branch
            // replaces it.
            int heading = GameMap.connectionBits[direction];

            // Over a kind-25 item, a walker that accepts the guest kind, 5 or 0 keeps going
            // straight.
            if (GameMap.findItemClamped(pixelX, pixelY, 25) != null && (accepts(Guest.getGuestKind()) || (accepts(5) || accepts(0))))
            {
                resolved = 1;
                fallback = heading;
            }

            int nextHeading;

            if (resolved == 0)
            {
                // -2147483633 is 0x8000000F, so this is true when the low nibble plus sign bit of
                // pathFlags equal heading exactly.
                if (heading == (tile.pathFlags & -2147483633))
                {
                    int exits = pickDirection(tile);
                    int blocked = 0;

                    if (exits != 0)
                    {
                        blocked = blocks(exits, this);
                    }

                    // If there are no other exits, or blocks returned 0, the walker keeps going
                    // straight.
                    if (exits == 0 || (exits != 0 && blocked == 0))
                    {
                        resolved = 1;
                        nextHeading = heading;
                    }
                    else if (blocked == -1)
                    {
                        return;
                    }
                    else
                    {
                        resolved = 1;

                        // A block result whose bits all lie within heading keeps the heading;
                        // otherwise the result becomes the new heading.
                        if (blocked == 0 || (~heading & blocked) == 0)
                        {
                            nextHeading = heading;
                        }
                        else
                        {
                            nextHeading = blocked;
                        }
                    }
                }
                else if (tile.pathType < 11)
                {
                    // For pathType under 11 the walker may leave through another connection of the
                    // tile.
                    int skipTileCheck = 0;
                    // ~mask keeps the low nibble without heading, plus the sign bit, so
                    // tile.pathFlags & ~mask lists the tile's other connections.
                    int mask = heading | 2147483632;
                    int exits = pickDirection(tile);
                    nextHeading = 0;

                    if (exits != 0)
                    {
                        nextHeading = blocks(exits, this);
                    }

                    if (nextHeading == -1)
                    {
                        return;
                    }

                    // Reached when exits exist and blocks returned 0.
                    if (exits != 0 && (exits == 0 || nextHeading == 0))
                    {
                        if ((tile.pathFlags & heading) != 0)
                        {
                            // Checks the tile one step along the other connection: a kind-15 item
                            // there keeps the heading, and otherwise the random pick below
                            // decides.
                            Vector2 offset = GameMap.getDirectionOffset(GameMap.connectionBits[~mask & tile.pathFlags]);

                            if (GameMap.findItem((int) ((pixelX + offset.x * 32f) * 0.03125f), (int) ((pixelY + offset.y * 32f) * 0.03125f), 15) != null)
                            {
                                resolved = 1;
                                nextHeading = heading;
                            }
                            else
                            {
                                resolved = 0;
                                nextHeading = fallback;
                            }
                        }
                        else
                        {
                            resolved = 0;
                            nextHeading = fallback;
                        }
                    }
                    else
                    {
                        // A block result with a bit outside heading is taken as it is and skips
                        // the kind-1 ground check below.
                        if (nextHeading != 0 && (~heading & nextHeading) != 0)
                        {
                            skipTileCheck = 1;
                        }
                        else
                        {
                            // Otherwise the walker heads through the tile's other connection bits.
                            nextHeading = tile.pathFlags & ~mask;
                        }

                        resolved = 1;
                    }

                    // Tests the tile one step ahead: kind 25 for a guest, or no kind-1 path there,
                    // sends the walker straight on instead.
                    if (nextHeading <= 8 && GameMap.connectionBits[nextHeading] != 0)
                    {
                        Vector2 offset = GameMap.getDirectionOffset(nextHeading);
                        int checkX = (int) ((pixelX + offset.x * 32f) * 0.03125f);
                        int checkY = (int) ((pixelY + offset.y * 32f) * 0.03125f);

                        if (GameMap.findItem(checkX, checkY, 25) != null && getKind() == Guest.getGuestKind())
                        {
                            resolved = 1;
                            nextHeading = heading;
                        }

                        if (skipTileCheck == 0 && GameMap.findItem(checkX, checkY, 1) == null)
                        {
                            resolved = 1;
                            nextHeading = heading;
                        }
                    }
                }
                else
                {
                    nextHeading = fallback;
                }
            }
            else
            {
                nextHeading = fallback;
            }

            // Any heading above 8, or one with no connection bits, forces the random pick below.
            if (nextHeading > 8 || GameMap.connectionBits[nextHeading] == 0)
            {
                resolved = 0;
            }

            // Breaking out of this block keeps heading at the current direction's bit.
            pick:
            {
                if (resolved == 0)
                {
                    int exits = pickDirection(tile);
                    int blocked = 0;

                    if (exits != 0)
                    {
                        blocked = blocks(exits, this);
                    }

                    if (blocked == -1)
                    {
                        return;
                    }

                    if (exits == 0 || (exits != 0 && blocked == 0))
                    {
                        // Try random exits; after too many attempts keep the current heading
                        int attempts = 0;

                        // attempts is checked before it is counted, so up to 26 attempts run
                        // before the walker gives up.
                        while (resolved == 0)
                        {
                            int nextAttempts = attempts + 1;

                            if (attempts > 25)
                            {
                                break pick;
                            }

                            // Feeding the index back in and adding step tries start+0, +1, +3 and
                            // +6, each passed through wrapIndex with bounds 0 and 3.
                            nextHeading = CommonUtils.randomInRange(0, 3);
                            int step = 0;

                            while (true)
                            {
                                if (step < 4)
                                {
                                    int index = CommonUtils.wrapIndex(nextHeading + step, 0, 3);
                                    nextHeading = 1 << index;

                                    // Skips the current heading and any direction the tile lacks.
                                    if (nextHeading == heading || (tile.pathFlags & nextHeading) == 0)
                                    {
                                        ++step;
                                        nextHeading = index;
                                        continue;
                                    }

                                    // A bit with no connection bits is accepted without checking
                                    // the next tile.
                                    if (nextHeading > 8 || GameMap.connectionBits[nextHeading] == 0)
                                    {
                                        resolved = 1;
                                        attempts = nextAttempts;
                                        break;
                                    }

                                    Vector2 offset = GameMap.getDirectionOffset(nextHeading);
                                    int checkX = (int) ((pixelX + offset.x * 32f) * 0.03125f);
                                    int checkY = (int) ((pixelY + offset.y * 32f) * 0.03125f);

                                    // A guest facing a kind-25 tile goes straight; resolved stays
                                    // set, so the search ends after this attempt.
                                    if (GameMap.findItem(checkX, checkY, 25) != null && getKind() == Guest.getGuestKind())
                                    {
                                        resolved = 1;
                                        nextHeading = heading;
                                    }

                                    // A kind-1 tile ahead accepts the candidate; otherwise this
                                    // attempt ends and a new random start is drawn.
                                    if (GameMap.findItem(checkX, checkY, 1) != null)
                                    {
                                        resolved = 1;
                                        attempts = nextAttempts;
                                        break;
                                    }
                                }

                                attempts = nextAttempts;
                                break;
                            }
                        }

                        heading = nextHeading;
                    }
                    else if (blocked != 0)
                    {
                        // A nonzero block result becomes the heading directly.
                        heading = blocked;
                    }
                    else
                    {
                        heading = nextHeading;
                    }
                }
                else
                {
                    heading = nextHeading;
                }
            }

            // A heading above 8 leaves target at position.
            if (heading <= 8)
            {
                Vector2 offset = GameMap.getDirectionOffset(heading);
                // Equals pixel plus 32 times the offset; for example, pixelX 64 with offset.x 1
                // gives target.x 96.
                target.set((pixelX * 0.03125f + offset.x) * 32f, (pixelY * 0.03125f + offset.y) * 32f);
                setDirection(heading);
            }
        }
    }

    public AnimatedModel getSkeleton()
    {
        return skeleton;
    }

    /**
     * Stores the heading and sets the mesh's third scale component: 1 gives -90, 2 gives 180, 4
     * gives 90 and 8 gives 0. Other values only change direction, and an unchanged value returns
     * at once.
     */
    public final void setDirection(int value)
    {
        if (direction != value)
        {
            direction = value;

            switch (direction)
            {
                case 1:
                    getSkeleton().scale(0, 0, -90);
                    break;

                case 2:
                    getSkeleton().scale(0, 0, 180);
                    break;

                case 4:
                    getSkeleton().scale(0, 0, 90);
                    break;

                case 8:
                    getSkeleton().scale(0, 0, 0);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Clears bit 2, returns the route id to PathCache and snaps position to target; bit 1 and
     * pathId are not touched here.
     */
    public void stopPath()
    {
        flags &= -3;
        PathCache.releaseId(pathId);

        if (currentNode != null)
        {
            Point node = currentNode;
            Point.releaseCount();
            currentNode = null;
        }

        position.set(target);
    }

    /**
     * Per-tick step: advances progress and moves along the origin-target segment. It then either
     * follows the route while bit 1 is set or, at the end of a free step, snaps to target and
     * picks the next step. It does nothing while isBusy returns true.
     */
    public void update()
    {
        if (!isBusy())
        {
            // Because progress is capped at 1, the walker stops exactly on target until the next
            // step starts.
            progress += CommonUtils.scaleRateA(speed);
            progress = Math.min(progress, 1f);
            moveTo(origin.x + (target.x - origin.x) * progress, origin.y + (target.y - origin.y) * progress, false);

            // A mesh outside the scene graph still has its animation time advanced here.
            if (getSkeleton().getNode() == null && getSkeleton().getState() != null)
            {
                getSkeleton().getState().advanceTime();
            }

            if ((flags & 1) != 0)
            {
                // Bit 2 clear means the route has not started yet; a route id that PathCache no
                // longer holds is dropped.
                if ((flags & 2) == 0 && pathId != -1)
                {
                    if (!PathCache.contains(pathId))
                    {
                        pathId = -1;
                        flags &= -2;
                        stopPath();
                        return;
                    }

                    currentNode = PathCache.getPath(pathId);

                    if (currentNode != null)
                    {
                        // The route head is the start, and the walker walks toward its prev node;
                        // with no prev node the route ends at once.
                        origin.set(currentNode.x * 32, currentNode.y * 32);
                        Point next = currentNode.prev;

                        if (next == null)
                        {
                            stopPath();
                        }
                        else
                        {
                            flags |= 2;
                            currentNode = next;
                            target.set(currentNode.x * 32, currentNode.y * 32);
                        }

                        progress = 0f;
                    }
                }
                else if (pathId != -1)
                {
                    if (currentNode != null)
                    {
                        // Each time a node is reached, the walker moves on to the prev node from
                        // its current position; at the last node the mesh snaps onto target and
                        // the route ends.
                        if (progress >= 1f)
                        {
                            progress = 0f;
                            Point next = currentNode.prev;

                            if (next == null)
                            {
                                moveTo((int) target.x, (int) target.y, false);
                                origin.set(target);
                                stopPath();
                                return;
                            }

                            currentNode = next;
                            target.set(currentNode.x * 32, currentNode.y * 32);
                            origin.set(position);
                        }
                    }
                    else
                    {
                        // With no node yet, the route is read again; if PathCache returns null, a
                        // fresh request is made from origin to target.
                        currentNode = PathCache.getPath(pathId);

                        if (currentNode == null)
                        {
                            pathId = -1;
                            flags &= -3;
                            PathCache.releaseId(pathId);
                            requestPath((int) origin.x, (int) origin.y, (int) target.x, (int) target.y);
                        }
                    }
                }

                // Faces the mesh by the sign of the step: diagonals give 45, 135, 225 or 315, and
                // axis moves give 0, 90, 180 or 270. For example, dx 32 and dy -32 give 135, and a
                // zero step leaves the facing unchanged.
                int dx = (int) (target.x - origin.x);
                int dy = (int) (target.y - origin.y);

                if (dx < 0 && dy < 0)
                {
                    getSkeleton().scale(0, 0, 225f);
                }
                else if (dx < 0 && dy > 0)
                {
                    getSkeleton().scale(0, 0, 315f);
                }
                else if (dx > 0 && dy > 0)
                {
                    getSkeleton().scale(0, 0, 45f);
                }
                else if (dx > 0 && dy < 0)
                {
                    getSkeleton().scale(0, 0, 135f);
                }
                else if (dx < 0)
                {
                    getSkeleton().scale(0, 0, 270f);
                }
                else if (dx > 0)
                {
                    getSkeleton().scale(0, 0, 90f);
                }
                else if (dy > 0)
                {
                    getSkeleton().scale(0, 0, 0f);
                }
                else if (dy < 0)
                {
                    getSkeleton().scale(0, 0, 180f);
                }

                // Bit 1 clears only once no route id remains.
                if (pathId == -1)
                {
                    flags &= -2;
                }
            }
            else if (progress >= 1f && !isWaiting())
            {
                // A finished free step lands on target and chooses the next tile; isWaiting keeps
                // the walker in place instead.
                progress = 0f;
                position.set(target);
                recalcPath();
            }
        }
    }

    /**
     * True after warpTo has set bit 4.
     */
    public final boolean isPlaced()
    {
        return (flags & 4) != 0;
    }

    public final Vector2 getPosition()
    {
        return position;
    }

    /**
     * Returning true makes update skip the whole tick.
     */
    public boolean isBusy()
    {
        return false;
    }

    /**
     * Plans one step from the current position.
     */
    public void recalcPath()
    {
        stepToward((int) position.x, (int) position.y);
    }

    /**
     * When true, moveTo skips its visibility test and update does not start a new free step.
     */
    public boolean isWaiting()
    {
        return false;
    }

    /**
     * Number of frame entries loaded for skeletonType; getFrames loads them if they are missing.
     */
    public final int getFrameCount()
    {
        return SkeletonCache.getFrames(skeletonType).length;
    }

    /**
     * Accepts kind 13, the kind getKind returns, plus whatever Entity accepts.
     */
    @Override
    public boolean accepts(int kind)
    {
        return kind == 13 || super.accepts(kind);
    }

    /**
     * stepToward compares this value with Guest.getGuestKind().
     */
    @Override
    public int getKind()
    {
        return 13;
    }
}
