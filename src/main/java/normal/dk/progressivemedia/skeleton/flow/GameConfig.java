/*
 * Runs the in-game state. enter builds the scene root, camera, map view and quests, then loads the
 * park from the server. update runs once per frame: it handles any queued transition first, then
 * the simulation (skipped while frozen), the input of the top mode, rendering and frame pacing.
 * exit tears all of this down. All state is static and shared: five building lists that getAny
 * reads as one sequence, and a mode stack that updateModes compares each frame with the stack of
 * open screens. Leaving the game is deferred through restartState and pendingState, so a state
 * switch happens at the start of the next update and never in the middle of a frame.
 */
package normal.dk.progressivemedia.skeleton.flow;

import normal.dk.progressivemedia.device.FrameController;
import normal.dk.progressivemedia.device.FrameLimiter;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.engine.scene.SceneNode;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.scene.SceneManager;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.MusicPlayer;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.api.CleanupPukeRequest;
import normal.dk.progressivemedia.skeleton.api.ParkState;
import normal.dk.progressivemedia.skeleton.api.ParkStateCall;
import normal.dk.progressivemedia.tasks.ObjectResult;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.skeleton.ai.CutsceneController;
import normal.dk.progressivemedia.skeleton.ai.RideBase;
import normal.dk.progressivemedia.skeleton.ai.RideBuilding;
import normal.dk.progressivemedia.skeleton.ai.ShopBuilding;
import normal.dk.progressivemedia.skeleton.ai.StaffBuilding;
import normal.dk.progressivemedia.skeleton.ai.TerritoryBuilding;
import normal.dk.progressivemedia.skeleton.ai.TrashBin;
import normal.dk.progressivemedia.skeleton.ai.Wanderer;
import normal.dk.progressivemedia.skeleton.button.Spinner;
import normal.dk.progressivemedia.skeleton.d.cache.EffectQueue;
import normal.dk.progressivemedia.skeleton.d.cache.GameOverlay;
import normal.dk.progressivemedia.skeleton.d.cache.IacPackStore;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.d.cache.ParkManager;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.gamemap.CameraRig;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.ProjectileSpawner;
import normal.dk.progressivemedia.skeleton.gamemap.QuestManager;
import normal.dk.progressivemedia.skeleton.gamemap.StoreDefaults;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.level.LevelLoader;
import normal.dk.progressivemedia.skeleton.map.MapRenderer;
import normal.dk.progressivemedia.skeleton.map.SceneState;
import normal.dk.progressivemedia.skeleton.script.ScriptQueue;
import normal.dk.progressivemedia.skeleton.skin.Building;
import normal.dk.progressivemedia.skeleton.skin.SkinCache;
import normal.dk.progressivemedia.skeleton.util.Point2;
import normal.dk.progressivemedia.util.StringTable;

/**
 * The in-game state (state 0 of FrameController): the park's scene root, camera rig and
 * buildings, the stack of in-game modes (menus and dialogs opened over the park), and the
 * transitions out of the game. enter, update and exit are the state's three phases.
 */
public final class GameConfig {

    /** True while the in-game state runs. */
    public static boolean enabled = false;
    /**
     * Created in enter; exit removes all its children, detaches it and sets it to null.
     */
    public static SceneNode rootNode = null;
    /**
     * Built in enter, where its camera becomes the scene camera, and set to null in exit; that is
     * why update and isLocked check it for null.
     */
    public static CameraRig cameraRig = null;
    public static StoreDefaults storeDefaults = null;
    /** The park's visitors; enter sizes the pool to skeleton.GameConfig.maxWanderers, the guest cap. */
    public static Wanderer[] wanderers = new Wanderer[0];
    /** Trash bins of the park, in placement order (Territory adds them as it builds). */
    public static ObjectList tileQueue = new ObjectList();

