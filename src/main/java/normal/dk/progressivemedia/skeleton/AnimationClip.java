package normal.dk.progressivemedia.skeleton;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.Task;

/**
 * One entry of TaskQueue: the server message's task, its name and the CRC32 of the name, the
 * completion that handles the answer, the retries so far and whether it has been started.
 */
public final class AnimationClip
{
	public int nameHash;
	public int retryCount=0;
	public boolean started=false;
	public String label;
	public Completion completion;
	public Task task;
}
