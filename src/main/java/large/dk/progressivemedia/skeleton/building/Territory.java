/*
 * Each slot owns scene models and lists: lock models over the locked area, decorations that become
 * corner models or trash bins, path tiles batched into one highlight mesh, and child ride slots.
 * update moves the lock state each frame from the built, idle and quest flags, while setMode
 * performs the unlock: it drops the quest, clears the lock models, activates the slot and, outside
 * loading and the tutorial, queues a server unlock request. The theme comes from an explicit theme
 * index or from the owner's building-type state, and it picks walls, marker, corner tables, sound
 * and highlight template. disposeEffects frees everything the slot created.
 */
package large.dk.progressivemedia.skeleton.building;

import large.dk.progressivemedia.mesh.MeshCache;
import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.scene.ModifierNode;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.engine.scene.SceneNode;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameLog;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.LogEntry;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.attraction.Gate;
import large.dk.progressivemedia.skeleton.attraction.Sign;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.game.CameraController;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.game.LinkManager;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.game.Quest;
import large.dk.progressivemedia.skeleton.game.QuestManager;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.MutableInt;
import large.dk.progressivemedia.skeleton.math.TextUtils2;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.requests.MayhemClient;
import large.dk.progressivemedia.skeleton.requests.ThemeSlotLicenseTask;
import large.dk.progressivemedia.skeleton.sound.SoundManager;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;
import large.dk.progressivemedia.skeleton.tutorial.TutorialScript;

/**
 * A theme slot: a fenced area of the park that is unlocked by a quest or early for credits, holds
 * ride slots, paths and themed decorations, and is dressed in the theme of its statue.
 */
public final class Territory extends Structure
{
	/**
	 * Shared by all slots; activate adds one each time it runs on a slot not yet built, and
	 * nothing here resets it.
	 */
	public static int count = 0;
	/**
	 * Z depth of the marker models, used by both setState and updateZones.
	 */
	public static float markerZ = -5.0f;
	/**
	 * Price of an early unlock, set by resetAll or readState and used by showInfo and closeInfo.
	 */
	protected int unlockCost;
	public int questId;
	/**
	 * Created by createClouds; setMode empties it and disposeEffects drops it.
	 */
	private ObjectList lockModels;
	/**
	 * Decoration signs from addDecoration; created on the first add and read only by setState.
	 */
	private ObjectList tiles;
	public Quest quest;
	public int state = 0; // 0 = locked, 1 = unlocked, 2 = alive and idle
	/**
	 * The bounds start inverted, so containsTile rejects every tile until addZone sets them.
	 */
	public float minX = Float.MAX_VALUE;
	public float maxX = -Float.MAX_VALUE;
	public float minY = Float.MAX_VALUE;
	public float maxY = -Float.MAX_VALUE;
	private ObjectList paths = new ObjectList();
	private ObjectList children = new ObjectList();
	/**
	 * Set by addPath and setState and cleared by updatePaths.
	 */
	public boolean dirty = false;
	/**
	 * Compared with the number of ride slots in isUnlocked; no method here changes it.
	 */
	public int structureCount = 0;
	public AnimatedModel highlightModel = null;
	/**
	 * MeshCache slot that holds the batched path mesh, or -1 when none is held.
	 */
	public int themeId = -1;
	private AnimatedModel markerModel = null;
	private ModifierNode uvAnimator = null;
	/**
	 * Both lists are created by setState; setActive nulls only cornerModels, and disposeEffects
	 * only placedObjects.
	 */
	private ObjectList cornerModels = null;
	private ObjectList placedObjects = null;

