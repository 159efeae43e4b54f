/*
 * Rebuilds the in-game park from a ParkData snapshot in a fixed order: ride slots, saved scripts,
 * entity definitions and unlocks, slot activation, statues and placed attractions, theme slots and
 * paths, progression, park office, guests, then either tutorial setup or staff, quest and menu
 * state. Path tiles from open theme slots and park office slot 0 are pooled in one ObjectList that
 * guest placement and tutorial puke tiles sample from. The returned flag is courseResult, which is
 * forced to true when xpLevel is -1.
 */
package large.dk.progressivemedia.skeleton.actor.loader;

import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.LoadingScreen;
import large.dk.progressivemedia.skeleton.NullSafeComparer;
import large.dk.progressivemedia.skeleton.attraction.Ride;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.game.QuestManager;
import large.dk.progressivemedia.skeleton.building.CarouselRide;
import large.dk.progressivemedia.skeleton.building.PathTile;
import large.dk.progressivemedia.skeleton.building.PukeTile;
import large.dk.progressivemedia.skeleton.building.ShopTile;
import large.dk.progressivemedia.skeleton.building.StaffBuilding;
import large.dk.progressivemedia.skeleton.building.Structure;
import large.dk.progressivemedia.skeleton.building.Territory;
import large.dk.progressivemedia.skeleton.building.ThemeBuilding;
import large.dk.progressivemedia.skeleton.building.TileBoard;
import large.dk.progressivemedia.skeleton.actor.Walker;
import large.dk.progressivemedia.skeleton.building.Guest;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.dialog.ParkManager;
import large.dk.progressivemedia.skeleton.menu.AdvisorScreen;
import large.dk.progressivemedia.skeleton.menu.FriendsListScreen;
import large.dk.progressivemedia.skeleton.menu.ItemListScreen;
import large.dk.progressivemedia.skeleton.menu.ResultScreen;
import large.dk.progressivemedia.skeleton.particles.EffectHolder;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.TextUtils2;
import large.dk.progressivemedia.skeleton.requests.OfferInfo;
import large.dk.progressivemedia.skeleton.requests.ParkData;
import large.dk.progressivemedia.skeleton.requests.ParkUpdate;
import large.dk.progressivemedia.skeleton.requests.PlacementData;
import large.dk.progressivemedia.skeleton.requests.StatusFlags;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;
import large.dk.progressivemedia.skeleton.tutorial.TutorialScript;