    /** Timers of the park are held while set (see setTimersPaused). */
    public static boolean frozen = false;
    public static boolean inMenu = false;
    public static boolean demoMode = false;
    public static boolean editorMode = false;
    public static boolean initialized = false;
    /** Set while quest results are sent: buildings then change without dialogs or effects. */
    public static boolean blockInteraction = false;
    /**
     * 0 means connected. Any other value makes isSceneReady false and isLocked true;
     * switchToFrontEnd sets it to 1.
     */
    private static int connectingState = 0;
    /** Image shown once the current mode has closed, -1 for none. */
    public static int pendingImageId = -1;
    /** Name of the menu or dialog that the last openMenu call opened. */
    public static String dialogName = "";
    /**
     * Bits are only ever added, by setFlagBit; nothing in this class clears them.
     */
    public static int flags = 0;
    /** The banner spinners shown over the park: the alternate one and the normal one (Spinner.register). */
    public static Spinner state = null;
    public static Spinner updateCount = null;
    /** Mayhem id of the park to visit on the next enter, null (or defaultFlow) for the player's own park. */
    public static String pendingFlow = null;
    public static final String defaultFlow = null;
    /** Set by commitState when the park's figures changed and the menus must be redrawn. */
    public static boolean refreshNeeded = false;

    /**
     * The registered buildings by kind. Together with tileQueue they form one sequence in the
     * order rides, shops, staff, territories, trash, which getBuildingTotal and getAny index.
     */
    private static final ObjectList rides = new ObjectList();
    private static final ObjectList shops = new ObjectList();
    private static final ObjectList staff = new ObjectList();
    private static final ObjectList territories = new ObjectList();

    /**
     * The mode stack, with its top at modeCount - 1; setMode doubles this array (and shown) when
     * it is full.
     */
    private static int[] modes = new int[16];
    private static int modeCount = 0;
    /** The modes whose screens are open, bottom first: the stack as the last frame left it. */
    private static int[] shown = new int[16];
    private static int shownCount = 0;
    /**
     * -1 means no switch is queued; openScreen fills pendingState and pendingPhase, and update
     * uses them.
     */
    private static int pendingState = -1;
    private static int pendingPhase = 0;
    /**
     * -1 means no exit is queued; goToPage or a failed park load sets it, and update handles it
     * before anything else.
     */
    private static int restartState = -1;

    // ---- state phases (FrameController state 0) ----

    public static void enter(int phase) {
        rootNode = new SceneNode(SceneManager.getRoot());
        SkinCache.cache = new ObjectList();
        Wanderer.registerOffsets();
        CutsceneController.loadAnimations();
        EffectQueue.effects = new ObjectList();
        storeDefaults = new StoreDefaults();
        // A fresh array sized to the guest cap; every slot starts null and is skipped by update
        // until a visitor is stored there.
        wanderers = new Wanderer[normal.dk.progressivemedia.skeleton.GameConfig.maxWanderers];
        cameraRig = new CameraRig();
        SceneManager.setCamera(cameraRig.getCamera());
        // The park's map view: the level loader and buildMap add the walls and decorations to it.
        SceneState.currentScene = new MapRenderer(0, 0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight);
        SceneState.currentScene.initState();
        // The argument is true for every phase except 0, the new park.
        QuestManager.load(phase != 0);
        ParkManager.initialize();
        if (!MenuScreen.isInitialized()) {
            MenuScreen.init();
        }
        // The stack and pending transitions are cleared before the park load. If the load fails,
        // modeCount stays 0 and getMode returns 0, so tick calls update, which applies
        // restartState 2 as FrameController.setState(2, 0).
        modeCount = 0;
        shownCount = 0;
        pendingState = -1;
        restartState = -1;
        frozen = false;
        pendingImageId = -1;
        enabled = true;
        // Phase 0 starts a new park (which the server has just recorded: it builds its office);
        // 60 loads the player's saved park and 2 visits the park of pendingFlow. A park that
        // cannot be loaded sends the player back to the front end.
        ObjectResult park = new ObjectResult();
        // Only phase 2 with pendingFlow set asks for another park; every other case asks for the
        // player's own id. The result is read right after dispatch.
        park.setCallback(new ParkStateCall(TaskQueue.getSession(), phase == 2 && pendingFlow != null ? pendingFlow : PMiPSP.GetMayhemID()));
        park.dispatch();
        if (!park.isSucceeded() || park.value == null) {
            restartState = 2;
            return;
        }
        // The second argument is true for phases 0 and 2 and false for 60.
        LevelLoader.loadLevel((ParkState) park.value, phase == 0 || phase == 2);
        GameMap.buildMap();
        SceneState.currentScene.buildBaseLayer();
        // initialized is set only once the map and base layer are built. setMode(1) then pushes
        // free play as the bottom mode, which popMode never removes.
        initialized = true;
        setMode(1);
        MusicPlayer.play();
    }

