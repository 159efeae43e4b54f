package large.dk.progressivemedia.skeleton.particles;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.actor.Building;
import large.dk.progressivemedia.skeleton.actor.SkeletonCache;
import large.dk.progressivemedia.skeleton.sound.SoundManager;
import large.dk.progressivemedia.skeleton.building.Structure;
import large.dk.progressivemedia.skeleton.button.PointerArrow;
import large.dk.progressivemedia.skeleton.button.TextLabel;
import large.dk.progressivemedia.skeleton.game.FreeformMeshNode;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;
import large.dk.progressivemedia.util.StringTable;

/**
 * Shows a building under construction: a stack of worker models, one animated figure per level
 * around the slot footprint, a scaffold model and a status label with a countdown. The constructor
 * loads the shared frame tables and enters phase 1, which builds everything below ground. `update`
 * runs each frame. It raises levels, steps figure frames, walks figures around the footprint and
 * counts down time, then moves to phase 2 when time runs out. `refresh` draws the label and
 * `dispose` releases every model.
 */
public final class ScaffoldController
{
	/**
	 * The arrays are indexed by level and sized to buildingType.height.
	 */
	protected FreeformMeshNode[] sprites;
	protected AnimatedModel[] workerSprites;
	protected AnimatedModel scaffoldSprite;
	/**
	 * Figure kind per level: 0 hammer, 1 brush, 2 walk.
	 */
	protected int[] animTypes;
	protected int[] frameIndex;
	protected int state;
	public TextLabel statusLabel;
	/**
	 * Construction time left in ms; phase 1 ends at zero.
	 */
	private int timeLeft;
	/**
	 * Ms until the next level is raised.
	 */
	private int stepTimer;
	/**
	 * Highest level currently animated by the rise in `update`.
	 */
	private int topIndex;
	/**
	 * Walk cycle clock, kept below 3000 ms after each `update`.
	 */
	private int elapsedTime;
	private int lastLevel;
	/**
	 * Ms left of the current rise animation; -1 means no rise runs.
	 */
	private int fadeTimer;
	/**
	 * Ms since figure frames last advanced.
	 */
	private int frameTimer;
	private Building owner;
	/**
	 * Static, so every construction reloads them and all instances share the latest tables.
	 */
	private static int[] brushAnim = null;
	private static int[] hammerAnim = null;
	private static int[] walkAnim = null;
	
	public ScaffoldController(Building building)
	{
		fadeTimer = -1;
		owner = building;
		frameTimer = 0;
		statusLabel = new TextLabel(StringTable.getString(owner.buildingType.state), 0, 0);
		statusLabel.setPosition(owner.getScreenPosition());
		// Scale is set to the full build duration in ms.
		statusLabel.setScale((float)(owner.buildingType.unlockCost * 1000));
		statusLabel.setValue(owner.buildingType.slotId);
		brushAnim = SkeletonCache.getFramesByName("scaffBrushAnim");
		hammerAnim = SkeletonCache.getFramesByName("scaffHammerAnim");
		walkAnim = SkeletonCache.getFramesByName("scaffWalkAnim");
		setPhase(1);
	}
	
