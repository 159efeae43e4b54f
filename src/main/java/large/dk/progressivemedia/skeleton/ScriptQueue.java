/*
 * Runs server requests one at a time from a queue of ScriptTask entries, with the entry at index 0
 * being the one in flight. enqueueTask either merges a repeated message kind into an entry already
 * waiting or adds a new entry at the back or just behind the head. processQueue advances the head
 * one step per call without blocking, retrying non-200 codes up to maxRetries.
 * waitTillTasksComplete instead drains the whole queue in a busy loop. Both drop a finished head
 * through removeHead, which starts the next entry. Nothing is queued or processed while the
 * account state is 2.
 */
package large.dk.progressivemedia.skeleton;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.game.AccountStore;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.math.Crc32;
import large.dk.progressivemedia.skeleton.requests.MayhemClient;
import large.dk.progressivemedia.skeleton.requests.QAwardTask;
import large.dk.progressivemedia.skeleton.requests.QuestStateRequest;
import large.dk.progressivemedia.skeleton.requests.SavedScriptRequest;
import large.dk.progressivemedia.skeleton.requests.StartQuestTask;

public final class ScriptQueue {
   /**
    * Index 0 is the running task; merge checks only ever look at entries from index 1 on.
    */
   private static ObjectList queue = new ObjectList();
   private static StringResult currentTask = null;
   /**
    * Code of the last transport failure; waitTillTasksComplete reads it again when a later
    * response carries a code of 300 or more.
    */
   private static int lastErrorCode = -1;
   /**
    * processQueue restarts a task while its retryCount is below this, so a task runs at most four
    * times in all.
    */
   private static int maxRetries = 3;
   private static String lastErrorReason = "";
   private static String sessionState = "NOSESSION";
   private static MayhemClient session = new MayhemClient();
   private static String sessionToken = null;

   public static void clearQueue() {
      queue.clear();
   }

   /**
    * Adds to the back, and only while the tutorial is off.
    */
   public static void enqueue(String messageName, HttpResult task, ResultListener callback) {
      enqueueTask(messageName, task, callback, false, false);
   }

   /**
    * Passes true for resume, so this overload queues even while the tutorial is on.
    */
   public static void enqueue(String messageName, HttpResult task, ResultListener callback, boolean resume) {
      enqueueTask(messageName, task, callback, true, false);
   }

   /**
    * Message kinds are compared by the Crc32 value of their name, so two names with the same
    * checksum count as one kind.
    */
   public static void enqueueTask(String messageName, HttpResult task, ResultListener callback, boolean resume, boolean insertUnique) {
      if (resume || !TutorialScript.tutorialOn) {
         if (AccountStore.getAccountState() != 2) {
            int messageType = Crc32.compute(messageName);
            ScriptTask newTask;
            int i;
            // A save merges only into the last entry and only when at least two entries exist, so
            // the running head is never altered. Example: with [head, save1], a new save
            // overwrites save1's body and verifier and adds nothing.
            if (queue.size() > 1 && messageType == Crc32.compute("SaveScriptState")) {
               newTask = (ScriptTask)queue.get(queue.size() - 1);
               if (newTask.messageType == messageType) {
                  ((SavedScriptRequest)newTask.callback).scriptBody = ((SavedScriptRequest)callback).scriptBody;
                  ((SavedScriptRequest)newTask.callback).verifier = ((SavedScriptRequest)callback).verifier;
                  LevelManager.log("Two save scripts in a row. Replacing one at back with new one.");
                  return;
               }
            } else {
               // Other kinds look for the first waiting entry of the same kind; only the three
               // kinds below merge, by appending the new values after a comma, and any other kind
               // falls through to a new entry.
               for(i = 1; i < queue.size(); ++i) {
                  newTask = (ScriptTask)queue.get(i);
                  if (newTask.messageType == messageType) {
                     // Example: a queued award id "a" merged with " b " becomes "a,b"; the new
                     // value is trimmed, the old one is not.
                     if (messageType == Crc32.compute("UnlockEntities")) {
                        ((QAwardTask)newTask.callback).awardId = ((QAwardTask)newTask.callback).awardId + "," + ((QAwardTask)callback).awardId.trim();
                        ((QAwardTask)newTask.callback).instanceType = ((QAwardTask)newTask.callback).instanceType + "," + ((QAwardTask)callback).instanceType.trim();
                        return;
                     }

                     if (messageType == Crc32.compute("StartQuests")) {
                        ((StartQuestTask)newTask.callback).questId = ((StartQuestTask)newTask.callback).questId + "," + ((StartQuestTask)callback).questId;
                        return;
                     }

                     if (messageType == Crc32.compute("UpdateQuestState")) {
                        ((QuestStateRequest)newTask.callback).questId = ((QuestStateRequest)newTask.callback).questId + "," + ((QuestStateRequest)callback).questId;
                        ((QuestStateRequest)newTask.callback).newState = ((QuestStateRequest)newTask.callback).newState + "," + ((QuestStateRequest)callback).newState;
                        return;
                     }
                  }
               }
            }

            newTask = new ScriptTask();
            newTask.task = task;
            newTask.taskName = messageName;
            newTask.messageType = messageType;
            newTask.callback = callback;
            // insertUnique places the entry at index 1, just behind the running head, or at index
            // 0 in an empty queue.
            if (insertUnique) {
               i = Math.min(1, queue.size());
               queue.insertAt(i, newTask);
            } else {
               queue.push(newTask);
            }

         }
      }
   }