    public static void update() {
        // A queued exit is handled before anything else and ends the frame, so nothing is
        // simulated or drawn for a park that is being left.
        if (restartState != -1) {
            int next = restartState;
            restartState = -1;
            // 6 is the options' quit (the game shuts down, as it does outside the park), 3 a logout
            // (the front end waits for it), any other the front end.
            if (next == 6) {
                GameMain.clearScreen();
            } else {
                // For example, restartState 3 becomes setState(2, 1), and 2 becomes setState(2,
                // 0).
                FrameController.setState(2, next == 3 ? 1 : 0);
            }
            return;
        }
        if (pendingState != -1) {
            int next = pendingState;
            pendingState = -1;
            FrameController.setState(next, pendingPhase);
            return;
        }
        GameMain.flushSurface();
        TaskQueue.processQueue();
        PopupManager.dismissCurrent();
        // The screens are brought in line with the stack before the switch on getMode below, so
        // the top mode's input code runs with its screen already open.
        updateModes();
        if (cameraRig != null) {
            cameraRig.tick();
        }
        GameMap.refreshObjects();
        // While frozen, buildings, cutscenes, visitors, the rating, scripts and quests stand
        // still; projectiles, effects, menus and rendering still run.
        if (!frozen) {
            for (int i = 0; i < getBuildingTotal(); i++) {
                getAny(i).update();
            }
            CutsceneController.update();
            // Null slots are skipped because removeVisitor clears entries instead of compacting
            // the array.
            for (int i = 0; i < wanderers.length; i++) {
                if (wanderers[i] != null) {
                    wanderers[i].update();
                }
            }
            GameProgress.updateRating();
            ScriptQueue.tick();
            QuestManager.tick(false);
        }
        ProjectileSpawner.updateAll();
        EffectQueue.update();
        MenuScreen.update();
        MenuScreen.handleMenuBarInput();
        GameOverlay.update();
        switch (getMode()) {
            case 1:
                // A tap on the park: a ride or theme slot opens its build menu, else a building its own.
                if (GestureTracker.isPinchTap() && !normal.dk.progressivemedia.skeleton.GameConfig.inputConsumed) {
                    GameMap.selectClickedSlot();
                    // getMode is read again after selectClickedSlot; if the stack has left mode 1
                    // by then, no tile is computed and no building gets the tap.
                    Point2 tile = getMode() == 1 ? GameMap.worldToTile(GestureTracker.getSecondaryPoint()) : null;
                    Building tapped = tile != null ? (Building) GameMap.findObjectAt((int) tile.x, (int) tile.y, 6, false) : null;
                    if (tapped != null) {
                        tapped.onTap();
                    }
                }
                break;
            case 2:
            case 12:
            case 17:
                ParkManager.update();
                break;
            case 3:
                // The park map: a double tap on it moves the camera there and returns to the park.
                if (SceneState.currentScene.updateBounds() == 0) {
                    popMode();
                }
                break;
            case 4:
                // The HUD's button 5 leaves the park for the front end (the login flow, state 2).
                openScreen(2, 0);
                break;
            case 14:
                IacPackStore.update();
                break;
        }
        GameMap.updateOfficeEntrances();
        PopupManager.updateCurrent();
        MusicPlayer.updatePlayback();
        SceneManager.update();
        SceneManager.render();
        // Each building's labels and popups (build timer, nurture and collect) follow it on the screen.
        for (int i = 0; i < getBuildingTotal(); i++) {
            getAny(i).updateAnimation();
        }
        MenuScreen.draw();
        MenuScreen.drawMenuBar();
        GameOverlay.render();
        // The store and the map view are rendered after the menus and the overlay.
        if (getMode() == 14) {
            IacPackStore.render();
        }
        if (getMode() == 3) {
            SceneState.currentScene.update();
        }
        GameMain.updateTimers();
        FrameLimiter.waitForNextFrame();
    }