	// Entries are separated by ';', their fields (id, cost, quest, unlocked flag) by ','.
	public static void resetAll()
	{
		// An entry "3,500,12" gives slot 3 a price of 500 and a new quest 12; "4,200,0,1" gives
		// slot 4 a price of 200 and no quest.
		String[] entries = TextUtils2.splitOnDelimiter(GameConfig.territoryUnlockPrices, ";");
		for (int i = 0; i < entries.length; i++)
		{
			String[] fields = TextUtils2.splitOnDelimiter(entries[i], ",");
			// An entry with fewer than three fields logs the whole config text and is skipped, and
			// the other entries are still applied; a non-numeric field throws
			// NumberFormatException out of the method.
			if (fields.length >= 3)
			{
				int id = Integer.parseInt(fields[0]);
				int cost = Integer.parseInt(fields[1]);
				int quest = Integer.parseInt(fields[2]);
				// The fourth field only counts when there is no quest id.
				boolean unlocked = fields.length > 3 && Integer.parseInt(fields[3]) != 0 && quest <= 0;
				// Looked up by the id in the entry, which readState stores as buildingId.
				Territory slot = GameMap.getThemeSlotById(id);
				slot.unlockCost = cost;
				if (quest > 0)
				{
					// A new quest object replaces any earlier one; with quest id 0 or below the
					// slot keeps whatever quest it already had.
					slot.quest = QuestManager.createQuest(quest, false);
				}
				slot.questId = quest;
				// Since quest is at most 0 here, only a quest object already on the slot leads to
				// the unlock; setMode(0) also nulls it, which the next line repeats.
				if (unlocked && slot.quest != null && slot.questId <= 0)
				{
					slot.setMode(0);
					slot.quest = null;
				}
			}
			else
			{
				LevelManager.log("Error: territoryUnlockData from server invalid: " + GameConfig.territoryUnlockPrices);
			}
		}
	}

	/** True at normal speed only: animations and sequences run then. */
	public static boolean isOnGrid()
	{
		return LevelManager.getDeviceTier() <= 1;
	}

	/**
	 * True for one of the three themed wall tiles other than the target tile: 602 against target
	 * 603 is true, 603 against 603 is false, so a wall that already matches is left alone.
	 */
	private static boolean isThemedWall(int tileId, int wallTileId)
	{
		boolean themed = false;
		int[] walls = {387, 602, 603};
		if (tileId != wallTileId)
		{
			for (int i = 0; i < walls.length; i++)
			{
				if (tileId == walls[i])
				{
					themed = true;
					break;
				}
			}
		}
		return themed;
	}

	/**
	 * True only for tiles 594, 595 and 596, the ones shown or hidden by owner type.
	 */
	private static boolean isFenceWall(int tileId)
	{
		boolean fence = false;
		int[] walls = {596, 595, 594};
		for (int i = 0; i < walls.length; i++)
		{
			if (tileId == walls[i])
			{
				fence = true;
				break;
			}
		}
		return fence;
	}

	/**
	 * Reads the owner's building-type state, which the switches treat as a theme code from 340 to
	 * 383; callers test owner for null first.
	 */
	private int getOwnerType()
	{
		return owner.buildingType.state;
	}

	public final void update()
	{
		// The lock state changes only in game state 1 or while quests are being flushed; built and
		// idle gives 2, an unverified quest keeps 0, and anything else gives 1.
		if (StateInGame.getCurrentState() == 1 || StateInGame.flushingQuests)
		{
			int newState;
			if (isBuilt() && isIdle())
			{
				newState = 2;
			}
			else if (quest != null && !quest.isVerified())
			{
				newState = 0;
			}
			else
			{
				newState = 1;
			}
			if (newState != state)
			{
				// Only the step from 0 to 1 runs setMode(1), which sets state 1 and notifies
				// LinkManager itself, so that step notifies twice; a jump from 0 to 2 skips
				// setMode.
				if (newState == 1 && state == 0)
				{
					setMode(1);
				}
				state = newState;
				LinkManager.onChanged(this);
			}
		}
		// The marker texture scrolls only for owner type 383, and only at normal speed.
		if (isOnGrid() && uvAnimator != null && owner != null && getOwnerType() == 383)
		{
			// At 0.07 a second on X, a 50 ms frame moves the offset by 0.0035; offsets decrease
			// and wrap back into the range 0 to 1.
			float offsetX = uvAnimator.offsetX - GameMain.frameDelta / 1000.0f * 0.07f;
			float offsetY = uvAnimator.offsetY - GameMain.frameDelta / 1000.0f * 0.05f;
			if (offsetX > 1.0f)
			{
				offsetX--;
			}
			if (offsetY > 1.0f)
			{
				offsetY--;
			}
			if (offsetX < 0.0f)
			{
				offsetX++;
			}
			if (offsetY < 0.0f)
			{
				offsetY++;
			}
			uvAnimator.setOffset(offsetX, offsetY);
		}
	}

