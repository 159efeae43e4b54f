/*
 * Loads the park's buyable catalog (wings, floor parts, signs, decorations, park offices and
 * buildings) once from a flat int resource into static arrays, and keeps second arrays that are
 * re-sorted for display. Server updates then overwrite entries found by tag, and lock states are
 * recomputed from attached quests. The same arrays drive a tabbed AttractionPanel that render
 * opens for game states 2, 12, 15 and 17, processAction polls each frame to buy or place the
 * chosen item, and close hides again. loadData must run before any lookup, sort or panel call, and
 * unload clears the arrays so the next loadData reads the resource again.
 */
package large.dk.progressivemedia.skeleton.dialog;

import large.dk.progressivemedia.platform.ads.BurstlyAdController;
import large.dk.progressivemedia.platform.ads.AdManager;
import large.dk.progressivemedia.platform.ads.CodeTable;
import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.button.PointerArrow;
import large.dk.progressivemedia.skeleton.button.DialogView;
import large.dk.progressivemedia.skeleton.button.SceneNode;
import large.dk.progressivemedia.skeleton.attraction.Bench;
import large.dk.progressivemedia.skeleton.attraction.BuildingData;
import large.dk.progressivemedia.skeleton.attraction.Entity;
import large.dk.progressivemedia.skeleton.attraction.Gate;
import large.dk.progressivemedia.skeleton.attraction.Kiosk;
import large.dk.progressivemedia.skeleton.attraction.Path;
import large.dk.progressivemedia.skeleton.attraction.Ride;
import large.dk.progressivemedia.skeleton.attraction.Stall;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.game.Quest;
import large.dk.progressivemedia.skeleton.game.QuestManager;
import large.dk.progressivemedia.skeleton.building.CarouselRide;
import large.dk.progressivemedia.skeleton.building.ShopTile;
import large.dk.progressivemedia.skeleton.building.StaffBuilding;
import large.dk.progressivemedia.skeleton.building.Structure;
import large.dk.progressivemedia.skeleton.building.ThemeBuilding;
import large.dk.progressivemedia.skeleton.building.TileBoard;
import large.dk.progressivemedia.skeleton.dialogs.ProgressWidget;
import large.dk.progressivemedia.skeleton.particles.EffectHolder;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.MutableInt;
import large.dk.progressivemedia.skeleton.requests.OneTimePurchaseRequest;
import large.dk.progressivemedia.skeleton.requests.ParkUpdate;
import large.dk.progressivemedia.skeleton.requests.QAwardTask;
import large.dk.progressivemedia.skeleton.requests.MayhemClient;
import large.dk.progressivemedia.skeleton.sound.SoundManager;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;
import large.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import large.dk.progressivemedia.skeleton.screens.shop.AttractionPanel;

/* Item kinds used by the lookups: 1 wings, 2 floor parts, 4 buildings, 5 decorations, 6 park offices. */
public final class ParkManager
{
	/**
	 * Kind 1 list, in resource order, so indexOfTag and indexOfName return positions in this
	 * array. It is null until loadData runs, and loadData uses that null to decide whether to read
	 * the resource at all.
	 */
	public static BuildingData	wings[];
	public static Path			floorParts[];
	public static Kiosk			signs[];
	public static Gate			decorations[];
	public static Bench			parkOffices[];
	public static Stall		buildings[];

	/* Copies of the lists above that get sorted for display. allItems holds the wings followed by the floor parts. */
	public static Ride	allItems[];
	/**
	 * Filled in the same order as signs and holding the same references; updateSort does not
	 * reorder it, and render only compares its first entry against signs.
	 */
	public static Kiosk		allSigns[];
	public static Gate	decorationSlots[];
	public static Bench		allOffices[];
	public static Stall	allBuildings[];

	/**
	 * Built by loadData and disposed by unload; render, close, processAction and the tutorial
	 * helpers dereference it without a null check, so they need loadData first.
	 */
	public static AttractionPanel		screen;

	/**
	 * Set by loadData and unload, and cleared by render once it has recomputed selectedIndices, so
	 * that work happens only on the first render after a load.
	 */
	private static boolean		needsRebuild;

	/**
	 * Five per-tab selection slots; render writes slot 0 (position of the first combined item) and
	 * slot 2 (position of the first sign).
	 */
	private static int			selectedIndices[]				=
																{
																	0, 0, 0, 0, 0
																};
	/**
	 * Floor of the park office being edited; render state 15 lists only offices whose seats equal
	 * it, and processAction passes it to TileBoard and to analytics. unload sets it back to -1.
	 */
	public static int			currentFloor					= -1;

	/**
	 * Read cursor into the resource array; every field read advances it by one, so the read order
	 * in loadData must match the resource layout exactly or every later field shifts.
	 */
	private static int			dataPos							= 0;

	private static boolean		busy							= false;

	private static boolean		paused							= false;
	private static boolean		dirty							= false;
	/**
	 * Set by render and cleared by close; while it is true a second render skips GameMain.pause,
	 * so close's single GameMain.resume balances one pause.
	 */
	private static boolean		loading							= false;
	public static boolean		inEditMode						= false;
	private static int			pendingId						= -1;

	/**
	 * Ad controller created on the first render and then only shown or hidden; unload keeps it, so
	 * it is reused across loads.
	 */
	private static BurstlyAdController			cacheHolder						= null;

	/**
	 * Linear search of the kind's array for the first entry whose updateCount equals id. Kind 3
	 * and unknown kinds fall out of the switch and give -1, as does a missing id. With duplicate
	 * tags the lowest index wins, e.g. wings tagged {5, 8, 8} and id 8 give 1.
	 */
	private static int indexOfTag( int kind, int id )
	{
		switch (kind)
		{
			case 1:
				for (int i = 0; i < wings.length; i++ )
				{
					if (wings[ i ].updateCount == id)
					{
						return i;
					}
				}
				break;
			case 2:
				for (int i = 0; i < floorParts.length; i++ )
				{
					if (floorParts[ i ].updateCount == id)
					{
						return i;
					}
				}
				break;
			case 4:
				for (int i = 0; i < buildings.length; i++ )
				{
					if (buildings[ i ].updateCount == id)
					{
						return i;
					}
				}
				break;
			case 5:
				for (int i = 0; i < decorations.length; i++ )
				{
					if (decorations[ i ].updateCount == id)
					{
						return i;
					}
				}
				break;
			case 6:
				for (int i = 0; i < parkOffices.length; i++ )
				{
					if (parkOffices[ i ].updateCount == id)
					{
						return i;
					}
				}
				break;
		}
		return -1;
	}

	/**
	 * Same as indexOfTag but matches the label. Items whose label was never set by an update have
	 * a null label and never match.
	 */
	public static int indexOfName( int kind, String name )
	{
		// Kinds other than 1, 2, 4, 5 and 6 match nothing and return -1; with duplicate labels the
		// lowest index is returned.
		switch (kind)
		{
			case 1:
				for (int i = 0; i < wings.length; i++)
				{
					if (wings[ i ].label != null && wings[ i ].label.equals( name ))
					{
						return i;
					}
				}

				break;
			case 2:
				for (int i = 0; i < floorParts.length; i++)
				{
					if (floorParts[ i ].label != null && floorParts[ i ].label.equals( name ))
					{
						return i;
					}
				}

				break;
			case 4:
				for (int i = 0; i < buildings.length; i++)
				{
					if (buildings[ i ].label != null && buildings[ i ].label.equals( name ))
					{
						return i;
					}
				}

				break;
			case 5:
				for (int i = 0; i < decorations.length; i++)
				{
					if (decorations[ i ].label != null && decorations[ i ].label.equals( name ))
					{
						return i;
					}
				}

				break;
			case 6:
				for (int i = 0; i < parkOffices.length; i++)
				{
					if (parkOffices[ i ].label != null && parkOffices[ i ].label.equals( name ))
					{
						return i;
					}
				}

				break;
		}

		return -1;
	}

	/**
	 * Compares references with ==, not equals, so only the very object held in the array is found;
	 * an unknown kind, or kind 2 or 4 without a match, reaches the final -1.
	 */
	public static int indexOfObject( int kind, Entity object )
	{
		if (kind == 2)
		{
			for (int i = 0; i < floorParts.length; i++)
			{
				if (floorParts[ i ] == object)
				{
					return i;
				}
			}
		}
		else if (kind == 1)
		{
			for (int i = 0; i < wings.length; i++)
			{
				if (wings[ i ] == object)
				{
					return i;
				}
			}

			return -1;
		}
		else if (kind == 5)
		{
			for (int i = 0; i < decorations.length; i++)
			{
				if (decorations[ i ] == object)
				{
					return i;
				}
			}

			return -1;
		}
		else if (kind == 6)
		{
			for (int i = 0; i < parkOffices.length; i++)
			{
				if (parkOffices[ i ] == object)
				{
					return i;
				}
			}

			return -1;
		}
		else if (kind == 4)
		{
			for (int i = 0; i < buildings.length; i++)
			{
				if (buildings[ i ] == object)
				{
					return i;
				}
			}
		}

		return -1;
	}

