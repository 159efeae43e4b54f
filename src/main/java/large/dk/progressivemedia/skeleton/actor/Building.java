/*
 * Building is a placeable structure that moves through numbered states. Requested states wait in
 * pendingState and are applied at the start of update(). State 1 is construction driven by a
 * ScaffoldController timer. State 2 starts that controller's beginCollapse and then carries on as
 * 1. State 3 is an upgrade counted down in remainingTime with an on-screen TextLabel, and 4 means
 * built. Time loaded from PlacementData sits in remainingTime until setState hands it to the timer
 * or label. Skipping construction or an upgrade deducts money points, logs the spend and enqueues
 * a server request through ScriptQueue.
 */
package large.dk.progressivemedia.skeleton.actor;

import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.mesh.CurveCache;
import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.button.TextLabel;
import large.dk.progressivemedia.skeleton.game.CameraController;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game.ParticleSystem;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.game.QuestManager;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameHud;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.particles.ScaffoldController;
import large.dk.progressivemedia.skeleton.particles.ScaffoldRecord;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.MutableInt;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.requests.FinishBuildRequest;
import large.dk.progressivemedia.skeleton.requests.MayhemClient;
import large.dk.progressivemedia.skeleton.requests.PlacementData;
import large.dk.progressivemedia.skeleton.requests.UpgradeFinishJob;
import large.dk.progressivemedia.skeleton.sound.SoundManager;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;

public class Building extends TiledEntity
{
	/**
	 * Current state number; it changes only in setState, which is reached through pendingState in
	 * update().
	 */
	protected int state;
	public large.dk.progressivemedia.skeleton.attraction.Entity buildingType;
	protected boolean complete;
	public int slot;
	protected ScaffoldController buildTimer;
	public AnimatedModel sprite;
	/**
	 * -1 means no state is queued; requestState fills it and update() consumes it.
	 */
	protected int pendingState = -1;
	/**
	 * Milliseconds; holds loaded build time until a timer takes it, then serves as the upgrade
	 * countdown, and is set to -1 once that countdown ends.
	 */
	protected int remainingTime = 0;
	protected int level = 0;
	public TextLabel effect = null;

	private boolean isUpgrading()
	{
		return this.state == 3;
	}

	/**
	 * Compares the squared distance from the design-screen centre with (w*w + h*w)/2, which is
	 * twice the squared half-diagonal; e.g. w=480, h=320 gives a limit of 166400, so the corner
	 * (0,0) at 57600+25600=83200 counts as on screen.
	 */
	public static boolean isOnScreen(Vector2 anchor)
	{
		return ((anchor.x - (TextRenderer.designWidth >> 1))
				* (anchor.x - (TextRenderer.designWidth >> 1)))
				+ ((anchor.y - (TextRenderer.designHeight >> 1))
						* (anchor.y - (TextRenderer.designHeight >> 1))) < (((TextRenderer.designWidth * TextRenderer.designWidth) >> 1)
				+ ((TextRenderer.designHeight * TextRenderer.designHeight) >> 1));
	}

	public static int getFootprint()
	{
		return 6;
	}

	/**
	 * Returns -1 when no upgrade label exists.
	 */
	public int getEffectProgress()
	{
		return (this.effect != null) ? this.effect.getBaseImage() : -1;
	}

	public final boolean isComplete()
	{
		return this.complete;
	}

	/**
	 * Returns null when complete or when no countdown runs; a positive remainingTime wins and
	 * reports type 3, otherwise a building scaffold reports type 4, with milliseconds truncated to
	 * seconds (2500 ms gives 2).
	 */
	public ScaffoldRecord getBuildInfo()
	{
		if (!this.complete)
		{
			if (this.remainingTime > 0)
			{
				ScaffoldRecord buildInfo_upgrading = new ScaffoldRecord();
				buildInfo_upgrading.secondsLeft = Math.max(0, this.remainingTime / 1000);
				buildInfo_upgrading.label = CommonUtils
						.replaceFirstPlaceholder(
								StringTable.getString(131076),
								StringTable.getString(this.buildingType.state));
				buildInfo_upgrading.type = 3;
				return buildInfo_upgrading;
			}
			else if (this.buildTimer != null && this.buildTimer.isBuilding())
			{
				ScaffoldRecord buildInfo_scaffold = new ScaffoldRecord();
				buildInfo_scaffold.secondsLeft = Math.max(0,
						this.buildTimer.getTimeLeft() / 1000);
				buildInfo_scaffold.label = CommonUtils.replaceFirstPlaceholder(
						StringTable.getString(131075),
						StringTable.getString(this.buildingType.state));
				buildInfo_scaffold.type = 4;
				return buildInfo_scaffold;
			}
		}
		return null;
	}

