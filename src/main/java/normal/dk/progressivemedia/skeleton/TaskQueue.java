/*
 * Keeps a static queue of server messages, each pairing a Task with a completion payload, and runs
 * them one at a time from the head. queueMessage appends a message, inserts it right behind the
 * head, or folds it into a pending message of the same name. processQueue, called each frame,
 * starts the head, retries it on non-200 replies and removes it when finished, while
 * waitTillTasksComplete drains the whole queue synchronously under a 7500 ms limit. Both paths
 * report failures through the log and a popup, and account state 2 turns queueing and both runners
 * into no-ops.
 */
package normal.dk.progressivemedia.skeleton;

import normal.dk.progressivemedia.skeleton.script.TutorialScript;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.api.QAwardEntityLicense;
import normal.dk.progressivemedia.skeleton.api.SaveScriptJob;
import normal.dk.progressivemedia.skeleton.api.SetStateJob;
import normal.dk.progressivemedia.skeleton.api.StartQuest;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.gamemap.StoreManager;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.util.Crc32;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.util.StringTable;

public final class TaskQueue {
    /**
     * Pending messages in order; index 0 is the one being sent, and later entries wait until it is
     * removed.
     */
    private static ObjectList queue = new ObjectList();
    private static StringResult currentTask = null;
    /**
     * Code and message of the last task that failed outright; waitTillTasksComplete reads the code
     * to choose its popup.
     */
    private static int lastErrorCode = -1;
    private static String lastErrorReason = "";
    private static int maxRetries = 3;
    private static String sessionState = "NOSESSION";
    private static MayhemClient sessionManager = new MayhemClient();
    private static String lastSessionToken = null;

    public static void dispose() {
        queue.clear();
    }

    public static void sendMessage(String taskName, Task task, Completion completion) {
        queueMessage(taskName, task, completion, false, false);
    }

    /**
     * Always queues at the back as forced, so an active tutorial does not hold the message back.
     */
    public static void sendMessageWithForce(String taskName, Task task, Completion completion, boolean force) {
        queueMessage(taskName, task, completion, true, false);
    }

    /**
     * The completion must be the payload type that the merge for that name casts to, because the
     * merge branches assume it.
     */
    public static void queueMessage(String taskName, Task task, Completion completion, boolean force, boolean front) {
        // && binds before ||, so account state 2 drops even forced messages, while an active
        // tutorial drops only unforced ones.
        if (!force && TutorialScript.tutorialActive || StoreManager.getAccountState() == 2) {
            return;
        }
        boolean duplicateHandled = false;
        int hash = Crc32.checksum(taskName);
        if (queue.size() <= 0 || hash != Crc32.checksum("SaveScriptState")) {
            // Merge into an already queued (not yet running) message of the same kind
            for (int i = 1; i < queue.size(); i++) {
                AnimationClip pending = (AnimationClip) queue.get(i);
                // Only the first pending match can take the merge; a match whose name is none of
                // the three kinds below does not merge, and the loop keeps scanning.
                if (pending.nameHash == hash) {
                    int entityHash = Crc32.checksum("UnlockEntities");
                    if (hash == entityHash) {
                        QAwardEntityLicense unlock = (QAwardEntityLicense) pending.completion;
                        QAwardEntityLicense newUnlock = (QAwardEntityLicense) completion;
                        // Example: a pending awardId "5" and a new " 7 " become "5,7"; the new
                        // message is not queued, and the pending one carries both.
                        unlock.instanceType += "," + newUnlock.instanceType.trim();
                        unlock.awardId += "," + newUnlock.awardId.trim();
                        duplicateHandled = true;
                        break;
                    }
                    int questHash = Crc32.checksum("StartQuests");
                    if (hash == questHash) {
                        StartQuest startQuest = (StartQuest) pending.completion;
                        StartQuest newStart = (StartQuest) completion;
                        startQuest.questId += "," + newStart.questId;
                        duplicateHandled = true;
                        break;
                    }
                    int accountHash = Crc32.checksum("UpdateQuestState");
                    if (hash == accountHash) {
                        SetStateJob updateState = (SetStateJob) pending.completion;
                        SetStateJob newUpdateState = (SetStateJob) completion;
                        updateState.stateName += "," + newUpdateState.stateName;
                        updateState.targetState += "," + newUpdateState.targetState;
                        duplicateHandled = true;
                        break;
                    }
                }
            }
        } else {
            // A save is only merged when it is the last entry and not the head; an earlier save
            // elsewhere in the queue is left alone and a new entry is added.
            AnimationClip lastItem = (AnimationClip) queue.get(queue.size() - 1);
            if (queue.size() > 1 && lastItem.nameHash == hash) {
                SaveScriptJob lastSave = (SaveScriptJob) lastItem.completion;
                SaveScriptJob newSave = (SaveScriptJob) completion;
                // The pending save keeps its task; only its payload is replaced with the newer
                // script and verifier.
                lastSave.scriptBody = newSave.scriptBody;
                lastSave.verifier = newSave.verifier;
                Logger.debug("Two save scripts in a row. Replacing one at back with new one.");
                return;
            }
        }
        if (!duplicateHandled) {
            AnimationClip animFrame = new AnimationClip();
            animFrame.task = task;
            animFrame.label = taskName;
            animFrame.nameHash = hash;
            animFrame.completion = completion;
            if (front) {
                // position 0 may already be running, so queue right behind it
                int insertPos = Math.min(1, queue.size());
                queue.insert(insertPos, animFrame);
            } else {
                queue.add(animFrame);
            }
        }
    }