	private static int stateOf( Entity item )
	{
		// Result of the evaluation: 0 is unlocked, 1 is locked. Several branches leave it at 0
		// because buyItem has just set pendingState to 0.
		int t2 = 0;

		// Any value other than -1 is returned unchanged, which is why refreshPlacement writes -1
		// first when it wants the full evaluation below to run.
		if ( item.pendingState != -1 )
		{
			t2 = item.pendingState;
		}
		else if ( item.features == 0 && item.slotId == 0 && item.getQueued() == 0 && item.getBusy() != 0 )
		{
			buyItem( item, false, false );
		}
		else if ( item.terrainTiles == null )
		{
			t2 = item.pendingState;
		}
		else if ( item.terrainTiles.isVerified() )
		{
			if ( item.terrainTiles.isAvailable() )
			{
				buyItem( item, false, true );
			}
			else
			{
				buyItem( item, false, false );
			}
		}
		else
		{
			// A quest exists but is not verified yet, so the item stays locked.
			t2 = 1;
		}

		return t2;
	}

	public static Entity findByTag( int tag )
	{
		// Searches wings, then floor parts, decorations and offices, returning the first object
		// whose updateCount matches; buildings and signs are not searched, and no match gives
		// null.
		for (int t6 = 0; t6 < wings.length; t6++ )
		{
			if (wings[ t6 ].updateCount == tag)
			{
				return wings[ t6 ];
			}
		}

		for (int t5 = 0; t5 < floorParts.length; t5++ )
		{
			if (floorParts[ t5 ].updateCount == tag)
			{
				return floorParts[ t5 ];
			}
		}

		for (int t4 = 0; t4 < decorations.length; t4++ )
		{
			if (decorations[ t4 ].updateCount == tag)
			{
				return decorations[ t4 ];
			}
		}

		for (int t1 = 0; t1 < parkOffices.length; t1++ )
		{
			if (parkOffices[ t1 ].updateCount == tag)
			{
				return parkOffices[ t1 ];
			}
		}

		return null;
	}

	/* Resolves a [kind, index] pair to the item. */
	private static Entity itemFromRef( int ref[] )
	{
		// ref is a [kind, index] pair as built by lookupIndices; the index must be in range for
		// that kind's array, and any kind outside the switch yields null.
		Entity item;

		switch ( ref[ 0 ] )
		{
			case 1:
				item = wings[ ref[ 1 ] ];
				break;
			case 2:
				item = floorParts[ ref[ 1 ] ];
				break;
			case 4:
				item = buildings[ ref[ 1 ] ];
				break;
			case 5:
				item = decorations[ ref[ 1 ] ];
				break;
			case 6:
				item = parkOffices[ ref[ 1 ] ];
				break;
			default:
				item = null;
		}

		return item;
	}

	public static DialogView buyItem( Entity item, boolean silent, boolean showDialog )
	{
		ProgressWidget panel = null;

		// Acts only when the item is not already unlocked, so calling again for the same item
		// sends no second request and shows no second dialog.
		if ( item != null && item.pendingState != 0 )
		{
			item.pendingState = 0;

			// silent suppresses only the server report; the item is still marked unlocked locally.
			if ( !silent )
			{
				final MayhemClient session = ScriptQueue.getSession();
				final String name = item.label;
				// The number sent is getCapacity of the item's type as decimal text; types without
				// a mapping send "-1".
				final String capacity = "" + getCapacity( item.getType() );
				final StringResult response = new StringResult();
				final QAwardTask awardTask = new QAwardTask( session, name, capacity );
				// The award task is registered as the response's callback and both are queued
				// together under the "UnlockEntities" script name.
				response.setCallback( awardTask );
				ScriptQueue.enqueue( "UnlockEntities", response, awardTask );
			}

			// The unlock dialog is skipped during the tutorial, while quests are being flushed, or
			// for items marked disabled.
			if ( showDialog && !TutorialScript.tutorialOn && !StateInGame.flushingQuests && item.enabled )
			{
				CommonUtils.replaceFirstPlaceholder( StringTable.getString( 720961 ), StringTable.getString( item.state ) );
				panel = new ProgressWidget( item.tileEffect, false, StringTable.getString( item.state ), StringTable.getString( item.descriptionId ), 0, true );
				DialogQueue.enqueue( panel );
			}
		}

		// Runs even when nothing was unlocked or item is null, so the open panel always reflects
		// the current states.
		if ( isParkScene() )
		{
			screen.refreshSelection();
		}

		// The queued dialog when one was built, otherwise null.
		return panel;
	}