    public static void exit() {
        // Building lists and visitor slots are emptied, but the wanderers array keeps its length;
        // enter replaces it with a new one.
        GameMap.clearMap();
        Wanderer.unregisterOffsets();
        CutsceneController.release();
        enabled = false;
        initialized = false;
        if (cameraRig != null) {
            cameraRig.dispose();
        }
        cameraRig = null;
        rides.clear();
        shops.clear();
        staff.clear();
        territories.clear();
        tileQueue.clear();
        for (int i = 0; i < wanderers.length; i++) {
            wanderers[i] = null;
        }
        if (rootNode != null) {
            rootNode.removeAllChildren();
            rootNode.remove();
        }
        rootNode = null;
        // The pending transitions are not reset here; enter resets them on the next entry.
        modeCount = 0;
        shownCount = 0;
    }

    /** Runs once a frame from GameMain while the game runs: leaves the game at a queued restart. */
    public static void tick() {
        // update is called here only while the stack is empty, which is the case after a failed
        // park load, so a queued restart is still carried out even though no mode is running.
        if (restartState != -1 && getMode() == 0) {
            update();
        }
    }

    /**
     * Runs the screens of the modes that the stack changed since the last frame: each mode left is
     * closed, top first, then each mode entered is opened. A mode covered by another stays open.
     */
    private static void updateModes() {
        // kept counts the bottom entries that both stacks share. For example, with shown [1, 2]
        // and modes [1, 14], kept is 1: mode 2 is closed through ParkManager.closePanel, then 14
        // is opened through IacPackStore.open.
        int kept = 0;
        while (kept < shownCount && kept < modeCount && shown[kept] == modes[kept]) {
            kept++;
        }
        while (shownCount > kept) {
            switch (shown[--shownCount]) {
                case 2:
                case 12:
                case 17:
                    ParkManager.closePanel();
                    // The item's panel (13), left active under its list (17), starts again once on top.
                    if (shown[shownCount] == 17 && shownCount == modeCount && getMode() == 13) {
                        GameOverlay.enterScreen();
                    }
                    break;
                case 3:
                    SceneState.currentScene.clearParkLayer();
                    break;
                case 13:
                    GameOverlay.release();
                    break;
                case 14:
                    IacPackStore.release();
                    break;
            }
        }
        while (shownCount < modeCount) {
            // The mode is copied into shown before its screen opens, so shown always mirrors the
            // part of modes that has been opened.
            shown[shownCount] = modes[shownCount];
            switch (shown[shownCount++]) {
                case 2:
                case 12:
                case 15:
                case 17:
                    ParkManager.openPanel();
                    break;
                case 3:
                    SceneState.currentScene.buildParkLayer();
                    break;
                case 13:
                    GameOverlay.enterScreen();
                    break;
                case 14:
                    IacPackStore.open(true, dialogName);
                    break;
            }
        }
    }

    // ---- transitions out of the game ----

    /** Leaves the park at the next update: for the front end (3: after a logout), or 6 to quit. */
    public static void goToPage(int state) {
        // A later call before the next update replaces an earlier one.
        restartState = state;
    }

    /** Switches FrameController to the state and phase at the next update (at once when not in game). */
    public static void openScreen(int state, int phase) {
        if (!enabled) {
            FrameController.setState(state, phase);
            return;
        }
        pendingState = state;
        pendingPhase = phase;
    }

