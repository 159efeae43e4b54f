/*
 * Keeps the park's tile grid and the slot lists built on it, all as static state shared by every
 * caller. Each cell of tileItems heads a chain of TiledEntity objects linked through child and
 * parent, and occupancyMasks holds one bit per entity kind present in that cell. loadRideSlots
 * sizes the grid and fills it from resource tables: theme slots, link pairs, ride slots, paths,
 * walls, decorations and the park office. buildMap, which reads themeSlots and the grid, then adds
 * the fixed border, walls and entrance road, and unloadMap tears everything down. During play,
 * handleClick stores selectedSlotIndex for the dispatch methods, while tickMap and updateTerritory
 * run the per-frame work; world units are 32 per tile and world y is negative.
 */
package large.dk.progressivemedia.skeleton.game;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.LoadingScreen;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.actor.Building;
import large.dk.progressivemedia.skeleton.actor.TiledEntity;
import large.dk.progressivemedia.skeleton.attraction.Sign;
import large.dk.progressivemedia.skeleton.sound.SoundManager;
import large.dk.progressivemedia.skeleton.building.BlockSprite;
import large.dk.progressivemedia.skeleton.building.EnemyLayer;
import large.dk.progressivemedia.skeleton.building.PathTile;
import large.dk.progressivemedia.skeleton.building.PukeTile;
import large.dk.progressivemedia.skeleton.building.Structure;
import large.dk.progressivemedia.skeleton.building.TileBoard;
import large.dk.progressivemedia.skeleton.building.Territory;
import large.dk.progressivemedia.skeleton.building.Tile;
import large.dk.progressivemedia.skeleton.building.Guest;
import large.dk.progressivemedia.skeleton.actor.Walker;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.dialog.ParkManager;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.scene.SceneState;

public final class GameMap {
  /**
   * Indexed [x][y] with x first; loadRideSlots allocates mapWidth columns of mapHeight cells, and
   * each non-null cell is the head of an entity chain.
   */
  public static TiledEntity[][] tileItems;
  /**
   * Per-cell kind mask: addItem sets bit (kind - 1), and removeItem and removeItemOfType clear it,
   * so hasOccupancyFlag can test a cell without walking its chain.
   */
  public static long[][] occupancyMasks;
  /**
   * Cell whose chain updateHoverItems lists; buildMap sets it to (-1, -1), which fails the range
   * test there and so lists nothing.
   */
  public static Vector2 hoverTile;
  /**
   * Starts at 55 by 55, but loadRideSlots changes it to 182 by 150 before allocating the grid;
   * every bounds check in this class reads these two fields.
   */
  public static int mapWidth = 55;
  public static int mapHeight = 55;
  /**
   * After loadRideSlots these are bubble-sorted by level, so an index into this array is not the
   * order of the slotData records.
   */
  public static Structure[] rideSlots;
  /**
   * Slot 0 gets the park office in loadRideSlots and is returned by getParkOfficeSlot; buildMap's
   * reset loop starts at 1 to leave it alone.
   */
  public static Territory[] themeSlots;
  public static ObjectList decorations;
  public static EnemyLayer mapCursor;
  /**
   * Adjusted by addItem and removeItemOfType for entities that isBlocking rejects; buildMap sets
   * it back to zero after laying the fixed tiles.
   */
  public static int itemCount;
  /**
   * Entities whose selected flag was set when added, each held once; tickMap calls onPlaced on
   * every entry, and isMapLoaded treats a non-null list as a loaded map.
   */
  public static ObjectList mapObjects;
  /**
   * Same order as connectionIndex: entry 0 is bit 1 (left), 1 is bit 2 (up), 2 is bit 4 (right), 3
   * is bit 8 (down).
   */
  public static Vector2[] directions;
  /**
   * Read as pairs at dir * 2, so only direction bits 1, 2, 4 and 8 give a real step, and any dir
   * above 8 runs past the 18 entries.
   */
  private static final int[] neighbourOffsets;
  /**
   * Maps a direction bit to the bit on the far side: 1 and 4 swap, 2 and 8 swap, so a neighbour
   * uses it to name the side facing the caller's cell.
   */
  public static final int[] connectionBits;
  /**
   * Turns a direction bit into its index 0 to 3 in directions; non-bit values give -1.
   */
  public static final int[] connectionIndex;
  /**
   * Moves each bit to the next one, 1 to 2 to 4 to 8 and back to 1.
   */
  public static final int[] oppositeBits;
  /**
   * Moves each bit the other way, 1 to 8, 2 to 1, 4 to 2, 8 to 4.
   */
  public static final int[] reverseBits;
  /**
   * Holds -1 when nothing is selected; handleClick sets it to an index into rideSlots or into
   * themeSlots, depending on which list was hit.
   */
  public static int selectedSlotIndex;
  public static TileBoard parkOffice;
  /**
   * Sprite tables come in eleven letter groups, each with four arrays shaped the same way: six
   * road entries, eight marker entries, three decoration entries and four wall entries.
   */
  public static int[] themeRoadSpritesA;
  public static int[] emptySlotMarkersA;
  public static int[] decorationSpritesA;
  public static int[] wallSpritesA;
  public static int[] themeRoadSpritesB;
  public static int[] emptySlotMarkersB;
  public static int[] decorationSpritesB;
  public static int[] wallSpritesB;
  public static int[] themeRoadSpritesC;
  public static int[] emptySlotMarkersC;
  public static int[] decorationSpritesC;
  public static int[] wallSpritesC;
  public static int[] themeRoadSpritesD;
  public static int[] emptySlotMarkersD;
  public static int[] decorationSpritesD;
  public static int[] wallSpritesD;
  public static int[] themeRoadSpritesE;
  public static int[] edgeSpriteIds;
  public static int[] decorationSpritesE;
  public static int[] wallSpritesE;
  public static int[] themeRoadSpritesF;
  public static int[] pathEndSpriteIds;
  public static int[] decorationSpritesF;
  public static int[] wallSpritesF;
  public static int[] themeRoadSpritesG;
  public static int[] emptySlotMarkersG2;
  public static int[] decorationSpritesG;
  public static int[] wallSpritesG;
  public static int[] themeRoadSpritesH;
  public static int[] emptySlotMarkersF;
  public static int[] decorationSpritesH;
  public static int[] wallSpritesH;
  public static int[] themeRoadSpritesI;
  public static int[] emptySlotMarkersG;
  public static int[] decorationSpritesI;
  public static int[] wallSpritesI;
  public static int[] themeRoadSpritesJ;
  public static int[] emptySlotMarkersH;
  public static int[] decorationSpritesJ;
  public static int[] wallSpritesJ;
  public static int[] themeRoadSpritesK;
  public static int[] cornerSpriteIds;
  public static int[] decorationSpritesK;
  public static int[] wallSpritesK;
  
  /**
   * Same lookup with exactPos on, so only entities anchored at this very cell are returned.
   */
  public static TiledEntity findItem(int x, int y, int kind) {
    return findItem(x, y, kind, true);
  }
  
