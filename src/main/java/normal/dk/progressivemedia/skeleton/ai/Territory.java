/*
 * Models one map territory that starts locked behind a quest objective and becomes unlocked when
 * that quest is verified, when the player pays super tickets, or during loading from saved and
 * server data. loadFromArray and loadUnlockData set its price and quest, addTile, addUnit and
 * addChild collect its content, and build turns the collected billboards into floor and wall
 * actors and restyles map tiles inside its bounds. rebuildEffect merges the unit meshes into one
 * actor, and refreshUnlockState keeps the state field in step with the quest and scrolls a texture
 * each frame. clearDecor and disposeModels release what build, buildOverlays and rebuildEffect
 * created.
 */
package normal.dk.progressivemedia.skeleton.ai;

import normal.dk.progressivemedia.skeleton.script.TutorialScript;
import normal.dk.progressivemedia.mesh.MeshCache;
import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.scene.MaterialModifier;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.scene.MeshDataRegistry;
import normal.dk.progressivemedia.engine.scene.SceneNode;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameLog;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.LogEntry;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.api.ThemeSlotLicense;
import normal.dk.progressivemedia.skeleton.entity.Billboard;
import normal.dk.progressivemedia.skeleton.entity.Decoration;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.CameraRig;
import normal.dk.progressivemedia.skeleton.gamemap.ContactManager;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.gamemap.QuestManager;
import normal.dk.progressivemedia.skeleton.gamemap.QuestObjective;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.script.ScriptQueue;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.MutableInt;
import normal.dk.progressivemedia.skeleton.util.Point2;
import normal.dk.progressivemedia.skeleton.util.StringUtils;

public final class Territory extends Creature
{

	/**
	 * Shared by all territories; revive increments it only when a territory goes from not alive to
	 * alive.
	 */
	public static int sessionCount = 0;

	/**
	 * Passed as the third setPosition coordinate of the range sprite in build and clearDeathModel.
	 */
	public static float startAngle = -5.0F;

	/**
	 * Super-ticket price shown by showDetails and charged by unlockEarly; loadUnlockData
	 * overwrites the value read by loadFromArray.
	 */
	protected int unlockCost;

	/**
	 * refreshUnlockState recomputes this, and unlock always sets it to 1.
	 */
	public int state = 0; // 0 = locked, 1 = unlocked, 2 = alive and idle

	/**
	 * The bounds start inverted, so containsPoint is false for every point until setBounds is
	 * called.
	 */
	public float minX = Float.MAX_VALUE;

	public float maxX = -Float.MAX_VALUE;

	public float minY = Float.MAX_VALUE;

	public float maxY = -Float.MAX_VALUE;

	/**
	 * PipeTile units whose meshes rebuildEffect merges into effect; disposeModels resets them and
	 * sets this list to null.
	 */
	private ObjectList units = new ObjectList();

	/**
	 * Child creatures; isFullyBuilt compares readyCount with their number.
	 */
	private ObjectList children = new ObjectList();

	/**
	 * Overlay actors that buildOverlays creates while the territory is not alive; unlock disposes
	 * them.
	 */
	private ObjectList effectSprites;

	/**
	 * Billboards collected by addTile before build runs; created on first use.
	 */
	private ObjectList tiles;

	/**
	 * Quest id passed to QuestManager.createAndActivate; loadUnlockData checks it for a value of 0
	 * or less before unlocking on load.
	 */
	public int themeId;

	/**
	 * A null or verified objective means unlocked to showDetails, onInteract and
	 * refreshUnlockState.
	 */
	public QuestObjective unlockTask;

	/**
	 * Set by addUnit and build and cleared by rebuildEffect, so the merged mesh is rebuilt only
	 * after content changes.
	 */
	public boolean meshDirty = false;

	public int readyCount = 0;

	public Actor effect = null;

	/**
	 * MeshCache slot that holds the merged mesh; -1 means no slot is held.
	 */
	public int effectHandle = -1;

	/**
	 * build sets both sprite lists, so isRendered stays false until build has run.
	 */
	private ObjectList floorSprites = null;

	private ObjectList wallSprites = null;

	private Actor rangeSprite = null;

	/**
	 * The UV offset that refreshUnlockState scrolls for type 383 territories.
	 */
	private MaterialModifier scrollTexture = null;