    /** Time spent in the background runs down every building timer and the park's event timers. */
    public static void onResume(long passedTime) {
        // The long is clamped to the int range: for example, 3000000000 becomes 2147483647.
        int passed = (int) Math.min(passedTime, Integer.MAX_VALUE);
        for (int i = 0; i < getBuildingTotal(); i++) {
            getAny(i).reduceTime(passed);
        }
        GameProgress.reduceTimers(passed);
    }

    /** Replaces the local notifications by one for each building still under construction. */
    public static void reset() {
        PMiPSP.cancelLocalNotifications();
        for (int i = 0; i < getBuildingTotal(); i++) {
            Building building = getAny(i);
            // The construction time is divided into whole seconds. Anything under 1000 gives 0,
            // and no notification is added; for example, 1500 gives 1.
            int seconds = building.getConstructionTime() / 1000;
            if (seconds > 0 && building.config != null) {
                PMiPSP.addLocalNotification(seconds, StringTable.getString(building.config.itemId));
            }
        }
    }

    public static void setTimersPaused(boolean paused) {
        frozen = paused;
    }

    public static void setConnectingState(int state) {
        connectingState = state;
    }

    /** The account changed while in the park: the front end (state 2) takes over. */
    public static void switchToFrontEnd() {
        connectingState = 1;
        goToPage(2);
    }

    public static boolean isSceneReady() {
        return enabled && connectingState == 0;
    }

    /** Dialogs wait while the park is not connected, or the camera flies. */
    public static boolean isLocked() {
        return connectingState != 0 || (cameraRig != null && cameraRig.isMoving);
    }

    /** Asks the server to clean up the puke of the park. */
    public static void resetFlow() {
        TaskQueue.sendMessage("CleanupPuke", new StringResult(), new CleanupPukeRequest(TaskQueue.getSession()));
    }

    public static void setFlagBit(int bit) {
        flags |= bit;
    }

    // ---- the mode stack: 0 while the park loads, 1 free play; menus and dialogs go on top ----

    public static int getMode() {
        // An empty stack reports mode 0, the loading mode.
        return modeCount == 0 ? 0 : modes[modeCount - 1];
    }

    public static void setMode(int mode) {
        // When the 17th mode is pushed, both arrays grow from 16 to 32. shown is grown along with
        // modes so that updateModes never indexes past its end.
        if (modeCount == modes.length) {
            int[] grown = new int[modes.length * 2];
            System.arraycopy(modes, 0, grown, 0, modes.length);
            modes = grown;
            shown = java.util.Arrays.copyOf(shown, grown.length);
        }
        modes[modeCount++] = mode;
        // inMenu is true whenever anything sits above the bottom mode.
        inMenu = modeCount > 1;
    }

    /** Leaves the current mode for the one below it; free play (the bottom mode) is never left. */
    public static void popMode() {
        // With one mode or none, nothing is removed.
        if (modeCount > 1) {
            modeCount--;
        }
        inMenu = modeCount > 1;
    }

    /** Opens the store menu (mode 14), remembering which menu asked for it. */
    public static void openMenu(String name) {
        dialogName = name;
        setMode(14);
    }

    // ---- buildings of the park ----

    public static void register(RideBuilding ride) {
        // A second registration of the same building is ignored; indexOf makes this a linear
        // search.
        if (rides.indexOf(ride) < 0) {
            rides.add(ride);
        }
    }

    public static void register(ShopBuilding shop) {
        if (shops.indexOf(shop) < 0) {
            shops.add(shop);
        }
    }

    public static void register(StaffBuilding building) {
        if (staff.indexOf(building) < 0) {
            staff.add(building);
        }
    }

    public static void register(TerritoryBuilding territory) {
        if (territories.indexOf(territory) < 0) {
            territories.add(territory);
        }
    }

    /**
     * The building is removed from every list, so the caller need not know its kind. A removal
     * shifts the getAny index of every building after it.
     */
    public static void unregister(Building building) {
        remove(rides, building);
        remove(shops, building);
        remove(staff, building);
        remove(territories, building);
        remove(tileQueue, building);
    }

