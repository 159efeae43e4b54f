package normal.dk.progressivemedia.skeleton;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.Task;

/**
 * Holds the playback state of one animation: its current frame, the loop settings and the
 * associated task objects.
 */
public final class AnimationClip
{
	public int frameIndex;
	public int loopCount=0;
	public boolean looping=false;
	public String label;
	public Completion frameSet;
	public Task animationSet;
}
