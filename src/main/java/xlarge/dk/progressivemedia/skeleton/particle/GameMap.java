/*
 * Keeps the park map as static state: a grid of per-tile object chains with occupancy bits, the
 * theme slots (Territory), the ride slots (Unit) and the links between slots. loadLevel reads
 * count-prefixed int tables from the archive and builds the grid, slots, links, paths, walls and
 * decorations. buildMap then lays the border models, paving, walls and entrance road, and it reads
 * themeSlots, so loadLevel must run first. clearWorld tears all of this down. addObject and
 * removeObjectOfType keep the chains, occupancy bits, objectCount and updatableObjects in step.
 * The touch handlers turn screen points into tiles and set selectedSlotIndex, which
 * applySlotAction or applyPlacement then consume.
 */
package xlarge.dk.progressivemedia.skeleton.particle;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.LoadingScreen;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.display.DisplayState;
import xlarge.dk.progressivemedia.skeleton.entity.Building;
import xlarge.dk.progressivemedia.skeleton.entity.TileObject;
import xlarge.dk.progressivemedia.skeleton.entity2.Decoration;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.actions.ParkManager;
import xlarge.dk.progressivemedia.skeleton.territory.PavingTile;
import xlarge.dk.progressivemedia.skeleton.territory.GridBoard;
import xlarge.dk.progressivemedia.skeleton.territory.Obstacle;
import xlarge.dk.progressivemedia.skeleton.territory.PathTile;
import xlarge.dk.progressivemedia.skeleton.territory.PukeTile;
import xlarge.dk.progressivemedia.skeleton.territory.Territory;
import xlarge.dk.progressivemedia.skeleton.territory.Unit;
import xlarge.dk.progressivemedia.skeleton.territory.Wall;
import xlarge.dk.progressivemedia.skeleton.territory.WanderingMob;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;
import xlarge.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import xlarge.dk.progressivemedia.skeleton.entity2.Shop;

/**
 * Tile coordinates relate to world units by a factor of 32, with world y growing negative
 * downward. Tile (x, y) sits at world (x*32, -y*32), and the conversions back multiply by 0.03125
 * and negate y.
 */
public final class GameMap
{
  /*
   * Position target of where the mouse is hovering over the map.
   */
  public static Vector2 hoverTile;

  /**
   * Indexed [x][y]; each cell holds the head of a chain linked through child and parent. An object
   * covering several cells is added to each of their chains, but its tileX/tileY stay at its own
   * anchor cell.
   */
  public static TileObject[][] mapObjects;
  /**
   * One long per cell; addObject sets bit (type - 1) for each object added, so type 3 sets the
   * value 4. hasFlag tests these bits.
   */
  public static long[][] occupancyBits;
  public static Unit[] rideSlots;
  public static Territory[] themeSlots;
  public static ObjectList decorations;
  public static Obstacle mapCenterMarker;
  /**
   * Counts addObject calls for objects that are neither AttributeTile nor PukeTile, so an object
   * added to several cells counts once per cell. buildMap resets it to 0.
   */
  public static int objectCount;
  /**
   * Holds objects whose needsRedraw was set when they were added, each at most once. updateObjects
   * calls onReset on them.
   */
  public static ObjectList updatableObjects;
  /**
   * loadLevel replaces these defaults with 182 by 150. buildMap uses whichever values are current.
   */
  public static int mapWidth = 55;
  public static int mapHeight = 55;
  /**
   * Unit steps in the order -x, -y, +x, +y, the same order as the direction bits 1, 2, 4, 8.
   */
  public static Vector2[] directionVectors =
    { new Vector2( -1.0F, 0.0F ), new Vector2( 0.0F, -1.0F ),
     new Vector2( 1.0F, 0.0F ), new Vector2( 0.0F, 1.0F ) };

  /**
   * Read in pairs at index direction*2, so bit 1 gives (-1,0), 2 gives (0,-1), 4 gives (1,0) and 8
   * gives (0,1). Only single bits up to 8 fit the table.
   */
  private static final int[] directionOffsets =
    { 0, 0, -1, 0, 0, -1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1 };
  /**
   * Maps each direction bit to the bit facing back: 1<->4 and 2<->8.
   */
  public static final int[] oppositeDirectionBits =
    { 0, 4, 8, 0, 1, 0, 0, 0, 2 };

  /**
   * Turns direction bits 1, 2, 4, 8 into indexes 0 to 3; any other value gives -1.
   */
  public static final int[] directionIndexForBit =
    { -1, 0, 1, -1, 2, -1, -1, -1, 3 };

  /**
   * Steps each bit to the next in the cycle 1 -> 2 -> 4 -> 8 -> 1.
   */
  public static final int[] clockwiseDirectionBits = { 0, 2, 4, 0, 8, 0, 0, 0,
                                                     1 };

  /**
   * Steps each bit back in the cycle 1 -> 8 -> 4 -> 2 -> 1.
   */
  public static final int[] counterClockwiseDirectionBits = { 0, 8, 1, 0, 2, 0,
                                                            0, 0, 4 };
  /**
   * Index of the clicked slot, or -1 for none. The same field indexes rideSlots after a ride click
   * and themeSlots after a theme click, so the apply and getSelected method used must match the
   * kind of click.
   */
  public static int selectedSlotIndex = -1;
  public static GridBoard parkOffice = null;

  /**
   * Resource id tables for themes 0 to 10. Each theme has six meshes, eight extra meshes, three
   * icons and four sprites, and the last two mesh ids are shared by themes 0 to 9.
   */
  public static int[] themeMeshes0 = { 338, 337, 336, 339, 331, 332 };
  public static int[] themeExtraMeshes0 = { -1, -1, -1, -1, -1, -1, -1, -1 };
  public static int[] themeIcons0 = { 642, 643, 644 };
  public static int[] themeSprites0 = { 216, 217, 218, 219 };
  public static int[] themeMeshes1 = { 343, 342, 341, 344, 331, 332 };
  public static int[] themeExtraMeshes1 = { -1, -1, -1, -1, -1, -1, -1, -1 };
  public static int[] themeIcons1 = { 648, 649, 650 };
  public static int[] themeSprites1 = { 220, 221, 222, 223 };
  public static int[] themeMeshes2 = { 348, 347, 346, 349, 331, 332 };
  public static int[] themeExtraMeshes2 = { -1, -1, -1, -1, -1, -1, -1, -1 };
  public static int[] themeIcons2 = { 654, 655, 656 };
  public static int[] themeSprites2 = { 224, 225, 226, 227 };
  public static int[] themeMeshes3 = { 353, 352, 351, 354, 331, 332 };
  public static int[] themeExtraMeshes3 = { -1, -1, -1, -1, -1, -1, -1, -1 };
  public static int[] themeIcons3 = { 636, 637, 638 };
  public static int[] themeSprites3 = { 212, 213, 214, 215 };
  public static int[] themeMeshes4 = { 359, 356, 358, 357, 331, 332 };
  public static int[] themeExtraMeshes4 = { 20, 19, -1, -1, -1, -1, -1, -1 };
  public static int[] themeIcons4 = { 630, 631, 632 };
  public static int[] themeSprites4 = { 208, 209, 210, 211 };
  public static int[] themeMeshes5 = { 369, 366, 367, 368, 331, 332 };
  public static int[] themeExtraMeshes5 = { -1, -1, 24, -1, -1, -1, -1, -1 };
  public static int[] themeIcons5 = { 660, 661, 662 };
  public static int[] themeSprites5 = { 228, 229, 230, 231 };
  public static int[] themeMeshes6 = { 364, 361, 363, 362, 331, 332 };
  public static int[] themeExtraMeshes6 = { -1, -1, -1, -1, -1, -1, -1, -1 };
  public static int[] themeIcons6 = { 682, 683, 684 };
  public static int[] themeSprites6 = { 232, 233, 234, 235 };
  public static int[] themeMeshes7 = { 373, 372, 371, 374, 331, 332 };
  public static int[] themeExtraMeshes7 = { -1, -1, -1, -1, -1, -1, -1, -1 };
  public static int[] themeIcons7 = { 666, 667, 668 };
  public static int[] themeSprites7 = { 244, 245, 246, 247 };
  public static int[] themeMeshes8 = { 378, 377, 376, 379, 331, 332 };
  public static int[] themeExtraMeshes8 = { -1, -1, -1, -1, -1, -1, -1, -1 };
  public static int[] themeIcons8 = { 672, 673, 674 };
  public static int[] themeSprites8 = { 240, 241, 242, 243 };
  public static int[] themeMeshes9 = { 382, 381, 349, 339, 331, 332 };
  public static int[] themeExtraMeshes9 = { -1, -1, -1, -1, -1, -1, -1, -1 };
  public static int[] themeIcons9 = { 678, 679, 680 };
  public static int[] themeSprites9 = { 236, 237, 238, 239 };
  public static int[] themeMeshes10 = { 386, 384, 385, 387, 333, 334 };
  public static int[] themeExtraMeshes10 = { -1, 25, 26, 27, -1, -1, 15, 16 };
  public static int[] themeIcons10 = { 688, 689, 690 };
  public static int[] themeSprites10 = { 248, 249, 250, 251 };

