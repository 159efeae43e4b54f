/*
 * Runs the park stage one frame at a time. enter() resets the shared state and submits the park
 * load request, and tick() polls that request in state 0 until finishLoading builds the map and
 * switches to free play. Each later tick updates the camera, map, buildings and guests, runs the
 * handler of the current state, renders the scene and the screen that is shown, then limits the
 * frame. Screens live on a fixed stack of state ids, and stage switches asked for by
 * delayedTransition or setPendingChoice take effect at the start of the next tick. exit() releases
 * the guests, building lists, camera and scene node.
 */
package xlarge.dk.progressivemedia.skeleton.ingame;

import xlarge.dk.progressivemedia.device.FrameLimiter;
import xlarge.dk.progressivemedia.device.Stage;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.lib.task.AsyncRequest;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.scene.SceneManager;
import xlarge.dk.progressivemedia.scene.SceneNode;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.LogEntry;
import xlarge.dk.progressivemedia.skeleton.MusicPlayer;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.actions.EffectQueue;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.actions.ParkManager;
import xlarge.dk.progressivemedia.skeleton.actions.StatueHud;
import xlarge.dk.progressivemedia.skeleton.actions.StoreScreen;
import xlarge.dk.progressivemedia.skeleton.display.DisplayState;
import xlarge.dk.progressivemedia.skeleton.display.WorldMapView;
import xlarge.dk.progressivemedia.skeleton.entity.PathCache;
import xlarge.dk.progressivemedia.skeleton.entity.TileObject;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.level.LevelLoader;
import xlarge.dk.progressivemedia.skeleton.particle.CameraController;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.particle.ParticleManager;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particle.QuestManager;
import xlarge.dk.progressivemedia.skeleton.particle.Scores;
import xlarge.dk.progressivemedia.skeleton.particle.territory.Building;
import xlarge.dk.progressivemedia.skeleton.requests.SaveState;
import xlarge.dk.progressivemedia.skeleton.requests.StartGameRequest;
import xlarge.dk.progressivemedia.skeleton.requests.ThemeUserFetchRequest;
import xlarge.dk.progressivemedia.skeleton.requests.UserThemeRequest;
import xlarge.dk.progressivemedia.skeleton.territory.QueueRide;
import xlarge.dk.progressivemedia.skeleton.territory.ShopBuilding;
import xlarge.dk.progressivemedia.skeleton.territory.StaffBuilding;
import xlarge.dk.progressivemedia.skeleton.territory.StageController;
import xlarge.dk.progressivemedia.skeleton.territory.ThemeStatue;
import xlarge.dk.progressivemedia.skeleton.territory.TrashBin;
import xlarge.dk.progressivemedia.skeleton.territory.WanderingMob;
import xlarge.dk.progressivemedia.skeleton.tutorial.ScriptManager;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;
import xlarge.dk.progressivemedia.skeleton.widget.PulseIndicator;
import xlarge.dk.progressivemedia.util.StringTable;

/**
 * Stage 0 of the game: the player's (or a visited friend's) park. It owns the park scene, the
 * camera, the guests and the lists of placed buildings, and keeps a stack of in-game states.
 * State 0 is loading, 1 is free play; menus and screens are pushed on top and left with
 * exitState(). Switches to other stages are deferred to the next frame.
 */
public final class ParkSession {

	/**
	 * Created by enter() and ticked every frame once loading is done; exit() disposes it and sets
	 * it to null, and isBlocking reads its isMoving flag.
	 */
	public static CameraController engine = null;
	/**
	 * Parent node of every model placed in the park.
	 */
	public static SceneNode cameraController = null;
	/**
	 * Each enter() makes a new Scores; exit() leaves this field as it is.
	 */
	public static Scores park = null;
	/**
	 * A fixed array of GameConfig.guestCapacity slots in which empty slots are null. removeGuest
	 * nulls a slot without compacting the array, and exit() disposes every guest before dropping
	 * the array.
	 */
	public static WanderingMob[] guests = null;
	/**
	 * Trash bins of the park, in placement order.
	 */
	public static ObjectList tasks = new ObjectList();

	/**
	 * Set by finishLoading once the park is built; isInPark needs it together with active.
	 */
	public static boolean gameStarted = false;
	public static boolean active = false;
	public static boolean flushingQuests = false;
	public static boolean dialogPending = false;
	public static boolean loadedFromSave = false;
	/**
	 * Set to true by removeGuest and refreshAll; nothing in this class sets it back to false.
	 */
	public static boolean guestCountChanged = false;

