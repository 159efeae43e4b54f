package large.dk.progressivemedia.skeleton.game;

import large.dk.progressivemedia.skeleton.actor.Entity;

/**
 * All fields are static, so building any instance resets the shared values. The two bonuses and
 * delayMs keep their current values.
 */
public final class ParkSettings extends Entity {
	public static int level = 0;
	public static int rideDraw = 0;
	public static int shopDraw = 0;
	public static float shopBonus = 0;
	public static float rideBonus = 0;
	public static boolean visible = true;
	public static short guestCount = 0;
	public static int delayMs = 500;

	public ParkSettings() {
		level = 0;
		rideDraw = 0;
		shopDraw = 0;
		visible = true;
		guestCount = 0;
	}
}