	/**
	 * Releases the sprite, build timer and label before super clears the parent/child links, so
	 * none of them outlives the building.
	 */
	@Override
	public void detach()
	{
		if (this.sprite != null)
		{
			this.sprite.detach();
			this.sprite.clear();
			this.sprite = null;
		}

		if (this.buildTimer != null)
		{
			this.buildTimer.dispose();
			this.buildTimer = null;
		}

		if (this.effect != null)
		{
			this.effect.dispose();
			this.effect = null;
		}

		super.detach();
	}

	/**
	 * Keeps the scaffold at the sprite's position; requires sprite to be set.
	 */
	public void moveSprite(float x, float y, float z)
	{
		this.sprite.translate(x, y, z);
		if (this.buildTimer != null)
		{
			this.buildTimer.setPosition(x, y, z);
		}
	}

	/**
	 * Updates only the tile coordinates; the sprite is moved separately through moveSprite.
	 */
	public void moveTo(int ax, int ay)
	{
		if (ax != this.tileX || ay != this.tileY)
		{
			this.tileX = ax;
			this.tileY = ay;
		}
	}

	/**
	 * setTile resets links and origin; when a ride slot is selected, the footprint is centred on
	 * it at 32 world units per tile with y negated, e.g. tx=4 and center.x=10 give tileX=8 and
	 * x=8*32+64=320.
	 */
	public final void placeAt(int tx, int ty, int fx, int fy, int anim, boolean loop)
	{
		super.setTile(fx, fy);

		this.complete = Progression.autoRestart;
		this.remainingTime = 0;
		this.sprite = new AnimatedModel();
		this.sprite.startAnim(anim, loop);

		Vector2 center = null;
		if (GameMap.getSelectedRideSlotId() != -1)
		{
			center = GameMap
					.getRideSlotPosition(GameMap.selectedSlotIndex);
		}

		if (center != null)
		{
			moveTo((int) center.x - (tx >> 1), (int) center.y - (ty >> 1));
			moveSprite(this.tileX * 32 + ((tx * 32) >> 1),
					-(this.tileY * 32 + ((ty * 32) >> 1)), 0.1F);
		}

		// The sprite joins the scene even when no slot is selected and it keeps its default
		// position.
		this.sprite.attachTo(StateInGame.scene);
	}

	public final void animate(int anim, int loop, boolean playOnce,
			boolean preloadOnly)
	{
		// Only asks CurveCache for the animation in advance; the frames play in either case.
		if (preloadOnly)
		{
			CurveCache.request(anim, true);
		}

		this.sprite.playFrames(anim, loop, playOnce);
	}

	@Override
	public void load(PlacementData placement)
	{
		super.load(placement);
		this.level = placement.upgradeLevel;

		// States 1 and 2 read buildTime in seconds and every other state reads upgradeTime, both
		// clamped to zero, so 90 becomes 90000 ms.
		if (placement.objectState == 1
				|| placement.objectState == 2)
		{
			// A negative build time in state 1 rewrites the placement itself to state 2.
			if (placement.buildTime < 0 && placement.objectState == 1)
			{
				placement.objectState = 2;
			}

			this.remainingTime = (int) Math.max(0L, placement.buildTime * 1000L);
		}
		else
		{
			this.remainingTime = (int) Math.max(0L, placement.upgradeTime * 1000L);
		}

		// The flag is taken from placement.paused; while it is set, reduceTime and the upgrade
		// countdown stop.
		this.complete = placement.paused;
		requestState(placement.objectState);
	}