	public static void loadData( )
	{
		// Guard that makes loading happen once; unload nulls wings so the next call reads the
		// resource again.
		if (wings == null)
		{
			// The whole catalog is one flat int array: wing count and wing records, floor count
			// and floor records, then counted lists of signs, decorations, offices and buildings.
			int data[] = ResourceReader.readIntArray( (short) -11931 );
			dataPos = 0;
			int wingCount = data[ dataPos++ ];
			wings = new BuildingData[ wingCount ];
			int width = 0;
			int height = 0;
			for (int i = 0; i < wingCount; i++ )
			{
				BuildingData outer = new BuildingData();
				// Wing, floor and building records share the same leading layout up to the
				// subObjects field; only the trailing fields differ.
				outer.updateCount = data[ dataPos++ ];
				outer.width = data[ dataPos++ ];
				outer.height = data[ dataPos++ ];
				outer.theme = data[ dataPos++ ];
				outer.setQueued( data[ dataPos++ ] );
				outer.setBusy( data[ dataPos++ ] );
				outer.unlockCost = data[ dataPos++ ];
				outer.capacity = data[ dataPos++ ];
				outer.slotId = data[ dataPos++ ];
				outer.loadedCount = data[ dataPos++ ];
				outer.overlay = data[ dataPos++ ];
				outer.overlayHandle = data[ dataPos++ ];
				outer.initialAngle = data[ dataPos++ ];
				outer.decorations = data[ dataPos++ ];
				outer.features = data[ dataPos++ ];
				outer.sprites = (short) data[ dataPos++ ];

				// A sprites value of -1 means no unlock quest; otherwise the quest is looked up by
				// that id and activated.
				if ( outer.sprites != -1 )
				{
					outer.terrainTiles = QuestManager.findQuestById( outer.sprites );
					QuestManager.activateQuest(outer.terrainTiles,false);
				}

				// One int in each record is consumed without being stored, which keeps the fields
				// after it aligned.
				dataPos++; // unused field
				outer.enabled = data[ dataPos++ ] == 1;
				outer.anchor.x = data[ dataPos++ ];
				outer.anchor.y = data[ dataPos++ ];
				outer.mode = data[ dataPos++ ];
				outer.capacities[ 0 ] = data[ dataPos++ ];
				outer.capacities[ 1 ] = data[ dataPos++ ];
				outer.capacities[ 2 ] = data[ dataPos++ ];
				outer.capacities[ 3 ] = data[ dataPos++ ];
				outer.counts[ 0 ] = data[ dataPos++ ];
				outer.counts[ 1 ] = data[ dataPos++ ];
				outer.counts[ 2 ] = data[ dataPos++ ];
				outer.counts[ 3 ] = data[ dataPos++ ];
				outer.timers[ 0 ] = data[ dataPos++ ];
				outer.timers[ 1 ] = data[ dataPos++ ];
				outer.timers[ 2 ] = data[ dataPos++ ];
				outer.timers[ 3 ] = data[ dataPos++ ];
				outer.index = data[ dataPos++ ];
				outer.count = data[ dataPos++ ];
				outer.tickCount  = data[ dataPos++ ];
				// The stored value is read only to advance dataPos; wings always start with a tick
				// count of 0.
				outer.tickCount = 0;
				outer.level = data[ dataPos++ ];
				// Vectors are stored as 16.16 fixed point: each int divided by 65536, e.g. 98304
				// gives 1.5 and -32768 gives -0.5. Java evaluates constructor arguments left to
				// right, so the three reads map to x, y and z in order.
				outer.velocity = new Vector3( data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f );
				outer.position = new Vector3( data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f );
				outer.range = data[ dataPos++ ] / 65536.0f;
				// Variable-length lists are a count followed by the elements, e.g. 2, 7, 9 gives
				// ids {7, 9} and advances dataPos by three.
				outer.ids = new int[ data[ dataPos++ ] ];
				for (int j = 0; j < outer.ids.length; j++ )
				{
					outer.ids[ j ] = data[ dataPos++ ];
				}
				outer.targets = new int[ data[ dataPos++ ] ];
				for (int j = 0; j < outer.targets.length; j++ )
				{
					outer.targets[ j ] = data[ dataPos++ ];
				}
				// Weights and offsets share one count and are stored as interleaved pairs, e.g. 1,
				// 65536, 32768 gives weight 1.0 and offset 0.5.
				outer.weights = new float[ data[ dataPos++ ] ];
				outer.offsets = new float[ outer.weights.length ];
				for (int j = 0; j < outer.weights.length; j++ )
				{
					outer.weights[ j ] = data[ dataPos++ ] / 65536.0f;
					outer.offsets[ j ] = data[ dataPos++ ] / 65536.0f;
				}
				outer.orderIndex = data[ dataPos++ ];
				outer.state = data[ dataPos++ ];
				outer.descriptionId = data[ dataPos++ ];
				outer.mapModel = data[ dataPos++ ];
				outer.tileEffect = data[ dataPos++ ];
				outer.terrainEffects = data[ dataPos++ ];
				outer.subObjects = data[ dataPos++ ];
				outer.sortA = data[ dataPos++ ];
				outer.sortB = data[ dataPos++ ];
				outer.weight = data[ dataPos++ ];
				outer.riderSkeletonId = data[ dataPos++ ];
				outer.maxLevel = data[ dataPos++ ];
				outer.boardAnimId = data[ dataPos++ ];
				outer.exitAnimId = data[ dataPos++ ];
				outer.startAnimId = data[ dataPos++ ];
				outer.runAnimId = data[ dataPos++ ];
				outer.stopAnimId = data[ dataPos++ ];
				outer.motionType = data[ dataPos++ ];
				outer.sellValue = data[ dataPos++ ];
				wings[ i ] = outer;
				width = width < TextureManager.getWidth( outer.mapModel ) ? TextureManager.getWidth( outer.mapModel ) : width;
				height = height < TextureManager.getHeight( outer.mapModel ) ? TextureManager.getHeight( outer.mapModel ) : height;
			}
			// Floor records follow the wings directly; unlike wings they keep the stored tick
			// count and end with route fields and a list of node pairs.
			int floorCount = data[ dataPos++ ];
			floorParts = new Path[ floorCount ];
			for (int i = 0; i < floorCount; i++ )
			{
				final Path outer = new Path();
				outer.updateCount = data[ dataPos++ ];
				outer.width = data[ dataPos++ ];
				outer.height = data[ dataPos++ ];
				outer.theme = data[ dataPos++ ];
				outer.setQueued( data[ dataPos++ ] );
				outer.setBusy( data[ dataPos++ ] );
				outer.unlockCost = data[ dataPos++ ];
				outer.capacity = data[ dataPos++ ];
				outer.slotId = data[ dataPos++ ];
				outer.loadedCount = data[ dataPos++ ];
				outer.overlay = data[ dataPos++ ];
				outer.overlayHandle = data[ dataPos++ ];
				outer.initialAngle = data[ dataPos++ ];
				outer.decorations = data[ dataPos++ ];
				outer.features = data[ dataPos++ ];
				outer.sprites = (short) data[ dataPos++ ];

				if ( outer.sprites != -1 )
				{
					outer.terrainTiles = QuestManager.findQuestById( outer.sprites );
					QuestManager.activateQuest(outer.terrainTiles,false);
				}

				dataPos++; // unused field
				outer.enabled = data[ dataPos++ ] == 1;
				outer.anchor.x = data[ dataPos++ ];
				outer.anchor.y = data[ dataPos++ ];
				outer.mode = data[ dataPos++ ];
				outer.capacities[ 0 ] = data[ dataPos++ ];
				outer.capacities[ 1 ] = data[ dataPos++ ];
				outer.capacities[ 2 ] = data[ dataPos++ ];
				outer.capacities[ 3 ] = data[ dataPos++ ];
				outer.counts[ 0 ] = data[ dataPos++ ];
				outer.counts[ 1 ] = data[ dataPos++ ];
				outer.counts[ 2 ] = data[ dataPos++ ];
				outer.counts[ 3 ] = data[ dataPos++ ];
				outer.timers[ 0 ] = data[ dataPos++ ];
				outer.timers[ 1 ] = data[ dataPos++ ];
				outer.timers[ 2 ] = data[ dataPos++ ];
				outer.timers[ 3 ] = data[ dataPos++ ];
				outer.index = data[ dataPos++ ];
				outer.count = data[ dataPos++ ];
				outer.tickCount = data[ dataPos++ ];
				outer.level = data[ dataPos++ ];
				outer.velocity = new Vector3( data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f );
				outer.position = new Vector3( data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f );
				outer.range = data[ dataPos++ ] / 65536.0f;
				outer.ids = new int[ data[ dataPos++ ] ];
				for (int j = 0; j < outer.ids.length; j++ )
				{
					outer.ids[ j ] = data[ dataPos++ ];
				}
				outer.targets = new int[ data[ dataPos++ ] ];
				for (int j = 0; j < outer.targets.length; j++ )
				{
					outer.targets[ j ] = data[ dataPos++ ];
				}
				outer.weights = new float[ data[ dataPos++ ] ];
				outer.offsets = new float[ outer.weights.length ];
				for (int j = 0; j < outer.weights.length; j++ )
				{
					outer.weights[ j ] = data[ dataPos++ ] / 65536.0f;
					outer.offsets[ j ] = data[ dataPos++ ] / 65536.0f;
				}
				outer.orderIndex = data[ dataPos++ ];
				outer.state = data[ dataPos++ ];
				outer.descriptionId = data[ dataPos++ ];
				outer.mapModel = data[ dataPos++ ];
				outer.tileEffect = data[ dataPos++ ];
				outer.terrainEffects = data[ dataPos++ ];
				outer.subObjects = data[ dataPos++ ];
				outer.endNode = data[ dataPos++ ];
				outer.routeLength = data[ dataPos++ ];
				// subLen pairs of node id and 16.16 cost, so the list occupies 2 × subLen ints.
				int subLen = data[ dataPos++ ];
				outer.nodeIds = new int[ subLen ];
				outer.nodeCosts = new float[ subLen ];
				for (int j = 0; j < subLen; j++ )
				{
					outer.nodeIds[ j ] = data[ dataPos++ ];
					outer.nodeCosts[ j ] = data[ dataPos++ ] / 65536.0f;
				}
				floorParts[ i ] = outer;
				width = width < TextureManager.getWidth( outer.mapModel ) ? TextureManager.getWidth( outer.mapModel ) : width;
				height = height < TextureManager.getHeight( outer.mapModel ) ? TextureManager.getHeight( outer.mapModel ) : height;
			}

			// Combined list for the ride-slot tabs with wings first, e.g. 3 wings and 2 floors
			// give wings at 0 to 2 and floors at 3 and 4 until updateSort reorders them.
			allItems = new Ride[ wingCount + floorCount ];
			int counter = 0;

			for (int i = 0; i < wingCount; counter++, i++ )
			{
				allItems[ counter ] = wings[ i ];
			}

			for (int i = 0; i < floorCount; counter++, i++ )
			{
				allItems[ counter ] = floorParts[ i ];
			}

			// Sign records have a fixed 13-int layout with no variable-length parts.
			int l = data[ dataPos++ ];
			signs = new Kiosk[ l ];
			allSigns = new Kiosk[ l ];

			for (int i = 0; i < l; i++ )
			{
				final Kiosk inner = new Kiosk();
				inner.updateCount = data[ dataPos++ ];
				inner.state = data[ dataPos++ ];
				inner.descriptionId = data[ dataPos++ ];
				inner.width = data[ dataPos++ ];
				inner.height = data[ dataPos++ ];
				inner.setQueued( data[ dataPos++ ] );
				inner.setBusy( data[ dataPos++ ] );
				inner.features = (short) data[ dataPos++ ];
				inner.stock = data[ dataPos++ ];
				inner.mapModel = data[ dataPos++ ];
				inner.subObjects = data[ dataPos++ ];
				inner.sales = data[ dataPos++ ];
				inner.capacity = data[ dataPos++ ];
				signs[ i ] = inner;
				allSigns[ i ] = inner;
			}

			// Decoration records have a fixed 19-int layout; the stored initial angle is read and
			// then reset to 0, and every decoration starts locked.
			l = data[ dataPos++ ];
			decorations = new Gate[ l ];
			decorationSlots = new Gate[ l ];

			for (int i = 0; i < l; i++ )
			{
				final Gate inner = new Gate();
				inner.updateCount = data[ dataPos++ ];
				inner.state = data[ dataPos++ ];
				inner.descriptionId = data[ dataPos++ ];
				inner.width = data[ dataPos++ ];
				inner.height = data[ dataPos++ ];
				inner.initialAngle = data[ dataPos++ ];
				inner.initialAngle = 0;
				inner.decorations = data[ dataPos++ ];
				inner.setQueued( data[ dataPos++ ] );
				inner.setBusy( data[ dataPos++ ] );
				inner.open = data[ dataPos++ ] == 1;
				inner.mapModel = data[ dataPos++ ];
				inner.tileEffect = data[ dataPos++ ];
				inner.openedBy = data[ dataPos++ ];
				inner.closedBy = data[ dataPos++ ];
				inner.subObjects = data[ dataPos++ ];
				inner.gateIndex = data[ dataPos++ ];
				inner.theme = data[ dataPos++ ];
				inner.features = (short) data[ dataPos++ ];
				inner.slotId = data[ dataPos++ ];
				inner.pendingState = 1;
				decorations[ i ] = inner;
				decorationSlots[ i ] = inner;
			}

			// Office records have a fixed 11-int layout and every office starts locked.
			l = data[ dataPos++ ];
			parkOffices = new Bench[ l ];
			allOffices = new Bench[ l ];

			for (int i = 0; i < l; i++ )
			{
				final Bench inner = new Bench();
				inner.updateCount = data[ dataPos++ ];
				inner.state = data[ dataPos++ ];
				inner.descriptionId = data[ dataPos++ ];
				inner.setQueued( data[ dataPos++ ] );
				inner.setBusy( data[ dataPos++ ] );
				inner.features = data[ dataPos++ ];
				inner.slotId = data[ dataPos++ ];
				inner.seats = data[ dataPos++ ];
				inner.mapModel = data[ dataPos++ ];
				inner.tileEffect = data[ dataPos++ ];
				inner.subObjects = data[ dataPos++ ];
				inner.pendingState = 1;
				parkOffices[ i ] = inner;
				allOffices[ i ] = inner;
			}

			// Building records repeat the wing prefix, add default prices and short-truncated
			// price modifiers, and also start locked.
			l = data[ dataPos++ ];
			buildings = new Stall[ l ];
			allBuildings = new Stall[ l ];

			for (int i = 0; i < l; i++ )
			{
				final Stall inner = new Stall();
				inner.updateCount = data[ dataPos++ ];
				inner.width = data[ dataPos++ ];
				inner.height = data[ dataPos++ ];
				inner.theme = data[ dataPos++ ];
				inner.setQueued( data[ dataPos++ ] );
				inner.setBusy( data[ dataPos++ ] );
				inner.unlockCost = data[ dataPos++ ];
				inner.capacity = data[ dataPos++ ];
				inner.slotId = data[ dataPos++ ];
				inner.loadedCount = data[ dataPos++ ];
				inner.overlay = data[ dataPos++ ];
				inner.overlayHandle = data[ dataPos++ ];
				inner.initialAngle = data[ dataPos++ ];
				inner.decorations = data[ dataPos++ ];
				inner.features = data[ dataPos++ ];
				inner.sprites = (short) data[ dataPos++ ];

				if ( inner.sprites != -1 )
				{
					inner.terrainTiles = QuestManager.findQuestById( inner.sprites );
					QuestManager.activateQuest(inner.terrainTiles,false);
				}

				dataPos++; // unused field
				inner.enabled = data[ dataPos++ ] == 1;
				inner.anchor.x = data[ dataPos++ ];
				inner.anchor.y = data[ dataPos++ ];
				inner.mode = data[ dataPos++ ];
				inner.capacities[ 0 ] = data[ dataPos++ ];
				inner.capacities[ 1 ] = data[ dataPos++ ];
				inner.capacities[ 2 ] = data[ dataPos++ ];
				inner.capacities[ 3 ] = data[ dataPos++ ];
				inner.counts[ 0 ] = data[ dataPos++ ];
				inner.counts[ 1 ] = data[ dataPos++ ];
				inner.counts[ 2 ] = data[ dataPos++ ];
				inner.counts[ 3 ] = data[ dataPos++ ];
				inner.timers[ 0 ] = data[ dataPos++ ];
				inner.timers[ 1 ] = data[ dataPos++ ];
				inner.timers[ 2 ] = data[ dataPos++ ];
				inner.timers[ 3 ] = data[ dataPos++ ];
				inner.index = data[ dataPos++ ];
				inner.count = data[ dataPos++ ];
				inner.tickCount  = data[ dataPos++ ];
				inner.tickCount = 0;
				inner.level = data[ dataPos++ ];
				inner.velocity = new Vector3( data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f );
				inner.position = new Vector3( data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f );
				inner.range = data[ dataPos++ ] / 65536.0f;
				inner.ids = new int[ data[ dataPos++ ] ];
				for (int j = 0; j < inner.ids.length; j++ )
				{
					inner.ids[ j ] = data[ dataPos++ ];
				}
				inner.targets = new int[ data[ dataPos++ ] ];
				for (int j = 0; j < inner.targets.length; j++ )
				{
					inner.targets[ j ] = data[ dataPos++ ];
				}
				inner.weights = new float[ data[ dataPos++ ] ];
				inner.offsets = new float[ inner.weights.length ];
				for (int j = 0; j < inner.weights.length; j++ )
				{
					inner.weights[ j ] = data[ dataPos++ ] / 65536.0f;
					inner.offsets[ j ] = data[ dataPos++ ] / 65536.0f;
				}
				inner.orderIndex = data[ dataPos++ ];
				inner.state = data[ dataPos++ ];
				inner.descriptionId = data[ dataPos++ ];
				inner.defaultQueued = data[ dataPos++ ];
				inner.defaultBusy = data[ dataPos++ ];
				inner.mapModel = data[ dataPos++ ];
				inner.tileEffect = data[ dataPos++ ];
				inner.terrainEffects = data[ dataPos++ ];
				inner.subObjects = data[ dataPos++ ];
				// The cast keeps only the low 16 bits of the stored int, as for the other short
				// fields.
				inner.discount = (short) data[ dataPos++ ];
				inner.surcharge = (short) data[ dataPos++ ];
				inner.bonus = (short) data[ dataPos++ ];
				inner.rate = data[ dataPos++ ] / 65536.0f;
				inner.staffLimit = data[ dataPos++ ];
				inner.pendingState = 1;
				buildings[ i ] = inner;
				allBuildings[ i ] = inner;
			}

			// Outside the tutorial, initial lock states are set here; during the tutorial,
			// decorations, offices and buildings stay locked at 1 and signs keep their constructed
			// state.
			if ( !TutorialScript.tutorialOn )
			{
				for (int i = 0; i < wings.length; i++ )
				{
					// Locked here so that refreshPlacement later re-evaluates every wing and floor
					// part from its quest.
					wings[ i ].pendingState = 1;
				}

				for (int i = 0; i < floorParts.length; i++ )
				{
					floorParts[ i ].pendingState = 1;
				}

				for (int i = 0; i < decorations.length; i++ )
				{
					// A features value of -1 means no unlock quest; decorations read features as a
					// short.
					final Quest quest = decorations[ i ].features == -1 ? null : QuestManager.findQuestById( decorations[ i ].features );

					if (quest != null)
					{
						// A quest in state 3 is dropped, so the decoration counts as unlocked
						// below; other quests are attached and activated unless already done.
						if (quest.getState() == 3)
						{
							decorations[ i ].terrainTiles = null;
						}
						else
						{
							decorations[ i ].terrainTiles = quest;

							if (!quest.isDone())
							{
								QuestManager.activateQuest(quest,false);
							}
						}
					}

					// Without an attached quest the decoration is unlocked at load time.
					if (decorations[ i ].terrainTiles == null)
					{
						decorations[ i ].pendingState = 0;
					}
				}

				// Signs are always unlocked outside the tutorial, and refreshPlacement never
				// touches them.
				for (int i = 0; i < signs.length; i++ )
				{
					signs[ i ].pendingState = 0;
				}

				for (int i = 0; i < parkOffices.length; i++ )
				{
					final Quest quest = parkOffices[ i ].features == -1 ? null : QuestManager.findQuestById( parkOffices[ i ].features );

					if (quest != null)
					{
						if (quest.getState() == 3)
						{
							parkOffices[ i ].terrainTiles = null;
						}
						else
						{
							parkOffices[ i ].terrainTiles = quest;

							if (!quest.isDone())
							{
								QuestManager.activateQuest(quest,false);
							}
						}
					}

					if (parkOffices[ i ].terrainTiles == null)
					{
						parkOffices[ i ].pendingState = 0;
					}
				}
			}

			// Sorted before the panel is built so the display lists start in order.
			updateSort( true );
			needsRebuild = true;
			// The panel is 75% of the design width and 80% of the design height, e.g. 1024×768
			// gives 768×614 after truncation. Tabs are added in this order, and processAction
			// relies on the tab index: 0 wings, 1 floors, 2 decorations, 3 offices, 4 buildings.
			screen = new AttractionPanel( (int) ( TextRenderer.designWidth * 0.75f ), (int) ( TextRenderer.designHeight * 0.80f ) );
			screen.addTab( GameScreen.panelId( 16 ) );
			screen.addTab( GameScreen.panelId( 20 ) );
			screen.addTab( GameScreen.panelId( 21 ) );
			screen.addTab( GameScreen.panelId( 12 ) );
			screen.addTab( GameScreen.panelId( 22 ) );
		}
	}

