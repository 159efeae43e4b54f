package large.dk.progressivemedia.skeleton.dialog;

import large.dk.progressivemedia.engine.ads.AdController;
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
import large.dk.progressivemedia.skeleton.button.ButtonEvent;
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
import large.dk.progressivemedia.skeleton.game.building.OfficeLayout;
import large.dk.progressivemedia.skeleton.game.building.RideBuilding;
import large.dk.progressivemedia.skeleton.game.building.StallBuilding;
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
import large.dk.progressivemedia.skeleton.requests.SessionClient;
import large.dk.progressivemedia.skeleton.sound.SoundManager;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;
import large.dk.progressivemedia.skeleton.tutorial.TutorialScript;

/* Item kinds used by the lookups: 1 wings, 2 floor parts, 4 buildings, 5 decorations, 6 park offices. */
public final class ParkManager
{
	/**
	 * Wings, floor parts, signs, decorations, offices and buildings as loaded, in file order. The
	 * lookups by tag, name and key search these arrays, and a [kind, index] pair from
	 * lookupIndices indexes into them.
	 */
	public static BuildingData	wings[];
	public static Path			floorParts[];
	public static Kiosk			signs[];
	public static Gate			decorations[];
	public static Bench			parkOffices[];
	public static Stall		buildings[];

	/* Copies of the lists above that get sorted for display. allItems holds the wings followed by the floor parts. */
	public static Ride	allItems[];
	public static Kiosk		allSigns[];
	public static Gate	decorationSlots[];
	public static Bench		allOffices[];
	public static Stall	allBuildings[];

	public static ItemPanel		screen;

	/**
	 * When true, the next render recomputes the preselected entries from the sorted lists.
	 * loadData and unload set it.
	 */
	private static boolean		needsRebuild;

	/**
	 * Preselected entry per panel row. Only slots 0 and 2 are written here.
	 */
	private static int			selectedIndices[]				=
																{
																	0, 0, 0, 0, 0
																};
	/**
	 * The office floor whose parts are listed in state 15. The processAction floor names use 0 to
	 * 4, and -1 means none.
	 */
	public static int			currentFloor					= -1;

	private static int			dataPos							= 0;

	private static boolean		busy							= false;

	private static boolean		paused							= false;
	private static boolean		dirty							= false;
	private static boolean		loading							= false;
	public static boolean		inEditMode						= false;
	private static int			pendingId						= -1;

	private static AdController			cacheHolder						= null;