    /**
     * Drains the queue synchronously, running each head task to completion in turn; it returns
     * false on timeout, after discarding every remaining message, and true otherwise.
     */
    public static boolean waitTillTasksComplete(long timeoutMs) {
        if (StoreManager.getAccountState() == 2) {
            return true;
        }
        long start = Logger.now();
        int initialSize = queue.size();
        while (queue.size() > 0) {
            AnimationClip clip = (AnimationClip) queue.get(0);
            if (!clip.task.isActive()) {
                clip.task.start();
            }
            int iterationCount = 0;
            // busy-wait, checking the 7500 ms limit every 1000 iterations
            while (!clip.task.isDone()) {
                iterationCount++;
                if (7500L != 0L && iterationCount > 1000) {
                    iterationCount = 0;
                    // Elapsed time is measured from the start of the whole drain, so 7500 ms
                    // bounds all tasks together, not each one.
                    long elapsed = Logger.now() - start;
                    if (elapsed > 7500L) {
                        GameLog.log(new LogEntry(4096L, "WARNING: waitTillTasksComplete timed out with a max time of:" + elapsed + " ms. " + queue.size() + " remaining messages of " + initialSize));
                        queue.clear();
                        return false;
                    }
                }
            }
            if (clip.task.isSucceeded()) {
                StringResult result = (StringResult) clip.task;
                // The first three characters of the response are taken as a status code, and a
                // response that is not numeric counts as 200. A null text or one shorter than three
                // characters also counts as 200.
                boolean numeric = result.text != null && result.text.length() >= 3 && Logger.isNumeric(result.text.substring(0, 3));
                int statusCode = numeric ? Integer.parseInt(result.text.substring(0, 3)) : 200;
                // Example: "404 Not Found" parses to 404 and takes this path, while "204" counts
                // as success here.
                if (statusCode >= 300) {
                    String logEntry = "Error Code: " + statusCode + "\nReason: " + clip.label;
                    GameLog.log(new LogEntry(4096L, logEntry));
                    String msg = "Unexpected response from server for task " + clip.label + ".\nError Code: " + statusCode;
                    boolean serviceError = true;
                    // This reads lastErrorCode, which only the outright-failure branches set, so
                    // it reflects an earlier failed task rather than this status.
                    if (lastErrorCode == 503) {
                        PMiPSP.EventConnectivityError("Error Code: " + statusCode, logEntry);
                        StringTable.getString(720923);
                        serviceError = false;
                    }
                    PopupManager.createTextPopup(StringTable.getString(721018), true, serviceError);
                    removeFrontTask();
                    // The continue skips the removeFrontTask at the end of the loop, so each
                    // finished head is removed exactly once.
                    continue;
                } else {
                    Logger.debug(clip.label + " Message received " + statusCode);
                }
            } else {
                lastErrorReason = clip.task.getMessage();
                lastErrorCode = clip.task.getCode();
                String errText = "Error Code: " + lastErrorCode + "\nReason: " + lastErrorReason;
                GameLog.log(new LogEntry(4096L, errText));
                if (lastErrorCode == 503) {
                    PMiPSP.EventConnectivityError("Error Code: " + lastErrorCode, lastErrorReason);
                    StringTable.getString(720923);
                }
                PopupManager.createTextPopup(StringTable.getString(721018), true, false);
                Logger.debug(lastErrorReason + "\nError Code: " + lastErrorCode);
            }
            // Removing the head also starts the next one, and the loop itself starts a head only
            // when it is not active.
            removeFrontTask();
        }
        Logger.now();
        GameLog.log(new LogEntry(8192L, "waitTillTasksComplete " + initialSize + " tasks completed in:" + (Logger.now() - start) + " ms (Max:7500)"));
        return true;
    }

