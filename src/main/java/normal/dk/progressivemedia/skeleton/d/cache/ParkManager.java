/*
 * Loads five kinds of item from one packed int array in the data bundle into static arrays, keeps
 * their lock state, price and display order current, and drives a tabbed ItemMenu panel where the
 * player picks an item to build or buy. initialize must run before any lookup, sort or panel call,
 * because they all read the arrays it fills; reset clears them so the next initialize reloads.
 * Numeric type codes tie the lookups together: 1 rides, 2 shops, 4 fences, 5 staff items, 6
 * offices, and 3 resolves to nothing. Server data arrives through the update* methods. openPanel,
 * update and closePanel form the panel cycle, and openPanel's pause push is paired with
 * closePanel's pop.
 */
package normal.dk.progressivemedia.skeleton.d.cache;

import normal.dk.progressivemedia.burstlyads.AdConfig;
import normal.dk.progressivemedia.burstlyads.BurstlyAd;
import normal.dk.progressivemedia.burstlyads.BurstlyManager;
import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.api.AttractionInfo;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.api.OneTimePurchaseJob;
import normal.dk.progressivemedia.skeleton.api.QAwardEntityLicense;
import normal.dk.progressivemedia.skeleton.button.MessageDialog;
import normal.dk.progressivemedia.skeleton.button.Node;
import normal.dk.progressivemedia.skeleton.button.Spinner;
import normal.dk.progressivemedia.skeleton.entity.Decoration;
import normal.dk.progressivemedia.skeleton.entity.Entity;
import normal.dk.progressivemedia.skeleton.entity.Fountain;
import normal.dk.progressivemedia.skeleton.entity.Kiosk;
import normal.dk.progressivemedia.skeleton.entity.Ride;
import normal.dk.progressivemedia.skeleton.entity.RideItem;
import normal.dk.progressivemedia.skeleton.entity.Scenery;
import normal.dk.progressivemedia.skeleton.entity.Stall;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.QuestManager;
import normal.dk.progressivemedia.skeleton.gamemap.QuestObjective;
import normal.dk.progressivemedia.skeleton.ai.Creature;
import normal.dk.progressivemedia.skeleton.ai.StaffBuilding;
import normal.dk.progressivemedia.skeleton.ai.FlowLevel;
import normal.dk.progressivemedia.skeleton.ai.RideBuilding;
import normal.dk.progressivemedia.skeleton.ai.ShopBuilding;
import normal.dk.progressivemedia.skeleton.ai.TerritoryBuilding;
import normal.dk.progressivemedia.skeleton.dialogs.IndexedTrackedButton;
import normal.dk.progressivemedia.skeleton.effects.TimedEffect;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.script.ScriptQueue;
import normal.dk.progressivemedia.skeleton.script.TutorialScript;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.MutableInt;

/*
 * ParkManager — loads the item catalogue (rides, shops, stalls, staff,
 * offices, fences) from the packed data bundle and drives the in-game
 * item panel that lists them.
 */
public final class ParkManager {

	// Full inventory arrays, filled by initialize()
	public static RideItem[] rides;
	/**
	 * Shop definitions, type code 2, shown on panel tab 1 and held again after the rides in
	 * allItems.
	 */
	public static Fountain[] shops;
	/**
	 * Stall definitions; they have no type code in the lookups, only findStallByKey searches them,
	 * and on a fresh game they all get linkId 0.
	 */
	public static Stall[] sceneryItems;
	/**
	 * Staff definitions, type code 5, listed on panel tab 2 in modes 12 and 17.
	 */
	public static Decoration[] staffItems;
	/**
	 * Office definitions, type code 6, listed on panel tab 3 in mode 15 and the only kind
	 * setPurchased marks.
	 */
	public static Kiosk[] officeItems;
	/**
	 * Fence definitions, type code 4, listed on panel tab 4 in mode 2.
	 */
	public static Scenery[] fences;

	// allItems = rides + shops combined
	public static Ride[] allItems;

	// Copies of the arrays above that get sorted for display
	public static Stall[] sceneryView;
	/**
	 * Sorted by sortOrder in sortAll; openPanel reads this view, not staffItems, to fill the staff
	 * tab.
	 */
	public static Decoration[] staffView;
	/**
	 * Sorted by price, highest first, and then by lock state in sortAll; mode 15 lists offices in
	 * this order.
	 */
	public static Kiosk[] officeView;
	/**
	 * Sorted by ascending sortOrder in sortAll and read by mode 2 when filling the fence tab.
	 */
	public static Scenery[] fenceView;

	/**
	 * Created by initialize with five tabs and disposed and nulled by reset, so every panel method
	 * here needs initialize to have run.
	 */
	public static ItemMenu parkPanel;
	/**
	 * Set by initialize and reset; the next openPanel recomputes the stored selection once and
	 * then clears it.
	 */
	private static boolean needsRefresh;
	/**
	 * One remembered position per tab; openPanel writes slots 0 and 2 only when needsRefresh is
	 * set.
	 */
	private static int[] selection = { 0, 0, 0, 0, 0 };
	/**
	 * Floor whose offices mode 15 lists and whose park office segment a purchase changes; reset
	 * puts it back to -1, and the purchase event names floors 0 to 4.
	 */
	public static int currentFloor = -1;

	// Read position inside the bundle data while loading
	private static int cursor = 0;

	private static boolean pendingRefresh = false;
	private static boolean actionLocked = false;
	private static boolean buttonsLocked = false;
	/**
	 * True from openPanel until closePanel, so repeated opens push the pause only once.
	 */
	private static boolean running = false;
	/**
	 * While set, an accept from the panel does nothing and the info action shows its own popup;
	 * closePanel clears it, reset does not.
	 */
	public static boolean inPurchaseMode = false;
	private static int lastSelection = -1;
	/**
	 * Created lazily on the first openPanel, then only shown or hidden; closePanel and
	 * clearCacheAll hide it.
	 */
	private static BurstlyAd banner = null;

	/**
	 * Linear search of the array for the given type code, comparing numeric ids; returns the first
	 * matching index, or -1 when nothing matches or the type is 3 or unknown. Type 6 falls out of
	 * the switch to the same -1 when no office matches.
	 */
	private static int indexOfTypeId(int type, int typeId) {
		int index;
		switch(type) {
		case 1:
			for(index = 0; index < rides.length; ++index) {
				if (rides[index].id == typeId) {
					return index;
				}
			}
			break;
		case 2:
			for(index = 0; index < shops.length; ++index) {
				if (shops[index].id == typeId) {
					return index;
				}
			}
			break;
		case 3:
		default:
			break;
		case 4:
			for(index = 0; index < fences.length; ++index) {
				if (fences[index].id == typeId) {
					return index;
				}
			}
			break;
		case 5:
			for(index = 0; index < staffItems.length; ++index) {
				if (staffItems[index].id == typeId) {
					return index;
				}
			}
			break;
		case 6:
			for(index = 0; index < officeItems.length; ++index) {
				if (officeItems[index].id == typeId) {
					return index;
				}
			}
		}

		return -1;
	}

	/**
	 * Same lookup as indexOfTypeId but matched on label. Items whose label was set to null by an
	 * update never match, and a null key never matches.
	 */
	public static int indexOfKey(int type, String key) {
		int index;
		switch(type) {
		case 1:
			for(index = 0; index < rides.length; ++index) {
				if (rides[index].label != null && rides[index].label.equals(key)) {
					return index;
				}
			}
			break;
		case 2:
			for(index = 0; index < shops.length; ++index) {
				if (shops[index].label != null && shops[index].label.equals(key)) {
					return index;
				}
			}
			break;
		case 3:
		default:
			break;
		case 4:
			for(index = 0; index < fences.length; ++index) {
				if (fences[index].label != null && fences[index].label.equals(key)) {
					return index;
				}
			}
			break;
		case 5:
			for(index = 0; index < staffItems.length; ++index) {
				if (staffItems[index].label != null && staffItems[index].label.equals(key)) {
					return index;
				}
			}
			break;
		case 6:
			for(index = 0; index < officeItems.length; ++index) {
				if (officeItems[index].label != null && officeItems[index].label.equals(key)) {
					return index;
				}
			}
		}

		return -1;
	}