  /**
   * Matches only objects anchored at (x, y), not objects from other cells that merely pass through
   * this cell's chain.
   */
  public static TileObject findObject( int x, int y, int type )
  {
    return findObject( x, y, type, true );
  }

  public static TileObject findObject( int x, int y, int type,
    boolean exactPosition )
  {
    // Off-map coordinates give null rather than an index error.
    if ( x < 0 || x >= mapWidth || y < 0 || y >= mapHeight )
      return null;
    // With exactPosition false, the first matching object in the chain is returned wherever it is
    // anchored. With exactPosition true, a multi-cell object is found only in its own anchor cell.
    for ( TileObject object = mapObjects[x][y]; object != null; object = object.child )
      if ( object.matchesType( type ) )
        if ( !exactPosition
            || ( exactPosition && object.tileX == x && object.tileY == y ) )
          return object;
    return null;
  }

  public static Territory themeSlotAt( Vector3 worldPosition )
  {
    // World to tile: world (100, -70) gives tile (3, 2). The int cast truncates toward zero.
    int x = ( int ) ( worldPosition.x * 0.03125F );
    int y = ( int ) ( -worldPosition.y * 0.03125F );

    // Returns the first slot whose containsPoint accepts the tile, so with overlapping slots the
    // one earlier in the array wins.
    for ( int i = 0; i < themeSlots.length; i++ )
      if ( themeSlots[i].containsPoint( x, y ) )
        return themeSlots[i];
    return null;
  }

  public static Vector2 directionOffset( int direction )
  {
    // direction must be a single bit such as 4, which reads entries 8 and 9 to give (1, 0).
    return new Vector2( directionOffsets[direction * 2],
      directionOffsets[direction * 2 + 1] );
  }

  /**
   * Takes a screen point, not a world point. The touch is unprojected to world space and then
   * scaled to tiles. Returns null when the unprojection fails.
   */
  public static Vector2 worldToTile( Vector2 screenPoint )
  {
    Vector3 world = GestureTracker.unprojectTouch( screenPoint );
    if ( world != null )
    {
      int x = ( int ) ( world.x * 0.03125F );
      int y = ( int ) ( -world.y * 0.03125F );
      return new Vector2( x, y );
    }
    return null;
  }

