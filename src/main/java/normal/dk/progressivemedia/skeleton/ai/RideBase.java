/*
 * Runs one placed ride on the park map: its tile footprint, a timed nurture and collect cycle,
 * upgrades, server messages, and a focus mode for moving the ride to another ride slot. `load` or
 * `init` bind a `Ride` config, compute the nurture timer and set up UV scroll modifiers. `update`
 * is the per-frame entry point. States 22, 20 and 21 drive the move animation, focus and drag, and
 * any other state goes through `tickState` while the game is not frozen. `tickState` counts the
 * timer down and requests state 17 (nurture) or 18 (collect). `applyState` then builds the
 * matching button, and that button's pressed slot feeds back into `tryNurture` or `collect`. The
 * static `selected` and `highlight` hold the single ride in focus mode across calls.
 */
package normal.dk.progressivemedia.skeleton.ai;

import normal.dk.progressivemedia.audio.AudioManager;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.scene.MaterialModifier;
import normal.dk.progressivemedia.engine.scene.SceneNode;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.device.FrameClock;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameLog;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.LogEntry;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.api.BuildCompleteRequest;
import normal.dk.progressivemedia.skeleton.api.WorldInstance;
import normal.dk.progressivemedia.skeleton.api.BuildStartJob;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.api.SellJob;
import normal.dk.progressivemedia.skeleton.api.UpgradeCompleteRequest;
import normal.dk.progressivemedia.skeleton.api.UpgradeWorldInstanceStart;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.button.Spinner;
import normal.dk.progressivemedia.skeleton.skin.Building;
import normal.dk.progressivemedia.skeleton.entity.Decoration;
import normal.dk.progressivemedia.skeleton.entity.Entity;
import normal.dk.progressivemedia.skeleton.entity.Fountain;
import normal.dk.progressivemedia.skeleton.entity.Ride;
import normal.dk.progressivemedia.skeleton.entity.RideItem;
import normal.dk.progressivemedia.skeleton.gamemap.CameraRig;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.ProjectileSpawner;
import normal.dk.progressivemedia.skeleton.gamemap.QuestManager;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.d.cache.ParkManager;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.effects.SpriteInfo;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;
import normal.dk.progressivemedia.skeleton.script.ScriptQueue;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.MutableInt;
import normal.dk.progressivemedia.skeleton.util.Point2;

public class RideBase extends Building {

	/**
	 * Ride currently in focus mode. `startFocusMode` sets it and `exitFocusMode` clears it; being
	 * static, it holds at most one ride.
	 */
	public static RideBase selected = null;
	/**
	 * Colour modifier over the focused ride's body. `update` pulses its colour each frame in
	 * states 20 and 21, and `exitFocusMode` releases it.
	 */
	private static MaterialModifier highlight = null;
		
	/**
	 * On-screen button for the current prompt or move step. Its `updateTree` result is the "slot"
	 * value the state handlers act on, and it is disposed once its fade finishes.
	 */
	protected AnimatedButton button;
	public int kind;
	public int itemIndex;
	public int units;
	public int rewards;
	public int costs;
	public int bonus;
	/**
	 * Nurture presses made in the current cycle. While it is below `ride.lastIndex` the timer
	 * leads to the nurture prompt (17), otherwise to the collect prompt (18).
	 */
	public int counter;
	/**
	 * Length of one nurture step: `boardCount` seconds split into `lastIndex + 1` steps. Example:
	 * `boardCount` 600 and `lastIndex` 2 give 600 * 1000 / 3 = 200000 ms.
	 */
	public int durationMs;
	/**
	 * Time left in the current step. `tickState` lowers it only while `built` is false, and it is
	 * rearmed to `durationMs` on expiry, nurture, collect and construction.
	 */
	public int remainingMs;
	/**
	 * Sound handles, -1 when none has been started; checked so a new sound is not started while
	 * the previous one is in state 0, 3 or 4.
	 */
	public int pendingSound;
	public int ambientSound;
	/**
	 * Timer and step index of the three-step sequence run in state 19. `applyState(19)` zeroes
	 * both.
	 */
	protected int phaseTimer;
	protected int phase;
	/**
	 * `overlay` is linked to the ride sprite and sits at a position relative to it.
	 * `overlayHandle` is placed at the sprite's world position and is not linked.
	 */
	protected Actor overlay;
	protected Actor overlayHandle;
	/**
	 * Offset from the touch point to the sprite at drag start, so the sprite keeps its grip point
	 * instead of jumping under the finger.
	 */
	private Vector3 dragOffset;
	/**
	 * `moveStart` and `moveEnd` are blended by `moveT` (0 to 1) while `moving` is set, giving a
	 * slide of 500 ms of active time.
	 */
	private Vector3 moveEnd;
	private Vector3 moveStart;
	private float moveT;
	private boolean moving;
	/**
	 * Ride occupying the slot this ride was dropped onto. It slides into this ride's footprint
	 * and, if confirmed, swaps slots with it.
	 */
	private RideBase partner;
	/**
	 * State to return to after focus mode or a move-back slide. -1 means none, and `exitFocusMode`
	 * then falls back to state 4.
	 */
	private int savedState;
	/**
	 * Slot id of the nearest matching slot found on the last drop. The slot 3 "move" action uses
	 * it as the destination.
	 */
	private int pendingSlot;
	/**
	 * One entry per `ride.speeds` value. An entry stays null when the model has no node for that
	 * index.
	 */
	private MaterialModifier[] modifiers;
	
	/**
	 * World units per tile. The same 32 appears as a literal in every tile-to-world conversion
	 * below.
	 */
	public static int getTileSize() {
		return 32;
	}
	
	/**
	 * -1 marks "none" for the kind, item index, sound handles, saved state and pending slot.
	 */
	public RideBase() {
		kind = -1;
		itemIndex = -1;
		units = 0;
		rewards = 0;
		costs = 0;
		bonus = 0;
		counter = 0;
		durationMs = 0;
		remainingMs = 0;
		pendingSound = -1;
		ambientSound = -1;
		phaseTimer = 0;
		phase = 0;
		dragOffset = new Vector3();
		moveEnd = new Vector3();
		moveStart = new Vector3();
		moveT = 0.0F;
		moving = false;
		partner = null;
		savedState = -1;
		pendingSlot = -1;
		modifiers = null;
	}
	
	/**
	 * Offset of the entrance tile from the footprint's top-left tile, read from the ride config's
	 * stats.
	 */
	private Point2 getFootprint() {
		return ((Ride)config).stats;
	}
	
	/**
	 * Walks the node tree recursively. Each child whose type matches the hashed "FFTransformNode"
	 * gets a modifier with its offset zeroed. The walk does not descend into such nodes, only into
	 * other children.
	 */
	public static void applyModifiers(SceneNode node) {
		int childCount = node.getChildCount();
		for (int i = 0; i < childCount; i++) {
			SceneNode child = node.getChild(i);
			if (child.getType() == BundleReader.crc16("FFTransformNode")) {
				MaterialModifier mod = new MaterialModifier(null);
				mod.absorb(child);
				mod.setOffset(0.0F, 0.0F);
			} else {
				applyModifiers(child);
			}
		}
	}
	