	private void setPhase(int s)
	{
		switch(s)
		{
			// Example: unlockCost 60 and height 3 give timeLeft 60000 and stepTimer 20000, so a
			// level is added every 20 s.
			case 1:
				int workers = owner.buildingType.height;
				topIndex = 0;
				timeLeft = owner.buildingType.unlockCost * 1000;
				workerSprites = new AnimatedModel[owner.buildingType.height];
				sprites = new FreeformMeshNode[owner.buildingType.height];
				animTypes = new int[owner.buildingType.height];
				frameIndex = new int[owner.buildingType.height];
				scaffoldSprite = new AnimatedModel();
				stepTimer = timeLeft / workers;
				lastLevel = -1;
				fadeTimer = 1000;
				Structure sim = GameMap.getRideSlotById(owner.slot);
				Vector2 rp = sim.getTilePos();
				// Level 0 starts at -32 and each higher index 32 lower, all below ground until
				// `update` raises them.
				float startZ = -32.0F;
				for (int i = 0; i < owner.buildingType.height; ++i)
				{
					workerSprites[i] = new AnimatedModel();
					// the model depends on the footprint width
					if (i == 0)
					{
						int modelId;
						switch (GameMap.getRideSlotById(owner.slot).getWidth())
						{
							case 4:
								modelId = 612;
								break;
							case 6:
								modelId = 615;
								break;
							case 16:
								modelId = 618;
								break;
							default:
								modelId = -1;
								break;
						}
						workerSprites[i].start(modelId);
					}
					else
					{
						int modelId;
						switch (GameMap.getRideSlotById(owner.slot).getWidth())
						{
							case 4:
								modelId = 613;
								break;
							case 6:
								modelId = 616;
								break;
							case 16:
								modelId = 619;
								break;
							default:
								modelId = -1;
								break;
						}
						workerSprites[i].start(modelId);
					}
					workerSprites[i].attachTo(StateInGame.scene);
					workerSprites[i].translate((int)rp.x * 32, -(int)rp.y * 32, startZ);
					// Hammer and brush figures get a random heading. Walkers start at heading 0,
					// one of the four headings the edge walk in `update` checks.
					int animType = CommonUtils.randomInRange(0, 2);
					animTypes[i] = animType;
					frameIndex[i] = 0;
					switch (animType)
					{
						case 0:
							sprites[i] = SkeletonCache.createSkeleton(ResourceReader.crc16("scaffHammerAnim"), StateInGame.scene, false);
							sprites[i].rotate(0.0F, 0.0F, CommonUtils.randomInRange(0, 359));
							break;
						case 1:
							sprites[i] = SkeletonCache.createSkeleton(ResourceReader.crc16("scaffBrushAnim"), StateInGame.scene, false);
							sprites[i].rotate(0.0F, 0.0F, CommonUtils.randomInRange(0, 359));
							break;
						case 2:
							sprites[i] = SkeletonCache.createSkeleton(ResourceReader.crc16("scaffWalkAnim"), StateInGame.scene, false);
							sprites[i].rotate(0.0F, 0.0F, 0.0F);
							break;
					}
					sprites[i].setMeshVisible(false);
					sprites[i].setMeshDepth(0);
					// Centres of the first and last footprint tiles: x 2, width 4 gives startX 80
					// and endX 176; y 3, height 4 gives startY -112 and endY -208.
					float startX = sim.getX() * 32 + 16;
					float endX = startX + sim.getWidth() * 32 - 32.0F;
					float startY = -sim.getY() * 32 - 16;
					float endY = startY - sim.getHeight() * 32 + 32.0F;
					// place the worker at a random spot on one of the footprint edges
					if (CommonUtils.randomInRange(0, 1) == 1)
					{
						int randX = CommonUtils.randomInRange((int)startX, (int)endX);
						sprites[i].translate(randX, endY, startZ);
					}
					else
					{
						int randY = CommonUtils.randomInRange((int)endY, (int)startY);
						sprites[i].translate(endX, randY, startZ);
					}
					startZ -= 32.0F;
				}
				scaffoldSprite = new AnimatedModel();
				int scaffoldModel = -1;
				switch (GameMap.getRideSlotById(owner.slot).getWidth())
				{
					case 4:
						scaffoldModel = 611;
						break;
					case 6:
						scaffoldModel = 614;
						break;
					case 16:
						scaffoldModel = 617;
						break;
				}
				scaffoldSprite.start(scaffoldModel);
				scaffoldSprite.attachTo(StateInGame.scene);
				scaffoldSprite.translate((int)rp.x * 32, -(int)rp.y * 32, 0.0F);
				statusLabel.setEvent(1, 1, 131);
				break;
			case 2:
				ActionScheduler.scheduleJob(-18012);
				statusLabel.setEvent(1, 2, 131);
				statusLabel.setRatio(statusLabel.interpolate());
				statusLabel.setState(216);
				break;
		}
		state = s;
	}
	
