/*
 * Holds the whole park session in static fields. reset builds the scene, camera and park data and
 * pushes play (1); tick runs one frame; idle tears everything down. Sub-states live on a stack,
 * states, and each frame updateScreens compares it with shown, the stack as last rendered, to
 * close and open the matching screens. The five building lists form one index space through
 * getBuildingCount and getBuilding, which the frame uses to update and draw every building.
 */
package large.dk.progressivemedia.skeleton.game2;

import large.dk.progressivemedia.engine.scene.SceneNode;
import large.dk.progressivemedia.engine.system.StateMachine;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.engine.system.FrameLimiter;
import large.dk.progressivemedia.scene.SceneManager;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.skeleton.scene.MapLayer;
import large.dk.progressivemedia.skeleton.scene.SceneState;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameLog;
import large.dk.progressivemedia.skeleton.LoadingScreen;
import large.dk.progressivemedia.skeleton.LogEntry;
import large.dk.progressivemedia.skeleton.MusicPlayer;
import large.dk.progressivemedia.skeleton.actor.loader.LevelLoader;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.EffectManager;
import large.dk.progressivemedia.skeleton.dialog.GameHud;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.dialog.PackStore;
import large.dk.progressivemedia.skeleton.dialog.ParkManager;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game.ParticleSystem;
import large.dk.progressivemedia.skeleton.game.QuestManager;
import large.dk.progressivemedia.skeleton.requests.MayhemClient;
import large.dk.progressivemedia.skeleton.requests.ParkData;
import large.dk.progressivemedia.skeleton.requests.ParkDataLoadTask;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;
import large.dk.progressivemedia.tasks.ObjectTask;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.actor.SkeletonCache;
import large.dk.progressivemedia.skeleton.actor.TiledEntity;
import large.dk.progressivemedia.skeleton.actor.Walker;
import large.dk.progressivemedia.skeleton.building.CarouselRide;
import large.dk.progressivemedia.skeleton.building.EnemySpawner;
import large.dk.progressivemedia.skeleton.building.Guest;
import large.dk.progressivemedia.skeleton.building.ShopTile;
import large.dk.progressivemedia.skeleton.building.StaffBuilding;
import large.dk.progressivemedia.skeleton.building.ThemeBuilding;
import large.dk.progressivemedia.skeleton.building.TrashBuilding;
import large.dk.progressivemedia.skeleton.button.PointerArrow;
import large.dk.progressivemedia.skeleton.game.CameraController;
import large.dk.progressivemedia.skeleton.game.ParkSettings;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.game.building.Building;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.particles.ScaffoldRecord;
import large.dk.progressivemedia.skeleton.requests.CleanupPukeRequest;
import large.dk.progressivemedia.tasks.StringResult;

/**
 * The in-game state (outer state 0): the park's scene and camera, the placed rides, shops, staff,
 * themes and signs, the walking guests, and a stack of in-game sub-states (menus and modes).
 */
public final class StateInGame {

	/** Root node every park model attaches to. */
	public static SceneNode scene;
	/**
	 * Created in reset and disposed and cleared in idle; tick calls it only while isGameRunning is
	 * true.
	 */
	public static CameraController engine;
	/** The park's counters, renewed on entering the park; its fields are shared (static), see ParkSettings. */
	public static ParkSettings park = new ParkSettings();
	/** Walking guests; a slot stays null until a guest is first placed there. */
	public static Guest[] guests = new Guest[500];
	/** True while a park is loaded and played. */
	public static boolean isGameRunning = false;
	/** Id of the park being visited; "" is the player's own park. */
	public static String username = "";
	public static String zeroText = "";
	/** Label of what opened the store, for the purchase events. */
	public static String pendingText = "";
	public static int selectedIndex = -1;
	/**
	 * Set by PointerArrow.register for the top slot; this class never clears it, not even in idle.
	 */
	public static PointerArrow tooltipOverlay;
	public static PointerArrow messageOverlay;
	public static boolean notifyPending = false;
	public static boolean flushingQuests = false;
	public static boolean loadPending = false;
	/**
	 * Holds TrashBuilding entries, which come last in the combined building index, and no adder
	 * for it appears in this class.
	 */
	public static ObjectList signList = new ObjectList();