	/**
	 * Marks each cell of the `scale` by `multiplier` footprint, starting at (`tileX`, `tileY`), as
	 * this ride, then rebuilds both overlays and tries roads at the entrance. `config` must be
	 * set, because `getLocation` returns null without it.
	 */
	private void refreshFootprint() {
		Point2 size = getLocation();
		for (int dx = 0; dx < size.x; dx++) {
			for (int dy = 0; dy < size.y; dy++) {
				GameMap.addObject(tileX + dx, tileY + dy, this);
			}
		}
		rebuildOverlay(stage);
		rebuildOverlayHandle();
		GameMap.tryBuildRoads((int)getTilePosition().x, (int)getTilePosition().y);
	}
	
	/**
	 * Prefers the construction timer's sprite id, then the button's base frame, and only then the
	 * inherited value.
	 */
	@Override
	public final int getProgress() {
		return constructionTimer != null ? constructionTimer.getSpriteId()
				: button != null ? button.getBaseFrame() : super.getProgress();
	}

	/**
	 * Shows a countdown only while unbuilt, with the timer partly run (above zero and not at full
	 * length) and steps longer than a minute. `width` holds whole seconds, so 95500 ms shows 95.
	 * `height` 0, 1 or 2 picks the text: 0 while nurture steps remain, 2 for type 14, otherwise 1.
	 */
	@Override
	public final SpriteInfo getStatusInfo() {
		Ride ride = (Ride) config;
		if (!built && remainingMs > 0 && remainingMs != durationMs && durationMs > 60000) {
			SpriteInfo info = new SpriteInfo();
			info.width = Math.max(0, remainingMs / 1000);
			if (counter < ride.lastIndex) {
				info.name = GameUtils.replacePlaceholder(StringTable.getString(131072), StringTable.getString(ride.itemId));
				info.height = 0;
			} else if(this.accepts(14)) {
				info.name = GameUtils.replacePlaceholder(StringTable.getString(131074), StringTable.getString(ride.itemId));
				info.height = 2;
			} else {
				info.name = GameUtils.replacePlaceholder(StringTable.getString(131073), StringTable.getString(ride.itemId));
				info.height = 1;
			}
			return info;
		}
		return super.getStatusInfo();
	}
	
	/**
	 * With `remainingMs` at 0, the next `tickState` that passes its timer check expires at once
	 * and raises the next prompt.
	 */
	public final void resetTimer() {
		remainingMs = 0;
	}
	
	/**
	 * Returns the button slot pressed this frame, or the 0xFFFFFF sentinel when there is no button
	 * or the game is frozen. `update` passes it on as its own result.
	 */
	public int tickState() {
		// The countdown only runs while the inherited upgrading check holds with no base
		// `remainingTime`, and is paused while a prompt (17 or 18) is already showing.
		if (isUpgrading() && remainingTime == 0 && state != 17 && state != 18) {
			if (!built) {
				remainingMs -= GameMain.lastFrameDuration * GameConfig.scale;
			}
			// On expiry the timer is rearmed first, then the prompt is chosen. With `lastIndex` 2,
			// counters 0 and 1 lead to 17 and counter 2 leads to 18.
			if (remainingMs <= 0) {
				remainingMs = durationMs;
				Ride ride = (Ride) config;
				if (counter < ride.lastIndex) {
					requestState(17);
				} else {
					requestState(18);
				}
			}
		}
		int slot = 0xFFFFFF;
		if (button != null && !normal.dk.progressivemedia.skeleton.flow.GameConfig.frozen) {
			slot = button.updateTree();
			// Fading buttons are disposed here once done, since `clearButton` only starts the
			// fade.
			if (button.isFadeDone()) {
				button.dispose();
				button = null;
			}
		}
		switch (state) {
		default:
			break;
		case 17:
			// Slot 0 comes from the nurture button built in `applyState(17)` and is acted on only
			// in game modes 1 or 20.
			if (slot == 0 && (normal.dk.progressivemedia.skeleton.flow.GameConfig.getMode() == 1 || normal.dk.progressivemedia.skeleton.flow.GameConfig.getMode() == 20)) {
				if (tryNurture()) {
					break;
				}
			}
			break;
		case 18:
			// Slot 1 comes from the button built by `showSkipButton` for state 18 and collects the
			// reward.
			if (slot == 1 && (normal.dk.progressivemedia.skeleton.flow.GameConfig.getMode() == 1 || normal.dk.progressivemedia.skeleton.flow.GameConfig.getMode() == 20)) {
				collect(false);
				break;
			}
			break;
		case 19:
			// Three timed steps. After 1000 ms a burst is spawned and the timer resets; after 50
			// more ms the overlay is rebuilt for the current stage. The timer is not reset at that
			// point, so state 4 follows about 3000 ms after the burst rather than after the
			// rebuild.
			phaseTimer += (int) GameMain.activeDelta;
			if (phase == 0 && phaseTimer > 1000) {
				phase++;
				phaseTimer = 0;
				// The overlay position is relative to the linked sprite, so the sprite position is
				// added to get a world point, which is then raised 16 units.
				Vector3 pos = new Vector3(overlay.getPosition());
				pos.add(sprite.getPosition());
				pos.y -= 16.0F;
				pos.z += 0.0F;
				ProjectileSpawner.spawnBurst(pos, 0, 4, 0, 15, 25, true);
			} else if (phase == 1 && phaseTimer > 50) {
				rebuildOverlay(stage);
				phase++;
			} else if (phase == 2 && phaseTimer > 3000) {
				requestState(4);
			}
		}
		return slot;
	}
	
	/**
	 * Called from `tickState` when slot 0 is pressed in state 17. Returns true only when the
	 * nurture went through; on a cash shortfall the ride stays in state 17.
	 */
	public final boolean tryNurture() {
		boolean success = false;
		// Nurture needs restockCost cash when restockCost is positive. If short, the popup shows the
		// amount still missing and the button is disabled. Otherwise counter advances toward
		// lastIndex and the timer restarts.
		if (GameConfig.restockCost > 0 && GameProgress.getCash(true) < GameConfig.restockCost) {
			// Example: `restockCost` 50 and cash 20 pass a `MutableInt` of 30 to the popup.
			PopupManager.createShortButtonPopup(
					GameUtils.replacePlaceholder(
							StringTable.getString(1638406),
							"$" + GameConfig.restockCost),
					StringTable.getString(1638404), new MutableInt(
							GameConfig.restockCost - GameProgress.getCash(true)), 0, true, 85
			);
			button.setActive(false);
		} else {
			GameProgress.awardCash(-GameConfig.restockCost, false);
			++counter;
			remainingMs = durationMs;
			// The button is faded, then state 4 is requested. Leaving state 17 makes `applyState`
			// dispose the button straight away.
			clearButton();
			QuestManager.onResume();
			requestState(4);
			// The server is told the nurture, with the current multiplier plus 1 as its factor.
			TaskQueue.getSession().completeNurture(getId(), GameProgress.bonusMultiplier + 1.0F,
					StringTable.getString(config.itemId));
			Vector3 pos = sprite.getPosition();
			if (GameConfig.restockRewardXp > 0) {
				// The second argument is capped at `GameConfig.maxLevel` while the fourth passes
				// the full reward amount.
				ProjectileSpawner.spawn(pos, Math.min(GameConfig.restockRewardXp, GameConfig.maxLevel), 1, GameConfig.restockRewardXp);
				PMiPSP.EventXPGained(GameConfig.restockRewardXp, "Nurtured " + StringTable.getString(config.itemId),
						GameProgress.getLevel());
			}
			if (GameConfig.restockRewardCash > 0) {
				ProjectileSpawner.spawn(pos, Math.min(GameConfig.restockRewardCash, GameConfig.maxLevel), 2, GameConfig.restockRewardCash);
				PMiPSP.EventEarnedFreeCredits(GameConfig.restockRewardCash, "Nurtured " + StringTable.getString(config.itemId));
			}
			success = true;
		}
		return success;
	}
	