	/**
	 * Marks an office as purchased by label; a name that lookupIndices finds under another kind
	 * marks nothing.
	 */
	public static void unlockByName( String name )
	{
		// lookupIndices tries offices first, so a label shared with another kind still reaches the
		// office.
		final int t2[] = lookupIndices( name );

		if (t2 != null && t2[ 0 ] == 6)
		{
			final int i = t2[ 1 ];
			parkOffices[ i ].purchased = true;
		}
	}

	public static void updateWing( ParkUpdate updateInfo )
	{
		// Server records are matched by their index field against updateCount; a record with no
		// matching wing is ignored.
		final int idx = indexOfTag( 1, updateInfo.index );

		if ( idx != -1 )
		{
			final BuildingData wing = wings[ idx ];
			wing.label = updateInfo.entityId;
			wing.theme = updateInfo.theme;
			wing.setQueued( updateInfo.price );
			wing.setBusy( updateInfo.priceSuperTickets );
			wing.unlockCost = updateInfo.buildTimeInSeconds;
			wing.capacity = updateInfo.capacity;
			wing.slotId = updateInfo.buildSkipCost;
			wing.loadedCount = updateInfo.upgradeReward;
			wing.overlay = updateInfo.upgradeSkipCost;
			wing.overlayHandle = updateInfo.upgradeCost;
			wing.initialAngle = updateInfo.unlockLevel;
			wing.features = updateInfo.unlockCondition;
			wing.decorations = updateInfo.sellPrice;
			wing.sortA = updateInfo.entranceDirection;
			wing.sortB = updateInfo.entranceWaitTime;
			wing.anchor.x = updateInfo.entrance.first;
			wing.anchor.y = updateInfo.entrance.second;
			wing.mode = updateInfo.buildHeight;
			wing.motionType = updateInfo.gesture;
			// The arrays are assigned, not copied, so the wing shares them with updateInfo.
			wing.capacities = updateInfo.earningsPerCollect;
			wing.counts = updateInfo.parkRankPerCollect;
			wing.index = updateInfo.timeTillPayoutInSeconds;
			wing.count = updateInfo.nurtureClicks;
			wing.tickCount  = 0;
			wing.level = updateInfo.highEnergy;
			wing.weight = updateInfo.acceptableGoodsPrice;
			// hidden is inverted: a hidden record makes the wing disabled, and render then leaves
			// it out of the tabs.
			wing.enabled = updateInfo.hidden ? false : true;
			wing.orderIndex = updateInfo.sortOrder;
			wing.sellValue= updateInfo.partType;

			// A new unlock quest is created only when the wing had no resource quest or the update
			// says to ignore it, and only for a positive condition; otherwise the existing quest
			// stays.
			if ((wing.sprites == -1 || updateInfo.ignoreQuest) && wing.features > 0)
			{
				wing.terrainTiles = QuestManager.createQuest( wing.features, false );
			}
		}
	}

