/*
 * Runs one static state machine that shows a spawner model at the bottom centre of the map and
 * releases Guests from there. update first builds the model (state -1) and enters idle (0), which
 * sets how many guests to add. From there spawning (1) places them one by one until none are left,
 * then done (2) clears the map cursor's flags. pause enters fight (3), which returns to idle.
 */
package large.dk.progressivemedia.skeleton.building;

import large.dk.progressivemedia.mesh.CurveCache;
import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.sound.SoundManager;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game.ParkSettings;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.Vector2;

public final class EnemySpawner {
	private static AnimatedModel scene;

	/**
	 * Indexed by the three fields below: idle, move, fight.
	 */
	private static int[] animIds = { 13, 12, 14 };

	private static int idleAnimIndex = 0;

	private static int moveAnimIndex = 1;

	private static int fightAnimIndex = 2;

	private static int tileSize = 64;

	private static int spawnCounter = 0;

	private static int pendingSpawns = 0;

	/**
	 * -1 means no model; load and release return here so the next update builds one.
	 */
	private static int state = -1;

	private static float elapsed = 0;

	/**
	 * Milliseconds since the last guest was placed, counted only while spawns remain.
	 */
	private static int spawnDelay = 0;

	/**
	 * Set when spawning starts and read in state 0, so the sound plays on the idle after the next
	 * fight.
	 */
	private static boolean readyPending = false;

	public static void load() {
		for (int index = 0; index < animIds.length; index++) {
			CurveCache.setReady(animIds[index], true);
		}
		// Releases any existing model and returns to state -1 so the next update builds a fresh
		// model.
		release();
	}

	private static void setState(int newState) {
		// Re-entering the current state does nothing, so each case runs once per change.
		if (newState != state) {
			state = newState;
			switch (newState) {
				case 0 -> {
					scene.playFrames(
						animIds[idleAnimIndex],
						0,
						false
					);
					// For example, rideDraw 25 and 10 guests give 15; 30 guests give 0, and state
					// 1 goes straight to 2.
					pendingSpawns = CommonUtils.clampInt(
						ParkSettings.rideDraw
						- ParkSettings.guestCount,
						0,
						20
					);
				}
				case 1 -> {
					scene.playFrames(
						animIds[moveAnimIndex],
						0,
						true
					);
					spawnDelay = 0;
					readyPending = true;
				}
				case 2 -> {
					// Runs only on entering state 2, which update has no case for, so it stays
					// there until pause.
					GameMap.mapCursor.clearFlags();
				}
				case 3 -> {
					scene.playFrames(
						animIds[fightAnimIndex],
						0,
						false
					);

				}
			}
		}

	}

	public static void release() {
		if (scene != null) {
			scene.detach();
			scene.clear();
			scene = null;
		}
		state = -1;
	}

	public static void update() {
		if (scene != null) {
			// The model's node is updated each tick before the state is handled.
			scene.node.update();
		}
		switch (state) {
			case -1 -> {
				scene = new AnimatedModel();
				scene.start(295);
				scene.attachTo(StateInGame.scene);

				// Centre of the middle bottom tile in x, 64 units below the top edge of the last
				// row in y.
				scene.translate(
					(GameMap.mapWidth >> 1) * 32 + 16,
					-((GameMap.mapHeight - 1) * 32 + 64),
					0
				);

				setState(0);

			}
			case 0 -> {
				// Fire the event and its sound once 80% of the animation has played
				if (readyPending) {
					int total = scene.getState().getFrameCount();
					// For example, with 30 frames the event fires once the looped frame passes 24.
					if (scene.getState().getLoopedFrame() > (int) (total * 0.8f)) {
						scene.getCenter();
						SoundManager.request(
							true,
							106,
							scene.head
						);
						readyPending = false;
					}
				}
				// State 0 holds while getFrameCount returns 0.
				if (scene.getFrameCount() != 0) {
					setState(1);
				}
			}
			case 1 -> {
				if (pendingSpawns > 0) {
					spawnDelay += GameMain.effectiveDelta;
					int length = StateInGame.guests.length;
					int min = Math.min(
						length,
						ParkSettings.delayMs
					);
					// The queue can never exceed the slot limit, which is the smaller of the guest
					// array length and delayMs.
					pendingSpawns = Math.min(pendingSpawns, min);
					// At most one walker is placed per 200 ms, into the first free slot
					for (int index = 0; index < min; index++) {
						// While the guest count has reached the cap, each slot visited drops one
						// pending spawn, which can drain the queue within a frame.
						if (
							ParkSettings.guestCount >= min
							|| spawnDelay <= 200
						) {
							if (
								ParkSettings.guestCount >= min
							) {
								pendingSpawns--;
							}
							continue;
						}
						if (
							StateInGame.guests[index] != null
							&& StateInGame.guests[index].isPlaced()
						) {
							continue;
						}
						if (StateInGame.guests[index] == null) {
							StateInGame.guests[index] = new Guest();
						}
						// Guests start at the bottom-centre tile, in 32-unit world coordinates.
						int x = GameMap.mapWidth / 2;
						int y = GameMap.mapHeight - 1;
						Vector2 spawnPos = new Vector2(x * 32, y * 32);
						StateInGame.guests[index].warpTo(
							(int) spawnPos.x,
							(int) spawnPos.y
						);
						spawnDelay = 0;
						pendingSpawns--;
						break;
					}

				} else {
					setState(2);

				}
			}
			case 3 -> {
				if (scene.getFrameCount() != 0) {
					setState(0);
				}
			}
		}

	}

	public static void pause() {
		// State 3 leads back to 0 and a new pendingSpawns count; calling pause while already in 3
		// does nothing.
		setState(3);
	}

}