	public final int getStatus()
	{
		return state;
	}

	public final void showInfo()
	{
		boolean questDone = quest == null || quest.isVerified();
		if (questDone)
		{
			SoundManager.loadSlot(80);
			ActionScheduler.scheduleJob(-27453);
			// Tiles are 32 units apart and Y is negated; tileX 10 with width 6 focuses X on (10 +
			// 3) * 32 = 416.
			StateInGame.engine.focusOn((tileX + (width >> 1)) * 32, -(tileY + (height >> 1)) * 32, 0.0f,
					CameraController.distance, true);
		}
		else
		{
			// While the quest is unfinished, the dialog shows the early-unlock price with the cost
			// put into the first placeholder of the string.
			DialogQueue.showDialog(
					CommonUtils.replaceFirstPlaceholder(StringTable.getString(720955), "" + unlockCost),
					StringTable.getString(720954), this, 20, 0, true, true);
		}
	}

	/**
	 * Confirms the early unlock offered by showInfo.
	 */
	public final void closeInfo()
	{
		// With too few credits the panel shows the shortfall, e.g. a cost of 50 with 30 held shows
		// 20, and nothing is unlocked.
		if (Progression.getMoneyPoints(true) < unlockCost)
		{
			DialogQueue.showPanel(StringTable.getString(720949), StringTable.getString(720896),
					new MutableInt(unlockCost - Progression.getMoneyPoints(true)), 0, true, 85);
		}
		else
		{
			SoundManager.loadSlot(124);
			// The price is passed negated to Progression.addXp, logged as paid credits, and
			// setMode(2) then unlocks the slot.
			Progression.addXp(-unlockCost);
			PMiPSP.EventSpentPaidCredits(unlockCost, "Unlocked Territory Early", Progression.getLevel());
			setMode(2);
			StateInGame.engine.focusOn((tileX + (width >> 1)) * 32, -(tileY + (height >> 1)) * 32, 0.0f,
					CameraController.distance, true);
		}
	}

	/**
	 * True only after setState has run and before setActive or disposeEffects has nulled one of
	 * the two lists.
	 */
	public final boolean isPermanent()
	{
		return cornerModels != null && placedObjects != null;
	}

	public final ObjectList getPaths()
	{
		return paths;
	}

	public final void finishSelection()
	{
		// owner must be a ThemeBuilding when set, or the cast throws.
		if (owner != null)
		{
			((ThemeBuilding) owner).finished = true;
		}
	}

	public final void reset()
	{
		// Sound ids depend on the owner's theme; unknown themes use 87, no owner plays nothing.
		int soundId;
		if (owner != null)
		{
			switch (getOwnerType())
			{
				case 340:
					soundId = 100;
					break;
				case 345:
					soundId = 97;
					break;
				case 365:
					soundId = 99;
					break;
				case 355:
					soundId = 88;
					break;
				case 350:
					soundId = 98;
					break;
				case 360:
					soundId = 94;
					break;
				case 370:
					soundId = 44;
					break;
				case 375:
					soundId = 43;
					break;
				case 380:
					soundId = 42;
					break;
				// Theme 383 shares sound 44 with theme 370.
				case 383:
					soundId = 44;
					break;
				default:
					soundId = 87;
			}
		}
		else
		{
			soundId = -1;
		}
		if (soundId != -1)
		{
			SoundManager.setActive(soundId);
		}
	}

	@Override
	public final int readState(int[] data, int offset)
	{
		// Reads nine ints from offset in this fixed order and returns the offset just past them,
		// so starting at 10 returns 19 and the caller can read the next record.
		type = data[offset++];
		// The slot's id is looked up as its buildingId (GameMap.getThemeSlotById, a ride slot's territory).
		buildingId = type;
		tileX = data[offset++];
		tileY = data[offset++];
		width = data[offset++];
		height = data[offset++];
		built = data[offset++] == 1;
		unlockCost = data[offset++];
		questId = data[offset++];
		int questIndex = data[offset++];
		// Any owner is dropped; the saved state carries none.
		owner = null;
		// A quest index of -1 means no stored quest: one is created from questId, or quest 63 is
		// copied when questId is -1 too.
		if (questIndex == -1)
		{
			// A quest id of -1 means the slot has no quest of its own, so a copy of quest 63 is
			// used.
			if (questId != -1)
			{
				quest = QuestManager.createQuest(questId, false);
			}
			else
			{
				quest = QuestManager.copyQuest(QuestManager.findQuestById(63));
			}
		}
		else
		{
			// The stored value is passed to findQuestById as it stands.
			quest = QuestManager.findQuestById(questIndex);
		}
		return offset;
	}