	/**
	 * Parses entries separated by ";" whose "," fields are slot id, price, quest offset and flag,
	 * e.g. "3,50,0,1" sets a price of 50 on slot 3 and creates no quest. An entry with fewer than
	 * four fields is logged and skipped, while a non-numeric field makes parseInt throw and stops
	 * the loop.
	 */
	public static void loadUnlockData()
	{
		String[] cfg = StringUtils.splitString(normal.dk.progressivemedia.skeleton.GameConfig.territoryUnlockPrices, ";");
		for (int i = 0; i < cfg.length; i++)
		{
			String[] parts = StringUtils.splitString(cfg[i], ",");
			if (parts.length >= 4)
			{
				int themeSlotId = Integer.parseInt(parts[0]);
				int price = Integer.parseInt(parts[1]);
				int offset = Integer.parseInt(parts[2]);
				int flagVal = Integer.parseInt(parts[3]);
				// Needs a nonzero flag and no positive quest offset; because themeId takes the
				// offset, the themeId check below repeats the offset part.
				boolean alreadyUnlocked = flagVal != 0 && offset <= 0;
				Territory tSlot = GameMap.getThemeSlotById(themeSlotId);
				tSlot.unlockCost = price;
				if (offset > 0) tSlot.unlockTask = QuestManager.createAndActivate(offset, false);
				tSlot.themeId = offset;
				if (alreadyUnlocked)
				{
					// With no new quest created, unlockTask still holds the objective from
					// loadFromArray, so unlock(0) runs only when such an objective exists.
					if (tSlot.unlockTask != null && tSlot.themeId <= 0)
					{
						tSlot.unlock(0);
						tSlot.unlockTask = null;
					}
				}
			}
			else
			{
				Logger.error("Error: territoryUnlockData from server invalid: " + normal.dk.progressivemedia.skeleton.GameConfig.territoryUnlockPrices);
			}
		}
	}

	/**
	 * The higher of the two logger levels decides, so the result is true only when both are at
	 * most 1; this gates the texture scroll and looping animations.
	 */
	public static boolean isLowResolution()
	{
		return Math.max(Logger.getLowestLevel(), Logger.getLevel()) <= 1;
	}