	/**
	 * Mayhem id of the park being visited; null in the player's own park.
	 */
	public static String playerName = null;
	public static String defaultText = null;
	public static String storeSource = null;
	/**
	 * Text id of a hint waiting to be shown, -1 for none.
	 */
	public static int pendingStage = -1;

	public static PulseIndicator overlayBanner = null;
	public static PulseIndicator topBanner = null;

	/**
	 * Placed buildings, one list per kind. addBuilding skips duplicates, and the order rides,
	 * shops, staff, statues is the combined index order that getAny uses.
	 */
	private static ObjectList rides = new ObjectList();
	private static ObjectList shops = new ObjectList();
	private static ObjectList staff = new ObjectList();
	private static ObjectList statues = new ObjectList();

	/**
	 * A state stack of at most 16 entries: depth counts the entries in use and the top is
	 * states[depth - 1].
	 */
	private static int[] states = new int[16];
	private static int depth = 0;
	/**
	 * While true, tick skips the buildings, the stage controller and the guests; the camera, map,
	 * scripts and HUD keep running.
	 */
	private static boolean frozen = false;
	private static int mode = 0;
	private static AsyncRequest loadRequest = null;
	/**
	 * -2 means no stage switch is queued; tick uses the value at the start of the next frame.
	 */
	private static int transitionStage = -2;
	private static int transitionArg = 0;
	/**
	 * -1 means no choice; any other value makes tick log it and switch to stage 2.
	 */
	private static int pendingChoice = -1;
	private static int connectingState = -1;
	/** The state whose screen is open, see updateState. */
	private static int shownState = 0;

	/**
	 * Enters the park. Mode 0 starts a new park, 2 visits the park of playerName and any other
	 * (the front end passes 60) loads the player's saved park.
	 */
	public static void enter(int m) {
		// Every per-visit flag is reset first, so a queued transition, choice or dialog cannot
		// carry over from an earlier visit.
		mode = m;
		active = true;
		gameStarted = false;
		frozen = false;
		transitionStage = -2;
		pendingChoice = -1;
		connectingState = -1;
		dialogPending = false;
		loadedFromSave = false;
		pendingStage = -1;
		depth = 0;
		// The stack starts with only the loading state 0, and tick stays in it until loadRequest
		// finishes.
		states[depth++] = 0;
		shownState = 0;
		EffectQueue.effects = new ObjectList();
		PathCache.cache = new ObjectList();
		WanderingMob.registerTiles();
		StatueHud.init();
		StageController.loadAnimations();

		// New lists are made on every entry; exit() only clears the old ones.
		park = new Scores();
		guests = new WanderingMob[GameConfig.guestCapacity];
		tasks = new ObjectList();
		rides = new ObjectList();
		shops = new ObjectList();
		staff = new ObjectList();
		statues = new ObjectList();
		cameraController = new SceneNode(SceneManager.getRootNode());
		engine = new CameraController();
		// The park's map view: the level loader and buildMap add the walls and decorations to it.
		DisplayState.activeScene = new WorldMapView(0, 0, 0, Graphics.designWidth, Graphics.designHeight);
		DisplayState.activeScene.initialize();
		// Quests load with true for a saved park or a visit, and with false for a new park (mode
		// 0).
		QuestManager.loadQuests(mode != 0);
		ParkManager.load();
		// The HUD pages are built once and kept from one visit to the next.
		if (!GameHud.isLoaded()) {
			GameHud.createPages();
		}

		if (mode == 0) {
			// A new park is recorded on the server first, then loaded as the server now keeps it.
			AsyncTask2 startGame = new AsyncTask2();
			startGame.setExecutor(new StartGameRequest(TaskQueue.getSessionState()));
			startGame.dispatch();
		}
		// Example: mode 2 with playerName set fetches that player's park, while mode 2 with no
		// name fetches the player's own park, as modes 0 and 60 do.
		loadRequest = new AsyncRequest();
		if (mode == 2 && playerName != null) {
			loadRequest.setExecutor(new UserThemeRequest(TaskQueue.getSessionState(), playerName));
		} else {
			loadRequest.setExecutor(new ThemeUserFetchRequest(TaskQueue.getSessionState(), null, true, true));
		}
		loadRequest.submit();
	}