	/**
	 * Arrays are walked by buildingType.height, and fadeTimer -1 stops the rise loop in `update`.
	 */
	public final void dispose()
	{
		if (statusLabel != null)
		{
			statusLabel.dispose();
			statusLabel = null;
		}
		for (int i = 0; i < owner.buildingType.height; ++i)
		{
			if (workerSprites[i] != null)
			{
				workerSprites[i].detach();
				workerSprites[i].clear();
				workerSprites[i] = null;
			}
			if (sprites[i] != null)
			{
				sprites[i].detach();
				sprites[i].clear();
				sprites[i] = null;
			}
		}
		workerSprites = null;
		sprites = null;
		if (scaffoldSprite != null)
		{
			scaffoldSprite.detach();
			scaffoldSprite.clear();
			scaffoldSprite = null;
		}
		fadeTimer = -1;
	}
	
	/**
	 * Workers and figures keep their own z; only the scaffold takes the given z.
	 */
	public final void setPosition(float x, float y, float z)
	{
		for (int i = 0; i < workerSprites.length; ++i)
		{
			Vector3 offset = workerSprites[i].getCenter();
			workerSprites[i].translate(x, y, offset.z);
			sprites[i].translate(x, y, offset.z);
		}
		scaffoldSprite.translate(x, y, z);
	}
	
	/**
	 * A non-positive value goes straight to phase 2 through `beginCollapse`.
	 */
	public final void setTimeLeft(int value)
	{
		timeLeft = value;
		if (timeLeft <= 0)
			beginCollapse();
	}
	
	public final int getTimeLeft()
	{
		return timeLeft;
	}
	
	/**
	 * Pointing topIndex at the top level makes the next 1000 ms of `update` move every level.
	 */
	public final void beginCollapse()
	{
		setPhase(2);
		fadeTimer = 1000;
		topIndex = owner.buildingType.height - 1;
	}
	
