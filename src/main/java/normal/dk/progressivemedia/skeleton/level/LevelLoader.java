/*
 * Rebuilds a park from a ParkState snapshot in one fixed order: map slots, script variables and
 * saved scripts, catalog definitions and unlocks, slot licences, statues and placed buildings,
 * territory unlocks and path collection, progress, then guests. Later steps rely on earlier ones:
 * a building is created only when its catalog definition already exists, and guests and puke land
 * on path tiles gathered from unlocked territories and the first theme slot. The playerOnSelf flag
 * splits the tail. The own-park case adds puke and reads friend progress; the other case loads the
 * park office, staff names and quests, then refreshes the quest screens.
 */
package normal.dk.progressivemedia.skeleton.level;

import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.LoadingBar;
import normal.dk.progressivemedia.skeleton.NullSafeCompare;
import normal.dk.progressivemedia.skeleton.api.AttractionInfo;
import normal.dk.progressivemedia.skeleton.api.ParkState;
import normal.dk.progressivemedia.skeleton.api.MapMarker;
import normal.dk.progressivemedia.skeleton.api.WorldInstance;
import normal.dk.progressivemedia.skeleton.api.ToggleOptions;
import normal.dk.progressivemedia.skeleton.entity.Ride;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.QuestManager;
import normal.dk.progressivemedia.skeleton.gamemap.StoreDefaults;
import normal.dk.progressivemedia.skeleton.ai.Creature;
import normal.dk.progressivemedia.skeleton.ai.FlowLevel;
import normal.dk.progressivemedia.skeleton.ai.PipeTile;
import normal.dk.progressivemedia.skeleton.ai.Puke;
import normal.dk.progressivemedia.skeleton.ai.RideBuilding;
import normal.dk.progressivemedia.skeleton.ai.ShopBuilding;
import normal.dk.progressivemedia.skeleton.ai.StaffBuilding;
import normal.dk.progressivemedia.skeleton.ai.Territory;
import normal.dk.progressivemedia.skeleton.ai.TerritoryBuilding;
import normal.dk.progressivemedia.skeleton.ai.Wanderer;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.d.cache.ParkManager;
import normal.dk.progressivemedia.skeleton.dialog.AdvisorHireScreen;
import normal.dk.progressivemedia.skeleton.dialog.QuestListScreen;
import normal.dk.progressivemedia.skeleton.dialog.QuestLogScreen;
import normal.dk.progressivemedia.skeleton.dialog.ScoreSummaryScreen;
import normal.dk.progressivemedia.skeleton.effects.TimedEffect;
import normal.dk.progressivemedia.skeleton.script.ScriptQueue;
import normal.dk.progressivemedia.skeleton.script.TutorialScript;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.StringUtils;