  public static void buildMap()
  {
    hoverTile = null;
    updatableObjects = new ObjectList();

    Model border;
    MathUtils.postMessage( "GameMap: Start" );

    // Places a border model only on the rim of a 7 by 6 grid, 22 models in all, spaced 1152 world
    // units (36 tiles) apart. Index 0 sits one step before the map origin.
    for ( int i = 0; i < 7; i++ )
    {
      for ( int j = 0; j < 6; j++ )
      {
        if ( i == 0 || i == 6 || j == 0 || j == 5 )
        {
          border = new Model();
          border.playLooped( 0x188, true );
          border.attachTo( ParkSession.cameraController );
          border.setPosition( 576 + 32 + ( ( i - 1 ) * 1152 ),
            -( 576 + 32 + ( ( j - 1 ) * 1152 ) ), -5.0F );
        }
      }
    }

    MathUtils.postMessage( "\tGameMap: Grass" );

    hoverTile = new Vector2( -1.0F, -1.0F );

    // On the default 55 by 55 map, midX is 27 and endY is 50.
    int midX = mapWidth / 2, endY = mapHeight - 5;
    int lane = 0;
    int lineLength = 0;

    // The four tiles at midX-2 and midX+2 on the bottom two rows frame the gap that the entrance
    // road fills later.
    PavingTile.create( midX - 2, endY + 1, 1, true );
    PavingTile.create( midX + 2, endY + 1, 1, true );
    PavingTile.create( midX - 2, endY, 1, true );
    PavingTile.create( midX + 2, endY, 1, true );

    // Walks left along row endY. Each multiple of 8 gets a size-8 tile and starts a run of 8. The
    // following cells get size-1 tiles flagged false until the run is used up, and only then
    // flagged true. With midX 27, lane 24 gets the size-8 tile, lanes 23 to 17 are flagged false,
    // and lane 16 starts the next run.
    for ( lane = midX - 3; lane >= 0; lane-- )
    {
      if ( lane % 8 == 0 && lane != 0 )
      {
        PavingTile.create( lane, endY, 8, true );

        lineLength = 8;
      }
      else
      {
        lineLength--;

        if ( lineLength < 0 )
          PavingTile.create( lane, endY, 1, true );
        else
          PavingTile.create( lane, endY, 1, false );

      }
    }

    // The loop leaves lane at -1, so the left column is x = 0.
    int leftX = lane + 1;

    // lineLength carries over from the row above, so the column's first cells continue that run's
    // count.
    for ( int row = endY; row >= 0; row-- )
    {
      if ( row % 8 == 0 && row != 0 )
      {
        PavingTile.create( leftX, row, 8, true );

        lineLength = 8;
      }
      else
      {
        lineLength--;

        if ( lineLength < 0 )
          PavingTile.create( leftX, row, 1, true );
        else
          PavingTile.create( leftX, row, 1, false );
      }
    }

    // Unlike the left side, a multiple of 8 only starts the run. The size-8 tile is placed when
    // lineLength reaches 1, seven lanes later: lane 32 starts the run and lane 39 gets the tile.
    // Multiples of 8 within 8 of the right edge start no run.
    for ( lane = midX + 3; lane < mapWidth; lane++ )
    {

      if ( lane % 8 == 0 && lane < mapWidth - 8 )
      {
        lineLength = 8;
      }
      else
      {
        lineLength--;

        if ( lineLength < 0 )
          PavingTile.create( lane, endY, 1, true );
        else if ( lineLength == 1 )
          PavingTile.create( lane, endY, 8, true );
        else
          PavingTile.create( lane, endY, 1, false );
      }
    }
    // The loop leaves lane at mapWidth, so the right column is the last x.
    int rightX = lane - 1;

    // endY itself is used up as the counter here and ends at -1, which is why it is assigned again
    // before the road is laid.
    for ( ; endY >= 0; endY-- )
    {
      if ( endY % 8 == 0 && endY != 0 )
      {
        PavingTile.create( rightX, endY, 8, true );

        lineLength = 8;
      }
      else
      {
        lineLength--;

        if ( lineLength < 0 )
          PavingTile.create( rightX, endY, 1, true );
        else
          PavingTile.create( rightX, endY, 1, false );
      }
    }

    // The top row, y = 0, uses the same delayed size-8 placement as the right side and skips lane
    // 0 as a run start.
    for ( lane = 0; lane < mapWidth; lane++ )
    {
      if ( lane % 8 == 0 && lane > 1 && lane < mapWidth - 8 )
      {
        lineLength = 8;
      }
      else
      {
        lineLength--;

        if ( lineLength < 0 )
          PavingTile.create( lane, 0, 1, true );
        else if ( lineLength == 1 )
          PavingTile.create( lane, 0, 8, true );
        else
          PavingTile.create( lane, 0, 1, false );
      }
    }

    MathUtils.postMessage( "\tGameMap: Walls" );

    Model topWall, sideWall;

    // Each of the 23 steps places one top wall segment 8 tiles (256 units) apart along the wall
    // line just past the last row.
    for ( int k = 0; k < 23; k++ )
    {
      topWall = new Model();
      {
        topWall.playLooped( 0x25F, true );
        topWall.attachTo( ParkSession.cameraController );
        topWall.setPosition( ( k * 8 * 32 ) + ( 32 + 32 + 32 + 16 ),
          -( ( ( mapHeight - 1 ) * 32 ) + ( 32 + 32 ) ), 0 );

      }
      sideWall = new Model();
      {
        // The step whose span holds the map centre, (mapWidth >> 1) / 8 (3 on a 55-wide map), gets
        // no side wall and no scattered decorations, leaving the entrance open.
        if ( ( ( mapWidth >> 1 ) / 8 ) != k )
        {

          // Even and odd steps alternate between two side wall meshes, placed two tiles (64 units)
          // in from the top wall.
          if ( ( k & 1 ) == 0 )
          {
            sideWall.playLooped( 0x261, true );
            sideWall.attachTo( ParkSession.cameraController );
            sideWall.setPosition( ( k * 8 * 32 ) + ( 32 + 32 + 32 + 16 ),
              -( ( ( mapHeight - 1 ) * 32 ) + ( 32 + 32 ) ) + 32 + 32, 0 );
          }
          else
          {
            sideWall.playLooped( 0x262, true );
            sideWall.attachTo( ParkSession.cameraController );
            sideWall.setPosition( ( k * 8 * 32 ) + ( 32 + 32 + 32 + 16 ),
              -( ( ( mapHeight - 1 ) * 32 ) + ( 32 + 32 ) ) + 32 + 32, 0 );
          }
          // Decorations are scattered on rows mapHeight+6, +8 and +10, beyond the grid, so they
          // add only models and scene markers and never touch mapObjects.
          for ( int m = 0; m < mapWidth; m += 2 )
          {
            if ( MathUtils.randomInRange( 0, 10 ) == 1 )
              placeFixedDecoration( m, mapHeight + 6 );
            if ( MathUtils.randomInRange( 0, 10 ) == 1 )
              placeFixedDecoration( m + 1, mapHeight + 8 );
            if ( MathUtils.randomInRange( 0, 10 ) == 1 )
              placeFixedDecoration( m, mapHeight + 10 );
          }
        }
      }
    }

    // Marks the centre of the last row, the cell the entrance road leads into.
    mapCenterMarker = new Obstacle( mapWidth >> 1, mapHeight - 1 );
    midX = mapWidth / 2;
    endY = mapHeight - 2;

    MathUtils.postMessage( "\tGameMap: Roads" );

    // The road starts three tiles wide on row mapHeight-2.
    PathTile.placePath( midX, endY, ( byte ) 2, false, true );
    findObject( midX, endY, PathTile.getLayer(), true );

    PathTile.placePath( midX - 1, endY, ( byte ) 2, false, true );
    findObject( midX - 1, endY, PathTile.getLayer(), true );

    PathTile.placePath( midX + 1, endY, ( byte ) 2, false, true );
    findObject( midX + 1, endY, PathTile.getLayer(), true );

    // The two outer road columns, midX-1 and midX+1, run five rows up from endY.
    for ( int k = 0; k < 5; k++ )
    {
      PathTile.placePath( midX - 1, endY - k, ( byte ) 2, false, true );
      PathTile.placePath( midX + 1, endY - k, ( byte ) 2, false, true );
    }

    for ( int k = 0; k < 5; k++ )
    {
      if ( k < 2 )
      {
        findObject( midX - 1, endY - k, PathTile.getLayer(), true );
        findObject( midX + 1, endY - k, PathTile.getLayer(), true );
      }
    }

    MathUtils.postMessage( "\tGameMap: Path" );

    Model model = new Model();
    model.playLooped( 0x25E, true );
    model.attachTo( ParkSession.cameraController );
    // Centres the model on tile (midX, endY-1), adding half a tile (16) to each axis.
    model.setPosition( midX * 32 + ( 16 ), -( ( endY - 1 ) * 32 + ( 16 ) ), 0 );

    // Restarts the count after the roads above, so objectCount covers only objects added from here
    // on.
    objectCount = 0;
    // Starts at 1 because slot 0 is built by loadLevel. Only slots still previewing and without
    // models are built here, at level 0.
    for ( int k = 1; k < themeSlots.length; k++ )
    {
      if ( themeSlots[k].isPreviewing() && !themeSlots[k].hasModels() )
        themeSlots[k].build( 0, false );
    }
    MathUtils.postMessage( "\tGameMap: Decs" );
  }

  /**
   * Passes time to every type-15 object in the cell's chain. There is no bounds check, so (x, y)
   * must be on the map.
   */
  public static void updateObjectsAt( int x, int y, int time, int delta )
  {
    for ( TileObject object = mapObjects[x][y]; object != null; object = object.child )
      if ( object.matchesType( 15 ) )
        object.onTimeChanged( time );
  }

  public static void addObject( int x, int y, TileObject object )
  {
    // Appends at the chain's tail, so older objects stay nearer the head.
    if ( mapObjects[x][y] != null )
    {
      TileObject o;
      for ( o = mapObjects[x][y]; o.child != null; o = o.child )
      {
      }

      o.attachTo( object );
    }
    else
    {
      // Only a chain head gets its root cell recorded.
      mapObjects[x][y] = object;
      mapObjects[x][y].setRootX( x );
      mapObjects[x][y].setRootY( y );
    }

    // The scan keeps updatableObjects free of duplicates when the same object is added to many
    // cells, as the park office is in loadLevel.
    if ( object.needsRedraw )
    {
      boolean canAdd = true;
      for ( int index = 0; index < updatableObjects.size(); index++ )
        if ( updatableObjects.get( index ) == object )
        {
          canAdd = false;
          break;
        }
      if ( canAdd )
        updatableObjects.push( object );
    }

    // The type must be at least 1 for the shift to select a bit.
    occupancyBits[x][y] |= 1 << ( object.getType() - 1 );
    if ( !isBlockingObject( object ) )
      objectCount++;
  }

