/*
 * Rebuilds a park from a SaveState in a fixed order. The order is: map, script variables and
 * scripts, server entity definitions, unlocks by name, slot unlocks, rides and statues, theme
 * slots and their path tiles, progression, the park office, guests, and then either tutorial
 * extras or staff, quests and the advisor and friend pages. Later steps depend on earlier ones:
 * rides are built only for entities ParkManager can already find, and guests stand on tiles
 * gathered from the unlocked theme slots. The returned flag is remote, or true when xpLevel is -1.
 */
package xlarge.dk.progressivemedia.skeleton.level;

import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.LoadingScreen;
import xlarge.dk.progressivemedia.skeleton.NullSafeComparator;
import xlarge.dk.progressivemedia.skeleton.entity2.Ride;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.actions.ParkManager;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.invite.AdvisorListScreen;
import xlarge.dk.progressivemedia.skeleton.invite.FriendListScreen;
import xlarge.dk.progressivemedia.skeleton.invite.HireAdvisorScreen;
import xlarge.dk.progressivemedia.skeleton.invite.InviteSummaryScreen;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particle.QuestManager;
import xlarge.dk.progressivemedia.skeleton.particles.ScaffoldTask;
import xlarge.dk.progressivemedia.skeleton.requests.EntityDefinition;
import xlarge.dk.progressivemedia.skeleton.requests.EntityInstance;
import xlarge.dk.progressivemedia.skeleton.requests.SaveState;
import xlarge.dk.progressivemedia.skeleton.requests.StateFlags;
import xlarge.dk.progressivemedia.skeleton.requests.TaggedValue;
import xlarge.dk.progressivemedia.skeleton.territory.GridBoard;
import xlarge.dk.progressivemedia.skeleton.territory.PathTile;
import xlarge.dk.progressivemedia.skeleton.territory.PukeTile;
import xlarge.dk.progressivemedia.skeleton.territory.QueueRide;
import xlarge.dk.progressivemedia.skeleton.territory.ShopBuilding;
import xlarge.dk.progressivemedia.skeleton.territory.StaffBuilding;
import xlarge.dk.progressivemedia.skeleton.territory.ThemeStatue;
import xlarge.dk.progressivemedia.skeleton.territory.Territory;
import xlarge.dk.progressivemedia.skeleton.territory.Unit;
import xlarge.dk.progressivemedia.skeleton.territory.WanderingMob;
import xlarge.dk.progressivemedia.skeleton.tutorial.ScriptManager;
import xlarge.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.TextUtils2;