	/**
	 * Entrance tile: the footprint's top-left tile plus the config's stats offset. Roads and
	 * `onEvent` match against it.
	 */
	public final Point2 getTilePosition() {
		return new Point2(tileX + getFootprint().x, tileY + getFootprint().y);
	}
	
	public final int getQueueLength() {
		return ((Ride)config).queueLength;
	}
	
	/**
	 * The slot width picks the track column: 16 gives 2, 6 gives 1, anything else 0. The slot's
	 * base frame picks the themed table; any other frame, including 0 and 10, uses the A table.
	 */
	public final void rebuildOverlayHandle() {
		int trackType = 0;
		Creature slot = GameMap.getRideSlotById(queueId);
		switch (slot.getWidth()) {
		case 16:
			trackType = 2;
			break;
		case 6:
			trackType = 1;
			break;
		}
		int spriteId;
		switch (slot.getBaseFrame()) {
		default:
			spriteId = GameMap.themeSlotCornerIdsA[trackType];
			break;
		case 1:
			spriteId = GameMap.themeSlotCornerIdsC[trackType];
			break;
		case 2:
			spriteId = GameMap.themeSlotCornerIdsD[trackType];
			break;
		case 3:
			spriteId = GameMap.themeSlotCornerIdsE[trackType];
			break;
		case 4:
			spriteId = GameMap.themeSlotCornerIdsF[trackType];
			break;
		case 5:
			spriteId = GameMap.themeSlotCornerIdsB[trackType];
			break;
		case 6:
			spriteId = GameMap.themeSlotCornerIdsG[trackType];
			break;
		case 7:
			spriteId = GameMap.themeSlotCornerIdsH[trackType];
			break;
		case 8:
			spriteId = GameMap.themeSlotCornerIdsI[trackType];
			break;
		case 9:
			spriteId = GameMap.themeSlotCornerIdsJ[trackType];
			break;
		case 11:
			spriteId = GameMap.themeSlotCornerIdsK[trackType];
			break;
		}
		// The old handle is detached and disposed before the new one is made, so repeated rebuilds
		// leave one handle in the scene.
		if (overlayHandle != null) {
			overlayHandle.detach();
			overlayHandle.dispose();
		}
		overlayHandle = new Actor();
		overlayHandle.playAnim(spriteId);
		// The handle is placed once at the sprite's current position and is not linked to it, so
		// `exitFocusMode` rebuilds it after a move.
		overlayHandle.setPositionVec(sprite.getPosition());
	}
	
	/**
	 * Outside an upgrade this only shows an error. Otherwise it costs `config.depth` super tickets
	 * and jumps straight to the collect prompt (18).
	 */
	public final void trySkip() {
		if (!isUpgrading()) {
			PopupManager.createErrorPopup(StringTable.getString(720901),
					StringTable.getString(720964), null, -1, 0, false);
		} else if (GameProgress.getSuperTickets(true) < config.depth) {
			// Example: `depth` 10 with 4 tickets passes a shortfall of 6.
			PopupManager.createButtonPopup(
					StringTable.getString(720949),
					StringTable.getString(720896),
					new MutableInt(config.depth - GameProgress.getSuperTickets(true)),
					0, true, 85
			);
		} else {
			SpriteLoader.playSound(124);
			// State 18 is requested before tickets are charged and the server is told.
			requestState(18);
			GameProgress.awardSuperTickets(-config.depth);
			PMiPSP.EventSpentPaidCredits(config.depth, "Skipped Profiteering",
					GameProgress.getLevel());
			TaskQueue.getSession().finishNurture(getId(), "");
		}
	}
	
	/**
	 * Builds the collect prompt button. The second argument to `setColorAt` matches the slot value
	 * (1) that `tickState` checks in state 18.
	 */
	public void showSkipButton() {
		ScriptQueue.addWithParam(-10694, getId());
		button = new AnimatedButton(false, null, 212, 210, 210, 210, 0, 0);
		button.setPosition(getSpritePoint());
		button.setColorAt(1, 1, 82);
	}
	
	/**
	 * Only starts the fade. `tickState` or `update` disposes the button once `isFadeDone` reports
	 * true.
	 */
	public final void clearButton() {
		if (button != null) {
			button.fadeOut();
		}
	}
	
	/**
	 * These three give the gain from the current stage to the next in each per-stage table, and 0
	 * at stage 3. Example: `queueIds` {10,15,25,40} at stage 1 gives 25 - 15 = 10.
	 */
	public final int unitsDelta() {
		Ride ride = (Ride)config;
		return stage < 3 ? ride.queueIds[stage + 1] - ride.queueIds[stage] : 0;
	}
	
	public final int rewardsDelta() {
		Ride ride = (Ride)config;
		return stage < 3 ? ride.waitTimes[stage + 1] - ride.waitTimes[stage] : 0;
	}
	
	public final int costsDelta() {
		Ride ride = (Ride)config;
		return stage < 3 ? ride.guestCounts[stage + 1] - ride.guestCounts[stage] : 0;
	}
	
	/**
	 * Adds a normal spinner transition to the button if one exists.
	 */
	public final void setSpinner() {
		if (button != null) {
			button.createTransitionOnce(Spinner.TYPE_NORMAL);
		}
	}
	
	public final void stopConstructionTimer() {
		if (constructionTimer != null) {
			constructionTimer.resetSprite();
		}
	}
	
	/**
	 * Plays a random ambient sound from `slotIndexes`, positioned on the mesh, but only when the
	 * ride is visible and the previous ambient sound is not in state 0, 3 or 4. Entries of -1 in
	 * the list mean no sound.
	 */
	public final void tryStartAmbient() {
		Ride ride = (Ride)config;
		if (ride.slotIndexes.length > 0 && SpriteLoader.isVisible(sprite.getPosition())) {
			if (ambientSound != -1) {
				int state = AudioManager.getState(ambientSound);
				if (state == 4 || state == 3 || state == 0) {
					return;
				}
			}
			int sIdx = GameUtils.randomRange(0, ride.slotIndexes.length - 1);
			if (ride.slotIndexes[sIdx] != -1) {
				sprite.getPosition();
				ambientSound = SpriteLoader.playSoundFrom(false, ride.slotIndexes[sIdx], sprite.mesh);
			}
		}
	}
	