	@Override
	public final void disposeEffects()
	{
		// Every list is nulled after it is emptied, so a second call skips these blocks.
		if (lockModels != null)
		{
			for (int i = 0; i < lockModels.size(); i++)
			{
				AnimatedModel model = (AnimatedModel) lockModels.get(i);
				model.detach();
				model.clear();
			}
			lockModels.clear();
			lockModels = null;
		}
		if (tiles != null)
		{
			tiles.clear();
			tiles = null;
		}
		if (placedObjects != null)
		{
			placedObjects.clear();
			placedObjects = null;
		}
		if (paths != null)
		{
			for (int i = 0; i < paths.size(); i++)
			{
				((PathTile) paths.get(i)).detach();
			}
			paths.clear();
			paths = null;
		}
		// Child slots release their own models through their own disposeEffects.
		if (children != null)
		{
			for (int i = 0; i < children.size(); i++)
			{
				((Structure) children.get(i)).disposeEffects();
			}
			children.clear();
			children = null;
		}
		quest = null;
		// The owner is detached from the scene before the reference is dropped.
		if (owner != null)
		{
			owner.detach();
		}
		owner = null;
		if (highlightModel != null)
		{
			highlightModel.detach();
			highlightModel.clear();
			highlightModel = null;
			MeshCache.unload(themeId);
			themeId = -1;
		}
		// Frees a cache slot that is still recorded even though no highlight model holds it.
		if (themeId != -1)
		{
			MeshCache.unload(themeId);
			themeId = -1;
		}
		if (markerModel != null)
		{
			markerModel.detach();
			markerModel.clear();
			markerModel = null;
		}
		if (uvAnimator != null)
		{
			uvAnimator.dispose();
			uvAnimator = null;
		}
	}

	public final void addZone(int minX, int minY, int width, int height)
	{
		// Bounds are inclusive tile ranges: min 10 and width 4 give max 14.
		this.minX = minX;
		this.minY = minY;
		this.maxX = minX + width;
		this.maxY = minY + height;
	}

