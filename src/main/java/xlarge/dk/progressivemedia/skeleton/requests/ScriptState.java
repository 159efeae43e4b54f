/*
 * Public mutable fields. scriptData is null when no code values were read, and nothing here checks
 * that offset lies inside it.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

/**
 * One saved script as ScriptStateParser reads it from a SavedScript element: its code values, the
 * offset it resumes at, and its pause state.
 */
public final class ScriptState {
    public int[] scriptData;
    public int offset;
    public int paused;
    public int pauseType;
    public int pauseData;
    public int time;
    public int param;
}