	/**
	 * Holds CarouselRide entries, while objects holds ShopTile, persons StaffBuilding and triggers
	 * ThemeBuilding, as their getters cast.
	 */
	private static ObjectList rides = new ObjectList();
	private static ObjectList objects = new ObjectList();
	private static ObjectList persons = new ObjectList();
	private static ObjectList triggers = new ObjectList();
	/**
	 * Capacity is 32, and pushState writes without a bound check, so the stack depth must stay
	 * within that.
	 */
	private static int[] states = new int[32];
	private static int stateCount = 0;
	/** The sub-states whose screens are open, bottom first: the stack as the last frame left it. */
	private static int[] shown = new int[32];
	private static int shownCount = 0;
	/**
	 * 0 means idle. startConnecting sets it to 1, which makes isReady false and isBusy true until
	 * setConnectingState resets it.
	 */
	private static int connectingState = 0;

	/**
	 * Enters the park (outer state 0): loads the player's park, or the visited park when username
	 * is set, and builds it. restartType is 0 for a new game and 60 for a saved one.
	 */
	public static void reset(int restartType) {
		GameLog.log(new LogEntry(32768L, "Entering park, restart type " + restartType));
		// shownCount is left as it is, so the first updateScreens closes any screens still
		// recorded from an earlier session.
		stateCount = 0;
		park = new ParkSettings();
		LoadingScreen.showLoading();
		scene = new SceneNode(SceneManager.getRoot());
		engine = new CameraController();
		SkeletonCache.pageStore = new ObjectList();
		Guest.loadFrames();
		EnemySpawner.load();
		EffectManager.effects = new ObjectList();
		SceneState.activeView = new MapLayer(0, 0, 0, TextRenderer.designWidth, TextRenderer.designHeight);
		SceneState.activeView.initialize();
		QuestManager.init(restartType != 0);
		ParkManager.loadData();
		GameScreen.init();
		MayhemClient client = ScriptQueue.getSession();
		ObjectTask load = new ObjectTask();
		// An empty username loads the session's own themeUserId.
		load.setCallback(new ParkDataLoadTask(client, username.length() == 0 ? client.themeUserId : username));
		load.dispatch();
		// On failure nothing is built, isGameRunning stays false and no sub-state is pushed, but
		// the loading screen still finishes.
		if (load.isSuccess()) {
			// A new game (0) has no park office yet: loadRideSlots builds it and sends its state.
			LevelLoader.loadLevel((ParkData) load.value, username.length() != 0 || restartType == 0);
			GameMap.buildMap();
			isGameRunning = true;
			// Play (1) becomes the bottom of the sub-state stack.
			pushState(1);
		}
		LoadingScreen.finishLoading();
	}

	/** One frame in the park: input, server queue, park simulation, then drawing. */
	public static void tick() {
		GameMain.disposeScreens();
		// Dialogs take input before the park and its menus, as in the login flow.
		DialogQueue.advance();
		ScriptQueue.processQueue();
		// Everything in this block is skipped while the park is not running; dialogs, the server
		// queue, music, the scene render and the timers still run.
		if (isGameRunning) {
			// Screens are brought in line with the stack first, so every later getCurrentState
			// check in the frame matches what is open.
			updateScreens();
			engine.tick();
			GameMap.tickMap();
			Progression.update();
			QuestManager.tick(false);
			ActionScheduler.tickJobs();
			EffectManager.updateEffects();
			// A sub-state's own screen takes input before the HUD, the park after them.
			switch (getCurrentState()) {
				case 2:
				case 12:
				case 17:
					ParkManager.processAction();
					break;
				case 14:
					PackStore.update();
					break;
			}
			GameHud.update();
			GameScreen.update();
			GameMap.updateTerritory();
			// The park's rewards to collect and the buildings' own buttons (their popups) come after the
			// screens and the HUD.
			ParticleSystem.update();
			// The count is read again on each pass, so a building added during an update is
			// updated in the same frame.
			for (int i = 0; i < getBuildingCount(); i++) {
				getBuilding(i).update();
			}
			EnemySpawner.update();
			// All 500 slots are scanned, and empty slots are skipped.
			for (int i = 0; i < guests.length; i++) {
				if (guests[i] != null) {
					guests[i].update();
				}
			}
			// A tap is handled only in play, when no one else has claimed the input and the game
			// is not paused.
			if (getCurrentState() == 1 && TouchTracker.isShortDragTap() && !GameConfig.inputClaimed && !GameMain.isPaused()) {
				// In play a tapped slot opens its build menu; otherwise a tapped building opens its own.
				GameMap.handleClick();
				Vector2 tile = GameMap.toTileCoords(TouchTracker.getReleasePos());
				TiledEntity tapped = tile != null ? GameMap.findItem((int) tile.x, (int) tile.y, 6, false) : null;
				// A null tile means the release point is off the map, and no lookup happens then.
				// A found item must be an actor.Building for the cast.
				if (tapped != null) {
					((large.dk.progressivemedia.skeleton.actor.Building) tapped).openMenu();
				}
			}
			// The map (3): a double tap on it moves the camera there and returns to the park.
			if (getCurrentState() == 3 && SceneState.activeView.handleMapInput() == 0) {
				exitState();
			}
			SceneManager.update();
		}
		MusicPlayer.update();
		// Everything below runs after the scene frame has been drawn: building overlays, panels,
		// the HUD, then the ParkManager screen, the map or the store, in that order.
		SceneManager.renderFrame();
		if (isGameRunning) {
			for (int i = 0; i < getBuildingCount(); i++) {
				getBuilding(i).draw();
			}
			GameScreen.paintPanels();
			GameHud.render();
			if (ParkManager.isActive()) {
				ParkManager.screen.renderTree();
			}
			if (getCurrentState() == 3) {
				SceneState.activeView.renderTree();
			}
			if (getCurrentState() == 14) {
				PackStore.render();
			}
		}
		DialogQueue.skipCurrent();
		GameMain.updateTimers();
		FrameLimiter.throttle();
	}