	/**
	 * Rebuilds the corner and bin lists on every call; with no owner and a theme index of 0 or
	 * below it stops there, leaving walls, marker and highlight untouched.
	 */
	public final void setState(int themeIndex, boolean skipObjects)
	{
		// Both lists start empty here, so isPermanent turns true even when the method returns
		// early below.
		cornerModels = new ObjectList();
		placedObjects = new ObjectList();
		if (owner == null && themeIndex <= 0)
		{
			return;
		}
		boolean themedWalls;
		int wallSequence = -1;
		int markerMeshId;
		int wallTileId;
		int[] cornerIds;
		int[] cornerSequences;
		// A theme index or the owner's theme picks the wall tile, marker and corner tables.
		int ownerType = owner != null ? getOwnerType() : -1;
		// Index and owner are both tested in every branch, so the first branch that matches either
		// wins: index 2 with owner 345 still takes the 340 set.
		if (themeIndex == 2 || ownerType == 340)
		{
			themedWalls = true;
			wallTileId = 603;
			markerMeshId = 393;
			cornerIds = GameMap.themeRoadSpritesB;
			cornerSequences = GameMap.emptySlotMarkersB;
		}
		else if (themeIndex == 3 || ownerType == 345)
		{
			themedWalls = false;
			wallTileId = 602;
			markerMeshId = 395;
			cornerIds = GameMap.themeRoadSpritesC;
			cornerSequences = GameMap.emptySlotMarkersC;
		}
		else if (themeIndex == 4 || ownerType == 365)
		{
			themedWalls = false;
			wallTileId = 602;
			markerMeshId = 397;
			cornerIds = GameMap.themeRoadSpritesF;
			cornerSequences = GameMap.pathEndSpriteIds;
		}
		else if (themeIndex == 5 || ownerType == 355)
		{
			themedWalls = true;
			wallTileId = 603;
			markerMeshId = 396;
			cornerIds = GameMap.themeRoadSpritesE;
			cornerSequences = GameMap.edgeSpriteIds;
		}
		else if (themeIndex == 6 || ownerType == 350)
		{
			themedWalls = true;
			wallTileId = 603;
			markerMeshId = 394;
			cornerIds = GameMap.themeRoadSpritesD;
			cornerSequences = GameMap.emptySlotMarkersD;
		}
		else if (themeIndex == 7 || ownerType == 360)
		{
			themedWalls = true;
			wallTileId = 603;
			markerMeshId = 398;
			cornerIds = GameMap.themeRoadSpritesG;
			cornerSequences = GameMap.emptySlotMarkersG2;
		}
		else if (themeIndex == 8 || ownerType == 370)
		{
			themedWalls = true;
			wallTileId = 602;
			markerMeshId = 399;
			cornerIds = GameMap.themeRoadSpritesH;
			cornerSequences = GameMap.emptySlotMarkersF;
		}
		else if (themeIndex == 9 || ownerType == 375)
		{
			themedWalls = true;
			wallTileId = 602;
			markerMeshId = 401;
			cornerIds = GameMap.themeRoadSpritesI;
			cornerSequences = GameMap.emptySlotMarkersG;
		}
		else if (themeIndex == 10 || ownerType == 380)
		{
			themedWalls = true;
			wallTileId = 602;
			markerMeshId = 400;
			cornerIds = GameMap.themeRoadSpritesJ;
			cornerSequences = GameMap.emptySlotMarkersH;
		}
		else if (themeIndex == 11 || ownerType == 383)
		{
			themedWalls = true;
			// Only this theme animates its walls, with sequence 27, and only when isOnGrid is
			// true.
			wallSequence = 27;
			wallTileId = 387;
			markerMeshId = 402;
			cornerIds = GameMap.themeRoadSpritesK;
			cornerSequences = GameMap.cornerSpriteIds;
		}
		else
		{
			// Index 1, or an owner theme not listed, takes the plain set with marker 392, the same
			// marker that updateZones uses.
			themedWalls = false;
			wallTileId = 602;
			markerMeshId = 392;
			cornerIds = GameMap.themeRoadSpritesA;
			cornerSequences = GameMap.emptySlotMarkersA;
		}
		// Without decorations no corner model or bin is made.
		if (cornerIds != null && tiles != null)
		{
			for (int i = 0; i < tiles.size(); i++)
			{
				// A sign's state indexes both tables, so every state used must be inside the
				// chosen arrays.
				Sign sign = (Sign) tiles.get(i);
				// Decorations of type 4 become trash bins using table entries 4 and 5; the others
				// are plain models indexed by their type.
				if (sign.state == 4)
				{
					// skipObjects suppresses only the bins; corner models are still built.
					if (!skipObjects)
					{
						TrashBuilding bin = new TrashBuilding();
						bin.setup(sign, sign.slot, sign.variant, this, cornerIds[sign.state],
								cornerSequences[sign.state], cornerIds[sign.state + 1],
								cornerSequences[sign.state + 1]);
						Vector2 anchor = bin.getAnchor();
						// The bin is registered on every tile of its anchor footprint, so an
						// anchor of 2 by 2 marks four tiles from its own tile.
						for (int x = 0; x < anchor.x; x++)
						{
							for (int y = 0; y < anchor.y; y++)
							{
								GameMap.addItem(bin.tileX + x, bin.tileY + y, bin);
							}
						}
						StateInGame.signList.push(bin);
						placedObjects.push(bin);
					}
				}
				else
				{
					AnimatedModel model = new AnimatedModel();
					// A sequence of -1 starts the model looping; any other sequence is played as
					// frames, and only when isOnGrid is true.
					boolean looped = cornerSequences[sign.state] == -1;
					model.startAnim(cornerIds[sign.state], looped);
					model.attachTo(StateInGame.scene);
					// Places the model at the centre of the sign's footprint, using slot as X and
					// variant as Y: slot 4 with width 2 gives X = 4 * 32 + 32 = 160.
					model.translate(sign.slot * 32 + (sign.width * 32 >> 1), -(sign.variant * 32 + (sign.height * 32 >> 1)), 0.0f);
					if (isOnGrid() && cornerSequences[sign.state] != -1)
					{
						model.playFrames(cornerSequences[sign.state], 0, true);
					}
					if (sign.highlighted)
					{
						// Scaled to zero on X and Y, which hides it.
						model.scale(0.0f, 0.0f, 90.0f);
					}
					cornerModels.push(model);
				}
			}
		}
		// Bounds minX 10 and maxX 14 give centre 12, so the marker sits at X 384.
		float centerX = minX + (maxX - minX) / 2.0f;
		float centerY = minY + (maxY - minY) / 2.0f;
		markerModel = new AnimatedModel();
		markerModel.startAnim(markerMeshId, true);
		markerModel.attachTo(StateInGame.scene);
		markerModel.translate(centerX * 32.0f, -centerY * 32.0f, markerZ);
		uvAnimator = new ModifierNode(null);
		// Only the first node with the UV-animation tag is absorbed; without one, the animator has
		// no node.
		SceneNode uvNode = markerModel.node.findByTag(AnimatedModel.uvAnimKeys[0]);
		if (uvNode != null)
		{
			uvAnimator.absorb(uvNode);
			uvAnimator.setOffset(0.0f, 0.0f);
			large.dk.progressivemedia.skeleton.game.building.Building.initTransformNodes(uvNode);
		}
		// Walks every tile of the inclusive bounds and looks only at tiles with occupancy flag 2,
		// taking the item found there as a BlockSprite.
		for (int x = (int) minX; x <= (int) maxX; x++)
		{
			for (int y = (int) minY; y <= (int) maxY; y++)
			{
				if (GameMap.hasOccupancyFlag(x, y, 2L))
				{
					BlockSprite wall = (BlockSprite) GameMap.findItem(x, y, 2, false);
					// The first matching branch wins: a themed wall of another tile switches to
					// this theme's tile, a fence wall is removed from the scene for owner 383 and
					// put back for other owners.
					if (isThemedWall(wall.tileId, wallTileId))
					{
						replaceWall(wall, wallTileId);
						if (isOnGrid() && wallSequence != -1)
						{
							wall.getSprite().playAnim(wallSequence);
						}
					}
					else if (owner != null && ownerType == 383 && isFenceWall(wall.tileId))
					{
						// The node tests keep a fence from being detached twice or attached twice.
						if (wall.getSprite().getNode() != null)
						{
							wall.getSprite().detach();
						}
					}
					else if (owner != null && ownerType != 383 && isFenceWall(wall.tileId))
					{
						if (wall.getSprite().getNode() == null)
						{
							wall.getSprite().attachTo(StateInGame.scene);
						}
					}
					else if (!themedWalls && isThemedWall(wall.tileId, 602))
					{
						replaceWall(wall, 602);
					}
				}
			}
		}
		// The highlight is rebuilt on the next updatePaths call.
		dirty = true;
	}