public final class LevelLoader
{
	public static boolean load(SaveState data, boolean remote)
	{
		// Starts as remote and is forced true when xpLevel is -1. GameMap.loadLevel receives its
		// negation, the park-office step runs only while it is false, and it is the return value.
		boolean result = remote;

		// Collects path tiles from the active theme slots and from main theme slot 0. Guest and
		// puke placement pick random indexes into it, so it needs at least one tile before either
		// runs.
		ObjectList pathTiles = new ObjectList();

		// LOAD MAP

		MathUtils.postMessage("MapData.LoadLevel Started");
		if(data.xpLevel == -1)
		{
			result = true;
		}

		GameMap.loadLevel(!result);

		MathUtils.postMessage("	LoadLevel: RideSlots loaded");

		if(data.scriptVariables != null)
		{
			// Copies by index, so persistentVars must be at least as long as the saved array.
			for(int i = 0; i < data.scriptVariables.length; i++)
			{
				TutorialScript.persistentVars[i] = data.scriptVariables[i];
			}
		}

		if(data.scriptStates != null)
		{
			for(int i = 0; i < data.scriptStates.length; i++)
			{
				// Each saved state gets a fresh script, which is restored before it is launched.
				TutorialScript newScript = new TutorialScript();
				newScript.restore(data.scriptStates[i]);
				ScriptManager.launch(newScript);
			}
		}

		MathUtils.postMessage("	LoadLevel: Scripts");

		if(data.entityDefinitions != null)
		{
			for(int i = 0; i < data.entityDefinitions.length; i++)
			{
				// Compares the record type against each footprint or type value in turn. The first
				// match wins, and a record matching none is skipped.
				EntityDefinition serverInstance = data.entityDefinitions[i];

				if(serverInstance.type == QueueRide.getFootprint())
				{
					ParkManager.applyServerRecord(serverInstance);
				}
				else if(serverInstance.type == ShopBuilding.getFootprint())
				{
					ParkManager.applyFurnitureRecord(serverInstance);
				}
				else if(serverInstance.type == ScaffoldTask.getType2())
				{
					ParkManager.applyDecorationRecord(serverInstance);
				}
				else if(serverInstance.type == ThemeStatue.isBuilding())
				{
					ParkManager.applyWallRecord(serverInstance);
				}
				else if(serverInstance.type == StaffBuilding.getFootprint())
				{
					ParkManager.applyFlooringRecord(serverInstance);
				}
			}
		}

		MathUtils.postMessage("	LoadLevel: Entity definitions from server");

		// Every entity the server holds a licence for is unlocked (list state 0).
		if(data.resultHolders != null)
		{
			for(int i = 0; i < data.resultHolders.length; i++)
			{
				ParkManager.disableByName(data.resultHolders[i].text);
			}
		}

		MathUtils.postMessage("	LoadLevel: Entity unlocks from server");

		if(data.stringPairs != null)
		{
			for(int i = 0; i < data.stringPairs.length; i++)
			{
				// Only the first string of each pair is used as the entity name.
				ParkManager.markUnlockedByName(data.stringPairs[i].first);
			}
		}

		if(data.attractionNames != null)
		{
			for(int i = 0; i < data.attractionNames.length; i++)
			{
				ParkManager.markAvailableByName(data.attractionNames[i]);
			}
		}
		
		// Runs after all the name-based marks above, so it sees their results.
		Territory.applyServerUnlockData();
		
		// stateFlags has no null check, so the save must supply it. Inactive entries activate ride
		// slots here, and active ones are handled later as theme slots.
		for(int i = 0; i < data.stateFlags.length; i++)
		{
			StateFlags stateData = data.stateFlags[i];

			if(!stateData.active)
			{
				Unit unlockedFlag = GameMap.findRideSlotById(stateData.level);
				if(unlockedFlag != null)
				{
					unlockedFlag.activate();
				}
			}
		}

		MathUtils.postMessage("	LoadLevel: Slot unlocks");

		// Advances the loading bar by one step and ticks the game between phases. This is done
		// again after the rides are loaded.
		LoadingScreen.setProgress(LoadingScreen.getProgress() + 1.0f);
		GameMain.onTick();
		
		// LOAD RIDES

		for(int i = 0; i < data.taggedValues.length; i++)
		{
			TaggedValue serverTerrain = data.taggedValues[i];

			// Each tagged value is loaded into a new ThemeStatue.
			new ThemeStatue().load(serverTerrain);
		}



		MathUtils.postMessage("	LoadLevel: ThemeStatues");

		for(int i = 0; i < data.entityInstances.length; i++)
		{
			EntityInstance serverRide = data.entityInstances[i];
			// Types 3, 4 and 14 are built only when ParkManager finds the named entity. Type 27
			// loads without that check, and any other type is skipped.
			switch(serverRide.instanceType)
			{
			case 3:	//Queue Ride
				if((Ride)ParkManager.findByName(serverRide.entityId) != null)
				{
					new QueueRide().load(serverRide);
				}
				break;
			case 4: //Shop Building
				if((Ride)ParkManager.findByName(serverRide.entityId) != null)
				{
					new ShopBuilding().load(serverRide);
				}
				break;
			case 14: //Staff Building
				if((Ride)ParkManager.findByName(serverRide.entityId) != null)
				{
					new StaffBuilding().load(serverRide);
				}
				break;
			case 27: //Theme Statue 
				new ThemeStatue().load(serverRide);
				break;
			}
		}

		LoadingScreen.setProgress(LoadingScreen.getProgress() + 1.0f);
		GameMain.onTick();

		MathUtils.postMessage("	LoadLevel: Attractions");

		// ATTRACTIONS

		for(int i = 0; i < data.stateFlags.length; i++)
		{
			StateFlags stateData = data.stateFlags[i];

			// Unlocks each active theme slot with 0 before the next pass reads its effects.
			if(stateData.active)
			{
				Territory theme = GameMap.findThemeSlotById(stateData.level);
				if(theme != null)
				{
					theme.unlock(0);
				}
			}
		}

		// LOAD PATHS

		for(int i = 0; i < data.stateFlags.length; i++)
		{
			StateFlags stateData = data.stateFlags[i];

			if(stateData.active)
			{
				Territory theme = GameMap.findThemeSlotById(stateData.level);

				// A second pass over the same flags, so that path tiles are taken from slots that
				// are already unlocked. A slot with null effects adds nothing.
				if(theme != null && theme.getEffects() != null)
				{
					pathTiles.addAll(theme.getEffects());
				}
			}
		}

		MathUtils.postMessage("	LoadLevel: ThemeSlots + Paths merging");
		
		// LOAD CONTROL

		Progression.loadState(data);

		MathUtils.postMessage("	LoadLevel: Control Loaded");

		// LOAD CLOUDS

		if(!result)
		{
			// Replaces the park office with a new board loaded from the saved string, then
			// refreshes the slots so they reflect it.
			GameMap.parkOffice = new GridBoard();
			GameMap.parkOffice.loadState(data.parkOfficeString);

			GameMap.refreshSlots();

			MathUtils.postMessage("	LoadLevel: Clouds added");
		}
		
		// Runs on every load, so slot 0's tiles are always candidates for guest and puke
		// placement.
		pathTiles.addAll(GameMap.getMainThemeSlot(0).getEffects());

		MathUtils.postMessage("	LoadLevel: More paths merging");

		// LOAD GUESTS

		PathTile path = null;

		// Warps at most GameConfig.guestCapacity guests, each to a random path tile scaled by 32 per tile.
		// For example, tile (3,5) becomes (96,160). Guest objects are reused when present.
		for(int i = 0; i < Math.min(ParkSession.park.rideCapacity, GameConfig.guestCapacity); i++)
		{
			// Picks a tile index uniformly from the whole list for each guest, so several guests
			// may share a tile.
			path = (PathTile)pathTiles.get(MathUtils.randomInRange(0, pathTiles.size() - 1));

			if(ParkSession.guests[i] == null)
			{
				ParkSession.guests[i] = new WanderingMob();
			}
			ParkSession.guests[i].warpTo(path.tileX * 32, path.tileY * 32);
		}

		MathUtils.postMessage("	LoadLevel: Guests added");
		
		// POSTLOAD
		
		if(TutorialScript.tutorialActive)
		{
			// Counts the rides whose refreshed mood has bit 0 set, then draws a puke-tile count
			// between half that and five times that. For example, 3 such rides gives a draw
			// between 1 and 15, and no such rides gives 0.
			int count = 0;

			for(int i = 0; i < ParkSession.getRideCount(); i++)
			{
				if((ParkSession.getRide(i).refreshTiles().mood & 1) != 0)
				{
					count += 1;
				}
			}

			int maximum = count * 5;
			int minimum = count >> 1;

			count = MathUtils.randomInRange(minimum, maximum);

			for(int i = 0; i < count; i++)
			{
				path = (PathTile)pathTiles.get(MathUtils.randomInRange(0, pathTiles.size() - 1));
				// Each puke tile goes on a randomly chosen path tile, using tile coordinates
				// rather than pixels.
				new PukeTile(path.tileX, path.tileY, 1);
			}

			Progression.applyBoosts(3,0);

			//Read past invites
			InviteSummaryScreen.sentCount = 5;
			// The data is ";"-separated entries of "id,count". sentCount defaults to 5 and takes
			// the count of the first entry whose id equals userId; for example, "a,2;b,7" with
			// userId "b" gives 7. A non-numeric count makes parseInt throw a
			// NumberFormatException.
			String[] friendsAccessed = TextUtils2.splitByDelimiter(GameConfig.friendInteractionData, ";");
			for(int i = 0; i < friendsAccessed.length; i++)
			{
				String[] currentFriend = TextUtils2.splitByDelimiter(friendsAccessed[i], ",");
				if(currentFriend[0].equals(GameConfig.userId))
				{
					InviteSummaryScreen.sentCount = Integer.parseInt(currentFriend[1].trim());
					break;
				}
			}

		}//end tutorial active check

		// Outside the tutorial, this branch restores staff and quests and then rebuilds the
		// advisor and friend pages.
		if(!TutorialScript.tutorialActive)
		{
			if(data.namedValues != null)
			{
				for(int i = 0; i < data.namedValues.length; i++)
				{
					if(NullSafeComparator.compare(data.namedValues[i].name, "-1") == 0)
					{
						//Sometimes the server passes -1 for a staff name, this would indicate no staff assigned
						HireAdvisorScreen.assignAdvisor(data.namedValues[i].id, null, true);
					}
					else
					{
						// The final true is passed on every assignment, whether the name is null
						// or not.
						HireAdvisorScreen.assignAdvisor(data.namedValues[i].id, data.namedValues[i].name, true);
					}
				}
			}
			MathUtils.postMessage("	LoadLevel: Staff added");

			for(int i = 0; i < data.saveRecords.length; i++)
			{
				for(int i2 = 0; i2 < data.saveRecords.length; i2++)
				{
				}	
			}

			// saveRecords has no null check here, so the save must supply it.
			QuestManager.applyRecords(data.saveRecords);

			MathUtils.postMessage("	LoadLevel: Quests loaded");

			// Pages 10 and 6 must be the advisor and friend screens for these casts to succeed.
			// Each page's list is rebuilt before it is marked or refreshed.
			AdvisorListScreen newAdvisorScreen = (AdvisorListScreen)GameHud.getPage(10);
			newAdvisorScreen.rebuildList();
			newAdvisorScreen.markCompleted();

			FriendListScreen newFriendScreen = (FriendListScreen)GameHud.getPage(6);
			newFriendScreen.rebuildList();
			newFriendScreen.refreshRows();
		}

		return result;
	}
}