  /**
   * Registers the path as an effect of the first slot that contains the tile. Paths outside every
   * slot are not recorded. assignRidesToSlot later picks its guest targets from these effects.
   */
  public static void addPathToSlot( int x, int y, PathTile path )
  {
    for ( int themeIndex = 0; themeIndex < themeSlots.length; themeIndex++ )
    {
      if ( themeSlots[themeIndex].containsPoint( x, y ) )
      {
        themeSlots[themeIndex].addEffect( path );
        break;
      }
    }
  }

  /**
   * Needs selectedSlotIndex set by a ride slot click. The selection is cleared afterwards.
   */
  public static void applySlotAction( Building building )
  {
    rideSlots[selectedSlotIndex].attach( building );
    selectedSlotIndex = -1;
  }

  /**
   * Unlinks the object from the chain of its own anchor cell and clears its occupancy bit. Unlike
   * removeObjectOfType, it leaves objectCount and updatableObjects unchanged.
   */
  public static void removeObject( TileObject in_object )
  {
    TileObject prior = in_object.parent;
    TileObject next = in_object.child;
    if ( prior != null )
    {
      prior.child = next;
    }
    else
    {
      // With no parent the object was the head, so the cell now starts at its child.
      mapObjects[in_object.tileX][in_object.tileY] = next;
    }
    if ( next != null )
    {
      next.parent = prior;
    }
    occupancyBits[in_object.tileX][in_object.tileY] &= ~( 1 << (in_object
        .getType() - 1) );
  }

  /**
   * Links the ride to every theme slot of the given type. If several match, gameState ends at the
   * last one while each slot keeps it as a child.
   */
  public static void linkRideSlot( Unit ride, int locationType )
  {
    for ( int i = 0; i < themeSlots.length; i++ )
    {
      if ( themeSlots[i].getUnitType() == locationType )
      {
        ride.gameState = themeSlots[i];
        themeSlots[i].addChild( ride );
      }
    }
  }

  /**
   * Sends a share of the park's guests to a random path tile of the slot. The share is park.guestCount
   * divided by one more than the statue count, so a share that rounds to zero sends nobody.
   */
  public static void assignRidesToSlot( Territory slot )
  {
    // Also expects at least one path tile registered on the slot through addPathToSlot, since a
    // random one is chosen for each guest. Example: 30 guests and 2 statues give a share of 30 / 3
    // = 10.
    slot.build( 0, false );
    slot.playSound();

    int shareCount = ParkSession.getStatueCount() + 1;
    int perSlot = ParkSession.park.guestCount / shareCount;
    ObjectList chosenGuests = new ObjectList( perSlot );

    if ( perSlot != 0 )
    {
      while ( chosenGuests.size() < perSlot )
      {
        // The post-decrement test passes for 1000 down to 0, so a guest gets up to 1002 random
        // draws. Empty, busy, returning and already chosen guests are all rejected.
        int attempts = 1000;
        WanderingMob guest = null;
        do
        {
          int guestIndex = MathUtils.randomInRange( 0,
            ParkSession.guests.length - 1 );
          guest = ParkSession.guests[guestIndex];
          if ( guest != null
              && ( guest.isBusy() || ( (guest.mobFlags & WanderingMob.FLAG_RETURNING) != 0 ) || chosenGuests
                  .indexOf( guest ) != -1 ) )
            guest = null;
          if ( guest != null )
            break;
        }
        while ( (attempts--) >= 0 );

        // When no usable guest turns up, the loop stops early and fewer than the share are sent.
        if ( guest == null )
          break; // attempts exhausted

        chosenGuests.push( guest );
      }
    }

    if ( chosenGuests.size() != 0 )
    {
      ObjectList pathTiles = slot.getEffects();
      for ( int guestIndex = 0; guestIndex < chosenGuests.size(); guestIndex++ )
      {
        PathTile path = ( PathTile ) pathTiles.get( MathUtils.randomInRange(
          0, pathTiles.size() - 1 ) );

        WanderingMob guest = ( WanderingMob ) chosenGuests.get( guestIndex );
        Vector2 guestPos = guest.getPosition();
        guest.startPath( ( int ) guestPos.x, ( int ) guestPos.y, path.tileX,
          path.tileY );
      }
    }
  }

