/*
 * Holds the game's catalogue of buildable park items in static arrays and runs the picker screen
 * that lists them. load() reads rides, tracks, shops, signs, counters and queues from one packed
 * int resource, the apply*Record methods overlay server definitions matched on each item's points
 * value, and updateStates with sortLists settle each entry's entryState and display order.
 * refresh() opens the picker for the current ParkSession state and fills its rows, handleInput()
 * acts on the chosen entry by building, re-theming or buying it, and close() hides the screen and
 * resumes the game. Most methods assume load() has run. Lookups by category use 1 for rides, 2
 * tracks, 4 queues, 5 signs and 6 counters, and shops have no category number.
 */
package xlarge.dk.progressivemedia.skeleton.actions;

import xlarge.dk.progressivemedia.burstly.BurstlyAd;
import xlarge.dk.progressivemedia.burstly.BurstlyManager;
import xlarge.dk.progressivemedia.burstly.ZoneIds;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.entity2.Counter;
import xlarge.dk.progressivemedia.skeleton.entity2.Entity;
import xlarge.dk.progressivemedia.skeleton.entity2.Queue;
import xlarge.dk.progressivemedia.skeleton.entity2.Ride;
import xlarge.dk.progressivemedia.skeleton.entity2.Shop;
import xlarge.dk.progressivemedia.skeleton.entity2.Sign;
import xlarge.dk.progressivemedia.skeleton.entity2.Track;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particle.Quest;
import xlarge.dk.progressivemedia.skeleton.particle.QuestManager;
import xlarge.dk.progressivemedia.skeleton.territory.GridBoard;
import xlarge.dk.progressivemedia.skeleton.territory.QueueRide;
import xlarge.dk.progressivemedia.skeleton.particle.territory.Building;
import xlarge.dk.progressivemedia.skeleton.territory.ShopBuilding;
import xlarge.dk.progressivemedia.skeleton.territory.StaffBuilding;
import xlarge.dk.progressivemedia.skeleton.territory.ThemeStatue;
import xlarge.dk.progressivemedia.skeleton.territory.Unit;
import xlarge.dk.progressivemedia.skeleton.particles.ScaffoldTask;
import xlarge.dk.progressivemedia.skeleton.dialogs.CounterPopup;
import xlarge.dk.progressivemedia.skeleton.requests.EntityDefinition;
import xlarge.dk.progressivemedia.skeleton.requests.OneTimePurchaseJob;
import xlarge.dk.progressivemedia.skeleton.requests.ParkService;
import xlarge.dk.progressivemedia.skeleton.requests.QAwardLicenseRequest;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.tutorial.ScriptManager;
import xlarge.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import xlarge.dk.progressivemedia.skeleton.util.MutableInt;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.widget.Node;
import xlarge.dk.progressivemedia.skeleton.widget.Widget;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;
import xlarge.dk.progressivemedia.skeleton.widget.PulseIndicator;

public final class ParkManager {
    /**
     * Rides in resource order, category 1 in the lookups. load() creates it and reset() nulls it,
     * and load() returns early while it is non-null.
     */
    public static Ride[] rooms;
    /**
     * Tracks in resource order, category 2. Each element is also stored in allItems, which is
     * declared as Ride[], so Track is a Ride subtype.
     */
    public static Track[] furniture;
    /**
     * Shops in resource order. No category number selects this array, so indexOfId, indexOfName,
     * indexOfItem, lookupRef and findById never reach it.
     */
    public static Shop[] fixtures;
    /**
     * Signs, category 5; the picker lists them in session states 12 and 17 through wallList.
     */
    public static Sign[] walls;
    /**
     * Counters, category 6; the picker lists them in state 15 through decorationList, filtered by
     * currentFloor.
     */
    public static Counter[] decorations;
    /**
     * Queues, category 4; findById does not search this array.
     */
    public static Queue[] flooring;
    /**
     * Rides followed by tracks, built in load() and reordered by sortOrder in sortLists; state 2
     * of refresh reads it to fill rows 0 and 1.
     */
    public static Ride[] allItems;
    /**
     * Display-order copies of fixtures, walls, decorations and flooring: each holds the same
     * objects as its source array, so sorting reorders only the copy while a change to an item
     * shows through both.
     */
    public static Shop[] fixtureList;
    public static Sign[] wallList;
    public static Counter[] decorationList;
    public static Queue[] flooringList;
    /**
     * The picker screen created at the end of load(), with five rows: 0 rides, 1 tracks, 2 signs,
     * 3 counters, 4 queues, matching the set ids refresh passes to addItem and the row checks in
     * handleInput.
     */
    public static ItemListScreen scene;
    /**
     * Set by load() and reset(); refresh() recomputes slotIndices only while it is set, then
     * clears it.
     */
    private static boolean dirty;
    /**
     * Five slots, of which refresh writes index 0 (position of the first sorted ride or track in
     * load order) and index 2 (position of the first fixtureList entry within fixtures).
     */
    private static int[] slotIndices;
    /**
     * Selects which counters state 15 lists (those whose count equals it), the floor handleInput
     * places a counter tile on, and the wing name reported to analytics; it is -1 at start and
     * after reset().
     */
    public static int currentFloor;
    /**
     * Cursor into the int buffer while load() runs; every read post-increments it, so the order of
     * reads in load() is the file format.
     */
    private static int readPos;
    private static boolean loading;
    private static boolean confirmPending;
    private static boolean selectionLocked;
    /**
     * True from refresh() until close() or reset(); refresh pauses the game only while this is
     * still false, so a second refresh without close does not pause again.
     */
    private static boolean active;
    /**
     * While true, handleInput ignores selections on focus 3, shows its own message on focus 5 and
     * forces the screen's toggled mode on; close() clears it.
     */
    public static boolean editMode;
    private static int selectedIndex;
    /**
     * Ad created on the first refresh() and reused afterwards; close() hides it only when it
     * exists, while clearCache() hides it without checking.
     */
    private static BurstlyAd drawCache;

    static {
        readPos = 0;
        currentFloor = -1;
        slotIndices = new int[]{0, 0, 0, 0, 0};
        confirmPending = false;
        loading = false;
        drawCache = null;
        selectionLocked = false;
        active = false;
        editMode = false;
        selectedIndex = -1;
    }

    /**
     * Linear search of the category's array (1 rides, 2 tracks, 4 queues, 5 signs, 6 counters) for
     * the first entry whose points equals id; returns its index in load order, or -1. Category 3
     * and any other number return -1. Example: rooms with points 10, 11, 12 and id 12 give 2; a
     * later entry with a duplicate points value is never reached.
     */
    private static int indexOfId(int category, int id) {
        int i;
        switch(category) {
            case 1: {
                i = 0;
                for(;i < ParkManager.rooms.length;++i) {
                    if(ParkManager.rooms[i].points != id) {
                        continue;
                    }

                    return i;
                }

                return -1;
            }
            case 2: {
                i = 0;
                for(;i < ParkManager.furniture.length;++i) {
                    if(ParkManager.furniture[i].points != id) {
                        continue;
                    }

                    return i;
                }

                return -1;
            }
            case 4: {
                i = 0;
                for(;i < ParkManager.flooring.length;++i) {
                    if(ParkManager.flooring[i].points != id) {
                        continue;
                    }

                    return i;
                }

                return -1;
            }
            case 5: {
                i = 0;
                for(;i < ParkManager.walls.length;++i) {
                    if(ParkManager.walls[i].points != id) {
                        continue;
                    }

                    return i;
                }

                return -1;
            }
            case 6: {
                i = 0;
                for(;i < ParkManager.decorations.length;++i) {
                    if(ParkManager.decorations[i].points != id) {
                        continue;
                    }

                    return i;
                }

                return -1;
            }
        }

        return -1;
    }

    /**
     * Same category numbering as indexOfId, but matches on label with equals. A null name and an
     * entry whose label is still null never match. Labels are only set by the apply*Record methods.
     */
    public static int indexOfName(int cat, String name) {
        int i;
        switch(cat) {
            case 1: {
                i = 0;
                for(;i < ParkManager.rooms.length;++i) {
                    if(ParkManager.rooms[i].label == null || !ParkManager.rooms[i].label.equals(name)) {
                        continue;
                    }

                    return i;
                }

                return -1;
            }
            case 2: {
                i = 0;
                for(;i < ParkManager.furniture.length;++i) {
                    if(ParkManager.furniture[i].label == null || !ParkManager.furniture[i].label.equals(name)) {
                        continue;
                    }

                    return i;
                }

                return -1;
            }
            case 4: {
                i = 0;
                for(;i < ParkManager.flooring.length;++i) {
                    if(ParkManager.flooring[i].label == null || !ParkManager.flooring[i].label.equals(name)) {
                        continue;
                    }

                    return i;
                }

                return -1;
            }
            case 5: {
                i = 0;
                for(;i < ParkManager.walls.length;++i) {
                    if(ParkManager.walls[i].label == null || !ParkManager.walls[i].label.equals(name)) {
                        continue;
                    }

                    return i;
                }

                return -1;
            }
            case 6: {
                i = 0;
                for(;i < ParkManager.decorations.length;++i) {
                    if(ParkManager.decorations[i].label == null || !ParkManager.decorations[i].label.equals(name)) {
                        continue;
                    }

                    return i;
                }

                return -1;
            }
        }

        return -1;
    }