    /**
     * Reconfigures the shared client, the same step processQueue takes before retrying a 401.
     */
    public static void resetSession() {
        sessionManager.configure();
    }

    public static MayhemClient getSession() {
        return sessionManager;
    }

    public static String getSessionState() {
        return sessionState;
    }

    public static int getQueueSize() {
        return queue.size();
    }

    /**
     * Drops the head and starts the next one at once, marking it as started so processQueue does not
     * start it again.
     */
    private static void removeFrontTask() {
        if (queue.size() > 0) {
            queue.removeAt(0);
        }
        if (queue.size() > 0) {
            AnimationClip frame = (AnimationClip) queue.get(0);
            frame.task.start();
            frame.started = true;
        }
    }

    /**
     * Called once per frame: it starts the head task if it is idle, then handles its result once
     * it is done. Non-200 replies are retried by restarting the same task until retryCount reaches
     * 3, so there are at most 4 attempts.
     */
    public static void processQueue() {
        AnimationClip frame;
        int code;
        if (StoreManager.getAccountState() == 2) {
            return;
        }
        if (queue.size() > 0) {
            frame = (AnimationClip) queue.get(0);
            // The started flag makes this the only place a head is first started, at most once;
            // retries restart it directly below.
            if (!frame.task.isActive() && !frame.started) {
                frame.task.start();
                frame.started = true;
            }
        }
        if (queue.size() > 0) {
            frame = (AnimationClip) queue.get(0);
            if (frame.task.isDone()) {
                boolean validCode = false;
                if (frame.task.isSucceeded()) {
                    StringResult response = (StringResult) frame.task;
                    // As in the blocking path, a null response text is treated as 200.
                    validCode = response.text != null && response.text.length() >= 3 && Logger.isNumeric(response.text.substring(0, 3));
                    code = validCode ? Integer.parseInt(response.text.substring(0, 3)) : 200;
                    // Only exactly 200 counts as success here, so a 204 that the blocking path
                    // accepts is retried; once retryCount reaches 3 any code is final.
                    if (code == 200 || frame.retryCount >= 3) {
                        if (code != 200) {
                            // A non-200 code means the text had three digits, so it is non-null;
                            // Math.min covers texts shorter than five characters, e.g. "500" gives
                            // an empty reason.
                            String unauthorizedMsg = "Error Code: " + code + "\nReason: " + response.text.substring(Math.min(5, response.text.length()));
                            GameLog.log(new LogEntry(4096L, unauthorizedMsg));
                            PopupManager.createShortTextPopup(StringTable.getString(721018), true);
                            removeFrontTask();
                        } else {
                            Logger.debug(frame.label + " Message received " + code);
                            removeFrontTask();
                        }
                    } else {
                        if (code == 401) {
                            // A 401 reconfigures the session before the retry, so the repeated
                            // request goes out after the reset.
                            sessionManager.configure();
                        }
                        Logger.debug("ERROR " + code + ". " + response.text.substring(Math.min(5, response.text.length())) + ". Retrying (" + frame.retryCount + ")");
                        frame.retryCount++;
                        // The frame stays at the head and keeps its started flag, so later calls
                        // only wait for this restart.
                        frame.task.start();
                    }
                } else {
                    // A task that did not succeed is not retried; its error is recorded and the
                    // next head is started.
                    lastErrorReason = frame.task.getMessage();
                    lastErrorCode = frame.task.getCode();
                    PopupManager.createShortTextPopup(StringTable.getString(721018), true);
                    Logger.debug(lastErrorReason + "\nError Code: " + lastErrorCode);
                    removeFrontTask();
                }
            }
        }
    }
}