	/**
	 * True only for a listed id that differs from the target, e.g. (602, 603) is true and (603,
	 * 603) is false, so build never replaces a tile that already has the target type.
	 */
	private static boolean matchesSpecialTile(int tileType, int targetType)
	{
		boolean result = false;
		int[] specialIds = {387, 602, 603};
		if (tileType != targetType)
		{
			for (int t = 0; t < specialIds.length; t++)
			{
				if (tileType == specialIds[t])
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}

	private static boolean isHazardTile(int tileType)
	{
		boolean result = false;
		int[] hazardIds = {596, 595, 594};
		for (int t = 0; t < hazardIds.length; t++)
		{
			if (tileType == hazardIds[t])
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * The state update runs only in mode 1 or while interaction is blocked. Alive and idle gives
	 * 2, otherwise a missing or verified quest gives 1 and a pending one gives 0.
	 */
	public final void refreshUnlockState()
	{
		if (GameConfig.getMode() == 1 || GameConfig.blockInteraction)
		{
			int oldState = this.state;
			int newState = 0;
			if (isAlive() && isIdle())
			{
				newState = 2;
			}
			else
			{
				newState = (unlockTask == null || unlockTask.isCompletedVerified()) ? 1 : 0;
			}
			if (newState != oldState)
			{
				// Only the step from 0 to 1 triggers unlock(1), which sends the unlock request;
				// the step from 2 to 1 only changes the state.
				if (newState == 1 && oldState == 0) this.unlock(1);
				this.state = newState;
				ContactManager.onContact(this);
			}
		}
		// Offsets fall by 0.07 and 0.05 for every 1000 units of frameDelta and then wrap into
		// 0..1, e.g. ox 0.01 with frameDelta 500 becomes -0.025 and wraps to 0.975.
		if (isLowResolution() && this.scrollTexture != null && this.cell != null && this.cell.config.typeCode == 383)
		{
			float ox = this.scrollTexture.offsetX;
			float oy = this.scrollTexture.offsetY;
			float ix = 0.07F;
			float iy = 0.05F;
			ox -= GameMain.frameDelta / 1000.0F * ix;
			oy -= GameMain.frameDelta / 1000.0F * iy;
			if (ox > 1.0F) ox -= 1.0F;
			if (oy > 1.0F) oy -= 1.0F;
			ox = (ox < 0.0F) ? ox + 1.0F : ox;
			oy = (oy < 0.0F) ? oy + 1.0F : oy;
			this.scrollTexture.setOffset(ox, oy);
		}
	}

	public final int getState()
	{
		return state;
	}

	public final void showDetails()
	{
		QuestObjective qo = this.unlockTask;
		// unlocked is true when there is no task or the task is verified.
		// That case zooms to the territory; the other case shows the unlock price popup.
		boolean unlocked = qo == null || qo.isCompletedVerified();
		if (unlocked)
		{
			SpriteLoader.playSound(80);
			ScriptQueue.addById(-27453);
			// Targets the territory's centre in world units, 32 per tile with y negated; width 5
			// and tileX 10 give 32 * (10 + 2) = 384, since >> 1 halves with rounding down.
			GameConfig.cameraRig.zoomTo(32.0F * (this.tileX + (this.width >> 1)), -(32.0F * (this.tileY + (this.height >> 1))), 0.0F, CameraRig.zoomDistance, true);
		}
		else
		{
			PopupManager.createSimplePopup(GameUtils.replacePlaceholder(StringTable.getString(720955), "" + this.unlockCost), StringTable.getString(720954), this, 20, 0, true, true);
		}
	}

	/**
	 * With too few tickets, the popup receives the shortfall, e.g. price 50 and balance 30 gives
	 * 20. Otherwise the price is deducted as a negative award and unlock(2) sends an early-unlock
	 * request.
	 */
	public final void unlockEarly()
	{
		if (GameProgress.getSuperTickets(true) < this.unlockCost)
		{
			PopupManager.createButtonPopup(
				StringTable.getString(720949),
				StringTable.getString(720896),
				new MutableInt(this.unlockCost - GameProgress.getSuperTickets(true)),
				0, true, 85
			);
		}
		else
		{
			SpriteLoader.playSound(124);
			GameProgress.awardSuperTickets(-this.unlockCost);
			PMiPSP.EventSpentPaidCredits(this.unlockCost, "Unlocked Territory Early", GameProgress.getLevel());
			this.unlock(2);
			GameConfig.cameraRig.zoomTo(32.0F * (this.tileX + (this.width >> 1)), -(32.0F * (this.tileY + (this.height >> 1))), 0.0F, CameraRig.zoomDistance, true);
		}
	}

	public final boolean isRendered()
	{
		return this.floorSprites != null && this.wallSprites != null;
	}

	public final ObjectList getUnits()
	{
		return this.units;
	}

	/**
	 * cell must be a TerritoryBuilding, or the cast throws.
	 */
	public final void flagChanged()
	{
		if (this.cell != null)
		{
			((TerritoryBuilding)this.cell).constructed = true;
		}
	}

	/**
	 * Maps the cell's type code to an ambient slot: types 370 and 383 keep 44, unlisted types get
	 * 87, and a territory without a cell plays nothing.
	 */
	public final void playTerritorySound()
	{
		int slotId = 44;
		if (this.cell != null)
		{
			if (this.cell != null && this.cell.config.typeCode == 340)
				slotId = 100;
			else if (this.cell != null && this.cell.config.typeCode == 345)
				slotId = 97;
			else if (this.cell != null && this.cell.config.typeCode == 365)
				slotId = 99;
			else if (this.cell != null && this.cell.config.typeCode == 355)
				slotId = 88;
			else if (this.cell != null && this.cell.config.typeCode == 350)
				slotId = 98;
			else if (this.cell != null && this.cell.config.typeCode == 360)
				slotId = 94;
			else if (this.cell == null || this.cell.config.typeCode != 370)
			{
				if (this.cell != null && this.cell.config.typeCode == 375)
					slotId = 43;
				else if (this.cell != null && this.cell.config.typeCode == 380)
					slotId = 42;
				else if (this.cell == null || this.cell.config.typeCode != 383)
					slotId = 87;
			}
		}
		else
		{
			slotId = -1;
		}
		if (slotId != -1)
		{
			SpriteLoader.playAmbient(slotId);
		}
	}

	/**
	 * Reads nine consecutive ints in the order assigned below and returns the index after them,
	 * e.g. i = 0 returns 9.
	 */
	@Override
	public final int loadFromArray(int[] data, int i)
	{
		int idx = i;
		this.startState = data[idx++];
		this.tileX = data[idx++];
		this.tileY = data[idx++];
		this.width = data[idx++];
		this.height = data[idx++];
		this.alive = data[idx++] == 1;
		this.unlockCost = data[idx++];
		this.themeId = data[idx++];
		int questId = data[idx++];
		this.cell = null;
		// A quest id of -1 creates a quest from themeId, or copies quest 63 when themeId is also
		// -1.
		if (questId == -1)
		{
			if (this.themeId != -1)
			{
				this.unlockTask = QuestManager.createAndActivate(this.themeId, false);
			}
			else
			{
				this.unlockTask = QuestManager.copyQuest(QuestManager.findQuestById(63));
			}
		}
		else
		{
			this.unlockTask = QuestManager.findQuestById(questId);
		}
		return idx;
	}

	/**
	 * Releases actors, lists, the cell and the mesh slot; floor sprites are released by clearDecor
	 * instead. units and children end up null, so addUnit, addChild and rebuildEffect must not run
	 * afterwards.
	 */
	@Override
	public final void disposeModels()
	{
		int k;
		if (this.effectSprites != null)
		{
			for (k = 0; k < this.effectSprites.size(); k++)
			{
				Actor a = (Actor)this.effectSprites.get(k);
				a.detach();
				a.dispose();
			}
			this.effectSprites.clear();
			this.effectSprites = null;
		}
		if (this.tiles != null)
		{
			this.tiles.clear();
			this.tiles = null;
		}
		if (this.wallSprites != null)
		{
			this.wallSprites.clear();
			this.wallSprites = null;
		}
		if (this.units != null)
		{
			for (k = 0; k < this.units.size(); k++)
			{
				PipeTile u = (PipeTile)this.units.get(k);
				u.reset();
			}
			this.units.clear();
			this.units = null;
		}
		if (this.children != null)
		{
			for (k = 0; k < this.children.size(); k++)
			{
				Creature d = (Creature)this.children.get(k);
				d.disposeModels();
			}
			this.children.clear();
			this.children = null;
		}
		this.unlockTask = null;
		if (this.cell != null)
		{
			this.cell.reset();
		}
		this.cell = null;
		if (this.effect != null)
		{
			this.effect.detach();
			this.effect.dispose();
			this.effect = null;
			MeshCache.unload(this.effectHandle);
			this.effectHandle = -1;
		}
		// Releases a slot that is still held when no effect actor exists.
		if (this.effectHandle != -1)
		{
			MeshCache.unload(this.effectHandle);
			this.effectHandle = -1;
		}
		if (this.rangeSprite != null)
		{
			this.rangeSprite.detach();
			this.rangeSprite.dispose();
			this.rangeSprite = null;
		}
		if (this.scrollTexture != null)
		{
			this.scrollTexture.release();
			this.scrollTexture = null;
		}
	}

	/**
	 * The max edges are min plus size, e.g. (10, 20, 4, 6) spans x 10..14 and y 20..26;
	 * containsPoint and build treat both ends as inside.
	 */
	public final void setBounds(int minX, int minY, int width, int height)
	{
		this.minX = minX;
		this.minY = minY;
		this.maxX = minX + width;
		this.maxY = minY + height;
	}

	public final void build(int decorationType, boolean brandMode)
	{
		// Both lists are made before the early return, so isRendered is true even when nothing is
		// built.
		this.floorSprites = new ObjectList();
		this.wallSprites = new ObjectList();
		if (this.cell == null && decorationType <= 0)
		{
			return;
		}
		int[] builds = null;
		int[] wallBuilds = null;
		int loopBuild = -1;
		int specialTileType = -1;
		int rangeModel = -1;
		boolean isTown = false;
		// The first theme whose decoration type or cell type code matches wins; towns skip the
		// final 602 tile conversion below.
		if (decorationType == 2 || this.cell != null && this.cell.config.typeCode == 340)
		{
			builds = GameMap.themeSlotEdgeIdsA;
			wallBuilds = GameMap.themeSlotEmptyIdsA;
			isTown = true;
			specialTileType = 603;
			rangeModel = 393;
		}
		else if (decorationType == 3 || this.cell != null && this.cell.config.typeCode == 345)
		{
			builds = GameMap.themeSlotEdgeIdsB;
			wallBuilds = GameMap.themeSlotEmptyIdsB;
			specialTileType = 602;
			rangeModel = 395;
		}
		else if (decorationType == 4 || this.cell != null && this.cell.config.typeCode == 365)
		{
			builds = GameMap.themeSlotEdgeIdsG;
			wallBuilds = GameMap.themeSlotEmptyIdsG;
			specialTileType = 602;
			rangeModel = 397;
		}
		else if (decorationType == 5 || this.cell != null && this.cell.config.typeCode == 355)
		{
			builds = GameMap.themeSlotEdgeIdsD;
			wallBuilds = GameMap.themeSlotEmptyIdsD;
			isTown = true;
			specialTileType = 603;
			rangeModel = 396;
		}
		else if (decorationType == 6 || this.cell != null && this.cell.config.typeCode == 350)
		{
			builds = GameMap.themeSlotEdgeIdsC;
			wallBuilds = GameMap.themeSlotEmptyIdsC;
			isTown = true;
			specialTileType = 603;
			rangeModel = 394;
		}
		else if (decorationType == 7 || this.cell != null && this.cell.config.typeCode == 360)
		{
			builds = GameMap.themeSlotEdgeIdsE;
			wallBuilds = GameMap.themeSlotEmptyIdsE;
			isTown = true;
			specialTileType = 603;
			rangeModel = 398;
		}
		else if (decorationType == 8 || this.cell != null && this.cell.config.typeCode == 370)
		{
			builds = GameMap.themeSlotEdgeIdsF;
			wallBuilds = GameMap.themeSlotEmptyIdsF;
			isTown = true;
			specialTileType = 602;
			rangeModel = 399;
		}
		else if (decorationType == 9 || this.cell != null && this.cell.config.typeCode == 375)
		{
			builds = GameMap.themeSlotEdgeIdsH;
			wallBuilds = GameMap.themeSlotEmptyIdsH;
			isTown = true;
			specialTileType = 602;
			rangeModel = 401;
		}
		else if (decorationType == 10 || this.cell != null && this.cell.config.typeCode == 380)
		{
			builds = GameMap.themeSlotEdgeIdsI;
			wallBuilds = GameMap.themeSlotEmptyIdsI;
			isTown = true;
			specialTileType = 602;
			rangeModel = 400;
		}
		else if (decorationType == 11 || this.cell != null && this.cell.config.typeCode == 383)
		{
			builds = GameMap.themeSlotEdgeIdsJ;
			wallBuilds = GameMap.themeSlotEmptyIdsJ;
			isTown = true;
			loopBuild = 27;
			specialTileType = 387;
			rangeModel = 402;
		}
		else
		{
			builds = GameMap.themeSlotEdgeIdsK;
			wallBuilds = GameMap.themeSlotSpecialIds;
			specialTileType = 602;
			rangeModel = 392;
		}
		if (builds != null && this.tiles != null)
		{
			int tLen = this.tiles.size();
			for (int i = 0; i < tLen; i++)
			{
				Billboard b = (Billboard)this.tiles.get(i);
				// Type 4 billboards become TrashBin objects, skipped in brandMode, that use
				// entries typeCode and typeCode + 1 of both id arrays and register in every map
				// cell of their block, e.g. 6 cells for a 2 by 3 block.
				if (b.typeCode == 4)
				{
					if (!brandMode)
					{
						TrashBin bin = new TrashBin();
						bin.setup(b, b.startX, b.startY, this, builds[b.typeCode], wallBuilds[b.typeCode], builds[b.typeCode + 1], wallBuilds[b.typeCode + 1]);
						Point2 blocks = bin.getLocation();
						for (int b1 = 0; b1 < blocks.x; b1++)
						{
							for (int b2 = 0; b2 < blocks.y; b2++)
							{
								GameMap.addObject(bin.tileX + b1, bin.tileY + b2, bin);
							}
						}
						GameConfig.tileQueue.add(bin);
						this.wallSprites.add(bin);
					}
				}
				else
				{
					Actor a = new Actor();
					a.play(builds[b.typeCode], wallBuilds[b.typeCode] == -1);
					a.attachTo(GameConfig.rootNode);
					// The centre of the billboard's cells: startX 3 and scale 2 give 96 + 32 =
					// 128, since * binds tighter than >>.
					a.setPosition(32 * b.startX + (32 * b.scale >> 1), -(32 * b.startY + (32 * b.multiplier >> 1)), 0.0F);
					if (isLowResolution() && wallBuilds[b.typeCode] != -1)
					{
						a.playLoopEx(wallBuilds[b.typeCode], 0, true);
					}
					if (b.active)
					{
						a.translate(0.0F, 0.0F, 90.0F);
					}
					this.floorSprites.add(a);
				}
			}
		}
		// Centre of the bounds in world units, e.g. minX 10 and maxX 14 give 12, so px is 384.
		float rcx = this.minX + (this.maxX - this.minX) / 2.0F;
		float rcy = this.minY + (this.maxY - this.minY) / 2.0F;
		float px = 32.0F * rcx;
		float py = 32.0F * rcy;
		this.rangeSprite = new Actor();
		this.rangeSprite.play(rangeModel, true);
		this.rangeSprite.attachTo(GameConfig.rootNode);
		this.rangeSprite.setPosition(px, -py, startAngle);
		this.scrollTexture = new MaterialModifier(null);
		SceneNode uvNode = this.rangeSprite.body.findNodeById(Actor.uvAnimIds[0]);
		// The modifier absorbs the UV node only when the range model has one.
		if (uvNode != null)
		{
			this.scrollTexture.absorb(uvNode);
			this.scrollTexture.setOffset(0.0F, 0.0F);
			RideBase.applyModifiers(uvNode);
		}
		// Visits every tile with flag 2 inside the inclusive bounds. Special tiles are rebuilt as
		// this theme's special type at z 0.1, just above the floor actors at 0. Hazard tiles are
		// detached for type 383 and reattached for other cell types.
		for (int minX = (int)this.minX; minX <= (int)this.maxX; minX++)
		{
			for (int minY = (int)this.minY; minY <= (int)this.maxY; minY++)
			{
				if (GameMap.hasFlag(minX, minY, 2L))
				{
					MultiTileSprite mtss = (MultiTileSprite)GameMap.findObjectAt(minX, minY, 2, false);
					if (matchesSpecialTile(mtss.id, specialTileType))
					{
						mtss.getActor().detach();
						mtss.getActor().dispose();
						mtss.setActor(new Actor());
						mtss.getActor().playAnim(specialTileType);
						mtss.id = specialTileType;
						mtss.getActor().attachTo(GameConfig.rootNode);
						mtss.getActor().setPosition(32 * mtss.tileX + (32 * mtss.tileDef.scale >> 1), -(32 * mtss.tileY + (32 * mtss.tileDef.multiplier >> 1)), 0.1F);
						if (isLowResolution() && loopBuild != -1)
						{
							mtss.getActor().playLoop(loopBuild);
						}
					}
					else if (this.cell != null && this.cell.config.typeCode == 383 && isHazardTile(mtss.id))
					{
						if (mtss.getActor().getParent() != null) mtss.getActor().detach();
					}
					else if (this.cell != null && this.cell.config.typeCode != 383 && isHazardTile(mtss.id))
					{
						if (mtss.getActor().getParent() == null) mtss.getActor().attachTo(GameConfig.rootNode);
					}
					else if (!isTown && matchesSpecialTile(mtss.id, 602))
					{
						mtss.getActor().detach();
						mtss.getActor().dispose();
						mtss.setActor(new Actor());
						mtss.getActor().playAnim(602);
						mtss.id = 602;
						mtss.getActor().attachTo(GameConfig.rootNode);
						mtss.getActor().setPosition(32 * mtss.tileX + (32 * mtss.tileDef.scale >> 1), -(32 * mtss.tileY + (32 * mtss.tileDef.multiplier >> 1)), 0.1F);
					}
				}
			}
		}
		// Makes the next rebuildEffect merge the unit meshes again.
		this.meshDirty = true;
	}

	public final void addTile(Billboard b)
	{
		if (this.tiles == null)
		{
			this.tiles = new ObjectList();
		}
		this.tiles.add(b);
	}

	/**
	 * Null units are ignored; any other unit marks the merged mesh for rebuilding.
	 */
	public final void addUnit(PipeTile u)
	{
		if (u != null)
		{
			this.units.add(u);
			this.meshDirty = true;
		}
	}

	public final void addChild(Creature c)
	{
		this.children.add(c);
	}

	@Override
	public final boolean accepts(int typeCode)
	{
		// Type 29 is the id getTypeId returns, so a territory accepts its own type as well as
		// whatever the base class accepts.
		return typeCode == 29 || super.accepts(typeCode);
	}

	public final boolean containsPoint(int screenX, int screenY)
	{
		// The point is tested against the same tile units given to setBounds, with both edges
		// inclusive.
		return screenX >= this.minX && screenX <= this.maxX && screenY >= this.minY && screenY <= this.maxY;
	}

	@Override
	public final int getTypeId()
	{
		return 29;
	}

	public final void unlock(int unlockMode) // 0: on load - 1: intended way - 2: unlock early
	{
		int k = 0;
		// Marks a pending objective ready, except during the tutorial, then drops it so the
		// territory counts as unlocked from now on.
		if (this.unlockTask != null && !this.unlockTask.isCompletedVerified() && !TutorialScript.tutorialActive)
		{
			this.unlockTask.markReady();
		}
		this.unlockTask = null;
		this.revive();
		if (this.effectSprites != null)
		{
			for (k = 0; k < this.effectSprites.size(); k++)
			{
				Actor a = (Actor)this.effectSprites.get(k);
				a.detach();
				a.dispose();
			}
			this.effectSprites.clear();
		}
		// On load, dead ride slots with this territory's start state are revived, and their ids
		// and count are reported to the server and the log.
		if (unlockMode == 0) // load
		{
			this.state = 1;
			ContactManager.onContact(this);
			if (this.cell != null)
			{
				Creature[] checks = GameMap.getRideSlotsByType(this.getStartState());
				int count = 0;
				for (k = 0; k < checks.length; k++)
				{
					if (!checks[k].isAlive())
					{
						checks[k].revive();
						count++;
					}
				}
				if (count > 0)
				{
					MayhemClient client = TaskQueue.getSession();
					TaskQueue.getSessionState();
					client.sendIds(checks);
					GameLog.log(new LogEntry(8192L, "Force enabled " + count + " slots in territory with ID:" + this.getStartState() + " when loading game"));
				}
				this.clearWalkModel();
			}
		}
		else
		{
			this.state = 1;
			ContactManager.onContact(this);
			if (!TutorialScript.tutorialActive)
			{
				String script = null;
				if (!GameConfig.blockInteraction)
				{
					PopupManager.createEmptyPopup(true);
				}
				MayhemClient client = TaskQueue.getSession();
				script = TaskQueue.getSessionState();
				int slotId = this.getStartState();
				// true only for mode 2, the early unlock paid with tickets.
				boolean wasOverParams = unlockMode == 2;
				StringResult sr = new StringResult();
				ThemeSlotLicense buffer = new ThemeSlotLicense(client, script, "" + slotId, wasOverParams);
				sr.setCallback(buffer);
				TaskQueue.sendMessage("UnlockThemeSlot", sr, buffer);
				QuestManager.resetAll();
				PMiPSP.EventCustom(1444, 15, "" + GameProgress.countActiveItems(), 21, GameUtils.padTwoDigits(GameProgress.getLevel()));
				ScriptQueue.addById(25481);
			}
		}
	}

	/**
	 * Runs only when content changed or the caller forces it. The old actor and slot are released,
	 * each unit writes its mesh into a new MeshCache batch using the theme's first index, and the
	 * closed batch is loaded into one actor at z -1. beginBatch must come before rotateMesh, and
	 * endBatch before loadModel.
	 */
	public final void rebuildEffect(boolean actorReq)
	{
		if (this.meshDirty || actorReq)
		{
			int preferredBatch;
			if (this.effect != null)
			{
				this.effect.detach();
				this.effect.dispose();
				this.effect = null;
				MeshCache.unload(this.effectHandle);
				this.effectHandle = -1;
			}
			this.effectHandle = MeshCache.findFreeSlot();
			MeshCache.beginBatch(this.effectHandle);
			ObjectList nodes = this.units;
			if (this.cell != null)
			{
				// Type 360 and a territory without a cell both use mesh 306; unlisted types use
				// 297.
				if (this.cell != null && this.cell.config.typeCode == 340)
					preferredBatch = MeshDataRegistry.getMesh(298).indices[0];
				else if (this.cell != null && this.cell.config.typeCode == 345)
					preferredBatch = MeshDataRegistry.getMesh(300).indices[0];
				else if (this.cell != null && this.cell.config.typeCode == 365)
					preferredBatch = MeshDataRegistry.getMesh(301).indices[0];
				else if (this.cell != null && this.cell.config.typeCode == 355)
					preferredBatch = MeshDataRegistry.getMesh(296).indices[0];
				else if (this.cell != null && this.cell.config.typeCode == 350)
					preferredBatch = MeshDataRegistry.getMesh(299).indices[0];
				else if (this.cell == null || this.cell.config.typeCode != 360)
				{
					if (this.cell != null && this.cell.config.typeCode == 370)
						preferredBatch = MeshDataRegistry.getMesh(302).indices[0];
					else if (this.cell != null && this.cell.config.typeCode == 375)
						preferredBatch = MeshDataRegistry.getMesh(303).indices[0];
					else if (this.cell != null && this.cell.config.typeCode == 380)
						preferredBatch = MeshDataRegistry.getMesh(304).indices[0];
					else if (this.cell != null && this.cell.config.typeCode == 383)
						preferredBatch = MeshDataRegistry.getMesh(305).indices[0];
					else
						preferredBatch = MeshDataRegistry.getMesh(297).indices[0];
				}
				else
					preferredBatch = MeshDataRegistry.getMesh(306).indices[0];
			}
			else
				preferredBatch = MeshDataRegistry.getMesh(306).indices[0];
			int len = nodes.size();
			for (int i = 0; i < len; i++)
			{
				PipeTile pt = (PipeTile)nodes.get(i);
				pt.rotateMesh(preferredBatch);
			}
			MeshCache.endBatch();
			this.effect = new Actor();
			this.effect.loadModel(this.effectHandle, preferredBatch, false);
			this.effect.attachTo(GameConfig.rootNode);
			this.effect.setPosition(0.0F, 0.0F, -1.0F);
			this.meshDirty = false;
		}
	}

	/**
	 * floorSprites must be non-null, so build has to run first; wall sprites stay in place.
	 */
	public final void clearDecor(boolean killGlobalAtlas)
	{
		for (int k = 0; k < this.floorSprites.size(); k++)
		{
			Actor a = (Actor)this.floorSprites.get(k);
			a.detach();
			a.dispose();
		}
		this.floorSprites.clear();
		this.floorSprites = null;
		if (this.rangeSprite != null)
		{
			this.rangeSprite.detach();
			this.rangeSprite.dispose();
			this.rangeSprite = null;
		}
		if (this.scrollTexture != null)
		{
			this.scrollTexture.release();
			this.scrollTexture = null;
		}
	}

	@Override
	public final void revive()
	{
		if (!this.alive)
		{
			sessionCount++;
		}
		super.revive();
	}

	@Override
	public final int getBaseFrame()
	{
		// Needs cell.config to be a Decoration; returns -1 without a cell.
		return (this.cell != null) ? normal.dk.progressivemedia.skeleton.GameConfig.log2(((Decoration)this.cell.config).flags) : -1;
	}

	/**
	 * Makes the default range model 392 only when no range sprite exists, centred as in build.
	 */
	public final void clearDeathModel()
	{
		if (this.rangeSprite == null)
		{
			float rcx = this.minX + (this.maxX - this.minX) / 2.0F;
			float rcy = this.minY + (this.maxY - this.minY) / 2.0F;
			float px = 32.0F * rcx;
			float py = 32.0F * rcy;
			this.rangeSprite = new Actor();
			this.rangeSprite.play(392, true);
			this.rangeSprite.attachTo(GameConfig.rootNode);
			this.rangeSprite.setPosition(px, -py, startAngle);
		}
	}

	public final boolean isFullyBuilt()
	{
		return this.readyCount == this.children.size();
	}

	/**
	 * Reapplies the alive flag through revive or die.
	 */
	public final void refresh()
	{
		if (this.alive)
		{
			this.revive();
		}
		else
		{
			this.die();
		}
	}

	/**
	 * Places overlays only while not alive, on an 18-tile grid that starts 4.5 tiles inside the
	 * bounds and stops before the last 4.5. With minX 0 and maxX 40, px is 4.5 and 22.5, and 4.5
	 * gives 4.5 * 32 + 288 = 432.
	 */
	public final void buildOverlays()
	{
		this.effectSprites = new ObjectList();
		if (!this.alive)
		{
			float px, py;
			for (px = this.minX + 4.5F; px < this.maxX - 4.5F; px += 18.0F)
			{
				for (py = this.minY + 4.5F; py < this.maxY - 4.5F; py += 18.0F)
				{
					Actor a = new Actor();
					a.playWithBlend(604, true, 0.0F, 1);
					a.attachTo(GameConfig.rootNode);
					a.setPosition(px * 32.0F + 288.0F, -(py * 32.0F + 288.0F), 0.0F);
					this.effectSprites.add(a);
				}
			}
		}
	}

	public final void onInteract()
	{
		// Idle territories and state 2 ignore interaction; a pending quest shows its popup,
		// otherwise showDetails decides between zooming and the price popup.
		if (!this.isIdle() && this.state != 2)
		{
			QuestObjective qo = this.unlockTask;
			if (qo != null && !qo.isCompletedVerified())
			{
				PopupManager.createSpritePopup(qo, 0, StringTable.getString(720954), this, 19, 0, true);
			}
			else
			{
				showDetails();
			}
		}
	}
}