	/**
	 * Compares object identity, not id or label, so only the exact instance held in the array is
	 * found; a type with no branch here gives -1.
	 */
	public static int indexOfItem(int type, Entity item) {
		int index;
		if (type == 2) {
			for(index = 0; index < shops.length; ++index) {
				if (shops[index] == item) {
					return index;
				}
			}
		} else if (type == 1) {
			for(index = 0; index < rides.length; ++index) {
				if (rides[index] == item) {
					return index;
				}
			}
		} else if (type == 5) {
			for(index = 0; index < staffItems.length; ++index) {
				if (staffItems[index] == item) {
					return index;
				}
			}
		} else if (type == 6) {
			for(index = 0; index < officeItems.length; ++index) {
				if (officeItems[index] == item) {
					return index;
				}
			}
		} else if (type == 4) {
			for(index = 0; index < fences.length; ++index) {
				if (fences[index] == item) {
					return index;
				}
			}
		}

		return -1;
	}

	// Works out the lock state of an item whose state is still undecided (-1); 0 means unlocked
	private static int computeState(Entity item) {
		// A result of 0 means unlocked and 1 means locked behind an owner quest that is not yet
		// completed; any other value comes straight from linkId.
		int state = 0;
		// A decided linkId is returned unchanged; updateStates writes -1 first so the checks below
		// run.
		if (item.linkId != -1) {
			state = item.linkId;
		} else if (item.targetId == 0 && item.y1 == 0 && item.getBlocked() == 0 && item.getAvailable() != 0) {
			unlock(item, false, false);
		} else if (item.owner == null) {
			state = item.linkId;
		} else if (item.owner.isCompletedVerified()) {
			if (item.owner.isAvailable()) {
				unlock(item, false, true);
			} else {
				unlock(item, false, false);
			}
		} else {
			state = 1;
		}

		return state;
	}

	/**
	 * Searches rides, shops, staff items and offices in that order and returns the first id match.
	 * Fences and stalls are not searched, so their ids give null.
	 */
	public static Entity findById(int id) {
		int index;
		for(index = 0; index < rides.length; ++index) {
			if (rides[index].id == id) {
				return rides[index];
			}
		}

		for(index = 0; index < shops.length; ++index) {
			if (shops[index].id == id) {
				return shops[index];
			}
		}

		for(index = 0; index < staffItems.length; ++index) {
			if (staffItems[index].id == id) {
				return staffItems[index];
			}
		}

		for(index = 0; index < officeItems.length; ++index) {
			if (officeItems[index].id == id) {
				return officeItems[index];
			}
		}

		return null;
	}

	/**
	 * Turns a {type, index} pair from lookupRef into the item; the index is used as is, since
	 * lookupRef only returns indexes it found.
	 */
	private static Entity itemFromRef(int[] ref) {
		Entity item;
		switch(ref[0]) {
		case 1:
			item = rides[ref[1]];
			break;
		case 2:
			item = shops[ref[1]];
			break;
		case 3:
		default:
			item = null;
			break;
		case 4:
			item = fences[ref[1]];
			break;
		case 5:
			item = staffItems[ref[1]];
			break;
		case 6:
			item = officeItems[ref[1]];
		}

		return item;
	}

	// Unlocks ride/shop
	public static MessageDialog unlock(Entity item, boolean silent, boolean announce) {
		IndexedTrackedButton notice = null;
		// A null item, or one already at 0, skips straight to the panel refresh.
		if (item != null && item.linkId != 0) {
			item.linkId = 0;
			if (!silent) {
				MayhemClient client = TaskQueue.getSession();
				String label = item.label;
				// The second value sent with the label comes from countOf for the item's type,
				// which is -1 for fences and for types other than 1, 2, 5 and 6.
				String count = "" + countOf(item.getType());
				StringResult request = new StringResult();
				QAwardEntityLicense award = new QAwardEntityLicense(client, label, count);
				request.setCallback(award);
				// The request goes out through TaskQueue with the award job as its callback, after
				// linkId has already changed locally.
				TaskQueue.sendMessage("UnlockEntities", request, award);
			}

			// No notice is shown during the tutorial, while interaction is blocked, or for items
			// that are not selectable.
			if (announce && !TutorialScript.tutorialActive && !GameConfig.blockInteraction && item.selectable) {
				GameUtils.replacePlaceholder(
						StringTable.getString(720961),
						StringTable.getString(item.itemId));
				notice = new IndexedTrackedButton(item.parentId, false,
						StringTable.getString(item.itemId),
						StringTable.getString(item.descId), 0, true);
				PopupManager.enqueue(notice);
			}
		}

		// The refresh runs on every call made in a panel mode, even when the item was already
		// unlocked.
		if (isInParkMode()) {
			parkPanel.refreshSelection();
		}

		return notice;
	}