	/**
	 * Saves the current state before entering 20, so `exitFocusMode` can restore it.
	 */
	public final void startFocusMode() {
		setFocused(true);
		RideBase.selected = this;
		highlight = new MaterialModifier(null);
		highlight.absorb(sprite.body);
		// The highlight starts from a fixed colour; `update` replaces it each frame with the
		// pulsing colour.
		highlight.setLayer(0xFFFFFF00);
		savedState = getState();
		requestState(20);
	}
	
	/**
	 * Tears down the overlays, the road link at the entrance and the sprite, and stops the ambient
	 * sound, before the inherited reset. The road clear needs `config` for the entrance tile.
	 */
	@Override
	public void reset() {
		if (overlayHandle != null) {
			overlayHandle.detach();
			overlayHandle.dispose();
			overlayHandle = null;
		}
		if (overlay != null) {
			overlay.detach();
			overlay.dispose();
			overlay = null;
		}
		GameMap.clearRoadConnection((int)getTilePosition().x, (int)getTilePosition().y);
		if (sprite != null) {
			sprite.detach();
			sprite.dispose();
			sprite = null;
		}
		if (ambientSound != -1) {
			AudioManager.stop(ambientSound);
			ambientSound = -1;
		}
		super.reset();
	}
	
	/**
	 * With `restore` set, the saved kind, index, stats and state are kept. The step length and UV
	 * modifiers are set up in both cases.
	 */
	public void init(Ride rideData, int tileX, int tileY, boolean restore) {
		super.init(rideData.scale, rideData.multiplier, tileX, tileY, rideData.typeCode, false);
		config = rideData;
		button = null;
		durationMs = rideData.boardCount * 1000 / (rideData.lastIndex + 1);
		if (!restore) {
			kind = rideData.getType();
			itemIndex = ParkManager.indexOfItem(kind, rideData);
			units = rideData.queueIds[0];
			rewards = rideData.waitTimes[0];
			costs = rideData.guestCounts[0];
			bonus = rideData.queued;
			state = 0;
		}
		// The node for index i is looked up through `Actor.uvAnimIds[i]`, so that table must have
		// at least as many entries as `speeds`.
		if (rideData.speeds != null && rideData.speeds.length != 0) {
			modifiers = new MaterialModifier[rideData.speeds.length];
			for (int i = 0; i < rideData.speeds.length; i++) {
				SceneNode node = sprite.body.findNodeById(Actor.uvAnimIds[i]);
				if (node != null) {
					modifiers[i] = new MaterialModifier(null);
					modifiers[i].absorb(node);
					modifiers[i].setOffset(0.0F, 0.0F);
					applyModifiers(node);
				}
			}
		}
	}
	
	public void applyDecoration(Decoration dec, int idx) {
		
	}
	
	/**
	 * Rebuilds a ride from saved world data. It derives `kind` from the types accepted, binds the
	 * saved slot, centres the ride on it, restores the nurture progress and registers the
	 * footprint last.
	 */
	@Override
	public void load(WorldInstance build) {
		if (accepts(RideBuilding.getStaticTypeId())) {
			kind = 1;
		} else if (accepts(ShopBuilding.getBuildingType())) {
			kind = 2;
		} else {
			kind = 4;
		}
		Ride ride = (Ride)ParkManager.itemByKey(build.entityId);
		config = ride;
		queueId = build.slotId;
		Creature slot = GameMap.getRideSlotById(queueId);
		slot.enterCell(this);
		sprite = new Actor();
		sprite.playAnim(config.typeCode);
		Point2 slotPos = slot.getTilePos();
		if (slotPos != null) {
			tileX = (int)slotPos.x;
			tileY = (int)slotPos.y;
			Point2 size = getLocation();
			// The footprint is centred on the slot tile. Example: slot (10,8) with a 3x2 footprint
			// gives top-left (10 - 1, 8 - 1) = (9,7).
			setTile((int)slotPos.x - ((int)size.x >> 1), (int)slotPos.y - ((int)size.y >> 1));
			// World coordinates of the footprint centre at 32 units per tile, with y negated.
			float wx = tileX * 32 + ((int)size.x * 32 >> 1);
			float wy = -(tileY * 32 + ((int)size.y * 32 >> 1));
			moveSprite(wx, wy, 0.1F);
		}
		// Sprites with object state 1 or 2 are left out of the scene.
		if (build.objectState != 1 && build.objectState != 2) {
			sprite.attachTo(normal.dk.progressivemedia.skeleton.flow.GameConfig.rootNode);
		}
		counter = build.nurtureClicks;
		durationMs = ride.boardCount * 1000 / (ride.lastIndex + 1);
		// Saved nurture time is in seconds. It is converted to ms and clamped so a negative value
		// becomes 0.
		remainingMs = Math.max(0, (int)build.nurtureTime * 1000);
		if (ride.speeds != null && ride.speeds.length != 0) {
			modifiers = new MaterialModifier[ride.speeds.length];
			for (int i = 0; i < ride.speeds.length; i++) {
				SceneNode node = sprite.body.findNodeById(Actor.uvAnimIds[i]);
				if (node != null) {
					modifiers[i] = new MaterialModifier(null);
					modifiers[i].absorb(node);
					modifiers[i].setOffset(0.0F, 0.0F);
					applyModifiers(node);
				}
			}
		}
		itemIndex = ParkManager.indexOfItem(kind, ride);
		super.load(build);
		// Runs after the tile position, config and base load are set, because it reads all of
		// them.
		refreshFootprint();
	}
	
	@Override
	public boolean accepts(int type) {
		// 32 is also what `getTypeId` returns for this class.
		return type == 32 || super.accepts(type);
	}
	
	@Override
	public final boolean onEvent(int bitIndex, int x, int y, int lane, PipeTile tile) {
		if (tile.isFixed()) {
			if (x == (int)getTilePosition().x) {
				if (y == (int)getTilePosition().y) {
					if (GameMap.connectionBits[bitIndex] == getQueueLength()) {
						tile.addConnections(GameMap.connectionBits[bitIndex] << config.getSubtype());
						return true;
					}
				}
			}
		}
		return false;
	}
	
	@Override
	public int getTypeId() {
		return 32;
	}
	
	/**
	 * Scales by 1 plus the bonus multiplier and truncates. Example: 40 units with multiplier 0.25
	 * gives 50.
	 */
	public final int getScaledUnits(boolean scale) {
		return (int)((scale ? 1.0F + GameProgress.bonusMultiplier : 1.0F) * units);
	}
	