    /**
     * Same numbering as indexOfId, but compares by reference, so only the very object stored in
     * the array matches and a different object with equal fields gives -1. The categories are
     * tested in another order than in indexOfId, which does not change results because each reads
     * its own array.
     */
    public static int indexOfItem(int category, Entity item) {
        int i;
        if(category == 2) {
            i = 0;
            for(;i < ParkManager.furniture.length;++i) {
                if(ParkManager.furniture[i] != item) {
                    continue;
                }

                return i;
            }

            return -1;
        }

        if(category == 1) {
            i = 0;
            for(;i < ParkManager.rooms.length;++i) {
                if(ParkManager.rooms[i] != item) {
                    continue;
                }

                return i;
            }

            return -1;
        }

        if(category == 5) {
            i = 0;
            for(;i < ParkManager.walls.length;++i) {
                if(ParkManager.walls[i] != item) {
                    continue;
                }

                return i;
            }

            return -1;
        }

        if(category == 6) {
            i = 0;
            for(;i < ParkManager.decorations.length;++i) {
                if(ParkManager.decorations[i] != item) {
                    continue;
                }

                return i;
            }

            return -1;
        }

        // For category 4 a miss leaves the loop and reaches the shared -1 at the end.
        if(category == 4) {
            i = 0;
            for(;i < ParkManager.flooring.length;++i) {
                if(ParkManager.flooring[i] == item) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Decides an entry's state when its entryState is -1 and returns the stored value otherwise.
     * With -1, an entry meeting the free-unlock test below is unlocked and yields 0; one without
     * an owner quest yields -1 again; one whose owner quest is resolved is unlocked through
     * placeItem, with charge set only if the quest's launch level is reached, and yields 0; any
     * other yields 1. Because placeItem queues a server task, callers such as sortLists can
     * trigger unlocks.
     */
    private static int computeState(Entity item) {
        if(item.entryState != -1) {
            return item.entryState;
        }

        // Example: an entry whose setState value is 0 and setTimer value is 5, with targetId and
        // slotId both 0, is unlocked here without its owner being consulted.
        if(item.targetId == 0 && item.slotId == 0 && item.getState() == 0 && item.getTimer() != 0) {
            ParkManager.placeItem(item, false, false);
            return 0;
        }

        // Without an owner the -1 marker is returned unchanged, so updateStates stores -1 and
        // recomputes such entries on its next run.
        if(item.owner == null) {
            return item.entryState;
        }

        if(item.owner.isResolved()) {
            if(item.owner.isLaunchLevelReached()) {
                ParkManager.placeItem(item, false, true);
                return 0;
            }

            ParkManager.placeItem(item, false, false);
            return 0;
        }

        return 1;
    }

    /**
     * Searches rides, tracks, signs and counters in that order and returns the first entry whose
     * points equals id, or null; queues and shops are not searched. If a ride and a sign share a
     * points value, the ride is returned.
     */
    public static Entity findById(int id) {
        int i;
        for(i = 0; i < ParkManager.rooms.length; ++i) {
            if(ParkManager.rooms[i].points == id) {
                return ParkManager.rooms[i];
            }
        }

        for(i = 0; i < ParkManager.furniture.length; ++i) {
            if(ParkManager.furniture[i].points == id) {
                return ParkManager.furniture[i];
            }
        }

        for(i = 0; i < ParkManager.walls.length; ++i) {
            if(ParkManager.walls[i].points == id) {
                return ParkManager.walls[i];
            }
        }

        for(i = 0; i < ParkManager.decorations.length; ++i) {
            if(ParkManager.decorations[i].points == id) {
                return ParkManager.decorations[i];
            }
        }

        return null;
    }

    /**
     * Turns a {category, index} pair from lookupRef into the entry. The index is used as given, so
     * it must come from a search over the same arrays; a category other than 1, 2, 4, 5 or 6
     * yields null.
     */
    private static Entity itemFromRef(int[] ref) {
        Entity ride;
        switch(ref[0]) {
            case 1: {
                ride = ParkManager.rooms[ref[1]];
                break;
            }
            case 2: {
                ride = ParkManager.furniture[ref[1]];
                break;
            }
            case 4: {
                ride = ParkManager.flooring[ref[1]];
                break;
            }
            case 5: {
                ride = ParkManager.walls[ref[1]];
                break;
            }
            case 6: {
                ride = ParkManager.decorations[ref[1]];
                break;
            }
            default: {
                ride = null;
            }
        }

        return ride;
    }

    /**
     * Sets item's entryState to 0 and, unless silent, queues an UnlockEntities task carrying the
     * item's label and its category's getResourceCount value as text. With charge it also queues a
     * CounterPopup, except during the tutorial, while ParkSession flushes quests, or for an item
     * whose available flag is false. A null item or one already at 0 is skipped, so the task is
     * queued once per unlock. In any picker state the screen's selection is refreshed even when
     * nothing changed. Returns the popup or null.
     */
    public static Widget placeItem(Entity item, boolean silent, boolean charge) {
        CounterPopup popup = null;
        if(item != null && item.entryState != 0) {
            item.entryState = 0;
            if(!silent) {
                ParkService sr = TaskQueue.getSessionState();
                String entityName = item.label;
                // Example: a queue (category 4) sends "-1", since getResourceCount has no case for
                // 4.
                String optionValue = "" + ParkManager.getResourceCount(item.getCategory());
                AsyncTask2 batch = new AsyncTask2();
                QAwardLicenseRequest request = new QAwardLicenseRequest(sr, entityName, optionValue);
                batch.setExecutor(request);
                TaskQueue.enqueue("UnlockEntities", batch, request);
            }

            if(charge && !TutorialScript.tutorialActive && !ParkSession.flushingQuests && item.available) {
                MathUtils.replacePlaceholder(StringTable.getString(720961), StringTable.getString(item.typeKey));
                popup = new CounterPopup(item.tileEffect, false, StringTable.getString(item.typeKey), StringTable.getString(item.visits), 0, true);
                GameState.enqueue(popup);
            }
        }

        if(isParkMode()) {
            ParkManager.scene.refreshSelection();
        }

        return popup;
    }

    /**
     * Builds every category from one int array in a fixed order: a count followed by that many
     * records for rides, then tracks, shops, signs, counters and queues. Each read advances
     * readPos by one, so adding, removing or reordering a read shifts every later field and
     * corrupts all following records. Returns at once if rooms is already set, so reset() must
     * come before a reload. Afterwards it sets fresh-game states, sorts the lists and creates the
     * picker screen.
     */
    public static void load() {
        if(ParkManager.rooms != null) {
            return;
        }

        // The argument is the resource id of the packed table; every element is a 32-bit int,
        // including the fixed-point and flag values decoded below.
        int[] intbuff = ArchiveReader.readIntArray((short)-11931);
        ParkManager.readPos = 0;
        int roomCount = intbuff[ParkManager.readPos++];
        ParkManager.rooms = new Ride[roomCount];
        int mw = 0;
        int mh = 0;
        // Ride record: fixed fields, then three length-prefixed arrays (node ids, node indexes,
        // node coordinate pairs), then the trailing model, queue, sound and flag fields.
        for(int ri = 0; ri < roomCount; ++ri) {
            Ride ride = new Ride();
            ride.points = intbuff[ParkManager.readPos++];
            ride.level = intbuff[ParkManager.readPos++];
            ride.maxLevel = intbuff[ParkManager.readPos++];
            ride.mood = intbuff[ParkManager.readPos++];
            ride.setState(intbuff[ParkManager.readPos++]);
            ride.setTimer(intbuff[ParkManager.readPos++]);
            ride.unlockCost = intbuff[ParkManager.readPos++];
            ride.capacity = intbuff[ParkManager.readPos++];
            ride.slotId = intbuff[ParkManager.readPos++];
            ride.loadedCount = intbuff[ParkManager.readPos++];
            ride.overlay = intbuff[ParkManager.readPos++];
            ride.overlayHandle = intbuff[ParkManager.readPos++];
            ride.initialAngle = intbuff[ParkManager.readPos++];
            ride.decorations = intbuff[ParkManager.readPos++];
            ride.targetId = intbuff[ParkManager.readPos++];
            // The stored int is cut to 16 bits, so 65535 in the table becomes -1, the one value
            // for which no quest is looked up; any other value is resolved and activated straight
            // away.
            ride.sprites = ((short)intbuff[ParkManager.readPos++]);
            if(ride.sprites != -1) {
                ride.owner = QuestManager.findQuestById(ride.sprites);
                QuestManager.activateQuest(ride.owner, false);
            }

            // this value is skipped
            ParkManager.readPos++;
            // Only exactly 1 makes the ride available; 0, 2 or any other value read as false.
            ride.available = intbuff[ParkManager.readPos++] == 1;
            ride.tracker.x = intbuff[ParkManager.readPos++];
            ride.tracker.y = intbuff[ParkManager.readPos++];
            ride.riderCount = intbuff[ParkManager.readPos++];
            ride.seatIndexes[0] = intbuff[ParkManager.readPos++];
            ride.seatIndexes[1] = intbuff[ParkManager.readPos++];
            ride.seatIndexes[2] = intbuff[ParkManager.readPos++];
            ride.seatIndexes[3] = intbuff[ParkManager.readPos++];
            ride.queueTimes[0] = intbuff[ParkManager.readPos++];
            ride.queueTimes[1] = intbuff[ParkManager.readPos++];
            ride.queueTimes[2] = intbuff[ParkManager.readPos++];
            ride.queueTimes[3] = intbuff[ParkManager.readPos++];
            ride.loadCounts[0] = intbuff[ParkManager.readPos++];
            ride.loadCounts[1] = intbuff[ParkManager.readPos++];
            ride.loadCounts[2] = intbuff[ParkManager.readPos++];
            ride.loadCounts[3] = intbuff[ParkManager.readPos++];
            ride.nodeCount = intbuff[ParkManager.readPos++];
            ride.seatCount = intbuff[ParkManager.readPos++];
            ride.queueLength = intbuff[ParkManager.readPos++];
            // The stored value is still read so readPos stays aligned, then replaced: every ride
            // starts with queueLength 0.
            ride.queueLength = 0;
            ride.spawnTimer = intbuff[ParkManager.readPos++];
            // fractional values are stored as 16.16 fixed point
            ride.position = new Vector3(intbuff[ParkManager.readPos++] / 65536.0F, intbuff[ParkManager.readPos++] / 65536.0F, intbuff[ParkManager.readPos++] / 65536.0F);
            // Java evaluates constructor arguments left to right, so the three reads fill x, y and
            // z in table order.
            ride.direction = new Vector3(intbuff[ParkManager.readPos++] / 65536.0F, intbuff[ParkManager.readPos++] / 65536.0F, intbuff[ParkManager.readPos++] / 65536.0F);
            // Example: a stored 98304 gives maxSpeed 98304 / 65536 = 1.5, and a negative int gives
            // a negative float.
            ride.maxSpeed = intbuff[ParkManager.readPos++] / 65536.0F;
            // Each variable-length array is stored as its length followed by its elements; a
            // length of 0 makes an empty array and consumes nothing more.
            ride.nodeIds = new int[intbuff[ParkManager.readPos++]];
            int n;
            for(n = 0; n < ride.nodeIds.length; ++n) {
                ride.nodeIds[n] = intbuff[ParkManager.readPos++];
            }

            ride.nodeIndexes = new int[intbuff[ParkManager.readPos++]];
            for(n = 0; n < ride.nodeIndexes.length; ++n) {
                ride.nodeIndexes[n] = intbuff[ParkManager.readPos++];
            }

            // Coordinates come as one count followed by interleaved x, y pairs, so a count of 2
            // consumes four values after it.
            ride.nodeX = new float[intbuff[ParkManager.readPos++]];
            ride.nodeY = new float[ride.nodeX.length];
            for(n = 0; n < ride.nodeX.length; ++n) {
                ride.nodeX[n] = intbuff[ParkManager.readPos++] / 65536.0F;
                ride.nodeY[n] = intbuff[ParkManager.readPos++] / 65536.0F;
            }

            ride.sortOrder = intbuff[ParkManager.readPos++];
            ride.typeKey = intbuff[ParkManager.readPos++];
            ride.visits = intbuff[ParkManager.readPos++];
            ride.mapModel = intbuff[ParkManager.readPos++];
            ride.tileEffect = intbuff[ParkManager.readPos++];
            ride.terrainEffects = intbuff[ParkManager.readPos++];
            ride.subObjects = intbuff[ParkManager.readPos++];
            ride.queueStart = intbuff[ParkManager.readPos++];
            ride.queueEnd = intbuff[ParkManager.readPos++];
            ride.queueSpacing = intbuff[ParkManager.readPos++];
            ride.queueCapacity = intbuff[ParkManager.readPos++];
            ride.queueOverflow = intbuff[ParkManager.readPos++];
            ride.queueDelay = intbuff[ParkManager.readPos++];
            ride.queueMax = intbuff[ParkManager.readPos++];
            ride.pathLength = intbuff[ParkManager.readPos++];
            ride.soundId = intbuff[ParkManager.readPos++];
            ride.iconId = intbuff[ParkManager.readPos++];
            ride.animId = intbuff[ParkManager.readPos++];
            ride.extraFlags = intbuff[ParkManager.readPos++];
            ParkManager.rooms[ri] = ride;
            mw = mw < TextureManager.getWidth(ride.mapModel) ? TextureManager.getWidth(ride.mapModel) : mw;
            mh = mh < TextureManager.getHeight(ride.mapModel) ? TextureManager.getHeight(ride.mapModel) : mh;
        }

        // Track records repeat the ride layout up to subObjects, then hold endIndex, segmentCount
        // and a counted list of node and weight pairs in place of the ride's queue, sound and flag
        // fields; unlike rides, the stored queueLength is kept.
        int trackCount = intbuff[ParkManager.readPos++];
        ParkManager.furniture = new Track[trackCount];
        for(int ti = 0; ti < trackCount; ++ti) {
            Track piece = new Track();
            piece.points = intbuff[ParkManager.readPos++];
            piece.level = intbuff[ParkManager.readPos++];
            piece.maxLevel = intbuff[ParkManager.readPos++];
            piece.mood = intbuff[ParkManager.readPos++];
            piece.setState(intbuff[ParkManager.readPos++]);
            piece.setTimer(intbuff[ParkManager.readPos++]);
            piece.unlockCost = intbuff[ParkManager.readPos++];
            piece.capacity = intbuff[ParkManager.readPos++];
            piece.slotId = intbuff[ParkManager.readPos++];
            piece.loadedCount = intbuff[ParkManager.readPos++];
            piece.overlay = intbuff[ParkManager.readPos++];
            piece.overlayHandle = intbuff[ParkManager.readPos++];
            piece.initialAngle = intbuff[ParkManager.readPos++];
            piece.decorations = intbuff[ParkManager.readPos++];
            piece.targetId = intbuff[ParkManager.readPos++];
            piece.sprites = ((short)intbuff[ParkManager.readPos++]);
            if(piece.sprites != -1) {
                piece.owner = QuestManager.findQuestById(piece.sprites);
                QuestManager.activateQuest(piece.owner, false);
            }

            ParkManager.readPos++;
            piece.available = intbuff[ParkManager.readPos++] == 1;
            piece.tracker.x = intbuff[ParkManager.readPos++];
            piece.tracker.y = intbuff[ParkManager.readPos++];
            piece.riderCount = intbuff[ParkManager.readPos++];
            piece.seatIndexes[0] = intbuff[ParkManager.readPos++];
            piece.seatIndexes[1] = intbuff[ParkManager.readPos++];
            piece.seatIndexes[2] = intbuff[ParkManager.readPos++];
            piece.seatIndexes[3] = intbuff[ParkManager.readPos++];
            piece.queueTimes[0] = intbuff[ParkManager.readPos++];
            piece.queueTimes[1] = intbuff[ParkManager.readPos++];
            piece.queueTimes[2] = intbuff[ParkManager.readPos++];
            piece.queueTimes[3] = intbuff[ParkManager.readPos++];
            piece.loadCounts[0] = intbuff[ParkManager.readPos++];
            piece.loadCounts[1] = intbuff[ParkManager.readPos++];
            piece.loadCounts[2] = intbuff[ParkManager.readPos++];
            piece.loadCounts[3] = intbuff[ParkManager.readPos++];
            piece.nodeCount = intbuff[ParkManager.readPos++];
            piece.seatCount = intbuff[ParkManager.readPos++];
            piece.queueLength = intbuff[ParkManager.readPos++];
            piece.spawnTimer = intbuff[ParkManager.readPos++];
            piece.position = new Vector3(intbuff[ParkManager.readPos++] / 65536.0F, intbuff[ParkManager.readPos++] / 65536.0F, intbuff[ParkManager.readPos++] / 65536.0F);
            piece.direction = new Vector3(intbuff[ParkManager.readPos++] / 65536.0F, intbuff[ParkManager.readPos++] / 65536.0F, intbuff[ParkManager.readPos++] / 65536.0F);
            piece.maxSpeed = intbuff[ParkManager.readPos++] / 65536.0F;
            piece.nodeIds = new int[intbuff[ParkManager.readPos++]];
            int n;
            for(n = 0; n < piece.nodeIds.length; ++n) {
                piece.nodeIds[n] = intbuff[ParkManager.readPos++];
            }

            piece.nodeIndexes = new int[intbuff[ParkManager.readPos++]];
            for(n = 0; n < piece.nodeIndexes.length; ++n) {
                piece.nodeIndexes[n] = intbuff[ParkManager.readPos++];
            }

            piece.nodeX = new float[intbuff[ParkManager.readPos++]];
            piece.nodeY = new float[piece.nodeX.length];
            for(n = 0; n < piece.nodeX.length; ++n) {
                piece.nodeX[n] = intbuff[ParkManager.readPos++] / 65536.0F;
                piece.nodeY[n] = intbuff[ParkManager.readPos++] / 65536.0F;
            }

            piece.sortOrder = intbuff[ParkManager.readPos++];
            piece.typeKey = intbuff[ParkManager.readPos++];
            piece.visits = intbuff[ParkManager.readPos++];
            piece.mapModel = intbuff[ParkManager.readPos++];
            piece.tileEffect = intbuff[ParkManager.readPos++];
            piece.terrainEffects = intbuff[ParkManager.readPos++];
            piece.subObjects = intbuff[ParkManager.readPos++];
            piece.endIndex = intbuff[ParkManager.readPos++];
            piece.segmentCount = intbuff[ParkManager.readPos++];
            int pathCount = intbuff[ParkManager.readPos++];
            piece.pathNodes = new int[pathCount];
            piece.pathWeights = new float[pathCount];
            // Weights are 16.16 fixed point like the other fractional values; a pathCount of 3
            // consumes six values.
            for(n = 0; n < pathCount; ++n) {
                piece.pathNodes[n] = intbuff[ParkManager.readPos++];
                piece.pathWeights[n] = intbuff[ParkManager.readPos++] / 65536.0F;
            }

            ParkManager.furniture[ti] = piece;
            mw = mw < TextureManager.getWidth(piece.mapModel) ? TextureManager.getWidth(piece.mapModel) : mw;
            mh = mh < TextureManager.getHeight(piece.mapModel) ? TextureManager.getHeight(piece.mapModel) : mh;
        }

        // Rides first, then tracks, in load order; sortLists later reorders this array in place,
        // while rooms and furniture keep load order for index lookups. Each loop advances target
        // in its update clause and the source index in its body.
        ParkManager.allItems = new Ride[roomCount + trackCount];
        int target = 0;
        for(int ri = 0; ri < roomCount; ++target) {
            ParkManager.allItems[target] = ParkManager.rooms[ri];
            ++ri;
        }

        for(int ti = 0; ti < trackCount; ++target) {
            ParkManager.allItems[target] = ParkManager.furniture[ti];
            ++ti;
        }

        // Shop records are 13 values with no quest link and no skipped slot; fixtures and
        // fixtureList receive the same object.
        int shopCount = intbuff[ParkManager.readPos++];
        ParkManager.fixtures = new Shop[shopCount];
        ParkManager.fixtureList = new Shop[shopCount];
        for(int si = 0; si < shopCount; ++si) {
            Shop shop = new Shop();
            shop.points = intbuff[ParkManager.readPos++];
            shop.typeKey = intbuff[ParkManager.readPos++];
            shop.visits = intbuff[ParkManager.readPos++];
            shop.level = intbuff[ParkManager.readPos++];
            shop.maxLevel = intbuff[ParkManager.readPos++];
            shop.setState(intbuff[ParkManager.readPos++]);
            shop.setTimer(intbuff[ParkManager.readPos++]);
            // Cut to 16 bits like sprites, so 65535 is stored as -1.
            shop.targetId = ((short)intbuff[ParkManager.readPos++]);
            shop.seats = intbuff[ParkManager.readPos++];
            shop.mapModel = intbuff[ParkManager.readPos++];
            shop.subObjects = intbuff[ParkManager.readPos++];
            shop.sales = intbuff[ParkManager.readPos++];
            shop.stock = intbuff[ParkManager.readPos++];
            ParkManager.fixtures[si] = shop;
            ParkManager.fixtureList[si] = shop;
        }

        // Sign records are 19 values. initialAngle is read to keep the cursor aligned and then
        // forced to 0, and every sign starts at entryState 1 until the fresh-game pass below.
        int signCount = intbuff[ParkManager.readPos++];
        ParkManager.walls = new Sign[signCount];
        ParkManager.wallList = new Sign[signCount];
        for(int wi = 0; wi < signCount; ++wi) {
            Sign wall = new Sign();
            wall.points = intbuff[ParkManager.readPos++];
            wall.typeKey = intbuff[ParkManager.readPos++];
            wall.visits = intbuff[ParkManager.readPos++];
            wall.level = intbuff[ParkManager.readPos++];
            wall.maxLevel = intbuff[ParkManager.readPos++];
            wall.initialAngle = intbuff[ParkManager.readPos++];
            wall.initialAngle = 0;
            wall.decorations = intbuff[ParkManager.readPos++];
            wall.setState(intbuff[ParkManager.readPos++]);
            wall.setTimer(intbuff[ParkManager.readPos++]);
            // Only 1 lets the sign be listed in states 12 and 17.
            wall.visibleText = intbuff[ParkManager.readPos++] == 1;
            wall.mapModel = intbuff[ParkManager.readPos++];
            wall.tileEffect = intbuff[ParkManager.readPos++];
            wall.textIndex = intbuff[ParkManager.readPos++];
            wall.fontIndex = intbuff[ParkManager.readPos++];
            wall.subObjects = intbuff[ParkManager.readPos++];
            wall.slotIndex = intbuff[ParkManager.readPos++];
            wall.mood = intbuff[ParkManager.readPos++];
            wall.targetId = ((short)intbuff[ParkManager.readPos++]);
            wall.slotId = intbuff[ParkManager.readPos++];
            wall.entryState = 1;
            ParkManager.walls[wi] = wall;
            ParkManager.wallList[wi] = wall;
        }

        // Counter records are 11 values; count is the floor number that state 15 compares with
        // currentFloor.
        int counterCount = intbuff[ParkManager.readPos++];
        ParkManager.decorations = new Counter[counterCount];
        ParkManager.decorationList = new Counter[counterCount];
        for(int di = 0; di < counterCount; ++di) {
            Counter statue = new Counter();
            statue.points = intbuff[ParkManager.readPos++];
            statue.typeKey = intbuff[ParkManager.readPos++];
            statue.visits = intbuff[ParkManager.readPos++];
            statue.setState(intbuff[ParkManager.readPos++]);
            statue.setTimer(intbuff[ParkManager.readPos++]);
            statue.targetId = intbuff[ParkManager.readPos++];
            statue.slotId = intbuff[ParkManager.readPos++];
            statue.count = intbuff[ParkManager.readPos++];
            statue.mapModel = intbuff[ParkManager.readPos++];
            statue.tileEffect = intbuff[ParkManager.readPos++];
            statue.subObjects = intbuff[ParkManager.readPos++];
            statue.entryState = 1;
            ParkManager.decorations[di] = statue;
            ParkManager.decorationList[di] = statue;
        }

        // Queue records follow the ride layout up to visits, then hold waitTime, maxWait, their
        // model fields and head, tail and mid counts with a fixed-point spacing; like rides they
        // zero queueLength after reading it.
        int queueCount = intbuff[ParkManager.readPos++];
        ParkManager.flooring = new Queue[queueCount];
        ParkManager.flooringList = new Queue[queueCount];
        for(int fi = 0; fi < queueCount; ++fi) {
            Queue floor = new Queue();
            floor.points = intbuff[ParkManager.readPos++];
            floor.level = intbuff[ParkManager.readPos++];
            floor.maxLevel = intbuff[ParkManager.readPos++];
            floor.mood = intbuff[ParkManager.readPos++];
            floor.setState(intbuff[ParkManager.readPos++]);
            floor.setTimer(intbuff[ParkManager.readPos++]);
            floor.unlockCost = intbuff[ParkManager.readPos++];
            floor.capacity = intbuff[ParkManager.readPos++];
            floor.slotId = intbuff[ParkManager.readPos++];
            floor.loadedCount = intbuff[ParkManager.readPos++];
            floor.overlay = intbuff[ParkManager.readPos++];
            floor.overlayHandle = intbuff[ParkManager.readPos++];
            floor.initialAngle = intbuff[ParkManager.readPos++];
            floor.decorations = intbuff[ParkManager.readPos++];
            floor.targetId = intbuff[ParkManager.readPos++];
            floor.sprites = ((short)intbuff[ParkManager.readPos++]);
            if(floor.sprites != -1) {
                floor.owner = QuestManager.findQuestById(floor.sprites);
                QuestManager.activateQuest(floor.owner, false);
            }

            ParkManager.readPos++;
            floor.available = intbuff[ParkManager.readPos++] == 1;
            floor.tracker.x = intbuff[ParkManager.readPos++];
            floor.tracker.y = intbuff[ParkManager.readPos++];
            floor.riderCount = intbuff[ParkManager.readPos++];
            floor.seatIndexes[0] = intbuff[ParkManager.readPos++];
            floor.seatIndexes[1] = intbuff[ParkManager.readPos++];
            floor.seatIndexes[2] = intbuff[ParkManager.readPos++];
            floor.seatIndexes[3] = intbuff[ParkManager.readPos++];
            floor.queueTimes[0] = intbuff[ParkManager.readPos++];
            floor.queueTimes[1] = intbuff[ParkManager.readPos++];
            floor.queueTimes[2] = intbuff[ParkManager.readPos++];
            floor.queueTimes[3] = intbuff[ParkManager.readPos++];
            floor.loadCounts[0] = intbuff[ParkManager.readPos++];
            floor.loadCounts[1] = intbuff[ParkManager.readPos++];
            floor.loadCounts[2] = intbuff[ParkManager.readPos++];
            floor.loadCounts[3] = intbuff[ParkManager.readPos++];
            floor.nodeCount = intbuff[ParkManager.readPos++];
            floor.seatCount = intbuff[ParkManager.readPos++];
            floor.queueLength = intbuff[ParkManager.readPos++];
            floor.queueLength = 0;
            floor.spawnTimer = intbuff[ParkManager.readPos++];
            floor.position = new Vector3(intbuff[ParkManager.readPos++] / 65536.0F, intbuff[ParkManager.readPos++] / 65536.0F, intbuff[ParkManager.readPos++] / 65536.0F);
            floor.direction = new Vector3(intbuff[ParkManager.readPos++] / 65536.0F, intbuff[ParkManager.readPos++] / 65536.0F, intbuff[ParkManager.readPos++] / 65536.0F);
            floor.maxSpeed = intbuff[ParkManager.readPos++] / 65536.0F;
            floor.nodeIds = new int[intbuff[ParkManager.readPos++]];
            int n;
            for(n = 0; n < floor.nodeIds.length; ++n) {
                floor.nodeIds[n] = intbuff[ParkManager.readPos++];
            }

            floor.nodeIndexes = new int[intbuff[ParkManager.readPos++]];
            for(n = 0; n < floor.nodeIndexes.length; ++n) {
                floor.nodeIndexes[n] = intbuff[ParkManager.readPos++];
            }

            floor.nodeX = new float[intbuff[ParkManager.readPos++]];
            floor.nodeY = new float[floor.nodeX.length];
            for(n = 0; n < floor.nodeX.length; ++n) {
                floor.nodeX[n] = intbuff[ParkManager.readPos++] / 65536.0F;
                floor.nodeY[n] = intbuff[ParkManager.readPos++] / 65536.0F;
            }

            floor.sortOrder = intbuff[ParkManager.readPos++];
            floor.typeKey = intbuff[ParkManager.readPos++];
            floor.visits = intbuff[ParkManager.readPos++];
            floor.waitTime = intbuff[ParkManager.readPos++];
            floor.maxWait = intbuff[ParkManager.readPos++];
            floor.mapModel = intbuff[ParkManager.readPos++];
            floor.tileEffect = intbuff[ParkManager.readPos++];
            floor.terrainEffects = intbuff[ParkManager.readPos++];
            floor.subObjects = intbuff[ParkManager.readPos++];
            // Three 16-bit counts, each cut from the stored int the same way as sprites.
            floor.headCount = ((short)intbuff[ParkManager.readPos++]);
            floor.tailCount = ((short)intbuff[ParkManager.readPos++]);
            floor.midCount = ((short)intbuff[ParkManager.readPos++]);
            floor.spacing = intbuff[ParkManager.readPos++] / 65536.0F;
            floor.maxQueue = intbuff[ParkManager.readPos++];
            floor.entryState = 1;
            ParkManager.flooring[fi] = floor;
            ParkManager.flooringList[fi] = floor;
        }

        // Fresh-game pass, skipped when the session was loaded from a save: rides and tracks go to
        // entryState 1, shops to 0, queues keep the 1 set above, and signs and counters depend on
        // their quest.
        if(!ParkSession.loadedFromSave) {
            int i;
            for(i = 0; i < ParkManager.rooms.length; ++i) {
                ParkManager.rooms[i].entryState = 1;
            }

            for(i = 0; i < ParkManager.furniture.length; ++i) {
                ParkManager.furniture[i].entryState = 1;
            }

            for(i = 0; i < ParkManager.walls.length; ++i) {
                // A targetId of -1 skips the quest lookup. A quest in state 3 detaches the sign;
                // any other quest becomes its owner and is activated unless it is already
                // awaiting. Signs left without an owner start at entryState 0, the rest stay at 1.
                Quest quest = ParkManager.walls[i].targetId == -1 ? null : QuestManager.findQuestById(ParkManager.walls[i].targetId);
                if(quest != null) {
                    if(quest.getState() == 3) {
                        ParkManager.walls[i].owner = null;
                    }
                    else {
                        ParkManager.walls[i].owner = quest;
                        if(!quest.isAwaiting()) {
                            QuestManager.activateQuest(quest, false);
                        }
                    }
                }

                if(ParkManager.walls[i].owner != null) {
                    continue;
                }

                ParkManager.walls[i].entryState = 0;
            }

            for(i = 0; i < ParkManager.fixtures.length; ++i) {
                ParkManager.fixtures[i].entryState = 0;
            }

            for(i = 0; i < ParkManager.decorations.length; ++i) {
                // Counters follow the same quest rule as signs.
                Quest quest = ParkManager.decorations[i].targetId == -1 ? null : QuestManager.findQuestById(ParkManager.decorations[i].targetId);
                if(quest != null) {
                    if(quest.getState() == 3) {
                        ParkManager.decorations[i].owner = null;
                    }
                    else {
                        ParkManager.decorations[i].owner = quest;
                        if(!quest.isAwaiting()) {
                            QuestManager.activateQuest(quest, false);
                        }
                    }
                }

                if(ParkManager.decorations[i].owner != null) {
                    continue;
                }

                ParkManager.decorations[i].entryState = 0;
            }
        }

        // Every counter holds entryState 0 or 1 at this point, so computeState inside sortLists
        // only returns stored values and cannot reach placeItem, which touches scene in picker
        // states before scene is created below.
        ParkManager.sortLists(true);
        ParkManager.dirty = true;
        // The screen covers 75% of the design width and 80% of the design height, truncated: a
        // 1024 by 768 design gives 768 by 614.
        ParkManager.scene = new ItemListScreen(((int)(Graphics.designWidth * 0.75F)), ((int)(Graphics.designHeight * 0.8F)));
        // Each call's text id labels the row at that position. refresh and handleInput address
        // rows by position, so changing the order of these calls puts labels over the wrong items.
        ParkManager.scene.addRow(GameHud.getTextId(16));
        ParkManager.scene.addRow(GameHud.getTextId(20));
        ParkManager.scene.addRow(GameHud.getTextId(21));
        ParkManager.scene.addRow(GameHud.getTextId(12));
        ParkManager.scene.addRow(GameHud.getTextId(22));
    }

    /**
     * The index from lookupRef is applied to decorations only when the name was found there.
     */
    public static void markUnlockedByName(String identity) {
        int[] ref = ParkManager.lookupRef(identity);
        // Because lookupRef tries counters first, a label shared with another category still
        // resolves to the counter; names found only in other categories are ignored. visible is
        // the flag handleInput and canAfford check before charging for a counter, so setting it
        // makes later selection free.
        if(ref == null || ref[0] != 6) {
            return;
        }

        int idx = ref[1];
        ParkManager.decorations[idx].visible = true;
    }

    /**
     * Overlays one server definition onto the ride whose points equals defn.index; a definition
     * for an unknown index is ignored. The setState and setTimer values taken from price and
     * priceSuperTickets are what canAfford and handleInput later compare with and deduct from the
     * player's balances.
     */
    public static void applyServerRecord(EntityDefinition defn) {
        int idx = ParkManager.indexOfId(1, defn.index);
        if(idx != -1) {
            Ride ride = ParkManager.rooms[idx];
            ride.label = defn.entityId;
            ride.mood = defn.theme;
            ride.setState(defn.price);
            ride.setTimer(defn.priceSuperTickets);
            ride.unlockCost = defn.buildTimeInSeconds;
            ride.capacity = defn.capacity;
            ride.slotId = defn.buildSkipCost;
            ride.loadedCount = defn.upgradeReward;
            ride.overlay = defn.upgradeSkipCost;
            ride.overlayHandle = defn.upgradeCost;
            ride.initialAngle = defn.unlockLevel;
            ride.targetId = defn.unlockCondition;
            ride.decorations = defn.sellPrice;
            ride.queueStart = defn.entranceDirection;
            ride.queueEnd = defn.entranceWaitTime;
            ride.tracker.x = defn.entrance.first;
            ride.tracker.y = defn.entrance.second;
            ride.riderCount = defn.buildHeight;
            ride.animId = defn.gesture;
            // Array fields are assigned by reference, so the ride and defn share the same earnings
            // and rank arrays afterwards.
            ride.seatIndexes = defn.earningsPerCollect;
            ride.queueTimes = defn.parkRankPerCollect;
            ride.baseCapacity = defn.visitorsServed;
            ride.capacityPerLevel = defn.visitorsServedUpgradeEffect;
            ride.nodeCount = defn.timeTillPayoutInSeconds;
            ride.seatCount = defn.nurtureClicks;
            // queueLength restarts at 0 on every overlay, as in load().
            ride.queueLength = 0;
            ride.spawnTimer = defn.highEnergy;
            ride.queueSpacing = defn.acceptableGoodsPrice;
            ride.available = !defn.hidden;
            ride.sortOrder = defn.sortOrder;
            ride.extraFlags = defn.partType;
            // A quest is created from unlockCondition only when the ride got no quest from the
            // table (sprites -1) or the definition sets ignoreQuest, and only for a positive
            // condition; otherwise owner keeps its value.
            if((ride.sprites == -1 || defn.ignoreQuest) && ride.targetId > 0) {
                ride.owner = QuestManager.createQuest(ride.targetId, false);
            }
        }
    }

    /**
     * Reorders the display arrays in place: allItems, wallList and flooringList by ascending
     * sortOrder, and decorationList in two passes, first by descending getState value and then by
     * ascending computeState. fixtureList is left in load order. Because a bubble sort that swaps
     * only on strict inequality is stable, counters with equal state keep their descending-price
     * order. Example: states 1, 0, 0 with prices 10, 50, 20 end as the state-0 counters priced 50
     * then 20, followed by the state-1 counter priced 10.
     */
    public static void sortLists(boolean byCategory) {
        sortByOrder(ParkManager.allItems);
        sortByOrder(ParkManager.wallList);
        Counter[] sub = ParkManager.decorationList;
        int limit = 0;
        boolean swapped = true;
        while(swapped) {
            ++limit;
            swapped = false;
            // Each pass moves the smallest remaining value to the end, so the range shrinks by one
            // per pass; the loop stops after a pass with no swap, and arrays of length 0 or 1
            // finish after one pass.
            for(int n = 0; n < sub.length - limit; ++n) {
                if(sub[n].getState() < sub[n + 1].getState()) {
                    Counter tmp = sub[n];
                    sub[n] = sub[n + 1];
                    sub[n + 1] = tmp;
                    swapped = true;
                }
            }
        }

        int stateLimit = 0;
        boolean stateSwapped = true;
        while(stateSwapped) {
            ++stateLimit;
            stateSwapped = false;
            for(int n = 0; n < sub.length - stateLimit; ++n) {
                // computeState runs on every comparison, so a counter at entryState -1 is resolved
                // here and may be unlocked through placeItem as a side effect of sorting.
                if(ParkManager.computeState(sub[n]) > ParkManager.computeState(sub[n + 1])) {
                    Counter tmp = sub[n];
                    sub[n] = sub[n + 1];
                    sub[n + 1] = tmp;
                    stateSwapped = true;
                }
            }
        }

        Queue[] queues = ParkManager.flooringList;
        int queueLimit = 0;
        boolean queueSwapped = true;
        while(queueSwapped) {
            ++queueLimit;
            queueSwapped = false;
            for(int n = 0; n < queues.length - queueLimit; ++n) {
                if(queues[n].sortOrder > queues[n + 1].sortOrder) {
                    Queue tmp = queues[n];
                    queues[n] = queues[n + 1];
                    queues[n + 1] = tmp;
                    queueSwapped = true;
                }
            }
        }
    }

    /**
     * Stable bubble sort by ascending sortOrder; ties keep their previous relative order, so
     * entries with equal sortOrder stay in load order on the first sort.
     */
    private static void sortByOrder(Entity[] arr) {
        int limit = 0;
        boolean swapped = true;
        while(swapped) {
            ++limit;
            swapped = false;
            for(int i = 0; i < arr.length - limit; ++i) {
                if(arr[i].sortOrder > arr[i + 1].sortOrder) {
                    Entity tmp = arr[i];
                    arr[i] = arr[i + 1];
                    arr[i + 1] = tmp;
                    swapped = true;
                }
            }
        }
    }

    /**
     * Returns true when the item can be taken, and otherwise shows one dialog and returns false.
     * canEnter is checked first, and its message is filled with the item's slotId. Balance checks
     * run only when free is true (callers pass true when the item has no vouchers) and the item is
     * not visible: both balances short, only the bonus balance short, or only the points balance
     * short each select a different dialog carrying the shortfall.
     */
    private static boolean canAfford(Entity item, boolean free) {
        if(!item.canEnter()) {
            GameState.createWidgetSimple(MathUtils.replacePlaceholder(StringTable.getString(720948), "" + item.slotId), StringTable.getString(720897), item, 17, 0, true, true);
        }
        else if(free && Progression.getPoints(true) < item.getState() && Progression.getBonusPoints(true) < item.getTimer() && !item.visible) {
            // The combined case is tested first; after the single checks, the bonus-only branch
            // would catch it. Example: setState value 500 with 300 points and setTimer value 20
            // with 5 bonus points is short on both, so this dialog shows 500 - 300 = 200.
            GameState.showChoice(StringTable.getString(720951), StringTable.getString(720934), new MutableInt(item.getState() - Progression.getPoints(true)), 0, true, 0x55);
        }
        else if(free && Progression.getBonusPoints(true) < item.getTimer() && !item.visible) {
            GameState.showChoice(StringTable.getString(720949), StringTable.getString(720952), new MutableInt(item.getTimer() - Progression.getBonusPoints(true)), 0, true, 0x55);
        }
        else if(free && Progression.getPoints(true) < item.getState() && !item.visible) {
            GameState.showChoice(StringTable.getString(720950), StringTable.getString(720953), new MutableInt(item.getState() - Progression.getPoints(true)), 0, true, 0x55);
        }
        else {
            return true;
        }

        return false;
    }

    /**
     * Maps categories 1, 2, 5 and 6 to a static value from QueueRide, ShopBuilding, ThemeStatue
     * and ScaffoldTask respectively; queues (4) and any other category give -1. placeItem sends
     * the result as text in the unlock request.
     */
    public static int getResourceCount(int cat) {
        int ot;
        switch(cat) {
            case 1: {
                ot = QueueRide.getFootprint();
                break;
            }
            case 2: {
                ot = ShopBuilding.getFootprint();
                break;
            }
            case 5: {
                ot = ThemeStatue.isBuilding();
                break;
            }
            case 6: {
                ot = ScaffoldTask.getType2();
                break;
            }
            default: {
                ot = -1;
            }
        }

        return ot;
    }

    /**
     * Returns the entry with this label, searching counters, signs, tracks, rides and queues in
     * that order, or null when no label matches.
     */
    public static Entity findByName(String name) {
        int[] ref = ParkManager.lookupRef(name);
        return ref == null ? null : ParkManager.itemFromRef(ref);
    }

    /**
     * Drops the loaded catalogue and destroys the screen so the next load() rebuilds them, and
     * clears the picker flags. dirty is set so the next refresh recomputes slotIndices.
     */
    public static void reset() {
        ParkManager.rooms = null;
        ParkManager.furniture = null;
        ParkManager.fixtures = null;
        ParkManager.walls = null;
        ParkManager.decorations = null;
        ParkManager.allItems = null;
        ParkManager.fixtureList = null;
        ParkManager.wallList = null;
        ParkManager.decorationList = null;
        if(ParkManager.scene != null) {
            ParkManager.scene.destroy();
            ParkManager.scene = null;
        }

        ParkManager.currentFloor = -1;
        ParkManager.dirty = true;
        ParkManager.loading = false;
        ParkManager.confirmPending = false;
        ParkManager.selectionLocked = false;
        ParkManager.active = false;
        ParkManager.selectedIndex = -1;
    }

    /**
     * Track counterpart of applyServerRecord for category 2. Unlike rides, queueLength takes
     * visitorsServed instead of 0, endIndex takes entranceDirection and startIndex takes
     * themeReference; the quest rule at the end is the same.
     */
    public static void applyFurnitureRecord(EntityDefinition defn) {
        int idx = ParkManager.indexOfId(2, defn.index);
        if(idx != -1) {
            Track piece = ParkManager.furniture[idx];
            piece.label = defn.entityId;
            piece.mood = defn.theme;
            piece.setState(defn.price);
            piece.setTimer(defn.priceSuperTickets);
            piece.startIndex = defn.themeReference;
            piece.slotId = defn.buildSkipCost;
            piece.loadedCount = defn.upgradeReward;
            piece.overlay = defn.upgradeSkipCost;
            piece.capacity = defn.capacity;
            piece.overlayHandle = defn.upgradeCost;
            piece.initialAngle = defn.unlockLevel;
            piece.decorations = defn.sellPrice;
            piece.seatIndexes = defn.earningsPerCollect;
            piece.queueTimes = defn.parkRankPerCollect;
            piece.nodeCount = defn.timeTillPayoutInSeconds;
            piece.seatCount = defn.nurtureClicks;
            piece.queueLength = defn.visitorsServed;
            piece.baseCapacity = defn.visitorsServed;
            piece.capacityPerLevel = defn.visitorsServedUpgradeEffect;
            piece.spawnTimer = defn.highEnergy;
            piece.riderCount = defn.buildHeight;
            piece.endIndex = defn.entranceDirection;
            piece.tracker.x = defn.entrance.first;
            piece.tracker.y = defn.entrance.second;
            piece.unlockCost = defn.buildTimeInSeconds;
            piece.targetId = defn.unlockCondition;
            piece.available = !defn.hidden;
            piece.sortOrder = defn.sortOrder;
            if((piece.sprites == -1 || defn.ignoreQuest) && piece.targetId > 0) {
                piece.owner = QuestManager.createQuest(piece.targetId, false);
            }
        }
    }

    /**
     * First ride whose subObjects equals typeId, scanning rooms in load order, or null if none.
     * findFurniture, findFixture, findWall and findFlooring do the same over their own arrays.
     */
    public static Ride findRoom(int typeId) {
        int i = 0;
        while(i < ParkManager.rooms.length) {
            if(ParkManager.rooms[i].subObjects == typeId) {
                return ParkManager.rooms[i];
            }

            ++i;
        }

        return null;
    }

    /**
     * Opens the picker: pauses the game on the first open, swaps the visible ads for this screen's
     * ad, recomputes slotIndices when dirty, refreshes every entry's state and sort order, then
     * fills the screen for the current ParkSession state (2, 12, 15 or 17) and starts its fade-in.
     * Requires load() to have run, since it dereferences rooms and scene.
     */
    public static void refresh() {
        if(!ParkManager.active) {
            GameMain.pause();
        }

        // All other ads are hidden first; this screen's ad is created once with a zone from
        // ZoneIds and only shown again on later opens.
        BurstlyManager.hideAll();
        if(ParkManager.drawCache == null) {
            ParkManager.drawCache = new BurstlyAd(8);
            ParkManager.drawCache.configure(0, ZoneIds.zoneId(ZoneIds.SLOT_4));
        }
        else {
            ParkManager.drawCache.show();
        }

        ParkManager.loading = false;
        ParkManager.active = true;
        if(ParkManager.dirty) {
            // Finds where allItems[0] sits in rooms followed by furniture; fi keeps counting
            // across both loops, so a hit in furniture is offset by rooms.length. Example: with 3
            // rides and allItems[0] being furniture[1], slotIndices[0] becomes 3 + 1 = 4. After a
            // hit in rooms the furniture loop finds no match and leaves the value.
            int ri = 0;
            int fi = 0;
            while(ri < ParkManager.rooms.length) {
                if(ParkManager.allItems[0] == ParkManager.rooms[ri]) {
                    ParkManager.slotIndices[0] = fi;
                    break;
                }

                ++fi;
                ++ri;
            }

            for(ri = 0; ri < ParkManager.furniture.length; ++fi) {
                if(ParkManager.allItems[0] == ParkManager.furniture[ri]) {
                    ParkManager.slotIndices[0] = fi;
                    break;
                }

                ++ri;
            }

            // Same search for fixtureList[0] within fixtures, stored in slotIndices[2].
            for(ri = 0; ri < ParkManager.fixtureList.length; ++ri) {
                if(ParkManager.fixtureList[0] == ParkManager.fixtures[ri]) {
                    ParkManager.slotIndices[2] = ri;
                    break;
                }
            }

            ParkManager.dirty = false;
        }

        // States are settled first so that sortLists orders counters by up-to-date values.
        ParkManager.updateStates();
        ParkManager.sortLists(false);
        int i;
        for(i = 0; i < ParkManager.rooms.length; ++i) {
            StringTable.getString(ParkManager.rooms[i].typeKey);
        }

        for(i = 0; i < ParkManager.furniture.length; ++i) {
            StringTable.getString(ParkManager.furniture[i].typeKey);
        }

        for(i = 0; i < ParkManager.walls.length; ++i) {
            StringTable.getString(ParkManager.walls[i].typeKey);
        }

        for(i = 0; i < ParkManager.decorations.length; ++i) {
            StringTable.getString(ParkManager.decorations[i].typeKey);
        }

        // State 15 keeps its current HUD page; every other state switches to page 1, and close()
        // switches back to page 0.
        if(ParkSession.getState() != 15) {
            GameHud.switchPage(1, -1);
        }

        switch(ParkSession.getState()) {
            case 2: {
                ParkManager.scene.releaseImages();
                // Only available rides and tracks whose level equals the selected ride slot's
                // width are listed, rides in row 0 and tracks in row 1; queues of that level go to
                // row 4 unless promoAllowed is set. Example: a slot of width 6 lists only items
                // with level 6.
                Unit ui = GameMap.findRideSlotById(GameMap.getSelectedRideId());
                for(i = 0; i < ParkManager.allItems.length; ++i) {
                    if(ui.getWidth() != ParkManager.allItems[i].level || !ParkManager.allItems[i].available) {
                        continue;
                    }

                    int setid = ParkManager.allItems[i].getCategory() == 1 ? 0 : 1;
                    ParkManager.scene.addItem(setid, ParkManager.allItems[i], false);
                }

                if(!Progression.promoAllowed) {
                    for(i = 0; i < ParkManager.flooringList.length; ++i) {
                        if(ui.getWidth() != ParkManager.flooringList[i].level || !ParkManager.flooringList[i].available) {
                            continue;
                        }

                        ParkManager.scene.addItem(4, ParkManager.flooringList[i], false);
                    }
                }

                ParkManager.scene.open();
                ParkManager.scene.startFadeIn();
                break;
            }
            case 12: {
                // Signs are listed in row 2 only when visibleText is set.
                ParkManager.scene.releaseImages();
                for(i = 0; i < ParkManager.wallList.length; ++i) {
                    if(!ParkManager.wallList[i].visibleText) {
                        continue;
                    }

                    ParkManager.scene.addItem(2, ParkManager.wallList[i], false);
                }

                ParkManager.scene.open();
                ParkManager.scene.startFadeIn();
                break;
            }
            case 15: {
                ParkManager.scene.releaseImages();
                for(i = 0; i < ParkManager.decorationList.length; ++i) {
                    // Counters go to row 3 when their count equals currentFloor and their
                    // subObjects is not 273.
                    if(ParkManager.decorationList[i].count != ParkManager.currentFloor || ParkManager.decorationList[i].subObjects == 273) {
                        continue;
                    }

                    ParkManager.scene.addItem(3, ParkManager.decorationList[i], false);
                }

                ParkManager.scene.open();
                ParkManager.scene.startFadeIn();
                break;
            }
            case 17: {
                // The sign held by StatueHud.scene.config is left out, so the list offers only
                // other signs for handleInput's re-theme in state 17.
                Sign symbol = (Sign)StatueHud.scene.config;
                ParkManager.scene.releaseImages();
                for(i = 0; i < ParkManager.wallList.length; ++i) {
                    if(ParkManager.wallList[i] == symbol || !ParkManager.wallList[i].visibleText) {
                        continue;
                    }

                    ParkManager.scene.addItem(2, ParkManager.wallList[i], false);
                }

                ParkManager.scene.open();
                ParkManager.scene.startFadeIn();
                break;
            }
        }

        // The root fades in for every state, including ones that fill no rows.
        ParkManager.scene.getRoot().startFadeIn();
    }

    /**
     * Sets the named entry's entryState to 0 directly, without the server request or popup that
     * placeItem adds. lookupRef returns only categories that itemFromRef maps, so found is never
     * null here.
     */
    public static void disableByName(String identity) {
        int[] ref = ParkManager.lookupRef(identity);
        if(ref == null) {
            return;
        }

        Entity found = ParkManager.itemFromRef(ref);
        found.entryState = 0;
    }

    /**
     * Counters take only label, the two prices and slotId from the definition; their quest link
     * comes from load()'s fresh-game pass.
     */
    public static void applyDecorationRecord(EntityDefinition defn) {
        int idx = ParkManager.indexOfId(6, defn.index);
        if(idx != -1) {
            Counter statue = ParkManager.decorations[idx];
            statue.label = defn.entityId;
            statue.setState(defn.price);
            statue.setTimer(defn.priceSuperTickets);
            statue.slotId = defn.buildSkipCost;
        }
    }

    public static Track findFurniture(int typeId) {
        int i = 0;
        while(i < ParkManager.furniture.length) {
            if(ParkManager.furniture[i].subObjects == typeId) {
                return ParkManager.furniture[i];
            }

            ++i;
        }

        return null;
    }

    /**
     * Undoes refresh: hides the ad if one exists, clears the picker flags including editMode,
     * returns the HUD to page 0 except in states 15 and 17, closes the screen if its state is 1,
     * fades it out, releases its images and resumes the game. Requires scene, so load() must have
     * run.
     */
    public static void close() {
        if(ParkManager.drawCache != null) {
            ParkManager.drawCache.hide();
        }

        ParkManager.selectionLocked = false;
        ParkManager.active = false;
        ParkManager.selectedIndex = -1;
        ParkManager.loading = false;
        ParkManager.confirmPending = false;
        ParkManager.editMode = false;
        if(ParkSession.getState() != 15 && ParkSession.getState() != 17) {
            GameHud.switchPage(0, -1);
        }

        if(ParkManager.scene.getState() == 1) {
            ParkManager.scene.close();
        }

        ParkManager.scene.getRoot().startFadeOut();
        ParkManager.scene.startFadeOut();
        ParkManager.scene.releaseImages();
        GameMain.resume();
    }

    /**
     * Adds one voucher to the named item, in whatever category lookupRef finds it first.
     */
    public static void markAvailableByName(String identity) {
        Entity found = ParkManager.findByName(identity);
        if(found == null) {
            return;
        }

        found.addVouchers(1);
    }

    /**
     * Signs take label, prices, slotId, visibility and sortOrder; visibleText follows !hidden, so
     * a hidden sign drops out of the lists in states 12 and 17.
     */
    public static void applyWallRecord(EntityDefinition defn) {
        int idx = ParkManager.indexOfId(5, defn.index);
        if(idx != -1) {
            Sign sign = ParkManager.walls[idx];
            sign.label = defn.entityId;
            sign.setState(defn.price);
            sign.setTimer(defn.priceSuperTickets);
            sign.slotId = defn.buildSkipCost;
            sign.visibleText = !defn.hidden;
            sign.sortOrder = defn.sortOrder;
        }
    }

    public static Shop findFixture(int typeId) {
        int i = 0;
        while(i < ParkManager.fixtures.length) {
            if(ParkManager.fixtures[i].subObjects == typeId) {
                return ParkManager.fixtures[i];
            }

            ++i;
        }

        return null;
    }

    /**
     * Queue counterpart for category 4 with its own field mapping: waitTime takes upgradeCost,
     * maxQueue takes upgradeSkipCost, and the quest rule at the end matches the ride version.
     */
    public static void applyFlooringRecord(EntityDefinition defn) {
        int idx = ParkManager.indexOfId(4, defn.index);
        if(idx != -1) {
            Queue floor = ParkManager.flooring[idx];
            floor.label = defn.entityId;
            floor.decorations = defn.sellPrice;
            floor.loadedCount = defn.upgradeReward;
            floor.initialAngle = defn.unlockLevel;
            floor.tracker.x = defn.entrance.first;
            floor.tracker.y = defn.entrance.second;
            floor.riderCount = defn.buildHeight;
            floor.setState(defn.price);
            floor.setTimer(defn.priceSuperTickets);
            floor.waitTime = defn.upgradeCost;
            // maxWait takes visitorsServed when positive and falls back to acceptableGoodsPrice.
            // Example: visitorsServed 0 and acceptableGoodsPrice 8 give 8; visitorsServed 3 gives
            // 3.
            if(defn.visitorsServed > 0) {
                floor.maxWait = defn.visitorsServed;
            }
            else {
                floor.maxWait = defn.acceptableGoodsPrice;
            }

            floor.spawnTimer = defn.highEnergy;
            floor.seatIndexes = defn.earningsPerCollect;
            floor.maxQueue = defn.upgradeSkipCost;
            floor.unlockCost = defn.buildTimeInSeconds;
            floor.available = !defn.hidden;
            floor.targetId = defn.unlockCondition;
            floor.slotId = defn.buildSkipCost;
            floor.sortOrder = defn.sortOrder;
            if((floor.sprites == -1 || defn.ignoreQuest) && floor.targetId > 0) {
                floor.owner = QuestManager.createQuest(floor.targetId, false);
            }
        }
    }

    /**
     * Reports whether the session is in a picker state; it does not read the active field set by
     * refresh.
     */
    public static boolean isActive() {
        return ParkManager.isParkMode();
    }

    /**
     * Searches labels through counters, signs, tracks, rides and queues in that fixed order and
     * returns {category, index} for the first category with a match, or null. Example: a label
     * present at walls[3] and rooms[0] gives {5, 3}, so the ride is never reached. Shops are not
     * searched.
     */
    private static int[] lookupRef(String name) {
        int[] kinds = new int[]{6, 5, 2, 1, 4};
        int i = 0;
        while(i < kinds.length) {
            int idx = ParkManager.indexOfName(kinds[i], name);
            if(idx != -1) {
                int[] res = new int[]{kinds[i], idx};
                return res;
            }

            ++i;
        }

        return null;
    }

    public static Sign findWall(int typeId) {
        int i = 0;
        while(i < ParkManager.walls.length) {
            if(ParkManager.walls[i].subObjects == typeId) {
                return ParkManager.walls[i];
            }

            ++i;
        }

        return null;
    }

    /**
     * Handles one input step of the picker. It first sets the screen's toggled mode from editMode
     * or hasUnlockedItem, then, in a picker state, acts on computeFocus: 3 builds or buys the
     * selected entry, 4 only asks to close, 5 explains why an entry cannot be chosen, and 1, 2 or
     * other values do nothing. Returns true when the picker should close, and outside state 15 it
     * also calls ParkSession.back() in that case.
     */
    public static boolean handleInput() {
        boolean advance = true;
        boolean view = false;
        if(ParkManager.scene != null) {
            ParkManager.scene.toggleMode(ParkManager.editMode || ParkManager.hasUnlockedItem());
            ParkManager.scene.wasActive = ParkManager.editMode || ParkManager.hasUnlockedItem();
        }

        if(ParkManager.isParkMode()) {
            switch(ParkManager.scene.computeFocus()) {
                case 1:
                case 2: {
                    break;
                }
                case 3: {
                    if(!ParkManager.editMode) {
                        // The entry's row decides its type: 0 ride, 1 track, 2 sign, 4 queue, and
                        // any other row a counter; each cast relies on refresh having put only
                        // that type in the row.
                        int row = ParkManager.scene.selectedRow();
                        int index = ParkManager.scene.selectedItemIndex();
                        Entity item = ParkManager.scene.getEntryAt(row, index).item;
                        if(row == 0) {
                            Ride ride = (Ride)item;
                            // canAfford checks prices only when the entry has no vouchers; when it
                            // returns false it has already shown a dialog and the picker stays
                            // open.
                            if(ParkManager.canAfford(ride, !ride.hasVouchers())) {
                                QueueRide queueRide = new QueueRide();
                                queueRide.loadConfig(ride, -1, -1, false);
                                queueRide.registerSlot();
                            }
                            else {
                                advance = false;
                            }

                            view = advance;
                        }
                        else if(row == 1) {
                            Track piece = (Track)item;
                            if(ParkManager.canAfford(piece, !piece.hasVouchers())) {
                                ShopBuilding building = new ShopBuilding();
                                building.loadConfig(piece, -1, -1, false);
                                building.registerSlot();
                            }
                            else {
                                advance = false;
                            }

                            view = advance;
                        }
                        else if(row == 2) {
                            Sign symbol = (Sign)item;
                            if(ParkManager.canAfford(symbol, !symbol.hasVouchers())) {
                                // In state 17 the chosen sign re-themes the statue held by
                                // StatueHud.scene; otherwise a new ThemeStatue is placed and
                                // registered.
                                if(ParkSession.getState() == 17) {
                                    ((ThemeStatue)StatueHud.scene).changeTheme(symbol);
                                }
                                else {
                                    ThemeStatue statue = new ThemeStatue();
                                    statue.placeAt(symbol, -1, -1);
                                    statue.registerSlot();
                                    TileManager.loadTile(86);
                                }
                            }
                            else {
                                advance = false;
                            }

                            view = advance;
                        }
                        else if(row == 4) {
                            Queue floor = (Queue)item;
                            if(ParkManager.canAfford(floor, !floor.hasVouchers())) {
                                StaffBuilding staff = new StaffBuilding();
                                staff.loadConfig(floor, -1, -1, false);
                                staff.registerSlot();
                            }
                            else {
                                advance = false;
                            }

                            view = advance;
                        }
                        else {
                            Counter statue = (Counter)item;
                            if(ParkManager.canAfford(statue, !statue.hasVouchers())) {
                                // A counter is paid for once: a visible counter skips payment and
                                // is only placed. Otherwise a voucher is used if present, else the
                                // setState value goes through Progression.addPointsOrDeduct and
                                // the setTimer value through Progression.addPoints, each negated
                                // and reported to analytics only when positive, and a
                                // PurchaseParkOffice task is queued with the counter's label.
                                if(!statue.visible) {
                                    if(statue.hasVouchers()) {
                                        statue.useVoucher();
                                    }
                                    else {
                                        if(statue.getState() > 0) {
                                            Progression.addPointsOrDeduct(-statue.getState(), false);
                                            PMiPSP.EventSpentFreeCredits(statue.getState(), "Bought Park Office Part", Progression.getLevel());
                                        }

                                        if(statue.getTimer() > 0) {
                                            Progression.addPoints(-statue.getTimer());
                                            PMiPSP.EventSpentPaidCredits(statue.getTimer(), "Bought Park Office Part", Progression.getLevel());
                                        }

                                        statue.visible = true;
                                        ParkService service = TaskQueue.getSessionState();
                                        String name = statue.label;
                                        AsyncTask2 batch = new AsyncTask2();
                                        OneTimePurchaseJob purchase = new OneTimePurchaseJob(service, name);
                                        batch.setExecutor(purchase);
                                        TaskQueue.enqueue("PurchaseParkOffice", batch, purchase);
                                    }
                                }

                                // The tile goes on the currentFloor cell at the neighbour index
                                // GridBoard derives from the counter's subObjects, and the grid
                                // state is saved afterwards.
                                int neighbour = GridBoard.indexOfNeighbour(ParkManager.currentFloor, statue.subObjects);
                                GameMap.parkOffice.placeTile(ParkManager.currentFloor, neighbour);
                                String wingName = "";
                                String styleName = "";
                                // Analytics labels: currentFloor 0 to 4 and neighbour 1 to 3 map
                                // to names, and any other value sends an empty string.
                                switch(ParkManager.currentFloor) {
                                    case 0: {
                                        wingName = "West Wing";
                                        break;
                                    }
                                    case 1: {
                                        wingName = "East Wing";
                                        break;
                                    }
                                    case 2: {
                                        wingName = "Ground Floor";
                                        break;
                                    }
                                    case 3: {
                                        wingName = "First Floor";
                                        break;
                                    }
                                    case 4: {
                                        wingName = "Second Floor";
                                        break;
                                    }
                                }

                                switch(neighbour) {
                                    case 1: {
                                        styleName = "Doll House";
                                        break;
                                    }
                                    case 2: {
                                        styleName = "Taj";
                                        break;
                                    }
                                    case 3: {
                                        styleName = "Castle";
                                        break;
                                    }
                                }

                                PMiPSP.EventCustom(1445, 15, wingName, 15, styleName);
                                GridBoard.saveState();
                                TileManager.loadTile(96);
                            }
                            else {
                                advance = false;
                            }

                            view = advance;
                        }
                    }
                    break;
                }
                case 4: {
                    view = true;
                    break;
                }
                case 5: {
                    int row = ParkManager.scene.selectedRow();
                    int index = ParkManager.scene.selectedItemIndex();
                    Entity item = ParkManager.scene.getEntryAt(row, index).item;
                    // Focus 5 shows one of three messages: for an entry whose owner quest has slot
                    // 37, for edit mode, or a default one; view stays false, so the picker remains
                    // open.
                    if(item.owner != null && item.owner.slot == 37) {
                        GameState.createWidgetSimple(StringTable.getString(720905), StringTable.getString(720934), null, 0, -1, false, false);
                    }
                    else if(ParkManager.editMode) {
                        GameState.createWidgetSimple(StringTable.getString(720920), StringTable.getString(720934), null, 0, -1, false, false);
                    }
                    else {
                        GameState.createWidgetSimple(StringTable.getString(720921), StringTable.getString(720934), null, 0, -1, false, false);
                    }
                }
            }

            // In state 15 the caller still gets true, but the session does not go back.
            if(view && ParkSession.getState() != 15) {
                ParkSession.back();
            }
        }

        return view;
    }

    public static Queue findFlooring(int typeId) {
        int i = 0;
        while(i < ParkManager.flooring.length) {
            if(ParkManager.flooring[i].subObjects == typeId) {
                return ParkManager.flooring[i];
            }

            ++i;
        }

        return null;
    }

    /**
     * Forwards an update to the screen only in picker states, so scene is not touched while the
     * session is elsewhere.
     */
    public static void refreshScene() {
        if(ParkManager.isParkMode()) {
            ParkManager.scene.update();
        }
    }

    /**
     * Recomputes every entry not already at 0 in rides, tracks, signs, counters and queues; shops
     * are skipped. Writing -1 first forces computeState past its early return. Entries at 0 are
     * left alone, so an unlock is not reversed here. Example: a sign at 1 whose owner quest is
     * resolved but below its launch level is unlocked through placeItem without charge and ends at
     * 0.
     */
    public static void updateStates() {
        int i;
        for(i = 0; i < ParkManager.rooms.length; ++i) {
            if(ParkManager.rooms[i].entryState != 0) {
                ParkManager.rooms[i].entryState = -1;
                ParkManager.rooms[i].entryState = ParkManager.computeState(ParkManager.rooms[i]);
            }
        }

        for(i = 0; i < ParkManager.furniture.length; ++i) {
            if(ParkManager.furniture[i].entryState != 0) {
                ParkManager.furniture[i].entryState = -1;
                ParkManager.furniture[i].entryState = ParkManager.computeState(ParkManager.furniture[i]);
            }
        }

        for(i = 0; i < ParkManager.walls.length; ++i) {
            if(ParkManager.walls[i].entryState != 0) {
                ParkManager.walls[i].entryState = -1;
                ParkManager.walls[i].entryState = ParkManager.computeState(ParkManager.walls[i]);
            }
        }

        for(i = 0; i < ParkManager.decorations.length; ++i) {
            if(ParkManager.decorations[i].entryState != 0) {
                ParkManager.decorations[i].entryState = -1;
                ParkManager.decorations[i].entryState = ParkManager.computeState(ParkManager.decorations[i]);
            }
        }

        for(i = 0; i < ParkManager.flooring.length; ++i) {
            if(ParkManager.flooring[i].entryState != 0) {
                ParkManager.flooring[i].entryState = -1;
                ParkManager.flooring[i].entryState = ParkManager.computeState(ParkManager.flooring[i]);
            }
        }
    }

    /**
     * Hides the picker's ad; drawCache is created by the first refresh(), so calling this earlier
     * dereferences null.
     */
    public static void clearCache() {
        ParkManager.drawCache.hide();
    }

    /**
     * Tutorial helper: looks in row 0 for the entry whose subObjects is 404 and pulses it when it
     * is not first; when it is first or absent, ScriptManager.updateAll() runs instead.
     * focusItem470, focusItem533 and focusItem252 follow the same pattern.
     */
    public static void focusItem404() {
        int count = ParkManager.scene.getEntryView(0).getItemCount();
        Node child = null;
        int i = 0;
        while(i < count) {
            if(ParkManager.scene.getEntryAt(0, i).item.subObjects != 404) {
                ++i;
                continue;
            }

            // an entry that is already first needs no highlight
            if(i == 0) {
                ScriptManager.updateAll();
                return;
            }

            child = ParkManager.scene.getEntryAt(0, i);
            break;
        }

        if(child != null) {
            child.createSimpleAnimator(PulseIndicator.MODE_ACCENT);
        }
        else {
            ScriptManager.updateAll();
        }
    }

    /**
     * Same search in row 0 for subObjects 470.
     */
    public static void focusItem470() {
        int count = ParkManager.scene.getEntryView(0).getItemCount();
        Node child = null;
        int i = 0;
        while(i < count) {
            if(ParkManager.scene.getEntryAt(0, i).item.subObjects != 470) {
                ++i;
                continue;
            }

            if(i == 0) {
                ScriptManager.updateAll();
                return;
            }

            child = ParkManager.scene.getEntryAt(0, i);
            break;
        }

        if(child != null) {
            child.createSimpleAnimator(PulseIndicator.MODE_ACCENT);
        }
        else {
            ScriptManager.updateAll();
        }
    }

    /**
     * Pulses the row 1 tab unless row 1 is already selected, in which case
     * ScriptManager.updateAll() runs instead; focusFirstPanel does the same for row 0.
     */
    public static void focusSecondPanel() {
        if(ParkManager.scene.selectedRow() != 1) {
            ((Node)ParkManager.scene.entryViews.get(1)).createSimpleAnimator(PulseIndicator.MODE_ACCENT);
        }
        else {
            ScriptManager.updateAll();
        }
    }

    public static void focusFirstPanel() {
        if(ParkManager.scene.selectedRow() != 0) {
            ((Node)ParkManager.scene.entryViews.get(0)).createSimpleAnimator(PulseIndicator.MODE_ACCENT);
        }
        else {
            ScriptManager.updateAll();
        }
    }

    /**
     * Same search in row 1, the tracks row, for subObjects 533.
     */
    public static void focusItem533() {
        int count = ParkManager.scene.getEntryView(1).getItemCount();
        Node child = null;
        int i = 0;
        while(i < count) {
            if(ParkManager.scene.getEntryAt(1, i).item.subObjects != 533) {
                ++i;
                continue;
            }

            if(i == 0) {
                ScriptManager.updateAll();
                return;
            }

            child = ParkManager.scene.getEntryAt(1, i);
            break;
        }

        if(child != null) {
            child.createSimpleAnimator(PulseIndicator.MODE_ACCENT);
        }
        else {
            ScriptManager.updateAll();
        }
    }

    public static void openRoot() {
        ParkManager.scene.primaryButton.createAnimator(PulseIndicator.MODE_ACCENT, true);
    }

    /**
     * Same search in row 3, the counters row, for subObjects 252.
     */
    public static void focusItem252() {
        int count = ParkManager.scene.getEntryView(3).getItemCount();
        Node child = null;
        int i = 0;
        while(i < count) {
            if(ParkManager.scene.getEntryAt(3, i).item.subObjects != 252) {
                ++i;
                continue;
            }

            if(i == 0) {
                ScriptManager.updateAll();
                return;
            }

            child = ParkManager.scene.getEntryAt(3, i);
            break;
        }

        if(child != null) {
            child.createSimpleAnimator(PulseIndicator.MODE_ACCENT);
        }
        else {
            ScriptManager.updateAll();
        }
    }

    /**
     * Decides the screen's toggled mode from the selected ride slot's width and Progression bit
     * masks: row 0 tests pendingStarts bit 9, 22 or 24 for widths 4, 6 and 16, row 1 tests
     * pendingEnds bit 8, 21 or 23 for the same widths, row 4 returns promoAllowed, and other rows
     * or widths give false. Example: row 0 with width 6 is true when pendingStarts & 4194304 (1 <<
     * 22) is non-zero.
     */
    private static boolean hasUnlockedItem() {
        Unit ui = GameMap.findRideSlotById(GameMap.getSelectedRideId());
        boolean rt = false;
        if(ParkManager.scene.selectedRow() == 0) {
            rt = ui.getWidth() == 4 && (Progression.pendingStarts & 512) != 0 || ui.getWidth() == 6 && (Progression.pendingStarts & 4194304) != 0 || ui.getWidth() == 16 && (Progression.pendingStarts & 16777216) != 0;
        }
        else if(ParkManager.scene.selectedRow() == 1) {
            rt = ui.getWidth() == 4 && (Progression.pendingEnds & 256) != 0 || ui.getWidth() == 6 && (Progression.pendingEnds & 2097152) != 0 || ui.getWidth() == 16 && (Progression.pendingEnds & 8388608) != 0;
        }
        else if(ParkManager.scene.selectedRow() == 4) {
            rt = Progression.promoAllowed;
        }

        return rt;
    }

    /**
     * The four ParkSession states for which refresh fills the picker; placeItem, handleInput,
     * refreshScene and isActive all gate on this test.
     */
    private static boolean isParkMode() {
        return ParkSession.getState() == 2 || ParkSession.getState() == 12 || ParkSession.getState() == 15 || ParkSession.getState() == 17;
    }
}
