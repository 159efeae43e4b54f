/*
 * Represents a rectangular map territory that is locked behind a quest or an unlock price and
 * becomes usable once it is unlocked. load reads its fields from an int array and
 * applyServerUnlockData can overwrite price and quest. build then creates the theme's corner
 * models, placed objects, centre marker and wall sprites, and updateHighlight bakes its path tiles
 * into one dynamic mesh. state goes from 0 (locked) to 1 (unlocked), or to 2 for an active
 * territory with no move mesh, through updateAnimation or unlock. Bounds must be set before build,
 * createDecorations or releaseIdleMesh, because each places models at positions derived from them.
 */
package xlarge.dk.progressivemedia.skeleton.territory;

import xlarge.dk.progressivemedia.gfx.cache.MeshCache;
import xlarge.dk.progressivemedia.scene.MaterialModifier;
import xlarge.dk.progressivemedia.scene.MeshTemplateCache;
import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.scene.SceneNode;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.LogEntry;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.entity2.Decoration;
import xlarge.dk.progressivemedia.skeleton.entity2.Sign;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.particle.CameraController;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.particle.LinkManager;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particle.Quest;
import xlarge.dk.progressivemedia.skeleton.particle.QuestManager;
import xlarge.dk.progressivemedia.skeleton.requests.CreateSlotJob;
import xlarge.dk.progressivemedia.skeleton.requests.ParkService;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.tutorial.ScriptManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.MutableInt;
import xlarge.dk.progressivemedia.skeleton.util.TextUtils2;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;
import xlarge.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

public final class Territory extends Unit {
	/**
	 * Shared by all territories and raised only by activate on an inactive-to-active change;
	 * nothing in this class lowers it.
	 */
	public static int activatedCount = 0;
	/**
	 * Z depth given to the centre marker model in both build and releaseIdleMesh.
	 */
	public static float markerZ = -5.0f;
	/**
	 * Bonus-point price, spent by unlockEarly and shown by showOptions while the quest is
	 * unfinished.
	 */
	protected int unlockCost;
	public int questId;
	/**
	 * Created by createDecorations, emptied by unlock and nulled by releaseMeshes.
	 */
	private ObjectList lockModels;
	/**
	 * Decorations queued by addTile; build reads them, so they must be added before build runs.
	 */
	private ObjectList tiles;
	public Quest quest;
	/**
	 * 0 is locked, 1 is unlocked and 2 is active with no move mesh, as computed in
	 * updateAnimation.
	 */
	public int state;
	/**
	 * The four bounds are in tile units; until setBounds runs min exceeds max, so containsPoint
	 * rejects every point.
	 */
	public float minX;
	public float maxX;
	public float minY;
	public float maxY;
	private ObjectList effects;
	private ObjectList children;
	/**
	 * Set by build and addEffect, cleared after updateHighlight rebuilds the highlight mesh.
	 */
	public boolean highlightDirty;
	/**
	 * This class only reads it, comparing it with the child count in allChildrenDone.
	 */
	public int completedChildren;
	public Model highlightModel;
	/**
	 * MeshCache slot holding the highlight mesh, or -1 when no slot is reserved.
	 */
	public int themeId;
	private Model markerModel;
	private MaterialModifier uvAnimator;
	/**
	 * Along with placedObjects, stays null until build runs; hasModels needs both lists to exist.
	 */
	private ObjectList cornerModels;
	private ObjectList placedObjects;

	public Territory() {
		this.state = 0;
		this.minX = 3.4028235E38f;
		this.maxX = -3.4028235E38f;
		this.minY = 3.4028235E38f;
		this.maxY = -3.4028235E38f;
		this.effects = new ObjectList();
		this.children = new ObjectList();
		this.highlightDirty = false;
		this.completedChildren = 0;
		this.highlightModel = null;
		this.themeId = -1;
		this.markerModel = null;
		this.uvAnimator = null;
		this.cornerModels = null;
		this.placedObjects = null;
	}