	/**
	 * Called once, by tick, when the load request succeeds; the payload is cast to SaveState
	 * there.
	 */
	private static void finishLoading(SaveState data) {
		// A new park has no park office yet: the level loader builds it and sends its state.
		loadedFromSave = !LevelLoader.load(data, mode == 2 || mode == 0);
		// After the slots are loaded (buildMap builds the still-empty open theme slots) and before
		// the first tick: buildMap creates GameMap.updatableObjects, which updateObjects and
		// clearWorld use without a null check.
		GameMap.buildMap();
		// The map's fixed frame around the park (its size, fence, gate and decorations).
		DisplayState.activeScene.isOverflowingX();
		GameLog.log(new LogEntry(8192L, "Park entered, mode " + mode));
		// The state leaves 0 only after the map exists, so the free-play branch of tick never runs
		// on a map that is not yet built.
		gameStarted = true;
		setState(1);
	}

	/**
	 * One frame of the park. Queued stage switches are applied first, then update, render and
	 * frame limiting run in that order; in state 0 only the load request is polled.
	 */
	public static void tick() {
		if (transitionStage != -2) {
			int stage = transitionStage;
			// The field is reset before Stage.setTarget is called, so a switch that is queued
			// during that call is kept for the next frame.
			transitionStage = -2;
			Stage.setTarget(stage, transitionArg);
		}
		// The choice is checked after the transition, so in a frame that has both, Stage.setTarget
		// is called twice and stage 2 is the last target.
		if (pendingChoice != -1) {
			GameLog.log(new LogEntry(8192L, "Leaving park, choice " + pendingChoice));
			pendingChoice = -1;
			Stage.setTarget(2, 0);
		}

		GameMain.updateMeters();
		TaskQueue.processNextResponse();
		GameState.updateCurrent();
		if (getState() == 0) {
			// If the request failed, the game switches to stage 2 and the park stays in state 0.
			// loadRequest is set to null in both cases so the result is handled only once.
			if (loadRequest != null && loadRequest.isDone()) {
				if (loadRequest.isSucceeded()) {
					finishLoading((SaveState) loadRequest.payload);
				} else {
					Stage.setTarget(2, 0);
				}
				loadRequest = null;
			}
		} else {
			engine.tick();
			GameMap.updateObjects();
			if (!frozen) {
				// Buildings are visited by combined index through getAny: rides, then shops, then
				// staff, then statues.
				for (int i = 0; i < getBuildingTotal(); i++) {
					getAny(i).update();
				}
				StageController.update();
				for (int i = 0; i < guests.length; i++) {
					if (guests[i] != null) {
						guests[i].update();
					}
				}
			}
			ScriptManager.tick();
			QuestManager.updateQuests(false);
			Progression.update();
			ParticleManager.update();
			EffectQueue.updateEffects();
			GameHud.update();
			// A state pushed or left earlier in this frame is picked up here, so its screen opens
			// or closes before this frame is rendered.
			updateState();
		}
		MusicPlayer.updatePlayback();
		SceneManager.updateAll();
		SceneManager.renderAll();
		// The state is read again because finishLoading may have left state 0 during this frame;
		// if so, the overlays and HUD are already drawn this frame.
		if (getState() != 0) {
			// Each building's labels and popups (build timer, collect) follow it on the screen.
			for (int i = 0; i < getBuildingTotal(); i++) {
				getAny(i).updateOverlay();
			}
			GameHud.render();
			renderState();
		}
		GameState.tickActive();
		GameMain.updateTiming();
		FrameLimiter.limitFrame();
	}

	public static void exit() {
		// Notifications are scheduled only for the player's own park, not while visiting a named
		// player.
		if (mode != 2 || playerName == null) {
			scheduleNotifications();
		}
		active = false;
		gameStarted = false;
		// clearWorld needs the lists buildMap made; a load that failed or never finished has none.
		if (GameMap.hasUpdatables()) {
			GameMap.clearWorld();
		}
		if (guests != null) {
			for (int i = 0; i < guests.length; i++) {
				if (guests[i] != null) {
					guests[i].dispose();
				}
			}
		}
		guests = null;
		WanderingMob.releaseTiles();
		StageController.dispose();
		// The lists are only emptied; enter() replaces them with new ones anyway.
		tasks.clear();
		rides.clear();
		shops.clear();
		staff.clear();
		statues.clear();
		if (engine != null) {
			engine.dispose();
			engine = null;
		}
		if (cameraController != null) {
			cameraController.setParent(null);
			cameraController.destroy();
			cameraController = null;
		}
		// With depth 0, getState reports 0 until the next enter() pushes the loading state.
		depth = 0;
	}