public final class LevelLoader {
    /**
     * Returns the effective playerOnSelf flag, which is forced to true when xpLevel is -1. The map
     * is loaded for the remote case only when that flag is false.
     */
    public static boolean loadLevel(ParkState levelData, boolean playerOnSelf) {
        // Collects the units of enabled territories and the first theme slot. Guest and puke
        // placement index into it at random and cast the result to PipeTile, so it needs at least
        // one element whenever anything is placed.
        ObjectList pathObjects = new ObjectList();
        GameUtils.postMessage("MapData.LoadLevel Started");
        if (levelData.xpLevel == -1) {
            playerOnSelf = true;
        }
        // GameMap receives the negated flag, so it gets true exactly when the caller's park is not
        // the player's own.
        GameMap.loadLevel(!playerOnSelf);
        GameUtils.postMessage("\tLoadLevel: RideSlots loaded");

        if (levelData.scriptVariables != null) {
            // Copies by position into persistentVars, which must be at least as long as the saved
            // array; otherwise the copy throws ArrayIndexOutOfBoundsException.
            for (int persistentIndex = 0; persistentIndex < levelData.scriptVariables.length; persistentIndex++) {
                TutorialScript.persistentVars[persistentIndex] = levelData.scriptVariables[persistentIndex];
            }
        }
        if (levelData.savedScripts != null) {
            // Each saved script is restored into a fresh TutorialScript and queued in saved order.
            for (int scriptIndex = 0; scriptIndex < levelData.savedScripts.length; scriptIndex++) {
                TutorialScript script = new TutorialScript();
                script.restoreState(levelData.savedScripts[scriptIndex]);
                ScriptQueue.addAndPersist(script);
            }
        }

        GameUtils.postMessage("\tLoadLevel: Scripts");

        if (levelData.entityDefinitions != null) {
            for (int rideIndex = 0; rideIndex < levelData.entityDefinitions.length; rideIndex++) {
                AttractionInfo ride = levelData.entityDefinitions[rideIndex];
                // Dispatches on entityType by comparing it with each building class's static type
                // id; the first match wins and unmatched types are ignored. As written, the
                // TimedEffect id goes to updateOffice, the TerritoryBuilding id to updateStaff and
                // the StaffBuilding id to updateFence.
                if (ride.entityType == RideBuilding.getStaticTypeId()) {
                    ParkManager.updateRide(ride);
                } else if (ride.entityType == ShopBuilding.getBuildingType()) {
                    ParkManager.updateShop(ride);
                } else if (ride.entityType == TimedEffect.typeId()) {
                    ParkManager.updateOffice(ride);
                } else if (ride.entityType == TerritoryBuilding.getStaticTypeId()) {
                    ParkManager.updateStaff(ride);
                } else if (ride.entityType == StaffBuilding.getBuildingType()) {
                    ParkManager.updateFence(ride);
                }
            }
        }

        GameUtils.postMessage("\tLoadLevel: Entity definitions from server");

        if (levelData.entityLicenses != null) {
            for (int lockIndex = 0; lockIndex < levelData.entityLicenses.length; lockIndex++) {
                // Licence texts unlock catalog items by key before purchases and enables are
                // applied.
                ParkManager.unlockByKey(levelData.entityLicenses[lockIndex].text);
            }
        }
        GameUtils.postMessage("\tLoadLevel: Entity unlocks from server");
        if (levelData.oneTimePurchases != null) {
            for (int unlockIndex = 0; unlockIndex < levelData.oneTimePurchases.length; unlockIndex++) {
                ParkManager.setPurchased(levelData.oneTimePurchases[unlockIndex].value);
            }
        }
        if (levelData.attractionNames != null) {
            for (int enableIndex = 0; enableIndex < levelData.attractionNames.length; enableIndex++) {
                ParkManager.enableItem(levelData.attractionNames[enableIndex]);
            }
        }
        // Territory unlock data is loaded before any slot licence is read.
        Territory.loadUnlockData();
        // First licence pass: each disabled entry revives the ride slot with that id, and ids with
        // no slot are skipped. Enabled entries wait until after buildings load.
        for (int toggleIndex = 0; toggleIndex < levelData.slotLicenses.length; toggleIndex++) {
            ToggleOptions toggle = levelData.slotLicenses[toggleIndex];
            if (!toggle.enabled) {
                Creature slot = GameMap.getRideSlotById(toggle.level);
                if (slot != null) {
                    slot.revive();
                }
            }
        }
        GameUtils.postMessage("\tLoadLevel: Slot unlocks");
        // One of the two loading-bar steps in this method; the other follows the building pass.
        LoadingBar.setProgress(LoadingBar.getProgress() + 1.0f);
        GameMain.onIdle();
        for (int mapIndex = 0; mapIndex < levelData.themeStatues.length; mapIndex++) {
            MapMarker markerData = levelData.themeStatues[mapIndex];
            // The new TerritoryBuilding is not stored here, so any lasting effect comes from
            // loadState itself.
            new TerritoryBuilding().loadState(markerData);
        }
        GameUtils.postMessage("\tLoadLevel: ThemeStatues");
        for (int statueIndex = 0; statueIndex < levelData.worldInstances.length; statueIndex++) {
            WorldInstance statue = levelData.worldInstances[statueIndex];
            // instanceType picks the building class: 3 ride, 4 shop, 14 staff, 27 territory; other
            // values are skipped.
            switch (statue.instanceType) {
                case 3:
                    // The catalog lookup only gates creation: a missing key skips the building,
                    // and an item under that key that is not a Ride makes the cast throw
                    // ClassCastException.
                    Ride rideDefinition = (Ride) ParkManager.itemByKey(statue.entityId);
                    if (rideDefinition != null) {
                        RideBuilding rideBuilding = new RideBuilding();
                        rideBuilding.load(statue);
                    }
                    break;
                case 4:
                    Ride shopDefinition = (Ride) ParkManager.itemByKey(statue.entityId);
                    if (shopDefinition != null) {
                        ShopBuilding shopBuilding = new ShopBuilding();
                        shopBuilding.load(statue);
                    }
                    break;
                case 14:
                    Ride staffDefinition = (Ride) ParkManager.itemByKey(statue.entityId);
                    if (staffDefinition != null) {
                        StaffBuilding staffBuilding = new StaffBuilding();
                        staffBuilding.load(statue);
                    }
                    break;
                case 27:
                    // Territory buildings are created without any catalog lookup.
                    TerritoryBuilding territoryBuilding = new TerritoryBuilding();
                    territoryBuilding.load(statue);
                    break;
            }
        }
        LoadingBar.setProgress(LoadingBar.getProgress() + 1.0f);
        GameMain.onIdle();

        GameUtils.postMessage("\tLoadLevel: Attractions");
        // Second licence pass, run after buildings exist: each enabled entry unlocks its theme
        // slot with argument 0, and ids without a slot are skipped.
        for (int unlockIndex = 0; unlockIndex < levelData.slotLicenses.length; unlockIndex++) {
            ToggleOptions toggle = levelData.slotLicenses[unlockIndex];
            if (toggle.enabled) {
                Territory territory = GameMap.getThemeSlotById(toggle.level);
                if (territory != null) {
                    territory.unlock(0);
                }
            }
        }
        // Like the unlock pass above, an enabled toggle with an unknown id is skipped here.
        for (int toggleIndex = 0; toggleIndex < levelData.slotLicenses.length; toggleIndex++) {
            ToggleOptions toggle = levelData.slotLicenses[toggleIndex];
            if (toggle.enabled) {
                Territory territory = GameMap.getThemeSlotById(toggle.level);
                if (territory != null && territory.getUnits() != null) {
                    pathObjects.addAll(territory.getUnits());
                }
            }
        }
        GameUtils.postMessage("\tLoadLevel: ThemeSlots + Paths merging");
        // Progress is applied only after all buildings and territories are in place.
        GameProgress.applyState(levelData);
        GameUtils.postMessage("\tLoadLevel: Control Loaded");

        if (!playerOnSelf) {
            // Only in the other-park case is a fresh FlowLevel parsed from parkOfficeString, after
            // which the theme slots are updated.
            GameMap.parkOffice = new FlowLevel();
            GameMap.parkOffice.loadLevel(levelData.parkOfficeString);

            GameMap.updateThemeSlots();

            GameUtils.postMessage("\tLoadLevel: Clouds added");
        }
        // Units of the first theme slot are added in both cases, after the enabled territories'
        // units.
        pathObjects.addAll(GameMap.getFirstThemeSlot(0).getUnits());
        GameUtils.postMessage("\tLoadLevel: More paths merging");

        // Places min(lastMayhemState, maxWanderers) guests; for example, 12 and 8 give 8. Existing
        // Wanderer objects are reused and only null entries are created. Each guest goes to a
        // random path tile, with the tile coordinates multiplied by 32.
        for (int walkerIndex = 0; walkerIndex < Math.min(StoreDefaults.lastMayhemState, normal.dk.progressivemedia.skeleton.GameConfig.maxWanderers); walkerIndex++) {
            PipeTile tile = (PipeTile) pathObjects.get(GameUtils.randomRange(0, pathObjects.size() - 1));
            if (GameConfig.wanderers[walkerIndex] == null) {
                GameConfig.wanderers[walkerIndex] = new Wanderer();
            }
            GameConfig.wanderers[walkerIndex].setPosition(tile.tileX * 32, tile.tileY * 32);
        }

        GameUtils.postMessage("\tLoadLevel: Guests added");

        if (playerOnSelf) {
            // Counts rides whose config has bit 0 of flags set.
            int rideCount = 0;
            for (int rideIndex = 0; rideIndex < GameConfig.getRideCount(); rideIndex++) {
                if ((GameConfig.getRide(rideIndex).getConfig().flags & 1) != 0) {
                    rideCount++;
                }
            }
            // The puke count is random between half and five times the ride count; for example, 4
            // rides give randomRange(2, 20), and 0 rides give randomRange(0, 0).
            int vomitCount = GameUtils.randomRange(rideCount >> 1, rideCount * 5);
            for (int vomitIndex = 0; vomitIndex < vomitCount; vomitIndex++) {
                PipeTile tile = (PipeTile) pathObjects.get(GameUtils.randomRange(0, pathObjects.size() - 1));
                // Puke takes tile coordinates unscaled, unlike the guests, and the new object is
                // not kept here.
                new Puke(tile.tileX, tile.tileY, 1);
            }
            GameProgress.activateTopItems(3, 0);
            ScoreSummaryScreen.progress = 5;
            // friendInteractionData is parsed as "id,progress;id,progress". The first matching id sets
            // progress, and the default is 5. A malformed entry throws on pair[1] or on parseInt.
            String[] playerEntries = StringUtils.splitString(normal.dk.progressivemedia.skeleton.GameConfig.friendInteractionData, ";");
            for (int playerIndex = 0; playerIndex < playerEntries.length; playerIndex++) {
                String[] pair = StringUtils.splitString(playerEntries[playerIndex], ",");
                if (pair[0].equals(normal.dk.progressivemedia.skeleton.GameConfig.playerId)) {
                    ScoreSummaryScreen.progress = Integer.parseInt(pair[1].trim());
                    break;
                }
            }
        }
        if (!playerOnSelf) {
            if (levelData.staffMembers != null) {
                for (int advisorIndex = 0; advisorIndex < levelData.staffMembers.length; advisorIndex++) {
                    // A staff name of "-1" clears the slot by passing null; any other name is
                    // passed through, and every call passes true as the last argument.
                    if (NullSafeCompare.compareNullSafe(levelData.staffMembers[advisorIndex].name, "-1") == 0) {
                        AdvisorHireScreen.setSlotName(levelData.staffMembers[advisorIndex].id, null, true);
                    } else {
                        AdvisorHireScreen.setSlotName(levelData.staffMembers[advisorIndex].id, levelData.staffMembers[advisorIndex].name, true);
                    }
                }
            }
            GameUtils.postMessage("\tLoadLevel: Staff added");
            for (int questIndex = 0; questIndex < levelData.quests.length; questIndex++) {
                for (int keyIndex = 0; keyIndex < levelData.quests.length; keyIndex++) {
                }
            }
            // Quests reach QuestManager before the quest screens rebuild from them.
            QuestManager.applyUpdates(levelData.quests);
            GameUtils.postMessage("\tLoadLevel: Quests loaded");

            // Pages are fetched by fixed index and cast, so MenuScreen must keep the quest log at
            // page 10 and the quest list at page 6 or the casts throw.
            QuestLogScreen questLog = (QuestLogScreen) MenuScreen.getPage(10);
            questLog.rebuildList();
            questLog.updateOnlineStatus();
            QuestListScreen questList = (QuestListScreen) MenuScreen.getPage(6);
            questList.reloadItems();
            questList.refreshItems();
        }
        return playerOnSelf;
    }
}
