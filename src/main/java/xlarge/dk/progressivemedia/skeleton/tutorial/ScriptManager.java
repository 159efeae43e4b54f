package xlarge.dk.progressivemedia.skeleton.tutorial;

import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.requests.ParkService;
import xlarge.dk.progressivemedia.skeleton.requests.SaveScriptJob;

/** Static registry of all active TutorialScript instances. Provides cross-script coordination: suspend/resume, event propagation and persistence. */
public final class ScriptManager
{
	/** All active tutorial script jobs. */
	private static ObjectList jobs = new ObjectList();

	/** Nesting suspension counter. */
	private static int suspendDepth = 0;

	/** Last serialized state string. Used for change detection before saving. */
	private static String lastScriptState = null;

	/** Time accumulated while a wait is pending; a save is made once it passes 2000. */
	private static int idleTicks = 0;

	/** Serial number passed to each SaveScriptJob. */
	private static int scriptSerial = 0;

	/** Increments the suspend depth. */
	public static void suspend()
	{
		// Calls nest, so each suspend needs a matching resume before isSuspended turns false.
		suspendDepth++;
	}

	/** Decrements the suspend depth. */
	public static void resume()
	{
		// Nothing stops the depth going below zero if resume is called more often than suspend.
		suspendDepth--;
	}

	/** Returns true while the suspend depth is positive. */
	public static boolean isSuspended()
	{
		return suspendDepth > 0;
	}

	/** Returns the current suspension nesting depth. */
	public static int getSuspendDepth()
	{
		return suspendDepth;
	}

	/** Forwards the given event pair to every active script. */
	public static void notifyAll(int event, int arg)
	{
		for (int i = 0; i < jobs.size(); i++)
		{
			TutorialScript s = (TutorialScript) jobs.get(i);
			s.clearOnBuild(event, arg);
		}
	}

	/** Steps all active scripts, removing finished ones, and saves state periodically while a wait is pending. */
	public static void tick()
	{
		for (int i = 0; i < jobs.size(); i++)
		{
			TutorialScript s = (TutorialScript) jobs.get(i);
			// Scripts advance by the integer part of the frame delta.
			if (s.step((int) GameMain.frameDelta))
			{
				jobs.removeAt(i);
				// Stepping back one keeps the next script, now shifted into this slot, from being
				// skipped.
				i--; // Important: Adjust index as list shrinks
				// The script is completed after removal and state is saved at once, so the saved
				// list never holds a finished script.
				s.complete();
				saveScriptState();
			}
		}

		// The idle counter only runs while some wait has started; it resets to zero after each
		// timed save.
		if (TutorialScript.anyWaitStarted)
		{
			idleTicks += (int) GameMain.frameDelta;
			if (idleTicks > 2000)
			{
				saveScriptState();
				TutorialScript.anyWaitStarted = false;
				idleTicks = 0;
			}
		}
	}

	/** Arms arrow dismissal on every active script. */
	public static void updateAll()
	{
		for (int i = 0; i < jobs.size(); i++)
		{
			TutorialScript s = (TutorialScript) jobs.get(i);
			s.armArrowDismiss();
		}
	}

	/** Returns true if any active script has the given script id. */
	public static boolean hasJobKind(int scriptId)
	{
		boolean found = false;
		for (int i = 0; i < jobs.size(); i++)
		{
			TutorialScript s = (TutorialScript) jobs.get(i);
			if ((s.scriptId == scriptId))
			{
				found = true;
				break;
			}
		}
		return found;
	}

	/** Starts a script and keeps it as active unless it finished at once. Ignored while a tutorial is active. */
	public static void launch(TutorialScript s)
	{
		if (!TutorialScript.tutorialActive)
		{
			// The count of running scripts with the same id is taken before this one is added, so
			// the first instance gets 0.
			int count = countScriptId(s.scriptId);
			s.start(count);
			// A script that finished during start is never stored or saved.
			if (!s.isFinished())
			{
				jobs.push(s);
				saveScriptState();
			}
		}
	}

	/** Starts a script and keeps it as active without checking any condition. */
	public static void launchImmediately(TutorialScript s)
	{
		// Unlike launch, this ignores the tutorial flag and stores the script even if it finished
		// during start.
		int count = countScriptId(s.scriptId);
		s.start(count);
		jobs.push(s);
		saveScriptState();
	}

	/** Forwards an event to all active scripts. */
	public static void onEvent(int eventType, int eventData)
	{
		for (int i = 0; i < jobs.size(); i++)
		{
			TutorialScript s = (TutorialScript) jobs.get(i);
			s.clearOnEvent(eventType, eventData);
		}
	}

	/** Launches the tutorial script built from the given id with no park. */
	public static void cancelByKind(int ev)
	{
		// The names say cancel, but both methods build and launch a script; a park id of -1 means
		// no park.
		cancelByKindAndId(ev, -1);
	}

	/** Launches the tutorial script built from the given id and park. */
	public static void cancelByKindAndId(int ev, int parkId)
	{
		TutorialScript s = TutorialScript.forPark(ev, parkId);
		ScriptManager.launch(s);
	}

	// =========================================================================
	// Persistence
	// =========================================================================

	/** Serializes all active script jobs and submits SaveScriptJob if changed. */
	public static boolean saveScriptState()
	{
		// State is the concatenation of each script's serialized form in list order; an empty list
		// gives an empty string.
		String state = "";
		for (int i = 0; i < jobs.size(); i++)
		{
			TutorialScript s = (TutorialScript) jobs.get(i);
			state += s.serialize();
		}

		boolean saved = false;
		// A request is queued only when the state differs from the last one queued, including the
		// very first save.
		if (lastScriptState == null || !lastScriptState.equals(state))
		{
			ParkService sessionState = TaskQueue.getSessionState();
			// The serial rises by one with each queued save, so later saves carry higher ids.
			int id = ++scriptSerial;

			AsyncTask2 task = new AsyncTask2();
			SaveScriptJob job = new SaveScriptJob(sessionState, state, id);
			task.setExecutor(job);
			TaskQueue.enqueue("SaveScriptState", task, job, true);
			// The state is recorded as saved once the task is queued, before the request has run.
			lastScriptState = state;
			saved = true;
		}
		return saved;
	}

	private static int countScriptId(int scriptId)
	{
		int count = 0;
		for (int i = 0; i < jobs.size(); i++)
		{
			TutorialScript s = (TutorialScript) jobs.get(i);
			if (s.scriptId == scriptId)
			{
				count++;
			}
		}
		return count;
	}

	/** Saves state, then releases all active scripts and resets the persistent variables. */
	public static void clearAll()
	{
		// State is saved before the list is emptied, so the last saved state still holds the
		// scripts that were active.
		saveScriptState();

		for (int i = 0; i < jobs.size(); i++)
		{
			jobs.get(i);
			jobs.set(i, null);
		}
		jobs.clear();

		// Persistent script variables are all reset to zero.
		for (int i = 0; i < TutorialScript.persistentVars.length; i++)
			TutorialScript.persistentVars[i] = 0;
	}
}