	// Entries are separated by ';', their fields (id, cost, quest, unlocked flag) by ','.
	public static void applyServerUnlockData() {
		String[] splitted = TextUtils2.splitByDelimiter(GameConfig.territoryUnlockPrices, ";");
		for (int loopCount = 0; loopCount < splitted.length; ++loopCount) {
			String[] ret2 = TextUtils2.splitByDelimiter(splitted[loopCount], ",");
			// Entries with fewer than three fields are logged and skipped; a non-numeric field
			// makes Integer.parseInt throw and ends the loop.
			if (ret2.length >= 3) {
				int firstValue = Integer.parseInt(ret2[0]);
				int secondValue = Integer.parseInt(ret2[1]);
				int thirdValue = Integer.parseInt(ret2[2]);
				// A fourth field counts only when it is nonzero and the quest id is zero or below.
				boolean isActive = ret2.length > 3 && Integer.parseInt(ret2[3]) != 0 && thirdValue <= 0;
				Territory foundThemeSlot = GameMap.findThemeSlotById(firstValue);
				foundThemeSlot.unlockCost = secondValue;
				// A quest is created only for a positive id; otherwise any quest the slot already
				// has is kept.
				if (thirdValue > 0) {
					foundThemeSlot.quest = QuestManager.createQuest(thirdValue, false);
				}
				foundThemeSlot.questId = thirdValue;
				// The entry "7,500,0,1" sets a cost of 500 and a quest id of 0; if the slot
				// already has a quest, it is unlocked with mode 0, so no server request goes out.
				if (isActive && foundThemeSlot.quest != null && foundThemeSlot.questId <= 0) {
					foundThemeSlot.unlock(0);
					foundThemeSlot.quest = null;
				}
			} else {
				Clock.log("Error: territoryUnlockData from server invalid: " + GameConfig.territoryUnlockPrices);
			}
		}
	}

	/**
	 * True only when both the clock speed and its multiplier are at most 1; it gates UV scrolling
	 * and the start of corner and wall animations. A speed of 2 makes it false.
	 */
	public static boolean hasFlag() {
		return Math.max(Clock.getSpeed(), Clock.getMultiplier()) <= 1;
	}

	/**
	 * True when typeKey is one of the three listed wall ids and differs from the target, meaning
	 * the wall needs replacing. 602 with target 603 gives true, 603 with 603 gives false.
	 */
	private static boolean getIsLocked(int typeKey, int wallType) {
		boolean isLocked = false;
		int[] walls = new int[] { 387, 602, 603 };
		if (typeKey != wallType) {
			for (int i = 0; i < walls.length; ++i) {
				if (typeKey == walls[i]) {
					isLocked = true;
					break;
				}
			}
		}
		return isLocked;
	}

	/**
	 * Tests membership in a second set of three wall ids, which build detaches or reattaches
	 * depending on whether the owner type is 383.
	 */
	private static boolean getLocked(int typeKey) {
		boolean isLocked = false;
		int[] walls = new int[] { 596, 595, 594 };
		for (int i = 0; i < walls.length; ++i) {
			if (typeKey == walls[i]) {
				isLocked = true;
				break;
			}
		}
		return isLocked;
	}

	public final void updateAnimation() {
		if (ParkSession.getState() == 1
				|| ParkSession.flushingQuests) {
			int state = 0;
			// Resulting state: 2 when open with no move mesh (isPreviewing), 0 while an unverified
			// quest remains, otherwise 1.
			if (this.isActive() && this.isPreviewing()) {
				state = 2;
			} else if (this.quest != null && !this.quest.isVerified()) {
				state = 0;
			} else {
				state = 1;
			}
			if (state != this.state) {
				// Entering state 1 from the locked state 0 unlocks with mode 1, which sends the server
				// request; other transitions only update state and links.
				if (state == 1 && this.state == 0) {
					this.unlock(1);
				}
				this.state = state;
				LinkManager.refreshLinks(this);
			}
		}
		// Scrolls the marker's UV offset only for owner type 383, and only while hasFlag allows
		// animation.
		if (hasFlag() && this.uvAnimator != null && this.owner != null
				&& this.owner.config.typeKey == 383) {
			// The offset moves by 0.07 units per second in X and 0.05 in Y, scaled by the frame
			// time in milliseconds. A 500 ms frame from X 0.01 gives -0.025, which wraps to 0.975.
			float offsetX = this.uvAnimator.offsetX - GameMain.frameTime / 1000.0f
					* 0.07f;
			float offsetY = this.uvAnimator.offsetY - GameMain.frameTime / 1000.0f
					* 0.05f;
			if (offsetX > 1.0f) {
				--offsetX;
			}
			if (offsetY > 1.0f) {
				--offsetY;
			}
			if (offsetX < 0.0f) {
				++offsetX;
			}
			if (offsetY < 0.0f) {
				++offsetY;
			}
			this.uvAnimator.setOffset(offsetX, offsetY);
		}
	}