	// Loads all item definitions from the data bundle once
	public static void initialize() {

		// Everything below runs only while rides is null, so repeat calls do nothing until reset.
		if (rides == null) {
			// All sections come from this one array in a fixed order: rides, shops, stalls, staff,
			// offices, fences, each preceded by its count. cursor walks the array, and every read
			// below must keep this order, or every later field shifts.
			int[] data = BundleReader.readInts((short) -11931);
			cursor = 0;
			// Each count sizes its array exactly; a count of 0 gives an empty array and the
			// section's loop reads nothing more.
			int rideCount = data[cursor++];
			rides = new RideItem[rideCount];
			int maxWidth = 0;
			int maxHeight = 0;

			for(int n = 0; n < rideCount; ++n) {
				RideItem ride = new RideItem();
				ride.id = data[cursor++];
				ride.scale = data[cursor++];
				ride.multiplier = data[cursor++];
				ride.flags = data[cursor++];
				ride.setBlocked(data[cursor++]);
				ride.setAvailable(data[cursor++]);
				ride.x1 = data[cursor++];
				ride.slotCount = data[cursor++];
				ride.y1 = data[cursor++];
				ride.width = data[cursor++];
				ride.height = data[cursor++];
				ride.depth = data[cursor++];
				ride.cost = data[cursor++];
				ride.capacity = data[cursor++];
				ride.targetId = data[cursor++];
				// priority is read as a short and names the owner quest; -1 means none, otherwise
				// the quest is looked up and activated without announcement.
				ride.priority = (short)data[cursor++];
				if (ride.priority != -1) {
					ride.owner = QuestManager.findQuestById(ride.priority);
					QuestManager.activate(ride.owner, false);
				}

				// One word is skipped here without being stored, keeping the cursor on the record
				// layout.
				++cursor;
				ride.selectable = data[cursor++] == 1;
				ride.stats.x = data[cursor++];
				ride.stats.y = data[cursor++];
				ride.queueLength = data[cursor++];
				ride.queueIds[0] = data[cursor++];
				ride.queueIds[1] = data[cursor++];
				ride.queueIds[2] = data[cursor++];
				ride.queueIds[3] = data[cursor++];
				ride.waitTimes[0] = data[cursor++];
				ride.waitTimes[1] = data[cursor++];
				ride.waitTimes[2] = data[cursor++];
				ride.waitTimes[3] = data[cursor++];
				ride.guestCounts[0] = data[cursor++];
				ride.guestCounts[1] = data[cursor++];
				ride.guestCounts[2] = data[cursor++];
				ride.guestCounts[3] = data[cursor++];
				ride.queued = data[cursor++];
				ride.riding = data[cursor++];
				ride.exitCount = data[cursor++];
				// exitCount is read so the cursor advances past it and is then set to 0.
				ride.exitCount = 0;
				ride.boardCount = data[cursor++];
				// Vectors and scalar ranges are 16.16 fixed point: dividing by 65536 turns 98304
				// into 1.5 and -32768 into -0.5.
				ride.launchDirection = new Vector3((float)data[cursor++] / 65536.0F, (float)data[cursor++] / 65536.0F, (float)data[cursor++] / 65536.0F);
				ride.spawnPoint = new Vector3((float)data[cursor++] / 65536.0F, (float)data[cursor++] / 65536.0F, (float)data[cursor++] / 65536.0F);
				ride.range = (float)data[cursor++] / 65536.0F;
				// Each variable-length list is a count followed by its entries; the speed list
				// stores two words per entry, speed then factor, so a count of 2 consumes 4 words.
				ride.slotIds = new int[data[cursor++]];

				for(int k = 0; k < ride.slotIds.length; ++k) {
					ride.slotIds[k] = data[cursor++];
				}

				ride.slotIndexes = new int[data[cursor++]];

				for(int k = 0; k < ride.slotIndexes.length; ++k) {
					ride.slotIndexes[k] = data[cursor++];
				}

				ride.speeds = new float[data[cursor++]];
				ride.speedFactors = new float[ride.speeds.length];

				for(int k = 0; k < ride.speeds.length; ++k) {
					ride.speeds[k] = (float)data[cursor++] / 65536.0F;
					ride.speedFactors[k] = (float)data[cursor++] / 65536.0F;
				}

				ride.sortOrder = data[cursor++];
				ride.itemId = data[cursor++];
				ride.descId = data[cursor++];
				ride.groupId = data[cursor++];
				ride.parentId = data[cursor++];
				ride.unlockLevel = data[cursor++];
				ride.typeCode = data[cursor++];
				ride.sizeX = data[cursor++];
				ride.sizeY = data[cursor++];
				ride.credits = data[cursor++];
				ride.frameId = data[cursor++];
				ride.animId = data[cursor++];
				ride.queueAnimId = data[cursor++];
				ride.walkAnimId = data[cursor++];
				ride.enterAnimId = data[cursor++];
				ride.loopAnimId = data[cursor++];
				ride.exitAnimId = data[cursor++];
				ride.motionType = data[cursor++];
				ride.rideKind = data[cursor++];
				rides[n] = ride;
				// The largest texture width and height among ride and shop groups are tracked
				// while loading.
				maxWidth = maxWidth < TextureManager.getWidth(ride.groupId) ? TextureManager.getWidth(ride.groupId) : maxWidth;
				maxHeight = maxHeight < TextureManager.getHeight(ride.groupId) ? TextureManager.getHeight(ride.groupId) : maxHeight;
			}

			// Shop records follow the ride layout up to typeCode, then differ: two size words go
			// into sizeY and sizeZ, followed by a point list of a count and then id/weight pairs.
			int shopCount = data[cursor++];
			shops = new Fountain[shopCount];

			for(int n = 0; n < shopCount; ++n) {
				Fountain shop = new Fountain();
				shop.id = data[cursor++];
				shop.scale = data[cursor++];
				shop.multiplier = data[cursor++];
				shop.flags = data[cursor++];
				shop.setBlocked(data[cursor++]);
				shop.setAvailable(data[cursor++]);
				shop.x1 = data[cursor++];
				shop.slotCount = data[cursor++];
				shop.y1 = data[cursor++];
				shop.width = data[cursor++];
				shop.height = data[cursor++];
				shop.depth = data[cursor++];
				shop.cost = data[cursor++];
				shop.capacity = data[cursor++];
				shop.targetId = data[cursor++];
				shop.priority = (short)data[cursor++];
				if (shop.priority != -1) {
					shop.owner = QuestManager.findQuestById(shop.priority);
					QuestManager.activate(shop.owner, false);
				}

				++cursor;
				shop.selectable = data[cursor++] == 1;
				shop.stats.x = data[cursor++];
				shop.stats.y = data[cursor++];
				shop.queueLength = data[cursor++];
				shop.queueIds[0] = data[cursor++];
				shop.queueIds[1] = data[cursor++];
				shop.queueIds[2] = data[cursor++];
				shop.queueIds[3] = data[cursor++];
				shop.waitTimes[0] = data[cursor++];
				shop.waitTimes[1] = data[cursor++];
				shop.waitTimes[2] = data[cursor++];
				shop.waitTimes[3] = data[cursor++];
				shop.guestCounts[0] = data[cursor++];
				shop.guestCounts[1] = data[cursor++];
				shop.guestCounts[2] = data[cursor++];
				shop.guestCounts[3] = data[cursor++];
				shop.queued = data[cursor++];
				shop.riding = data[cursor++];
				shop.exitCount = data[cursor++];
				// Unlike rides, shops keep the bundle's exitCount.
				shop.boardCount = data[cursor++];
				shop.launchDirection = new Vector3((float)data[cursor++] / 65536.0F, (float)data[cursor++] / 65536.0F, (float)data[cursor++] / 65536.0F);
				shop.spawnPoint = new Vector3((float)data[cursor++] / 65536.0F, (float)data[cursor++] / 65536.0F, (float)data[cursor++] / 65536.0F);
				shop.range = (float)data[cursor++] / 65536.0F;
				shop.slotIds = new int[data[cursor++]];

				for(int k = 0; k < shop.slotIds.length; ++k) {
					shop.slotIds[k] = data[cursor++];
				}

				shop.slotIndexes = new int[data[cursor++]];

				for(int k = 0; k < shop.slotIndexes.length; ++k) {
					shop.slotIndexes[k] = data[cursor++];
				}

				shop.speeds = new float[data[cursor++]];
				shop.speedFactors = new float[shop.speeds.length];

				for(int k = 0; k < shop.speeds.length; ++k) {
					shop.speeds[k] = (float)data[cursor++] / 65536.0F;
					shop.speedFactors[k] = (float)data[cursor++] / 65536.0F;
				}

				shop.sortOrder = data[cursor++];
				shop.itemId = data[cursor++];
				shop.descId = data[cursor++];
				shop.groupId = data[cursor++];
				shop.parentId = data[cursor++];
				shop.unlockLevel = data[cursor++];
				shop.typeCode = data[cursor++];
				shop.sizeY = data[cursor++];
				shop.sizeZ = data[cursor++];
				int pointCount = data[cursor++];
				shop.pointIds = new int[pointCount];
				shop.pointWeights = new float[pointCount];

				for(int k = 0; k < pointCount; ++k) {
					shop.pointIds[k] = data[cursor++];
					shop.pointWeights[k] = (float)data[cursor++] / 65536.0F;
				}

				shops[n] = shop;
				maxWidth = maxWidth < TextureManager.getWidth(shop.groupId) ? TextureManager.getWidth(shop.groupId) : maxWidth;
				maxHeight = maxHeight < TextureManager.getHeight(shop.groupId) ? TextureManager.getHeight(shop.groupId) : maxHeight;
			}

			// Rides come first and shops after, so with 3 rides and 2 shops, indexes 0 to 2 hold
			// rides and 3 to 4 hold shops until sortAll reorders the array.
			allItems = new Ride[rideCount + shopCount];
			int target = 0;
			int source = 0;
			while (source < rideCount) {
				allItems[target] = rides[source];
				source++;
				target++;
			}

			source = 0;
			while (source < shopCount) {
				allItems[target] = shops[source];
				source++;
				target++;
			}

			// Stalls, staff, offices and fences put the same object in both the inventory array
			// and its view, so sorting a view never reorders the inventory, while changes to an
			// item show through both.
			int stallCount = data[cursor++];
			sceneryItems = new Stall[stallCount];
			sceneryView = new Stall[stallCount];

			for(int n = 0; n < stallCount; ++n) {
				Stall stall = new Stall();
				stall.id = data[cursor++];
				stall.itemId = data[cursor++];
				stall.descId = data[cursor++];
				stall.scale = data[cursor++];
				stall.multiplier = data[cursor++];
				stall.setBlocked(data[cursor++]);
				stall.setAvailable(data[cursor++]);
				// targetId is truncated to a short here and for staff, but kept as a full int for
				// rides, shops, offices and fences.
				stall.targetId = (short)data[cursor++];
				stall.price = data[cursor++];
				stall.groupId = data[cursor++];
				stall.typeCode = data[cursor++];
				stall.sold = data[cursor++];
				stall.stock = data[cursor++];
				sceneryItems[n] = stall;
				sceneryView[n] = stall;
			}

			int staffCount = data[cursor++];
			staffItems = new Decoration[staffCount];
			staffView = new Decoration[staffCount];

			for(int n = 0; n < staffCount; ++n) {
				Decoration staff = new Decoration();
				staff.id = data[cursor++];
				staff.itemId = data[cursor++];
				staff.descId = data[cursor++];
				staff.scale = data[cursor++];
				staff.multiplier = data[cursor++];
				staff.cost = data[cursor++];
				// The staff cost is read to keep the cursor aligned and then forced to 0.
				staff.cost = 0;
				staff.capacity = data[cursor++];
				staff.setBlocked(data[cursor++]);
				staff.setAvailable(data[cursor++]);
				staff.enabled = data[cursor++] == 1;
				staff.groupId = data[cursor++];
				staff.parentId = data[cursor++];
				staff.targetId2 = data[cursor++];
				staff.secondaryId = data[cursor++];
				staff.typeCode = data[cursor++];
				staff.lives = data[cursor++];
				staff.flags = data[cursor++];
				staff.targetId = (short)data[cursor++];
				staff.y1 = data[cursor++];
				// Staff, offices and fences start with linkId 1; the fresh-game block below may
				// lower staff and office values to 0.
				staff.linkId = 1;
				staffItems[n] = staff;
				staffView[n] = staff;
			}

			int officeCount = data[cursor++];
			officeItems = new Kiosk[officeCount];
			officeView = new Kiosk[officeCount];

			for(int n = 0; n < officeCount; ++n) {
				Kiosk office = new Kiosk();
				office.id = data[cursor++];
				office.itemId = data[cursor++];
				office.descId = data[cursor++];
				office.setBlocked(data[cursor++]);
				office.setAvailable(data[cursor++]);
				office.targetId = data[cursor++];
				office.y1 = data[cursor++];
				// count holds the floor the office belongs to; mode 15 lists only offices whose
				// count equals currentFloor.
				office.count = data[cursor++];
				office.groupId = data[cursor++];
				office.parentId = data[cursor++];
				office.typeCode = data[cursor++];
				office.linkId = 1;
				officeItems[n] = office;
				officeView[n] = office;
			}

			int fenceCount = data[cursor++];
			fences = new Scenery[fenceCount];
			fenceView = new Scenery[fenceCount];

			for(int n = 0; n < fenceCount; ++n) {
				Scenery fence = new Scenery();
				fence.id = data[cursor++];
				fence.scale = data[cursor++];
				fence.multiplier = data[cursor++];
				fence.flags = data[cursor++];
				fence.setBlocked(data[cursor++]);
				fence.setAvailable(data[cursor++]);
				fence.x1 = data[cursor++];
				fence.slotCount = data[cursor++];
				fence.y1 = data[cursor++];
				fence.width = data[cursor++];
				fence.height = data[cursor++];
				fence.depth = data[cursor++];
				fence.cost = data[cursor++];
				fence.capacity = data[cursor++];
				fence.targetId = data[cursor++];
				fence.priority = (short)data[cursor++];
				if (fence.priority != -1) {
					fence.owner = QuestManager.findQuestById(fence.priority);
					QuestManager.activate(fence.owner, false);
				}

				++cursor;
				fence.selectable = data[cursor++] == 1;
				fence.stats.x = data[cursor++];
				fence.stats.y = data[cursor++];
				fence.queueLength = data[cursor++];
				fence.queueIds[0] = data[cursor++];
				fence.queueIds[1] = data[cursor++];
				fence.queueIds[2] = data[cursor++];
				fence.queueIds[3] = data[cursor++];
				fence.waitTimes[0] = data[cursor++];
				fence.waitTimes[1] = data[cursor++];
				fence.waitTimes[2] = data[cursor++];
				fence.waitTimes[3] = data[cursor++];
				fence.guestCounts[0] = data[cursor++];
				fence.guestCounts[1] = data[cursor++];
				fence.guestCounts[2] = data[cursor++];
				fence.guestCounts[3] = data[cursor++];
				fence.queued = data[cursor++];
				fence.riding = data[cursor++];
				fence.exitCount = data[cursor++];
				fence.exitCount = 0;
				fence.boardCount = data[cursor++];
				fence.launchDirection = new Vector3((float)data[cursor++] / 65536.0F, (float)data[cursor++] / 65536.0F, (float)data[cursor++] / 65536.0F);
				fence.spawnPoint = new Vector3((float)data[cursor++] / 65536.0F, (float)data[cursor++] / 65536.0F, (float)data[cursor++] / 65536.0F);
				fence.range = (float)data[cursor++] / 65536.0F;
				fence.slotIds = new int[data[cursor++]];

				for(int k = 0; k < fence.slotIds.length; ++k) {
					fence.slotIds[k] = data[cursor++];
				}

				fence.slotIndexes = new int[data[cursor++]];

				for(int k = 0; k < fence.slotIndexes.length; ++k) {
					fence.slotIndexes[k] = data[cursor++];
				}

				fence.speeds = new float[data[cursor++]];
				fence.speedFactors = new float[fence.speeds.length];

				for(int k = 0; k < fence.speeds.length; ++k) {
					fence.speeds[k] = (float)data[cursor++] / 65536.0F;
					fence.speedFactors[k] = (float)data[cursor++] / 65536.0F;
				}

				fence.sortOrder = data[cursor++];
				fence.itemId = data[cursor++];
				fence.descId = data[cursor++];
				// Fences carry two extra price words, defaultBlocked and defaultAvailable, which
				// updateFence later overwrites from server data.
				fence.defaultBlocked = data[cursor++];
				fence.defaultAvailable = data[cursor++];
				fence.groupId = data[cursor++];
				fence.parentId = data[cursor++];
				fence.unlockLevel = data[cursor++];
				fence.typeCode = data[cursor++];
				// These three values are truncated to shorts, while friction is fixed point like
				// the vectors.
				fence.spinSpeed = (short)data[cursor++];
				fence.jumpHeight = (short)data[cursor++];
				fence.maxSpeed = (short)data[cursor++];
				fence.friction = (float)data[cursor++] / 65536.0F;
				fence.bounces = data[cursor++];
				fence.linkId = 1;
				fences[n] = fence;
				fenceView[n] = fence;
			}

			// Default lock states apply only when GameConfig is not yet initialized: rides and
			// shops locked, stalls unlocked, and staff and offices unlocked unless they keep a
			// live owner quest. Otherwise every item keeps the linkId it was built with.
			if (!GameConfig.initialized) {
				for(int n = 0; n < rides.length; ++n) {
					rides[n].linkId = 1;
				}

				for(int n = 0; n < shops.length; ++n) {
					shops[n].linkId = 1;
				}

				for(int n = 0; n < staffItems.length; ++n) {
					QuestObjective quest;
					// targetId -1 means no quest. A quest in state 3 leaves no owner; any other
					// state becomes the owner and is activated if it is not already active.
					if (staffItems[n].targetId == -1) {
						quest = null;
					} else {
						quest = QuestManager.findQuestById(staffItems[n].targetId);
					}

					if (quest != null) {
						if (quest.getState() == 3) {
							staffItems[n].owner = null;
						} else {
							staffItems[n].owner = quest;
							if (!quest.isActive()) {
								QuestManager.activate(quest, false);
							}
						}
					}

					// Only an item without an owner is unlocked here; with an owner the initial 1
					// stays and updateStates decides later.
					if (staffItems[n].owner == null) {
						staffItems[n].linkId = 0;
					}
				}

				for(int n = 0; n < sceneryItems.length; ++n) {
					sceneryItems[n].linkId = 0;
				}

				for(int n = 0; n < officeItems.length; ++n) {
					QuestObjective quest;
					if (officeItems[n].targetId == -1) {
						quest = null;
					} else {
						quest = QuestManager.findQuestById(officeItems[n].targetId);
					}

					if (quest != null) {
						if (quest.getState() == 3) {
							officeItems[n].owner = null;
						} else {
							officeItems[n].owner = quest;
							if (!quest.isActive()) {
								QuestManager.activate(quest, false);
							}
						}
					}

					if (officeItems[n].owner == null) {
						officeItems[n].linkId = 0;
					}
				}
			}

			// Sorting must follow loading so that allItems and the views start in display order.
			sortAll(true);
			needsRefresh = true;
			// The panel covers three quarters of the design width and 80 percent of its height; a
			// 1024 by 768 design gives 768 by 614.
			parkPanel = new ItemMenu((int) (GraphicsCanvas.designWidth * 0.75F), (int) (GraphicsCanvas.designHeight * 0.8F));
			// Tabs are added in index order 0 to 4: rides, shops, staff, offices, fences, matching
			// the tab indexes that openPanel and update use.
			parkPanel.addTab(MenuScreen.getResourceId(16));
			parkPanel.addTab(MenuScreen.getResourceId(20));
			parkPanel.addTab(MenuScreen.getResourceId(21));
			parkPanel.addTab(MenuScreen.getResourceId(12));
			parkPanel.addTab(MenuScreen.getResourceId(22));
		}
	}