	/**
	 * Replaces the sprite with a new model of the given tile, placed at the centre of the block's
	 * footprint at Z 0.1, after detaching and clearing the old one.
	 */
	private static void replaceWall(BlockSprite wall, int tileId)
	{
		wall.getSprite().detach();
		wall.getSprite().clear();
		wall.setSprite(new AnimatedModel());
		wall.getSprite().start(tileId);
		wall.tileId = tileId;
		wall.getSprite().attachTo(StateInGame.scene);
		wall.getSprite().translate(wall.tileX * 32 + (wall.block.width * 32 >> 1),
				-(wall.tileY * 32 + (wall.block.height * 32 >> 1)), 0.1f);
	}

	public final void addDecoration(Sign sign)
	{
		// Decorations must be added before setState to be built.
		if (tiles == null)
		{
			tiles = new ObjectList();
		}
		tiles.push(sign);
	}

	/**
	 * The highlight is rebuilt from all paths together, so adding many paths before one
	 * updatePaths builds the mesh once.
	 */
	public final void addPath(PathTile pathTile)
	{
		// Null tiles are ignored; each accepted tile marks the highlight for rebuilding.
		if (pathTile != null)
		{
			paths.push(pathTile);
			dirty = true;
		}
	}

	/**
	 * No duplicate check; the same slot added twice is counted twice by isUnlocked.
	 */
	public final void addRideSlot(Structure structure)
	{
		children.push(structure);
	}