  /*
   * Loads the theme slots, territory entrances, ride slots, paths, walls and
   * decorations of the park map.
   */
  public static void loadLevel( boolean forceDecorations )
  {
    MathUtils.postMessage( "\tloadRideSlots: Start" );

    // Engine bounds are set in world units from these sizes: 182*32 = 5824 on x and -150*32 =
    // -4800 on y.
    mapWidth = 182;
    mapHeight = 150;

    ParkSession.engine.boundMaxX = mapWidth * 32;
    ParkSession.engine.boundMinY = -mapHeight * 32;

    mapObjects = new TileObject[mapWidth][];
    occupancyBits = new long[mapWidth][];
    for ( int tileIndex = 0; tileIndex < mapObjects.length; tileIndex++ )
    {
      mapObjects[tileIndex] = new TileObject[mapHeight];
      occupancyBits[tileIndex] = new long[mapHeight];
    }
    MathUtils.postMessage( "\t\tloadRideSlots: InitMap" );

    int readPointer;
    int definitionCount;

    // Each archive table starts with its record count at index 0, and records follow from index 1.
    // Territory.load reads a variable-length record and returns the next read position.
    int[] themeData = ArchiveReader.readInts( "themeSlots" );
    readPointer = 1;
    int slotCount = themeData[0];

    themeSlots = new Territory[slotCount];
    for ( int index = 0; index < themeSlots.length; index++ )
    {
      themeSlots[index] = new Territory();
      readPointer = themeSlots[index].load( themeData, readPointer );
      // Quests are activated only on a normal load, never with forceDecorations or while the
      // tutorial runs.
      if ( !forceDecorations && !TutorialScript.tutorialActive )
      {
        if ( themeSlots[index].quest != null )
          QuestManager.activateQuest( themeSlots[index].quest, false );
      }
    }
    MathUtils.postMessage( "\t\tloadRideSlots: Load theme slots" );

    int[] entrances_a = ArchiveReader.readInts( "guidelines" );

    readPointer = 1;
    definitionCount = entrances_a[0];

    // Five ints per record: minX, minY, maxX, maxY and the id of the slot they bound. The id must
    // exist, since a missing slot would be dereferenced.
    for ( int index = 0; index < definitionCount; index++ )
    {
      int minX = entrances_a[readPointer++];
      int minY = entrances_a[readPointer++];
      int maxX = entrances_a[readPointer++];
      int maxY = entrances_a[readPointer++];
      int themeId = entrances_a[readPointer++];
      Territory territory = findThemeSlotById( themeId );
      territory.setBounds( minX, minY, maxX, maxY );
      territory.releaseIdleMesh();
    }
    MathUtils.postMessage( "\t\tloadRideSlots: Load territory zones" );

    int[] entrances_b = ArchiveReader.readInts( "entrances_b" );
    LinkManager.links = new ObjectList();
    readPointer = 1;
    definitionCount = entrances_b[0];
    // Four ints per record: start slot id, end slot id (-1 for none), and the entrance tile px,
    // py. The start slot must resolve, because its centre is used below.
    for ( int index = 0; index < definitionCount; index++ )
    {
      int startTS = entrances_b[readPointer++];
      int endTS = entrances_b[readPointer++];
      int px = entrances_b[readPointer++];
      int py = entrances_b[readPointer++];

      Territory startSlot = null;
      Territory endSlot = null;

      for ( int slotIndex = 0; slotIndex < themeSlots.length; slotIndex++ )
      {
        if ( startTS != -1 && themeSlots[slotIndex].getUnitType() == startTS )
        {
          startSlot = themeSlots[slotIndex];
        }
        if ( endTS != -1 && themeSlots[slotIndex].getUnitType() == endTS )
        {
          endSlot = themeSlots[slotIndex];
        }
      }

      float slotCenterX = startSlot.minX
          + ( startSlot.maxX - startSlot.minX ) / 2.0F;
      float slotCenterY = startSlot.minY
          + ( startSlot.maxY - startSlot.minY ) / 2.0F;

      // True when the entrance lies farther from the start slot's centre in x than in y. Example:
      // bounds 10 to 20 by 30 to 40 give the centre (15, 35), and an entrance at (21, 36) gives
      // |6| > |1|, so true.
      boolean vertical = Math.abs( px - slotCenterX ) > Math
        .abs( py - slotCenterY );

      Link link = new Link( startSlot, endSlot, px, py, vertical );

      link.setState( 0 );
      LinkManager.links.push( link );
    }
    MathUtils.postMessage( "\t\tloadRideSlots: Load territory entrances" );
    // Toggled only on a normal load. The forceDecorations path leaves the slots' active state as
    // loaded.
    if ( !forceDecorations )
    {
      for ( int index = 0; index < slotCount; index++ )
        themeSlots[index].toggleActive();
    }
    MathUtils.postMessage( "\t\tloadRideSlots: ThemeSlots.init()" );

    int[] rideData = ArchiveReader.readInts( "slotData" );
    readPointer = 1;
    rideSlots = new Unit[( rideData[0] )];
    for ( int index = 0; index < rideSlots.length; index++ )
    {
      rideSlots[index] = new Unit();
      readPointer = rideSlots[index].load( rideData, readPointer );
      rideSlots[index].updateState();
    }
    MathUtils.postMessage( "\t\tloadRideSlots: RideSlots init" );

    // Bubble sort the ride slots by state
    int n = 1, c = 0;
    // Sorts rideSlots ascending by state. Each pass shrinks the scanned range by one because the
    // largest value has settled at the end, and the loop stops after a pass with no swap. The
    // strict > keeps equal states in file order.
    while ( n != 0 )
    {
      n = 0;
      c++;
      for ( int i = 0; i < rideSlots.length - c; i++ )
        if ( rideSlots[i].state > rideSlots[i + 1].state )
        {
          Unit temp = rideSlots[i];
          rideSlots[i] = rideSlots[i + 1];
          rideSlots[i + 1] = temp;
          n = 1;
        }
    }
    MathUtils.postMessage( "\t\tloadRideSlots: RideSlots sorted" );
    // Advancing the progress and ticking the main loop between load stages keeps the loading
    // screen updating.
    LoadingScreen.setProgress( LoadingScreen.getProgress() + ( 1.0F ) );
    GameMain.onTick();

    int[] pathData = ArchiveReader.readInts( "paths" );
    readPointer = 1;
    definitionCount = pathData[0];
    // Two ints per record: the tile and its geometry.
    for ( int index = 0; index < definitionCount; index++ )
    {
      int tile = pathData[readPointer++];
      int geometry = pathData[readPointer++];
      PathTile.placePath( tile, geometry, ( byte ) 2, true, false );
      DisplayState.activeScene.isOutOfBoundsY();
    }
    LoadingScreen.setProgress( LoadingScreen.getProgress() + ( 1.0F ) );
    GameMain.onTick();
    MathUtils.postMessage( "\t\tloadRideSlots: Paths added to world and minimap" );

    int[] dividerData = ArchiveReader.readInts( "dividerWalls" );
    int recordCount = dividerData[0];
    int cursor = 1;
    // each record: one skipped value, texture, x, y, width, height, rotation
    for ( int slotIndex = 0; slotIndex < recordCount; slotIndex++ )
    {
      cursor++;
      int texture = dividerData[cursor];
      float x = dividerData[cursor + 1];
      float y = dividerData[cursor + 2];
      float width = dividerData[cursor + 3];
      float height = dividerData[cursor + 4];
      float rotation = dividerData[cursor + 5];
      Model divider = new Model();
      {
        divider.playLooped( texture, true );
        divider.attachTo( ParkSession.cameraController );
        // Centres the model on the wall's rectangle in float arithmetic: x 10, width 3 gives (10 +
        // 1.5) * 32 = 368.
        divider.setPosition( ( x + ( width / 2 ) ) * 32,
          -( ( y + ( height / 2 ) ) * 32 ), 0 );
        divider.scale( 0, 0, rotation );
      }
      DisplayState.activeScene
        .addStructureItem( texture, ( int ) x, ( int ) y, ( int ) width, ( int ) height,
          ( int ) rotation );
      cursor += 6;
    }
    MathUtils.postMessage( "\t\tloadRideSlots: Divider walls" );

    int[] decData = ArchiveReader.readInts( "decorations" );
    readPointer = 1;
    definitionCount = decData[0];
    decorations = new ObjectList();
    // Four ints per record: type, x, y and one skipped value. The fixture found for the type
    // initialises the wall.
    for ( int index = 0; index < definitionCount; index++ )
    {
      int type = decData[readPointer++];
      int x = decData[readPointer++];
      int y = decData[readPointer++];
      readPointer++;
      Wall wall = new Wall();
      Shop def = ParkManager.findFixture( type );
      wall.init( def, x, y );
      // Only type 601 is kept in decorations; it gets a random depth of 1 plus randomInRange(0,
      // 12) / 10. Type 602 also adds a scene marker at its tile.
      if ( type == 601 )
      {
        float depth = MathUtils.randomInRange( 0, 12 ) / 10.0f;
        wall.getSprite().translate( 1, 1, depth + 1.0f );
        decorations.push( wall );
      }
      else if ( type == 602 )
        DisplayState.activeScene.addMarker( x, y );
    }
    MathUtils.postMessage( "\t\tloadRideSlots: Fixed Decorations" );

    int[] themedData = ArchiveReader.readInts( "themedDecData" );
    definitionCount = themedData[0];
    readPointer = 1;

    // Seven ints per record. The last one is the id of the theme slot that receives the decoration
    // as a tile, so it must match a loaded slot.
    for ( int index = 0; index < definitionCount; index++ )
    {
      Decoration decoration = new Decoration();
      decoration.typeKey = themedData[readPointer++];
      decoration.pose = themedData[readPointer++];
      decoration.variant = themedData[readPointer++];
      decoration.level = themedData[readPointer++];
      decoration.maxLevel = themedData[readPointer++];
      decoration.lit = themedData[readPointer++] == 1;
      decoration.model = findThemeSlotById( themedData[readPointer++] );
      decoration.model.addTile( decoration );
    }
    MathUtils.postMessage( "\t\tloadRideSlots: Themed Decorations" );

    for ( int slotIndex = 0; slotIndex < themeSlots.length; slotIndex++ )
    {
      themeSlots[slotIndex].updateHighlight( true );
      // Progress grows by the slot index, so n slots add 0 + 1 + ... + (n-1) in total.
      LoadingScreen.setProgress( LoadingScreen.getProgress() + ( slotIndex ) );
      GameMain.onTick();
    }
    MathUtils.postMessage( "\t\tloadRideSlots: Theme slot paths" );
    if ( slotCount != 0 )
    {
      if ( !forceDecorations )
      {
        // The park office is created only on a normal load. It is added to every cell of slot 0's
        // width by height rectangle, so each of those chains holds the same object, anchored at
        // slot 0's origin.
        GridBoard office = new GridBoard();
        office.init( ParkManager.decorations[0],
          themeSlots[0].getX(), themeSlots[0].getY() );

        // Slot 0 stays selected while the office and slot 0 are set up, and the selection is
        // cleared once slot 0 is built.
        selectedSlotIndex = 0;
        office.isBuilding();
        GameMap.parkOffice = office;

        for ( int x = 0; x < themeSlots[0].getWidth(); x++ )
        {
          for ( int y = 0; y < themeSlots[0].getHeight(); y++ )
          {
            GameMap.addObject( themeSlots[0].getX() + x,
              themeSlots[0].getY() + y, office );
          }
        }

        // The office's encoded state is written to the session state under the current session id.
        TaskQueue.getSessionState().modifyParkOffice( TaskQueue.getSessionId(),
          office.encodeState() );

        MathUtils.postMessage( "\t\tloadRideSlots: ParkOfficeStarted" );
      }
      themeSlots[0].activate();
      // The cast picks the Building overload for the null argument.
      themeSlots[0].attach( ( Building ) null );
      themeSlots[0].build( 1, false );
      selectedSlotIndex = -1;
      MathUtils.postMessage( "\t\tloadRideSlots: ThemeSlots initialised" );
    }
    if ( !forceDecorations )
    {
      for ( int slotIndex = 0; slotIndex < slotCount; slotIndex++ )
      {
        themeSlots[slotIndex].createDecorations();
      }
      MathUtils.postMessage( "\t\tloadRideSlots: Clouds created" );
    }
  }