	public final void setComplete(boolean done)
	{
		this.complete = done;
	}

	@Override
	public boolean accepts(int kind)
	{
		// Together with the parents this accepts kinds 6, 18 and 0.
		return kind == 6 || super.accepts(kind);
	}

	@Override
	public int getKind()
	{
		return 6;
	}

	public void requestState(int s)
	{
		// A request equal to the current or queued state is dropped; any other request overwrites
		// the one that is waiting.
		if (s != this.state && s != this.pendingState)
		{
			this.pendingState = s;
		}
	}

	protected void setState(int s)
	{
		switch (s)
		{
			// building
			case 1:
				// An existing timer keeps its own time; remainingTime moves over only when a new
				// controller is made.
				if (this.buildTimer == null)
				{
					this.buildTimer = new ScaffoldController(this);

					if (this.remainingTime != 0)
					{
						this.buildTimer.setTimeLeft(this.remainingTime);
						this.remainingTime = 0;
					}
				}
				break;

			// building, stored with a negative time; continues as state 1
			case 2:
				if (this.buildTimer == null)
				{
					this.buildTimer = new ScaffoldController(this);
				}
				this.buildTimer.beginCollapse();

				// Stored as 1 so that update() and draw() drive the timer like a normal build.
				s = 1;
				this.remainingTime = 0;
				break;

			// upgrading
			case 3:
				// A new label is made on every entry to state 3, and its scale comes from
				// remainingTime, so startUpgrade sets the time before requesting the state.
				this.effect = new TextLabel(
						StringTable.getString(1835029),
						0, 0);
				this.effect.setPosition(getScreenPosition());
				this.effect.setEvent(1, 0, 131);
				this.effect.setScale(this.remainingTime);
				this.effect.setValue(this.buildingType.loadedCount);
				break;

			case 4:
				this.remainingTime = 0;
				break;

			default:
				this.remainingTime = 0;
				break;
		}

		this.state = s;
		this.pendingState = -1;
	}

	public void togglePlacement()
	{
		// Building accepts only kinds 6, 18 and 0, so the theme branch is taken only by a subclass
		// that accepts 27.
		if (accepts(27))
		{
			this.slot = GameMap.getSelectedThemeSlotId();
			GameMap.dispatchToSelectedTheme(this);
		}
		else
		{
			this.slot = GameMap.getSelectedRideSlotId();
			GameMap.dispatchToSelectedRide(this);
		}

		ActionScheduler.scheduleTimedJob(-8300,
				getEntityId());
	}

	public void reduceTime(int millis)
	{
		// Does nothing while complete; states 1 and 2 shorten the scaffold timer, and any other
		// state shortens remainingTime, never below zero.
		if (!this.complete)
		{
			if (this.state != 1
					&& this.state != 2)
			{
				this.remainingTime = Math.max(0, this.remainingTime - millis);
			}
			else if (this.buildTimer != null)
			{
				this.buildTimer.setTimeLeft(Math.max(0,
						this.buildTimer.getTimeLeft() - millis));
			}
		}
	}

	public Vector2 getAnchor()
	{
		return null;
	}

	protected final void startUpgrade()
	{
		this.remainingTime = getUpgradeDuration();
		requestState(3);
	}

	public final int getUpgradeDuration()
	{
		// Multiplies before dividing, so an overlayHandle of 9 yields 3000 ms; the remainder of
		// the division is dropped.
		return this.buildingType.overlayHandle * 1000 / 3;
	}

	protected void cancelUpgrade()
	{
		// Requires the label to exist, and level must be 0 to 2 to index the sound array.
		this.effect.dispose();
		this.effect = null;

		// Sound
		SoundManager.loadSlot(new int[]
			{
				76, 79, 78
			}[this.level]);

		// Hook for subclasses, called before the countdown is cleared.
		onCancel();
		this.remainingTime = 0;
	}

	protected void completeBuild()
	{
		this.sprite.attachTo(StateInGame.scene);
		// The switch to built happens on the next update(), not immediately.
		requestState(4);
		ActionScheduler.scheduleTimedJob(-19203,
				getEntityId());
		GameScreen.updateScrollSpeed();
		ParticleSystem.spawn(this.sprite.getPosition(), 5, 4, 0);
	}