public final class LevelLoader
{
	/**
	 * data.slotLicenses, data.themeStatues and data.entityLicenses are looped without null checks,
	 * as is data.quests when the tutorial is off; the other arrays are skipped when null.
	 */
	public static boolean loadLevel(ParkData data, boolean courseResult)
	{
		ObjectList stream = new ObjectList();
		CommonUtils.postStatusMessage("MapData.LoadLevel Started");
		// Forcing the course branch makes loadRideSlots receive false and leaves the park office
		// layout unbuilt.
		if (data.xpLevel == -1)
		{
			courseResult = true;
		}
		GameMap.loadRideSlots(!courseResult);
		CommonUtils.postStatusMessage("\tLoadLevel: RideSlots loaded");
		if (data.scriptVariables != null)
		{
			for (int i = 0; i < data.scriptVariables.length; i++)
			{
				// Copied by index, so scriptVariables must be no longer than
				// TutorialScript.persistentVars.
				TutorialScript.persistentVars[i] = data.scriptVariables[i];
			}
		}
		if (data.savedScripts != null)
		{
			for (int i = 0; i < data.savedScripts.length; i++)
			{
				// Each saved state gets a fresh TutorialScript and is queued with ActionScheduler
				// in array order.
				TutorialScript script = new TutorialScript();
				script.restoreState(data.savedScripts[i]);
				ActionScheduler.insertJob(script);
			}
		}
		CommonUtils.postStatusMessage("\tLoadLevel: Scripts");
		if (data.entities != null)
		{
			for (int i = 0; i < data.entities.length; i++)
			{
				ParkUpdate parkUpdate = data.entities[i];
				// The type is compared with each building kind in turn; the first match picks the
				// ParkManager update, and a type matching none is skipped.
				if (parkUpdate.type == CarouselRide.getRideKind())
				{
					ParkManager.updateWing(parkUpdate);
				}
				else if (parkUpdate.type == ShopTile.getShopKind())
				{
					ParkManager.updateFloor(parkUpdate);
				}
				else if (parkUpdate.type == EffectHolder.getOfficePartKind())
				{
					ParkManager.updateOffice(parkUpdate);
				}
				else if (parkUpdate.type == ThemeBuilding.getThemeKind())
				{
					ParkManager.updateDecor(parkUpdate);
				}
				else if (parkUpdate.type == StaffBuilding.getStaffKind())
				{
					ParkManager.updateBuilding(parkUpdate);
				}
			}
		}
		CommonUtils.postStatusMessage("\tLoadLevel: Entity definitions from server");
		if (data.entityLicenseList != null)
		{
			for (int i = 0; i < data.entityLicenseList.length; i++)
			{
				ParkManager.signByName(data.entityLicenseList[i].name);
			}
		}
		CommonUtils.postStatusMessage("\tLoadLevel: Entity unlocks from server");
		if (data.oneTimePurchases != null)
		{
			for (int i = 0; i < data.oneTimePurchases.length; i++)
			{
				ParkManager.unlockByName(data.oneTimePurchases[i].key);
			}
		}
		if (data.attractionVouchers != null)
		{
			for (int i = 0; i < data.attractionVouchers.length; i++)
			{
				ParkManager.applyByName(data.attractionVouchers[i]);
			}
		}
		// Territories are reset before any ride slot is activated below.
		Territory.resetAll();
		for (int i = 0; i < data.slotLicenses.length; i++)
		{
			StatusFlags slotLicense = data.slotLicenses[i];
			// Closed entries activate the ride slot whose id is their level; open entries are
			// handled in the two loops further down.
			if (!slotLicense.isOpen)
			{
				Structure rideSlotById = GameMap.getRideSlotById(slotLicense.level);
				if (rideSlotById != null)
				{
					rideSlotById.activate();
				}
			}
		}
		CommonUtils.postStatusMessage("\tLoadLevel: Slot unlocks");
		// One of two loading-bar steps, each followed by GameMain.onUpdateHook.
		LoadingScreen.setProgress(LoadingScreen.getProgress() + 1.0F);
		GameMain.onUpdateHook();
		for (int i = 0; i < data.themeStatues.length; i++)
		{
			OfferInfo info = data.themeStatues[i];
			ThemeBuilding statue = new ThemeBuilding();
			statue.load(info);
		}
		CommonUtils.postStatusMessage("\tLoadLevel: ThemeStatues");
		for (int i = 0; i < data.entityLicenses.length; i++)
		{
			PlacementData licenseData = data.entityLicenses[i];
			// Types 3, 4 and 14 load only when ParkManager.findByName finds the entityId; type 27
			// always loads; any other value is ignored.
			switch (licenseData.instanceType)
			{
			case 3:
				if (((Ride)ParkManager.findByName(licenseData.entityId)) != null)
				{
					CarouselRide ride = new CarouselRide();
					ride.load(licenseData);
				}
				break;
			case 4:
				if (((Ride)ParkManager.findByName(licenseData.entityId)) != null)
				{
					ShopTile stall = new ShopTile();
					stall.load(licenseData);
				}
				break;
			case 14:
				if (((Ride)ParkManager.findByName(licenseData.entityId)) != null)
				{
					StaffBuilding staff = new StaffBuilding();
					staff.load(licenseData);
				}
				break;
			case 27:
				ThemeBuilding decor = new ThemeBuilding();
				decor.load(licenseData);
				break;
			}
		}
		LoadingScreen.setProgress(LoadingScreen.getProgress() + 1.0F);
		GameMain.onUpdateHook();
		CommonUtils.postStatusMessage("\tLoadLevel: Attractions");
		for (int i = 0; i < data.slotLicenses.length; i++)
		{
			StatusFlags slotLicense = data.slotLicenses[i];
			// All open slots get mode 0 in this pass before the next pass reads their paths.
			if (slotLicense.isOpen)
			{
				Territory zone = GameMap.getThemeSlotById(slotLicense.level);
				if (zone != null)
				{
					zone.setMode(0);
				}
			}
		}
		for (int i = 0; i < data.slotLicenses.length; i++)
		{
			StatusFlags slotLicense = data.slotLicenses[i];
			if (slotLicense.isOpen)
			{
				Territory zone = GameMap.getThemeSlotById(slotLicense.level);
				// This lookup is null-checked, like the loop above.
				if (zone != null && zone.getPaths() != null)
				{
					stream.pushAll(zone.getPaths());
				}
			}
		}
		CommonUtils.postStatusMessage("\tLoadLevel: ThemeSlots + Paths merging");
		Progression.loadState(data);
		CommonUtils.postStatusMessage("\tLoadLevel: Control Loaded");
		// Only outside the course branch is a new TileBoard built from parkOfficeString and the
		// map refreshed.
		if (!courseResult)
		{
			GameMap.parkOffice = new TileBoard();
			GameMap.parkOffice.loadLayout(data.parkOfficeString);
			GameMap.refreshAll();
			CommonUtils.postStatusMessage("\tLoadLevel: Clouds added");
		}
		stream.pushAll(GameMap.getParkOfficeSlot(0).getPaths());
		CommonUtils.postStatusMessage("\tLoadLevel: More paths merging");
		// Places min(rideDraw, maxFrameGap) guests, reusing existing Guest objects and creating
		// one only for a null slot; rideDraw 12 with maxFrameGap 8 places 8.
		for (int i = 0; i < Math.min(StateInGame.park.rideDraw, GameConfig.maxFrameGap); i++)
		{
			PathTile path = (PathTile)stream.get(CommonUtils.randomInRange(0, stream.size() - 1));
			if (StateInGame.guests[i] == null)
			{
				StateInGame.guests[i] = new Guest();
			}
			// Tile coordinates are scaled by 32, so tile (3, 5) warps to (96, 160).
			StateInGame.guests[i].warpTo(path.tileX * 32, path.tileY * 32);
		}
		CommonUtils.postStatusMessage("\tLoadLevel: Guests added");
		if (TutorialScript.tutorialOn)
		{
			// Counts guests whose refreshed footprint has bit 0 of theme set.
			int eligibleGuests = 0;
			for (int i = 0; i < StateInGame.getGuestCount(); i++)
			{
				if ((StateInGame.getGuest(i).refreshFootprint().theme & 1) != 0)
				{
					eligibleGuests++;
				}
			}
			// The puke-tile count is drawn between half and five times the eligible count; 4
			// eligible guests give the range 2 to 20.
			int sickness = CommonUtils.randomInRange(eligibleGuests >> 1, eligibleGuests * 5);
			for (int i = 0; i < sickness; i++)
			{
				PathTile path = (PathTile)stream.get(CommonUtils.randomInRange(0, stream.size() - 1));
				new PukeTile(path.tileX, path.tileY, 1);
			}
			Progression.reclaimItems(3, 0);
			// Stays 5 unless an entry matches: playerName is split on ';' into entries and each
			// entry on ','; the first entry whose first part equals lastMessage sets the count
			// from its trimmed second part, and a non-numeric count throws NumberFormatException.
			ResultScreen.currentCount = 5;
			String[] itemStrings = TextUtils2.splitOnDelimiter(GameConfig.playerName, ";");
			for (int i = 0; i < itemStrings.length; i++)
			{
				String[] itemParts = TextUtils2.splitOnDelimiter(itemStrings[i], ",");
				if (itemParts[0].equals(GameConfig.lastMessage))
				{
					ResultScreen.currentCount = Integer.parseInt(itemParts[1].trim());
					break;
				}
			}
		}
		if (!TutorialScript.tutorialOn)
		{
			if (data.staffMembers != null)
			{
				for (int i1 = 0; i1 < data.staffMembers.length; i1++)
				{
					if (NullSafeComparer.compareNullSafe(data.staffMembers[i1].message, "-1") == 0)
					{
						// A message of "-1" sets the advisor name to null; other messages are
						// passed as the name.
						AdvisorScreen.setAdvisorName(data.staffMembers[i1].code, (String)null, true);
					}
					else
					{
						AdvisorScreen.setAdvisorName(data.staffMembers[i1].code, data.staffMembers[i1].message, true);
					}
				}
			}
			CommonUtils.postStatusMessage("\tLoadLevel: Staff added");
			for (int i1 = 0; i1 < data.quests.length; i1++)
			{
				for (int i2 = 0; i2 < data.quests.length; i2++)
				{
				}
			}
			QuestManager.applyServerStates(data.quests);
			CommonUtils.postStatusMessage("\tLoadLevel: Quests loaded");
			// The casts require panel 10 to be an ItemListScreen and panel 6 a FriendsListScreen.
			ItemListScreen itemList = (ItemListScreen)GameScreen.panelAt(10);
			itemList.populateList();
			itemList.refreshItems();
			FriendsListScreen friendsList = (FriendsListScreen)GameScreen.panelAt(6);
			friendsList.rebuildList();
			friendsList.dismissAll();
		}
		return courseResult;
	}
}