  /**
   * Checks the four neighbours in bit order 1, 2, 4, 8, preferring a path-layer object and falling
   * back to a type-15 object, which the cast requires to be a PathTile. When the objects at (x, y)
   * accept the side, the neighbour is told the opposite bit: a neighbour at +x (bit 4) receives 1.
   * It then updates its shape and links. Returns true if any side connected.
   */
  public static boolean tryConnectPath( int x, int y )
  {
    boolean connected = false;

    for ( int dirIndex = 0; dirIndex < 4; dirIndex++ )
    {
      Vector2 direction = directionOffset( 1 << (dirIndex) );

      PathTile neighbour = ( PathTile ) findObject( ( int ) direction.x + x,
        ( int ) direction.y + y, PathTile.getLayer(), true );
      if ( neighbour == null )
        neighbour = ( PathTile ) findObject( ( int ) direction.x + x,
          ( int ) direction.y + y, 15, true );
      if ( neighbour != null
          && connectPathSide( x, y, 1 << (dirIndex), neighbour.pathType,
            neighbour ) )
      {
        neighbour.onTimeChanged( oppositeDirectionBits[( 1 << (dirIndex) )] );
        neighbour.updateShape( true );
        neighbour.checkNeighbours();
        neighbour.linkNeighbours();
        connected = true;
      }
    }

    return connected;
  }

  /**
   * Offers the side to every object in the cell's chain, not stopping at the first acceptance.
   * Off-map cells give false.
   */
  public static boolean connectPathSide( int x, int y, int direction, byte type,
    PathTile neighbour )
  {
    boolean connected = false;

    if ( x < 0 || x >= mapWidth || y < 0 || y >= mapHeight )
      return connected;

    for ( TileObject o = mapObjects[x]
        [y],
        next = null; o != null; next = o.child, o = next )
    {
      if ( o.handleEvent( direction, x, y, type, neighbour ) )
        connected = true;
    }

    return connected;
  }

  /**
   * No bounds check, so (x, y) must be on the map.
   */
  public static boolean hasFlag( int x, int y, long mask )
  {
    return ( ( occupancyBits[x][y] & mask ) != 0 );
  }

  /**
   * Unlike themeSlotAt, y is not negated, so callers pass it already positive. Clamping maps x =
   * -10 to tile 0 and x = 10000 (tile 312) to 181 on a 182-wide map. Any matching object is
   * returned, including one anchored elsewhere.
   */
  public static TileObject findObjectClamped( int x, int y, int type )
  {
    // Takes world units and converts them to tiles, clamped to the last cell on each axis.
    int i = MathUtils.clampInt( ( int ) ( x * 0.03125F ), 0, mapWidth - 1 );
    int j = MathUtils.clampInt( ( int ) ( y * 0.03125F ), 0, mapHeight - 1 );
    for ( TileObject object = mapObjects[i][j]; object != null; object = object.child )
      if ( object.matchesType( type ) )
        return object;
    return null;
  }

  /**
   * Returns the first ride slot with that unit type, or null.
   */
  public static Unit findRideSlotById( int id )
  {
    for ( int index = 0; index < rideSlots.length; index++ )
      if ( rideSlots[index].getUnitType() == id )
        return rideSlots[index];

    return null;
  }

  /**
   * Needs LinkManager.links, which exists from loadLevel until clearWorld.
   */
  public static void refreshSlots()
  {
    for ( int slotIndex = 0; slotIndex < themeSlots.length; slotIndex++ )
    {
      themeSlots[slotIndex].createDecorations();
    }
    for ( int linkIndex = 0; linkIndex < LinkManager.links.size(); linkIndex++ )
    {
      LinkManager.updateLinkDistance( ( Link ) LinkManager.links
        .get( linkIndex ), true );
    }
    for ( int slotIndex = 0; slotIndex < rideSlots.length; slotIndex++ )
    {
      rideSlots[slotIndex].updateMoveMesh( false );
    }
    GameHud.updateRotation();
  }

  /**
   * Clears the bit on each neighbouring path that points back at (x, y): a path at +x (bit 4)
   * loses bit 1. Its shape is then updated.
   */
  public static void removePathBits( int x, int y )
  {
    for ( int directionIndex = 0; directionIndex < 4; directionIndex++ )
    {
      Vector2 offset = directionOffset( 1 << ((directionIndex)) );
      PathTile connectedPath = ( PathTile ) findObject( ( int ) offset.x + x,
        ( int ) offset.y + y, PathTile.getLayer(), true );
      if ( connectedPath != null )
      {
        connectedPath.pathFlag &= ~oppositeDirectionBits[1 << ((directionIndex))];
        connectedPath.updateShape( true );
      }
    }
  }

  /**
   * Removes only the first object of the type in the chain. With destroy set, the object is also
   * detached.
   */
  public static void removeObjectOfType( int x, int y, int type,
    boolean destroy )
  {
    TileObject object = mapObjects[x][y];
    TileObject lastObject = null;
    TileObject nextObject = null;
    while ( object != null )
    {
      if ( object.matchesType( type ) )
      {
        if ( destroy )
          object.detach();
        if ( object.child != null )
        {
          // The next object is spliced in only when it is anchored at this cell. Otherwise the
          // chain is cut here, so that object and everything after it leave this cell's chain.
          if ( object.child.tileX == x && object.child.tileY == y )
          {
            if ( lastObject != null )
              lastObject.child = object.child;
            else
              mapObjects[x][y] = object.child;
          }
          else
          {
            if ( lastObject != null )
              lastObject.child = null;
            else
              mapObjects[x][y] = null;
          }
        }
        else
        {
          if ( lastObject != null )
            lastObject.child = null;
          else
            mapObjects[x][y] = null;
        }
        if ( object.child != null && object.child.parent == object )
          object.child.parent = lastObject;
        if ( !isBlockingObject( object ) )
          objectCount--;
        // Removes the single entry that addObject's duplicate check allows.
        int count = updatableObjects.size();
        for ( int i = 0; i < count; i++ )
          if ( updatableObjects.get( i ) == object )
          {
            updatableObjects.removeAt( i );
            break;
          }
        // The bit is cleared for the type passed in, not the object's own type.
        occupancyBits[x][y] &= ~( 1 << ( type - 1 ) );
        return;
      }
      lastObject = object;
      nextObject = object.child;
      object = nextObject;
    }
  }