	public final int getState() {
		return this.state;
	}

	public final void showOptions() {
		// With the quest done, the camera moves to the territory; otherwise a widget shows the
		// unlock price.
		final boolean questDone = this.quest == null
				|| this.quest.isVerified();
		if (questDone) {
			TileManager.loadTile(80);
			ScriptManager.cancelByKind(-27453);
			// The territory centre is converted to pixels at 32 per tile, with Y negated. tileX 10
			// and width 6 give (10 + 3) * 32 = 416.
			ParkSession.engine
					.moveToAt(
							(float) ((this.tileX + (this.width >> 1)) * 32),
							(float) (-(this.tileY + (this.height >> 1)) * 32),
							0.0f,
							CameraController.zoom, true);
		} else {
			GameState.createWidgetSimple(
					MathUtils.replacePlaceholder(StringTable.getString(720955), "" + this.unlockCost),
					StringTable.getString(720954),
                    this, 20, 0, true,
					true);
		}
	}

	public final void unlockEarly() {
		// When points fall short, the choice dialog receives the shortfall: a cost of 50 with 30
		// points passes 20.
		if (Progression.getBonusPoints(true) < this.unlockCost) {
			GameState.showChoice(StringTable.getString(720949),
					StringTable.getString(720896),
					new MutableInt(this.unlockCost - Progression.getBonusPoints(true)),
					0, true, 85);
		} else {
			TileManager.loadTile(124);
			Progression.addPoints(-this.unlockCost);
			PMiPSP.EventSpentPaidCredits(this.unlockCost,
					"Unlocked Territory Early",
					Progression.getLevel());
			// Mode 2 queues a server CreateSlotJob whose early flag is true.
			this.unlock(2);
			ParkSession.engine
					.moveToAt(
							(float) ((this.tileX + (this.width >> 1)) * 32),
							(float) (-(this.tileY + (this.height >> 1)) * 32),
							0.0f,
							CameraController.zoom,
							true);
		}
	}

	public final boolean hasModels() {
		// After build and before releaseMeshes; clearWalls nulls cornerModels, so this also turns
		// false after it.
		return this.cornerModels != null
				&& this.placedObjects != null;
	}

	public final ObjectList getEffects() {
		return this.effects;
	}

	public final void markAsTarget() {
		// The owner must be a ThemeStatue, or the cast throws ClassCastException.
		if (this.owner != null) {
			((ThemeStatue) this.owner).ready = true;
		}
	}

	public final void playSound() {
		// Maps the owner's config type to a sound index, with 87 for unknown types; with no owner
		// it stays -1 and nothing is set.
		int soundId = 44;
		if (this.owner != null) {
			if (this.owner != null
					&& this.owner.config.typeKey == 340) {
				soundId = 100;
			} else if (this.owner != null
					&& this.owner.config.typeKey == 345) {
				soundId = 97;
			} else if (this.owner != null
                    && this.owner.config.typeKey == 365) {
				soundId = 99;
			} else if (this.owner != null
                    && this.owner.config.typeKey == 355) {
				soundId = 88;
			} else if (this.owner != null
                    && this.owner.config.typeKey == 350) {
				soundId = 98;
			} else if (this.owner != null
                    && this.owner.config.typeKey == 360) {
				soundId = 94;
			} else if (this.owner != null
                    && this.owner.config.typeKey == 370) {
				soundId = 44;
			} else if (this.owner != null
                    && this.owner.config.typeKey == 375) {
				soundId = 43;
			} else if (this.owner != null
                    && this.owner.config.typeKey == 380) {
				soundId = 42;
			} else if (this.owner != null
                    && this.owner.config.typeKey == 383) {
				soundId = 44;
			} else {
				soundId = 87;
			}
		} else {
			soundId = -1;
		}
		if (soundId != -1) {
			TileManager.setCurrentIndex(soundId);
		}
	}

	@Override
	public final int load(final int[] array, int offset) {
		this.type = array[offset++];
		this.tileX = array[offset++];
		this.tileY = array[offset++];
		this.width = array[offset++];
		this.height = array[offset++];
		this.active = (array[offset++] == 1);
		this.unlockCost = array[offset++];
		this.questId = array[offset++];
		final int questIndex = array[offset++];
		this.owner = null;
		// With index -1, a quest id of -1 takes a copy of quest 63 and any other id gets a new
		// quest; any other index reuses the existing quest with that id.
		if (questIndex == -1) {
			if (this.questId != -1) {
				this.quest = QuestManager.createQuest(this.questId, false);
			} else {
				this.quest = QuestManager.copyQuest(QuestManager.findQuestById(63));
			}
		} else {
			this.quest = QuestManager.findQuestById(questIndex);
		}
		return offset;
	}