	/**
	 * Only offices are marked: a key that lookupRef finds under another type marks nothing.
	 */
	public static void setPurchased(String key) {
		// lookupRef tries offices first, so a key that an office shares with another kind still
		// marks the office.
		int[] ref = lookupRef(key);
		if (ref != null && ref[0] == 6) {
			int index = ref[1];
			officeItems[index].purchased = true;
		}
	}

	public static void updateRide(AttractionInfo info) {
		// Matched on the numeric id in info.index; an unknown id is ignored and the bundle values
		// stay.
		int index = indexOfTypeId(1, info.index);
		if (index != -1) {
			RideItem ride = rides[index];
			// label becomes the key that indexOfKey and lookupRef match and that the unlock
			// message sends.
			ride.label = info.entityId;
			ride.flags = info.causesSickness;
			ride.setBlocked(info.price);
			ride.setAvailable(info.priceSuperTickets);
			ride.x1 = info.sellPrice;
			ride.slotCount = info.capacity;
			ride.y1 = info.unlockCost;
			ride.width = info.buildSkipCost;
			ride.height = info.upgradeSkipCost;
			ride.depth = info.profiteeringSkipCost;
			ride.cost = info.buildTimeInSeconds;
			ride.targetId = info.unlockCondition;
			// info.capacity lands in both slotCount and capacity.
			ride.capacity = info.capacity;
			ride.lastIndex = info.nurtureClicks;
			ride.sizeY = info.entranceWaitTime;
			ride.stats.x = info.entrance.first;
			ride.stats.y = info.entrance.second;
			ride.queueLength = info.entranceDirection;
			ride.motionType = info.gesture;
			// queueIds and waitTimes take the arrays from info, so the ride shares them with info from
			// here on.
			ride.queueIds = info.earningsPerCollect;
			ride.waitTimes = info.parkRankPerCollect;
			ride.queued = info.visitorsServed;
			ride.riding = info.visitorsServedUpgradeEffect;
			ride.exitCount = 0;
			ride.boardCount = info.timeTillPayoutInSeconds;
			ride.credits = info.perfectGestureReward;
			ride.selectable = !info.hidden;
			ride.sortOrder = info.sortOrder;
			ride.rideKind = info.highEnergy;
			// A new owner quest is created and activated only when the bundle gave none, or info
			// says to ignore it, and only for a positive unlock condition; otherwise the existing
			// owner stays.
			if ((ride.priority == -1 || info.ignoreQuest) && ride.targetId > 0) {
				ride.owner = QuestManager.createAndActivate(ride.targetId, false);
			}
		}
	}