	@Override
	public final boolean accepts(int kind)
	{
		// Kind 29 is this class's own kind from getKind; other kinds are decided by Structure.
		return kind == 29 || super.accepts(kind);
	}

	/**
	 * Inclusive on all sides, so with minX 10 and maxX 14 both tiles 10 and 14 are inside.
	 */
	public final boolean containsTile(int x, int y)
	{
		return x >= minX && x <= maxX && y >= minY && y <= maxY;
	}

	@Override
	public final int getKind()
	{
		return 29;
	}

	/** 0: on load, 1: the intended way, 2: unlocked early for credits. */
	public final void setMode(int mode)
	{
		// Counts the ride slots that mode 0 switches on.
		int enabled = 0;
		// An unfinished quest is marked pending unless the tutorial runs; either way the quest is
		// dropped.
		if (quest != null && !quest.isVerified() && !TutorialScript.tutorialOn)
		{
			quest.markPending();
		}
		quest = null;
		// Runs before state is set, so count grows only when the slot was not yet built.
		activate();
		if (lockModels != null)
		{
			for (int i = 0; i < lockModels.size(); i++)
			{
				AnimatedModel model = (AnimatedModel) lockModels.get(i);
				model.detach();
				model.clear();
			}
			lockModels.clear();
		}
		// State becomes 1 whatever the mode, and links are told of the change.
		state = 1;
		LinkManager.onChanged(this);
		if (mode == 0)
		{
			// A loaded game only re-enables ride slots that are still off.
			if (owner != null)
			{
				// Ride slots are found by this slot's building id.
				Structure[] slots = GameMap.getRideSlotsByType(getBuildingId());
				for (int i = 0; i < slots.length; i++)
				{
					if (!slots[i].isBuilt())
					{
						slots[i].activate();
						enabled++;
					}
				}
				if (enabled > 0)
				{
					MayhemClient client = ScriptQueue.getSession();
					// The request carries every slot found, not only the ones just switched on.
					client.sendJoinedRequest(slots);
					GameLog.log(new LogEntry(0x2000L, "Force enabled " + enabled + " slots in territory with ID:"
							+ getBuildingId() + " when loading game"));
				}
				clearAnim();
			}
		}
		else if (!TutorialScript.tutorialOn)
		{
			// During a quest flush no empty dialog is shown, but the request is still queued.
			if (!StateInGame.flushingQuests)
			{
				DialogQueue.showEmpty(true);
			}
			MayhemClient client = ScriptQueue.getSession();
			String session = ScriptQueue.getSessionState();
			StringResult result = new StringResult();
			// The last argument tells the server whether the unlock was bought early, which is
			// mode 2.
			ThemeSlotLicenseTask request = new ThemeSlotLicenseTask(client, session, "" + getBuildingId(), mode == 2);
			result.setCallback(request);
			ScriptQueue.enqueue("UnlockThemeSlot", result, request);
			QuestManager.refreshQuests();
			PMiPSP.EventCustom(1444, 15, "" + Progression.countUnlockedItems(), 21,
					CommonUtils.padTwoDigits(Progression.getLevel()));
			ActionScheduler.scheduleJob(25481);
		}
	}

	public final void updatePaths(boolean force)
	{
		// The old highlight and its cache slot are freed before a new slot is taken.
		if (!dirty && !force)
		{
			return;
		}
		// The old highlight is removed even when there are no paths, and a new, possibly empty,
		// mesh is still built.
		if (highlightModel != null)
		{
			highlightModel.detach();
			highlightModel.clear();
			highlightModel = null;
			MeshCache.unload(themeId);
			themeId = -1;
		}
		// A fresh cache slot on each rebuild; the path meshes are batched into it between
		// beginBatch and endBatch.
		themeId = MeshCache.findFreeSlot();
		MeshCache.beginBatch(themeId);
		int meshId;
		// 306 applies when there is no owner; unknown owner themes get 297, and theme 360 maps to
		// 306 as well.
		int template = 306;
		if (owner != null)
		{
			switch (getOwnerType())
			{
				case 340:
					template = 298;
					break;
				case 345:
					template = 300;
					break;
				case 365:
					template = 301;
					break;
				case 355:
					template = 296;
					break;
				case 350:
					template = 299;
					break;
				case 360:
					template = 306;
					break;
				case 370:
					template = 302;
					break;
				case 375:
					template = 303;
					break;
				case 380:
					template = 304;
					break;
				case 383:
					template = 305;
					break;
				default:
					template = 297;
			}
		}
		// Uses the scene package's MeshCache, not the imported one that manages the slot, and
		// gives every path tile the template's first mesh id.
		meshId = large.dk.progressivemedia.scene.MeshCache.getMesh(template).ids[0];
		for (int i = 0; i < paths.size(); i++)
		{
			((PathTile) paths.get(i)).placeMesh(meshId);
		}
		MeshCache.endBatch();
		highlightModel = new AnimatedModel();
		highlightModel.spawn(themeId, meshId, false);
		highlightModel.attachTo(StateInGame.scene);
		// Z of -1 keeps the highlight below the marker models.
		highlightModel.translate(0.0f, 0.0f, -1.0f);
		// Cleared only after a rebuild, so a failing rebuild leaves the slot dirty.
		dirty = false;
	}

