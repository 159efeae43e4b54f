package xlarge.dk.progressivemedia.skeleton;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.particle.StoreManager;
import xlarge.dk.progressivemedia.skeleton.requests.ParkService;
import xlarge.dk.progressivemedia.skeleton.requests.QAwardLicenseRequest;
import xlarge.dk.progressivemedia.skeleton.requests.QuestStartRequest;
import xlarge.dk.progressivemedia.skeleton.requests.SaveScriptJob;
import xlarge.dk.progressivemedia.skeleton.requests.SetQuestStateJob;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

/**
 * Task queue manager.
 * Maintains a FIFO queue of pending asynchronous tasks (HTTP requests, etc.).
 * Supports priority insertion, merging of repeated requests, and retry logic on failure.
 */
final public class TaskQueue
{
    /**
     * Queue entries are LevelData records: texture holds the NetTask, label its name, count the
     * CRC32 of the label, animation the request data, priority the retry count and visible whether
     * it has been sent.
     */
    private static ObjectList queue             = new ObjectList(); // List of pending tasks, in order of submission.
    private static AsyncTask2   pendingTask       = null;
    private static int        lastErrorCode     = -1;              // Error code of the last failed task. -1 if no error.
    private static int        retryLimit        = 3;
    private static String     lastErrorReason   = "";              // Reason of the last failed task. Empty string if no error.
    private static String     sessionId         = "NOSESSION";      // Current session identifier.
    private static ParkService        sessionState      = new ParkService(); // Current session state.
    private static String     pendingResponse   = null;
    
    /**
     * Clears all pending tasks from the queue.
     */
    public static void clear()
    {
        queue.clear();
    }
    
    /**
     * Enqueues a task for asynchronous execution.
     * Checks for tutorial state and account state before adding.
     * 
     * @param label  Human-readable label for the task.
     * @param task   The HTTP task to execute.
     * @param job    The job data.
     */
    public static void enqueue(String label, PendingRequest task, TaskBody job)
    {
        // Neither the tutorial check is skipped nor is the task prioritized.
        enqueue(label, task, job, false, false);
    }
    
    /**
     * Enqueues a task, always bypassing the tutorial check.
     */
    public static void enqueue(String label, PendingRequest task, TaskBody job, boolean ignoreTutorial)
    {
        // The ignoreTutorial argument is not read; this overload always passes true, so a task
        // queued through it is kept even while the tutorial is active.
        enqueue(label, task, job, true, false);
    }
    
    /**
     * Enqueues a task with full options: ignore tutorial and priority insertion.
     */
    public static void enqueue(String label, PendingRequest task, TaskBody job, boolean ignoreTutorial, boolean prioritize)
    {
        // Drop queued tasks if in tutorial mode (except when explicitly forced).
        if(ignoreTutorial == false && TutorialScript.tutorialActive == true)
            return;
        
        // Do not schedule new messages while the account state is 2.
        if(StoreManager.getAccountState() == 2)
            return;
        
        // Merging compares label checksums, so two labels with the same CRC32 would be treated as
        // the same request type.
        int hash = xlarge.dk.progressivemedia.skeleton.util.Crc32.checksum(label);
        // Two save script jobs in a row: keep only the newest parameters in the
        // job already at the tail of the queue.
        if(queue.size() > 1 && hash == xlarge.dk.progressivemedia.skeleton.util.Crc32.checksum("SaveScriptState"))
        {
            // Only the tail is checked, so save jobs separated by any other task are both kept and
            // run in order.
            LevelData request = (LevelData)queue.get(queue.size() - 1);
            
            // Now: check if tail is the same type.
            if(request.count == hash)
            {
                // The casts assume every "SaveScriptState" entry was queued with a SaveScriptJob;
                // any other job type throws ClassCastException here.
                SaveScriptJob savej = (SaveScriptJob)request.animation;
                SaveScriptJob newJob = (SaveScriptJob)job;
                savej.script = newJob.script;
                savej.verifier = newJob.verifier;
                Clock.log("Two save scripts in a row. Replacing one at back with new one.");
                return;
            }
        } else
        {
            // Merge some request types into a waiting request with the same label
            // (the head is skipped, as it may already have been sent).
            for(int i = 1; i < queue.size(); i++)
            {
                // The loop starts at 1 because the head may already be in flight, and changing its
                // fields then would not reach the server.
                LevelData compareReq = (LevelData)queue.get(i);
                if(compareReq.count == hash)
                {
                    if(hash == xlarge.dk.progressivemedia.skeleton.util.Crc32.checksum("UnlockEntities"))
                    {
                        QAwardLicenseRequest unlockOld = (QAwardLicenseRequest)compareReq.animation;
                        QAwardLicenseRequest unlockNew = (QAwardLicenseRequest)job;
                        // Append rather than replacing this one.
                        unlockOld.awardId = unlockOld.awardId + ("," + unlockNew.awardId.trim());
                        unlockOld.instanceTypeCode = unlockOld.instanceTypeCode + ("," + unlockNew.instanceTypeCode.trim());
                        return;
                    } else if(hash == xlarge.dk.progressivemedia.skeleton.util.Crc32.checksum("StartQuests"))
                    {
                        QuestStartRequest questOld = (QuestStartRequest)compareReq.animation;
                        QuestStartRequest questNew = (QuestStartRequest)job;
                        // Append rather than replacing this one.
                        questOld.questId = questOld.questId + ("," + questNew.questId);
                        return; // Do not enqueue
                    } else if(hash == xlarge.dk.progressivemedia.skeleton.util.Crc32.checksum("UpdateQuestState"))
                    {
                        SetQuestStateJob setq = (SetQuestStateJob)compareReq.animation;
                        SetQuestStateJob setqNew = (SetQuestStateJob)job;
                        // questId and state grow in step, so the nth id keeps the nth state only
                        // if every merged job carries exactly one of each.
                        setq.questId = setq.questId + ("," + setqNew.questId);
                        setq.state = setq.state + ("," + setqNew.state);
                        return;
                    }
                }
            }
        }
        
        LevelData messageToQueue = new LevelData();
        messageToQueue.texture = task;
        messageToQueue.label = label;
        messageToQueue.count = hash;
        messageToQueue.animation = job;
        // Math.min keeps the index valid on an empty queue, where the task goes to index 0 and
        // becomes the head.
        if(prioritize)
            // Insert right after the head message (at index 1).
            queue.insertAt(Math.min(1, queue.size()), messageToQueue);
        else
            queue.push(messageToQueue);
    }
    