	public final int update()
	{
		if (fadeTimer >= 0)
		{
			// Clamped at 0, so once finished the loop keeps placing each level at its end height.
			fadeTimer = Math.max(fadeTimer - (int)GameMain.effectiveDelta, 0);
			int level = topIndex;
			float endZ = -32.0F;
			// slide each present level from the top one downwards towards its stacked height
			for (; level >= 0; level--)
			{
				if (workerSprites[level] != null)
					endZ += 32.0F;
				float startZ = endZ - 32.0F;
				if (workerSprites[level] != null)
				{
					float z = CommonUtils.smoothStep(startZ, endZ, (1000 - fadeTimer) / 1000.0F);
					Vector3 center = workerSprites[level].getCenter();
					workerSprites[level].translate(center.x, center.y, z);
					center = sprites[level].getCenter();
					sprites[level].translate(center.x, center.y, z);
				}
			}
		}
		frameTimer += GameMain.effectiveDelta;
		elapsedTime += GameMain.effectiveDelta;
		int return_value = 0;
		// Every 150 ms each figure shows its current frame and the index then wraps within its own
		// table length.
		if (frameTimer >= 150)
		{
			frameTimer = 0;
			for (int i = 0; i < sprites.length; ++i)
			{
				sprites[i].setMeshVisible(false);
				sprites[i].setMeshDepth(frameIndex[i]);
				switch (animTypes[i])
				{
					case 0:
						frameIndex[i] = CommonUtils.wrapIndex(frameIndex[i] + 1, 0, hammerAnim.length - 1);
						break;
					case 1:
						frameIndex[i] = CommonUtils.wrapIndex(frameIndex[i] + 1, 0, brushAnim.length - 1);
						break;
					case 2:
						frameIndex[i] = CommonUtils.wrapIndex(frameIndex[i] + 1, 0, walkAnim.length - 1);
						break;
				}
			}
		}
		Structure sim = GameMap.getRideSlotById(owner.slot);
		float startX = sim.getX() * 32 + 16;
		float endX = startX + sim.getWidth() * 32 - 32.0F;
		float startY = -sim.getY() * 32 - 16;
		float endY = startY - sim.getHeight() * 32 + 32.0F;
		// walking workers circle the footprint edge, turning at each corner
		for (int i = 0; i < sprites.length; ++i)
		{
			if (animTypes[i] == 2)
			{
				Vector3 offset = sprites[i].getOffset();
				Vector3 center = sprites[i].getCenter();
				if (offset.z == 0.0F)
				{
					if (center.y < endY)
					{
						sprites[i].translate(endX, endY, center.z);
						sprites[i].rotate(0.0F, 0.0F, 270.0F);
					}
					else
					{
						float newY = CommonUtils.lerpFloat(startY, endY, elapsedTime / 3000.0F);
						sprites[i].translate(center.x, newY, center.z);
					}
				}
				else if (offset.z == 270.0F)
				{
					if (center.x < startX)
					{
						sprites[i].translate(startX, endY, center.z);
						sprites[i].rotate(0.0F, 0.0F, 180.0F);
					}
					else
					{
						float newX = CommonUtils.lerpFloat(endX, startX, elapsedTime / 3000.0F);
						sprites[i].translate(newX, center.y, center.z);
					}
				}
				else if (offset.z == 180.0F)
				{
					if (center.y > startY)
					{
						sprites[i].translate(startX, startY, center.z);
						sprites[i].rotate(0.0F, 0.0F, 90.0F);
					}
					else
					{
						float newY = CommonUtils.lerpFloat(endY, startY, elapsedTime / 3000.0F);
						sprites[i].translate(center.x, newY, center.z);
					}
				}
				else if (offset.z == 90.0F)
				{
					if (center.x > endX)
					{
						sprites[i].translate(endX, startY, center.z);
						sprites[i].rotate(0.0F, 0.0F, 0.0F);
					}
					else
					{
						float newX = CommonUtils.lerpFloat(startX, endX, elapsedTime / 3000.0F);
						sprites[i].translate(newX, center.y, center.z);
					}
				}
			}
		}
		// Subtracting instead of zeroing keeps the overshoot in the cycle.
		if (elapsedTime >= 3000)
			elapsedTime -= 3000;
		
		if (state == 1)
		{
			// The countdown pauses while the owner reports complete and is scaled by
			// GameConfig.speed, unlike the animations, which use effectiveDelta.
			if (!owner.isComplete())
			{
				timeLeft = (int)(timeLeft - GameMain.prevFrameTime * GameConfig.speed);
				stepTimer = (int)(stepTimer - GameMain.prevFrameTime * GameConfig.speed);
			}
			if (timeLeft <= 0)
			{
				timeLeft = 0;
				setPhase(2);
				SoundManager.loadSlot(91);
			}
			else if (stepTimer <= 0)
			{
				int workers = owner.buildingType.height;
				int duration = owner.buildingType.unlockCost * 1000;
				int prev = stepTimer;
				// The negative overshoot carries over: 60000 ms over 3 workers with stepTimer -16
				// gives 19984.
				stepTimer = duration / workers + prev;
				topIndex = Math.min(owner.buildingType.height - 1, topIndex + 1);
				fadeTimer = 1000;
			}
		}
		if (statusLabel != null)
		{
			// 0xFFFFFF is returned when the label exists but the owner is off screen; 0 is
			// returned with no label.
			return_value = 0xFFFFFF;
			Vector2 scr = owner.getScreenPosition();
			if ((owner.isOnScreen(scr)))
				return_value = statusLabel.updateAndGetEvent();
			if (state == 1)
			{
				statusLabel.setTicks(timeLeft);
				// Ratio is the label's interpolated value minus the time left, never below 0.
				statusLabel.setRatio(Math.max(0.0F, statusLabel.interpolate() - timeLeft));
			}
		}
		return return_value;
	}
	
	public final void refresh()
	{
		if (statusLabel != null)
		{
			Vector2 pos = owner.getScreenPosition();
			if ((owner.isOnScreen(pos)))
			{
				statusLabel.setPosition(pos);
				statusLabel.renderTree();
			}
		}
	}
	
	/**
	 * Gives the label image only in phase 2, otherwise -1.
	 */
	public final int getLabelId()
	{
		if (state == 2)
			return statusLabel.getBaseImage();
		else
			return -1;
	}
	
	public final void hideLabel()
	{
		if (statusLabel != null)
			statusLabel.showArrow(PointerArrow.TYPE_BOTTOM);
	}
	
	public final boolean isBuilding()
	{
		return state == 1;
	}
}