	public final void setActive(boolean unused)
	{
		// Must follow setState; cornerModels is null otherwise.
		for (int i = 0; i < cornerModels.size(); i++)
		{
			AnimatedModel model = (AnimatedModel) cornerModels.get(i);
			model.detach();
			model.clear();
		}
		cornerModels.clear();
		cornerModels = null;
		// Placed bins and the highlight stay; only corner models, marker and UV animator are
		// released.
		if (markerModel != null)
		{
			markerModel.detach();
			markerModel.clear();
			markerModel = null;
		}
		if (uvAnimator != null)
		{
			uvAnimator.dispose();
			uvAnimator = null;
		}
	}

	@Override
	public final void activate()
	{
		if (!built)
		{
			// Counted only on the change from locked to unlocked.
			count++;
		}
		super.activate();
	}

	@Override
	public final int getTerritoryLevel()
	{
		// -1 without an owner; the owner's building type must be a Gate, or the cast throws.
		return owner != null ? GameConfig.floorLog2(((Gate) owner.buildingType).theme) : -1;
	}

	public final void updateZones()
	{
		// Creates the default marker only when none exists.
		if (markerModel == null)
		{
			float centerX = minX + (maxX - minX) / 2.0f;
			float centerY = minY + (maxY - minY) / 2.0f;
			markerModel = new AnimatedModel();
			// Always marker 392 whatever the theme, and no UV animator is created, so update
			// scrolls nothing for this marker.
			markerModel.startAnim(392, true);
			markerModel.attachTo(StateInGame.scene);
			markerModel.translate(centerX * 32.0f, -centerY * 32.0f, markerZ);
		}
	}

	public final boolean isUnlocked()
	{
		// Every ride slot claimed; an empty slot list counts too.
		return structureCount == children.size();
	}

	public final void createClouds()
	{
		// Lock models are placed only over locked slots, every 18 tiles from 4.5 tiles in.
		lockModels = new ObjectList();
		// A slot already built gets an empty list and no lock models.
		if (!built)
		{
			// Bounds 0 to 40 give columns at 4.5 and 22.5, since 40.5 is not below 35.5; an area 9
			// tiles wide or less gets none.
			for (float x = minX + 4.5f; x < maxX - 4.5f; x += 18.0f)
			{
				for (float y = minY + 4.5f; y < maxY - 4.5f; y += 18.0f)
				{
					AnimatedModel model = new AnimatedModel();
					model.build(604, true, 0.0f, 1);
					model.attachTo(StateInGame.scene);
					// Adding 288, nine tiles of 32, moves each model from its grid point, so X 4.5
					// lands at 4.5 * 32 + 288 = 432.
					model.translate(x * 32.0f + 288.0f, -(y * 32.0f + 288.0f), 0.0f);
					lockModels.push(model);
				}
			}
		}
	}

	public final void onEntranceTapped()
	{
		// Taps are ignored while the slot is idle or alive; otherwise a finished quest opens the
		// unlock info, and an unfinished one shows the quest label.
		if (!isIdle() && state != 2)
		{
			if (quest == null || quest.isVerified())
			{
				showInfo();
			}
			else
			{
				DialogQueue.showLabel(quest, 0, StringTable.getString(720954), this, 19, 0, true);
			}
		}
	}
}