	/**
	 * Pays the scaled units plus the current stage's XP and paid credits, then resets the cycle.
	 * The counter goes back to 0, the timer is rearmed and state 4 follows. The local `units`
	 * shadows the field.
	 */
	public void collect(boolean quiet) {
		int units = getScaledUnits(true);
		clearButton();
		Vector3 spawnPos = sprite.getPosition();
		Ride ride = (Ride) config;
		ProjectileSpawner.spawn(spawnPos, 5, 2, units);
		ProjectileSpawner.spawn(spawnPos, Math.min(5, ride.waitTimes[stage]), 1,
				ride.waitTimes[stage]);
		ProjectileSpawner.spawn(spawnPos, Math.min(5, ride.guestCounts[stage]), 3,
				ride.guestCounts[stage]);
		PMiPSP.EventEarnedFreeCredits(units,
				"Collect from " + StringTable.getString(ride.itemId));
		PMiPSP.EventXPGained(ride.waitTimes[stage],
				"Collect from " + StringTable.getString(ride.itemId),
				GameProgress.getLevel());
		PMiPSP.EventEarnedPaidCredits(ride.guestCounts[stage],
				"Collect from " + StringTable.getString(ride.itemId));
		counter = 0;
		remainingMs = durationMs;
		QuestManager.onRestart();
		requestState(4);
		TaskQueue.getSession().completeNurture(getId(),
				GameProgress.bonusMultiplier + 1.0F, StringTable.getString(ride.itemId));
	}
	
	/**
	 * `state` still holds the state being left, so the first switch cleans up after 17 or 18. The
	 * second switch prepares `newState` before the inherited `applyState` runs.
	 */
	@Override
	protected void applyState(int newState) {
		switch (state) {
		default:
			break;
		case 17:
		case 18:
			if (button != null) {
				button.dispose();
				button = null;
			}
			break;
		}
		switch (newState) {
		default:
			break;
		case 5:
			setFocused(false);
			break;
		case 6:
			setFocused(true);
			break;
		case 17:
			ScriptQueue.addWithParam(386, getId());
			// The second argument to `setColorAt` matches slot 0, which `tickState` checks in
			// state 17.
			button = new AnimatedButton(false, null, 214, 210, 210, 210, 0, 0);
			button.setPosition(getSpritePoint());
			button.setColorAt(1, 0, 82);
			break;
		case 18:
			showSkipButton();
			break;
		case 19:
			phase = 0;
			phaseTimer = 0;
			Vector3 pos = new Vector3(sprite.getPosition().x + overlay.getPosition().x,
					sprite.getPosition().y + overlay.getPosition().y,
					sprite.getPosition().z + overlay.getPosition().z);
			// The camera zooms in only for stage 1, with one of two variants chosen by whether the
			// zoom distance is exactly 900.
			if (stage == 1) {
				if (CameraRig.zoomDistance == 900.0F) {
					normal.dk.progressivemedia.skeleton.flow.GameConfig.cameraRig.enterLevel(pos, 390, 30, true);
				} else {
					normal.dk.progressivemedia.skeleton.flow.GameConfig.cameraRig.enterLevel(pos, 391, 31, true);
				}
			}
			break;
		case 20:
			// A drop after dragging (21 to 20) searches for the nearest slot that is alive or is
			// this ride's own, and whose width equals the footprint width.
			if (state == 21) {
				// Find the nearest slot of matching width to drop the ride into.
				Vector3 anchor = sprite.getPosition();
				Vector3 diff = new Vector3();
				int bestSlot = -1;
				float bestDist = Float.MAX_VALUE;
				Creature[] rideSlots = GameMap.rideSlots;
				for (int i = 0; i < rideSlots.length; ++i) {
					Creature slot = rideSlots[i];
					if (slot.isAlive() || slot.getStartState() == queueId) {
						Point2 size = getLocation();
						if (slot.getWidth() == (int)size.x) {
							diff.copyFrom(slot.getWorldPos());
							diff.subtract(anchor);
							// Squared distances avoid a square root. 262144 is 512², so the ride
							// snaps when within 512 world units (16 tiles).
							float dist = diff.lengthSquared();
							if (dist < bestDist) {
								bestDist = dist;
								bestSlot = i;
							}
						}
					}
				}
				Territory onLand = GameMap.getThemeSlotAtPoint(anchor);
				// If the anchor is not over a fully built theme slot, the ride snaps to the
				// nearest slot whatever the distance.
				boolean offPath = onLand == null || !onLand.isFullyBuilt();
				if (bestSlot != -1) {
					Creature slot = GameMap.rideSlots[bestSlot];
					// Recorded even when the ride is too far to snap, so the move action still has
					// a destination.
					pendingSlot = slot.getStartState();
					if (bestDist < 262144.0F || slot.getStartState() == queueId || offPath) {
						Vector3 dest = slot.getWorldPos();
						moveStart.copyFrom(sprite.getPosition());
						moveEnd.copyFrom(dest);
						normal.dk.progressivemedia.skeleton.flow.GameConfig.cameraRig.zoomTo(dest.x, dest.y, dest.z, CameraRig.zoomDistance, false);
						moveT = 0.0F;
						moving = true;
						// An occupied target slot makes its ride the partner. The partner slides
						// toward this ride's current footprint centre; example: `tileX` 4 with
						// width 2 gives x = 128 + 32 = 160.
						if (slot.isIdle() && slot.getCell() != this) {
							RideBase there = (RideBase) slot.getCell();
							Vector3 there_pos = slot.getWorldPos();
							there.moveStart.copyFrom(there.sprite.getPosition());
							Point2 size = getLocation();
							Vector3 end = there.moveEnd;
							end.set(tileX * 32 + ((int)size.x * 32 >> 1),
									-(float) (((int)size.y * 32 >> 1) + tileY * 32), 0.1F);
							partner = there;
							// A partner already sliding back (22) keeps its earlier saved state.
							if (partner.getState() != 22) {
								((RideBase)partner).savedState = partner.getState();
							}
						}
					}
				}
			}
			AudioManager.stop(pendingSound);
			break;
		case 22:
			setFocused(true);
			break;
		}
		super.applyState(newState);
	}
	
	/**
	 * Empty hook; subclasses override it to react to focus changes.
	 */
	public void setFocused(boolean focus) {
		
	}
	
	/**
	 * Charges cash and super tickets for the purchase unless a voucher covers it. It then
	 * registers the footprint, puts the ride in state 1 and sends a StartBuild job carrying the
	 * voucher flag.
	 */
	@Override
	public void enqueue() {
		super.enqueue();
		boolean hasPaid = config.hasVouchers();
		if (!hasPaid) {
			if (config.getBlocked() > 0) {
				GameProgress.awardCash(-config.getBlocked(), false);
				PMiPSP.EventSpentFreeCredits(config.getBlocked(),
						"Bought " + StringTable.getString(config.itemId),
						GameProgress.getLevel());
			}
			if (config.getAvailable() > 0) {
				GameProgress.awardSuperTickets(-config.getAvailable());
				PMiPSP.EventSpentPaidCredits(config.getAvailable(),
						"Bought " + StringTable.getString(config.itemId),
						GameProgress.getLevel());
			}
		} else {
			config.useVoucher();
		}
		refreshFootprint();
		SpriteLoader.playSound(86);
		sprite.detach();
		requestState(1);
		MayhemClient client = TaskQueue.getSession();
		String session = TaskQueue.getSessionState();
		int id = getId();
		int slotId = queueId;
		int typeId = getTypeId();
		String label = config.label;
		StringResult jobs = new StringResult();
		BuildStartJob job = new BuildStartJob(client, session, id, slotId, typeId, label, hasPaid, this);
		jobs.setCallback(job);
		TaskQueue.sendMessage("StartBuild", jobs, job);
	}
	