	/* Sorts the combined lists by order index, the offices by free cost and state, and the buildings by order index. */
	public static void updateSort( boolean sortCategories )
	{
		// Each sort is a bubble sort that stops after a pass with no swaps (c stays 0) and
		// shortens the scanned range by one per pass, since the largest remaining entry has
		// settled at the end.
		sortByOrder( allItems );

		sortByOrder( decorationSlots );

		final Bench officeItems[] = allOffices;

		// First pass orders offices by getQueued descending, e.g. costs 5, 20, 10 become 20, 10,
		// 5.
		for (int i = 1, c = 1; c != 0; i++ )
		{
			c = 0;

			for (int j = 0; j < officeItems.length - i; j++ )
			{
				if (officeItems[ j ].getQueued() < officeItems[ j + 1 ].getQueued())
				{
					final Bench temp1 = officeItems[ j ];
					officeItems[ j ] = officeItems[ j + 1 ];
					officeItems[ j + 1 ] = temp1;
					c = 1;
				}
			}
		}

		// Second pass orders by stateOf ascending. Because only strictly greater states are
		// swapped the sort is stable, so unlocked offices (0) come before locked ones (1) and each
		// group keeps the cost order above. stateOf returns pendingState directly unless it is -1.
		for (int i = 1, c = 1; c != 0; i++ )
		{
			c = 0;

			for (int j = 0; j < officeItems.length - i; j++ )
			{
				if (stateOf( officeItems[ j ] ) > stateOf( officeItems[ j + 1 ] ))
				{
					final Bench temp2 = officeItems[ j ];
					officeItems[ j ] = officeItems[ j + 1 ];
					officeItems[ j + 1 ] = temp2;
					c = 1;
				}
			}
		}

		// Buildings are ordered by orderIndex ascending.
		final Stall buildingItems[] = allBuildings;

		for (int i = 1, c = 1; c != 0; i++ )
		{
			c = 0;

			for (int j = 0; j < buildingItems.length - i; j++ )
			{
				if (buildingItems[ j ].orderIndex > buildingItems[ j + 1 ].orderIndex)
				{
					final Stall temp = buildingItems[ j ];
					buildingItems[ j ] = buildingItems[ j + 1 ];
					buildingItems[ j + 1 ] = temp;
					c = 1;
				}
			}
		}
	}

	private static void sortByOrder( Entity items[] )
	{
		// Ascending orderIndex; equal indices keep their existing relative order because only
		// strictly greater pairs are swapped.
		for (int i = 1, c = 1; c != 0; i++ )
		{
			c = 0;

			for (int j = 0; j < items.length - i; j++ )
			{
				if (items[ j ].orderIndex > items[ j + 1 ].orderIndex)
				{
					final Entity temp = items[ j ];
					items[ j ] = items[ j + 1 ];
					items[ j + 1 ] = temp;
					c = 1;
				}
			}
		}
	}

	/* Returns true if the item may be bought; otherwise shows the reason in a dialog. */
	private static boolean canAfford( Entity item, boolean takeMoney )
	{
		// Checks run in a fixed order: availability first, then prices only when takeMoney is true
		// and the item is not already purchased. With takeMoney false, for example when the item
		// has vouchers, any available item passes.
		boolean goodToBuy = false;

		if ( !item.isAvailable() )
		{
			// The unavailable dialog fills the first placeholder with the item's slotId.
			DialogQueue.showDialog( CommonUtils.replaceFirstPlaceholder( StringTable.getString( 720948 ), "" + item.slotId ), StringTable.getString( 720897 ), item, 17, 0, true, true );
		}
		else
		{
			if (takeMoney)
			{
				// Short of both currencies: the message is deferred, and the amount shown is the
				// getQueued shortfall.
				if ( Progression.getXpPoints( true ) < item.getQueued() && Progression.getMoneyPoints( true ) < item.getBusy() && !item.purchased )
				{
					DialogQueue.showPanelLater( StringTable.getString( 720951 ), StringTable.getString( 720934 ), new MutableInt( item.getQueued() - Progression.getXpPoints( true ) ), 0, true, 85 );
					return goodToBuy;
				}
				// Short only on money against getBusy; the panel shows getBusy minus the current
				// money.
				if ( Progression.getMoneyPoints( true ) < item.getBusy() && !item.purchased )
				{
					DialogQueue.showPanel( StringTable.getString( 720949 ), StringTable.getString( 720952 ), new MutableInt( item.getBusy() - Progression.getMoneyPoints( true ) ), 0, true, 85 );
					return goodToBuy;
				}
				// Short only on XP against getQueued, e.g. getQueued 100 with 60 XP and getBusy 0
				// shows 40.
				if ( Progression.getXpPoints( true ) < item.getQueued() && !item.purchased )
				{
					DialogQueue.showPanelLater( StringTable.getString( 720950 ), StringTable.getString( 720953 ), new MutableInt( item.getQueued() - Progression.getXpPoints( true ) ), 0, true, 85 );
					return goodToBuy;
				}
			}

			goodToBuy = true;
		}

		return goodToBuy;
	}

	public static int getCapacity( int type )
	{
		final int val;

		// Only types 1, 2, 5 and 6 map to a kind; every other type, including 4, gives -1.
		switch ( type )
		{
			case 1:
				val = CarouselRide.getRideKind();
				break;
			case 2:
				val = ShopTile.getShopKind();
				break;
			case 5:
				val = ThemeBuilding.getThemeKind();
				break;
			case 6:
				val = EffectHolder.getOfficePartKind();
				break;
			default:
				val = -1;
		}

		return val;
	}

	public static Entity findByName( String name )
	{
		// The first label match in lookupIndices order (offices, decorations, floors, wings,
		// buildings), or null when no label matches.
		final int req[] = lookupIndices( name );
		return req != null ? itemFromRef( req ) : null;
	}

	public static void unload( )
	{
		// Nulling wings re-arms loadData; the ad controller is kept for reuse.
		wings = null;
		floorParts = null;
		signs = null;
		decorations = null;
		parkOffices = null;
		allItems = null;
		allSigns = null;
		decorationSlots = null;
		allOffices = null;

		// The panel is disposed and dropped so the next loadData builds a new one.
		if ( screen != null )
		{
			screen.dispose();
			screen = null;
		}

		currentFloor = -1;
		needsRebuild = true;
		busy = false;
		paused = false;
		dirty = false;
		loading = false;
		pendingId = -1;
	}