	/**
	 * Orders allItems and the staff, office and fence views for display; stalls are not sorted.
	 * Each sort is a bubble sort that stops after a pass with no swaps and shortens the compared
	 * range by one per pass.
	 */
	public static void sortAll(boolean initial) {
		sortByOrder(allItems);
		sortByOrder(staffView);

		// offices: highest free cost first
		Kiosk[] offices = officeView;
		int pass = 0;
		int swapped = 1;
		while (swapped != 0) {
			++pass;
			swapped = 0;

			// Offices are first sorted by getBlocked, highest first: prices 10, 50, 0 become 50,
			// 10, 0.
			for(int n = 0; n < offices.length - pass; ++n) {
				if (offices[n].getBlocked() < offices[n + 1].getBlocked()) {
					Kiosk swap = offices[n];
					offices[n] = offices[n + 1];
					offices[n + 1] = swap;
					swapped = 1;
				}
			}
		}

		// then by lock state, unlocked first
		pass = 0;
		// Then offices are sorted by computeState, lowest first. Bubble sort swaps only strictly
		// out-of-order pairs, so offices with equal state keep the price order from the first
		// pass. computeState returns linkId directly unless it is -1.
		swapped = 1;
		while (swapped != 0) {
			++pass;
			swapped = 0;

			for(int n = 0; n < offices.length - pass; ++n) {
				if (computeState(offices[n]) > computeState(offices[n + 1])) {
					Kiosk swap = offices[n];
					offices[n] = offices[n + 1];
					offices[n + 1] = swap;
					swapped = 1;
				}
			}
		}

		// Fences are sorted by ascending sortOrder only.
		Scenery[] fenceList = fenceView;
		pass = 0;
		swapped = 1;
		while (swapped != 0) {
			++pass;
			swapped = 0;

			for(int n = 0; n < fenceList.length - pass; ++n) {
				if (fenceList[n].sortOrder > fenceList[n + 1].sortOrder) {
					Scenery swap = fenceList[n];
					fenceList[n] = fenceList[n + 1];
					fenceList[n + 1] = swap;
					swapped = 1;
				}
			}
		}
	}

	/**
	 * Sorts by ascending sortOrder, and equal values keep their relative order. Orders 3, 1, 2
	 * become 1, 3, 2 and then 1, 2, 3 in the first pass; a second pass with no swaps ends the
	 * loop.
	 */
	private static void sortByOrder(Entity[] items) {
		int pass = 0;
		int swapped = 1;

		while(swapped != 0) {
			++pass;
			swapped = 0;

			for(int n = 0; n < items.length - pass; ++n) {
				if (items[n].sortOrder > items[n + 1].sortOrder) {
					Entity swap = items[n];
					items[n] = items[n + 1];
					items[n + 1] = swap;
					swapped = 1;
				}
			}
		}
	}

	// Shows the matching popup and returns false when the item can't be bought yet
	private static boolean checkAffordable(Entity item, boolean checkCost) {
		// An item that is not selectable gets the locked popup, with its unlock cost y1 filled in,
		// whatever checkCost says.
		boolean affordable = false;
		if (!item.isSelectable()) {
			PopupManager.createSimplePopup(GameUtils.replacePlaceholder(StringTable.getString(720948), "" + item.y1),
					StringTable.getString(720897), item, 17, 0, true, true);
		} else {
			if (checkCost) {
				// With checkCost false, as for items holding vouchers, only the selectable test
				// applies, and purchased items pass every cost test. Lacking both currencies gives
				// this popup with the cash shortfall: cash 80 against a price of 200 passes 120.
				if (GameProgress.getCash(true) < item.getBlocked() && GameProgress.getSuperTickets(true) < item.getAvailable() && !item.purchased) {
					PopupManager.createShortButtonPopup(StringTable.getString(720951), StringTable.getString(720934), new MutableInt(item.getBlocked() - GameProgress.getCash(true)), 0, true, 85);
					return affordable;
				}

				// Lacking only super tickets gives this popup with the ticket shortfall.
				if (GameProgress.getSuperTickets(true) < item.getAvailable() && !item.purchased) {
					PopupManager.createButtonPopup(StringTable.getString(720949), StringTable.getString(720952), new MutableInt(item.getAvailable() - GameProgress.getSuperTickets(true)), 0, true, 85);
					return affordable;
				}

				// Lacking only cash gives this popup with the cash shortfall.
				if (GameProgress.getCash(true) < item.getBlocked() && !item.purchased) {
					PopupManager.createShortButtonPopup(StringTable.getString(720950), StringTable.getString(720953), new MutableInt(item.getBlocked() - GameProgress.getCash(true)), 0, true, 85);
					return affordable;
				}
			}

			affordable = true;
		}

		return affordable;
	}

	/**
	 * Returns the value reported by the building class for the type: RideBuilding for 1,
	 * ShopBuilding for 2, TerritoryBuilding for 5, TimedEffect for 6. Any other type gives -1.
	 * unlock sends it with the label.
	 */
	public static int countOf(int type) {
		int count;
		switch(type) {
		case 1:
			count = RideBuilding.getStaticTypeId();
			break;
		case 2:
			count = ShopBuilding.getBuildingType();
			break;
		case 3:
		case 4:
		default:
			count = -1;
			break;
		case 5:
			count = TerritoryBuilding.getStaticTypeId();
			break;
		case 6:
			count = TimedEffect.typeId();
		}

		return count;
	}

	/**
	 * Uses lookupRef's order, so on a shared label offices win over staff, shops, rides and
	 * fences; null when no label matches.
	 */
	public static Entity itemByKey(String key) {
		int[] ref = lookupRef(key);
		return ref != null ? itemFromRef(ref) : null;
	}

	/**
	 * Nulls the arrays so the next initialize() reloads from the bundle. fences and fenceView are
	 * not cleared, and banner and inPurchaseMode are kept.
	 */
	public static void reset() {
		// Each nulled array is refilled by the next initialize, which checks only rides to decide
		// whether to load.
		rides = null;
		shops = null;
		sceneryItems = null;
		staffItems = null;
		officeItems = null;
		allItems = null;
		sceneryView = null;
		staffView = null;
		officeView = null;
		if (parkPanel != null) {
			// The old panel is disposed before the reference is dropped; initialize builds a new
			// one.
			parkPanel.dispose();
			parkPanel = null;
		}

		currentFloor = -1;
		// needsRefresh makes the next openPanel recompute the stored selection.
		needsRefresh = true;
		pendingRefresh = false;
		actionLocked = false;
		buttonsLocked = false;
		running = false;
		lastSelection = -1;
	}