	@Override
	public final void reduceTime(int ms) {
		super.reduceTime(ms);
		if (!built) {
			remainingMs = Math.max(0, remainingMs - ms);
		}
	}
	
	@Override
	public final Point2 getLocation() {
		return config != null ? new Point2(config.scale, config.multiplier) : null;
	}
	
	/**
	 * With `exclusive` set, the sound plays positioned on the mesh, is tracked in `pendingSound`
	 * and needs the ride to be visible. Without it, the sound plays untracked whether or not the
	 * ride is visible.
	 */
	public final void triggerSound(boolean exclusive) {
		if (pendingSound != -1) {
			int state = AudioManager.getState(pendingSound);
			if (state == 4 || state == 3 || state == 0) {
				return;
			}
		}
		Ride ride = (Ride)config;
		if (ride.slotIds.length > 0 && (!exclusive || SpriteLoader.isVisible(sprite.getPosition()))) {
			int sIdx = GameUtils.randomRange(0, ride.slotIds.length - 1);
			if (ride.slotIds[sIdx] != -1) {
				if (exclusive) {
					sprite.getPosition();
					pendingSound = SpriteLoader.playSoundFrom(false, ride.slotIds[sIdx], sprite.mesh);
				} else {
					SpriteLoader.playSound(ride.slotIds[sIdx]);
				}
			}
		}
	}
	
	/**
	 * Puts the sprite on its bound slot's world position and restores the saved state or 4. It
	 * clears the selection and highlight and rebuilds both overlays. The partner then gets the
	 * same treatment with `snap` false, so only this ride moves the camera.
	 */
	public void exitFocusMode(boolean snap) {
		sprite.body.markDirty(true);
		Vector3 worldPos = GameMap.getRideSlotById(queueId).getWorldPos();
		moveSprite(worldPos.x, worldPos.y, worldPos.z);
		if (snap) {
			normal.dk.progressivemedia.skeleton.flow.GameConfig.cameraRig.zoomTo(worldPos.x, worldPos.y, worldPos.z, CameraRig.zoomDistance, false);
		}
		if (getState() == 20 && button != null) {
			button.dispose();
			button = null;
		}
		if (savedState == -1) {
			requestState(4);
		} else {
			requestState(savedState);
			savedState = -1;
		}
		RideBase.selected = null;
		if (highlight != null) {
			highlight.release();
			highlight = null;
		}
		MenuScreen.switchPage(0, -1);
		rebuildOverlay(stage);
		rebuildOverlayHandle();
		// A sprite that has a parent is moved under the root node.
		if (sprite.getParent() != null) {
			sprite.detach();
			sprite.attachTo(normal.dk.progressivemedia.skeleton.flow.GameConfig.rootNode);
		}
		moving = false;
		if (partner != null) {
			partner.exitFocusMode(false);
			partner = null;
		}
	}
	
	@Override
	public final boolean canUpgrade() {
		boolean success = false;
		if (isLocked()) {
			Ride ride = (Ride)config;
			if (ride.exitCount <= GameProgress.getCash(true)) {
				GameProgress.awardCash(-ride.exitCount, false);
				PMiPSP.EventSpentFreeCredits(ride.exitCount,
						"Upgrade " + StringTable.getString(ride.itemId),
						GameProgress.getLevel());
				startConstruction();
				GameConfig.inputConsumed = true;
				MayhemClient client = TaskQueue.getSession();
				String session = TaskQueue.getSessionState();
				int id = getId();
				StringResult jobs = new StringResult();
				UpgradeWorldInstanceStart job = new UpgradeWorldInstanceStart(client, session, id);
				jobs.setCallback(job);
				TaskQueue.sendMessage("StartUpgrade", jobs, job);
				success = true;
			} else {
				PopupManager.createShortButtonPopup(StringTable.getString(1441795),
						StringTable.getString(1441794),
						new MutableInt(ride.exitCount - GameProgress.getCash(true)),
						0, true, 85);
			}
		} else {
			PopupManager.createErrorPopup(StringTable.getString(720902),
					StringTable.getString(720964), null, -1, 0, false);
		}
		return success;
	}
	
	@Override
	protected void cancel() {
		Ride ride = (Ride) config;
		bonus += ride.riding;
		units = ride.queueIds[stage + 1];
		rewards = ride.waitTimes[stage + 1];
		costs = ride.guestCounts[stage + 1];
		requestState(19);
		MayhemClient client = TaskQueue.getSession();
		String session = TaskQueue.getSessionState();
		int id = getId();
		StringResult jobs = new StringResult();
		UpgradeCompleteRequest job = new UpgradeCompleteRequest(client, session, id);
		jobs.setCallback(job);
		TaskQueue.sendMessage("CompleteUpgrade", jobs, job);
		MenuScreen.updateScoreRatio();
		super.cancel();
	}
	
	@Override
	protected void finishConstruction() {
		if (accepts(RideBuilding.getStaticTypeId())) {
			QuestManager.notifyEventA((RideItem)config);
		} else if (accepts(ShopBuilding.getBuildingType())) {
			QuestManager.notifyEventC((Fountain)config);
		}
		remainingMs = durationMs;
		counter = 0;
		Ride ride = (Ride) config;
		int units = getScaledUnits(false);
		int rewards = ride.waitTimes[stage];
		int costs = ride.guestCounts[stage];
		Vector3 spawnPos = sprite.getPosition();
		ProjectileSpawner.spawn(spawnPos, 5, 2, Math.abs(units));
		ProjectileSpawner.spawn(spawnPos, Math.min(5, rewards), 1, rewards);
		ProjectileSpawner.spawn(spawnPos, Math.min(5, costs), 3, costs);
		PMiPSP.EventEarnedFreeCredits(units,
				StringTable.getString(config.itemId) + " Built");
		PMiPSP.EventXPGained(rewards,
				"Built " + StringTable.getString(config.itemId),
				GameProgress.getLevel());
		PMiPSP.EventEarnedPaidCredits(costs,
				StringTable.getString(config.itemId) + " Built");
		MayhemClient client = TaskQueue.getSession();
		String session = TaskQueue.getSessionState();
		int id = getId();
		StringResult jobs = new StringResult();
		BuildCompleteRequest job = new BuildCompleteRequest(client, session, id);
		jobs.setCallback(job);
		TaskQueue.sendMessage("CompleteBuild", jobs, job);
		super.finishConstruction();
	}
	
	@Override
	public void refreshView() {
		MayhemClient client = TaskQueue.getSession();
		String session = TaskQueue.getSessionState();
		int id = getId();
		StringResult jobs = new StringResult();
		SellJob job = new SellJob(client, session, id);
		jobs.setCallback(job);
		TaskQueue.sendMessage("SellAttraction", jobs, job);
		super.refreshView();
	}
	