	// ---- in-game states -----------------------------------------------------------------

	/**
	 * Runs the handler of the current state: a state's screen is opened when the state comes on
	 * top of the stack and closed when it leaves it. 1 is free play (a tap on a slot opens its
	 * build list), 2/12/17 the build lists of a ride slot, a theme slot and a statue (15, the
	 * office floors, is run by OfficeFloorScreen), 3 the park map, 13 a building's HUD and 14 the
	 * store. A statue's HUD (13) stays open under its list (17), which rethemes the HUD's statue.
	 */
	private static void updateState() {
		int state = getState();
		// A screen changes only when the top of the stack differs from the last shown state: the
		// old screen is closed first, then the new one is opened.
		if (state != shownState) {
			switch (shownState) {
			case 2: case 12: case 17: ParkManager.close(); break;
			// Example: going from 13 to 17 keeps the statue HUD open, while going from 13 to 1
			// closes it.
			case 13: if (state != 17) StatueHud.close(); break;
			case 14: StoreScreen.reset(); break;
			case 3: DisplayState.activeScene.isOutOfBoundsX(); break;
			}
			shownState = state;
			switch (state) {
			case 2: case 12: case 15: case 17: ParkManager.refresh(); break;
			case 13: StatueHud.start(); break;
			case 14: StoreScreen.open(true, storeSource); break;
			// The map shows the park's slots and buildings, centred on the camera.
			case 3: DisplayState.activeScene.isOverflowingY(); break;
			}
		}
		// Input goes to the handler of the current state on every frame, whether or not the state
		// just changed.
		switch (state) {
		case 1:
			if (GestureTracker.isSwipe() && !GameConfig.inputConsumed && !GameMain.isPaused()) {
				// A tapped slot opens its build list; otherwise a tapped building opens its own menu.
				GameMap.onSlotClicked();
				Vector2 tile = GameMap.worldToTile(GestureTracker.getReleasePoint());
				// The state is checked again because onSlotClicked may have pushed a build list; a
				// building is looked up only if the state is still 1.
				TileObject tapped = getState() == 1 && tile != null ? GameMap.findObject((int) tile.x, (int) tile.y, xlarge.dk.progressivemedia.skeleton.entity.Building.getDefaultType(), false) : null;
				if (tapped != null) {
					((xlarge.dk.progressivemedia.skeleton.entity.Building) tapped).openMenu();
				}
			}
			break;
		case 2: case 12: case 17: ParkManager.handleInput(); break;
		case 3:
			// A double tap on the map (or a tap on a building's marker) moves the camera there and
			// returns to the park.
			if (DisplayState.activeScene.updateBounds() == 0) {
				exitState();
			}
			break;
		case 13: StatueHud.update(); break;
		case 14: StoreScreen.update(); break;
		}
		// Territory clicks are handled in every state, after the handler of the state has run.
		GameMap.handleTerritoryClick();
	}

	/**
	 * Draws the screen that updateState opened last, chosen by shownState and not by the top of
	 * the stack.
	 */
	private static void renderState() {
		switch (shownState) {
		case 2: case 12: case 17: ParkManager.refreshScene(); break;
		case 3: DisplayState.activeScene.update(); break;
		case 13: StatueHud.draw(); break;
		case 14: StoreScreen.draw(); break;
		}
	}

	/**
	 * An empty stack reports 0, the same id as loading.
	 */
	public static int getState() {
		return depth > 0 ? states[depth - 1] : 0;
	}

	/**
	 * When all 16 entries are in use, the top entry is overwritten instead, so depth never goes
	 * above 16; a 17th push replaces the 16th state.
	 */
	public static void pushState(int state) {
		if (depth < states.length) {
			states[depth++] = state;
		} else {
			states[depth - 1] = state;
		}
	}

	/**
	 * Leaves the current state for the one below it; the bottom state is never left.
	 */
	public static void exitState() {
		// With one entry left, the call does nothing, so free play or loading at the bottom stays
		// in place.
		if (depth > 1) {
			depth--;
		}
	}