	/** Leaves the park: everything reset built is released. */
	public static void idle() {
		// The running flag is cleared first, so a tick during teardown skips the park simulation.
		isGameRunning = false;
		stateCount = 0;
		shownCount = 0;
		GameHud.release();
		GameScreen.release();
		QuestManager.dispose();
		GameMap.unloadMap();
		Guest.unloadFrames();
		EnemySpawner.release();
		ParkManager.release();
		// These null checks let idle run when reset built nothing or when idle has already run.
		if (engine != null) {
			engine.dispose();
			engine = null;
		}
		if (scene != null) {
			// The park's nodes leave with it; detach would hand them to the root, which draws them.
			scene.setParent(null);
			scene = null;
		}
		rides.clear();
		objects.clear();
		persons.clear();
		triggers.clear();
		signList.clear();
		// The array is kept and only its slots are cleared.
		for (int i = 0; i < guests.length; i++) {
			guests[i] = null;
		}
	}

	/**
	 * Runs the screens of the sub-states that the stack changed since the last frame: the screen of
	 * each sub-state left is closed, top first, then the screen of each sub-state entered is opened.
	 * A sub-state covered by another keeps its screen open; a building's panel (13) on top again is
	 * started again, as its theme list (17) leaves it active, where its exit does nothing.
	 */
	private static void updateScreens() {
		// Example: with shown [1, 13, 17] and states [1, 13], kept is 2. Then 17 is closed through
		// ParkManager.close, and since 13 is now on top, GameHud.startSession runs. With shown [1]
		// and states [1, 14], nothing closes and the store opens.
		int kept = 0;
		while (kept < shownCount && kept < stateCount && shown[kept] == states[kept]) {
			kept++;
		}
		// This has to be computed before the loop below shrinks shownCount.
		boolean uncovered = shownCount > kept;
		while (shownCount > kept) {
			switch (shown[--shownCount]) {
				case 2:
				case 12:
				case 17:
					ParkManager.close();
					break;
				case 13:
					GameHud.release();
					break;
				case 14:
					PackStore.close();
					break;
			}
		}
		if (uncovered && kept == stateCount && kept > 0 && states[kept - 1] == 13) {
			GameHud.startSession();
		}
		// Each entry is copied into shown before its screen opens, so shown always matches the
		// prefix of screens already started.
		while (shownCount < stateCount) {
			shown[shownCount] = states[shownCount];
			switch (shown[shownCount++]) {
				case 2:
				case 12:
				case 15:
				case 17:
					ParkManager.render();
					break;
				case 13:
					GameHud.startSession();
					break;
				case 14:
					PackStore.open(true, pendingText);
					break;
			}
		}
	}

	/** Every placed building of the park: rides, shops, staff, themes, then trash bins. */
	private static int getBuildingCount() {
		// Index order is rides, then shops, staff, themes and trash bins.
		return rides.size() + objects.size() + persons.size() + triggers.size() + signList.size();
	}

