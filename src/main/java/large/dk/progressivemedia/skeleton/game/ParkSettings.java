package large.dk.progressivemedia.skeleton.game;

import large.dk.progressivemedia.skeleton.actor.Entity;

/**
 * All fields are static, so building any instance resets the shared values. Scale, rotation and
 * delayMs keep their current values.
 */
public final class ParkSettings extends Entity {
	public static int level = 0;
	public static int score = 0;
	public static int lives = 0;
	public static float scale = 0;
	public static float rotation = 0;
	public static boolean visible = true;
	public static short flags = 0;
	public static int delayMs = 500;

	public ParkSettings() {
		level = 0;
		score = 0;
		lives = 0;
		visible = true;
		flags = 0;
	}
}