	@Override
	public final void releaseMeshes() {
		if (this.lockModels != null) {
			for (int i = 0; i < this.lockModels.size(); ++i) {
				final Model model = (Model) this.lockModels.get(i);
				model.detach();
				model.reset();
			}
			this.lockModels.clear();
			this.lockModels = null;
		}
		if (this.tiles != null) {
			this.tiles.clear();
			this.tiles = null;
		}
		if (this.placedObjects != null) {
			this.placedObjects.clear();
			this.placedObjects = null;
		}
		if (this.effects != null) {
			for (int j = 0; j < this.effects.size(); ++j) {
				((PathTile) this.effects.get(j)).detach();
			}
			this.effects.clear();
			this.effects = null;
		}
		if (this.children != null) {
			// Children release their own meshes recursively before the list is dropped.
			for (int k = 0; k < this.children.size(); ++k) {
				((Unit) this.children.get(k)).releaseMeshes();
			}
			this.children.clear();
			this.children = null;
		}
		this.quest = null;
		if (this.owner != null) {
			this.owner.detach();
		}
		this.owner = null;
		if (this.highlightModel != null) {
			this.highlightModel.detach();
			this.highlightModel.reset();
			this.highlightModel = null;
			MeshCache.unload(this.themeId);
			this.themeId = -1;
		}
		// Also frees a slot that was reserved without a highlight model being built.
		if (this.themeId != -1) {
			MeshCache.unload(this.themeId);
			this.themeId = -1;
		}
		if (this.markerModel != null) {
			this.markerModel.detach();
			this.markerModel.reset();
			this.markerModel = null;
		}
		if (this.uvAnimator != null) {
			this.uvAnimator.destroy();
			this.uvAnimator = null;
		}
	}

	/**
	 * max is x + width, and build loops inclusively, so x 10 with width 6 yields a scan over
	 * columns 10 to 16.
	 */
	public final void setBounds(final int x, final int y, final int width, final int height) {
		this.minX = (float) x;
		this.minY = (float) y;
		this.maxX = (float) (x + width);
		this.maxY = (float) (y + height);
	}