   /**
    * Blocks the caller until every queued task has finished, one at a time. The time limit is
    * checked once every 1001 spins of the wait loop; past 7500 ms from the start of the call the
    * rest of the queue is discarded and false is returned. Otherwise the result is true even when
    * tasks failed.
    */
   public static boolean waitTillTasksComplete(long maxThinkTime) {
      boolean success = true;
      if (AccountStore.getAccountState() == 2) {
         return success;
      } else {
         long beginTime = LevelManager.now();
         int lastQueueSize = queue.size();

         while(queue.size() > 0) {
            ScriptTask st = (ScriptTask)queue.get(0);
            // The head may already be running if processQueue or removeHead started it.
            if (!st.task.isActive()) {
               st.task.start();
            }

            int iterationsTillCheckTimeout = 0;

            // Spins without sleeping until the task reports it has finished.
            while(!st.task.isFinished()) {
               ++iterationsTillCheckTimeout;
               if (7500L != 0L && iterationsTillCheckTimeout > 1000) {
                  iterationsTillCheckTimeout = 0;
                  long elapsedTime = LevelManager.now() - beginTime;
                  if (elapsedTime > 7500L) {
                     GameLog.log(new LogEntry(4096L, "WARNING: waitTillTasksComplete timed out with a max time of:" + elapsedTime + " ms. " + queue.size() + " remaining messages of " + lastQueueSize));
                     queue.clear();
                     return false;
                  }
               }
            }

            if (st.task.isSuccess()) {
               StringResult sr = (StringResult)st.task;
               int errorCode = 200;
               // The first three characters of the response are read as a status code; a
               // non-numeric prefix, a null response or one shorter than three characters counts
               // as 200.
               if (sr.text != null && sr.text.length() >= 3 && LevelManager.isNumeric(sr.text.substring(0, 3))) {
                  errorCode = Integer.parseInt(sr.text.substring(0, 3));
               }

               // Codes of 300 or more are logged and a string-table message is shown. The
               // on-screen flag is cleared only when the previous transport failure was 503. The
               // head is dropped without a retry.
               if (errorCode >= 300) {
                  String errMsg1 = "Error Code: " + errorCode + "\nReason: " + st.taskName;
                  GameLog.log(new LogEntry(4096L, errMsg1));
                  String eventMsg = "Unexpected response from server for task " + st.taskName + ".\nError Code: " + errorCode;
                  boolean onScreenMsg = true;
                  
                  if (lastErrorCode == 503) {
                     PMiPSP.EventConnectivityError("Error Code: " + errorCode, errMsg1);
                     eventMsg = StringTable.getString(720923);
                     onScreenMsg = false;
                  }

                  DialogQueue.showText(StringTable.getString(721018), true, onScreenMsg);
                  removeHead();
               } else {
                  LevelManager.log(st.taskName + " Message received " + errorCode);
                  removeHead();
               }
            } else {
               // A failed transport stores its message and code in the shared fields, where the
               // next error response compares the code against 503.
               lastErrorReason = st.task.getMessage();
               lastErrorCode = st.task.getCode();

               String errMsg = "Error Code: " + lastErrorCode + "\nReason: " + lastErrorReason;
               GameLog.log(new LogEntry(4096L, errMsg));

               if (lastErrorCode == 503) {
                  PMiPSP.EventConnectivityError("Error Code: " + lastErrorCode, lastErrorReason);
                  errMsg = StringTable.getString(720923);
               }

               DialogQueue.showText(StringTable.getString(721018), true, false);
               LevelManager.log(lastErrorReason + "\nError Code: " + lastErrorCode);
               removeHead();
            }
         }

         LevelManager.now();
         long totalTime = LevelManager.now() - beginTime;
         GameLog.log(new LogEntry(8192L, "waitTillTasksComplete " + lastQueueSize + " tasks completed in:" + totalTime + " ms (Max:" + 7500 + ")"));
         return success;
      }
   }