	public static void updateFloor( ParkUpdate updateInfo )
	{
		// Same matching rule as updateWing; a record whose index matches no floor part is ignored.
		final int idx = indexOfTag( 2, updateInfo.index );

		if ( idx != -1 )
		{
			final Path floorPart = floorParts[ idx ];
			floorPart.label = updateInfo.entityId;
			floorPart.theme = updateInfo.theme;
			floorPart.setQueued( updateInfo.price );
			floorPart.setBusy( updateInfo.priceSuperTickets );
			// Floors take startNode from themeReference and endNode from entranceDirection, and
			// keep visitorsServed as their tick count.
			floorPart.startNode = updateInfo.themeReference;
			floorPart.slotId = updateInfo.buildSkipCost;
			floorPart.loadedCount = updateInfo.upgradeReward;
			floorPart.overlay = updateInfo.upgradeSkipCost;
			floorPart.capacity = updateInfo.capacity;
			floorPart.overlayHandle = updateInfo.upgradeCost;
			floorPart.initialAngle = updateInfo.unlockLevel;
			floorPart.decorations = updateInfo.sellPrice;
			floorPart.capacities = updateInfo.earningsPerCollect;
			floorPart.counts = updateInfo.parkRankPerCollect;
			floorPart.index = updateInfo.timeTillPayoutInSeconds;
			floorPart.count = updateInfo.nurtureClicks;
			floorPart.tickCount = updateInfo.visitorsServed;
			floorPart.level = updateInfo.highEnergy;
			floorPart.mode = updateInfo.buildHeight;
			floorPart.endNode = updateInfo.entranceDirection;
			floorPart.anchor.x = updateInfo.entrance.first;
			floorPart.anchor.y = updateInfo.entrance.second;
			floorPart.unlockCost = updateInfo.buildTimeInSeconds;
			floorPart.features = updateInfo.unlockCondition;
			floorPart.enabled = !updateInfo.hidden;
			floorPart.orderIndex = updateInfo.sortOrder;

			// Same quest-replacement rule as for wings.
			if ((floorPart.sprites == -1 || updateInfo.ignoreQuest) && floorPart.features > 0)
			{
				floorPart.terrainTiles = QuestManager.createQuest( floorPart.features, false );
			}
		}
	}

	public static BuildingData findWingByKey( int key )
	{
		// Returns the first wing whose subObjects equals key, or null; the other find…ByKey
		// methods match the same field in their own list.
		for (int i = 0; i < wings.length; i++ )
		{
			if (wings[ i ].subObjects == key)
			{
				return wings[ i ];
			}
		}

		return null;
	}

	public static void render( )
	{
		// GameMain is paused only when the panel is not already open, so repeated render calls
		// need just one close to resume.
		if (!loading)
		{
			GameMain.pause();
		}

		// All other ads are hidden; the first render creates this manager's controller and
		// requests an ad, and later renders only show it again.
		AdManager.hideAll();

		if (cacheHolder == null)
		{
			cacheHolder = new BurstlyAdController( 6 );
			cacheHolder.requestAd(0, CodeTable.getCode( CodeTable.SLOT_4 ));
		}
		else
		{
			cacheHolder.show();
		}

		busy = false;
		loading = true;

		if (needsRebuild)
		{
			// a0 counts positions across wings and then floor parts, giving the combined position
			// of allItems[0], e.g. with 3 wings, floorParts[1] gives 4.
			int a0 = 0;

			for (int i = 0; i < wings.length; i++ )
			{
				if (allItems[ 0 ] == wings[ i ])
				{
					selectedIndices[ 0 ] = a0;
					break;
				}

				a0++;
			}

			for (int i = 0; i < floorParts.length; i++ )
			{
				if (allItems[ 0 ] == floorParts[ i ])
				{
					selectedIndices[ 0 ] = a0;
					break;
				}

				a0++;
			}

			for (int i = 0; i < allSigns.length; i++ )
			{
				if (allSigns[ 0 ] == signs[ i ])
				{
					selectedIndices[ 2 ] = i;
					break;
				}
			}

			needsRebuild = false;
		}

		// States are refreshed before sorting because the office sort orders by the freshly
		// computed states.
		refreshPlacement();
		updateSort( false );

		// look up the names once so the strings are loaded
		for (int i = 0; i < wings.length; i++ )
		{
			StringTable.getString( wings[ i ].state );
		}

		for (int i = 0; i < floorParts.length; i++ )
		{
			StringTable.getString( floorParts[ i ].state );
		}

		for (int i = 0; i < decorations.length; i++ )
		{
			StringTable.getString( decorations[ i ].state );
		}

		for (int i = 0; i < parkOffices.length; i++ )
		{
			StringTable.getString( parkOffices[ i ].state );
		}

		// State 15 keeps its current panel; every other state switches to panel 1.
		if (StateInGame.getCurrentState( ) != 15)
		{
			GameScreen.switchPanel( 1, -1 );
		}

		switch ( StateInGame.getCurrentState() )
		{
			// Ride slot: only enabled wings and floors whose width equals the selected slot's
			// width are listed, wings in row 0 and the rest in row 1; buildings go to row 4 only
			// while canAdvance is false.
			case 2:
			{
				screen.releaseImages();
				final Structure structure = GameMap.getRideSlotById( GameMap.getSelectedRideSlotId() );

				for (int i = 0; i < allItems.length; i++ )
				{
					if (structure.getWidth() == allItems[ i ].width && allItems[ i ].enabled)
					{
						final int row = allItems[ i ].getType() == 1 ? 0 : 1;
						screen.addItem( row, allItems[ i ], false );
					}
				}

				if ( !Progression.canAdvance )
				{
					for (int i = 0; i < allBuildings.length; i++ )
					{
						if (structure.getWidth() == allBuildings[ i ].width && allBuildings[ i ].enabled)
						{
							screen.addItem( 4, allBuildings[ i ], false );
						}
					}
				}

				screen.open();
				screen.fadeIn();
				break;
			}
			// Decoration mode lists every decoration marked open, in sorted order.
			case 12:
				screen.releaseImages();

				for (int i = 0; i < decorationSlots.length; i++ )
				{
					if (decorationSlots[ i ].open)
					{
						screen.addItem( 2, decorationSlots[ i ], false );
					}
				}

				screen.open();
				screen.fadeIn();
				break;
			// Office mode lists offices on the current floor, excluding those whose subObjects is
			// 273.
			case 15:
				screen.releaseImages();

				for (int i = 0; i < allOffices.length; i++ )
				{
					if (allOffices[ i ].seats == currentFloor && allOffices[ i ].subObjects != 273)
					{
						screen.addItem( 3, allOffices[ i ], false );
					}
				}

				screen.open();
				screen.fadeIn();
				break;
			// Theme change: the gate already on the selected scene is left out so only
			// alternatives are offered.
			case 17:
			{
				final Gate selected = ( Gate ) GameHud.scene.buildingType;
				screen.releaseImages();

				for (int i = 0; i < decorationSlots.length; i++ )
				{
					if (decorationSlots[ i ] != selected && decorationSlots[ i ].open)
					{
						screen.addItem( 2, decorationSlots[ i ], false );
					}
				}

				screen.open();
				screen.fadeIn();
				break;
			}
			default:
				break;
		}

		// Every state, including those not matched above, fades in the panel root.
		screen.getRoot().fadeIn();
	}

	public static void signByName( String name )
	{
		// Unlocks the first match without a dialog or server request.
		final int t1[] = lookupIndices( name );

		if (t1 != null)
		{
			itemFromRef( t1 ).pendingState = 0;
		}
	}

	public static void updateOffice( ParkUpdate updateInfo )
	{
		// Offices take only their label, both prices and slotId from an update.
		final int idx = indexOfTag( 6, updateInfo.index );

		if ( idx != -1 )
		{
			final Bench office = parkOffices[ idx ];
			office.label = updateInfo.entityId;
			office.setQueued( updateInfo.price );
			office.setBusy( updateInfo.priceSuperTickets );
			office.slotId = updateInfo.buildSkipCost;
		}
	}

	public static Path findFloorByKey( int key )
	{
		for (int i = 0; i < floorParts.length; i++ )
		{
			if (floorParts[ i ].subObjects == key)
			{
				return floorParts[ i ];
			}
		}

		return null;
	}

	public static void close( )
	{
		// Hidden only if render ever created it.
		if (cacheHolder != null)
		{
			cacheHolder.hide();
		}

		paused = false;
		dirty = false;
		pendingId = -1;
		busy = false;
		loading = false;
		inEditMode = false;

		// States 15 and 17 keep their current panel; the others return to panel 0.
		if (StateInGame.getCurrentState() != 15 && StateInGame.getCurrentState() != 17)
		{
			GameScreen.switchPanel( 0, -1 );
		}

		// The panel is closed only in state 1; it is faded and its images released in every case.
		if (screen.getState() == 1)
		{
			screen.close();
		}

		screen.getRoot().fadeOut();
		screen.fadeOut();
		screen.releaseImages();
		GameMain.resume();
	}

	public static void applyByName( String name )
	{
		// Adds one voucher to the matched item; processAction then passes takeMoney false to
		// canAfford, so the price checks are skipped.
		final Entity item = findByName( name );

		if ( item != null )
		{
			item.addVoucher( 1 );
		}
	}