	/**
	 * Replaces the top entry without changing depth, and makes a one-entry stack when the stack is
	 * empty; finishLoading uses it to turn the loading state 0 at the bottom into free play 1.
	 */
	public static void setState(int state) {
		if (depth == 0) {
			depth = 1;
		}
		states[depth - 1] = state;
	}

	/**
	 * Back button: leaves the current screen.
	 */
	public static void back() {
		exitState();
	}

	public static void openScreen(int state) {
		pushState(state);
	}

	/**
	 * Returns to free play, leaving every screen opened over it.
	 */
	public static void restoreView() {
		// Stops at the bottom entry even when that entry is not 1, as during loading.
		while (depth > 1 && getState() != 1) {
			depth--;
		}
	}

	/**
	 * Called from the notification timer; screens that only wait on the server are left.
	 */
	public static void maybeExitState() {
		// Only state 16 is left, and only once GameState is no longer busy.
		if (getState() == 16 && !GameState.isBusy()) {
			exitState();
		}
	}

	/**
	 * False while visiting another player's park, because playerName is set then.
	 */
	public static boolean isInPark() {
		return active && gameStarted && playerName == null;
	}

	/**
	 * Dialogs wait while the park loads or the camera flies.
	 */
	public static boolean isBlocking() {
		return active && (getState() == 0 || (engine != null && engine.isMoving));
	}

	/**
	 * Only the last call made before the next tick takes effect.
	 */
	public static void delayedTransition(int stage, int arg) {
		transitionStage = stage;
		transitionArg = arg;
	}

	public static void setPendingChoice(int choice) {
		pendingChoice = choice;
	}

	/**
	 * State 4 is left by setConnectingState(0), which also clears dialogPending.
	 */
	public static void openChoiceDialog() {
		dialogPending = true;
		pushState(4);
	}

	/**
	 * The store lost its connection while in game; the front end takes over.
	 */
	public static void openConnectingDialog() {
		connectingState = 1;
		delayedTransition(2, 0);
	}

	public static void setConnectingState(int state) {
		connectingState = state;
		// Only a dialog state 4 on top is left; in any other case the value is just stored.
		if (state == 0 && getState() == 4) {
			dialogPending = false;
			exitState();
		}
	}

	/**
	 * The source is kept for the store screen, which reads storeSource when state 14 opens.
	 */
	public static void showToast(String source) {
		storeSource = source;
		PMiPSP.EventVisitedStore(source, source);
	}

	public static void setFrozen(boolean f) {
		frozen = f;
	}

	// ---- buildings and guests -----------------------------------------------------------

	public static void addBuilding(QueueRide ride) {
		// indexOf keeps each object in the list at most once, so adding it again does nothing.
		if (rides.indexOf(ride) == -1) rides.push(ride);
	}

	public static void addBuilding(ShopBuilding shop) {
		if (shops.indexOf(shop) == -1) shops.push(shop);
	}

	public static void addBuilding(StaffBuilding person) {
		if (staff.indexOf(person) == -1) staff.push(person);
	}

	public static void addBuilding(ThemeStatue statue) {
		if (statues.indexOf(statue) == -1) statues.push(statue);
	}

	public static void removeBuilding(QueueRide ride) {
		remove(rides, ride);
	}

	public static void removeBuilding(ShopBuilding shop) {
		remove(shops, shop);
	}

	public static void removeBuilding(StaffBuilding person) {
		remove(staff, person);
	}

	/**
	 * Removes only the first match, and does nothing when the item is not in the list.
	 */
	private static void remove(ObjectList list, Object item) {
		int index = list.indexOf(item);
		if (index != -1) {
			list.removeAt(index);
		}
	}

	public static int getRideCount() {
		return rides.size();
	}

	public static QueueRide getRide(int index) {
		return (QueueRide) rides.get(index);
	}

	public static int getShopCount() {
		return shops.size();
	}

	public static ShopBuilding getShop(int index) {
		return (ShopBuilding) shops.get(index);
	}

	public static int getStaffCount() {
		return staff.size();
	}

	public static StaffBuilding getStaff(int index) {
		return (StaffBuilding) staff.get(index);
	}

	public static int getStatueCount() {
		return statues.size();
	}

	public static ThemeStatue getStatue(int index) {
		return (ThemeStatue) statues.get(index);
	}

	public static int getTrashBinCount() {
		return tasks.size();
	}