  /**
   * Walks the cell's chain from its head and returns the first entity that accepts kind; an
   * off-grid cell or no match gives null.
   */
  public static TiledEntity findItem(int x, int y, int kind, boolean exactPos) {
    if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight) {
      TiledEntity entity = tileItems[x][y];
      while (entity != null) {
        // With exactPos, an entity whose tileX/tileY name another cell is skipped even though it
        // sits in this cell's chain.
        if (entity.accepts(kind) && (!exactPos || (exactPos && entity.tileX == x && entity.tileY == y))) {
          return entity;
        }
        entity = entity.child;
      }
    }
    return null;
  }
  
  /**
   * Converts world units to a cell at 32 units per tile, e.g. (100, -70) gives cell (3, 2), and
   * returns the first slot whose containsTile accepts that cell.
   */
  public static Territory getThemeSlotAt(Vector3 pos) {
    int cellX = (int)(pos.x * 0.03125f);
    // World y runs negative into the map, so it is negated before scaling to keep the cell row
    // positive.
    int cellY = (int)((-pos.y) * 0.03125f);
    
    int index;
    for (index = 0; index < themeSlots.length; index++) {
      if (themeSlots[index].containsTile(cellX, cellY)) {
        return themeSlots[index];
      }
    }
    return null;
  }
  
  /**
   * dir is a single direction bit; e.g. 4 reads entries 8 and 9 and gives (1, 0), the cell to the
   * right.
   */
  public static Vector2 getDirectionOffset(int dir) {
    return new Vector2(neighbourOffsets[dir * 2], neighbourOffsets[dir * 2 + 1]);
  }
  
  /**
   * Projects a screen point onto the ground plane and scales by 1/32 as getThemeSlotAt does; null
   * when the projection yields no point.
   */
  public static Vector2 toTileCoords(Vector2 screenPos) {
    Vector3 vector3 = TouchTracker.screenToPlanePoint(screenPos);
    if (vector3 != null) {
      int tileCellX = (int)(vector3.x * 0.03125f);
      int tileCellY = (int)((-vector3.y) * 0.03125f);
      return new Vector2(tileCellX, tileCellY);
    }
    return null;
  }
  
  /**
   * Builds the fixed scenery around the grid using the current mapWidth and mapHeight, and needs
   * the grid and themeSlots from loadRideSlots to already exist.
   */
  public static void buildMap() {
    hoverTile = null;
    mapObjects = new ObjectList();
    
    CommonUtils.postStatusMessage("GameMap: Start");
    
    // Of the 7 by 6 positions, only the outer ring (first or last row or column) gets an ambient
    // model, which leaves the inner block empty.
    for (int i = 0; i < 7; i++) {
      for (int j = 0; j < 6; j++) {
        if (i == 0 || i == 6 || j == 0 || j == 5) {
          AnimatedModel ambient = new AnimatedModel();
          ambient.startAnim(392, true);
          ambient.attachTo(StateInGame.scene);
          // Positions are 1152 units apart (36 tiles) and start one step before the origin, e.g. i
          // = 0 puts a model at x = 608 - 1152 = -544.
          ambient.translate(576 + 32 + (i - 1) * 1152, -(576 + 32 + (j - 1) * 1152), -5f);
        }
      }
    }
    
    CommonUtils.postStatusMessage("\tGameMap: Grass");
    
    // The off-map value keeps updateHoverItems idle until real input sets a cell.
    hoverTile = new Vector2(-1f, -1f);
    int center = mapWidth / 2;
    int startY = mapHeight - 5;
    // Two pairs of boundary tiles at center - 2 and center + 2 on the two bottom rows, leaving the
    // gap between them for the entrance road.
    Tile.create(center - 2, startY + 1, 1, true);
    Tile.create(center + 2, startY + 1, 1, true);
    Tile.create(center - 2, startY, 1, true);
    Tile.create(center + 2, startY, 1, true);
    
    // spawnCounter is shared by all five boundary passes, so the spacing carries on around each
    // corner rather than restarting.
    int left = center - 3;
    int spawnCounter = 0;
    
    // Left side: x from left down to 0
    while (left >= 0) {
      // A nonzero multiple of 8 gets the size-8 tile and resets the counter; the next eight cells
      // count 7 down to 0 and get the false flag, and only later cells get true until the next
      // multiple.
      if ((left & 7) == 0 && left != 0) {
        Tile.create(left, startY, 8, true);
        spawnCounter = 8;
      } else {
        spawnCounter--;
        if (spawnCounter < 0) {
          Tile.create(left, startY, 1, true);
        } else {
          Tile.create(left, startY, 1, false);
        }
      }
      left--;
    }
    
    // Left column: y from startY down to 0
    int x = left + 1;
    for (int y = startY; y >= 0; y--) {
      if ((y & 7) == 0 && y != 0) {
        Tile.create(x, y, 8, true);
        spawnCounter = 8;
      } else {
        spawnCounter--;
        if (spawnCounter < 0) {
          Tile.create(x, y, 1, true);
        } else {
          Tile.create(x, y, 1, false);
        }
      }
    }
    
    // Now move right along startY
    int right = center + 3;
    while (right < mapWidth) {
      // Multiples within the last 8 columns do not reset, so the counter falls below zero there
      // and the end of the row gets plain true tiles.
      if ((right & 7) == 0 && right < mapWidth - 8) {
        spawnCounter = 8;
      } else {
        spawnCounter--;
        if (spawnCounter < 0) {
          Tile.create(right, startY, 1, true);
        } else if (spawnCounter == 1) {
          Tile.create(right, startY, 8, true);
        } else {
          Tile.create(right, startY, 1, false);
        }
      }
      right++;
    }
    
    // Right column: y from startY down to 0
    int rightX = right - 1;
    for (int y = startY; y >= 0; y--) {
      if ((y & 7) == 0 && y != 0) {
        Tile.create(rightX, y, 8, true);
        spawnCounter = 8;
      } else {
        spawnCounter--;
        if (spawnCounter < 0) {
          Tile.create(rightX, y, 1, true);
        } else {
          Tile.create(rightX, y, 1, false);
        }
      }
    }
    
    // Now complete top y=0 horizontal line
    for (int x2 = 0; x2 < mapWidth; x2++) {
      if ((x2 & 7) == 0 && x2 > 1 && x2 < mapWidth - 8) {
        spawnCounter = 8;
      } else {
        spawnCounter--;
        if (spawnCounter < 0) {
          Tile.create(x2, 0, 1, true);
        } else if (spawnCounter == 1) {
          Tile.create(x2, 0, 8, true);
        } else {
          Tile.create(x2, 0, 1, false);
        }
      }
    }
    
    CommonUtils.postStatusMessage("\tGameMap: Walls");
    
    // Each of the 23 passes lays one horizontal segment every 8 tiles (256 units), offset by 112,
    // below the last map row.
    for (int k = 0; k < 23; k++) {
      AnimatedModel pathHorizontal = new AnimatedModel();
      pathHorizontal.startAnim(607, true);
      pathHorizontal.attachTo(StateInGame.scene);
      pathHorizontal.translate(k * 32 * 8 + 112, -((mapHeight - 1) * 32 + 64), 0f);
      
      AnimatedModel pathVertical = new AnimatedModel();
      // The segment whose 8-tile span holds the centre column is skipped; with mapWidth 182 that
      // is k = 11, which covers columns 88 to 95 and the entrance road at 91.
      if (k != (mapWidth >> 1) / 8) {
        if ((k & 1) == 0) {
          pathVertical.startAnim(609, true);
          pathVertical.attachTo(StateInGame.scene);
          pathVertical.translate(k * 32 * 8 + 112, -((mapHeight - 1) * 32 + 64) + 64f, 0f);
        } else {
          pathVertical.startAnim(610, true);
          pathVertical.attachTo(StateInGame.scene);
          pathVertical.translate(k * 32 * 8 + 112, -((mapHeight - 1) * 32 + 64) + 64f, 0f);
        }
        
        // Every pass that is not skipped scatters over the full width on three rows below the map,
        // each cell drawing independently, so a cell can get markers from several passes.
        int l = 0;
        while (l < mapWidth) {
          if (CommonUtils.randomInRange(0, 10) == 1) {
            addDecorationAt(l, mapHeight + 6);
          }
          if (CommonUtils.randomInRange(0, 10) == 1) {
            addDecorationAt(l + 1, mapHeight + 8);
          }
          if (CommonUtils.randomInRange(0, 10) == 1) {
            addDecorationAt(l, mapHeight + 10);
          }
          l += 2;
        }
      }
    }
    
    // The cursor starts on the middle cell of the bottom row, where the entrance road begins.
    int cursorX = mapWidth >> 1;
    int cursorY = mapHeight - 1;
    mapCursor = new EnemyLayer(cursorX, cursorY);
    
    int roadX = mapWidth / 2;
    int roadY = mapHeight - 2;
    CommonUtils.postStatusMessage("\tGameMap: Roads");
    
    // Lays a three-wide road across the second-last row, then two parallel columns five cells long
    // at roadX - 1 and roadX + 1.
    PathTile.tryPlace(roadX, roadY, (byte)2, false, true);
    findItem(roadX, roadY, PathTile.getPriority(), true);
    PathTile.tryPlace(roadX - 1, roadY, (byte)2, false, true);
    findItem(roadX - 1, roadY, PathTile.getPriority(), true);
    PathTile.tryPlace(roadX + 1, roadY, (byte)2, false, true);
    findItem(roadX + 1, roadY, PathTile.getPriority(), true);
    
    // n = 0 places the two cells already placed by the lines above.
    for (int n = 0; n < 5; n++) {
      PathTile.tryPlace(roadX - 1, roadY - n, (byte)2, false, true);
      PathTile.tryPlace(roadX + 1, roadY - n, (byte)2, false, true);
    }
    
    for (int m = 0; m < 5; m++) {
      if (m < 2) {
        findItem(roadX - 1, roadY - m, PathTile.getPriority(), true);
        findItem(roadX + 1, roadY - m, PathTile.getPriority(), true);
      }
    }
    
    CommonUtils.postStatusMessage("\tGameMap: Path");
    
    AnimatedModel entrance = new AnimatedModel();
    entrance.startAnim(606, true);
    entrance.attachTo(StateInGame.scene);
    // The entrance sits one row above the road start, drawn at the tile centre: tile (91, 147)
    // maps to world (2928, -4720).
    roadY--;
    entrance.translate(roadX * 32 + 16f, -(roadY * 32 + 16), 0f);
    
    // Zeroed here so that the tiles and roads placed by this method do not count toward itemCount.
    itemCount = 0;
    // Starts at 1 so the park office slot is not reset; only idle slots that are not permanent go
    // back to state 0.
    for (int i = 1; i < themeSlots.length; i++) {
      if (themeSlots[i].isIdle() && !themeSlots[i].isPermanent()) {
        themeSlots[i].setState(0, false);
      }
    }
    
    CommonUtils.postStatusMessage("\tGameMap: Decs");
  }
  
  /**
   * Passes newState to every entity in the cell that accepts kind 15, not just the first one.
   */
  public static void updateTileItems(int x, int y, int newState, int prevState) {
    TiledEntity entity = tileItems[x][y];
    while (entity != null) {
      if (entity.accepts(15)) {
        entity.onStep(newState);
      }
      entity = entity.child;
    }
  }
  
  /**
   * Appends the entity to the end of the cell's chain, so entities already in the cell stay ahead
   * of it in later lookups.
   */
  public static void addItem(int x, int y, TiledEntity incomingItem) {
    TiledEntity current = tileItems[x][y];
    if (current != null) {
      while (current.child != null) {
        current = current.child;
      }
      current.attach(incomingItem);
    } else {
      // Only an entity that becomes the head of an empty cell gets its origin set to this cell.
      tileItems[x][y] = incomingItem;
      tileItems[x][y].setOriginX(x);
      tileItems[x][y].setOriginY(y);
    }
    
    // A multi-cell entity is added once per cell, as the park office is, so the identity scan
    // keeps mapObjects from listing it more than once.
    if (incomingItem.selected) {
      boolean found = false;
      int i = 0;
      while (i < mapObjects.size()) {
        if (mapObjects.get(i) == incomingItem) {
          found = true;
          break;
        }
        i++;
      }
      if (!found) {
        mapObjects.push(incomingItem);
      }
    }
    
    // The shift binds after the subtraction, so kind 1 sets bit 0 and kind 4 sets bit 3.
    occupancyMasks[x][y] |= 1 << incomingItem.getKind() - 1;
    if (!isBlocking(incomingItem)) {
      itemCount++;
    }
  }
  
  /**
   * Only the first slot whose containsTile matches gets the path, even where slots overlap.
   */
  public static void addRoadAt(int x, int y, PathTile pathTile) {
    for (int i = 0; i < themeSlots.length; i++) {
      if (themeSlots[i].containsTile(x, y)) {
        themeSlots[i].addPath(pathTile);
        break;
      }
    }
  }
  
  /**
   * Needs selectedSlotIndex to point into rideSlots, as handleClick sets it on a ride-slot hit,
   * and clears the selection afterwards.
   */
  public static void dispatchToSelectedRide(Building building) {
    rideSlots[selectedSlotIndex].claim(building);
    selectedSlotIndex = -1;
  }
  
  /**
   * Unlinks the entity from its cell's chain and clears its kind bit, without changing itemCount
   * or mapObjects, which removeItemOfType does change.
   */
  public static void removeItem(TiledEntity entity) {
    TiledEntity parent = entity.parent;
    TiledEntity child = entity.child;
    if (parent != null) {
      parent.child = child;
    } else {
      // With no parent, the entity was the chain head, so its child becomes the new head of that
      // cell.
      tileItems[entity.tileX][entity.tileY] = child;
    }
    
    if (child != null) {
      child.parent = parent;
    }
    
    occupancyMasks[entity.tileX][entity.tileY] &= ~(1 << entity.getKind() - 1);
  }
  
  /**
   * Does not stop at the first match: every slot with this id receives the structure, and group
   * ends up as the last one matched.
   */
  public static void attachSlotToTheme(Structure structure, int id) {
    for (int i = 0; i < themeSlots.length; i++) {
      if (themeSlots[i].getBuildingId() == id) {
        structure.group = themeSlots[i];
        themeSlots[i].addRideSlot(structure);
      }
    }
  }
  
  /**
   * Resets the territory, then sends a share of the guests to random path tiles inside it, e.g. 30
   * guests with a trigger count of 2 sends 10.
   */
  public static void populateSlot(Territory territory) {
    territory.setState(0, false);
    territory.reset();
    
    int divisor = StateInGame.getTriggerCount() + 1;
    ParkSettings parkSettings = StateInGame.park;
    // guestCount is split among the trigger count plus one; the +1 keeps the divisor nonzero.
    int guestCount = ParkSettings.guestCount / divisor;
    
    ObjectList chosen = new ObjectList(guestCount);
    
    if (guestCount != 0) {
      while (chosen.size() < guestCount) {
        // The do-while tests safety after each draw, counting down from 1000, so one guest search
        // makes at most 1002 random picks.
        int safety = 1000;
        
        Walker walker = null;
        do {
          int index = CommonUtils.randomInRange(0, StateInGame.guests.length - 1);
          Guest walkerCandidate = StateInGame.guests[index];
          // A null entry in the guest array stays null and counts as a miss; busy guests, guests
          // with a pending attack and guests already chosen are rejected the same way.
          if (walkerCandidate != null && 
              (walkerCandidate.isBusy() || (walkerCandidate.guestFlags & Guest.FLAG_ATTACK_PENDING) != 0 || chosen.indexOf(walkerCandidate) != -1)) {
            walkerCandidate = null;
          }
          walker = walkerCandidate;
          if (walker != null) break;
        } while (safety-- >= 0);
        
        // One failed search ends all collection, so fewer guests than guestCount may be sent.
        if (walker == null) break;
        
        chosen.push(walker);
      }
    }
    
    // Each chosen guest gets its own random target among the territory's paths, and the path
    // request starts from its current position truncated to whole tiles.
    if (chosen.size() != 0) {
      ObjectList pathTiles = territory.getPaths();
      for (int i = 0; i < chosen.size(); i++) {
        PathTile randomPath = (PathTile)pathTiles.get(
          CommonUtils.randomInRange(0, pathTiles.size() - 1)
        );
        Walker walker2 = (Walker)chosen.get(i);
        Vector2 walkerPos = walker2.getPosition();
        walker2.requestPath((int)walkerPos.x, (int)walkerPos.y, randomPath.tileX, randomPath.tileY);
      }
    }
  }
  
  /**
   * Loads the whole park layout from resource tables; reloadFlag skips quest activation, the first
   * slot state pass, park office creation and cloud creation.
   */
  public static void loadRideSlots(boolean reloadFlag) {
    CommonUtils.postStatusMessage("\tloadRideSlots: Start");
    mapWidth = 182;
    mapHeight = 150;
    
    // Camera bounds match the grid in world units: 182 * 32 = 5824 wide and 150 * 32 = 4800 deep,
    // negative along y.
    StateInGame.engine.highX = mapWidth * 32;
    StateInGame.engine.lowY = -mapHeight * 32;
    
    tileItems = new TiledEntity[mapWidth][];
    occupancyMasks = new long[mapWidth][];
    
    for (int i = 0; i < tileItems.length; i++) {
      tileItems[i] = new TiledEntity[mapHeight];
      occupancyMasks[i] = new long[mapHeight];
    }
    
    CommonUtils.postStatusMessage("\t\tloadRideSlots: InitMap");
    
    // Each table starts with its record count at index 0, and pos walks the records after it;
    // readState returns the index just past the record it consumed.
    int[] themeSlotArray = ResourceReader.readIntsByName("themeSlots");
    int pos = 1;
    int total = themeSlotArray[0];
    themeSlots = new Territory[total];
    
    for (int i = 0; i < total; i++) {
      themeSlots[i] = new Territory();
      pos = themeSlots[i].readState(themeSlotArray, pos);
      
      // Quests are activated only on a fresh load with the tutorial off.
      if (!reloadFlag && !TutorialScript.tutorialOn && themeSlots[i].quest != null) {
        QuestManager.activateQuest(themeSlots[i].quest, false);
      }
    }
    
    CommonUtils.postStatusMessage("\t\tloadRideSlots: Load theme slots");
    
    // Records are five ints (x1, y1, x2, y2, slot id), each adding one zone to the slot with that
    // building id.
    int[] guidelineData = ResourceReader.readIntsByName("guidelines");
    pos = 1;
    
    int guidelineCount = guidelineData[0];
    for (int i = 0; i < guidelineCount; i++) {
      int x1 = guidelineData[pos++];
      int y1 = guidelineData[pos++];
      int x2 = guidelineData[pos++];
      int y2 = guidelineData[pos++];
      int slotId = guidelineData[pos++];
      Territory slot = getThemeSlotById(slotId);
      slot.addZone(x1, y1, x2, y2);
      slot.updateZones();
    }
    
    CommonUtils.postStatusMessage("\t\tloadRideSlots: Load territory zones");
    
    // Records are four ints (id1, id2, entryX, entryY), and each becomes a Scaffold linking the
    // two territories.
    int[] entranceData = ResourceReader.readIntsByName("entrances_b");
    LinkManager.pairs = new ObjectList();
    
    int extraCount = entranceData[0];
    pos = 1;
    for (int i = 0; i < extraCount; i++) {
      int id1 = entranceData[pos++];
      int id2 = entranceData[pos++];
      int entryX = entranceData[pos++];
      int entryY = entranceData[pos++];
      
      Territory territory1 = null;
      Territory territory2 = null;
      
      // An id of -1 matches no slot, so that side of the pair stays null; territory1 is used below
      // for the centre.
      for (int j = 0; j < total; j++) {
        if (id1 != -1 && themeSlots[j].getBuildingId() == id1) {
          territory1 = themeSlots[j];
        }
        if (id2 != -1 && themeSlots[j].getBuildingId() == id2) {
          territory2 = themeSlots[j];
        }
      }
      
      float centerX = territory1.minX + (territory1.maxX - territory1.minX) / 2f;
      float centerY = territory1.minY + (territory1.maxY - territory1.minY) / 2f;
      // True when the entry lies farther from the centre across x than across y: centre (15, 5)
      // and entry (22, 6) give 7 > 1, so true.
      boolean vertical = Math.abs(entryX - centerX) > Math.abs(entryY - centerY);
      
      Scaffold pair = new Scaffold(territory1, territory2, entryX, entryY, vertical);
      pair.setState(0);
      LinkManager.pairs.push(pair);
    }
    
    CommonUtils.postStatusMessage("\t\tloadRideSlots: Load territory entrances");
    
    // Only on a fresh load; a reload keeps the states the slots were read with.
    if (!reloadFlag) {
      for (int i = 0; i < total; i++) {
        themeSlots[i].updateState();
      }
    }
    
    CommonUtils.postStatusMessage("\t\tloadRideSlots: ThemeSlots.init()");
    
    int[] slotArray = ResourceReader.readIntsByName("slotData");
    pos = 1;
    
    rideSlots = new Structure[slotArray[0]];
    for (int i = 0; i < rideSlots.length; i++) {
      rideSlots[i] = new Structure();
      pos = rideSlots[i].readState(slotArray, pos);
      rideSlots[i].updateState();
    }
    
    CommonUtils.postStatusMessage("\t\tloadRideSlots: RideSlots init");
    
    // Bubble sort by ascending level; each pass leaves the largest remaining level at the end, so
    // swapRange shrinks the next pass by one, and equal levels keep their file order.
    boolean swapped = true;
    int swapRange = 0;
    while (swapped) {
      swapped = false;
      swapRange++;
      for (int i = 0; i < rideSlots.length - swapRange; i++) {
        if (rideSlots[i].level > rideSlots[i + 1].level) {
          Structure temp = rideSlots[i];
          rideSlots[i] = rideSlots[i + 1];
          rideSlots[i + 1] = temp;
          swapped = true;
        }
      }
    }
    
    CommonUtils.postStatusMessage("\t\tloadRideSlots: RideSlots sorted");
    
    // Each load stage bumps the loading progress and calls onUpdateHook between the heavy steps.
    LoadingScreen.setProgress(LoadingScreen.getProgress() + 1f);
    GameMain.onUpdateHook();
    
    // Records are two ints (x, y); the active view is told of each placed path.
    int[] pathArray = ResourceReader.readIntsByName("paths");
    int pathCount = pathArray[0];
    pos = 1;
    
    for (int i = 0; i < pathCount; i++) {
      int x = pathArray[pos++];
      int y = pathArray[pos++];
      PathTile.tryPlace(x, y, (byte)2, true, false);
      SceneState.activeView.onPathPlaced();
    }
    
    LoadingScreen.setProgress(LoadingScreen.getProgress() + 1f);
    GameMain.onUpdateHook();
    
    CommonUtils.postStatusMessage("\t\tloadRideSlots: Paths added to world and minimap");
    
    // Records are seven ints: one unused, then model id, x1, y1, x2, y2 and height.
    int[] wallArray = ResourceReader.readIntsByName("dividerWalls");
    int wallCount = wallArray[0];
    pos = 1;
    
    for (int i = 0; i < wallCount; i++) {
      pos++; // the first value of each record is not used
      int modelId = wallArray[pos++];
      float x1 = wallArray[pos++];
      float y1 = wallArray[pos++];
      float x2 = wallArray[pos++];
      float y2 = wallArray[pos++];
      float height = wallArray[pos++];
      
      AnimatedModel wall = new AnimatedModel();
      wall.startAnim(modelId, true);
      wall.attachTo(StateInGame.scene);
      // The x position is x1 + x2 / 2 tiles, so x2 acts as a span from x1: x1 = 10 with x2 = 4
      // gives tile 12, world x 384.
      wall.translate(
        32f * (x1 + x2 / 2f),
        -(32f * (y1 + y2 / 2f)),
        0f
      );
      wall.scale(0f, 0f, height);
      
      SceneState.activeView.addEffect(modelId, (int)x1, (int)y1, (int)x2, (int)y2, (int)height);
    }
    
    CommonUtils.postStatusMessage("\t\tloadRideSlots: Divider walls");
    
    // Records are four ints (type, x, y, unused); only type 601 elements are kept in decorations,
    // while 602 only adds a marker to the active view.
    int[] decorationArray = ResourceReader.readIntsByName("decorations");
    int decorationCount = decorationArray[0];
    pos = 1;
    decorations = new ObjectList();
    
    for (int i = 0; i < decorationCount; i++) {
      int decorType = decorationArray[pos++];
      int x = decorationArray[pos++];
      int y = decorationArray[pos++];
      pos++; // the fourth value of each record is not used
      
      BlockSprite element = new BlockSprite();
      element.init(ParkManager.findSignByKey(decorType), x, y);
      
      if (decorType == 601) {
        // The draw from 0 to 12 over 10, plus 1, gives a third rotation argument between 1.0 and
        // 2.2.
        float rotation = CommonUtils.randomInRange(0, 12) / 10f;
        element.getSprite().rotate(1f, 1f, rotation + 1f);
        decorations.push(element);
      } else if (decorType == 602) {
        SceneState.activeView.addMarker(x, y);
      }
    }
    
    CommonUtils.postStatusMessage("\t\tloadRideSlots: Fixed Decorations");
    
    // Records are seven ints copied into Sign fields; highlighted is true only for a value of 1,
    // and the last int picks the owning territory by building id.
    int[] themedDecArray = ResourceReader.readIntsByName("themedDecData");
    int themedCount = themedDecArray[0];
    pos = 1;
    
    for (int i = 0; i < themedCount; i++) {
      Sign sign = new Sign();
      sign.state = themedDecArray[pos++];
      sign.slot = themedDecArray[pos++];
      sign.variant = themedDecArray[pos++];
      sign.width = themedDecArray[pos++];
      sign.height = themedDecArray[pos++];
      sign.highlighted = themedDecArray[pos++] == 1;
      int slotId = themedDecArray[pos++];
      sign.territory = getThemeSlotById(slotId);
      sign.territory.addDecoration(sign);
    }
    
    CommonUtils.postStatusMessage("\t\tloadRideSlots: Themed Decorations");
    
    // Progress here grows by the slot index, not by 1, so four slots add 0 + 1 + 2 + 3 = 6.
    for (int i = 0; i < themeSlots.length; i++) {
      themeSlots[i].updatePaths(true);
      LoadingScreen.setProgress(LoadingScreen.getProgress() + i);
      GameMain.onUpdateHook();
    }
    
    CommonUtils.postStatusMessage("\t\tloadRideSlots: Theme slot paths");
    
    // Slot 0 is handled only when the table has at least one slot.
    if (total != 0) {
      if (!reloadFlag) {
        TileBoard parkOffice = new TileBoard();
        parkOffice.setupBoard(ParkManager.parkOffices[0], themeSlots[0].getX(), themeSlots[0].getY());
        // selectedSlotIndex is 0 while moveToSelectedSlot runs and goes back to -1 below, so no
        // slot stays selected after loading.
        selectedSlotIndex = 0;
        parkOffice.moveToSelectedSlot();
        GameMap.parkOffice = parkOffice;
        
        // The same TileBoard goes into every cell of slot 0's width by height rectangle; addItem
        // keeps it listed once in mapObjects.
        for (int x = 0; x < themeSlots[0].getWidth(); x++) {
          for (int y = 0; y < themeSlots[0].getHeight(); y++) {
            addItem(themeSlots[0].getX() + x, themeSlots[0].getY() + y, parkOffice);
          }
        }
        
        // The new park office state is encoded and stored in the script session.
        ScriptQueue.getSession().modifyParkOffice(ScriptQueue.getSessionState(), parkOffice.encodeState());
        CommonUtils.postStatusMessage("\t\tloadRideSlots: ParkOfficeStarted");
      }
      
      // Runs on reload too, so slot 0 always ends active and in state 1.
      themeSlots[0].activate();
      themeSlots[0].claim(null);
      themeSlots[0].setState(1, false);
      selectedSlotIndex = -1;
      
      CommonUtils.postStatusMessage("\t\tloadRideSlots: ThemeSlots initialised");
    }
    
    if (!reloadFlag) {
      int i = 0;
      while (i < total) {
        themeSlots[i].createClouds();
        i++;
      }
      CommonUtils.postStatusMessage("\t\tloadRideSlots: Clouds created");
    }
  }
  
  /**
   * Tries each of the four sides of (x, y) and returns true if at least one neighbouring path was
   * joined.
   */
  public static boolean connectRoadNeighbours(int x, int y) {
    boolean changed = false;
    int i = 0;
    
    while (i < 4) {
      // i = 0 gives bit 1, the neighbour at x - 1; that neighbour then receives connectionBits[1]
      // = 4, its own side facing back to this cell.
      Vector2 direction = getDirectionOffset(1 << i);
      PathTile path = (PathTile)findItem(
        (int)direction.x + x, 
        (int)direction.y + y, 
        PathTile.getPriority(), 
        true
      );
      
      // If no path-kind entity is anchored there, an entity of kind 15 is used instead.
      if (path == null) {
        path = (PathTile)findItem(
          (int)direction.x + x, 
          (int)direction.y + y, 
          15, 
          true
        );
      }
      
      // The neighbour is updated only if something in this cell agreed to connect in that
      // direction.
      if (path != null && connectItems(x, y, 1 << i, path.pathType, path)) {
        path.onStep(connectionBits[1 << i]);
        path.updatePathType(true);
        path.checkNeighbours();
        path.connectToNeighbours();
        changed = true;
      }
      i++;
    }
    
    return changed;
  }
  
  /**
   * Asks every entity in the cell whether it connects in the given direction; an off-grid cell
   * gives false.
   */
  public static boolean connectItems(int x, int y, int direction, 
                                     byte pathType, PathTile initiator) {
    boolean changed = false;
    
    if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight) {
      TiledEntity entity = tileItems[x][y];
      while (entity != null) {
        boolean result = entity.canPlace(direction, x, y, pathType, initiator);
        // result is computed before the OR, so canPlace runs on every entity even after one has
        // returned true.
        changed = changed || result;
        entity = entity.child;
      }
    }
    
    return changed;
  }
  
  /**
   * No bounds check, so x and y must already be on the grid.
   */
  public static boolean hasOccupancyFlag(int x, int y, long flag) {
    return (occupancyMasks[x][y] & flag) != 0L;
  }
  
  /**
   * Takes world-unit x and y with y not negated, unlike getThemeSlotAt; e.g. x = 6000 gives 187,
   * clamped to 181, and -40 gives -1, clamped to 0. Any chain entity accepting kind matches,
   * wherever it is anchored.
   */
  public static TiledEntity findItemClamped(int x, int y, int kind) {
    // Clamps to the last cell on each axis, so an input at or beyond the far edge maps onto the
    // edge cell.
    int cellX = CommonUtils.clampInt((int)((float)x * 0.03125f), 0, mapWidth - 1);
    int cellY = CommonUtils.clampInt((int)((float)y * 0.03125f), 0, mapHeight - 1);
    TiledEntity entity = tileItems[cellX][cellY];
    
    while (entity != null) {
      if (entity.accepts(kind)) {
        return entity;
      }
      entity = entity.child;
    }
    
    return null;
  }
  
  /**
   * Matches on getTypeIndex, not on the array position, which changes when rideSlots is sorted.
   */
  public static Structure getRideSlotById(int id) {
    int i = 0;
    while (i < rideSlots.length) {
      if (rideSlots[i].getTypeIndex() == id) {
        return rideSlots[i];
      }
      i++;
    }
    return null;
  }
  
  /**
   * Rebuilds the clouds of each theme slot, refreshes every link pair and ride animation, then
   * updates the scroll speed.
   */
  public static void refreshAll() {
    for (int i = 0; i < themeSlots.length; i++) {
      themeSlots[i].createClouds();
    }
    
    for (int i = 0; i < LinkManager.pairs.size(); i++) {
      LinkManager.refreshPair((Scaffold)LinkManager.pairs.get(i), true);
    }
    
    for (int i = 0; i < rideSlots.length; i++) {
      rideSlots[i].refreshAnim(false);
    }
    
    GameScreen.updateScrollSpeed();
  }
  
  /**
   * Clears, in each neighbouring path, the bit facing this cell and recomputes that path's type.
   */
  public static void removeConnections(int x, int y) {
    for (int i = 0; i < 4; i++) {
      Vector2 direction = getDirectionOffset(1 << i);
      PathTile path = (PathTile)findItem(
        (int)direction.x + x, 
        (int)direction.y + y, 
        PathTile.getPriority(), 
        true
      );
      
      if (path != null) {
        // For the neighbour at x + 1 (bit 4), the cleared bit is connectionBits[4] = 1, its left
        // side.
        path.pathFlags &= ~connectionBits[1 << i];
        path.updatePathType(true);
      }
    }
  }
  
  /**
   * Removes only the first entity in the cell's chain that accepts kind, fixes the links and
   * counters, and clears the kind bit.
   */
  public static void removeItemOfType(int x, int y, int kind, boolean exactPos) {
    TiledEntity entity = tileItems[x][y];
    TiledEntity prev = null;
    
    while (entity != null) {
      if (entity.accepts(kind)) {
        // detach is called only when exactPos is set; otherwise the entity is just unlinked from
        // this cell.
        if (exactPos) {
          entity.detach();
        }
        
        // A child anchored at this same cell is spliced into the removed entity's place; if the
        // next entity is anchored elsewhere, the chain is cut at this point.
        if (entity.child != null) {
          if (entity.child.tileX == x && entity.child.tileY == y) {
            if (prev != null) {
              prev.child = entity.child;
            } else {
              tileItems[x][y] = entity.child;
            }
          } else if (prev != null) {
            prev.child = null;
          } else {
            tileItems[x][y] = null;
          }
        } else if (prev != null) {
          prev.child = null;
        } else {
          tileItems[x][y] = null;
        }
        
        // Only a child that still names the removed entity as parent is moved over to prev.
        if (entity.child != null && entity.child.parent == entity) {
          entity.child.parent = prev;
        }
        
        if (!isBlocking(entity)) {
          itemCount--;
        }
        
        int i = 0;
        while (i < mapObjects.size()) {
          if (mapObjects.get(i) == entity) {
            mapObjects.removeAt(i);
            break;
          }
          i++;
        }
        
        // The bit cleared is for the kind that was asked for, not for entity.getKind().
        occupancyMasks[x][y] &= ~(1 << kind - 1);
        return;
      }
      
      prev = entity;
      entity = entity.child;
    }
  }
  
  /**
   * Needs selectedSlotIndex to point into themeSlots, as the theme branch of handleClick sets it,
   * then clears it.
   */
  public static void dispatchToSelectedTheme(Building building) {
    themeSlots[selectedSlotIndex].claim(building);
    selectedSlotIndex = -1;
  }
  
  /**
   * Pans the camera when the current touch lies within 80 design pixels of any screen edge.
   */
  public static void moveCameraToHover(Vector2 screen) {
    Vector2 hover = TouchTracker.getCurrentPos();
    
    if (hover != null) {
      boolean onEdge = hover.x > TextRenderer.designWidth - 80 ||
                       hover.x < 80 ||
                       hover.y > TextRenderer.designHeight - 80 ||
                       hover.y < 80;
      
      if (onEdge) {
        Vector2 center = new Vector2(
          TextRenderer.designWidth / 2,
          TextRenderer.designHeight / 2
        );
        
        // This local hoverTile shadows the static field, which stays unchanged.
        Vector2 hoverTile = toTileCoords(hover);
        Vector2 centerTile = toTileCoords(center);
        if (hoverTile == null || centerTile == null) {
          return;
        }
        // Pans by twice the tile offset from the touch to the screen centre: centre tile (50, 40)
        // and touch tile (48, 40) give (4, 0).
        Vector2 delta = new Vector2(centerTile);
        delta.subtract(hoverTile);
        delta.x *= 2f;
        delta.y *= 2f;
        
        // If both points map to the same tile, a fixed step of 5 is used; its sign comes from the
        // first edge that matches, checked in the order right, left, bottom, top.
        if (delta.x == 0f && delta.y == 0f) {
          if (hover.x > TextRenderer.designWidth - 80) {
            delta.x = -5f;
          } else if (hover.x < 80) {
            delta.x = 5f;
          } else if (hover.y > TextRenderer.designHeight - 80) {
            delta.y = -5f;
          } else {
            delta.y = 5f;
          }
        }
        
        StateInGame.engine.panBy(delta.x, delta.y);
      }
    }
  }
  
  /**
   * Entities accepting the attribute tile type or the puke type are left out of itemCount.
   */
  private static boolean isBlocking(TiledEntity entity) {
    return entity.accepts(AttributeTile.typeId()) || entity.accepts(PukeTile.getPukeType());
  }
  
  /**
   * Counts every entity in the chain except attribute tiles, so puke tiles are counted here; an
   * off-grid cell gives 0.
   */
  public static int countItems(int x, int y) {
    int count = 0;
    if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight) {
      TiledEntity entity = tileItems[x][y];
      while (entity != null) {
        if (!entity.accepts(AttributeTile.typeId())) {
          count++;
        }
        entity = entity.child;
      }
    }
    return count;
  }
  
  /**
   * Returns the first slot with this building id, or null when no slot has it.
   */
  public static Territory getThemeSlotById(int id) {
    int i = 0;
    while (i < themeSlots.length) {
      if (themeSlots[i].getBuildingId() == id) {
        return themeSlots[i];
      }
      i++;
    }
    return null;
  }
  
  /**
   * Always uses exactPos, so the removed entity is also detached.
   */
  public static void removeTopItem(int x, int y, int kind) {
    removeItemOfType(x, y, kind, true);
  }
  
  /**
   * True from buildMap until unloadMap.
   */
  public static boolean isMapLoaded() {
    return mapObjects != null;
  }
  
  /**
   * Tests each slot's inclusive bounding box rather than containsTile, and returns the index of
   * the first slot that contains the cell, or -1 when none does.
   */
  public static int findThemeSlotAt(int x, int y) {
    int i = 0;
    while (i < themeSlots.length) {
      if (x >= themeSlots[i].minX && x <= themeSlots[i].maxX &&
          y >= themeSlots[i].minY && y <= themeSlots[i].maxY) {
        return i;
      }
      i++;
    }
    return -1;
  }
  
  /**
   * The id is ignored; slot 0 is returned every time.
   */
  public static Territory getParkOfficeSlot(int id) {
    return themeSlots[0];
  }
  
  /**
   * Detaches every entity in every cell, zeroes all masks, disposes the slot lists and link pairs,
   * and nulls the shared fields.
   */
  public static void unloadMap() {
    int i;
    int i2;
    if (tileItems != null) {
      i = 0;
      while (i < tileItems.length) {
        i2 = 0;
        while (i2 < tileItems[i].length) {
          if (tileItems[i][i2] != null) {
            // The rest of the chain is read and detached before the head, since each next link is
            // taken before detach runs.
            TiledEntity next = tileItems[i][i2].getChild();
            while (next != null) {
              TiledEntity following = next.getChild();
              next.detach();
              next = following;
            }
            tileItems[i][i2].detach();
            tileItems[i][i2] = null;
          }
          occupancyMasks[i][i2] = 0L;
          i2++;
        }
        i++;
      }
    }
    
    if (rideSlots != null) {
      for (i = 0; i < rideSlots.length; i++) {
        rideSlots[i].disposeEffects();
        rideSlots[i] = null;
      }
      rideSlots = null;
    }
    
    if (themeSlots != null) {
      for (i = 0; i < themeSlots.length; i++) {
        themeSlots[i].disposeEffects();
        themeSlots[i] = null;
      }
      themeSlots = null;
    }
    
    if (decorations != null) {
      for (i = 0; i < decorations.size(); i++) {
        decorations.set(i, null);
      }
      decorations = null;
    }
    
    if (mapCursor != null) {
      mapCursor.detach();
      mapCursor = null;
    }
    
    // mapObjects is cleared with no null check, so this requires a map built by buildMap.
    mapObjects.clear();
    mapObjects = null;
    Structure.activeCount = 0;
    parkOffice = null;
    
    if (LinkManager.pairs != null) {
      for (i = 0; i < LinkManager.pairs.size(); i++) {
        Scaffold pair = (Scaffold)LinkManager.pairs.get(i);
        pair.detach();
        pair.clear();
      }
      LinkManager.pairs.clear();
    }
    LinkManager.pairs = null;
  }
  
  /**
   * Runs every entry of mapObjects through onPlaced, then refreshes each theme slot's paths with
   * false, where loading passes true.
   */
  public static void tickMap() {
    int i;
    for (i = 0; i < mapObjects.size(); i++) {
      ((TiledEntity)mapObjects.get(i)).onPlaced();
    }
    
    for (i = 0; i < themeSlots.length; i++) {
      themeSlots[i].updatePaths(false);
    }
  }
  
  /**
   * Puts a marker model at the cell in world space and adds the same cell to the active view's
   * markers.
   */
  private static void addDecorationAt(int x, int y) {
    AnimatedModel marker = new AnimatedModel();
    marker.startAnim(602, true);
    marker.attachTo(StateInGame.scene);
    marker.translate(32 * x - 16, -(32 * y - (mapHeight >> 1)), 0f);
    SceneState.activeView.addMarker(x, y);
  }
  
  /**
   * First pass counts the matches and sizes the array, second pass fills it in rideSlots order; no
   * match returns an empty array.
   */
  public static Structure[] getRideSlotsByType(int type) {
    int count = 0;
    
    int i = 0;
    while (i < rideSlots.length) {
      if (rideSlots[i].getBuildingId() == type) {
        count++;
      }
      i++;
    }
    
    Structure[] matches = new Structure[count];
    int index = 0;
    
    i = 0;
    while (i < rideSlots.length) {
      if (rideSlots[i].getBuildingId() == type) {
        matches[index] = rideSlots[i];
        index++;
      }
      i++;
    }
    
    return matches;
  }
  
  /**
   * id is a position in the sorted rideSlots array, not a type index.
   */
  public static Vector2 getRideSlotPosition(int id) {
    return rideSlots[id].getTilePos();
  }
  
  /**
   * Draws debug lines for each entity in the hovered cell; each drawDebugInfo returns the next
   * line's y, so the lines stack.
   */
  public static void updateHoverItems() {
    int lineY = 0;
    
    if (hoverTile != null && hoverTile.x >= 0 && hoverTile.x < mapWidth && 
        hoverTile.y >= 0 && hoverTile.y < mapHeight) {
      TextRenderer.setColor(0);
      TiledEntity entity = tileItems[(int)hoverTile.x][(int)hoverTile.y];
      while (entity != null) {
        lineY = entity.drawDebugInfo(lineY);
        entity = entity.child;
      }
    }
  }
  
  public static Vector2 getThemeSlotPosition(int id) {
    return themeSlots[id].getTilePos();
  }
  
  /**
   * Ride slots are checked first and the first reachable slot in a built group wins; theme slots
   * are checked only if no ride slot matched, and nothing is checked during the tutorial.
   */
  public static void handleClick() {
    if (!TutorialScript.tutorialOn) {
      int i = 0;
      while (i < rideSlots.length) {
        if (rideSlots[i].checkReached() && rideSlots[i].group.isBuilt()) {
          Vector2 tilePos = rideSlots[i].getTilePos();
          StateInGame.engine.focusOn(
            tilePos.x * 32f, 
            -(32f * tilePos.y), 
            0f, 
            StateInGame.engine.targetDistance, 
            true
          );
          StateInGame.pushState(2);
          PMiPSP.EventVisitedStore("Build slot clicked", "Ride/Shop Menu");
          // Edit mode is on for a slot that is not built yet and off for one that is.
          if (rideSlots[i].isBuilt()) {
            ParkManager.inEditMode = false;
          } else {
            ParkManager.inEditMode = true;
          }
          SoundManager.loadSlot(85);
          // Here the index refers to rideSlots, which dispatchToSelectedRide and
          // getSelectedRideSlotId rely on.
          selectedSlotIndex = i;
          return;
        }
        i++;
      }
      
      // A theme slot must be built, reachable and not idle; it opens state 12 and stores its
      // themeSlots index.
      i = 0;
      while (i < themeSlots.length) {
        if (themeSlots[i].isBuilt() && themeSlots[i].checkReached() && themeSlots[i].isBuilt() && 
            !themeSlots[i].isIdle()) {
          Vector2 tilePos = themeSlots[i].getTilePos();
          StateInGame.engine.focusOn(
            tilePos.x * 32f, 
            -(32f * tilePos.y), 
            0f, 
            StateInGame.engine.targetDistance, 
            true
          );
          StateInGame.pushState(12);
          PMiPSP.EventVisitedStore("Theme slot clicked", "Theme Statue Menu");
          selectedSlotIndex = i;
          return;
        }
        i++;
      }
    }
  }
  
  /**
   * Assumes the selection came from the ride branch; -1 means none.
   */
  public static int getSelectedRideSlotId() {
    return selectedSlotIndex != -1 ? rideSlots[selectedSlotIndex].getTypeIndex() : -1;
  }
  
  /**
   * Sets no state itself; it refreshes the animation of each ride slot whose buildingId equals the
   * argument.
   */
  public static void setRideSlotsState(int stateFilter) {
    int i = 0;
    while (i < rideSlots.length) {
      if (rideSlots[i].buildingId == stateFilter) {
        rideSlots[i].refreshAnim(false);
      }
      i++;
    }
  }
  
  /**
   * Assumes the selection came from the theme branch; -1 means none.
   */
  public static int getSelectedThemeSlotId() {
    return selectedSlotIndex != -1 ? themeSlots[selectedSlotIndex].getBuildingId() : -1;
  }
  
  /**
   * Detaches every ride slot with this type index, not just the first one.
   */
  public static void updateRideSlotsById(int id) {
    int i = 0;
    while (i < rideSlots.length) {
      if (rideSlots[i].getTypeIndex() == id) {
        rideSlots[i].detach();
      }
      i++;
    }
  }
  
  /**
   * Handles taps on territory entrances, then updates every theme slot on every call.
   */
  public static void updateTerritory() {
    Territory slotA = null;
    Territory slotB = null;
    Vector2 tilePos = null;
    
    // A tap counts only when it is a short drag-tap, input is not claimed, the game is in state 1
    // and the tutorial is off.
    if (TouchTracker.isShortDragTap() && !GameConfig.inputClaimed && 
        StateInGame.getCurrentState() == 1 && !TutorialScript.tutorialOn) {
      tilePos = toTileCoords(TouchTracker.getReleasePos());
    }
    
    if (tilePos != null) {
      int i = 0;
      while (true) {
        if (i >= LinkManager.pairs.size()) {
          slotB = null;
          break;
        }
        
        Scaffold pair = (Scaffold)LinkManager.pairs.get(i);
        if (pair.ensureState() != 2) {
          // Pairs in state 2 are skipped; the rest have their world position turned into a centre
          // tile, with y negated.
          float centerX = pair.getPosition().x / 32f;
          float centerY = -pair.getPosition().y / 32f;
          // The hit area is three tiles square around that centre: centre (10, 20) accepts tap
          // tile (9, 21), since 8.5 <= 9 < 11.5 and 18.5 <= 21 < 21.5.
          boolean found = tilePos.x >= centerX - 1.5f && tilePos.x < centerX + 1.5f &&
                         tilePos.y >= centerY - 1.5f && tilePos.y < centerY + 1.5f;
          
          // At least one end must have a nonzero status; the first pair to pass ends the scan
          // after both territories are told of the tap.
          if (found && (pair.fromTile.getStatus() != 0 || (pair.toTile != null && pair.toTile.getStatus() != 0))) {
            slotA = pair.fromTile;
            slotB = pair.toTile;
            pair.fromTile.onEntranceTapped();
            if (pair.toTile != null) {
              pair.toTile.onEntranceTapped();
            }
            break;
          }
        }
        i++;
      }
      
      // Every pair joining the same two territories, in either order, has its sprite removed, not
      // only the pair that was tapped.
      i = 0;
      while (i < LinkManager.pairs.size()) {
        Scaffold pair = (Scaffold)LinkManager.pairs.get(i);
        if ((pair.fromTile == slotA && pair.toTile == slotB) ||
            (pair.toTile == slotA && pair.fromTile == slotB)) {
          pair.removeSprite();
        }
        i++;
      }
    }
    
    int i = 0;
    while (i < themeSlots.length) {
      themeSlots[i].update();
      i++;
    }
  }
  
  /**
   * Only the first slot with this id is checked; it counts when built or idle.
   */
  public static boolean hasThemeSlot(int id) {
    int i = 0;
    while (i < themeSlots.length) {
      if (themeSlots[i].getBuildingId() == id) {
        return themeSlots[i].isBuilt() || themeSlots[i].isIdle();
      }
      i++;
    }
    return false;
  }
  
  static {
    directions = new Vector2[]{
      new Vector2(-1f, 0f),
      new Vector2(0f, -1f),
      new Vector2(1f, 0f),
      new Vector2(0f, 1f)
    };
    
    // (dx, dy) pairs indexed by direction bit
    neighbourOffsets = new int[]{
      0, 0,    // unused
      -1, 0,   // bit 1
      0, -1,   // bit 2
      0, 0,    // unused
      1, 0,    // bit 4
      0, 0,    // unused
      0, 0,    // unused
      0, 0,    // unused
      0, 1     // bit 8
    };
    
    // Entries are indexed by direction bit; indexes 0, 3, 5, 6 and 7 are padding, as in
    // neighbourOffsets.
    connectionBits = new int[]{
      0, 4, 8, 0, 1, 0, 0, 0, 2
    };
    
    connectionIndex = new int[]{
      -1, 0, 1, -1, 2, -1, -1, -1, 3
    };
    
    oppositeBits = new int[]{
      0, 2, 4, 0, 8, 0, 0, 0, 1
    };
    
    reverseBits = new int[]{
      0, 8, 1, 0, 2, 0, 0, 0, 4
    };
    
    // No slot is selected and no park office exists until the map is loaded.
    selectedSlotIndex = -1;
    parkOffice = null;
    
    // Within each group, the last two road entries are shared by groups A to J, while group K uses
    // its own pair.
    themeRoadSpritesA = new int[]{338, 337, 336, 339, 331, 332};
    emptySlotMarkersA = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
    decorationSpritesA = new int[]{642, 643, 644};
    wallSpritesA = new int[]{216, 217, 218, 219};
    
    themeRoadSpritesB = new int[]{343, 342, 341, 344, 331, 332};
    emptySlotMarkersB = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
    decorationSpritesB = new int[]{648, 649, 650};
    wallSpritesB = new int[]{220, 221, 222, 223};
    
    themeRoadSpritesC = new int[]{348, 347, 346, 349, 331, 332};
    emptySlotMarkersC = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
    decorationSpritesC = new int[]{654, 655, 656};
    wallSpritesC = new int[]{224, 225, 226, 227};
    
    themeRoadSpritesD = new int[]{353, 352, 351, 354, 331, 332};
    emptySlotMarkersD = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
    decorationSpritesD = new int[]{636, 637, 638};
    wallSpritesD = new int[]{212, 213, 214, 215};
    
    themeRoadSpritesE = new int[]{359, 356, 358, 357, 331, 332};
    edgeSpriteIds = new int[]{20, 19, -1, -1, -1, -1, -1, -1};
    decorationSpritesE = new int[]{630, 631, 632};
    wallSpritesE = new int[]{208, 209, 210, 211};
    
    themeRoadSpritesF = new int[]{369, 366, 367, 368, 331, 332};
    pathEndSpriteIds = new int[]{-1, -1, 24, -1, -1, -1, -1, -1};
    decorationSpritesF = new int[]{660, 661, 662};
    wallSpritesF = new int[]{228, 229, 230, 231};
    
    themeRoadSpritesG = new int[]{364, 361, 363, 362, 331, 332};
    emptySlotMarkersG2 = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
    decorationSpritesG = new int[]{682, 683, 684};
    wallSpritesG = new int[]{232, 233, 234, 235};
    
    themeRoadSpritesH = new int[]{373, 372, 371, 374, 331, 332};
    emptySlotMarkersF = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
    decorationSpritesH = new int[]{666, 667, 668};
    wallSpritesH = new int[]{244, 245, 246, 247};
    
    themeRoadSpritesI = new int[]{378, 377, 376, 379, 331, 332};
    emptySlotMarkersG = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
    decorationSpritesI = new int[]{672, 673, 674};
    wallSpritesI = new int[]{240, 241, 242, 243};
    
    themeRoadSpritesJ = new int[]{382, 381, 349, 339, 331, 332};
    emptySlotMarkersH = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
    decorationSpritesJ = new int[]{678, 679, 680};
    wallSpritesJ = new int[]{236, 237, 238, 239};
    
    themeRoadSpritesK = new int[]{386, 384, 385, 387, 333, 334};
    cornerSpriteIds = new int[]{-1, 25, 26, 27, -1, -1, 15, 16};
    decorationSpritesK = new int[]{688, 689, 690};
    wallSpritesK = new int[]{248, 249, 250, 251};
  }
}