	public static void updateShop(AttractionInfo info) {
		// Mapping differs from rides: acceptableGoodsPrice goes to sizeX, nurtureClicks to sizeY,
		// and upgradeCost to exitCount.
		int index = indexOfTypeId(2, info.index);
		if (index != -1) {
			Fountain shop = shops[index];
			shop.label = info.entityId;
			shop.flags = info.causesSickness;
			shop.setBlocked(info.price);
			shop.setAvailable(info.priceSuperTickets);
			shop.sizeX = info.acceptableGoodsPrice;
			shop.y1 = info.unlockCost;
			shop.width = info.buildSkipCost;
			shop.height = info.upgradeSkipCost;
			shop.slotCount = info.capacity;
			shop.depth = info.profiteeringSkipCost;
			shop.cost = info.buildTimeInSeconds;
			shop.capacity = info.capacity;
			// The shop takes info's arrays by reference, as rides do.
			shop.queueIds = info.earningsPerCollect;
			shop.waitTimes = info.parkRankPerCollect;
			shop.queued = info.visitorsServed;
			shop.riding = info.visitorsServedUpgradeEffect;
			shop.exitCount = info.upgradeCost;
			shop.boardCount = info.timeTillPayoutInSeconds;
			shop.queueLength = info.entranceDirection;
			shop.sizeY = info.nurtureClicks;
			shop.stats.x = info.entrance.first;
			shop.stats.y = info.entrance.second;
			shop.x1 = info.sellPrice;
			shop.targetId = info.unlockCondition;
			shop.selectable = !info.hidden;
			shop.sortOrder = info.sortOrder;
			if ((shop.priority == -1 || info.ignoreQuest) && shop.targetId > 0) {
				shop.owner = QuestManager.createAndActivate(shop.targetId, false);
			}
		}
	}

	/**
	 * Matches typeCode, not id or label, and returns the first match in load order, or null.
	 */
	public static RideItem findRideByKey(int typeCode) {
		for(int n = 0; n < rides.length; ++n) {
			if (rides[n].typeCode == typeCode) {
				return rides[n];
			}
		}

		return null;
	}

	// Opens the item panel and fills it for the current game mode
	public static void openPanel() {
		// Pauses the game only on the first open; a repeat open while running does not push
		// another pause, which keeps it matched with the single popPause in closePanel.
		if (!running) {
			GameMain.pushPause();
		}

		// All other ads are hidden first; the panel's own banner is then created on the first
		// open, or shown again on later ones.
		BurstlyManager.hideAll();
		if (banner == null) {
			banner = new BurstlyAd(4);
			banner.configure(0, AdConfig.getZoneId(AdConfig.SLOT_4));
		} else {
			banner.show();
		}

		pendingRefresh = false;
		running = true;
		// Slot 0 gets the position of allItems[0] counted across rides and then shops: with 3
		// rides, if allItems[0] is shops[1], the position is 3 + 1 = 4.
		if (needsRefresh) {
			int position = 0;
			for (int n = 0; n < rides.length; n++) {
				if (allItems[0] == rides[n]) {
					selection[0] = position;
					break;
				}
				position++;
			}

			for (int n = 0; n < shops.length; n++) {
				if (allItems[0] == shops[n]) {
					selection[0] = position;
					break;
				}
				position++;
			}

			// Slot 2 gets the index in sceneryItems of the stall at the front of sceneryView.
			for (int n = 0; n < sceneryView.length; n++) {
				if (sceneryView[0] == sceneryItems[n]) {
					selection[2] = n;
					break;
				}
			}

			needsRefresh = false;
		}

		// Lock states are refreshed before sorting so that ordering offices by lock state uses
		// current values.
		updateStates();
		sortAll(false);
		// preload the item names
		for (int n = 0; n < rides.length; n++) {
			StringTable.getString(rides[n].itemId);
		}

		for (int n = 0; n < shops.length; n++) {
			StringTable.getString(shops[n].itemId);
		}

		for (int n = 0; n < staffItems.length; n++) {
			StringTable.getString(staffItems[n].itemId);
		}

		for (int n = 0; n < officeItems.length; n++) {
			StringTable.getString(officeItems[n].itemId);
		}

		// Every mode except 15 switches the menu screen to page 1; closePanel switches back to
		// page 0 except in modes 15 and 17.
		if (GameConfig.getMode() != 15) {
			MenuScreen.switchPage(1, -1);
		}

		switch (GameConfig.getMode()) {
		case 2: {
			// Mode 2 fills tabs from the selected ride slot. Only selectable items whose scale
			// equals the slot width are listed, rides on tab 0 and shops on tab 1; a slot of width
			// 6 lists only scale-6 items.
			parkPanel.releaseImages();
			Creature slot = GameMap.getRideSlotById(GameMap.getSelectedRideId());
			for (int n = 0; n < allItems.length; n++) {
				if (slot.getWidth() == allItems[n].scale && allItems[n].selectable) {
					int tab = allItems[n].getType() == 1 ? 0 : 1;
					parkPanel.insertItem(tab, allItems[n], false);
				}
			}

			// Fences matching the slot width go on tab 4 only while progression is closed.
			if (!GameProgress.progressionOpen) {
				for (int n = 0; n < fenceView.length; n++) {
					if (slot.getWidth() == fenceView[n].scale && fenceView[n].selectable) {
						parkPanel.insertItem(4, fenceView[n], false);
					}
				}
			}

			parkPanel.openMenu();
			parkPanel.fadeIn();
			break;
		}
		// Mode 12 lists every enabled staff item on tab 2.
		case 12:
			parkPanel.releaseImages();
			for (int n = 0; n < staffView.length; n++) {
				if (staffView[n].enabled) {
					parkPanel.insertItem(2, staffView[n], false);
				}
			}

			parkPanel.openMenu();
			parkPanel.fadeIn();
			break;
		// Mode 15 lists offices on currentFloor, except typeCode 273, on tab 3 in officeView
		// order.
		case 15:
			parkPanel.releaseImages();
			for (int n = 0; n < officeView.length; n++) {
				if (officeView[n].count == currentFloor && officeView[n].typeCode != 273) {
					parkPanel.insertItem(3, officeView[n], false);
				}
			}

			parkPanel.openMenu();
			parkPanel.fadeIn();
			break;
		// Mode 17 leaves out the staff item currently applied to the scene, so only other choices
		// are offered.
		case 17: {
			Decoration current = (Decoration) GameOverlay.scene.config;
			parkPanel.releaseImages();
			for (int n = 0; n < staffView.length; n++) {
				if (staffView[n] != current && staffView[n].enabled) {
					parkPanel.insertItem(2, staffView[n], false);
				}
			}

			parkPanel.openMenu();
			parkPanel.fadeIn();
			break;
		}
		// Other modes open no menu, but the panel root still fades in below.
		default:
			break;
		}

		parkPanel.getRoot().fadeIn();
	}

	/**
	 * Sets linkId to 0, the same value unlock() uses for unlocked. A key
	 * that matches no item is ignored.
	 */
	public static void unlockByKey(String key) {
		// Unlike unlock, this sends no message, shows no notice and does not refresh the panel.
		int[] ref = lookupRef(key);
		if (ref != null) {
			itemFromRef(ref).linkId = 0;
		}
	}

	public static void updateOffice(AttractionInfo info) {
		// Only the label, both prices and the unlock cost come from the server for offices.
		int index = indexOfTypeId(6, info.index);
		if (index != -1) {
			Kiosk office = officeItems[index];
			office.label = info.entityId;
			office.setBlocked(info.price);
			office.setAvailable(info.priceSuperTickets);
			office.y1 = info.unlockCost;
		}
	}

	/**
	 * Matches typeCode and returns the first shop in load order, or null.
	 */
	public static Fountain findShopByKey(int typeCode) {
		for(int n = 0; n < shops.length; ++n) {
			if (shops[n].typeCode == typeCode) {
				return shops[n];
			}
		}

		return null;
	}

	public static void closePanel() {
		// The banner is hidden only if an earlier openPanel created it.
		if (banner != null) {
			banner.hideBanner();
		}

		actionLocked = false;
		buttonsLocked = false;
		lastSelection = -1;
		pendingRefresh = false;
		running = false;
		inPurchaseMode = false;
		// Modes 15 and 17 keep the current menu page.
		if (GameConfig.getMode() != 15 && GameConfig.getMode() != 17) {
			MenuScreen.switchPage(0, -1);
		}

		// closeMenu runs only when the panel reports state 1; the fades and image release below
		// run either way.
		if (parkPanel.getState() == 1) {
			parkPanel.closeMenu();
		}

		parkPanel.getRoot().fadeOut();
		parkPanel.fadeOut();
		parkPanel.releaseImages();
		// Balances the pushPause that openPanel made when running was false.
		GameMain.popPause();
	}

	public static void enableItem(String key) {
		// Staff and office items, which lookupRef checks first, take vouchers too.
		Entity item = itemByKey(key);
		if (item != null) {
			// One voucher is added; update then skips the cost check for that item and, for
			// offices, uses a voucher instead of charging.
			item.addVoucher(1);
		}
	}