	/**
	 * `level` indexes the side table picked by the slot's base frame. Example: stats (1,0) with a
	 * 3x2 footprint gives x = 32 - 48 + 16 = 0 and y = -(0 - 32 + 16) = 16.
	 */
	public void rebuildOverlay(int level) {
		if (overlay != null) {
			overlay.detach();
			overlay.dispose();
		}
		int spriteId;
		switch (GameMap.getRideSlotById(queueId).getBaseFrame()) {
		default:
			spriteId = GameMap.themeSlotSideIdsA[level];
			break;
		case 1:
			spriteId = GameMap.themeSlotSideIdsC[level];
			break;
		case 2:
			spriteId = GameMap.themeSlotSideIdsD[level];
			break;
		case 3:
			spriteId = GameMap.themeSlotSideIdsE[level];
			break;
		case 4:
			spriteId = GameMap.themeSlotSideIdsF[level];
			break;
		case 5:
			spriteId = GameMap.themeSlotSideIdsB[level];
			break;
		case 6:
			spriteId = GameMap.themeSlotSideIdsG[level];
			break;
		case 7:
			spriteId = GameMap.themeSlotSideIdsH[level];
			break;
		case 8:
			spriteId = GameMap.themeSlotSideIdsI[level];
			break;
		case 9:
			spriteId = GameMap.themeSlotSideIdsJ[level];
			break;
		case 11:
			spriteId = GameMap.themeSlotSideIdsK[level];
			break;
		}
		overlay = new Actor();
		overlay.play(spriteId, true);
		overlay.linkTo(sprite);
		Point2 size = getLocation();
		overlay.setPosition((int)getFootprint().x * 32 - size.x * 32.0F / 2.0F + 16.0F,
				-((int)getFootprint().y * 32 - size.y * 32.0F / 2.0F + 16.0F), 0.1F);
	}
	
	@Override
	public final boolean skipUpgrade() {
		boolean success;
		if (super.skipUpgrade()) {
			requestState(19);
			GameLog.log(new LogEntry(1L, "Skip upgrade"));
			success = true;
		} else {
			success = false;
		}
		return success;
	}
	
