/*
 * Keeps the static list of running TutorialScript objects, advances them each frame and mirrors
 * their combined state to the server. tick advances each script by GameMain.activeDelta and
 * removes and finishes those that report done. add, addAndPersist, clear and tick call
 * saveIfChanged, which queues a SaveScriptJob only when the concatenated serialize output differs
 * from the last text sent. dispatchEvent and broadcast forward build events to every queued
 * script, and lock/unlock keep a nesting counter.
 */
package normal.dk.progressivemedia.skeleton.script;

import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.api.SaveScriptJob;
import normal.dk.progressivemedia.tasks.StringResult;

public final class ScriptQueue {

    private static ObjectList queue = new ObjectList();
    private static int lockDepth = 0;
    /**
     * Last serialized state queued for saving; it is null until the first save, so the first
     * saveIfChanged call always sends, even for an empty queue.
     */
    private static String lastScript = null;
    /**
     * Milliseconds of active time accumulated while TutorialScript.scriptWaited is set; reset
     * after the resulting save.
     */
    private static int elapsedMs = 0;
    /**
     * Incremented once per queued save and passed to SaveScriptJob as that save's sequence number.
     */
    private static int saveSeq = 0;

    public static void clear() {
        // Saving first sends the state of the scripts still queued, before they are dropped and
        // the persistent variables zeroed.
        saveIfChanged();
        for (int i = 0; i < queue.size(); i++) {
            queue.get(i);
            queue.set(i, null);
        }
        queue.clear();
        for (int i = 0; i < TutorialScript.persistentVars.length; i++) {
            TutorialScript.persistentVars[i] = 0;
        }
    }

    public static void addById(int i) {
        addWithParam(i, -1);
    }

    public static void addWithParam(int i, int j) {
        add(TutorialScript.createForId(i, j));
    }

    public static void add(TutorialScript script) {
        if (!TutorialScript.tutorialActive) {
            // start receives how many scripts with the same id are already queued, e.g. 1 if one
            // copy is running. A script that finishes inside start is never queued, and nothing at
            // all happens while TutorialScript.tutorialActive is set.
            script.start(countById(script.scriptId));
            if (!script.isFinished()) {
                queue.add(script);
                saveIfChanged();
            }
        }
    }

    public static void dispatchEvent(int i, int j) {
        for (int k = 0; k < queue.size(); k++) {
            ((TutorialScript) queue.get(k)).onBuildStarted(i, j);
        }

    }

    /**
     * Unlike add, this ignores tutorialActive and queues the script even if start has already
     * finished it.
     */
    public static void addAndPersist(TutorialScript script) {
        script.start(countById(script.scriptId));
        queue.add(script);
        saveIfChanged();
    }

    public static boolean containsId(int i) {
        boolean found = false;
        for (int k = 0; k < queue.size(); k++) {
            if (((TutorialScript) queue.get(k)).scriptId == i) {
                found = true;
                break;
            }
        }

        return found;
    }

    private static int countById(int i) {
        int count = 0;
        for (int k = 0; k < queue.size(); k++) {
            if (((TutorialScript) queue.get(k)).scriptId == i) {
                count++;
            }
        }

        return count;
    }

    public static void tick() {
        for (int i = 0; i < queue.size(); i++) {
            TutorialScript script = (TutorialScript) queue.get(i);
            // After removeAt the index steps back so the script shifted into slot i is not
            // skipped. finish and the save run after removal, so the saved state no longer
            // includes this script.
            if (script.advance((int) GameMain.activeDelta)) {
                queue.removeAt(i);
                i--;
                script.finish();
                saveIfChanged();
            }
        }

        if (TutorialScript.scriptWaited) {
            elapsedMs += (int) GameMain.activeDelta;
            // A save happens only after more than 2000 ms of active time, so frames of 16 ms need
            // 126 frames (2016 ms). The wait flag and timer are then cleared.
            if (elapsedMs > 2000) {
                saveIfChanged();
                TutorialScript.scriptWaited = false;
                elapsedMs = 0;
            }
        }
    }

    public static void broadcast(int i, int j) {
        for (int k = 0; k < queue.size(); k++) {
            ((TutorialScript) queue.get(k)).onShopBuildStarted(i, j);
        }

    }

    public static boolean saveIfChanged() {
        boolean saved = false;
        String s = "";
        for (int i = 0; i < queue.size(); i++) {
            s = s + ((TutorialScript) queue.get(i)).serialize();
        }

        // Only send the script state to the server when it differs from the last one sent
        if (lastScript == null || !lastScript.equals(s)) {
            MayhemClient client = TaskQueue.getSession();
            int k = ++saveSeq;
            StringResult result = new StringResult();
            SaveScriptJob job = new SaveScriptJob(client, s, k);
            result.setCallback(job);
            // The job is queued under the name SaveScriptState with the force flag true.
            // lastScript is updated as soon as the save is queued, not when the request completes.
            TaskQueue.sendMessageWithForce("SaveScriptState", result, job, true);
            lastScript = s;
            saved = true;
        }
        return saved;
    }

    public static void releaseAll() {
        for (int i = 0; i < queue.size(); i++) {
            ((TutorialScript) queue.get(i)).dismissArrow();
        }
    }

    public static void lock() {
        lockDepth++;
    }

    public static void unlock() {
        // isLocked is true only while lock calls outnumber unlock calls, so each lock needs
        // exactly one matching unlock.
        lockDepth--;
    }

    public static int getLockDepth() {
        return lockDepth;
    }

    public static boolean isLocked() {
        return lockDepth > 0;
    }

}
