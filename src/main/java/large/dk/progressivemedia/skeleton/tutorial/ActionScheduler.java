/*
 * Keeps the static list of running TutorialScript jobs. Jobs are started and queued, advanced by
 * the frame delta in tickJobs, told about built rides and shops, and removed once finished.
 * Queuing or finishing a job calls saveScript, which joins each job's save string and enqueues a
 * SaveScriptState request only when that text differs from the last one sent. A separate counter
 * tracks nested pauses.
 */
package large.dk.progressivemedia.skeleton.tutorial;

import large.dk.progressivemedia.scene.ObjectList;

public final class ActionScheduler
{

    private static ObjectList jobs = new ObjectList();
    private static int pauseDepth = 0;
    private static String lastScript = null;
    private static int elapsedMs = 0;
    private static int saveCounter = 0;

    public static void flushJobs()
    {
        // State is saved before the list is emptied, so the cleared list is not sent here, and the
        // next save compares against the pre-flush text.
        saveScript();
        for (int i = 0; i < jobs.size(); i++)
        {
            jobs.get(i);
            jobs.set(i, null);
        }
        jobs.clear();
        // Flushing also zeroes every TutorialScript.persistentVars slot.
        for (int n = 0; n < TutorialScript.persistentVars.length; n++)
        {
            TutorialScript.persistentVars[n] = 0;
        }
    }

    public static void scheduleJob(int id)
    {
        scheduleTimedJob(id, -1);
    }

    public static void scheduleTimedJob(int id, int delay)
    {
        addJob(TutorialScript.createFor(id, delay));
    }

    public static void addJob(TutorialScript node)
    {
        // While tutorialOn is set, the job is dropped without being started.
        if (!large.dk.progressivemedia.skeleton.tutorial.TutorialScript.tutorialOn)
        {
            // start receives how many queued jobs share this scriptId, for example 1 when one such
            // job is already queued. A job that is finished straight after start is neither queued
            // nor saved.
            node.start(countJobs(node.scriptId));
            if (!node.isFinished())
            {
                jobs.push(node);
                saveScript();
            }
        }
    }

    public static void notifyJobs(int value1, int value2)
    {
        for (int i = 0; i < jobs.size(); i++)
        {
            TutorialScript task = (TutorialScript) jobs.get(i);
            task.onRideBuilt(value1, value2);
        }
    }

    public static void insertJob(TutorialScript node)
    {
        // Unlike addJob, this ignores tutorialOn and queues the job even if start has already
        // finished it.
        node.start(countJobs(node.scriptId));
        jobs.push(node);
        saveScript();
    }

    // Sends the serialized script state to the server when it has changed
    public static boolean saveScript()
    {
        boolean changed = false;
        String serialized = "";
        for (int i = 0; i < jobs.size(); i++)
        {
            TutorialScript task = (TutorialScript) jobs.get(i);
            serialized = serialized + task.toSaveString();
        }
        // lastScript starts null, so the first call always sends, even an empty string.
        // saveCounter rises by one per send and numbers each request.
        if (lastScript == null || !lastScript.equals(serialized))
        {
            large.dk.progressivemedia.skeleton.requests.MayhemClient client = large.dk.progressivemedia.skeleton.ScriptQueue.getSession();
            int saveNumber = ++saveCounter;
            large.dk.progressivemedia.tasks.StringResult result = new large.dk.progressivemedia.tasks.StringResult();
            large.dk.progressivemedia.skeleton.requests.SavedScriptRequest request = new large.dk.progressivemedia.skeleton.requests.SavedScriptRequest(client, serialized, saveNumber);
            result.setCallback(request);
            large.dk.progressivemedia.skeleton.ScriptQueue.enqueue("SaveScriptState", result, request, true);
            lastScript = serialized;
            changed = true;
        }
        return changed;
    }

    public static boolean hasJob(int id)
    {
        boolean found = false;
        for (int i = 0; i < jobs.size(); i++)
        {
            TutorialScript task = (TutorialScript) jobs.get(i);
            if (task.scriptId == id)
            {
                found = true;
                break;
            }
        }
        return found;
    }

    private static int countJobs(int id)
    {
        int count = 0;
        for (int i = 0; i < jobs.size(); i++)
        {
            TutorialScript task = (TutorialScript) jobs.get(i);
            if (task.scriptId == id)
            {
                count++;
            }
        }
        return count;
    }

    public static void tickJobs()
    {
        for (int i = 0; i < jobs.size(); i++)
        {
            TutorialScript task = (TutorialScript) jobs.get(i);
            boolean finished = task.advance((int) large.dk.progressivemedia.skeleton.GameMain.effectiveDelta);
            if (finished)
            {
                // Removing at i and stepping i back keeps the next job from being skipped. The job
                // completes only after leaving the list, so the save that follows no longer
                // includes it.
                jobs.removeAt(i);
                i--;
                task.complete();
                saveScript();
            }
        }
        if (TutorialScript.waitStarted)
        {
            elapsedMs += (int) large.dk.progressivemedia.skeleton.GameMain.effectiveDelta;
            // With 16 ms deltas, elapsedMs passes 2000 on the 126th tick (2016), which forces a
            // save and ends the wait.
            if (elapsedMs > 2000)
            {
                saveScript();
                TutorialScript.waitStarted = false;
                elapsedMs = 0;
            }
        }
    }

    public static void updateJobs(int value1, int value2)
    {
        for (int i = 0; i < jobs.size(); i++)
        {
            TutorialScript task = (TutorialScript) jobs.get(i);
            task.onShopBuilt(value1, value2);
        }
    }

    public static void refreshJobs()
    {
        for (int i = 0; i < jobs.size(); i++)
        {
            TutorialScript task = (TutorialScript) jobs.get(i);
            task.dismissArrow();
        }
    }

    public static void pushPause()
    {
        pauseDepth++;
    }

    public static void popPause()
    {
        // Not clamped: extra pops drive pauseDepth below zero, and isPaused then stays false until
        // enough pushes bring it back above zero.
        pauseDepth--;
    }

    public static int getPauseDepth()
    {
        return pauseDepth;
    }

    public static boolean isPaused()
    {
        return pauseDepth > 0;
    }
}