	/**
	 * Updates staff items (type 5); updateOffice updates offices (type 6).
	 */
	public static void updateStaff(AttractionInfo info) {
		// Matched on numeric id; info.hidden disables the item, which removes it from the staff
		// tab in modes 12 and 17.
		int index = indexOfTypeId(5, info.index);
		if (index != -1) {
			Decoration staff = staffItems[index];
			staff.label = info.entityId;
			staff.setBlocked(info.price);
			staff.setAvailable(info.priceSuperTickets);
			staff.y1 = info.unlockCost;
			staff.enabled = !info.hidden;
			staff.sortOrder = info.sortOrder;
		}
	}

	/**
	 * Matches typeCode across stalls in load order and returns the first, or null.
	 */
	public static Stall findStallByKey(int typeCode) {
		for(int n = 0; n < sceneryItems.length; ++n) {
			if (sceneryItems[n].typeCode == typeCode) {
				return sceneryItems[n];
			}
		}

		return null;
	}

	public static void updateFence(AttractionInfo info) {
		// Mapping differs from rides: profiteeringSkipCost goes to defaultBlocked and
		// upgradeSkipCost to bounces.
		int index = indexOfTypeId(4, info.index);
		if (index != -1) {
			Scenery fence = fences[index];
			fence.label = info.entityId;
			fence.capacity = info.capacity;
			fence.width = info.buildSkipCost;
			fence.cost = info.buildTimeInSeconds;
			fence.stats.x = info.entrance.first;
			fence.stats.y = info.entrance.second;
			fence.queueLength = info.entranceDirection;
			fence.setBlocked(info.price);
			fence.setAvailable(info.priceSuperTickets);
			fence.defaultBlocked = info.profiteeringSkipCost;
			// A positive upgradeCost sets defaultAvailable; otherwise perfectGestureReward is used.
			if (info.upgradeCost > 0) {
				fence.defaultAvailable = info.upgradeCost;
			} else {
				fence.defaultAvailable = info.perfectGestureReward;
			}

			fence.boardCount = info.timeTillPayoutInSeconds;
			fence.queueIds = info.earningsPerCollect;
			fence.bounces = info.upgradeSkipCost;
			fence.x1 = info.sellPrice;
			fence.selectable = !info.hidden;
			fence.targetId = info.unlockCondition;
			fence.y1 = info.unlockCost;
			fence.sortOrder = info.sortOrder;
			// The same owner-quest rule as updateRide applies.
			if ((fence.priority == -1 || info.ignoreQuest) && fence.targetId > 0) {
				fence.owner = QuestManager.createAndActivate(fence.targetId, false);
			}
		}
	}

	/**
	 * True in modes 2, 12, 15 and 17, the same test as isInParkMode.
	 */
	public static boolean isActive() {
		return isInParkMode();
	}

	// Returns {type, index} for the item with the given key, or null
	private static int[] lookupRef(String key) {
		// Types are tried in the order offices, staff, shops, rides, fences, and the first label
		// match wins; stalls are never found by key.
		int[] types = {6, 5, 2, 1, 4};
		for (int n = 0; n < types.length; n++) {
			int index = indexOfKey(types[n], key);
			if (index != -1) {
				return new int[]{types[n], index};
			}
		}

		return null;
	}

	public static Decoration findStaffByKey(int typeCode) {
		for(int n = 0; n < staffItems.length; ++n) {
			if (staffItems[n].typeCode == typeCode) {
				return staffItems[n];
			}
		}

		return null;
	}