  /**
   * Needs selectedSlotIndex set by a theme slot click, since it indexes themeSlots. The selection
   * is cleared afterwards.
   */
  public static void applyPlacement( Building building )
  {
    themeSlots[selectedSlotIndex].attach( building );
    selectedSlotIndex = -1;
  }

  /**
   * Only acts while the primary touch is within 80 design pixels of a screen edge. The move is
   * twice the tile gap from the touch to the screen centre: a centre tile (40, 30) and a touch
   * tile (45, 30) give (-10, 0).
   */
  public static void clampCameraTo( Vector2 touchPoint )
  {
    Vector2 primaryTouch = GestureTracker.getPrimaryPoint();
    if ( primaryTouch != null )
    {
      int border = 80;
      if ( ( primaryTouch.x > ( Graphics.designWidth - border ) )
          || ( primaryTouch.x < border )
          || ( primaryTouch.y > ( Graphics.designHeight - border ) )
          || ( primaryTouch.y < border ) )
      {
        Vector2 screenCenter = new Vector2( Graphics.designWidth / 2,
          Graphics.designHeight / 2 );

        Vector2 cursorTile = GameMap.worldToTile( primaryTouch );
        Vector2 centerTile = GameMap.worldToTile( screenCenter );
        if ( cursorTile == null || centerTile == null )
        {
          return;
        }

        Vector2 delta = new Vector2( centerTile );

        delta.subtract( cursorTile );
        delta.x *= 2;
        delta.y *= 2;

        // When the touch and the centre fall in the same tile, a fixed step of 5 is used. The
        // checks go right edge, left edge, bottom edge, then top.
        if ( delta.x == 0.0F && delta.y == 0.0F )
        {
          if ( primaryTouch.x > ( Graphics.designWidth - border ) )
          {
            delta.x = -5;
          }
          else if ( primaryTouch.x < border )
          {
            delta.x = 5;
          }
          else if ( primaryTouch.y > ( Graphics.designHeight - border ) )
          {
            delta.y = -5;
          }
          else
            delta.y = 5;
        }
        ParkSession.engine.rotate( delta.x, delta.y );

      }
    }
  }

  /**
   * True for AttributeTile and PukeTile objects. These are the objects left out of objectCount.
   */
  private static boolean isBlockingObject( TileObject in_object )
  {

    boolean result = false;
    if ( in_object.matchesType( AttributeTile.getTileId() )
        || in_object.matchesType( PukeTile.getClassId() ) )
    {
      result = true;
    }
    return result;
  }

  /**
   * Counts the objects in the cell's chain that are not AttributeTile. Off-map cells count 0.
   */
  public static int countNonTerrain( int x, int y )
  {
    int count = 0;
    if ( x < 0 || x >= mapWidth || y < 0 || y >= mapHeight )
      return count;
    TileObject o = mapObjects[x]
        [y];
    while ( o != null )
    {
      if ( !o.matchesType( AttributeTile.getTileId() ) )
        count++;
      o = o.child;
    }

    return count;
  }

  /**
   * Returns null when no slot has the id. The loadLevel callers dereference the result at once, so
   * the ids in the data must exist.
   */
  public static Territory findThemeSlotById( int id )
  {
    for ( int i = 0; i < themeSlots.length; i++ )
    {
      if ( themeSlots[i].getUnitType() == id )
        return themeSlots[i];
    }
    return null;
  }

  public static void removeAt( int x, int y, int type )
  {
    removeObjectOfType( x, y, type, true );
  }

  /**
   * True from buildMap, which creates the list, until clearWorld.
   */
  public static boolean hasUpdatables()
  {
    return updatableObjects != null;
  }

  /**
   * Returns slot 0 whatever id is passed.
   */
  public static Territory getMainThemeSlot( int id )
  {
    return themeSlots[0];
  }

  /**
   * Both bounds are inclusive, and the index of the first containing slot is returned, or -1.
   */
  public static int findThemeSlotAt( int x, int y )
  {
    for ( int slotIndex = 0; slotIndex < themeSlots.length; slotIndex++ )
    {
      if ( x < themeSlots[slotIndex].minX )
        continue;
      if ( x > themeSlots[slotIndex].maxX )
        continue;
      if ( y < themeSlots[slotIndex].minY )
        continue;
      if ( y > themeSlots[slotIndex].maxY )
        continue;
      return slotIndex;
    }
    return -1;
  }

  public static void clearWorld()
  {
    if ( mapObjects != null )
    {
      for ( int x = 0; x < mapObjects.length; x++ )
      {
        for ( int y = 0; y < mapObjects[x].length; y++ )
        {
          if ( mapObjects[x][y] != null )
          {
            // Detaches the chained objects first and the head last, then empties the cell and its
            // occupancy bits.
            TileObject current = mapObjects[x][y].getChild();
            while ( current != null )
            {
              TileObject next = current.getChild();
              current.detach();
              current = next;
            }
            mapObjects[x][y].detach();
            mapObjects[x][y] = null;
          }
          occupancyBits[x][y] = 0;
        }
      }
    }
    if ( rideSlots != null )
    {
      for ( int index = 0; index < rideSlots.length; index++ )
      {
        rideSlots[index].releaseMeshes();
        rideSlots[index] = null;
      }
      rideSlots = null;
    }
    if ( themeSlots != null )
    {
      for ( int index = 0; index < themeSlots.length; index++ )
      {
        themeSlots[index].releaseMeshes();
        themeSlots[index] = null;
      }
      themeSlots = null;
    }
    if ( decorations != null )
    {
      for ( int index = 0; index < decorations.size(); index++ )
      {
        decorations.set( index, null );
      }
      decorations = null;
    }
    if ( mapCenterMarker != null )
    {
      mapCenterMarker.detach();
      mapCenterMarker = null;
    }
    // There is no null check here, so buildMap must have created the list.
    updatableObjects.clear();
    updatableObjects = null;
    Unit.activeCount = 0;
    parkOffice = null;

    // Each link is released and reset before the list is emptied and dropped.
    if ( LinkManager.links != null )
    {
      for ( int index = 0; index < LinkManager.links.size(); index++ )
      {
        Link link = ( Link ) LinkManager.links.get( index );
        link.release();
        link.reset();
      }
      LinkManager.links.clear();
    }
    LinkManager.links = null;
  }

  public static void updateObjects()
  {
    for ( int objIndex = 0; objIndex < updatableObjects.size(); objIndex++ )
    {
      TileObject object = ( TileObject ) updatableObjects.get( objIndex );
      object.onReset();
    }
    for ( int slotIndex = 0; slotIndex < themeSlots.length; slotIndex++ )
    {
      themeSlots[slotIndex].updateHighlight( false );
    }
  }

  /**
   * The model's y uses mapHeight >> 1 as an offset rather than a tile step. The scene marker is
   * added at the plain tile (x, y).
   */
  private static void placeFixedDecoration( int x, int y )
  {
    Model model = new Model();
    {
      model.playLooped( 0x25A, true );
      model.attachTo( ParkSession.cameraController );
      model.setPosition( ( x * 32 ) - 32 / 2, -( ( y * 32 ) - ( mapHeight >> 1 ) ),
        0 );
    }
    DisplayState.activeScene.addMarker( x, y );
  }