   public static void resetSession() {
      session.initParams();
   }

   public static String getSessionState() {
      return sessionState;
   }

   public static MayhemClient getSession() {
      return session;
   }

   /**
    * Performs one non-blocking step: starts the head if it is not active and not yet handled,
    * then, once it has finished, either restarts it for a retry or removes it. The handled flag
    * stops a head that is not active from being started again here.
    */
   public static void processQueue() {
      if (AccountStore.getAccountState() != 2) {
         if (queue.size() > 0) {
            ScriptTask st = (ScriptTask)queue.get(0);
            if (!st.task.isActive() && !st.handled) {
               st.task.start();
               st.handled = true;
            }
         }

         if (queue.size() > 0) {
            ScriptTask st = (ScriptTask)queue.get(0);
            if (st.task.isFinished()) {
               if (st.task.isSuccess()) {
                  StringResult sr = (StringResult)st.task;
                  // Here any code other than 200 is an error, so a 201 response is retried and
                  // then reported, while waitTillTasksComplete only fails codes of 300 or more.
                  int errorCode = 200;
                  if (sr.text != null && sr.text.length() >= 3 && LevelManager.isNumeric(sr.text.substring(0, 3))) {
                     errorCode = Integer.parseInt(sr.text.substring(0, 3));
                  } else {
                     errorCode = 200;
                  }
                  // Retry on a server error until the retry limit is reached
                  if (errorCode != 200 && st.retryCount < maxRetries) {
                     // A 401 reinitialises the session parameters before the retry.
                     if (errorCode == 401) {
                        resetSession();
                     }
                     // The detail text starts at index 5, after the three-digit code and two more
                     // characters; a response shorter than five characters gives an empty detail.
                     LevelManager.log("ERROR " + errorCode + ". " + (sr.text.length() >= 5 ? sr.text.substring(5) : "") + ". Retrying (" + st.retryCount + ")");
                     ++st.retryCount;
                     // The task restarts in place at the head, so the entries behind it keep
                     // waiting.
                     st.task.start();
                  } else if (errorCode != 200) {
                     String errMsg = "Error Code: " + errorCode + "\nReason: " + (sr.text.length() >= 5 ? sr.text.substring(5) : "");
                     GameLog.log(new LogEntry(4096L, errMsg));

                     DialogQueue.showTextLater(StringTable.getString(721018), true);
                     removeHead();
                  } else {
                     LevelManager.log(st.taskName + " Message received " + errorCode);
                     removeHead();
                  }
               } else {
                  // A transport failure is not retried; the head is dropped after a deferred
                  // message.
                  lastErrorReason = st.task.getMessage();
                  lastErrorCode = st.task.getCode();

                  DialogQueue.showTextLater(StringTable.getString(721018), true);
                  LevelManager.log(lastErrorReason + "\nError Code: " + lastErrorCode);

                  removeHead();
               }

            }
         }
      }
   }

   public static int queueSize() {
      return queue.size();
   }

   /**
    * Drops the head and starts the new head at once, marking it handled so processQueue does not
    * start it a second time. An empty queue is left as it is.
    */
   private static void removeHead() {
      if (queue.size() > 0) {
         queue.removeAt(0);
      }

      if (queue.size() > 0) {
         ScriptTask st = (ScriptTask)queue.get(0);
         st.task.start();
         st.handled = true;
      }

   }
}