	// Handles the panel's pending action; returns true when an item was picked
	public static boolean update() {
		// accepted starts true and turns false when an affordability check fails; picked copies
		// it, so a failed check leaves picked false and the mode unchanged.
		boolean accepted = true;
		boolean picked = false;
		if (parkPanel != null) {
			// The panel expands in purchase mode, or when the selected tab and slot width have
			// their progress bit set; previousMode gets the same value.
			parkPanel.setExpanded(inPurchaseMode || hasUnlockedFlags());
			parkPanel.previousMode = inPurchaseMode || hasUnlockedFlags();
		}

		if (isInParkMode()) {
			// The result of updateTree picks the action: 3 accepts the selected item, 4 counts as
			// picked with nothing else done, 5 shows an information popup, and other values do
			// nothing.
			switch (parkPanel.updateTree()) {
			case 3:
				// In purchase mode an accept does nothing and picked stays false.
				if (!inPurchaseMode) {
					int tab = parkPanel.getSelectedTab();
					int selected = parkPanel.getSelectedIndex();
					Entity item = parkPanel.getItemPanel(tab, selected).item;
					if (tab == 0) {
						RideItem ride = (RideItem) item;
						// Cost is checked only when the ride holds no vouchers; on success a
						// RideBuilding is created at -1, -1 and enqueued.
						if (checkAffordable(ride, !ride.hasVouchers())) {
							RideBuilding building = new RideBuilding();
							building.init(ride, -1, -1, false);
							building.enqueue();
						} else {
							accepted = false;
						}
						picked = accepted;
						break;
					}

					if (tab == 1) {
						Fountain shop = (Fountain) item;
						if (checkAffordable(shop, !shop.hasVouchers())) {
							ShopBuilding building = new ShopBuilding();
							building.init(shop, -1, -1, false);
							building.enqueue();
						} else {
							accepted = false;
						}
						picked = accepted;
						break;
					}

					if (tab == 2) {
						Decoration staff = (Decoration) item;
						if (checkAffordable(staff, !staff.hasVouchers())) {
							// Mode 17 changes the theme of the scene's current TerritoryBuilding
							// instead of placing a new one, and plays no sound.
							if (GameConfig.getMode() == 17) {
								((TerritoryBuilding) GameOverlay.scene).changeTheme(staff);
							} else {
								TerritoryBuilding building = new TerritoryBuilding();
								building.initFromTheme(staff, -1, -1);
								building.enqueue();
								SpriteLoader.playSound(86);
							}
						} else {
							accepted = false;
						}
						picked = accepted;
						break;
					}

					if (tab == 4) {
						Scenery fence = (Scenery) item;
						if (checkAffordable(fence, !fence.hasVouchers())) {
							StaffBuilding building = new StaffBuilding();
							building.init(fence, -1, -1, false);
							building.enqueue();
						} else {
							accepted = false;
						}
						picked = accepted;
						break;
					}

					// Any tab other than 0, 1, 2 and 4 is treated as offices, tab 3.
					Kiosk office = (Kiosk) item;
					if (checkAffordable(office, !office.hasVouchers())) {
						// An office already purchased is applied again without charge or message.
						if (!office.purchased) {
							if (!office.hasVouchers()) {
								if (office.getBlocked() > 0) {
									// Cash and super tickets are each charged and logged only when
									// positive; a price of 500 cash and 0 tickets deducts 500 cash
									// only.
									GameProgress.awardCash(-office.getBlocked(), false);
									PMiPSP.EventSpentFreeCredits(office.getBlocked(), "Bought Park Office Part",
											GameProgress.getLevel());
								}

								if (office.getAvailable() > 0) {
									GameProgress.awardSuperTickets(-office.getAvailable());
									PMiPSP.EventSpentPaidCredits(office.getAvailable(), "Bought Park Office Part",
											GameProgress.getLevel());
								}

								// purchased is set locally before the PurchaseParkOffice message
								// is sent.
								office.purchased = true;
								MayhemClient client = TaskQueue.getSession();
								String label = office.label;
								StringResult request = new StringResult();
								OneTimePurchaseJob job = new OneTimePurchaseJob(client, label);
								request.setCallback(job);
								TaskQueue.sendMessage("PurchaseParkOffice", request, job);
							} else {
								// Using a voucher moves no currency and sends no message.
								office.useVoucher();
							}
						}

						// The office's style index on the current floor sets the park office
						// segment, and the floor and style names go into a custom event. Floors
						// outside 0 to 4 and styles outside 1 to 3 send empty names.
						int style = FlowLevel.findIndex(currentFloor, office.typeCode);
						GameMap.parkOffice.setSegmentState(currentFloor, style);
						String floorName = "";
						String styleName = "";
						switch (currentFloor) {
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

						switch (style) {
						case 1:
							styleName = "Doll House";
							break;
						case 2:
							styleName = "Taj";
							break;
						case 3:
							styleName = "Castle";
							break;
						default:
							break;
						}

						PMiPSP.EventCustom(1445, 15, floorName, 15, styleName);
						// Level state is saved after the segment has changed.
						FlowLevel.saveState();
						SpriteLoader.playSound(96);
					} else {
						accepted = false;
					}
					picked = accepted;
				}
				break;
			case 4:
				picked = true;
				break;
			case 5: {
				int tab = parkPanel.getSelectedTab();
				int selected = parkPanel.getSelectedIndex();
				Entity item = parkPanel.getItemPanel(tab, selected).item;
				// Owner quests with serverId 37 get their own popup, which takes precedence over
				// the purchase-mode popup.
				if (item.owner != null && item.owner.serverId == 37) {
					PopupManager.createSimplePopup(StringTable.getString(720905), StringTable.getString(720934),
							null, 0, -1, false, false);
					break;
				}

				if (inPurchaseMode) {
					PopupManager.createSimplePopup(StringTable.getString(720920), StringTable.getString(720934),
							null, 0, -1, false, false);
					break;
				}

				PopupManager.createSimplePopup(StringTable.getString(720921), StringTable.getString(720934),
						null, 0, -1, false, false);
				break;
			}
			default:
				break;
			}

			// A pick leaves the current mode, except in mode 15, where the office panel stays up
			// for more choices.
			if (picked && GameConfig.getMode() != 15) {
				GameConfig.popMode();
			}
		}

		return picked;
	}

	/**
	 * Searches fences, not stalls, by typeCode and returns the first match or null.
	 */
	public static Scenery findSceneryByKey(int typeCode) {
		for(int n = 0; n < fences.length; ++n) {
			if (fences[n].typeCode == typeCode) {
				return fences[n];
			}
		}

		return null;
	}

	/**
	 * Does nothing outside the four panel modes.
	 */
	public static void refreshView() {
		if (isInParkMode()) {
			parkPanel.refreshSelection();
		}
	}

	// Recomputes the lock state of every item that isn't unlocked yet
	public static void updateStates() {
		// Stalls are skipped. Items at 0 stay unlocked; the others are set to -1 first so
		// computeState re-evaluates them rather than returning the old value. Because computeState
		// can call unlock, this pass may send UnlockEntities messages and queue notices.
		int fenceIndex = 0;

		for(int n = 0; n < rides.length; ++n) {
			if (rides[n].linkId != 0) {
				rides[n].linkId = -1;
				// A locked ride whose owner quest is now completed and verified ends at 0; one
				// whose quest is still open ends at 1.
				rides[n].linkId = computeState(rides[n]);
			}
		}

		for(int n = 0; n < shops.length; ++n) {
			if (shops[n].linkId != 0) {
				shops[n].linkId = -1;
				shops[n].linkId = computeState(shops[n]);
			}
		}

		for(int n = 0; n < staffItems.length; ++n) {
			if (staffItems[n].linkId != 0) {
				staffItems[n].linkId = -1;
				staffItems[n].linkId = computeState(staffItems[n]);
			}
		}

		for(int n = 0; n < officeItems.length; ++n) {
			if (officeItems[n].linkId != 0) {
				officeItems[n].linkId = -1;
				officeItems[n].linkId = computeState(officeItems[n]);
			}
		}

		while(fenceIndex < fences.length) {
			if (fences[fenceIndex].linkId != 0) {
				fences[fenceIndex].linkId = -1;
				fences[fenceIndex].linkId = computeState(fences[fenceIndex]);
			}

			++fenceIndex;
		}
	}

	/**
	 * Throws if the panel was never opened, because banner is only created in openPanel.
	 */
	public static void clearCacheAll() {
		// Only the banner is affected; the item arrays and the panel stay as they are.
		banner.hideBanner();
	}

	/**
	 * Scans tab 0 for the item with typeCode 404. If it is at position 0 or absent, the script
	 * queue is released; otherwise that item's panel gets a one-time TYPE_ALT transition.
	 */
	public static void focusFirstTutorialRide() {
		int count = parkPanel.getItemWidget(0).getCount();
		Node target = null;

		for(int n = 0; n < count; ++n) {
			if (parkPanel.getItemPanel(0, n).item.typeCode == 404) {
				if (n == 0) {
					ScriptQueue.releaseAll();
					return;
				}

				target = parkPanel.getItemPanel(0, n);
				break;
			}
		}

		if (target != null) {
			target.createTransitionOnce(Spinner.TYPE_ALT);
		} else {
			ScriptQueue.releaseAll();
		}
	}

	/**
	 * Same as focusFirstTutorialRide, but it looks for typeCode 470 on tab 0.
	 */
	public static void focusSecondTutorialRide() {
		int count = parkPanel.getItemWidget(0).getCount();
		Node target = null;

		for(int n = 0; n < count; ++n) {
			if (parkPanel.getItemPanel(0, n).item.typeCode == 470) {
				if (n == 0) {
					ScriptQueue.releaseAll();
					return;
				}

				target = parkPanel.getItemPanel(0, n);
				break;
			}
		}

		if (target != null) {
			target.createTransitionOnce(Spinner.TYPE_ALT);
		} else {
			ScriptQueue.releaseAll();
		}
	}

	/**
	 * If tab 1 is not selected, its tab widget gets a one-time transition; if it is already
	 * selected, the script queue is released.
	 */
	public static void openShopTab() {
		if (parkPanel.getSelectedTab() != 1) {
			((Node) parkPanel.itemWidgets.get(1)).createTransitionOnce(Spinner.TYPE_ALT);
		} else {
			ScriptQueue.releaseAll();
		}
	}

	/**
	 * Same as openShopTab, but for tab 0.
	 */
	public static void openRideTab() {
		if (parkPanel.getSelectedTab() != 0) {
			((Node) parkPanel.itemWidgets.get(0)).createTransitionOnce(Spinner.TYPE_ALT);
		} else {
			ScriptQueue.releaseAll();
		}
	}

	/**
	 * Same pattern on tab 1, looking for typeCode 533.
	 */
	public static void focusTutorialShop() {
		int count = parkPanel.getItemWidget(1).getCount();
		Node target = null;

		for(int n = 0; n < count; ++n) {
			if (parkPanel.getItemPanel(1, n).item.typeCode == 533) {
				if (n == 0) {
					ScriptQueue.releaseAll();
					return;
				}

				target = parkPanel.getItemPanel(1, n);
				break;
			}
		}

		if (target != null) {
			target.createTransitionOnce(Spinner.TYPE_ALT);
		} else {
			ScriptQueue.releaseAll();
		}
	}

	/**
	 * Starts a TYPE_ALT transition on the panel's action button; unlike the focus helpers, it
	 * never releases the script queue.
	 */
	public static void activateTabBar() {
		parkPanel.actionButton.createTransition(Spinner.TYPE_ALT, true);
	}

	/**
	 * Same pattern on tab 3, looking for typeCode 252.
	 */
	public static void focusTutorialOffice() {
		int count = parkPanel.getItemWidget(3).getCount();
		Node target = null;

		for(int n = 0; n < count; ++n) {
			if (parkPanel.getItemPanel(3, n).item.typeCode == 252) {
				if (n == 0) {
					ScriptQueue.releaseAll();
					return;
				}

				target = parkPanel.getItemPanel(3, n);
				break;
			}
		}

		if (target != null) {
			target.createTransitionOnce(Spinner.TYPE_ALT);
		} else {
			ScriptQueue.releaseAll();
		}
	}

	/**
	 * Tab 0 tests a tierCounter bit and tab 1 a spinCounter bit, chosen by slot width 4, 6 or 16;
	 * tab 4 tests progressionOpen, and every other tab or width gives false. For example, tab 1
	 * with width 16 tests spinCounter & 8388608, which is bit 23.
	 */
	private static boolean hasUnlockedFlags() {
		Creature slot = GameMap.getRideSlotById(GameMap.getSelectedRideId());
		return parkPanel.getSelectedTab() == 0 ? (slot.getWidth() == 4 && (GameProgress.tierCounter & 512) != 0) || (slot.getWidth() == 6 && (GameProgress.tierCounter & 4194304) != 0) || (slot.getWidth() == 16 && (GameProgress.tierCounter & 16777216) != 0) : (parkPanel.getSelectedTab() == 1 ? (slot.getWidth() == 4 && (GameProgress.spinCounter & 256) != 0) || (slot.getWidth() == 6 && (GameProgress.spinCounter & 2097152) != 0) || (slot.getWidth() == 16 && (GameProgress.spinCounter & 8388608) != 0) : parkPanel.getSelectedTab() == 4 && GameProgress.progressionOpen);
	}

	/**
	 * These four modes are the ones openPanel fills; unlock, refreshView and update act only while
	 * one of them is current.
	 */
	private static boolean isInParkMode() {
		return GameConfig.getMode() == 2 || GameConfig.getMode() == 12 || GameConfig.getMode() == 15 || GameConfig.getMode() == 17;
	}
}