    private static int getBuildingTotal() {
        return rides.size() + shops.size() + staff.size() + territories.size() + tileQueue.size();
    }

    /**
     * The index is reduced by each list's size until it fits. For example, with 2 rides and 3
     * shops, index 4 becomes 2 after the rides and returns shops.get(2). An index past the total
     * returns null.
     */
    private static Building getAny(int index) {
        ObjectList[] lists = {rides, shops, staff, territories, tileQueue};
        for (int l = 0; l < lists.length; l++) {
            if (index < lists[l].size()) {
                return (Building) lists[l].get(index);
            }
            index -= lists[l].size();
        }
        return null;
    }

    /**
     * An item that is not in the list is ignored.
     */
    private static void remove(ObjectList list, Object item) {
        int index = list.indexOf(item);
        if (index >= 0) {
            list.removeAt(index);
        }
    }

    /**
     * Every slot holding this visitor is set to null; the array keeps its length.
     */
    public static void removeVisitor(Wanderer wanderer) {
        for (int i = 0; i < wanderers.length; i++) {
            if (wanderers[i] == wanderer) {
                wanderers[i] = null;
            }
        }
    }

    public static int getRideCount() {
        return rides.size();
    }

    public static RideBuilding getRide(int index) {
        return (RideBuilding) rides.get(index);
    }

    public static int getShopCount() {
        return shops.size();
    }

    public static ShopBuilding getShop(int index) {
        return (ShopBuilding) shops.get(index);
    }

    public static int staffCount() {
        return staff.size();
    }

    public static StaffBuilding getStaff(int index) {
        return (StaffBuilding) staff.get(index);
    }

    public static int territoryCount() {
        return territories.size();
    }

    public static TerritoryBuilding getTerritory(int index) {
        return (TerritoryBuilding) territories.get(index);
    }

    public static int trashCount() {
        return tileQueue.size();
    }

    public static TrashBin getTrash(int index) {
        return (TrashBin) tileQueue.get(index);
    }

    /** Rides, shops and staff buildings together: the buildings that a theme is applied to. */
    public static int getSlotCount() {
        return rides.size() + shops.size() + staff.size();
    }

    /**
     * Uses the same offset scheme over three lists. For example, with 1 ride and 2 shops, index 3
     * becomes 2 after the rides, is not below 2, and returns staff.get(0).
     */
    public static RideBase getSlot(int index) {
        if (index < rides.size()) {
            return (RideBase) rides.get(index);
        }
        index -= rides.size();
        if (index < shops.size()) {
            return (RideBase) shops.get(index);
        }
        return (RideBase) staff.get(index - shops.size());
    }

    /** The ride slots of the territory are brought up to date after its theme changed. */
    public static void refreshTheme(int territoryId) {
        GameMap.updateRideSlotsById(territoryId);
    }

    public static void commitState() {
        refreshNeeded = true;
    }

    /** The ride, shop or staff building whose queue id is the given area id, or null. */
    public static RideBase findRideBase(int areaId) {
        // Lists are searched in the order rides, shops, staff, and the first building with a
        // matching queue id wins.
        ObjectList[] lists = {rides, shops, staff};
        for (int l = 0; l < lists.length; l++) {
            for (int i = 0; i < lists[l].size(); i++) {
                RideBase building = (RideBase) lists[l].get(i);
                if (building.queueId == areaId) {
                    return building;
                }
            }
        }
        return null;
    }

    /** The territory building or trash bin whose queue id is the given area id, or null. */
    public static Building findBuilding(int areaId) {
        // Territories are searched before trash bins, and the first match wins.
        ObjectList[] lists = {territories, tileQueue};
        for (int l = 0; l < lists.length; l++) {
            for (int i = 0; i < lists[l].size(); i++) {
                Building building = (Building) lists[l].get(i);
                if (building.queueId == areaId) {
                    return building;
                }
            }
        }
        return null;
    }
}