	public final void build(final int themeIndex, final boolean skipObjects) {
		this.cornerModels = new ObjectList();
		this.placedObjects = new ObjectList();
		// The lists are created even when nothing is built, so hasModels turns true either way.
		if (this.owner != null || themeIndex > 0) {
			boolean hasThemedWalls = false;
			int wallSequence = -1;
			int markerMeshId = -1;
			int wallTileId = -1;
			int[] cornerIds = null;
			int[] cornerSequences = null;
			// The theme comes from themeIndex or the owner type; earlier branches win, and the
			// final else is the default theme 0 with mesh 392.
			if (themeIndex == 2 || (this.owner != null
					&& this.owner.config.typeKey == 340)) {
				hasThemedWalls = true;
				wallTileId = 603;
				markerMeshId = 393;
				cornerIds = GameMap.themeMeshes1;
				cornerSequences = GameMap.themeExtraMeshes1;
			} else if (themeIndex == 3 || (this.owner != null
					&& this.owner.config.typeKey == 345)) {
				hasThemedWalls = false;
				wallTileId = 602;
				markerMeshId = 395;
				cornerIds = GameMap.themeMeshes2;
				cornerSequences = GameMap.themeExtraMeshes2;
			} else if (themeIndex == 4 || (this.owner != null
					&& this.owner.config.typeKey == 365)) {
				hasThemedWalls = false;
				wallTileId = 602;
				markerMeshId = 397;
				cornerIds = GameMap.themeMeshes5;
				cornerSequences = GameMap.themeExtraMeshes5;
			} else if (themeIndex == 5 || (this.owner != null
					&& this.owner.config.typeKey == 355)) {
				hasThemedWalls = true;
				wallTileId = 603;
				markerMeshId = 396;
				cornerIds = GameMap.themeMeshes4;
				cornerSequences = GameMap.themeExtraMeshes4;
			} else if (themeIndex == 6 || (this.owner != null
					&& this.owner.config.typeKey == 350)) {
				hasThemedWalls = true;
				wallTileId = 603;
				markerMeshId = 394;
				cornerIds = GameMap.themeMeshes3;
				cornerSequences = GameMap.themeExtraMeshes3;
			} else if (themeIndex == 7 || (this.owner != null
					&& this.owner.config.typeKey == 360)) {
				hasThemedWalls = true;
				wallTileId = 603;
				markerMeshId = 398;
				cornerIds = GameMap.themeMeshes6;
				cornerSequences = GameMap.themeExtraMeshes6;
			} else if (themeIndex == 8 || (this.owner != null
					&& this.owner.config.typeKey == 370)) {
				hasThemedWalls = true;
				wallTileId = 602;
				markerMeshId = 399;
				cornerIds = GameMap.themeMeshes7;
				cornerSequences = GameMap.themeExtraMeshes7;
			} else if (themeIndex == 9 || (this.owner != null
					&& this.owner.config.typeKey == 375)) {
				hasThemedWalls = true;
				wallTileId = 602;
				markerMeshId = 401;
				cornerIds = GameMap.themeMeshes8;
				cornerSequences = GameMap.themeExtraMeshes8;
			} else if (themeIndex == 10 || (this.owner != null
					&& this.owner.config.typeKey == 380)) {
				hasThemedWalls = true;
				wallTileId = 602;
				markerMeshId = 400;
				cornerIds = GameMap.themeMeshes9;
				cornerSequences = GameMap.themeExtraMeshes9;
			} else if (themeIndex == 11 || (this.owner != null
					&& this.owner.config.typeKey == 383)) {
				hasThemedWalls = true;
				wallSequence = 27;
				wallTileId = 387;
				markerMeshId = 402;
				cornerIds = GameMap.themeMeshes10;
				cornerSequences = GameMap.themeExtraMeshes10;
			} else {
				hasThemedWalls = false;
				wallTileId = 602;
				markerMeshId = 392;
				cornerIds = GameMap.themeMeshes0;
				cornerSequences = GameMap.themeExtraMeshes0;
			}
			if (cornerIds != null && this.tiles != null) {
				for (int i = 0; i < this.tiles.size(); ++i) {
					final Decoration decoration = (Decoration) this.tiles.get(i);
					// Decorations of type 4 become TrashBin objects built from corner entries 4
					// and 5. Each tile of the anchor footprint is registered on the map, and the
					// bin is queued in the session tasks.
					if (decoration.typeKey == 4) {
						if (!skipObjects) {
							final TrashBin trashBin = new TrashBin();
							trashBin.setup(decoration, decoration.pose,
									decoration.variant, this, cornerIds[decoration.typeKey],
                                    cornerSequences[decoration.typeKey], cornerIds[decoration.typeKey + 1],
                                    cornerSequences[decoration.typeKey + 1]);
							final Vector2 anchor = trashBin.getAnchor();
							for (int j = 0; j < anchor.x; ++j) {
								for (int k = 0; k < anchor.y; ++k) {
									GameMap.addObject(trashBin.tileX + j, trashBin.tileY + k, trashBin);
								}
							}
							ParkSession.tasks.push(trashBin);
							this.placedObjects.push(trashBin);
						}
					} else {
						final Model model = new Model();
						boolean looped = true;
						// A non-negative sequence id turns off looping, and that sequence starts
						// only while hasFlag allows it.
						if (cornerSequences[decoration.typeKey] != -1) {
							looped = false;
						}
						model.playLooped(cornerIds[decoration.typeKey], looped);
                        model.attachTo(ParkSession.cameraController);
						// Places the model at the middle of its footprint in pixels: pose 5 and
						// level 2 give 160 + 32 = 192.
						model.setPosition(decoration.pose * 32 + (decoration.level * 32 >> 1), -(decoration.variant
                                * 32 + (decoration.maxLevel * 32 >> 1)), 0.0f);
						if (hasFlag()
								&& cornerSequences[decoration.typeKey] != -1) {
							model.startAnimation(cornerSequences[decoration.typeKey], 0, true);
						}
						if (decoration.lit) {
							model.scale(0.0f, 0.0f, 90.0f);
						}
						this.cornerModels.push(model);
					}
				}
			}
			// The marker sits at the centre of the bounds: minX 10 and maxX 16 give 13, then 416
			// pixels.
			final float centerX = this.minX + (this.maxX - this.minX) / 2.0f;
			final float centerY = this.minY + (this.maxY - this.minY) / 2.0f;
			(this.markerModel = new Model()).playLooped(markerMeshId, true);
			this.markerModel.attachTo(ParkSession.cameraController);
			this.markerModel.setPosition(centerX * 32.0f, -centerY * 32.0f, Territory.markerZ);
			this.uvAnimator = new MaterialModifier(null);
			// The UV animator takes over the marker node listed first in uvAnimIds, if it exists,
			// which updateAnimation then scrolls.
			final SceneNode uvNode = this.markerModel.skeleton.findById(Model.uvAnimIds[0]);
			if (uvNode != null) {
				this.uvAnimator.absorb(uvNode);
				this.uvAnimator.setOffset(0.0f, 0.0f);
				xlarge.dk.progressivemedia.skeleton.particle.territory.Building.loadNodes(uvNode);
			}
			// Scans every cell in the inclusive bounds; cells flagged 2 hold a Wall.
			for (int x = (int) this.minX; x <= (int) this.maxX; ++x) {
				for (int y = (int) this.minY; y <= (int) this.maxY; ++y) {
					if (GameMap.hasFlag(x, y,
                            2L)) {
						final Wall wall = (Wall) GameMap.findObject(x, y,
                                2, false);
						// Walls from the replaceable set get a new sprite of the theme's wall id
						// at z 0.1; only theme 383 supplies a sequence (27) to animate.
						if (getIsLocked(wall.tileId, wallTileId)) {
							wall.getSprite().detach();
							wall.getSprite().reset();
							wall.setSprite(new Model());
							wall.getSprite().play(wallTileId);
							wall.tileId = wallTileId;
							wall.getSprite().attachTo(ParkSession.cameraController);
							wall.getSprite().setPosition(wall.tileX * 32 + (wall.template.level * 32 >> 1), -(wall.tileY
                                    * 32 + (wall.template.maxLevel * 32 >> 1)), 0.1f);
							if (hasFlag()
									&& wallSequence != -1) {
								wall.getSprite().startAnimation(wallSequence);
							}
						} else if (this.owner != null
								&& this.owner.config.typeKey == 383
								&& getLocked(wall.tileId)) {
							if (wall.getSprite().getParentNode() != null) {
								wall.getSprite().detach();
							}
						} else if (this.owner != null
								&& this.owner.config.typeKey != 383
								&& getLocked(wall.tileId)) {
							if (wall.getSprite().getParentNode() == null) {
								wall.getSprite().attachTo(ParkSession.cameraController);
							}
						} else if (!hasThemedWalls
								&& getIsLocked(wall.tileId, 602)) {
							wall.getSprite().detach();
							wall.getSprite().reset();
							wall.setSprite(new Model());
							wall.getSprite().play(602);
							wall.tileId = 602;
							wall.getSprite().attachTo(ParkSession.cameraController);
							wall.getSprite().setPosition(wall.tileX * 32 + (wall.template.level * 32 >> 1),
									-(wall.tileY * 32 + (wall.template.maxLevel * 32 >> 1)), 0.1f);
						}
					}
				}
			}
			// Marks the highlight for rebuild on the next updateHighlight call.
			this.highlightDirty = true;
		}
	}