	public void refresh()
	{
		GameScreen.updateScrollSpeed();
	}

	protected void onCancel()
	{
	}

	public final void skipConstruction()
	{
		// The cost is buildingType.slotId; when short, the panel shows the shortfall, e.g. 5 money
		// against 12 shows 7.
		if (Progression.getMoneyPoints(true) < this.buildingType.slotId)
		{
			DialogQueue.showPanel(
					StringTable.getString(720949),
					StringTable.getString(720896),
					new MutableInt((this.buildingType.slotId - Progression
							.getMoneyPoints(true))), 0, true, 85);
		}
		else if (this.buildTimer != null && this.buildTimer.getTimeLeft() > 0)
		{

			// The cost is taken through addXp with a negative amount.
			Progression.addXp(-this.buildingType.slotId);
			PMiPSP.EventSpentPaidCredits(this.buildingType.slotId,
					"Skipped Construction", Progression.getLevel());

			if (this.buildTimer != null)
			{
				this.buildTimer.beginCollapse();
			}

			QuestManager.resetQuests();
			SoundManager.loadSlot(124);

			MayhemClient session = ScriptQueue.getSession();
			String sessionState = ScriptQueue.getSessionState();
			int id = getEntityId();
			StringResult result = new StringResult();
			FinishBuildRequest profile = new FinishBuildRequest(
					session, sessionState, id);
			result.setCallback(profile);
			ScriptQueue.enqueue("FinishBuild", result, profile);
		}
	}

	public boolean skipUpgrade()
	{
		boolean skipped = false;

		// The cost is loadedCount; true is returned only when the upgrade was paid for and its
		// request queued.
		if (Progression.getMoneyPoints(true) < this.buildingType.loadedCount)
		{
			DialogQueue.showPanel(
					StringTable.getString(720949),
					StringTable.getString(720896),
					new MutableInt(this.buildingType.loadedCount - Progression
							.getMoneyPoints(true)), 0, true, 85);
		}
		else if (this.remainingTime > 0)
		{
			SoundManager.loadSlot(124);

			MayhemClient session = ScriptQueue.getSession();
			String sessionState = ScriptQueue.getSessionState();
			int id = getEntityId();
			StringResult result = new StringResult();
			UpgradeFinishJob job = new UpgradeFinishJob(
					session, sessionState, id);

			result.setCallback(job);
			ScriptQueue.enqueue("FinishUpgrade", result, job);
			// Removes the label and clears remainingTime before the cost is deducted.
			cancelUpgrade();

			Progression.addXp(-this.buildingType.loadedCount);

			PMiPSP.EventSpentPaidCredits(this.buildingType.loadedCount,
					"Skipped Upgrade", Progression.getLevel());

			skipped = true;
		}

		return skipped;
	}

