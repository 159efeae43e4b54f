/*
 * Public mutable record with no logic; the build, nurture and upgrade times each have a matching
 * pause time, and the reader derives paused from those three.
 */
package normal.dk.progressivemedia.skeleton.api;

/**
 * One placed object of the park as WorldInstanceCache reads it from a WorldInstance element. The
 * times are the server's values; negative times are stored as -1, and paused is set when any pause
 * time is positive.
 */
public final class WorldInstance {
	public int localId;
	public int slotId;
	public int instanceType;
	public String entityId;
	public int nurtureClicks;
	public int objectState;
	public int upgradeLevel;
	public long buildTime;
	public long nurtureTime;
	public long upgradeTime;
	public long nurturePauseTime;
	public long upgradePauseTime;
	public long buildPauseTime;
	public boolean paused;
}