	public final void addTile(final Decoration decoration) {
		if (this.tiles == null) {
			this.tiles = new ObjectList();
		}
		this.tiles.push(decoration);
	}

	public final void addEffect(final PathTile pathTile) {
		// A null tile is ignored and does not mark the highlight dirty.
		if (pathTile != null) {
			this.effects.push(pathTile);
			this.highlightDirty = true;
		}
	}

	public final void addChild(final Unit unit) {
		this.children.push(unit);
	}

	@Override
	public final boolean matchesType(final int type) {
		// Accepts type 29, which getType reports, and defers to the parent class for any other
		// type.
		return type == 29 || super.matchesType(type);
	}

	public final boolean containsPoint(final int x, final int y) {
		// Both edges are inclusive, matching the bounds scans in build.
		return x >= this.minX && x <= this.maxX && y >= this.minY && y <= this.maxY;
	}

	@Override
	public final int getType() {
		return 29;
	}

	/**
	 * Mode 0 applies a local or loaded unlock with no server request; any other mode queues an
	 * UnlockThemeSlot job, and mode 2 marks it as early.
	 */
	public final void unlock(final int mode) {
		int realThemeId = 0;
		// The quest is flagged done only if it is unverified and no tutorial is running; either
		// way it is dropped.
		if (this.quest != null
				&& !this.quest.isVerified() && !TutorialScript.tutorialActive) {
			this.quest.flagDone();
		}
		this.quest = null;
		this.activate();
		if (this.lockModels != null) {
			for (int i = 0; i < this.lockModels.size(); ++i) {
				final Model model = (Model) this.lockModels.get(i);
				model.detach();
				model.reset();
			}
			this.lockModels.clear();
		}
		if (mode == 0) {
			this.state = 1;
			LinkManager.refreshLinks(this);
			if (this.owner != null) {
				// Activates any inactive ride slots of this unit type, counting them; if any
				// changed, the whole array is sent to modifyAttractions and the count is logged.
				final Unit[] rideSlotsByType = GameMap.getRideSlotsByType(this.getUnitType());
				for (int j = 0; j < rideSlotsByType.length; ++j) {
					if (!rideSlotsByType[j].isActive()) {
						rideSlotsByType[j].activate();
						++realThemeId;
					}
				}
				if (realThemeId > 0) {
					final ParkService sessionState = TaskQueue.getSessionState();
					TaskQueue.getSessionId();
					sessionState.modifyAttractions(rideSlotsByType);
					GameLog.log(new LogEntry(0x2000L, "Force enabled " + realThemeId + " slots in territory with ID:"
                            + this.getUnitType() + " when loading game"));
				}
				this.clearMoveMesh();
			}
		} else {
			this.state = 1;
			LinkManager.refreshLinks(this);
			// While the tutorial is active the state still changes, but no request, quest tick or
			// event is sent.
			if (!TutorialScript.tutorialActive) {
				if (!ParkSession.flushingQuests) {
					GameState.showInfo(true);
				}
				final ParkService sessionState = TaskQueue.getSessionState();
				final String sessionId = TaskQueue.getSessionId();
				final int territoryId = this.getUnitType();
				final AsyncTask2 task = new AsyncTask2();
				final CreateSlotJob job = new CreateSlotJob(sessionState, sessionId,
						"" + territoryId, mode == 2);
				task.setExecutor(job);
				TaskQueue.enqueue("UnlockThemeSlot", task, job);
				QuestManager.tickAll();
				PMiPSP.EventCustom(1444, 15, "" + Progression.countUnlockedItems(),
						21, MathUtils.padTwoDigits(Progression.getLevel()));
				ScriptManager.cancelByKind(25481);
			}
		}
	}

