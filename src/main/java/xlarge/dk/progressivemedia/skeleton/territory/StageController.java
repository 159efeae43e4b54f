/*
 * Static state machine for one shared model at the bottom centre of the map. update, called each
 * frame, builds the model in state -1. State 0 plays idle and sets the spawn count, 1 plays walk
 * and places waiting guests one at a time, and 2 refreshes the map centre marker. State 3, entered
 * through enterAttack, plays the attack and returns to 0. dispose drops the model and returns to
 * -1.
 */
package xlarge.dk.progressivemedia.skeleton.territory;

import xlarge.dk.progressivemedia.gfx.cache.SampleCache;
import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;

public final class StageController
{
	/**
	 * Indexed by idleAnim, walkAnim and attackAnim.
	 */
	private static int[] animIds = { 13, 12, 14 };
	private static int idleAnim = 0, walkAnim = 1, attackAnim = 2;
	private static int tileSize = 64;
	
	private static int hits = 0;
	private static int pendingSpawns = 0;
	
	private static int state = -1;
	private static float elapsed = 0;
	private static int timer = 0;
	
	private static Model animation;
	private static boolean animPending = false;

	public static void loadAnimations()
	{
		for (int i = 0; i < animIds.length; ++i)
		{
			SampleCache.pinSlot(animIds[i], true);
		}

		// Releases any existing actor and returns to state -1 so the next update builds a fresh
		// one.
		dispose();
	}

	private static void setState(int s)
	{
		// Repeated calls with the current state do nothing, so animations are not restarted every
		// frame.
		if (s != state)
		{
			state = s;

			switch (s)
			{
				case 0:
					animation.startAnimation(animIds[idleAnim], 0, false);
					// Pending spawns are the park's ride capacity minus its guest count, kept within 0..20;
					// a negative difference gives 0 spawns.
					pendingSpawns = MathUtils.clampInt(ParkSession.park.rideCapacity - ParkSession.park.guestCount, 0, 20);
					break;
				case 1:
					animation.startAnimation(animIds[walkAnim], 0, true);
					timer = 0;
					animPending = true;
					break;
				case 2:
					GameMap.mapCenterMarker.refresh();
					break;
				case 3:
					animation.startAnimation(animIds[attackAnim], 0, false);
					break;
			}
		}
	}

	public static void dispose()
	{
		if (animation != null)
		{
			animation.detach();
			animation.reset();
			animation = null;
		}

		state = -1;
	}

	public static void update()
	{
		if (animation != null)
		{
			animation.skeleton.tick();
		}

		switch (state)
		{
			case -1: // Not created yet
				animation = new Model();
				animation.play(295);
				animation.attachTo(ParkSession.cameraController);
				// With mapWidth 20 and mapHeight 15 this gives x 336 and y -512.
				animation.setPosition((GameMap.mapWidth >> 1) * 32 + 16, -((GameMap.mapHeight - 1) * 32 + 64), 0);

				setState(0);
				break;
			case 0:
				// animPending is set on entering state 1, so this fires after a walk cycle. For
				// example, 50 frames gives a threshold of 40, which is met at looped frame 41, and
				// the tile request is made once.
				if (animPending)
				{
					int totalTime = animation.getController().getFrameCount();
					int currentTime = animation.getController().getLoopedFrame();
					if (currentTime > (int)(totalTime * 0.8f))
					{
						animation.getWorldPosition();
						TileManager.requestTileFor(true, 106, animation.transform);

						animPending = false;
					}
				}

				if (animation.getFrame() != 0)
				{
					setState(1);
				}
				break;
			case 1: // Spawn units
				if (pendingSpawns > 0)
				{
					timer += GameMain.frameDelta;
					
					WanderingMob[] units = ParkSession.guests;
					
					// Never spawns beyond the guest array, even if maxGuests is larger.
					int maxSpawn = Math.min(units.length, ParkSession.park.maxGuests);
					
					// Caps pending spawns at the number of reachable slots.
					pendingSpawns = Math.min(pendingSpawns, maxSpawn);

					for (int i = 0; i < maxSpawn; i++)
					{
						// timer keeps at least 200 ms between spawns. A slot is reused when it is
						// empty or not snapped, and the break limits spawning to one per update.
						if (ParkSession.park.guestCount < maxSpawn && timer > 200)
						{
							if (units[i] == null || !units[i].isSnapped())
							{
								if (units[i] == null)
									units[i] = new WanderingMob();

								int centerCol = GameMap.mapWidth / 2;
								int spawnRow = GameMap.mapHeight - 1;

								// The spawn point is the centre column of the last row in 32-unit
								// tiles, e.g. (320, 448) on a 20 by 15 map.
								Vector2 v = new Vector2(centerCol * 32, spawnRow * 32);
								units[i].warpTo((int)v.x, (int)v.y);

								timer = 0;
								pendingSpawns--;

								break;
							}
						}
						else if (ParkSession.park.guestCount >= maxSpawn) // Current set has been exceeded
						{
							// Once the guest count reaches the cap, each loop pass drops a pending spawn,
							// draining the count so state 2 is reached.
							pendingSpawns--;
						}
					}
				}
				else
				{
					setState(2);
				}
				break;
			case 3:
				if (animation.getFrame() != 0)
				{
					setState(0); // Loop
				}
				break;
		}
	}
	
	public static void enterAttack()
	{
		setState(3);
	}
}