  /**
   * Two passes: the first counts the slots whose tile index matches so the array fits exactly, and
   * the second fills it. No match gives an empty array.
   */
  public static Unit[] getRideSlotsByType( int rideType )
  {
    int cnt = 0;

    for ( int j = 0; j < rideSlots.length; j++ )
    {
      if ( rideSlots[j].getTileIndex() == rideType )
        cnt++;
    }
    Unit slots[] = new Unit[cnt];
    int i = 0;
    for ( int j = 0; j < rideSlots.length; j++ )
    {
      if ( rideSlots[j].getTileIndex() == rideType )
      {
        slots[i] = rideSlots[j];
        i++;
      }
    }
    return slots;
  }

  public static Vector2 getRideSlotPosition( int slotIndex )
  {
    return rideSlots[slotIndex].getTilePosition();
  }

  public static void updateHover()
  {
    // Only runs for a hover tile on the map. Each object in the chain receives the running offset
    // from the ones before it.
    if ( (hoverTile != null) && !( hoverTile.x < 0 || hoverTile.x >= mapWidth
        || hoverTile.y < 0 || hoverTile.y >= mapHeight ) )
    {
      int offset = 0;
      Graphics.setColorRgb( 0 );

      TileObject o = mapObjects[( int ) hoverTile.x]
          [( int ) hoverTile.y];

      while ( o != null )
      {
        offset = o.computeTileOffset( offset );
        o = o.child;
      }
    }
  }

  public static Vector2 getThemeSlotPosition( int slotIndex )
  {
    return themeSlots[slotIndex].getTilePosition();
  }

  /**
   * Does nothing during the tutorial. Ride slots are checked before theme slots, so a click on
   * both picks the ride. Either kind moves the camera to the slot at the current zoom, pushes a
   * menu state (2 for rides, 12 for themes), reports the visit and records the index.
   */
  public static void onSlotClicked()
  {
    if ( !TutorialScript.tutorialActive )
    {
      for ( int slotIndex = 0; slotIndex < rideSlots.length; slotIndex++ )
      {
        if ( rideSlots[slotIndex].isClicked()
            && rideSlots[slotIndex].gameState.isActive() )
        {
          Vector2 tile = rideSlots[slotIndex].getTilePosition();
          ParkSession.engine.moveToAt( tile.x * 32, -( tile.y * 32 ), 0,
            ParkSession.engine.zoom, true );
          ParkSession.pushState( 2 );

          PMiPSP.EventVisitedStore( "Build slot clicked", "Ride/Shop Menu" );

          // ride ui
          if ( rideSlots[slotIndex].isActive() )
          {
            ParkManager.editMode = false;
          }
          else
          {
            ParkManager.editMode = true;
          }

          TileManager.loadTile( 0x55 );

          selectedSlotIndex = slotIndex;
          return;
        }
      }

      for ( int slotIndex = 0; slotIndex < themeSlots.length; slotIndex++ )
      {
        // A previewing theme slot does not open the menu.
        if ( themeSlots[slotIndex].isActive()
            && themeSlots[slotIndex].isClicked()
            && themeSlots[slotIndex].isActive()
            && !themeSlots[slotIndex].isPreviewing() )
        {
          Vector2 tile = themeSlots[slotIndex].getTilePosition();

          ParkSession.engine.moveToAt( tile.x * 32, -( tile.y * 32 ), 0,
            ParkSession.engine.zoom, true );
          ParkSession.pushState( 12 );

          PMiPSP.EventVisitedStore( "Theme slot clicked", "Theme Statue Menu" );

          selectedSlotIndex = slotIndex;
          return;
        }
      }
    }
  }

  /**
   * Only meaningful after a ride slot click, since it reads rideSlots.
   */
  public static int getSelectedRideId()
  {
    return ( selectedSlotIndex != -1 ) ? rideSlots[selectedSlotIndex].getUnitType()
        : -1;
  }

  /**
   * Compares the ride's tileIndex with the given state.
   */
  public static void hideRidesWithState( int state )
  {
    for ( int i = 0; i < rideSlots.length; i++ )
    {
      if ( rideSlots[i].tileIndex == state )
      {
        rideSlots[i].updateMoveMesh( false );
      }
    }
  }

  /**
   * Only meaningful after a theme slot click, since it reads themeSlots.
   */
  public static int getSelectedThemeId()
  {
    return ( selectedSlotIndex != -1 ) ? themeSlots[selectedSlotIndex]
      .getUnitType() : -1;
  }

  /**
   * Detaches every ride slot with that unit type, not just the first.
   */
  public static void refreshRideSlot( int id )
  {
    for ( int index = 0; index < rideSlots.length; index++ )
    {
      if ( rideSlots[index].getUnitType() == id )
      {
        rideSlots[index].detach();
      }
    }
  }

  /**
   * Reacts only to a swipe release while input is free, the session is in state 1 and no tutorial
   * runs. The release point is turned into a tile first.
   */
  public static void handleTerritoryClick()
  {
    Territory slot1 = null;
    Territory slot2 = null;
    Vector2 cursorPos = null;

    if ( GestureTracker.isSwipe() && !GameConfig.inputConsumed
        && ParkSession.getState() == 1 && !TutorialScript.tutorialActive )
    {
      cursorPos = GameMap.worldToTile( GestureTracker.getReleasePoint() );
    }
    if ( cursorPos != null )
    {
      for ( int linkIndex = 0; linkIndex < LinkManager.links.size(); linkIndex++ )
      {
        Link link = ( Link ) LinkManager.links.get( linkIndex );
        // Links whose controller reports 2 are skipped. A hit is a 3 by 3 tile box centred on the
        // link: a link at world (640, -320) is tile (20, 10), which accepts x from 18.5 up to
        // 21.5.
        if ( link.ensureController() != 2 )
        {
          float linkX = link.getWorldX() / 32.0F;
          float linkY = -link.getWorldY() / 32.0F;
          boolean isVertical = link.vertical;
          if ( cursorPos.x >= linkX - 1.5F && cursorPos.x < linkX + 1.5F
              && cursorPos.y >= linkY - 1.5F && cursorPos.y < linkY + 1.5F )
          {
            // Only a link with at least one room not in state 0 is used. Both rooms are asked to
            // open, and the search stops at the first such link.
            if ( link.startRoom.getState() != 0
                || ( link.endRoom != null && link.endRoom.getState() != 0 ) )
            {
              slot1 = link.startRoom;
              slot2 = link.endRoom;
              link.startRoom.tryOpen();
              if ( link.endRoom != null )
              {
                link.endRoom.tryOpen();
              }
              break;
            }
          }
        }
      }

      // Clears the overlay of every link joining the same two rooms, in either order. With no hit,
      // both rooms stay null, and since every loaded link has a start room, none match.
      for ( int index = 0; index < LinkManager.links.size(); index++ )
      {
        Link link = ( Link ) LinkManager.links.get( index );

        if ( (link.startRoom == slot1 && link.endRoom == slot2)
            || (link.endRoom == slot1 && link.startRoom == slot2) )
        {
          link.clearOverlay();
        }
      }
    }

    // Theme slot animations advance on every call, with or without a hit.
    for ( int slotIndex = 0; slotIndex < themeSlots.length; slotIndex++ )
    {
      themeSlots[slotIndex].updateAnimation();
    }
  }

  /**
   * Looks only at the first slot with the id and stops there. It counts as usable when active or
   * previewing, and an unknown id gives false.
   */
  public static boolean isSlotUsable( int themeId )
  {
    boolean usable = false;

    for ( int index = 0; index < themeSlots.length; index++ )
    {
      if ( themeSlots[index].getUnitType() == themeId )
      {
        if ( themeSlots[index].isActive() || themeSlots[index].isPreviewing() )
          usable = true;
        break;
      }
    }
    return usable;
  }
}