	public final void updateHighlight(final boolean force) {
		// Rebuilds when dirty or forced, first freeing the old model and its cache slot.
		if (this.highlightDirty || force) {
			if (this.highlightModel != null) {
				this.highlightModel.detach();
				this.highlightModel.reset();
				this.highlightModel = null;
				MeshCache.unload(this.themeId);
				this.themeId = -1;
			}
			this.themeId = MeshCache.findFreeSlot();
			// Path tiles must render between beginDynamic and endDynamic, and buildSingle reads
			// the finished slot afterwards.
			MeshCache.beginDynamic(this.themeId);
			final ObjectList effects = this.effects;
			int meshId = 0;
			// Picks the tile mesh from the owner's type; territories with no owner use template
			// 306.
			if (this.owner != null) {
				if (this.owner != null
						&& this.owner.config.typeKey == 340) {
					meshId = MeshTemplateCache.get(298).boneNameIds[0];
				} else if (this.owner != null
						&& this.owner.config.typeKey == 345) {
					meshId = MeshTemplateCache.get(300).boneNameIds[0];
				} else if (this.owner != null
						&& this.owner.config.typeKey == 365) {
					meshId = MeshTemplateCache.get(301).boneNameIds[0];
				} else if (this.owner != null
						&& this.owner.config.typeKey == 355) {
					meshId = MeshTemplateCache.get(296).boneNameIds[0];
				} else if (this.owner != null
						&& this.owner.config.typeKey == 350) {
					meshId = MeshTemplateCache.get(299).boneNameIds[0];
				} else if (this.owner != null
						&& this.owner.config.typeKey == 360) {
					meshId = MeshTemplateCache.get(306).boneNameIds[0];
				} else if (this.owner != null
						&& this.owner.config.typeKey == 370) {
					meshId = MeshTemplateCache.get(302).boneNameIds[0];
				} else if (this.owner != null
						&& this.owner.config.typeKey == 375) {
					meshId = MeshTemplateCache.get(303).boneNameIds[0];
				} else if (this.owner != null
						&& this.owner.config.typeKey == 380) {
					meshId = MeshTemplateCache.get(304).boneNameIds[0];
				} else if (this.owner != null
						&& this.owner.config.typeKey == 383) {
					meshId = MeshTemplateCache.get(305).boneNameIds[0];
				} else {
					meshId = MeshTemplateCache.get(297).boneNameIds[0];
				}
			} else {
				meshId = MeshTemplateCache.get(306).boneNameIds[0];
			}
			for (int i = 0; i < effects.size(); ++i) {
				((PathTile) effects.get(i)).renderTile(meshId);
			}
			MeshCache.endDynamic();
			(this.highlightModel = new Model()).buildSingle(this.themeId, meshId, false);
			this.highlightModel.attachTo(ParkSession.cameraController);
			// Z -1 keeps the highlight mesh at a fixed depth below the other territory models,
			// whose z is 0 or above.
			this.highlightModel.setPosition(0.0f, 0.0f, -1.0f);
			this.highlightDirty = false;
		}
	}