	private static large.dk.progressivemedia.skeleton.actor.Building getBuilding(int i) {
		// Example: with 3 rides and 2 shops, i = 4 becomes 1 after the rides and returns
		// objects.get(1).
		if (i < rides.size()) return (large.dk.progressivemedia.skeleton.actor.Building) rides.get(i);
		i -= rides.size();
		if (i < objects.size()) return (large.dk.progressivemedia.skeleton.actor.Building) objects.get(i);
		i -= objects.size();
		if (i < persons.size()) return (large.dk.progressivemedia.skeleton.actor.Building) persons.get(i);
		i -= persons.size();
		if (i < triggers.size()) return (large.dk.progressivemedia.skeleton.actor.Building) triggers.get(i);
		i -= triggers.size();
		return (large.dk.progressivemedia.skeleton.actor.Building) signList.get(i);
	}

	/** The top sub-state, or 0 while none is pushed. */
	public static int getCurrentState() {
		return stateCount == 0 ? 0 : states[stateCount - 1];
	}

	public static void pushState(int state) {
		// There is no bound check: a 33rd push throws an ArrayIndexOutOfBoundsException.
		states[stateCount++] = state;
	}

	public static void popState() {
		// Popping an empty stack does nothing.
		if (stateCount > 0) {
			stateCount--;
		}
	}

	/** Leaves the current sub-state, back to the one under it. */
	public static void exitState() {
		popState();
	}

	/** Leaves every sub-state except play (1). */
	public static void leaveIfNotPlay() {
		// If play is not on the stack, this empties it completely.
		while (stateCount > 0 && getCurrentState() != 1) {
			popState();
		}
	}

	/** Leaves the park for the outer state with its argument (-1 ends the game). */
	public static void scheduleTransition(int state, int argument) {
		// Empties the stack but leaves shownCount and the built park in place; idle is not called
		// here.
		isGameRunning = false;
		stateCount = 0;
		StateMachine.setState(state, argument);
	}

	/**
	 * Waits for the queued server tasks, then leaves the park: action 3 (logged out) restarts
	 * the login flow after the logout, 6 resets the UI, every other action goes back to the
	 * login flow.
	 */
	public static void queueWaitAction(int action) {
		// Blocks on the queue with a limit of 7500 before deciding where to go.
		ScriptQueue.waitTillTasksComplete(7500L);
		if (action == 6) {
			GameMain.resetUi();
			return;
		}
		// Outer state 2 receives argument 1 for action 3 and argument 0 for any other action.
		scheduleTransition(2, action == 3 ? 1 : 0);
	}

	public static void setConnectingState(int state) {
		connectingState = state;
	}

	/** Called when the account changes while in the park: the front end takes over. */
	public static void startConnecting() {
		// Action 2 reaches the default branch, so the login flow starts with argument 0.
		connectingState = 1;
		queueWaitAction(2);
	}

	public static boolean isReady() {
		return isGameRunning && connectingState == 0;
	}

	public static boolean isBusy() {
		return connectingState != 0 || CameraController.isBusy();
	}

	public static void showHelpText(String source) {
		PMiPSP.EventCustom(70007, 15, "Help", 21, source);
	}

	/** Marks the HUD for a redraw of its counters. */
	public static void refreshDisplay() {
		notifyPending = true;
	}

	/** True stops every building timer (speed 0), false lets them run again. */
	public static void setEntitiesEnabled(boolean paused) {
		// The parameter is named paused despite the method name: true sets speed 0.
		GameConfig.speed = paused ? 0 : 1;
	}

	/** Queues the server task that cleans the park's puke. */
	public static void startVomitTask() {
		// The result object is passed to the queue and is not read again here.
		StringResult result = new StringResult();
		ScriptQueue.enqueue("CleanupPuke", result, new CleanupPukeRequest(ScriptQueue.getSession()));
	}

	/** Time spent away counts down every production timer. */
	public static void offsetTimers(long elapsed) {
		// elapsed is cast to int, so it must fit in an int.
		Progression.reduceTimers((int) elapsed);
	}