	@Override
	public int update() {
		int result = super.update();
		// Type code 494 scrolls only while its sprite layer animation plays.
		if (modifiers != null && (config.typeCode != 494 || sprite.getLayer() != null && sprite.getLayer().isPlaying())) {
			Ride ride = (Ride)config;
			for (int i = 0; i < modifiers.length; ++i) {
				// A part the ride's model lacks has no modifier.
				if (modifiers[i] == null) {
					continue;
				}
				// Offsets fall by speed times seconds and wrap into [0,1]. Example: 0.1 - 0.05 s *
				// 4 = -0.1, which wraps to 0.9.
				float dx = modifiers[i].offsetX - GameMain.frameDelta / 1000.0F * ride.speeds[i];
				float dy = modifiers[i].offsetY - GameMain.frameDelta / 1000.0F * ride.speedFactors[i];
				if (dx > 1.0F) {
					dx -= 1.0F;
				}
				if (dy > 1.0F) {
					dy -= 1.0F;
				}
				if (dx < 0.0F) {
					dx += 1.0F;
				}
				if (dy < 0.0F) {
					dy += 1.0F;
				}
				modifiers[i].setOffset(dx, dy);
			}
		}
		// A partner sent back slides over 500 ms of active time, then returns to its saved state.
		if (state == 22) {
			sprite.body.markDirty(true);
			moveT += GameMain.activeDelta / 500.0F;
			moveT = Math.min(moveT, 1.0F);
			Vector3 pos = new Vector3(sprite.getPosition());
			Vector3 interp = Vector3.interpolate(moveStart, moveEnd, moveT);
			moveSprite(interp.x, interp.y, 10.0F);
			if (moveT >= 1.0F) {
				moving = false;
				moveT = 0.0F;
				requestState(savedState);
				savedState = -1;
			}
		} else if (state == 20 || state == 21) {
			// Sentinel meaning no button input. Only this value lets a touch start a drag in state
			// 20.
			int slot = 0xFFFFFE;
			if (button != null && !normal.dk.progressivemedia.skeleton.flow.GameConfig.frozen) {
				slot = button.updateTree();
				if (button.isFadeDone()) {
					button.dispose();
					button = null;
				}
			}
			// Slot 2 is the confirm button built when a partner exists, and slot 3 the one built
			// without.
			if (slot == 2) {
				// Swap places with the ride in the target slot.
				if (partner != null) {
					// Swap: slot ids are exchanged first. Both footprints are then cleared before
					// either is re-added, so neither ride's add lands on cells the other still
					// holds. Each ride's cells are cleared and re-added with its own footprint
					// size.
					int bak = queueId;
					int other = partner.queueId;
					partner.queueId = bak;
					queueId = other;
					int x1 = tileX;
					int y1 = tileY;
					int x2 = partner.tileX;
					int y2 = partner.tileY;
					Point2 size = getLocation();
					Point2 partnerSize = partner.getLocation();
					int x, y;
					for (x = 0; x < size.x; ++x) {
						for (y = 0; y < size.y; ++y) {
							GameMap.removeObjectAt(tileX + x, tileY + y, getTypeId(), false);
						}
					}
					for (x = 0; x < partnerSize.x; ++x) {
						for (y = 0; y < partnerSize.y; ++y) {
							GameMap.removeObjectAt(partner.tileX + x, partner.tileY + y, partner.getTypeId(), false);
						}
					}
					for (x = 0; x < partnerSize.x; ++x) {
						for (y = 0; y < partnerSize.y; ++y) {
							GameMap.addObject(x1 + x, y1 + y, partner);
						}
					}
					for (x = 0; x < size.x; ++x) {
						for (y = 0; y < size.y; ++y) {
							GameMap.addObject(x2 + x, y2 + y, this);
						}
					}
					// The map cells now hold the rides at their new places. Tile coordinates and
					// slot bindings are swapped to match, then the server is told.
					tileX = x2;
					tileY = y2;
					partner.tileX = x1;
					partner.tileY = y1;
					GameMap.getRideSlotById(other).setCell(this);
					GameMap.getRideSlotById(bak).setCell(partner);
					TaskQueue.getSession().moveAttraction(getId(), queueId);
				}
				button.dispose();
				button = null;
				// Leaves the focus game mode after either confirm.
				normal.dk.progressivemedia.skeleton.flow.GameConfig.popMode();
			} else if (slot == 3) {
				// Move into the chosen empty slot.
				int bak = queueId;
				int next = pendingSlot;
				// Dropping back on the ride's own slot changes nothing but closing the button.
				if (bak != next) {
					queueId = next;
					Point2 size = getLocation();
					int x, y;
					for (x = 0; x < size.x; ++x) {
						for (y = 0; y < size.y; ++y) {
							GameMap.removeObjectAt(tileX + x, tileY + y, getTypeId(), false);
						}
					}
					Creature newSlot = GameMap.getRideSlotById(queueId);
					Creature oldSlot = GameMap.getRideSlotById(bak);
					Point2 slotPos = newSlot.getTilePos();
					if (slotPos != null) {
						tileX = (int)slotPos.x;
						tileY = (int)slotPos.y;
						size = getLocation();
						setTile((int)slotPos.x - ((int)size.x >> 1), (int)slotPos.y - ((int)size.y >> 1));
						float wx = tileX * 32 + ((int)size.x * 32 >> 1);
						float wy = -(tileY * 32 + ((int)size.y * 32 >> 1));
						moveSprite(wx, wy, 0.1F);
						newSlot.enterCell(this);
					}
					// The old slot is released after the new one is entered.
					oldSlot.leaveCell();
					for (x = 0; x < size.x; ++x) {
						for (y = 0; y < size.y; ++y) {
							GameMap.addObject(tileX + x, tileY + y, this);
						}
					}
					TaskQueue.getSession().moveAttraction(getId(), queueId);
					GameMap.tryBuildRoads((int)getTilePosition().x, (int)getTilePosition().y);
				}
				button.dispose();
				button = null;
				normal.dk.progressivemedia.skeleton.flow.GameConfig.popMode();
			} else {
				if (sprite != null) {
					sprite.body.markDirty(true);
				}
				if (partner != null) {
					partner.sprite.body.markDirty(true);
				}
				// Pulse the highlight colour back and forth over a 1600 ms cycle.
				MaterialModifier colorMod = highlight;
				// Triangle wave over 1600 ms: `phase` rises 0 to 800 and falls back. At 800 the
				// colour reaches red 182, green 255, blue 16 + 17 = 33, fully opaque.
				int phase = Math.abs((int) FrameClock.now()) % 1600;
				if (phase > 800) {
					phase = 1600 - phase;
				}
				colorMod.setLayer((((36 + phase * 146 / 800) << 16) +
						((152 + phase * 103 / 800) << 8) +
						((16 + phase * 17 / 800) + 0xFF000000)));
				if (state == 20) {
					normal.dk.progressivemedia.skeleton.flow.GameConfig.cameraRig.tick();
					if (moving) {
						moveT += GameMain.activeDelta / 500.0F;
						moveT = Math.min(moveT, 1.0F);
						Vector3 pos = new Vector3(sprite.getPosition());
						Vector3 interp = Vector3.interpolate(moveStart, moveEnd, moveT);
						moveSprite(interp.x, interp.y, 10.0F);
						if (partner != null) {
							pos = new Vector3(partner.sprite.getPosition());
							interp = Vector3.interpolate(((RideBase)partner).moveStart,
									((RideBase)partner).moveEnd, moveT);
							partner.moveSprite(interp.x, interp.y, 10.0F);
						}
						// When the slide ends, the confirm button is built: slot 2 if a partner is
						// involved, otherwise slot 3.
						if (moveT >= 1.0F) {
							moving = false;
							moveT = 0.0F;
							if (button != null) {
								button.dispose();
							}
							if (partner != null) {
								button = new AnimatedButton(false, null, 216, 221, 221, 221, 0, 0);
								button.setPosition(getSpritePoint());
								button.setColorAt(1, 2, 131);
							} else {
								button = new AnimatedButton(false, null, 216, 221, 221, 221, 0, 0);
								button.setPosition(getSpritePoint());
								button.setColorAt(1, 3, 131);
							}
						}
					}
					if (slot == 0xFFFFFE) {
						boolean rightClicked = false;
						Vector3 clickPos = GestureTracker.getPrimaryWorldPoint();
						if (clickPos != null) {
							Vector3 distVec = new Vector3(clickPos);
							Point2 size = getLocation();
							distVec.subtract(sprite.getPosition());
							float dist = distVec.lengthSquared();
							// A touch starts a drag within one footprint width of the sprite
							// centre. Example: width 3 gives a 96-unit radius, compared squared as
							// 9216.
							rightClicked = dist < size.x * 32.0F * (size.x * 32.0F);
						}
						if (rightClicked) {
							// A pending partner is sent back to its own footprint centre in state
							// 22 and released.
							if (partner != null) {
								((RideBase)partner).moveStart.copyFrom(partner.sprite.getPosition());
								Point2 size = partner.getLocation();
								Vector3 end = ((RideBase)partner).moveEnd;
								end.set(partner.tileX * 32 + ((int)size.x * 32 >> 1),
										-(float) (((int)size.y * 32 >> 1) + partner.tileY * 32), 0.1F);
								((RideBase)partner).moveT = 0.0F;
								partner.setFocused(true);
								if (partner.getState() != 22) {
									((RideBase)partner).savedState = partner.getState();
								}
								partner.requestState(22);
								partner = null;
							}
							dragOffset.copyFrom(GestureTracker.getPrimaryWorldPoint());
							dragOffset.subtract(sprite.getPosition());
							requestState(21);
							if (button != null) {
								button.dispose();
								button = null;
							}
						}
					}
				} else if (state == 21) {
					// On release the state returns to 20, and `applyState` runs the drop search
					// because it is leaving 21.
					if (!GestureTracker.isTouchActive()) {
						requestState(20);
					} else {
						Vector3 clickPos = GestureTracker.getPrimaryWorldPoint();
						Vector3 pos = new Vector3(sprite.getPosition());
						moveSprite(clickPos.x - dragOffset.x, clickPos.y - dragOffset.y, 10.0F);
						pos.copyFrom(sprite.getPosition());
						GameMap.clampCamera(null);
						// While dragging, a button that is not being pressed is dropped.
						if (button != null && !button.isPressedOrTriggered()) {
							button.dispose();
							button = null;
						}
					}
				}
			}
		} else if (!normal.dk.progressivemedia.skeleton.flow.GameConfig.frozen) {
			result = tickState();
		}
		return result;
	}
	
	@Override
	public void updateAnimation() {
		super.updateAnimation();
		if (button != null && !normal.dk.progressivemedia.skeleton.flow.GameConfig.frozen && (normal.dk.progressivemedia.skeleton.flow.GameConfig.getMode() == 1 || normal.dk.progressivemedia.skeleton.flow.GameConfig.getMode() == 20)) {
			Point2 spritePos = getSpritePoint();
			if (isInsideCircle(spritePos)) {
				button.setPosition(spritePos);
				button.update();
			}
		}
	}
	
	@Override
	public boolean isLocked() {
		return remainingTime == 0 && stage < 3 && GameProgress.rewardsEnabled && isUpgrading();
	}
	
	@Override
	protected final void onStateChanged() {
		++stage;
	}
	
	@Override
	public final void onTap() {
		super.onTap();
	}
	
	@Override
	public void sell() {
		if (normal.dk.progressivemedia.skeleton.flow.GameConfig.getMode() == 20) {
			normal.dk.progressivemedia.skeleton.flow.GameConfig.popMode();
		}
		super.sell();
		setFocused(true);
		SpriteLoader.playSoundFrom(true, 77, sprite.mesh);
		int tx = tileX;
		int ty = tileY;
		Point2 objInfo = getLocation();
		for (int x = 0; x < (int)objInfo.x; ++x) {
			for (int y = 0; y < (int)objInfo.y; ++y) {
				GameMap.removeObjectDefault(tx + x, ty + y, getTypeId());
			}
		}
		GameMap.updateRideSlotsById(queueId);
	}
	
}