	public int update()
	{
		// This value is returned unchanged from every call.
		int output = 0x00FFFFFE;

		// Applying the queued state first lets a request made since the last frame take effect
		// before any timer runs.
		if (this.pendingState != -1)
		{
			setState(this.pendingState);
		}

		if (!TutorialScript.tutorialOn)
		{
			if (this.state == 1 && this.buildTimer != null)
			{
				int result = this.buildTimer.update();

				// Timer results are acted on only in game states 1 and 20; elsewhere the timer
				// still advances but its result is ignored.
				if (StateInGame.getCurrentState() == 1
						|| StateInGame.getCurrentState() == 20)
				{
					switch (result)
					{
						// Result 1 offers to skip the build and shows the slotId cost.
						case 1:
							DialogQueue.showDialog(
									CommonUtils
											.replaceFirstPlaceholder(
													StringTable
															.getString(720943),
													"" + this.buildingType.slotId),
									StringTable.getString(720896),
									this, 12, 0, true,
									true);

							break;

						// Result 2 ends construction: the timer is disposed and nulled before
						// completeBuild queues state 4.
						case 2:
							Vector3 position = StateInGame.engine.getPosition();
							StateInGame.engine
									.focusOn(position.x,
											position.y,
											position.z,
											CameraController.distance, false);

							this.buildTimer.dispose();
							this.buildTimer = null;
							completeBuild();

							int laugh = CommonUtils.randomInRange(0, 2);

							SoundManager
									.loadSlot(new int[]
										{
											90, 89, 92
										}[laugh]);
							break;
					}
				}
			}
			else if (isUpgrading())
			{
				int timerState = this.effect.updateAndGetEvent();

				if (!this.complete)
				{
					// Counts down by frame time times game speed unless the building is marked
					// complete.
					this.remainingTime -= GameMain.prevFrameTime
							* GameConfig.speed;
				}

				if (this.remainingTime > 0)
				{
					// The ratio is the label's interpolated value minus the time left, floored at
					// zero.
					this.effect.setRatio(Math.max(0.0F, this.effect.interpolate()
							- this.remainingTime));
					this.effect.setTicks(this.remainingTime);

					if (timerState == 0)
					{
						DialogQueue.showDialog(
								CommonUtils.replaceFirstPlaceholder(
										StringTable
												.getString(720944),
										"" + this.buildingType.loadedCount),
								StringTable
										.getString(720896),
								this, 13, 0, true,
								true);
					}
				}
				else
				{
					// -1 marks the countdown as finished; cancelUpgrade runs once the label
					// reports event 0.
					this.remainingTime = -1;
					this.effect
							.setRatio(this.effect.interpolate());
					this.effect
							.setState(216);
					this.effect.setText(null);

					if (timerState == 0)
					{
						cancelUpgrade();
					}
				}
			}
		}
		else
		{
			// During the tutorial the scaffold timer is still advanced, but its results and the
			// upgrade countdown are skipped.
			if (this.state == 1 && this.buildTimer != null)
			{
				this.buildTimer.update();
			}
		}

		return output;
	}

	public void draw()
	{
		if (!TutorialScript.tutorialOn)
		{
			if (this.effect != null)
			{
				// The label is moved to the projected sprite position every frame, so it follows
				// the camera.
				this.effect.setPosition(getScreenPosition());
				this.effect.renderTree();
			}

			if (this.state == 1 && this.buildTimer != null)
			{
				if (StateInGame.getCurrentState() == 1
						|| StateInGame.getCurrentState() == 20)
				{
					this.buildTimer.refresh();
				}
			}
		}
	}

	public final Vector2 getScreenPosition()
	{
		// Projects a point 75 units above the sprite along z; the sprite must be set.
		return CommonUtils.projectToScreen(this.sprite.getPosition().x,
				this.sprite.getPosition().y, this.sprite.getPosition().z + 75.0F);
	}

	public boolean isSelectable()
	{
		return false;
	}

	public final int getState()
	{
		return this.state;
	}

	public final int getPendingState()
	{
		return this.pendingState;
	}

	public boolean isBuilt()
	{
		return this.state == 4;
	}

	public void openMenu()
	{
		// The menu opens only for a built building that is not upgrading and only outside the
		// tutorial.
		if (isBuilt() && !isUpgrading() && !TutorialScript.tutorialOn)
		{
			GameHud.buildHud(this);
			StateInGame.pushState(13);
			SoundManager.loadSlot(128);
		}
	}

	public void sell()
	{
		ParticleSystem.spawn(this.sprite.getPosition(), 5, 2, this.buildingType.sellPrice);
		PMiPSP.EventEarnedFreeCredits(this.buildingType.sellPrice,
				"Sold " + StringTable.getString(this.buildingType.state));
	}

	public boolean isRepairable()
	{
		return false;
	}

	public final void showInfo()
	{
		DialogQueue.enqueueDialog(
				CommonUtils.replaceFirstPlaceholder(
						StringTable.getString(1441793),
						"" + CommonUtils.formatWithSeparators(this.buildingType.sellPrice)),
				StringTable.getString(1441792), this,
				1, 0, true, 85, true);
		// Marks the input as consumed once the dialog is queued.
		GameConfig.inputClaimed = true;
	}

	public final int getLevel()
	{
		return this.level;
	}

	public final AnimatedModel getSprite()
	{
		return this.sprite;
	}
}