	public static void updateDecor( ParkUpdate updateInfo )
	{
		final int idx = indexOfTag( 5, updateInfo.index );

		if ( idx != -1 )
		{
			final Gate decoration = decorations[ idx ];
			decoration.label = updateInfo.entityId;
			decoration.setQueued( updateInfo.price );
			decoration.setBusy( updateInfo.priceSuperTickets );
			decoration.slotId = updateInfo.buildSkipCost;
			// open gates whether the decoration appears in the decoration and theme lists in
			// render.
			decoration.open = !updateInfo.hidden;
			decoration.orderIndex = updateInfo.sortOrder;
		}
	}

	public static Kiosk findSignByKey( int key )
	{
		for (int i = 0; i < signs.length; i++ )
		{
			if (signs[ i ].subObjects == key)
			{
				return signs[ i ];
			}
		}

		return null;
	}

	public static void updateBuilding( ParkUpdate updateInfo )
	{
		final int idx = indexOfTag( 4, updateInfo.index );

		if ( idx != -1 )
		{
			final Stall building = buildings[ idx ];
			building.label = updateInfo.entityId;
			building.decorations = updateInfo.sellPrice;
			building.loadedCount = updateInfo.upgradeReward;
			building.initialAngle = updateInfo.unlockLevel;
			building.anchor.x = updateInfo.entrance.first;
			building.anchor.y = updateInfo.entrance.second;
			building.mode = updateInfo.buildHeight;
			building.setQueued( updateInfo.price );
			building.setBusy( updateInfo.priceSuperTickets );
			building.defaultQueued = updateInfo.upgradeCost;
			// A positive visitorsServed wins; otherwise acceptableGoodsPrice is used, e.g. 0 and
			// 12 give 12.
			if (updateInfo.visitorsServed > 0)
				building.defaultBusy = updateInfo.visitorsServed;
			else
				building.defaultBusy = updateInfo.acceptableGoodsPrice;
			building.level = updateInfo.highEnergy;
			building.capacities = updateInfo.earningsPerCollect;
			building.staffLimit = updateInfo.upgradeSkipCost;
			building.unlockCost = updateInfo.buildTimeInSeconds;
			building.enabled = !updateInfo.hidden;
			building.features = updateInfo.unlockCondition;
			building.slotId = updateInfo.buildSkipCost;
			building.orderIndex = updateInfo.sortOrder;

			if ((building.sprites == -1 || updateInfo.ignoreQuest) && building.features > 0)
			{
				building.terrainTiles = QuestManager.createQuest( building.features, false );
			}
		}
	}

	public static boolean isActive( )
	{
		return isParkScene( );
	}

	/* Finds a name in the offices, decorations, floor parts, wings and buildings, in that order, as a [kind, index] pair. */
	private static int[] lookupIndices( String name )
	{
		// Fixed search order, so a label present in two kinds resolves to the earlier kind, e.g. a
		// name on both a decoration and a wing gives [5, index]. Each call returns a new
		// two-element array, or null when nothing matches.
		final int order[] = { 6, 5, 2, 1, 4 };
		for ( int i = 0; i < order.length; i++ )
		{
			final int idx = indexOfName( order[ i ], name );

			if ( idx != -1 )
			{
				final int ret[] = { order[ i ], idx };
				return ret;
			}
		}

		return null;
	}

	public static Gate findDecorByKey( int key )
	{
		for (int i = 0; i < decorations.length; i++ )
		{
			if (decorations[ i ].subObjects == key)
			{
				return decorations[ i ];
			}
		}

		return null;
	}

	public static boolean processAction( )
	{
		boolean allowed = true;
		boolean handled = false;

		if ( screen != null )
		{
			// Alternate mode is on in edit mode or when hasRequiredFlags holds for the current tab
			// and slot width.
			screen.setAlternateMode( inEditMode || hasRequiredFlags() );
			screen.previousAlternate = inEditMode || hasRequiredFlags();
		}

		if ( isParkScene() )
		{
			// Event 3 buys the focused entry, 4 closes without action, and 5 shows an information
			// dialog.
			switch ( screen.updateAndGetEvent() )
			{
				case 3:
					// In edit mode a buy event does nothing and leaves handled false.
					if ( !inEditMode )
					{
						final int row = screen.getCurrentTab();
						final int column = screen.getFocusedIndex();
						// The entry type depends on the tab render filled, so the casts below rely
						// on that tab layout.
						final Entity item = screen.getEntry( row, column ).item;

						if ( row == 0 )
						{
							final BuildingData wing = (BuildingData) item;

							// Items with vouchers skip the price checks; the placement object
							// built here handles the rest of the purchase.
							if ( canAfford( wing, !wing.hasVouchers() ) )
							{
								final CarouselRide builder = new CarouselRide();
								builder.initialize( wing, -1, -1, false );
								builder.togglePlacement();
							}
							else
							{
								allowed = false;
							}

							handled = allowed;
							break;
						}

						if ( row == 1 )
						{
							final Path floor = (Path) item;

							if ( canAfford( floor, !floor.hasVouchers() ) )
							{
								final ShopTile board = new ShopTile();
								board.initialize( floor, -1, -1, false );
								board.togglePlacement();
							}
							else
							{
								allowed = false;
							}

							handled = allowed;
							break;
						}

						if ( row == 2 )
						{
							final Gate decoration = (Gate) item;

							if ( canAfford( decoration, !decoration.hasVouchers() ) )
							{
								// In state 17 the theme of the existing scene is changed instead
								// of placing a new building.
								if ( StateInGame.getCurrentState() == 17 )
								{
									( (ThemeBuilding) GameHud.scene ).changeTheme( decoration );
								}
								else
								{
									final ThemeBuilding theme = new ThemeBuilding();
									theme.restoreTheme( decoration, -1, -1 );
									theme.togglePlacement();
									SoundManager.loadSlot( 86 );
								}
							}
							else
							{
								allowed = false;
							}

							handled = allowed;
							break;
						}

						if ( row == 4 )
						{
							final Stall stall = (Stall) item;

							if ( canAfford( stall, !stall.hasVouchers() ) )
							{
								final StaffBuilding builder = new StaffBuilding();
								builder.placeOnMap( stall, -1, -1, false );
								builder.togglePlacement();
							}
							else
							{
								allowed = false;
							}

							handled = allowed;
							break;
						}

						// Any tab other than 0, 1, 2 and 4 is treated as the office tab.
						final Bench office = (Bench) item;

						if ( canAfford( office, !office.hasVouchers() ) )
						{
							// Payment and the server request happen only on the first purchase;
							// later selections just re-apply the slot.
							if ( !office.purchased )
							{
								if ( !office.hasVouchers() )
								{
									// getQueued is deducted through addXpChecked and getBusy
									// through addXp, each reported to analytics with the player's
									// level.
									if ( office.getQueued() > 0 )
									{
										Progression.addXpChecked( -office.getQueued(), false );
										PMiPSP.EventSpentFreeCredits( office.getQueued(), "Bought Park Office Part", Progression.getLevel() );
									}

									if ( office.getBusy() > 0 )
									{
										Progression.addXp( -office.getBusy() );
										PMiPSP.EventSpentPaidCredits( office.getBusy(), "Bought Park Office Part", Progression.getLevel() );
									}

									// Marked purchased before the request is queued, so a second
									// selection in the same session does not charge again.
									office.purchased = true;
									final MayhemClient session = ScriptQueue.getSession();
									final String name = office.label;
									final StringResult response = new StringResult();
									final OneTimePurchaseRequest request = new OneTimePurchaseRequest( session, name );
									response.setCallback( request );
									ScriptQueue.enqueue( "PurchaseParkOffice", response, request );
								}
								else
								{
									// A voucher purchase consumes one voucher and sends no
									// purchase request.
									office.useVoucher();
								}
							}

							// The office's subObjects key is translated to a slot index on the
							// current floor and applied to the park office.
							final int theme = TileBoard.findIndex( currentFloor, office.subObjects );
							GameMap.parkOffice.setSlot( currentFloor, theme );
							String floorName = "";
							String themeName = "";

							// Analytics labels only: floors 0 to 4 and themes 1 to 3 get names,
							// other values leave them empty.
							switch ( currentFloor )
							{
								case 0:
									floorName = "West Wing";
									break;
								case 1:
									floorName = "East Wing";
									break;
								case 2:
									floorName = "Ground Floor";
									break;
								case 3:
									floorName = "First Floor";
									break;
								case 4:
									floorName = "Second Floor";
									break;
								default:
									break;
							}

							switch ( theme )
							{
								case 1:
									themeName = "Doll House";
									break;
								case 2:
									themeName = "Taj";
									break;
								case 3:
									themeName = "Castle";
									break;
								default:
									break;
							}

							PMiPSP.EventCustom( 1445, 15, floorName, 15, themeName );
							TileBoard.sendState();
							SoundManager.loadSlot( 96 );
						}
						else
						{
							allowed = false;
						}

						handled = allowed;
					}
					break;
				// Dismissal needs no action but counts as handled, so the state is popped below.
				case 4:
					handled = true;
					break;
				case 5:
				{
					final int row = screen.getCurrentTab();
					final int column = screen.getFocusedIndex();
					final Entity item = screen.getEntry( row, column ).item;

					// Items tied to quest 37 get their own message; otherwise the message depends
					// on edit mode.
					if ( item.terrainTiles != null && item.terrainTiles.questId == 37 )
					{
						DialogQueue.showDialog( StringTable.getString( 720905 ), StringTable.getString( 720934 ), null, 0, -1, false, false );
						break;
					}

					if ( inEditMode )
					{
						DialogQueue.showDialog( StringTable.getString( 720920 ), StringTable.getString( 720934 ), null, 0, -1, false, false );
						break;
					}

					DialogQueue.showDialog( StringTable.getString( 720921 ), StringTable.getString( 720934 ), null, 0, -1, false, false );
					break;
				}
				default:
					break;
			}

			// A handled event leaves the panel's game state, except in office mode (15), which
			// stays.
			if ( handled && StateInGame.getCurrentState() != 15 )
			{
				StateInGame.popState();
			}
		}

		return handled;
	}