    /**
     * Blocks until all enqueued tasks have completed, giving up after 7500 ms.
     * 
     * @param timeoutMs  Not used.
     * @return false on timeout, true otherwise.
     */
    public static boolean waitForTasks(long timeoutMs)
    {
        // if the account state is 2 then we should not make any service calls.
        if(StoreManager.getAccountState() == 2)
            return true;
        // The 7500 ms limit covers the whole drain, not each task, and the timeoutMs argument is
        // never read.
        long waitStart = Clock.now();
        int totalTasks = queue.size();
        while(queue.size() > 0)
        {
            LevelData nextJob = (LevelData)queue.get(0);
            // The head may already be in flight from processNextResponse, so it is only sent if
            // that has not happened.
            if((nextJob.texture.isPending() || nextJob.texture.isDone()) == false)
                nextJob.texture.submit();
            int spinCount = 0;
            // Wait for current request to complete.
            while(nextJob.texture.isDone() == false)
            {
                // busy wait for the message to arrive
                spinCount++;
                // The clock is read only every 1000 spins to keep the busy wait cheap; the
                // constant comparison with 0 is always true.
                if(7500L != 0 && spinCount > 1000)
                {
                    spinCount = 0;
                    long waitTime = Clock.now() - waitStart;
                    if(waitTime > 7500L)
                    {
                        // ok, something went wrong, there is a problem.
                        // discard the queue and return an error
                        GameLog.log(new LogEntry(4096L, "WARNING: waitTillTasksComplete timed out with a max time of:" + waitTime + " ms. " + queue.size() + " remaining messages of " + totalTasks));
                        // On timeout every remaining task is dropped, including ones that were
                        // never sent.
                        queue.clear();
                        return false;
                    }
                }
            }
            if(nextJob.texture.isSucceeded() != true)
            {
                // ok, something went wrong, there is a problem. report the message
                // and discard the task.
                lastErrorReason = nextJob.texture.getMessage();
                lastErrorCode = nextJob.texture.getResultCode();
                String errorMsg = "Error Code: " + lastErrorCode + "\nReason: " + lastErrorReason;
                GameLog.log(new LogEntry(4096L, errorMsg));
                if(lastErrorCode == 503)
                {
                    String shortReason = "Error Code: " + lastErrorCode;
                    PMiPSP.EventConnectivityError(shortReason, lastErrorReason);
                    // The result of this lookup is discarded.
                    StringTable.getString(720923);
                }
                GameState.showConnectivityError(
                    StringTable.getString(721018),
                    true,
                    false
                );
                Clock.log(lastErrorReason + "\nError Code: " + lastErrorCode);
                discardHead();
            } else
            {
                // The first three characters of the response hold the status code.
            	AsyncTask2 completedTask = (AsyncTask2)nextJob.texture;
                int beamPattern = 200;
                // A null response or one shorter than three characters keeps the default code.
                if(completedTask.text != null && completedTask.text.length() >= 3 && Clock.isNumeric(completedTask.text.substring(0, 3)) == true)
                    beamPattern = Integer.parseInt(completedTask.text.substring(0, 3));
                // Error.
                if(beamPattern >= 300)
                {
                    boolean autoRetry = true;
                    String errorMsg = "Error Code: " + beamPattern + "\nReason: " + nextJob.label;
                    GameLog.log(new LogEntry(4096L, errorMsg));
                    String errorType = "Unexpected response from server for task " + nextJob.label + ".\nError Code: " + beamPattern;
                    // This tests the code kept from the last transport failure, not beamPattern,
                    // so it can be stale from an earlier task.
                    if(lastErrorCode == 503)
                    {
                        String shortReason = "Error Code: " + beamPattern;
                        PMiPSP.EventConnectivityError(shortReason, errorMsg);
                        StringTable.getString(720923);
                        autoRetry = false;
                    }
                    
                    GameState.showConnectivityError(
                    		StringTable.getString(721018),
                    		true,
                    		autoRetry
                    );
                    discardHead();
                } else
                {
                    // Discard current task and advance.
                    Clock.log(nextJob.label + " Message received " + beamPattern);
                    discardHead();
                }
            }
        }
        // If we reached here, everything was completed in time.
        Clock.now();
        long estimatedTime = Clock.now() - waitStart;
        GameLog.log(new LogEntry(8192L, "waitTillTasksComplete " + totalTasks + " tasks completed in:" + estimatedTime + " ms (Max:7500)"));
        return true;
    }
    