	/** One local notification for each building whose countdown is running. */
	public static void scheduleNotifications() {
		// Cancelling first keeps repeated calls from stacking duplicate notifications.
		PMiPSP.cancelLocalNotifications();
		// Only rides and shops are checked, through the game.building.Building type.
		for (int i = 0; i < rides.size() + objects.size(); i++) {
			Building building = (Building) (i < rides.size() ? rides.get(i) : objects.get(i - rides.size()));
			ScaffoldRecord record = building.getBuildInfo();
			if (record != null && record.secondsLeft > 0) {
				PMiPSP.addLocalNotification(record.secondsLeft, record.label);
			}
		}
	}

	/**
	 * Counts rides, the same list that getGuest reads; it does not count walking guests.
	 */
	public static int getGuestCount() {
		return rides.size();
	}

	public static CarouselRide getGuest(int i) {
		return (CarouselRide) rides.get(i);
	}

	public static int getObjectCount() {
		return objects.size();
	}

	public static ShopTile getObject(int i) {
		return (ShopTile) objects.get(i);
	}

	public static int getPersonCount() {
		return persons.size();
	}

	public static StaffBuilding getPerson(int i) {
		return (StaffBuilding) persons.get(i);
	}

	public static int getTriggerCount() {
		return triggers.size();
	}

	public static ThemeBuilding getTrigger(int i) {
		return (ThemeBuilding) triggers.get(i);
	}

	public static int getSignCount() {
		return signList.size();
	}

	public static TrashBuilding getSign(int i) {
		return (TrashBuilding) signList.get(i);
	}

	public static void addObject(CarouselRide ride) {
		rides.push(ride);
	}

	public static void addObject(ShopTile shop) {
		objects.push(shop);
	}

	public static void addObject(StaffBuilding person) {
		persons.push(person);
	}

	public static void addObject(ThemeBuilding trigger) {
		triggers.push(trigger);
	}

	/** Takes a sold ride out of the park. */
	public static void reinsertGuest(CarouselRide ride) {
		// Does nothing if the ride is not in the list.
		remove(rides, ride);
	}

	/** Takes a sold shop out of the park. */
	public static void reinsertObject(ShopTile shop) {
		remove(objects, shop);
	}

	/** Takes a sold staff building out of the park. */
	public static void reinsertObject(StaffBuilding person) {
		remove(persons, person);
	}

	/** Frees the guest's slot. */
	public static void removeGuest(Walker guest) {
		// The scan does not stop at the first match, so every slot holding this guest is cleared.
		for (int i = 0; i < guests.length; i++) {
			if (guests[i] == guest) {
				guests[i] = null;
			}
		}
	}

	/** The ride or shop standing on the park slot, or null. */
	public static Building findEntity(int slot) {
		// Rides are searched before shops, and the first building on the slot wins.
		for (int i = 0; i < rides.size() + objects.size(); i++) {
			Building building = (Building) (i < rides.size() ? rides.get(i) : objects.get(i - rides.size()));
			if (building.slot == slot) {
				return building;
			}
		}
		return null;
	}

	/** The theme building standing on the park slot, or null. */
	public static ThemeBuilding findSign(int slot) {
		for (int i = 0; i < triggers.size(); i++) {
			if (((ThemeBuilding) triggers.get(i)).slot == slot) {
				return (ThemeBuilding) triggers.get(i);
			}
		}
		return null;
	}

	/** True when at least count buildings of the park are of the catalogue type typeId. */
	public static boolean hasGuestWithId(int typeId, int count) {
		int found = 0;
		// Trash bins in signList are not counted.
		ObjectList[] lists = { rides, objects, persons, triggers };
		for (int l = 0; l < lists.length; l++) {
			for (int i = 0; i < lists[l].size(); i++) {
				large.dk.progressivemedia.skeleton.actor.Building building = (large.dk.progressivemedia.skeleton.actor.Building) lists[l].get(i);
				// Buildings with no type are skipped. A count of 0 or less always returns true.
				if (building.buildingType != null && building.buildingType.subObjects == typeId) {
					found++;
				}
			}
		}
		return found >= count;
	}

	/** Redraws the rides and shops after the theme of a slot changed. */
	public static void updateTileEntities(int slot) {
		// Every ride and then every shop is drawn, whatever the slot.
		for (int i = 0; i < rides.size() + objects.size(); i++) {
			((Building) (i < rides.size() ? rides.get(i) : objects.get(i - rides.size()))).draw();
		}
	}

	private static void remove(ObjectList list, Object o) {
		// Only the first matching occurrence is removed.
		int i = list.indexOf(o);
		if (i >= 0) {
			list.removeAt(i);
		}
	}
}