	public static Stall findBuildingByKey( int key )
	{
		for (int i = 0; i < buildings.length; i++ )
		{
			if (buildings[ i ].subObjects == key)
			{
				return buildings[ i ];
			}
		}

		return null;
	}

	public static void release()
	{
		// Disposes only while a park scene is active and leaves screen set, unlike unload.
		if ( isParkScene() )
		{
			screen.dispose();
		}
	}

	/* Recomputes the state of every item that is not already unlocked. */
	public static void refreshPlacement( )
	{
		// Items already at 0 are skipped, so an unlocked item never relocks; -1 forces stateOf
		// past its early return. Signs are not included.
		for (int i = 0; i < wings.length; i++ )
		{
			if (wings[ i ].pendingState != 0)
			{
				wings[ i ].pendingState = -1;
				wings[ i ].pendingState = stateOf( wings[ i ] );
			}
		}

		for (int i = 0; i < floorParts.length; i++ )
		{
			if (floorParts[ i ].pendingState != 0)
			{
				floorParts[ i ].pendingState = -1;
				floorParts[ i ].pendingState = stateOf( floorParts[ i ] );
			}
		}

		for (int i = 0; i < decorations.length; i++ )
		{
			if (decorations[ i ].pendingState != 0)
			{
				decorations[ i ].pendingState = -1;
				decorations[ i ].pendingState = stateOf( decorations[ i ] );
			}
		}

		for (int i = 0; i < parkOffices.length; i++ )
		{
			if (parkOffices[ i ].pendingState != 0)
			{
				parkOffices[ i ].pendingState = -1;
				parkOffices[ i ].pendingState = stateOf( parkOffices[ i ] );
			}
		}

		for (int i = 0; i < buildings.length; i++ )
		{
			if (buildings[ i ].pendingState != 0)
			{
				buildings[ i ].pendingState = -1;
				buildings[ i ].pendingState = stateOf( buildings[ i ] );
			}
		}
	}

	public static void closeAds()
	{
		// Relies on render having created the controller.
		cacheHolder.hide();
	}

	/**
	 * Tutorial helper: points the arrow at the row-0 entry with key 404. When the entry is first in
	 * the row, or missing, no arrow is shown and the tutorial jobs are refreshed instead. The other
	 * pointAtItem methods work the same way for their row and key.
	 */
	public static void pointAtItem404()
	{
		// Scans row 0 and stops at the first entry with key 404; a match at index 0 counts as
		// found but sets no target, so the jobs are refreshed instead of an arrow being shown.
		boolean success = false;
		final int itemCount = screen.getList( 0 ).getItemCount();

		SceneNode target = null;

		for ( int i = 0; i < itemCount; i++ )
		{
			if ( screen.getEntry( 0, i ).item.subObjects == 404 )
			{
				if ( i == 0 )
				{
					success = true;
				}
				else
				{
					target = screen.getEntry( 0, i );
					success = true;
				}
			}

			if ( success )
			{
				break;
			}
		}

		if ( success && target != null )
		{
			target.showArrow( PointerArrow.TYPE_TOP );
		}
		else
		{
			ActionScheduler.refreshJobs();
		}
	}

	public static void pointAtItem470()
	{
		boolean success = false;
		final int itemCount = screen.getList( 0 ).getItemCount();

		SceneNode target = null;

		for ( int i = 0; i < itemCount; i++ )
		{
			if ( screen.getEntry( 0, i ).item.subObjects == 470 )
			{
				if ( i == 0 )
				{
					success = true;
				}
				else
				{
					target = screen.getEntry( 0, i );
					success = true;
				}
			}

			if ( success )
			{
				break;
			}
		}

		if ( success && target != null )
		{
			target.showArrow( PointerArrow.TYPE_TOP );
		}
		else
		{
			ActionScheduler.refreshJobs();
		}
	}

	public static void openSecondTab()
	{
		// Points at the second tab button until that tab is current, after which the tutorial jobs
		// move on; openPrimaryTab does the same for tab 0.
		if ( screen.getCurrentTab() != 1 )
		{
			( (SceneNode) screen.tabButtons.get( 1 ) ).showArrow( PointerArrow.TYPE_TOP );
		}
		else
		{
			ActionScheduler.refreshJobs();
		}
	}

	public static void openPrimaryTab()
	{
		if ( screen.getCurrentTab() != 0 )
		{
			( (SceneNode) screen.tabButtons.get( 0 ) ).showArrow( PointerArrow.TYPE_TOP );
		}
		else
		{
			ActionScheduler.refreshJobs();
		}
	}

	public static void pointAtItem533()
	{
		boolean success = false;
		// Same scan as pointAtItem404, on row 1 with key 533.
		final int itemCount = screen.getList( 1 ).getItemCount();

		SceneNode target = null;

		for ( int i = 0; i < itemCount; i++ )
		{
			if ( screen.getEntry( 1, i ).item.subObjects == 533 )
			{
				if ( i == 0 )
				{
					success = true;
				}
				else
				{
					target = screen.getEntry( 1, i );
					success = true;
				}
			}

			if ( success )
			{
				break;
			}
		}

		if ( success && target != null )
		{
			target.showArrow( PointerArrow.TYPE_TOP );
		}
		else
		{
			ActionScheduler.refreshJobs();
		}
	}

	public static void showPanel( )
	{
		// Points the tutorial arrow at the panel's buy button.
		screen.buyButton.showArrow( PointerArrow.TYPE_TOP, true );
	}

	public static void pointAtItem252()
	{
		boolean success = false;
		// Same scan on row 3, the office tab, with key 252.
		final int itemCount = screen.getList( 3 ).getItemCount();

		SceneNode target = null;

		for ( int i = 0; i < itemCount; i++ )
		{
			if ( screen.getEntry( 3, i ).item.subObjects == 252 )
			{
				if ( i == 0 )
				{
					success = true;
				}
				else
				{
					target = screen.getEntry( 3, i );
					success = true;
				}
			}

			if ( success )
			{
				break;
			}
		}

		if ( success && target != null )
		{
			target.showArrow( PointerArrow.TYPE_TOP );
		}
		else
		{
			ActionScheduler.refreshJobs();
		}
	}

	private static boolean hasRequiredFlags( )
	{
		// Uses the selected ride slot's width to pick one progression bit per tab.
		final Structure currentStructure = GameMap.getRideSlotById( GameMap.getSelectedRideSlotId() );
		boolean t7;

		if ( screen.getCurrentTab() == 0 )
		{
			// Tab 0 tests spareCounterM: bit 512 for width 4, 4194304 for width 6 and 16777216 for
			// width 16, e.g. width 6 with bit 4194304 set gives true; any other width gives false.
			t7 = ( currentStructure.getWidth() == 4 && ( Progression.spareCounterM & 512 ) != 0 ) || ( currentStructure.getWidth() == 6 && ( Progression.spareCounterM & 4194304 ) != 0 ) || ( currentStructure.getWidth() == 16 && ( Progression.spareCounterM & 16777216 ) != 0 );
		}
		else
		{
			// Tab 1 tests spareCounterN the same way with bits 256, 2097152 and 8388608; tab 4
			// uses canAdvance, and any other tab gives false.
			t7 = screen.getCurrentTab() == 1 ? ( currentStructure.getWidth() == 4 && ( Progression.spareCounterN & 256 ) != 0 ) || ( currentStructure.getWidth() == 6 && ( Progression.spareCounterN & 2097152 ) != 0 ) || ( currentStructure.getWidth() == 16 && ( Progression.spareCounterN & 8388608 ) != 0 ) : screen.getCurrentTab() == 4 && Progression.canAdvance;
		}

		return t7;
	}

	private static boolean isParkScene()
	{
		// The same four states that render's switch fills the panel for.
		return StateInGame.getCurrentState( ) == 2 || StateInGame.getCurrentState( ) == 12 || StateInGame.getCurrentState( ) == 15
		|| StateInGame.getCurrentState( ) == 17;
	}
}