	/**
	 * Returns the index of the first item of the given kind whose tag matches, or -1. Kind 3
	 * (signs) and any unknown kind always give -1.
	 */
	private static int indexOfTag( int kind, int id )
	{
		switch (kind)
		{
			case 1:
				for (int i = 0; i < wings.length; i++ )
				{
					if (wings[ i ].tag == id)
					{
						return i;
					}
				}
				break;
			case 2:
				for (int i = 0; i < floorParts.length; i++ )
				{
					if (floorParts[ i ].tag == id)
					{
						return i;
					}
				}
				break;
			case 4:
				for (int i = 0; i < buildings.length; i++ )
				{
					if (buildings[ i ].tag == id)
					{
						return i;
					}
				}
				break;
			case 5:
				for (int i = 0; i < decorations.length; i++ )
				{
					if (decorations[ i ].tag == id)
					{
						return i;
					}
				}
				break;
			case 6:
				for (int i = 0; i < parkOffices.length; i++ )
				{
					if (parkOffices[ i ].tag == id)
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
	 * a null label, and calling equals on it throws.
	 */
	public static int indexOfName( int kind, String name )
	{
		switch (kind)
		{
			case 1:
				for (int t2 = 0; t2 < wings.length; t2++)
				{
					if (wings[ t2 ].label.equals( name ))
					{
						return t2;
					}
				}

				break;
			case 2:
				for (int t2 = 0; t2 < floorParts.length; t2++)
				{
					if (floorParts[ t2 ].label.equals( name ))
					{
						return t2;
					}
				}

				break;
			case 4:
				for (int t2 = 0; t2 < buildings.length; t2++)
				{
					if (buildings[ t2 ].label.equals( name ))
					{
						return t2;
					}
				}

				break;
			case 5:
				for (int t2 = 0; t2 < decorations.length; t2++)
				{
					if (decorations[ t2 ].label.equals( name ))
					{
						return t2;
					}
				}

				break;
			case 6:
				for (int t2 = 0; t2 < parkOffices.length; t2++)
				{
					if (parkOffices[ t2 ].label.equals( name ))
					{
						return t2;
					}
				}

				break;
		}

		return -1;
	}

	/**
	 * Matches by reference, not by equality. A miss gives -1 for every kind, including the
	 * branches that fall through to the final return.
	 */
	public static int indexOfObject( int kind, Entity object )
	{
		if (kind == 2)
		{
			for (int t2 = 0; t2 < floorParts.length; t2++)
			{
				if (floorParts[ t2 ] == object)
				{
					return t2;
				}
			}
		}
		else if (kind == 1)
		{
			for (int t2 = 0; t2 < wings.length; t2++)
			{
				if (wings[ t2 ] == object)
				{
					return t2;
				}
			}

			return -1;
		}
		else if (kind == 5)
		{
			for (int t2 = 0; t2 < decorations.length; t2++)
			{
				if (decorations[ t2 ] == object)
				{
					return t2;
				}
			}

			return -1;
		}
		else if (kind == 6)
		{
			for (int t2 = 0; t2 < parkOffices.length; t2++)
			{
				if (parkOffices[ t2 ] == object)
				{
					return t2;
				}
			}

			return -1;
		}
		else if (kind == 4)
		{
			for (int t2 = 0; t2 < buildings.length; t2++)
			{
				if (buildings[ t2 ] == object)
				{
					return t2;
				}
			}
		}

		return -1;
	}

	/**
	 * Gives the display state of an item whose stateCode is -1 (refreshPlacement sets it so before
	 * calling). Any other stored code is returned unchanged.
	 */
	private static int stateOf( Entity item )
	{
		// Side effect: each unlock here goes through buyItem with silent false, so it sends an
		// UnlockEntities request. updateSort calls this for every office comparison, so sorting
		// can trigger those requests.
		int t2 = 0;

		if ( item.stateCode != -1 )
		{
			t2 = item.stateCode;
		}
		else if ( item.questId == 0 && item.durationMs == 0 && item.getQueued() == 0 && item.getBusy() != 0 )
		{
			buyItem( item, false, false );
		}
		else if ( item.quest == null )
		{
			t2 = item.stateCode;
		}
		else if ( item.quest.isVerified() )
		{
			if ( item.quest.isAvailable() )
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
			t2 = 1;
		}

		return t2;
	}

	/**
	 * Searches wings, floor parts, decorations and offices, in that order, and returns the first
	 * tag match. Buildings and signs are not searched, so their tags give null.
	 */
	public static Entity findByTag( int tag )
	{
		for (int t6 = 0; t6 < wings.length; t6++ )
		{
			if (wings[ t6 ].tag == tag)
			{
				return wings[ t6 ];
			}
		}

		for (int t5 = 0; t5 < floorParts.length; t5++ )
		{
			if (floorParts[ t5 ].tag == tag)
			{
				return floorParts[ t5 ];
			}
		}

		for (int t4 = 0; t4 < decorations.length; t4++ )
		{
			if (decorations[ t4 ].tag == tag)
			{
				return decorations[ t4 ];
			}
		}

		for (int t1 = 0; t1 < parkOffices.length; t1++ )
		{
			if (parkOffices[ t1 ].tag == tag)
			{
				return parkOffices[ t1 ];
			}
		}

		return null;
	}

	/* Resolves a [kind, index] pair to the item. */
	private static Entity itemFromRef( int ref[] )
	{
		Entity item;

		// Any kind other than 1, 2, 4, 5 or 6 yields null. An index out of range for that kind's
		// array throws.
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

	/**
	 * Unlocks an item by setting stateCode to 0. It acts only while the code is non-zero, so
	 * calling it again for the same item sends no second request and shows no second dialog.
	 */
	public static DialogView buyItem( Entity item, boolean silent, boolean showDialog )
	{
		ProgressWidget panel = null;

		if ( item != null && item.stateCode != 0 )
		{
			item.stateCode = 0;

			// Reports the unlock to the server with the item's label and the current capacity for
			// its type. getCapacity gives -1 for types other than 1, 2, 5 and 6.
			if ( !silent )
			{
				final SessionClient session = ScriptQueue.getSession();
				final String name = item.label;
				final String capacity = "" + getCapacity( item.getType() );
				final StringResult response = new StringResult();
				final QAwardTask awardTask = new QAwardTask( session, name, capacity );
				response.setCallback( awardTask );
				ScriptQueue.enqueue( "UnlockEntities", response, awardTask );
			}

			// The unlock dialog is skipped during the tutorial, while quests are being flushed,
			// and for items that cannot be placed.
			if ( showDialog && !TutorialScript.enabled && !StateInGame.flushingQuests && item.placeable )
			{
				CommonUtils.replaceFirstPlaceholder( StringTable.getString( 720961 ), StringTable.getString( item.nameId ) );
				panel = new ProgressWidget( item.cacheId, false, StringTable.getString( item.nameId ), StringTable.getString( item.descId ), 0, true );
				DialogQueue.enqueue( panel );
			}
		}

		// The open panel is refreshed even when nothing changed, so it matches the current states.
		if ( isParkScene() )
		{
			screen.refresh();
		}

		return panel;
	}

	/**
	 * Builds every item list from one flat int resource. Each record is read field by field, in a
	 * fixed order, through the shared cursor dataPos. Adding, removing or reordering a read shifts
	 * every later field and every later list, so the order must match the resource exactly.
	 * Nothing happens once wings is set; unload clears it so the next call reloads.
	 */
	public static void loadData( )
	{
		if (wings == null)
		{
			int data[] = ResourceReader.readIntArray( (short) -11931 );
			dataPos = 0;
			int wingCount = data[ dataPos++ ];
			wings = new BuildingData[ wingCount ];
			int width = 0;
			int height = 0;
			for (int i = 0; i < wingCount; i++ )
			{
				BuildingData outer = new BuildingData();
				outer.tag = data[ dataPos++ ];
				outer.typeId = data[ dataPos++ ];
				outer.subType = data[ dataPos++ ];
				outer.icon = data[ dataPos++ ];
				outer.setQueued( data[ dataPos++ ] );
				outer.setBusy( data[ dataPos++ ] );
				outer.queueCapacity = data[ dataPos++ ];
				outer.capacity = data[ dataPos++ ];
				outer.durationMs = data[ dataPos++ ];
				outer.rateA = data[ dataPos++ ];
				outer.rateB = data[ dataPos++ ];
				outer.rateC = data[ dataPos++ ];
				outer.rateD = data[ dataPos++ ];
				outer.flagBits = data[ dataPos++ ];
				outer.questId = data[ dataPos++ ];
				// The quest reference is stored as a short, so a value of 65535 in the data
				// becomes -1, meaning no quest.
				outer.questRef = (short) data[ dataPos++ ];

				if ( outer.questRef != -1 )
				{
					outer.quest = QuestManager.findQuestById( outer.questRef );
					QuestManager.activateQuest(outer.quest,false);
				}

				// The field is skipped but the cursor still advances, keeping the following fields
				// aligned.
				dataPos++; // unused field
				outer.placeable = data[ dataPos++ ] == 1;
				outer.footprint.width = data[ dataPos++ ];
				outer.footprint.height = data[ dataPos++ ];
				outer.category = data[ dataPos++ ];
				outer.stageCounts[ 0 ] = data[ dataPos++ ];
				outer.stageCounts[ 1 ] = data[ dataPos++ ];
				outer.stageCounts[ 2 ] = data[ dataPos++ ];
				outer.stageCounts[ 3 ] = data[ dataPos++ ];
				outer.levelCounts[ 0 ] = data[ dataPos++ ];
				outer.levelCounts[ 1 ] = data[ dataPos++ ];
				outer.levelCounts[ 2 ] = data[ dataPos++ ];
				outer.levelCounts[ 3 ] = data[ dataPos++ ];
				outer.slotMasks[ 0 ] = data[ dataPos++ ];
				outer.slotMasks[ 1 ] = data[ dataPos++ ];
				outer.slotMasks[ 2 ] = data[ dataPos++ ];
				outer.slotMasks[ 3 ] = data[ dataPos++ ];
				outer.costA = data[ dataPos++ ];
				outer.costB = data[ dataPos++ ];
				outer.timer  = data[ dataPos++ ];
				// The stored timer value is read to advance the cursor and then dropped, so every
				// wing starts with a zero timer.
				outer.timer = 0;
				outer.durationSec = data[ dataPos++ ];
				// Fractional values are 16.16 fixed point: 98304 / 65536 = 1.5, and -32768 / 65536
				// = -0.5.
				outer.velocity = new Vector3( data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f );
				outer.position = new Vector3( data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f );
				outer.range = data[ dataPos++ ] / 65536.0f;
				// Each variable-length list is prefixed by its count. A count of 0 gives an empty
				// array and consumes no further entries.
				outer.linkedIds = new int[ data[ dataPos++ ] ];
				for (int j = 0; j < outer.linkedIds.length; j++ )
				{
					outer.linkedIds[ j ] = data[ dataPos++ ];
				}
				outer.slotIds = new int[ data[ dataPos++ ] ];
				for (int j = 0; j < outer.slotIds.length; j++ )
				{
					outer.slotIds[ j ] = data[ dataPos++ ];
				}
				// The offsets are stored as interleaved x,y pairs, so this list takes 2 × count
				// entries.
				outer.offsetsX = new float[ data[ dataPos++ ] ];
				outer.offsetsY = new float[ outer.offsetsX.length ];
				for (int j = 0; j < outer.offsetsX.length; j++ )
				{
					outer.offsetsX[ j ] = data[ dataPos++ ] / 65536.0f;
					outer.offsetsY[ j ] = data[ dataPos++ ] / 65536.0f;
				}
				outer.orderIndex = data[ dataPos++ ];
				outer.nameId = data[ dataPos++ ];
				outer.descId = data[ dataPos++ ];
				outer.textureId = data[ dataPos++ ];
				outer.cacheId = data[ dataPos++ ];
				outer.spawnDelay = data[ dataPos++ ];
				outer.key = data[ dataPos++ ];
				outer.sortA = data[ dataPos++ ];
				outer.sortB = data[ dataPos++ ];
				outer.weight = data[ dataPos++ ];
				outer.minLevel = data[ dataPos++ ];
				outer.maxLevel = data[ dataPos++ ];
				outer.zoneId = data[ dataPos++ ];
				outer.zoneStep = data[ dataPos++ ];
				outer.layerId = data[ dataPos++ ];
				outer.slotA = data[ dataPos++ ];
				outer.slotB = data[ dataPos++ ];
				outer.extra = data[ dataPos++ ];
				outer.sellValue = data[ dataPos++ ];
				wings[ i ] = outer;
				width = width < TextureManager.getWidth( outer.textureId ) ? TextureManager.getWidth( outer.textureId ) : width;
				height = height < TextureManager.getHeight( outer.textureId ) ? TextureManager.getHeight( outer.textureId ) : height;
			}
			int floorCount = data[ dataPos++ ];
			floorParts = new Path[ floorCount ];
			for (int i = 0; i < floorCount; i++ )
			{
				final Path outer = new Path();
				outer.tag = data[ dataPos++ ];
				outer.typeId = data[ dataPos++ ];
				outer.subType = data[ dataPos++ ];
				outer.icon = data[ dataPos++ ];
				outer.setQueued( data[ dataPos++ ] );
				outer.setBusy( data[ dataPos++ ] );
				outer.queueCapacity = data[ dataPos++ ];
				outer.capacity = data[ dataPos++ ];
				outer.durationMs = data[ dataPos++ ];
				outer.rateA = data[ dataPos++ ];
				outer.rateB = data[ dataPos++ ];
				outer.rateC = data[ dataPos++ ];
				outer.rateD = data[ dataPos++ ];
				outer.flagBits = data[ dataPos++ ];
				outer.questId = data[ dataPos++ ];
				outer.questRef = (short) data[ dataPos++ ];

				if ( outer.questRef != -1 )
				{
					outer.quest = QuestManager.findQuestById( outer.questRef );
					QuestManager.activateQuest(outer.quest,false);
				}

				dataPos++; // unused field
				outer.placeable = data[ dataPos++ ] == 1;
				outer.footprint.width = data[ dataPos++ ];
				outer.footprint.height = data[ dataPos++ ];
				outer.category = data[ dataPos++ ];
				outer.stageCounts[ 0 ] = data[ dataPos++ ];
				outer.stageCounts[ 1 ] = data[ dataPos++ ];
				outer.stageCounts[ 2 ] = data[ dataPos++ ];
				outer.stageCounts[ 3 ] = data[ dataPos++ ];
				outer.levelCounts[ 0 ] = data[ dataPos++ ];
				outer.levelCounts[ 1 ] = data[ dataPos++ ];
				outer.levelCounts[ 2 ] = data[ dataPos++ ];
				outer.levelCounts[ 3 ] = data[ dataPos++ ];
				outer.slotMasks[ 0 ] = data[ dataPos++ ];
				outer.slotMasks[ 1 ] = data[ dataPos++ ];
				outer.slotMasks[ 2 ] = data[ dataPos++ ];
				outer.slotMasks[ 3 ] = data[ dataPos++ ];
				outer.costA = data[ dataPos++ ];
				outer.costB = data[ dataPos++ ];
				// Unlike wings and buildings, floor parts keep the timer value from the data.
				outer.timer = data[ dataPos++ ];
				outer.durationSec = data[ dataPos++ ];
				outer.velocity = new Vector3( data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f );
				outer.position = new Vector3( data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f );
				outer.range = data[ dataPos++ ] / 65536.0f;
				outer.linkedIds = new int[ data[ dataPos++ ] ];
				for (int j = 0; j < outer.linkedIds.length; j++ )
				{
					outer.linkedIds[ j ] = data[ dataPos++ ];
				}
				outer.slotIds = new int[ data[ dataPos++ ] ];
				for (int j = 0; j < outer.slotIds.length; j++ )
				{
					outer.slotIds[ j ] = data[ dataPos++ ];
				}
				outer.offsetsX = new float[ data[ dataPos++ ] ];
				outer.offsetsY = new float[ outer.offsetsX.length ];
				for (int j = 0; j < outer.offsetsX.length; j++ )
				{
					outer.offsetsX[ j ] = data[ dataPos++ ] / 65536.0f;
					outer.offsetsY[ j ] = data[ dataPos++ ] / 65536.0f;
				}
				outer.orderIndex = data[ dataPos++ ];
				outer.nameId = data[ dataPos++ ];
				outer.descId = data[ dataPos++ ];
				outer.textureId = data[ dataPos++ ];
				outer.cacheId = data[ dataPos++ ];
				outer.spawnDelay = data[ dataPos++ ];
				outer.key = data[ dataPos++ ];
				// Floor records are shorter than wing records and end with a pairs list instead of
				// the level, zone and slot fields.
				outer.sortB = data[ dataPos++ ];
				outer.maxLevel = data[ dataPos++ ];
				// Each pair is an id followed by a fixed-point weight, so this list takes 2 ×
				// subLen entries.
				int subLen = data[ dataPos++ ];
				outer.pairIds = new int[ subLen ];
				outer.pairWeights = new float[ subLen ];
				for (int j = 0; j < subLen; j++ )
				{
					outer.pairIds[ j ] = data[ dataPos++ ];
					outer.pairWeights[ j ] = data[ dataPos++ ] / 65536.0f;
				}
				floorParts[ i ] = outer;
				width = width < TextureManager.getWidth( outer.textureId ) ? TextureManager.getWidth( outer.textureId ) : width;
				height = height < TextureManager.getHeight( outer.textureId ) ? TextureManager.getHeight( outer.textureId ) : height;
			}

			// The wings come first, then the floor parts. render relies on this layout when it
			// maps allItems[0] back to a running index.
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

			int l = data[ dataPos++ ];
			signs = new Kiosk[ l ];
			// The display arrays start as element-for-element copies, so sorting them leaves the
			// load-order arrays intact.
			allSigns = new Kiosk[ l ];

			for (int i = 0; i < l; i++ )
			{
				final Kiosk inner = new Kiosk();
				inner.tag = data[ dataPos++ ];
				inner.nameId = data[ dataPos++ ];
				inner.descId = data[ dataPos++ ];
				inner.typeId = data[ dataPos++ ];
				inner.subType = data[ dataPos++ ];
				inner.setQueued( data[ dataPos++ ] );
				inner.setBusy( data[ dataPos++ ] );
				inner.questId = (short) data[ dataPos++ ];
				inner.groupId = data[ dataPos++ ];
				inner.textureId = data[ dataPos++ ];
				inner.key = data[ dataPos++ ];
				inner.kindA = data[ dataPos++ ];
				inner.category = data[ dataPos++ ];
				signs[ i ] = inner;
				allSigns[ i ] = inner;
			}

			l = data[ dataPos++ ];
			decorations = new Gate[ l ];
			decorationSlots = new Gate[ l ];

			for (int i = 0; i < l; i++ )
			{
				final Gate inner = new Gate();
				inner.tag = data[ dataPos++ ];
				inner.nameId = data[ dataPos++ ];
				inner.descId = data[ dataPos++ ];
				inner.typeId = data[ dataPos++ ];
				inner.subType = data[ dataPos++ ];
				inner.rateD = data[ dataPos++ ];
				// The stored value is consumed and then cleared, so decorations start with rateD
				// 0.
				inner.rateD = 0;
				inner.flagBits = data[ dataPos++ ];
				inner.setQueued( data[ dataPos++ ] );
				inner.setBusy( data[ dataPos++ ] );
				inner.listed = data[ dataPos++ ] == 1;
				inner.textureId = data[ dataPos++ ];
				inner.cacheId = data[ dataPos++ ];
				inner.kindA = data[ dataPos++ ];
				inner.priority = data[ dataPos++ ];
				inner.key = data[ dataPos++ ];
				inner.groupId = data[ dataPos++ ];
				inner.icon = data[ dataPos++ ];
				inner.questId = (short) data[ dataPos++ ];
				inner.durationMs = data[ dataPos++ ];
				// Decorations, offices and buildings start in state 1. Wings and floors keep their
				// default state unless the branch below runs.
				inner.stateCode = 1;
				decorations[ i ] = inner;
				decorationSlots[ i ] = inner;
			}

			l = data[ dataPos++ ];
			parkOffices = new Bench[ l ];
			allOffices = new Bench[ l ];

			for (int i = 0; i < l; i++ )
			{
				final Bench inner = new Bench();
				inner.tag = data[ dataPos++ ];
				inner.nameId = data[ dataPos++ ];
				inner.descId = data[ dataPos++ ];
				inner.setQueued( data[ dataPos++ ] );
				inner.setBusy( data[ dataPos++ ] );
				inner.questId = data[ dataPos++ ];
				inner.durationMs = data[ dataPos++ ];
				inner.groupId = data[ dataPos++ ];
				inner.textureId = data[ dataPos++ ];
				inner.cacheId = data[ dataPos++ ];
				inner.key = data[ dataPos++ ];
				inner.stateCode = 1;
				parkOffices[ i ] = inner;
				allOffices[ i ] = inner;
			}

			l = data[ dataPos++ ];
			buildings = new Stall[ l ];
			allBuildings = new Stall[ l ];

			for (int i = 0; i < l; i++ )
			{
				final Stall inner = new Stall();
				inner.tag = data[ dataPos++ ];
				inner.typeId = data[ dataPos++ ];
				inner.subType = data[ dataPos++ ];
				inner.icon = data[ dataPos++ ];
				inner.setQueued( data[ dataPos++ ] );
				inner.setBusy( data[ dataPos++ ] );
				inner.queueCapacity = data[ dataPos++ ];
				inner.capacity = data[ dataPos++ ];
				inner.durationMs = data[ dataPos++ ];
				inner.rateA = data[ dataPos++ ];
				inner.rateB = data[ dataPos++ ];
				inner.rateC = data[ dataPos++ ];
				inner.rateD = data[ dataPos++ ];
				inner.flagBits = data[ dataPos++ ];
				inner.questId = data[ dataPos++ ];
				inner.questRef = (short) data[ dataPos++ ];

				if ( inner.questRef != -1 )
				{
					inner.quest = QuestManager.findQuestById( inner.questRef );
					QuestManager.activateQuest(inner.quest,false);
				}

				dataPos++; // unused field
				inner.placeable = data[ dataPos++ ] == 1;
				inner.footprint.width = data[ dataPos++ ];
				inner.footprint.height = data[ dataPos++ ];
				inner.category = data[ dataPos++ ];
				inner.stageCounts[ 0 ] = data[ dataPos++ ];
				inner.stageCounts[ 1 ] = data[ dataPos++ ];
				inner.stageCounts[ 2 ] = data[ dataPos++ ];
				inner.stageCounts[ 3 ] = data[ dataPos++ ];
				inner.levelCounts[ 0 ] = data[ dataPos++ ];
				inner.levelCounts[ 1 ] = data[ dataPos++ ];
				inner.levelCounts[ 2 ] = data[ dataPos++ ];
				inner.levelCounts[ 3 ] = data[ dataPos++ ];
				inner.slotMasks[ 0 ] = data[ dataPos++ ];
				inner.slotMasks[ 1 ] = data[ dataPos++ ];
				inner.slotMasks[ 2 ] = data[ dataPos++ ];
				inner.slotMasks[ 3 ] = data[ dataPos++ ];
				inner.costA = data[ dataPos++ ];
				inner.costB = data[ dataPos++ ];
				inner.timer  = data[ dataPos++ ];
				inner.timer = 0;
				inner.durationSec = data[ dataPos++ ];
				inner.velocity = new Vector3( data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f );
				inner.position = new Vector3( data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f, data[ dataPos++ ] / 65536.0f );
				inner.range = data[ dataPos++ ] / 65536.0f;
				inner.linkedIds = new int[ data[ dataPos++ ] ];
				for (int j = 0; j < inner.linkedIds.length; j++ )
				{
					inner.linkedIds[ j ] = data[ dataPos++ ];
				}
				inner.slotIds = new int[ data[ dataPos++ ] ];
				for (int j = 0; j < inner.slotIds.length; j++ )
				{
					inner.slotIds[ j ] = data[ dataPos++ ];
				}
				inner.offsetsX = new float[ data[ dataPos++ ] ];
				inner.offsetsY = new float[ inner.offsetsX.length ];
				for (int j = 0; j < inner.offsetsX.length; j++ )
				{
					inner.offsetsX[ j ] = data[ dataPos++ ] / 65536.0f;
					inner.offsetsY[ j ] = data[ dataPos++ ] / 65536.0f;
				}
				inner.orderIndex = data[ dataPos++ ];
				inner.nameId = data[ dataPos++ ];
				inner.descId = data[ dataPos++ ];
				inner.sortA = data[ dataPos++ ];
				inner.sortB = data[ dataPos++ ];
				inner.textureId = data[ dataPos++ ];
				inner.cacheId = data[ dataPos++ ];
				inner.spawnDelay = data[ dataPos++ ];
				inner.key = data[ dataPos++ ];
				inner.maxLevel = (short) data[ dataPos++ ];
				inner.minLevel = (short) data[ dataPos++ ];
				inner.zoneId = (short) data[ dataPos++ ];
				inner.multiplier = data[ dataPos++ ] / 65536.0f;
				inner.bonus = data[ dataPos++ ];
				inner.stateCode = 1;
				buildings[ i ] = inner;
				allBuildings[ i ] = inner;
			}

			// On a continued game, wings and floors are reset to state 1 and signs are unlocked.
			// refreshPlacement later recomputes the wings and floors.
			if ( !TutorialScript.tutorialOn )
			{
				for (int i = 0; i < wings.length; i++ )
				{
					wings[ i ].stateCode = 1;
				}

				for (int i = 0; i < floorParts.length; i++ )
				{
					floorParts[ i ].stateCode = 1;
				}

				for (int i = 0; i < decorations.length; i++ )
				{
					final Quest quest = decorations[ i ].questId == -1 ? null : QuestManager.findQuestById( decorations[ i ].questId );

					if (quest != null)
					{
						// A quest in state 3 is dropped, which unlocks the item through the null
						// check below. Quests that are not done are reactivated.
						if (quest.getState() == 3)
						{
							decorations[ i ].quest = null;
						}
						else
						{
							decorations[ i ].quest = quest;

							if (!quest.isDone())
							{
								QuestManager.activateQuest(quest,false);
							}
						}
					}

					if (decorations[ i ].quest == null)
					{
						decorations[ i ].stateCode = 0;
					}
				}

				for (int i = 0; i < signs.length; i++ )
				{
					signs[ i ].stateCode = 0;
				}

				for (int i = 0; i < parkOffices.length; i++ )
				{
					final Quest quest = parkOffices[ i ].questId == -1 ? null : QuestManager.findQuestById( parkOffices[ i ].questId );

					if (quest != null)
					{
						if (quest.getState() == 3)
						{
							parkOffices[ i ].quest = null;
						}
						else
						{
							parkOffices[ i ].quest = quest;

							if (!quest.isDone())
							{
								QuestManager.activateQuest(quest,false);
							}
						}
					}

					if (parkOffices[ i ].quest == null)
					{
						parkOffices[ i ].stateCode = 0;
					}
				}
			}

			// The display lists must be sorted before the panel is built, because render
			// preselects from their first elements.
			updateSort( true );
			needsRebuild = true;
			// The panel is 75% of the design width and 80% of the design height. For example, 1024
			// × 768 gives 768 × 614.
			screen = new ItemPanel( (int) ( TextRenderer.designWidth * 0.75f ), (int) ( TextRenderer.designHeight * 0.80f ) );
			screen.addButton( GameScreen.panelId( 16 ) );
			screen.addButton( GameScreen.panelId( 20 ) );
			screen.addButton( GameScreen.panelId( 21 ) );
			screen.addButton( GameScreen.panelId( 12 ) );
			screen.addButton( GameScreen.panelId( 22 ) );
		}
	}

	/**
	 * Marks an office as purchased by label. It assumes the name resolves to an office:
	 * lookupIndices checks offices first, but a name found under another kind would still index
	 * parkOffices with that kind's index.
	 */
	public static void unlockByName( String name )
	{
		final int t2[] = lookupIndices( name );

		if (t2 != null)
		{
			final int i = t2[ 1 ];
			parkOffices[ i ].purchased = true;
		}
	}

	/**
	 * Applies server data to the wing with the same tag. An unknown tag is ignored.
	 */
	public static void updateWing( ParkUpdate updateInfo )
	{
		final int idx = indexOfTag( 1, updateInfo.tag );

		if ( idx != -1 )
		{
			final BuildingData i0 = wings[ idx ];
			i0.label = updateInfo.name;
			i0.icon = updateInfo.icon;
			i0.setQueued( updateInfo.queueCount );
			i0.setBusy( updateInfo.busyCount );
			i0.queueCapacity = updateInfo.maxQueue;
			i0.capacity = updateInfo.capacity;
			i0.durationMs = updateInfo.durationMs;
			i0.rateA = updateInfo.rateA;
			i0.rateB = updateInfo.rateC;
			i0.rateC = updateInfo.rateD;
			i0.rateD = updateInfo.rateE;
			i0.questId = updateInfo.questId;
			i0.flagBits = updateInfo.flagBits;
			i0.sortA = updateInfo.sortOrder;
			i0.sortB = updateInfo.sortKey;
			i0.footprint.width = updateInfo.size.width;
			i0.footprint.height = updateInfo.size.height;
			i0.category = updateInfo.category;
			i0.extra = updateInfo.extra;
			i0.stageCounts = updateInfo.stageCounts;
			i0.levelCounts = updateInfo.levelCounts;
			i0.costA = updateInfo.costA;
			i0.costB = updateInfo.costB;
			i0.timer  = 0;
			i0.durationSec = updateInfo.durationSec;
			i0.weight = updateInfo.weight;
			i0.placeable = updateInfo.locked ? false : true;
			i0.orderIndex = updateInfo.orderIndex;
			i0.sellValue= updateInfo.sellValue;

			// A quest is created from the new id only when the item had no quest reference from
			// the data, or when the update asks to override it. A quest id of 0 or less never
			// creates one.
			if ((i0.questRef == -1 || updateInfo.overrideQuest) && i0.questId > 0)
			{
				i0.quest = QuestManager.createQuest( i0.questId, false );
			}
		}
	}

	/* Sorts the combined lists by order index, the offices by free cost and state, and the buildings by order index. */
	public static void updateSort( boolean sortCategories )
	{
		sortByOrder( allItems );

		sortByOrder( decorationSlots );

		final Bench officeItems[] = allOffices;

		// First by queued cost, descending. The stable sort by state that follows then groups the
		// offices by ascending state, keeping the cost order inside each group. For example, the
		// states 1,0,1 with costs 5,3,9 end as (0,3), (1,9), (1,5).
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

		for (int i = 1, c = 1; c != 0; i++ )
		{
			c = 0;

			for (int j = 0; j < officeItems.length - i; j++ )
			{
				// stateOf is called here, so offices with a stored code of -1 may be unlocked
				// during the sort.
				if (stateOf( officeItems[ j ] ) > stateOf( officeItems[ j + 1 ] ))
				{
					final Bench temp2 = officeItems[ j ];
					officeItems[ j ] = officeItems[ j + 1 ];
					officeItems[ j + 1 ] = temp2;
					c = 1;
				}
			}
		}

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
		boolean goodToBuy = false;

		if ( !item.isAvailable() )
		{
			DialogQueue.showPanel( CommonUtils.replaceFirstPlaceholder( StringTable.getString( 720948 ), "" + item.durationMs ), StringTable.getString( 720897 ), item, 17, 0, true, true );
		}
		else
		{
			// With takeMoney false (paying with a voucher), only availability is checked.
			if (takeMoney)
			{
				if ( Progression.getXpPoints( true ) < item.getQueued() && Progression.getMoneyPoints( true ) < item.getBusy() && !item.purchased )
				{
					DialogQueue.showPanelLater( StringTable.getString( 720951 ), StringTable.getString( 720934 ), new MutableInt( item.getQueued() - Progression.getXpPoints( true ) ), 0, true, 85 );
					return goodToBuy;
				}
				if ( Progression.getMoneyPoints( true ) < item.getBusy() && !item.purchased )
				{
					DialogQueue.showAmountPanel( StringTable.getString( 720949 ), StringTable.getString( 720952 ), new MutableInt( item.getBusy() - Progression.getMoneyPoints( true ) ), 0, true, 85 );
					return goodToBuy;
				}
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

	/**
	 * Type codes 1, 2, 5 and 6 each map to their own builder's value. Any other code gives -1.
	 */
	public static int getCapacity( int type )
	{
		final int val;

		switch ( type )
		{
			case 1:
				val = RideBuilding.getSquareLength();
				break;
			case 2:
				val = TileBoard.getSquareLength();
				break;
			case 5:
				val = ThemeBuilding.getOfficeId();
				break;
			case 6:
				val = EffectHolder.bubbleSize();
				break;
			default:
				val = -1;
		}

		return val;
	}

	public static Entity findByName( String name )
	{
		final int req[] = lookupIndices( name );
		return req != null ? itemFromRef( req ) : null;
	}

	/**
	 * Clears the lists and the panel state so that loadData rebuilds them. The ad controller is
	 * kept for reuse.
	 */
	public static void unload( )
	{
		wings = null;
		floorParts = null;
		signs = null;
		decorations = null;
		parkOffices = null;
		allItems = null;
		allSigns = null;
		decorationSlots = null;
		allOffices = null;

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
		final int idx = indexOfTag( 2, updateInfo.tag );

		if ( idx != -1 )
		{
			final Path i0 = floorParts[ idx ];
			i0.label = updateInfo.name;
			i0.icon = updateInfo.icon;
			i0.setQueued( updateInfo.queueCount );
			i0.setBusy( updateInfo.busyCount );
			i0.sortA = updateInfo.sortIndex;
			i0.durationMs = updateInfo.durationMs;
			i0.rateA = updateInfo.rateA;
			i0.rateB = updateInfo.rateC;
			i0.capacity = updateInfo.capacity;
			i0.rateC = updateInfo.rateD;
			i0.rateD = updateInfo.rateE;
			i0.flagBits = updateInfo.flagBits;
			i0.stageCounts = updateInfo.stageCounts;
			i0.levelCounts = updateInfo.levelCounts;
			i0.costA = updateInfo.costA;
			i0.costB = updateInfo.costB;
			i0.timer = updateInfo.altRate;
			i0.durationSec = updateInfo.durationSec;
			i0.category = updateInfo.category;
			i0.sortB = updateInfo.sortOrder;
			i0.footprint.width = updateInfo.size.width;
			i0.footprint.height = updateInfo.size.height;
			i0.queueCapacity = updateInfo.maxQueue;
			i0.questId = updateInfo.questId;
			i0.placeable = !updateInfo.locked;
			i0.orderIndex = updateInfo.orderIndex;

			if ((i0.questRef == -1 || updateInfo.overrideQuest) && i0.questId > 0)
			{
				i0.quest = QuestManager.createQuest( i0.questId, false );
			}
		}
	}

	public static BuildingData findWingByKey( int key )
	{
		for (int i = 0; i < wings.length; i++ )
		{
			if (wings[ i ].key == key)
			{
				return wings[ i ];
			}
		}

		return null;
	}

	/**
	 * Opens the item panel for the current game state. The game is paused only on the first call,
	 * before loading is set, so that close can resume it.
	 */
	public static void render( )
	{
		if (!loading)
		{
			GameMain.pause();
		}

		AdManager.hideAll();

		// The ad controller is created once and only shown again on later opens.
		if (cacheHolder == null)
		{
			cacheHolder = new AdController( 6 );
			cacheHolder.requestAd(0, CodeTable.getCode( CodeTable.SLOT_4 ));
		}
		else
		{
			cacheHolder.show();
		}

		busy = false;
		loading = true;

		// a0 counts across wings and then floor parts, matching the allItems layout. For example,
		// with 3 wings, if allItems[0] is floorParts[1], slot 0 becomes 4.
		if (needsRebuild)
		{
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

		// States are recomputed before sorting, so the office order reflects current unlocks.
		refreshPlacement();
		updateSort( false );

		// look up the names once so the strings are loaded
		for (int i = 0; i < wings.length; i++ )
		{
			StringTable.getString( wings[ i ].nameId );
		}

		for (int i = 0; i < floorParts.length; i++ )
		{
			StringTable.getString( floorParts[ i ].nameId );
		}

		for (int i = 0; i < decorations.length; i++ )
		{
			StringTable.getString( decorations[ i ].nameId );
		}

		for (int i = 0; i < parkOffices.length; i++ )
		{
			StringTable.getString( parkOffices[ i ].nameId );
		}

		if (StateInGame.getCurrentState( ) != 15)
		{
			GameScreen.switchPanel( 1, -1 );
		}

		switch ( StateInGame.getCurrentState() )
		{
			case 2:
			{
				screen.flushImages();
				// Wings, floors and buildings are listed only if their typeId equals the selected
				// slot's width and they are placeable. Wings go in row 0 and other rides in row 1.
				final Structure structure = GameMap.getRideSlotById( GameMap.getSelectedRideSlotId() );

				for (int i = 0; i < allItems.length; i++ )
				{
					if (structure.getWidth() == allItems[ i ].typeId && allItems[ i ].placeable)
					{
						final int row = allItems[ i ].getType() == 1 ? 0 : 1;
						screen.addEntry( row, allItems[ i ], false );
					}
				}

				if ( !Progression.canAdvance )
				{
					for (int i = 0; i < allBuildings.length; i++ )
					{
						if (structure.getWidth() == allBuildings[ i ].typeId && allBuildings[ i ].placeable)
						{
							screen.addEntry( 4, allBuildings[ i ], false );
						}
					}
				}

				screen.drawPreChildren();
				screen.fadeIn();
				break;
			}
			case 12:
				screen.flushImages();

				for (int i = 0; i < decorationSlots.length; i++ )
				{
					if (decorationSlots[ i ].listed)
					{
						screen.addEntry( 2, decorationSlots[ i ], false );
					}
				}

				screen.drawPreChildren();
				screen.fadeIn();
				break;
			case 15:
				screen.flushImages();

				for (int i = 0; i < allOffices.length; i++ )
				{
					// Only parts for the current floor are listed. Key 273 is always left out.
					if (allOffices[ i ].groupId == currentFloor && allOffices[ i ].key != 273)
					{
						screen.addEntry( 3, allOffices[ i ], false );
					}
				}

				screen.drawPreChildren();
				screen.fadeIn();
				break;
			case 17:
			{
				final Gate selected = ( Gate ) GameHud.scene.selectedGate;
				screen.flushImages();

				for (int i = 0; i < decorationSlots.length; i++ )
				{
					// In state 17, the gate being replaced is not offered again.
					if (decorationSlots[ i ] != selected && decorationSlots[ i ].listed)
					{
						screen.addEntry( 2, decorationSlots[ i ], false );
					}
				}

				screen.drawPreChildren();
				screen.fadeIn();
				break;
			}
			default:
				break;
		}

		screen.getRoot().fadeIn();
	}

	/**
	 * Unlocks the first item, of any kind, whose label matches, without sending a request or
	 * showing a dialog.
	 */
	public static void signByName( String name )
	{
		final int t1[] = lookupIndices( name );

		if (t1 != null)
		{
			itemFromRef( t1 ).stateCode = 0;
		}
	}

	/**
	 * Only the label, costs and duration of an office are updated; its order and quest stay as
	 * loaded.
	 */
	public static void updateOffice( ParkUpdate updateInfo )
	{
		final int idx = indexOfTag( 6, updateInfo.tag );

		if ( idx != -1 )
		{
			final Bench i0 = parkOffices[ idx ];
			i0.label = updateInfo.name;
			i0.setQueued( updateInfo.queueCount );
			i0.setBusy( updateInfo.busyCount );
			i0.durationMs = updateInfo.durationMs;
		}
	}

	public static Path findFloorByKey( int key )
	{
		for (int i = 0; i < floorParts.length; i++ )
		{
			if (floorParts[ i ].key == key)
			{
				return floorParts[ i ];
			}
		}

		return null;
	}

	/**
	 * Resets the panel flags and resumes the game. States 15 and 17 keep their current panel
	 * instead of switching back to panel 0.
	 */
	public static void close( )
	{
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

		if (StateInGame.getCurrentState() != 15 && StateInGame.getCurrentState() != 17)
		{
			GameScreen.switchPanel( 0, -1 );
		}

		if (screen.getOpenState() == 1)
		{
			screen.collapse();
		}

		screen.getRoot().fadeOut();
		screen.fadeOut();
		screen.flushImages();
		GameMain.resume();
	}

	public static void applyByName( String name )
	{
		final Ride item = (Ride) findByName( name );

		if ( item != null )
		{
			item.addVoucher( 1 );
		}
	}

	public static void updateDecor( ParkUpdate updateInfo )
	{
		final int idx = indexOfTag( 5, updateInfo.tag );

		if ( idx != -1 )
		{
			final Gate i0 = decorations[ idx ];
			i0.label = updateInfo.name;
			i0.setQueued( updateInfo.queueCount );
			i0.setBusy( updateInfo.busyCount );
			i0.durationMs = updateInfo.durationMs;
			i0.listed = !updateInfo.locked;
			i0.orderIndex = updateInfo.orderIndex;
		}
	}

	public static Kiosk findSignByKey( int key )
	{
		for (int i = 0; i < signs.length; i++ )
		{
			if (signs[ i ].key == key)
			{
				return signs[ i ];
			}
		}

		return null;
	}

	public static void updateBuilding( ParkUpdate updateInfo )
	{
		final int idx = indexOfTag( 4, updateInfo.tag );

		if ( idx != -1 )
		{
			final Stall i0 = buildings[ idx ];
			i0.label = updateInfo.name;
			i0.flagBits = updateInfo.flagBits;
			i0.rateA = updateInfo.rateA;
			i0.rateD = updateInfo.rateE;
			i0.footprint.width = updateInfo.size.width;
			i0.footprint.height = updateInfo.size.height;
			i0.category = updateInfo.category;
			i0.setQueued( updateInfo.queueCount );
			i0.setBusy( updateInfo.busyCount );
			i0.sortA = updateInfo.rateD;
			// A positive altRate takes precedence over weight as the secondary sort value.
			if (updateInfo.altRate > 0)
				i0.sortB = updateInfo.altRate;
			else
				i0.sortB = updateInfo.weight;
			i0.durationSec = updateInfo.durationSec;
			i0.stageCounts = updateInfo.stageCounts;
			i0.bonus = updateInfo.rateC;
			i0.queueCapacity = updateInfo.maxQueue;
			i0.placeable = !updateInfo.locked;
			i0.questId = updateInfo.questId;
			i0.durationMs = updateInfo.durationMs;
			i0.orderIndex = updateInfo.orderIndex;

			if ((i0.questRef == -1 || updateInfo.overrideQuest) && i0.questId > 0)
			{
				i0.quest = QuestManager.createQuest( i0.questId, false );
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
			if (decorations[ i ].key == key)
			{
				return decorations[ i ];
			}
		}

		return null;
	}

	/**
	 * Handles one panel action. Action 3 buys or places the selected entry. Action 4 only closes.
	 * Action 5 explains why the entry is blocked. A handled action leaves the panel state, except
	 * in state 15, where the office panel stays open.
	 */
	public static boolean processAction( )
	{
		boolean allowed = true;
		boolean handled = false;

		if ( screen != null )
		{
			// Purchases are blocked in edit mode or when the progression flags for the selected
			// row and slot are set.
			screen.setPurchaseBlocked( inEditMode || hasRequiredFlags() );
			screen.purchaseBlocked = inEditMode || hasRequiredFlags();
		}

		if ( isParkScene() )
		{
			switch ( screen.pollAction() )
			{
				case 3:
					if ( !inEditMode )
					{
						final int row = screen.getSelectedRow();
						final int column = screen.getSelectedIndex();
						final Entity item = screen.getEntry( row, column ).entity;

						// The row decides the item kind: 0 wing, 1 floor part, 2 decoration, 4
						// building, and any other row an office part. The casts depend on this
						// mapping.
						if ( row == 0 )
						{
							final BuildingData wing = (BuildingData) item;

							// An item with a voucher skips the cost checks. The builder started
							// below takes over placement.
							if ( canAfford( wing, !wing.hasVoucher() ) )
							{
								final RideBuilding builder = new RideBuilding();
								builder.setup( wing, -1, -1, false );
								builder.start();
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

							if ( canAfford( floor, !floor.hasVoucher() ) )
							{
								final TileBoard board = new TileBoard();
								board.setup( floor, -1, -1, false );
								board.start();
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

							if ( canAfford( decoration, !decoration.hasVoucher() ) )
							{
								// In state 17 the selected decoration replaces the current gate
								// instead of starting a new placement.
								if ( StateInGame.getCurrentState() == 17 )
								{
									( (ThemeBuilding) GameHud.scene ).replaceGate( decoration );
								}
								else
								{
									final ThemeBuilding theme = new ThemeBuilding();
									theme.setup( decoration, -1, -1 );
									theme.start();
									SoundManager.play( 86 );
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

							if ( canAfford( stall, !stall.hasVoucher() ) )
							{
								final StallBuilding builder = new StallBuilding();
								builder.setup( stall, -1, -1, false );
								builder.start();
							}
							else
							{
								allowed = false;
							}

							handled = allowed;
							break;
						}

						final Bench office = (Bench) item;

						if ( canAfford( office, !office.hasVoucher() ) )
						{
							// Office parts are paid for only once. Later picks of a purchased part
							// just apply its theme.
							if ( !office.purchased )
							{
								if ( !office.hasVoucher() )
								{
									if ( office.getQueued() > 0 )
									{
										// XP and money are deducted separately, each only when
										// that cost is positive, and each is reported as its own
										// spend event.
										Progression.addXpPoints( -office.getQueued(), false );
										PMiPSP.EventSpentFreeCredits( office.getQueued(), "Bought Park Office Part", Progression.getLevel() );
									}

									if ( office.getBusy() > 0 )
									{
										Progression.addMoneyPoints( -office.getBusy() );
										PMiPSP.EventSpentPaidCredits( office.getBusy(), "Bought Park Office Part", Progression.getLevel() );
									}

									office.purchased = true;
									final SessionClient session = ScriptQueue.getSession();
									final String name = office.label;
									final StringResult response = new StringResult();
									final OneTimePurchaseRequest request = new OneTimePurchaseRequest( session, name );
									response.setCallback( request );
									ScriptQueue.enqueue( "PurchaseParkOffice", response, request );
								}
								else
								{
									office.useVoucher();
								}
							}

							// Applying the theme and saving the layout happen for every affordable
							// pick, whether it was paid, used a voucher, or was already owned.
							final int theme = OfficeLayout.getTheme( currentFloor, office.key );
							GameMap.officeLayout.setTheme( currentFloor, theme );
							String floorName = "";
							String themeName = "";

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
							OfficeLayout.save();
							SoundManager.play( 96 );
						}
						else
						{
							allowed = false;
						}

						handled = allowed;
					}
					break;
				case 4:
					handled = true;
					break;
				case 5:
				{
					final int row = screen.getSelectedRow();
					final int column = screen.getSelectedIndex();
					final Entity item = screen.getEntry( row, column ).entity;

					// Quests of kind 37 get their own message before the edit-mode check.
					if ( item.quest != null && item.quest.kind == 37 )
					{
						DialogQueue.showPanel( StringTable.getString( 720905 ), StringTable.getString( 720934 ), null, 0, -1, false, false );
						break;
					}

					if ( inEditMode )
					{
						DialogQueue.showPanel( StringTable.getString( 720920 ), StringTable.getString( 720934 ), null, 0, -1, false, false );
						break;
					}

					DialogQueue.showPanel( StringTable.getString( 720921 ), StringTable.getString( 720934 ), null, 0, -1, false, false );
					break;
				}
				default:
					break;
			}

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
			if (buildings[ i ].key == key)
			{
				return buildings[ i ];
			}
		}

		return null;
	}

	public static void release()
	{
		if ( isParkScene() )
		{
			screen.release();
		}
	}

	/* Recomputes the state of every item that is not already unlocked. */
	public static void refreshPlacement( )
	{
		for (int i = 0; i < wings.length; i++ )
		{
			if (wings[ i ].stateCode != 0)
			{
				wings[ i ].stateCode = -1;
				wings[ i ].stateCode = stateOf( wings[ i ] );
			}
		}

		for (int i = 0; i < floorParts.length; i++ )
		{
			if (floorParts[ i ].stateCode != 0)
			{
				floorParts[ i ].stateCode = -1;
				floorParts[ i ].stateCode = stateOf( floorParts[ i ] );
			}
		}

		for (int i = 0; i < decorations.length; i++ )
		{
			if (decorations[ i ].stateCode != 0)
			{
				decorations[ i ].stateCode = -1;
				decorations[ i ].stateCode = stateOf( decorations[ i ] );
			}
		}

		for (int i = 0; i < parkOffices.length; i++ )
		{
			if (parkOffices[ i ].stateCode != 0)
			{
				parkOffices[ i ].stateCode = -1;
				parkOffices[ i ].stateCode = stateOf( parkOffices[ i ] );
			}
		}

		for (int i = 0; i < buildings.length; i++ )
		{
			if (buildings[ i ].stateCode != 0)
			{
				buildings[ i ].stateCode = -1;
				buildings[ i ].stateCode = stateOf( buildings[ i ] );
			}
		}
	}

	public static void closeAds()
	{
		cacheHolder.hide();
	}

	/**
	 * Tutorial helper: clicks the row-0 entry with key 404. When the entry is first in the row, or
	 * missing, nothing is clicked and the tutorial jobs are refreshed instead. The other openItem
	 * methods work the same way for their row and key.
	 */
	public static void openItem404()
	{
		boolean success = false;
		final int itemCount = screen.getRow( 0 ).childCount();

		SceneNode target = null;

		for ( int i = 0; i < itemCount; i++ )
		{
			if ( screen.getEntry( 0, i ).entity.key == 404 )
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
			target.startTweenDefault( ButtonEvent.CLICK );
		}
		else
		{
			ActionScheduler.refreshJobs();
		}
	}

	public static void openItem470()
	{
		boolean success = false;
		final int itemCount = screen.getRow( 0 ).childCount();

		SceneNode target = null;

		for ( int i = 0; i < itemCount; i++ )
		{
			if ( screen.getEntry( 0, i ).entity.key == 470 )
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
			target.startTweenDefault( ButtonEvent.CLICK );
		}
		else
		{
			ActionScheduler.refreshJobs();
		}
	}

	/**
	 * Switches to tab 1 unless it is already selected, in which case the tutorial jobs are
	 * refreshed.
	 */
	public static void openSecondTab()
	{
		if ( screen.getSelectedRow() != 1 )
		{
			( (SceneNode) screen.itemViews.get( 1 ) ).startTweenDefault( ButtonEvent.CLICK );
		}
		else
		{
			ActionScheduler.refreshJobs();
		}
	}

	public static void openPrimaryTab()
	{
		if ( screen.getSelectedRow() != 0 )
		{
			( (SceneNode) screen.itemViews.get( 0 ) ).startTweenDefault( ButtonEvent.CLICK );
		}
		else
		{
			ActionScheduler.refreshJobs();
		}
	}

	public static void openItem533()
	{
		boolean success = false;
		final int itemCount = screen.getRow( 1 ).childCount();

		SceneNode target = null;

		for ( int i = 0; i < itemCount; i++ )
		{
			if ( screen.getEntry( 1, i ).entity.key == 533 )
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
			target.startTweenDefault( ButtonEvent.CLICK );
		}
		else
		{
			ActionScheduler.refreshJobs();
		}
	}

	public static void showPanel( )
	{
		screen.buyButton.setEnabled( ButtonEvent.CLICK, true );
	}

	public static void openItem252()
	{
		boolean success = false;
		final int itemCount = screen.getRow( 3 ).childCount();

		SceneNode target = null;

		for ( int i = 0; i < itemCount; i++ )
		{
			if ( screen.getEntry( 3, i ).entity.key == 252 )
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
			target.startTweenDefault( ButtonEvent.CLICK );
		}
		else
		{
			ActionScheduler.refreshJobs();
		}
	}

	/**
	 * Row 0 uses bits of spareCounterM and row 1 uses bits of spareCounterN, each chosen by slot
	 * width 4, 6 or 16. Row 4 is blocked by canAdvance. Any other row or width gives false.
	 */
	private static boolean hasRequiredFlags( )
	{
		final Structure currentStructure = GameMap.getRideSlotById( GameMap.getSelectedRideSlotId() );
		boolean t7;

		if ( screen.getSelectedRow() == 0 )
		{
			t7 = ( currentStructure.getWidth() == 4 && ( Progression.spareCounterM & 512 ) != 0 ) || ( currentStructure.getWidth() == 6 && ( Progression.spareCounterM & 4194304 ) != 0 ) || ( currentStructure.getWidth() == 16 && ( Progression.spareCounterM & 16777216 ) != 0 );
		}
		else
		{
			t7 = screen.getSelectedRow() == 1 ? ( currentStructure.getWidth() == 4 && ( Progression.spareCounterN & 256 ) != 0 ) || ( currentStructure.getWidth() == 6 && ( Progression.spareCounterN & 2097152 ) != 0 ) || ( currentStructure.getWidth() == 16 && ( Progression.spareCounterN & 8388608 ) != 0 ) : screen.getSelectedRow() == 4 && Progression.canAdvance;
		}

		return t7;
	}

	/**
	 * The states in which the item panel is shown: 2 rides, 12 and 17 decorations, 15 office
	 * parts.
	 */
	private static boolean isParkScene()
	{
		return StateInGame.getCurrentState( ) == 2 || StateInGame.getCurrentState( ) == 12 || StateInGame.getCurrentState( ) == 15
		|| StateInGame.getCurrentState( ) == 17;
	}
}
