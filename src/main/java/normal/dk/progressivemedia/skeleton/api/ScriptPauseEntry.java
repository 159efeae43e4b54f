/*
 * Public mutable record with no logic; scriptData is null until the reader assigns it, and every
 * int field starts at 0.
 */
package normal.dk.progressivemedia.skeleton.api;

/**
 * One saved script as ScriptPauseCache reads it from a SavedScript element: its code values, the
 * offset it resumes at, and its pause state.
 */
public final class ScriptPauseEntry {
	public int[] scriptData;
	public int offset;
	public int paused;
	public int pauseType;
	public int pauseData;
	public int time;
	public int param;
}