    /** Resets the game service session state. */
    public static void resetSession()
    {
        sessionState.refreshSessionParams();
    }
    
    /** Returns the current session identifier. */
    public static String getSessionId()
    {
        return sessionId;
    }
    
    /** Returns the current session state. */
    public static ParkService getSessionState()
    {
        return sessionState;
    }
    
    /**
     * Processes the next response in the queue.
     * Called each frame to handle completed HTTP requests.
     * Handles retries and error reporting.
     */
    public static void processNextResponse()
    {
        if(StoreManager.getAccountState() == 2)
            return;
        // The head is sent once on the first call; visible stops a resend while the request is
        // still in flight.
        if(queue.size() > 0)
        {
            // Grab head.
            LevelData iterator = (LevelData)queue.get(0);
            // If the message has not been sent, send it.
            if((iterator.texture.isPending() || iterator.texture.isDone()) == false && iterator.visible == false)
            {
                iterator.texture.submit();
                iterator.visible = true;
            }
        }
        // The head is read again after the send so that a request completing at once is handled in
        // the same call.
        if(queue.size() > 0)
        {
            LevelData iterator = (LevelData)queue.get(0);
            // If the message is complete, process the response.
            if(iterator.texture.isDone() == true)
            {
                // Check for any errors.
                if(iterator.texture.isSucceeded() != true)
                {
                    // ok, something went wrong, there is a problem. report the message
                    // and discard the task.
                    lastErrorReason = iterator.texture.getMessage();
                    lastErrorCode = iterator.texture.getResultCode();
                    GameState.showErrorDialog(
                        StringTable.getString(721018),
                        true
                    );
                    Clock.log(lastErrorReason + "\nError Code: " + lastErrorCode);
                    discardHead();
                } else
                {
                    int beamPattern = 200;
                    // The first three characters of the response hold the status code.
                    AsyncTask2 completedTask = (AsyncTask2)iterator.texture;
                    if(completedTask.text != null && completedTask.text.length() >= 3 && Clock.isNumeric(completedTask.text.substring(0, 3)) == true)
                        beamPattern = Integer.parseInt(completedTask.text.substring(0, 3));
                    // Error: resend up to three times.
                    if(beamPattern != 200 && iterator.priority < 3)
                    {
                        // A 401 resets the session state before retrying.
                        if(beamPattern == 401)
                            sessionState.refreshSessionParams();
                        // The reason follows the code and a separator; a shorter response logs an
                        // empty reason.
                        Clock.log("ERROR " + beamPattern + ". " + (completedTask.text.length() > 5 ? completedTask.text.substring(5) : "") + ". Retrying (" + iterator.priority + ")");
                        iterator.priority++;
                        // The retried entry stays at the head, so later tasks wait until it
                        // succeeds or runs out of retries.
                        iterator.texture.submit();
                    } else if(beamPattern != 200)
                    {
                        String errorMsg = "Error Code: " + beamPattern + "\nReason: " + (completedTask.text.length() > 5 ? completedTask.text.substring(5) : "");
                        GameLog.log(new LogEntry(4096L, errorMsg));
                        GameState.showErrorDialog(
                            StringTable.getString(721018),
                            true
                        );
                        discardHead();
                    } else
                    {
                        // Discard completed message.
                        Clock.log(iterator.label + " Message received " + beamPattern);
                        discardHead();
                    }
                }
            }
        }
    }
    
    /**
     * Returns the number of pending tasks in the queue.
     */
    public static int getQueueSize()
    {
        return queue.size();
    }
    
    /**
     * Removes the head (first) task from the queue and advances to the next.
     */
    private static void discardHead()
    {
        // Removing the head sends the next task at once; it is marked visible so
        // processNextResponse does not send it a second time.
        if(queue.size() > 0)
            queue.removeAt(0);
        
        // Send next request, if there is one.
        if(queue.size() > 0)
        {
            LevelData iterator = (LevelData)queue.get(0);
            iterator.texture.submit();
            iterator.visible = true;
        }
    }
}