	public static TrashBin getTrashBin(int index) {
		return (TrashBin) tasks.get(index);
	}

	private static int getBuildingTotal() {
		return rides.size() + shops.size() + staff.size() + statues.size();
	}

	/** The rides, shops and staff buildings in turn, then the theme statues, which share only the base Building. */
	private static xlarge.dk.progressivemedia.skeleton.entity.Building getAny(int index) {
		// Example: with 2 rides, 3 shops and 1 staff building, index 4 drops to 2 and returns the
		// third shop; index 6 ends at statue 0.
		if (index < rides.size()) return (Building) rides.get(index);
		index -= rides.size();
		if (index < shops.size()) return (Building) shops.get(index);
		index -= shops.size();
		if (index < staff.size()) return (Building) staff.get(index);
		index -= staff.size();
		return (ThemeStatue) statues.get(index);
	}

	/**
	 * The ride, shop or staff building standing in the given slot, or null.
	 */
	public static Building findEntity(int slot) {
		// The bound leaves out the statues, which come last in getAny order, so only rides, shops
		// and staff are checked; the first match wins.
		for (int i = 0; i < getBuildingTotal() - statues.size(); i++) {
			Building building = (Building) getAny(i);
			if (building.slot == slot) {
				return building;
			}
		}
		return null;
	}

	public static TrashBin findTask(int slot) {
		// Searches the trash bins held in tasks, oldest placed first; returns the first bin in the
		// slot, or null.
		for (int i = 0; i < tasks.size(); i++) {
			TrashBin bin = (TrashBin) tasks.get(i);
			if (bin.slot == slot) {
				return bin;
			}
		}
		return null;
	}

	public static void removeGuest(WanderingMob guest) {
		if (guests == null) return;
		// The loop goes on after a match, so every slot holding the same guest is cleared; a guest
		// that is not found changes nothing and leaves the flag as it is.
		for (int i = 0; i < guests.length; i++) {
			if (guests[i] == guest) {
				guests[i] = null;
				guestCountChanged = true;
			}
		}
	}

	/**
	 * True when at least count buildings of the park are of the given catalogue type id.
	 */
	public static boolean hasGuestWithId(int typeId, int count) {
		// Buildings with a null config are skipped. Example: typeId 5 and count 2 with three
		// matching buildings gives true; a count of 0 always gives true.
		int found = 0;
		for (int i = 0; i < getBuildingTotal(); i++) {
			xlarge.dk.progressivemedia.skeleton.entity.Building building = getAny(i);
			if (building.config != null && building.config.subObjects == typeId) {
				found++;
			}
		}
		return found >= count;
	}

	/**
	 * The park's figures changed (quests, staff): marked, as the level-up does. A building's
	 * refreshUi is its sale on the server, so it is not called here.
	 */
	public static void refreshAll() {
		guestCountChanged = true;
	}

	public static void refreshTileStates(int slot) {
		// Every building in the slot refreshes its overlay, not only the first one found.
		for (int i = 0; i < getBuildingTotal(); i++) {
			xlarge.dk.progressivemedia.skeleton.entity.Building building = getAny(i);
			if (building.slot == slot) {
				building.updateOverlay();
			}
		}
	}

	/**
	 * Time spent away from the game runs down every building timer.
	 */
	public static void offsetTimers(long millis) {
		for (int i = 0; i < getBuildingTotal(); i++) {
			// The clamp stops the cast to int from wrapping: an absence longer than
			// Integer.MAX_VALUE ms is cut down to that value.
			getAny(i).reduceTime((int) Math.min(millis, Integer.MAX_VALUE));
		}
	}

	/**
	 * Replaces the local notifications by one for each building still under construction.
	 */
	public static void scheduleNotifications() {
		// Old notifications are cancelled first, so buildings that finished or were removed since
		// the last call leave none behind.
		PMiPSP.cancelLocalNotifications();
		for (int i = 0; i < getBuildingTotal(); i++) {
			xlarge.dk.progressivemedia.skeleton.entity.Building building = getAny(i);
			// Example: a build time of 90500 ms gives 90 seconds, while anything under 1000 ms
			// gives 0 and is skipped.
			int seconds = building.getBuildTime() / 1000;
			if (seconds > 0 && building.config != null) {
				PMiPSP.addLocalNotification(seconds, StringTable.getString(building.config.typeKey));
			}
		}
	}
}