	public final void clearWalls(final boolean unused) {
		// Requires build to have run first, because cornerModels is used without a null check. The
		// parameter is not read.
		for (int i = 0; i < this.cornerModels.size(); ++i) {
			final Model model = (Model) this.cornerModels.get(i);
			model.detach();
			model.reset();
		}
		this.cornerModels.clear();
		this.cornerModels = null;
		if (this.markerModel != null) {
			this.markerModel.detach();
			this.markerModel.reset();
			this.markerModel = null;
		}
		if (this.uvAnimator != null) {
			this.uvAnimator.destroy();
			this.uvAnimator = null;
		}
	}

	@Override
	public final void activate() {
		// Counts only the change from inactive, so repeated calls do not inflate the count.
		if (!this.active) {
			++Territory.activatedCount;
		}
		super.activate();
	}

	@Override
	public final int getAnimationFrame() {
		// The owner's config must be a Sign; the result is log2 of its mood, or -1 with no owner.
		return (this.owner != null)
                ? GameConfig.log2(((Sign) this.owner.config).mood)
                : -1;
	}

	public final void releaseIdleMesh() {
		// Creates the default marker (mesh 392) at the bounds centre only when none exists, and
		// sets up no UV animator.
		if (this.markerModel == null) {
			final float centerX = this.minX + (this.maxX - this.minX) / 2.0f;
			final float centerY = this.minY + (this.maxY - this.minY) / 2.0f;
			(this.markerModel = new Model()).playLooped(392, true);
			this.markerModel.attachTo(ParkSession.cameraController);
			this.markerModel.setPosition(centerX * 32.0f, -centerY * 32.0f, Territory.markerZ);
		}
	}

	public final boolean allChildrenDone() {
		// A territory with no children counts as done while completedChildren is 0.
		return this.completedChildren == this.children.size();
	}

	public final void toggleActive() {
		// Re-applies the current flag; while already active, activate leaves activatedCount
		// unchanged.
		if (this.active) {
			this.activate();
		} else {
			this.deactivate();
		}
	}

	public final void createDecorations() {
		// The list is always created, but lock models are placed only while inactive.
		this.lockModels = new ObjectList();
		if (!this.active) {
			// Places a model every 18 tiles, starting 4.5 tiles inside the bounds, and adds 288
			// pixels (9 tiles) to each position. For bounds 0 to 40, only x 4.5 and 22.5 qualify,
			// and x 4.5 gives 432 pixels.
			for (float x = this.minX + 4.5f; x < this.maxX - 4.5f; x += 18.0f) {
				for (float y = this.minY + 4.5f; y < this.maxY - 4.5f; y += 18.0f) {
					final Model model = new Model();
					model.buildFromTemplate(604, true, 0.0f, 1);
					model.attachTo(ParkSession.cameraController);
					model.setPosition(x * 32.0f + 288.0f, -(y * 32.0f + 288.0f), 0.0f);
					this.lockModels.push(model);
				}
			}
		}
	}

	public final void tryOpen() {
		// Territories open with no move mesh (isPreviewing) and those in state 2 ignore the request.
		if (!this.isPreviewing() && this.state != 2) {
			final Quest quest = this.quest;
			final boolean questDone = quest == null
					|| quest.isVerified();
			// With the quest finished, the unlock options open; otherwise the quest's item
			// selection is shown.
			if (questDone) {
				this.showOptions();
			} else {
				GameState.showItemSelect(quest, 0, StringTable.getString(720954), this, 19, 0,
						true);
			}
		}
	}
}
