/*
 * Interprets a tutorial script stored as an array of shorts, one instance per script, driven by
 * repeated calls to step. While not waiting, step runs opcodes from pc onward: they show advisor
 * text and dialogs, move the camera, unlock rides, shops, themes and quests, send session
 * requests, and branch on game state. While waiting, step polls game state to clear bits in
 * waitFlags, and it drops the wait once every bit is clear. Other code clears the build and arrow
 * waits through clearOnEvent, clearOnBuild and armArrowDismiss. serialize and restore save and
 * reload the code, pc, wait state, elapsed time and park id. The static persistentVars array is
 * shared by all scripts and is sent to the session each time setPersistentVar writes it.
 */
package xlarge.dk.progressivemedia.skeleton.tutorial;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.device.Vibration;
import xlarge.dk.progressivemedia.input.KeyInput;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.LogEntry;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.entity.GameObject;
import xlarge.dk.progressivemedia.skeleton.entity2.Track;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.particle.CameraController;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.particle.LinkManager;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particle.Quest;
import xlarge.dk.progressivemedia.skeleton.particle.QuestManager;
import xlarge.dk.progressivemedia.skeleton.particle.StoreManager;
import xlarge.dk.progressivemedia.skeleton.actions.ActionManager;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.actions.ParkManager;
import xlarge.dk.progressivemedia.skeleton.actions.StatueHud;
import xlarge.dk.progressivemedia.skeleton.dialogs.CounterPopup;
import xlarge.dk.progressivemedia.skeleton.particle.territory.Building;
import xlarge.dk.progressivemedia.skeleton.territory.QueueRide;
import xlarge.dk.progressivemedia.skeleton.territory.ShopBuilding;
import xlarge.dk.progressivemedia.skeleton.territory.Unit;
import xlarge.dk.progressivemedia.skeleton.requests.ParkService;
import xlarge.dk.progressivemedia.skeleton.requests.RedeemVoucherJob;
import xlarge.dk.progressivemedia.skeleton.requests.ScriptState;
import xlarge.dk.progressivemedia.skeleton.requests.ScriptVariablesJob;
import xlarge.dk.progressivemedia.skeleton.requests.UnlockMicroactionsRequest;
import xlarge.dk.progressivemedia.skeleton.requests.UnlockParkOfficeRequest;
import xlarge.dk.progressivemedia.skeleton.requests.UnlockSellRequest;
import xlarge.dk.progressivemedia.skeleton.requests.UnlockUpgradesJob;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.widget.Widget;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;
import xlarge.dk.progressivemedia.skeleton.territory.TrashBin;
import xlarge.dk.progressivemedia.skeleton.entity2.Ride;
import xlarge.dk.progressivemedia.skeleton.particle.ParticleManager;

public final class TutorialScript extends GameObject
{
   /**
    * Telemetry labels used by opcode 48, which indexes this array with its argument minus one, so
    * arguments from 1 to 14 are in range.
    */
   private static String[] stepNames;
   /**
    * Set to true by step whenever a call moves a script from running to waiting; nothing in this
    * class sets it back to false.
    */
   public static boolean anyWaitStarted;
   /**
    * One hundred byte-sized variables shared by every script instance; opcodes 23 and 24 address
    * them by index, and an index outside 0..99 throws ArrayIndexOutOfBoundsException.
    */
   public static byte[] persistentVars;
   /**
    * Holds an arrow dismissal that arrived before opcode 51 set bit 8192, so that the next step
    * can apply it once the bit is set.
    */
   private boolean arrowPending;
   /**
    * Script bytecode: each instruction is an opcode short followed by a fixed number of argument
    * shorts that depends on the opcode, and conditional opcodes jump by adding an offset read from
    * their arguments.
    */
   private short[] code;
   /**
    * Sum of every deltaTime passed to step while the script is unfinished; the Wait Time opcode
    * stores an absolute target measured against it.
    */
   private int elapsedTime;
   /**
    * Entity id the script was created for; opcodes fall back to it when a position or slot
    * argument is -1, and the type 2 branches of opcodes 21 and 22 compare against it.
    */
   private int parkId;
   /**
    * Index of the next opcode to dispatch; create starts it at 1, so code[0] is never executed.
    */
   private int pc;
   /**
    * Widget returned by the last opcode that opened a dialog or placed an item; the dialog wait,
    * bit 128, stays set while GameState still has this widget queued, and is set back to null when
    * that wait clears.
    */
   private Widget pendingDialog;
   /**
    * Position that the next run jumps to before dispatching; only opcode 58 sets it, and -1 means
    * no jump. serialize does not include it.
    */
   int resumeIndex;
   /**
    * Archive id the code was read from in forPark; it also appears in every log line.
    */
   public int scriptId;
   /**
    * Tutorial mode switch shared by all scripts: opcode 6 writes it and opcode 5 branches on it.
    */
   public static boolean tutorialActive;
   /**
    * True while a wait is pending. With it set, step runs no opcodes and only polls, until a poll
    * finds waitFlags at zero.
    */
   private boolean waiting;
   /**
    * Bit set of pending waits, with one bit per kind of wait; a bit is removed either by its check
    * in step or by one of the public notification methods.
    */
   private int waitFlags;
   /**
    * Single argument shared by all waits: a time target, quest id, level, microaction id, build
    * value or slot id. A later wait opcode in the same run overwrites whatever an earlier one
    * stored here.
    */
   private int waitParam;
   /**
    * Slot number assigned by start, -1 before that; it is only printed in log lines.
    */
   public int index;

   static {
      stepNames = new String[] {"Start Tutorial", "Build 1 of any ride", "Build 1 of any shop", "Collect 1 profit", "Restock 1 shop", "Play with ride mini-game", "Upgrade 1 ride", "Open quest log", "Empty 1 trash can", "Build ride and shop", "Build 1 medium ride", "Build 1 territory", "Hire HQ Head", "Visit Advisor Park"};
      TutorialScript.tutorialActive = false;
      // 200/2 gives 100 entries, all zero until a script or setPersistentVar writes them.
      TutorialScript.persistentVars = new byte[200/2];
      TutorialScript.anyWaitStarted = false;
   }

   public TutorialScript()
   {
      super();
   }

   /**
    * Builds a script and calls step(0) on it at once, so every opcode from index 1 up to the end
    * of the code, or up to the first opcode that stops the run, executes during creation.
    */
   public static TutorialScript create(short[] code, int parkId, int scriptId)
   {
      TutorialScript tutorialScript = new TutorialScript();
      tutorialScript.code = code;
      tutorialScript.scriptId = scriptId;
      // start replaces -1 later, so log lines written during creation show "#-1".
      tutorialScript.index = -1;
      tutorialScript.parkId = parkId;
      tutorialScript.log("LOADED");
      tutorialScript.pc = 1;
      tutorialScript.resumeIndex = -1;
      tutorialScript.waiting = false;
      tutorialScript.waitFlags = 0;
      tutorialScript.waitParam = 0;
      tutorialScript.pendingDialog = null;
      tutorialScript.log("RESET");
      // A delta of zero leaves elapsedTime at 0, so a Wait Time opcode reached here measures its
      // target from 0.
      tutorialScript.step(0);
      return tutorialScript;
   }

   /**
    * Stores the byte, then sends the whole array, not only the changed entry, as one
    * comma-separated string through a ScriptVariablesJob queued under "UpdatePersistantVariables".
    * For example, with entry 0 set to 1 and entry 2 set to 5, the string begins "1,0,5,0" and
    * holds 100 values in all.
    */
   public static void setPersistentVar(int index, byte value, boolean sync)
   {
      TutorialScript.persistentVars[index] = value;
      String str = "";

      for (int i = 0; i < TutorialScript.persistentVars.length; i = i+1) {
         if (i != 0) {
            str = str + ",";
         }

         str = str + TutorialScript.persistentVars[i];
      }

      // The session state is read at call time and handed to the job together with the string, so
      // each write queues its own full snapshot.
      ParkService session = TaskQueue.getSessionState();
      AsyncTask2 task = new AsyncTask2();
      ScriptVariablesJob scriptVariablesRequest = new ScriptVariablesJob(session, str);
      task.setExecutor(scriptVariablesRequest);
      TaskQueue.enqueue("UpdatePersistantVariables", task, scriptVariablesRequest);
   }

   /**
    * Prefixes each message with scriptId and index, so script 12 before start logs "Script[12,
    * #-1]: LOADED".
    */
   private void log(String message)
   {
      GameLog.log(new LogEntry(128L, "Script[" + this.scriptId + ", #" + this.index + "]: " + message));
   }

   /**
    * Operator codes used by conditional opcodes: 0 is greater, 1 is less, 2 is equal and 3 is not
    * equal. Any other code returns false, so the caller takes its jump; for example compare(5, 0,
    * 3) is true and compare(5, 9, 3) is false.
    */
   private static boolean compare(int left, int opCode, int right)
   {
      if (opCode == 0) {
         return left > right;
      }
      else if (opCode == 2) {
         return left == right;
      }
      else if (opCode == 1) {
         return left < right;
      }
      else if (opCode == 3) {
         return left != right;
      }
      else {
         return false;
      }
   }

   /**
    * Reads the bytecode from the archive using scriptId cast to short, so an id above 32767 wraps
    * to a negative key, and then builds and runs the script through create.
    */
   public static TutorialScript forPark(int scriptId, int parkId)
   {
      TutorialScript tutorialScript = TutorialScript.create(ArchiveReader.readShortArray((short)scriptId), parkId, scriptId);
      return tutorialScript;
   }

   /**
    * Returns the raw byte with no range check; a flag id outside 0..99 throws.
    */
   public static byte getPersistentFlag(int flagId)
   {
      return TutorialScript.persistentVars[flagId];
   }

   private boolean hasFlag(int flag)
   {
      return (this.waitFlags & flag) != 0;
   }

   /**
    * Clearing a bit does not change waiting; only the polling branch of step sets waiting to
    * false, once every bit is gone.
    */
   private void clearFlag(int flag)
   {
      this.waitFlags &= ~flag;
   }

   private void setFlag(int flag)
   {
      this.waitFlags |= flag;
   }

   /**
    * Writes the record as the code shorts joined by commas, then pc, waiting as 1 or 0, the masked
    * flags, waitParam, elapsedTime and parkId, separated by ';' and ended by '#'. For example,
    * code {3,1,2} finished at pc 3, not waiting, with no flags, waitParam 0, elapsed 0 and park 7
    * gives "3,1,2;3;0;0;0;0;7#". resumeIndex and arrowPending are not written.
    */
   public final String serialize()
   {
      int savedFlags = this.waitFlags;
      // camera, advisor, dialog and arrow waits are not saved
      savedFlags &= ~0x20c4;
      String text = "";

      int codeIndex;
      for (codeIndex = 0; codeIndex < this.code.length; codeIndex++) {
         if (codeIndex != 0) {
            text = text + ",";
         }

         text = text + this.code[codeIndex];
      }

      text = text + ';' + this.pc + ';';
      text = text + (this.waiting?1:0) + ';';
      // If only masked waits were pending, the record holds waiting 1 with flags 0; after restore,
      // the first step then finds no bits, drops the wait without running opcodes, and the next
      // step resumes at pc.
      text = text + savedFlags + ';';
      text = text + this.waitParam + ';';
      text = text + this.elapsedTime + ';';
      text = text + this.parkId;

      return text + '#';
   }

   /**
    * Clears the ride build waits: bit 256, set by opcode 43, when flag equals waitParam, and bit
    * 65536, set by opcode 64 with type 0, when id matches waitParam or waitParam is -2, which
    * matches any id. waiting itself only drops at the next polling step.
    */
   public final void clearOnEvent(int flag, int id)
   {
      if (this.hasFlag(256) && this.waitParam == flag) {
         this.clearFlag(256);
      }

      if (this.hasFlag(65536) && (this.waitParam == -2 || id == this.waitParam)) {
         this.clearFlag(65536);
      }
   }

   /**
    * Replaces the code, pc and wait state with the values in a ScriptState, casting each
    * scriptData value to short. resumeIndex is reset to -1, so a script saved while stopped on
    * opcode 58 still has pc on that opcode and runs it again, showing its dialog a second time.
    * elapsedTime is restored too, which keeps the absolute target of a saved time wait meaningful.
    */
   public final void restore(ScriptState state)
   {
      this.code = new short[state.scriptData.length];

      for (int i = 0; i < state.scriptData.length; i++) {
         this.code[i] = (short)state.scriptData[i];
      }

      this.pc = state.offset;
      this.resumeIndex = -1;
      this.waiting = state.paused != 0;
      this.waitFlags = state.pauseType;
      this.waitParam = state.pauseData;
      this.elapsedTime = state.time;
      this.parkId = state.param;
   }

   /**
    * Concatenates the new shorts after the current code and leaves pc alone. A script that had
    * reached the end becomes unfinished again: with 10 shorts and pc 10, appending 4 gives pc 10 <
    * 14, and the next non-waiting step runs the appended opcodes.
    */
   public final void appendCode(short[] code)
   {
      short[] newCode = new short[this.code.length + code.length];

      for (int i = 0; i < this.code.length; i++) {
         newCode[i] = this.code[i];
      }

      for (int i2 = 0; i2 < code.length; i2++) {
         newCode[this.code.length + i2] = code[i2];
      }

      this.code = newCode;
   }

   @Override
   public final boolean matchesType(int taskType)
   {
      // Accepts type 30, the value getType returns, and otherwise defers to the superclass.
      return taskType == 30 || super.matchesType(taskType);
   }

   @Override
   public final int getType()
   {
      return 30;
   }

   /**
    * Only records the slot index for log lines; execution state is untouched.
    */
   public final void start(int index)
   {
      this.index = index;
      this.log("STARTED");
   }

   /**
    * Shop counterpart of clearOnEvent: bit 512, set by opcode 44, clears when flag equals
    * waitParam; bit 131072, set by opcode 64 with a nonzero type, clears when id matches waitParam
    * or waitParam is the -2 wildcard.
    */
   public final void clearOnBuild(int flag, int id)
   {
      if (this.hasFlag(512) && this.waitParam == flag) {
         this.clearFlag(512);
      }

      if (this.hasFlag(131072) && (this.waitParam == -2 || id == this.waitParam)) {
         this.clearFlag(131072);
      }
   }

   /**
    * If the arrow wait is not active yet, the dismissal is remembered. It is used at the start of
    * the first step after the wait opcode has set the bit.
    */
   public final void armArrowDismiss()
   {
      if (!this.hasFlag(8192)) {
         this.arrowPending = true;
      }

      // When the bit is already set, this clears it directly and the polling step then drops the
      // wait; when it is not set, clearing it has no effect and only arrowPending keeps the
      // dismissal.
      this.clearFlag(8192);
   }

   /**
    * Adds deltaTime and returns isFinished. When not waiting, the call runs opcodes; a wait opcode
    * only sets waiting and its bit, and the run goes on to the next opcode, so the new waits are
    * first polled on a later call. When waiting, the call only polls, and once every bit is clear
    * the next call runs opcodes again.
    */
   public final boolean step(int deltaTime)
   {
      if (this.isFinished()) {
         // A finished script stops accumulating elapsed time.
         return true;
      }
      else {
         // Time is added before polling, so a timed wait can clear in the same call in which time
         // passes its target.
         this.elapsedTime += deltaTime;
         // A remembered dismissal is used only once the arrow wait has set its bit.
         if (this.arrowPending && this.hasFlag(8192)) {
            this.clearFlag(8192);
            this.arrowPending = false;
         }

         // The state before this call is kept so that a change from running to waiting can be
         // reported through anyWaitStarted.
         boolean wasWaiting = this.waiting;
         if (!this.waiting) {
            // The jump is applied only when a run starts. For example, opcode 58 at pc 40 sets
            // resumeIndex 42 and stops the run while pc is still 40; the first run after its wait
            // clears starts at 42.
            if (this.resumeIndex != -1) {
               this.pc = this.resumeIndex;
               this.resumeIndex = -1;
            }

            // runs opcodes to the end of the code; opcodes 13, 53, 54 and 58 can stop the run early
            run:
            while (this.pc < this.code.length) {
               dispatch:
               switch (this.code[this.pc]) {
                  // Opcode 0 is a one-short no-op.
                  case 0:
                     ++this.pc;
                     break;
                  case 1:
                     this.log("Wait Time");
                     this.waiting = true;
                     // The argument is scaled by 10 into an absolute target: with elapsedTime 500
                     // and an argument of 30 the target is 800, and the wait clears on the first
                     // step that leaves elapsedTime above 800.
                     this.waitParam = this.elapsedTime + this.code[this.pc + 1] * 10;
                     this.setFlag(1);
                     this.pc+=2;
                     break dispatch;
                  case 2:
                     // Cleared on a later step with nonzero delta when KeyInput.isPressed(1)
                     // reports true.
                     this.log("Wait Key");
                     this.waiting = true;
                     this.setFlag(2);
                     ++this.pc;
                     break dispatch;
                  case 3:
                     // Arguments are a count minus one and a text offset: the action is queued
                     // with one more than the first argument, so 0 gives 1, and the text id is the
                     // offset plus a fixed base.
                     int entryCount = this.code[this.pc + 1] + 1;
                     int textId = this.code[this.pc + 2] + 655360;
                     this.log("Advisor say: (" + this.code[this.pc + 2] + ")" + StringTable.getString(textId));
                     ActionManager.queueAction(StringTable.getString(textId), entryCount);
                     this.pc+=3;
                     break dispatch;
                  case 4:
                     this.log("Creating dialog");
                     // Both string ids share one base: the second argument supplies the first
                     // string passed and the first argument supplies the second.
                     GameState.createWidgetSimple(StringTable.getString(720896 + this.code[this.pc + 2]), StringTable.getString(720896 + this.code[this.pc + 1]), null, 0, -1, false, false);
                     this.pc+=3;
                     break dispatch;
                  case 5:
                     this.log("If Tutorial");
                     // Jumps when tutorialActive differs from the requested state, an argument of
                     // 1 meaning active. The offset counts from the opcode: at pc 10 with offset
                     // 5, a mismatch leaves pc at 10 + 5 + 3 = 18 and a match leaves it at 13.
                     if (TutorialScript.tutorialActive != (this.code[this.pc + 1] == 1)) {
                        this.pc += this.code[this.pc + 2];
                     }

                     this.pc+=3;
                     break dispatch;
                  case 6:
                     this.log("Setting Tutorial");
                     TutorialScript.tutorialActive = this.code[this.pc + 1] == 1;
                     this.pc+=2;
                     break dispatch;
                  case 7:
                     Quest startQuest = QuestManager.findQuestById(this.code[this.pc + 1]);
                     if (startQuest != null) {
                        this.log("Start Quest: " + startQuest.getDescription());
                        // A quest is activated only when it is neither awaiting nor in state 3;
                        // both other cases are only logged.
                        if (!startQuest.isAwaiting()) {
                           if (startQuest.getState() == 3) {
                              this.log("   Quest already completed: " + startQuest.getDescription());
                           }
                           else {
                              // The returned widget is kept so that a following dialog wait,
                              // opcode 35, holds until it leaves the GameState queue.
                              this.pendingDialog = QuestManager.activateQuest(startQuest, false);
                           }
                        }
                        else {
                           this.log("   Quest already active: " + startQuest.getDescription());
                        }
                     }

                     this.pc+=2;
                     break dispatch;
                  case 8:
                     Quest unlockQuest = QuestManager.findQuestById(this.code[this.pc + 1]);
                     if (unlockQuest != null) {
                        this.log("Make Quest Visible: " + unlockQuest.getDescription());
                        // Setting state 4 is the only effect; the quest is not activated.
                        unlockQuest.setState((byte)4);
                     }

                     this.pc+=2;
                     break dispatch;
                  case 9:
                     int entryCount2 = this.code[this.pc + 1] + 1;
                     // Same layout and behavior as opcode 3, with a different string-table base.
                     int textId2 = this.code[this.pc + 2] + 65536;
                     this.log("Advisor say: (" + this.code[this.pc + 2] + ")" + StringTable.getString(textId2));
                     ActionManager.queueAction(StringTable.getString(textId2), entryCount2);
                     this.pc+=3;
                     break dispatch;
                  // Ends the run without setting a wait; pc moves past the opcode, so the next
                  // call with no wait pending continues from the following instruction.
                  case 13:
                     ++this.pc;
                     break run;
                  case 14:
                     this.log("Setting Camera pos");
                     short cameraX = this.code[this.pc + 1];
                     short cameraY = this.code[this.pc + 2];
                     // (-1, -1) means centre on the entity found for parkId, and nothing moves if
                     // none is found; any other pair is taken as tile coordinates scaled by 32
                     // with y negated, so (3, 5) becomes (96, -160, 0).
                     if (cameraX == -1 && cameraY == -1) {
                        Building building = ParkSession.findEntity(this.parkId);
                        if (building != null) {
                           ParkSession.engine.setPosition(building.animation.getPosition());
                        }
                     }
                     else {
                        ParkSession.engine.setPosition(new Vector3((float)(cameraX * 32), (float)(-cameraY * 32), 0.0F));
                     }

                     this.pc+=3;
                     break dispatch;
                  case 15:
                     this.log("Moving camera to");
                     short moveX = this.code[this.pc + 1];
                     short moveY = this.code[this.pc + 2];
                     short moveDuration = this.code[this.pc + 3];
                     Vector3 target = null;
                     if (moveX == -1 && moveY == -1) {
                        Building building = ParkSession.findEntity(this.parkId);
                        if (building != null) {
                           target = new Vector3(building.animation.getPosition());
                           // The entity position is shifted by half the anchor's x extent in tiles
                           // times 32: an anchor x of 2 moves the target 32 units left and 32
                           // units up in y.
                           target.x -= (float)(building.getAnchor().x) * 32.0F / 2.0F;
                           target.y += (float)(building.getAnchor().x) * 32.0F / 2.0F;
                        }
                        else {
                           // When no building matches parkId, a trash bin with that id is tried,
                           // and its target is offset by a fixed half tile of 16 units.
                           TrashBin mapEntity = ParkSession.findTask(this.parkId);
                           if (mapEntity != null) {
                              target = new Vector3(mapEntity.animation.getPosition());
                              target.x -= 16.0F;
                              target.y += 16.0F;
                           }
                        }
                     }
                     else {
                        target = new Vector3((float)moveX * 32.0F, (float)(-moveY) * 32.0F, 0.0F);
                     }

                     if (target != null) {
                        // In session state 0 the camera snaps to the target; in any other state it
                        // moves there over moveDuration.
                        if (ParkSession.getState() == 0) {
                           ParkSession.engine.setPosition(target);
                        }
                        else {
                           ParkSession.engine.moveToAt(target.x, target.y, target.z, moveDuration, true);
                        }
                     }

                     this.pc+=4;
                     break dispatch;
                  case 16:
                     // Cleared on a later step with nonzero delta once the engine reports it is
                     // not moving and CameraController is inactive.
                     this.log("Wait Camera");
                     this.waiting = true;
                     this.setFlag(4);
                     ++this.pc;
                     break dispatch;
                  case 17:
                     this.waiting = true;
                     // Cleared on a later step with nonzero delta once the quest with this id
                     // reports itself visible; the log line is written only when the quest is
                     // found.
                     this.waitParam = this.code[this.pc + 1];
                     this.setFlag(8);
                     Quest waitQuest = QuestManager.findQuestById(this.waitParam);
                     if (waitQuest != null) {
                        this.log("Wait Quest Complete: " + waitQuest.getDescription());
                     }

                     this.pc+=2;
                     break dispatch;
                  case 18:
                     this.log("Unlock territory slots");
                     Unit[] slots;
                     // An argument of -1 uses parkId; either way that id selects the path and
                     // picks the ride slots sent to the session.
                     if (this.code[this.pc + 1] == -1) {
                        ParkSession.engine.selectPath(this.parkId);
                        slots = GameMap.getRideSlotsByType(this.parkId);
                     }
                     else {
                        ParkSession.engine.selectPath(this.code[this.pc + 1]);
                        slots = GameMap.getRideSlotsByType(this.code[this.pc + 1]);
                     }

                     ParkService session = TaskQueue.getSessionState();
                     TaskQueue.getSessionId();
                     session.modifyAttractions(slots);
                     this.pc+=2;
                     break dispatch;
                  case 19:
                     this.log("Wait XP");
                     this.waiting = true;
                     // Cleared once Progression.getLevel() is at least the argument: waiting for 5
                     // clears at level 5 or above.
                     this.waitParam = this.code[this.pc + 1];
                     this.setFlag(16);
                     this.pc+=2;
                     break dispatch;
                  case 20:
                     this.log("If Theme");
                     this.pc += 4;
                     break dispatch;
                  case 21:
                     this.log("If Ride");
                     short rideType = this.code[this.pc + 1];
                     short rideId = this.code[this.pc + 2];
                     // Type 0 falls through only when the ride exists with entryState 1, type 1
                     // only when it exists with entryState 0, and type 2 only when the id equals
                     // parkId; any other type never jumps. In every case pc then skips the four
                     // shorts of the instruction.
                     switch (rideType) {
                        case 0:
                           Ride placedRoom = ParkManager.findRoom(rideId);
                           if (placedRoom == null || placedRoom.entryState != 1) {
                              this.pc += this.code[this.pc + 3];
                           }
                           break;
                        case 1:
                           Ride unplacedRoom = ParkManager.findRoom(rideId);
                           if (unplacedRoom == null || unplacedRoom.entryState != 0) {
                              this.pc += this.code[this.pc + 3];
                           }
                           break;
                        case 2:
                           if (rideId != this.parkId) {
                              this.pc += this.code[this.pc + 3];
                           }
                     }

                     this.pc+=4;
                     break dispatch;
                  case 22:
                     this.log("If Shop");
                     short shopType = this.code[this.pc + 1];
                     short shopId = this.code[this.pc + 2];
                     // Same tests as opcode 21, applied to the furniture list through
                     // findFurniture.
                     switch (shopType) {
                        case 0:
                           Track placedShop = ParkManager.findFurniture(shopId);
                           if (placedShop == null || placedShop.entryState != 1) {
                              this.pc += this.code[this.pc + 3];
                           }
                           break;
                        case 1:
                           Track unplacedShop = ParkManager.findFurniture(shopId);
                           if (unplacedShop == null || unplacedShop.entryState != 0) {
                              this.pc += this.code[this.pc + 3];
                           }
                           break;
                        case 2:
                           if (shopId != this.parkId) {
                              this.pc += this.code[this.pc + 3];
                           }
                     }

                     this.pc+=4;
                     break dispatch;
                  case 23:
                     this.log("Persistent Set");
                     // The value is narrowed to a byte, so an argument of 300 is stored as 44, and
                     // the whole array is then sent to the session.
                     setPersistentVar(this.code[this.pc + 1], (byte)this.code[this.pc + 2], true);
                     this.pc+=3;
                     break dispatch;
                  case 24:
                     this.log("If Persistent");
                     // Arguments are variable index, operator, limit and jump offset.
                     int limit = this.code[this.pc + 3];
                     // values of 100 and above refer to another persistent variable
                     if (limit >= 100) {
                        // For example, a limit of 103 compares against persistentVars[3] instead
                        // of the number 103.
                        limit = TutorialScript.persistentVars[limit - 100];
                     }

                     // The jump is taken when the comparison is false, so the following
                     // instructions run only while the condition holds.
                     if (!compare(TutorialScript.persistentVars[this.code[this.pc + 1]], this.code[this.pc + 2], limit)) {
                        this.pc += this.code[this.pc + 4];
                     }

                     this.pc+=5;
                     break dispatch;
                  case 25:
                     this.log("If Level Reached");
                     // The current level is the left operand; for example, operator 0 with 4
                     // continues only above level 4.
                     if (!compare(Progression.getLevel(), this.code[this.pc + 1], this.code[this.pc + 2])) {
                        this.pc += this.code[this.pc + 3];
                     }

                     this.pc+=4;
                     break dispatch;
                  case 26:
                     this.log("Wait UI Counters");
                     // Cleared once GameHud has no pending work and the particle list is either
                     // null or empty.
                     this.setFlag(32);
                     this.waiting = true;
                     ++this.pc;
                     break dispatch;
                  case 27:
                     this.log("If Vibra");
                     // An argument of 1 means vibration is expected to be on, and the jump is
                     // taken when Vibration.enabled does not match.
                     if (Vibration.enabled != (this.code[this.pc + 1] == 1)) {
                        this.pc += this.code[this.pc + 2];
                     }

                     this.pc+=3;
                     break dispatch;
                  case 28:
                     this.log("Unlock Ride");
                     Ride room = ParkManager.findRoom(this.code[this.pc + 1]);
                     if (room != null) {
                        // pendingDialog is updated only when the ride exists, so otherwise it
                        // keeps any earlier widget.
                        this.pendingDialog = ParkManager.placeItem(room, false, true);
                     }

                     this.pc+=2;
                     break dispatch;
                  case 29:
                     this.log("Unlock Shop");
                     Track furn = ParkManager.findFurniture(this.code[this.pc + 1]);
                     if (furn != null) {
                        this.pendingDialog = ParkManager.placeItem(furn, false, true);
                     }

                     this.pc+=2;
                     break dispatch;
                  case 33:
                     this.log("Add Park Rank");
                     short xpAmount = this.code[this.pc + 1];
                     // Progress and session XP always receive the amount, while addXp is called
                     // only when the amount is positive.
                     Progression.addProgress(xpAmount);
                     TaskQueue.getSessionState().modifyXp(xpAmount);

                     PMiPSP.EventXPGained(xpAmount, "Completed Quest", Progression.getLevel());
                     if (xpAmount > 0) {
                        Progression.addXp(xpAmount);
                     }
                     this.pc+=2;
                     break dispatch;
                  case 34:
                     this.log("Playing sound");
                     short gameSound = this.code[this.pc + 1];
                     // The argument is passed unchanged to TileManager.loadTile.
                     TileManager.loadTile(gameSound);
                     this.pc+=2;
                     break dispatch;
                  case 35:
                     this.log("Wait Dialog");
                     // Cleared once no GameState widget is active, ParkSession.pendingStage is -1
                     // and pendingDialog is no longer queued; pendingDialog is set back to null at
                     // the same moment.
                     this.setFlag(128);
                     this.waiting = true;
                     ++this.pc;
                     break dispatch;
                  case 36:
                     this.log("Wait Advisor");
                     this.setFlag(64);
                     this.waiting = true;
                     ++this.pc;
                     break dispatch;
                  case 37:
                     this.log("Unlock Build Slot");
                     Unit unit = GameMap.findRideSlotById(this.code[this.pc + 1]);
                     // Acts only when the slot is neither active nor previewing: it activates the
                     // slot, sends its unit type to the session and calls loadTile(93).
                     if (!unit.isActive() && !unit.isPreviewing()) {
                        unit.activate();
                        TaskQueue.getSessionState().unlockSlots(TaskQueue.getSessionId(), "" + unit.getUnitType());
                        TileManager.loadTile(93);
                     }

                     this.pc+=2;
                     break dispatch;
                  case 38:
                     short superTicketCost = this.code[this.pc + 1];
                     short superTicketVoucherIdx = this.code[this.pc + 2];
                     // The second argument indexes the voucher name table, whose bounds are not
                     // checked; the cost is added as points before the voucher is redeemed.
                     String superTicketVoucherName = RedeemVoucherJob.completedMilestones[superTicketVoucherIdx];
                     this.log("Add Super Tickets:" + superTicketCost + "  voucher:" + superTicketVoucherName);
                     Progression.addPoints(superTicketCost);
                     PMiPSP.EventEarnedPaidCredits(superTicketCost, superTicketVoucherName);
                     ParkService session2 = TaskQueue.getSessionState();
                     TaskQueue.getSessionId();
                     session2.redeemSuperticketVoucher(superTicketVoucherName);
                     this.pc+=3;
                     break dispatch;
                  case 39:
                     this.log("Setting Upgrades");
                     // An argument of 1 sets the bonus flag, and any other value clears it; in
                     // both cases an UnlockUpgrades request is queued.
                     Progression.bonusEnabled = this.code[this.pc + 1] == 1;
                     ParkService session3 = TaskQueue.getSessionState();
                     String sessionId3 = TaskQueue.getSessionId();
                     AsyncTask2 unlockUpgrades = new AsyncTask2();
                     UnlockUpgradesJob unlockUpgrade = new UnlockUpgradesJob(session3, sessionId3);
                     unlockUpgrades.setExecutor(unlockUpgrade);
                     TaskQueue.enqueue("UnlockUpgrades", unlockUpgrades, unlockUpgrade);
                     this.pc+=2;
                     break dispatch;
                  case 40:
                     this.log("Unlock Theme");
                     short unlockMask = this.code[this.pc + 1];
                     int themeIndex = 0;

                     while (themeIndex < ParkManager.wallList.length) {
                        // The argument is a bit number: 2 selects every entry in wallList whose
                        // mood has bit 4 set. Each match is placed, and pendingDialog keeps the
                        // widget from the last one.
                        if ((ParkManager.wallList[themeIndex].mood & 1 << unlockMask) != 0) {
                           this.pendingDialog = ParkManager.placeItem(ParkManager.wallList[themeIndex], false, true);
                        }

                        ++themeIndex;
                     }

                     this.pc+=2;
                     break dispatch;
                  case 41:
                     this.log("Setting Microactions");
                     short microActionsFlag = this.code[this.pc + 1];
                     Progression.active = microActionsFlag == 1;
                     ParkService session1 = TaskQueue.getSessionState();
                     String sessionId1 = TaskQueue.getSessionId();
                     AsyncTask2 unlockMicroActions = new AsyncTask2();
                     UnlockMicroactionsRequest unlockMicroAction = new UnlockMicroactionsRequest(session1, sessionId1);
                     unlockMicroActions.setExecutor(unlockMicroAction);
                     TaskQueue.enqueue("UnlockMicroActions", unlockMicroActions, unlockMicroAction);
                     this.pc+=2;
                     break dispatch;
                  case 42:
                     this.log("Start Micro Actions");
                     short microActionId = this.code[this.pc + 1];
                     short duration = this.code[this.pc + 2];
                     // A duration of exactly 1 turns the microaction into a wait that retries
                     // applyBoosts(id, 1) on each later step with nonzero delta until it returns
                     // true; any other duration applies the boost at once.
                     if (duration == 1) {
                        this.waiting = true;
                        this.waitParam = microActionId;
                        this.setFlag(1024);
                     }
                     else {
                        Progression.applyBoosts(microActionId, duration);
                     }

                     this.pc+=3;
                     break dispatch;
                  case 43:
                     this.log("Wait till ride build started");
                     // The argument is compared with the flag value that clearOnEvent receives; no
                     // check in step clears this bit.
                     this.waitParam = this.code[this.pc + 1];
                     this.setFlag(256);
                     this.waiting = true;
                     this.pc+=2;
                     break dispatch;
                  case 44:
                     this.log("Wait till shop build started");
                     this.waitParam = this.code[this.pc + 1];
                     this.setFlag(512);
                     this.waiting = true;
                     this.pc+=2;
                     break dispatch;
                  case 45:
                     this.log("Setting Park Office");
                     // An argument of 1 sets tutorialDone, and any other value clears it, before
                     // the park office request is queued.
                     int decision = this.code[this.pc + 1];
                     Progression.tutorialDone = decision == 1;
                     ParkService session4 = TaskQueue.getSessionState();
                     String sessionId4 = TaskQueue.getSessionId();
                     AsyncTask2 unlockParkOffice = new AsyncTask2();
                     UnlockParkOfficeRequest unlockParkOfficeRequest = new UnlockParkOfficeRequest(session4, sessionId4);
                     unlockParkOffice.setExecutor(unlockParkOfficeRequest);
                     TaskQueue.enqueue("UnlockParkOffice", unlockParkOffice, unlockParkOfficeRequest);
                     this.pc+=2;
                     break dispatch;
                  case 46:
                     this.log("Creating Office Part Unlocked dialog");
                     // The popup's second string comes from a fixed base plus the argument.
                     GameState.enqueue(new CounterPopup(187, true, StringTable.getString(720960), StringTable.getString(786432 + this.code[this.pc + 1]), 0, true));
                     this.pc+=2;
                     break dispatch;
                  case 47:
                     this.log("Show Image Dialog");
                     // pendingStage is set here, and the dialog wait, bit 128, holds until it
                     // returns to -1; the instruction is two shorts long.
                     ParkSession.pushState(19);
                     ParkSession.pendingStage = GameHud.getTextId(35);
                     this.pc+=2;
                     break dispatch;
                  case 48:
                     this.log("Trigger telemetry event");
                     // Sends the step number and its label: an argument of 3 sends "3 - Collect 1
                     // profit".
                     PMiPSP.EventTutorialFunnel((int)this.code[this.pc + 1] + " - " + stepNames[this.code[this.pc + 1] - 1]);
                     this.pc+=2;
                     break dispatch;
                  case 49:
                     this.log("Show arrow");
                     // Codes 30 to 34, and any code above 37, do nothing; cases 1, 2, 3, 14 and 27
                     // act only in session state 2, and case 28 only in state 15.
                     switch (this.code[this.pc + 1]) {
                        case 0:
                           GameMap.findRideSlotById(14289).showPreview(0.0F);
                           break;
                        case 1:
                           if (ParkSession.getState() == 2) {
                              ParkManager.focusItem404();
                           }
                           break;
                        case 2:
                           if (ParkSession.getState() == 2) {
                              ParkManager.focusSecondPanel();
                           }
                           break;
                        case 3:
                           if (ParkSession.getState() == 2) {
                              ParkManager.focusItem533();
                           }
                           break;
                        case 4:
                           GameHud.sendHomeCommand();
                           break;
                        case 5:
                           Building queueRide = ParkSession.findEntity(this.parkId);
                           if (queueRide != null) {
                              queueRide.resetMenu();
                           }
                           break;
                        case 6:
                           Building shopBuilding = ParkSession.findEntity(this.parkId);
                           if (shopBuilding != null) {
                              shopBuilding.resetMenu();
                           }
                           break;
                        case 7:
                           GameHud.sendPauseCommand();
                           break;
                        case 8:
                           GameMap.findThemeSlotById(235).showPreview(0.0F);
                           break;
                        case 9:
                           GameMap.parkOffice.openMenu();
                           break;
                        case 10:
                           GameHud.sendBackCommand();
                           break;
                        case 11:
                           GameHud.sendShopCommand();
                           break;
                        case 12:
                           StatueHud.stopGuestPulse();
                           break;
                        case 13:
                           ParkManager.openRoot();
                           break;
                        case 14:
                           if (ParkSession.getState() == 2) {
                              ParkManager.focusFirstPanel();
                           }
                           break;
                        case 15:
                           LinkManager.updateAllLinks();
                           break;
                        case 16:
                           GameHud.refreshRewardPage();
                           break;
                        case 17:
                           GameHud.pauseSpecialPage();
                           break;
                        case 18:
                           GameHud.tickIntroPage();
                           break;
                        case 19:
                           GameHud.sendShopSecondCommand();
                           break;
                        case 20:
                           GameHud.updateLevelSelect();
                           break;
                        case 21:
                           GameHud.sendGoalCommand();
                           break;
                        case 22:
                           Building queueBuilding = ParkSession.findEntity(this.parkId);
                           if (queueBuilding != null) {
                              queueBuilding.stopAnimation();
                           }
                           break;
                        case 23:
                           GameMap.findRideSlotById(14290).showPreview(0.0F);
                           break;
                        case 24:
                           // Cases 24 and 25 need the first ride or shop to exist and preview the
                           // slot at its tileY.
                           QueueRide guest0 = ParkSession.getRide(0);
                           if (guest0 != null) {
                              GameMap.findRideSlotById(guest0.tileY).showPreview(48.0F);
                           }
                           break;
                        case 25:
                           ShopBuilding building0 = ParkSession.getShop(0);
                           if (building0 != null) {
                              GameMap.findRideSlotById(building0.tileY).showPreview(64.0F);
                           }
                           break;
                        case 26:
                           GameMap.findRideSlotById(14287).showPreview(0.0F);
                           break;
                        case 27:
                           if (ParkSession.getState() == 2) {
                              ParkManager.focusItem470();
                           }
                           break;
                        case 28:
                           if (ParkSession.getState() == 15) {
                              ParkManager.focusItem252();
                           }
                           break;
                        case 29:
                           GameHud.resumeSpecialPage();
                           break;
                        default:
                           break;
                        case 35:
                           GameMap.findRideSlotById(14614).showPreview(0.0F);
                           GameMap.findRideSlotById(14613).showPreview(0.0F);
                           break;
                        case 36:
                           StatueHud.highlightUpkeep(QueueRide.getFootprint());
                           break;
                        case 37:
                           StatueHud.highlightUpkeep(ShopBuilding.getFootprint());
                     }

                     this.pc+=2;
                     break dispatch;
                  case 50:
                     this.log("Wait Till Buy Screen Opened");
                     this.waiting = true;
                     this.setFlag(2048);
                     ++this.pc;
                     break dispatch;
                  case 51:
                     this.log("Wait Till Arrow Dismissed");
                     this.waiting = true;
                     // Nothing in the polling branch clears this bit; only armArrowDismiss clears
                     // it, either directly or through arrowPending.
                     this.setFlag(8192);
                     ++this.pc;
                     break dispatch;
                  case 52:
                     int pause = this.code[this.pc + 1];
                     boolean paused = pause == 1;
                     this.log("Pause Timers: " + (paused?"ON":"OFF"));
                     // The same switch freezes the session and pauses all server-side timers; 0
                     // undoes both.
                     ParkSession.setFrozen(paused);
                     TaskQueue.getSessionState().pauseTimers(paused, "all");
                     this.pc+=2;
                     break dispatch;
                  case 53:
                     this.log("Tutorial Trigger Collect");
                     QueueRide queueRide = ParkSession.getRide(0);
                     // When the first ride is ready, it is collected and reported to the session.
                     // Otherwise pc stays on this opcode and the run stops with bit 16384, so
                     // after the ride completes the opcode runs again and retries the collect.
                     if (queueRide != null && queueRide.isCompleted()) {
                        queueRide.collect(false);
                        TaskQueue.getSessionState().unlockSlots("" + queueRide.getObjectId(), "collect");
                        ++this.pc;
                     }
                     else {
                        this.setFlag(16384);
                        this.waiting = true;
                        break run;
                     }
                     break;
                  case 54:
                     this.log("Tutorial Trigger Restock");
                     ShopBuilding shopBuilding = ParkSession.getShop(0);
                     // Same pattern as opcode 53 for the first shop, with bit 32768 and a harvest.
                     if (shopBuilding != null && shopBuilding.isCompleted()) {
                        shopBuilding.harvest();
                        TaskQueue.getSessionState().unlockSlots("" + shopBuilding.getObjectId(), "nurture");
                        ++this.pc;
                     }
                     else {
                        this.setFlag(32768);
                        this.waiting = true;
                        break run;
                     }
                     break;
                  case 55:
                     this.log("Wait Till Modify Menu Opened");
                     this.waiting = true;
                     // Cleared on a step with zero delta once the session state is 13.
                     this.setFlag(4096);
                     ++this.pc;
                     break dispatch;
                  case 56:
                     // Opcodes 56 and 57 adjust the ScriptManager suspend depth up and down, and
                     // each logs the new depth.
                     ScriptManager.suspend();
                     this.log("Push Dialog blocking. Block count now:" + ScriptManager.getSuspendDepth());
                     ++this.pc;
                     break dispatch;
                  case 57:
                     ScriptManager.resume();
                     this.log("Pop Dialog blocking. Block count now:" + ScriptManager.getSuspendDepth());
                     ++this.pc;
                     break dispatch;
                  case 58:
                     this.log("Show Quest Complete Dialog And Wait");
                     Quest dialogQuest = QuestManager.findQuestById(this.code[this.pc + 1]);
                     // A resolved quest gets a dialog built from its formatted text; an unresolved
                     // quest with a resetTime other than -1 gets a summary. In any other case no
                     // dialog opens, and the wait follows whatever pendingDialog already holds.
                     if (dialogQuest.isResolved()) {
                        this.pendingDialog = GameState.showIcon(dialogQuest, MathUtils.replacePlaceholder(StringTable.getString(983099), StringTable.getString(dialogQuest.questId)), dialogQuest, true);
                     }
                     else if (dialogQuest.resetTime != -1) {
                        this.pendingDialog = GameState.showItemSummary(dialogQuest, dialogQuest, true);
                     }

                     this.setFlag(128);
                     this.waiting = true;
                     // pc is left on this opcode, so a restore made before the wait clears runs it
                     // again.
                     this.resumeIndex = this.pc + 2;
                     break run;
                  case 59:
                     this.log("Show Origin Login");
                     if (PMiPSP.getAccountState() != 4) {
                        StoreManager.checkInternet();
                     }

                     ++this.pc;
                     break dispatch;
                  case 60:
                     this.log("Setting Sell");
                     // pc advances before the request is queued, which does not change the outcome
                     // because the request does not read pc.
                     Progression.featureUnlocked = this.code[this.pc + 1] == 1;
                     this.pc+=2;
                     ParkService session5 = TaskQueue.getSessionState();
                     AsyncTask2 unlockSell = new AsyncTask2();
                     UnlockSellRequest unlockSellRequest = new UnlockSellRequest(session5);
                     unlockSell.setExecutor(unlockSellRequest);
                     TaskQueue.enqueue("UnlockSell", unlockSell, unlockSellRequest);
                     break dispatch;
                  case 61:
                     // The speed multiplier is truncated to an int before the page switch.
                     int multiplier = (int) GameHud.getSpeedMultiplier();
                     GameHud.switchPage(this.code[this.pc + 1], multiplier);
                     PMiPSP.EnableAppRateDialog();
                     PMiPSP.DisplayAppRater(StringTable.getString(720934), StringTable.getString(851969), StringTable.getString(851974), StringTable.getString(851975));
                     this.pc+=2;
                     break dispatch;
                  case 62:
                     // A tile id other than -2 is shifted up by one before it becomes a bit: 3
                     // becomes bit 4, a mask of 16, while -2 selects a fixed combined mask.
                     int rideTileId = this.code[this.pc + 2];
                     if (rideTileId != -2) {
                        rideTileId++;
                     }

                     int rideMask = rideTileId == -2 ? 20972032 : 1 << rideTileId;

                     if (this.code[this.pc + 1] == 1) {
                        Progression.pendingStarts |= rideMask;
                     }
                     else {
                        Progression.pendingStarts &= ~rideMask;
                     }

                     // The session receives the unshifted argument, not the incremented one used
                     // for the mask.
                     TaskQueue.getSessionState().lockAttraction(QueueRide.getFootprint(), this.code[this.pc + 1] == 1, this.code[this.pc + 2]);
                     this.pc+=3;
                     break dispatch;
                  case 63:
                     short shopTileId = this.code[this.pc + 2];
                     // Unlike opcode 62, no shift by one: tile 3 gives a mask of 8, and -2 selects
                     // a fixed combined mask.
                     int shopMask = shopTileId == -2 ? 10486016 : 1 << shopTileId;

                     if (this.code[this.pc + 1] == 1) {
                        Progression.pendingEnds |= shopMask;
                     }
                     else {
                        Progression.pendingEnds &= ~shopMask;
                     }

                     TaskQueue.getSessionState().lockAttraction(ShopBuilding.getFootprint(), this.code[this.pc + 1] == 1, this.code[this.pc + 2]);
                     this.pc+=3;
                     break dispatch;
                  case 64:
                     short buildType = this.code[this.pc + 1];
                     this.waitParam = this.code[this.pc + 2];
                     // Type 0 waits for clearOnEvent and any other type for clearOnBuild;
                     // waitParam -2 accepts any id.
                     if (buildType == 0) {
                        this.setFlag(65536);
                        this.log("Wait till Ride build started of size:" + this.waitParam);
                     }
                     else {
                        this.setFlag(131072);
                        this.log("Wait till Shop build started of size:" + this.waitParam);
                     }

                     this.waiting = true;
                     this.pc+=3;
                     break dispatch;
                  case 65:
                     String message = "";
                     // Codes 30 to 34 pick a message name; codes 32 and 33 skip queueing
                     // altogether when the account state is 4.
                     switch (this.code[this.pc + 1]) {
                        default:
                           break;
                        case 30:
                           message = "themepark_logo_5tickets";
                           break;
                        case 31:
                           message = "themepark_logo_2tickets";
                           break;
                        case 32:
                           // With account state 4 no message is queued and only the opcode's two
                           // shorts are skipped.
                           if (StoreManager.getAccountState() == 4) {
                              this.pc += 2;
                              break dispatch;
                           }
                           else {
                              message = "themepark_logo_register";
                           }
                           break;
                        case 33:
                           if (StoreManager.getAccountState() == 4) {
                              this.pc += 2;
                              break dispatch;
                           }
                           else {
                              message = "themepark_logo_regfriends1";
                           }
                           break;
                        case 34:
                           message = "themepark_logo_dailynews";
                     }

                     this.log("Triggering Origin Message " + message);
                     StoreManager.queueMessage(message);
                     this.pc+=2;
                     break dispatch;
                  case 66:
                  case 67:
                     // The opcode value itself chooses the lookup: 66 searches rides and 67
                     // searches furniture. Vouchers are added and redeemed only when the item is
                     // found, and pc moves past all four shorts either way.
                     short attractionId = this.code[this.pc + 1];
                     short count = this.code[this.pc + 2];
                     short voucherIndex = this.code[this.pc + 3];
                     String voucherName = RedeemVoucherJob.completedMilestones[voucherIndex];
                     Ride attraction;
                     if (this.code[this.pc + 0] == 66) {
                        attraction = ParkManager.findRoom(attractionId);
                     }
                     else {
                        attraction = ParkManager.findFurniture(attractionId);
                     }

                     if (attraction != null) {
                        attraction.addVouchers(count);
                        this.log("Add Voucher for:" + count + "x " + StringTable.getString(attraction.typeKey) + "  using voucher:" + voucherName);
                        ParkService voucherSession = TaskQueue.getSessionState();
                        TaskQueue.getSessionId();
                        voucherSession.redeemSuperticketVoucher(voucherName);
                     }

                     this.pc+=4;
                     break dispatch;
                  case 68:
                     Quest quest = QuestManager.findQuestById(this.code[this.pc + 1]);
                     if (quest != null) {
                        this.log("Complete Quest: " + quest.getDescription());
                        // Only a quest in state 2 is marked skipped; any other state only produces
                        // a log line.
                        if (quest.getState() == 2) {
                           quest.markAsSkipped();
                        }
                        else {
                           this.log("Complete Quest: " + quest.getDescription());
                        }
                     }

                     this.pc+=2;
                     break dispatch;
                  case 69:
                     this.log("Wait Till Slot Clicked");
                     this.waiting = true;
                     // Cleared on a step with zero delta once GameMap reports this slot id as
                     // selected.
                     this.waitParam = this.code[this.pc + 1];
                     this.setFlag(262144);
                     this.pc+=2;
                     break dispatch;
                  case 70:
                     // An argument of 39 skips only the three-short header; any other value also
                     // jumps over the following block of arg2 shorts, so an arg2 of 5 advances pc
                     // by 8.
                     if (this.code[this.pc + 1] == 39) {
                        this.pc+=3;
                     }
                     else {
                        this.pc += this.code[this.pc + 2] + 3;
                     }
                     break;
                  default:
                     break;
               }
            }
         }
         else {
            // Time, key, camera, quest, level, counter, advisor, dialog, boost, collect and
            // restock waits are checked only when time passes; the buy screen, modify menu and
            // slot checks below run only on calls with zero delta, so callers need both kinds of
            // call.
            if (deltaTime != 0) {
               // The comparison is strict, so the wait is still pending on the step where
               // elapsedTime equals the target.
               if (this.hasFlag(1) && this.waitParam < this.elapsedTime) {
                  this.clearFlag(1);
               }

               if (this.hasFlag(2) && KeyInput.isPressed(1)) {
                  this.clearFlag(2);
               }

               if (this.hasFlag(4) && !ParkSession.engine.isMoving && !CameraController.isActive()) {
                  this.clearFlag(4);
               }

               if (this.hasFlag(8)) {
                  Quest quest = QuestManager.findQuestById(this.waitParam);
                  if (quest.isVisible()) {
                     this.clearFlag(8);
                  }
               }

               if (this.hasFlag(16) && Progression.getLevel() >= this.waitParam) {
                  this.clearFlag(16);
               }

               if (this.hasFlag(32) && !GameHud.hasPendingWork() && (ParticleManager.particles == null?0:ParticleManager.particles.size()) == 0) {
                  this.clearFlag(32);
               }

               if (this.hasFlag(64) && !ActionManager.isDone()) {
                  this.clearFlag(64);
               }

               if (this.hasFlag(128) && !GameState.hasActive() && ParkSession.pendingStage == -1 && !GameState.isQueued(this.pendingDialog)) {
                  this.clearFlag(128);
                  this.pendingDialog = null;
               }

               // applyBoosts is called on every polling step while the bit is set, not only once.
               if (this.hasFlag(1024) && Progression.applyBoosts(this.waitParam, 1)) {
                  this.clearFlag(1024);
               }

               if (this.hasFlag(16384)) {
                  QueueRide queueRide = ParkSession.getRide(0);
                  if (queueRide != null && queueRide.isCompleted()) {
                     this.clearFlag(16384);
                  }
               }

               if (this.hasFlag(32768)) {
                  ShopBuilding shopBuilding = ParkSession.getShop(0);
                  if (shopBuilding != null && shopBuilding.isCompleted()) {
                     this.clearFlag(32768);
                  }
               }
            }
            else {
               if (this.hasFlag(2048) && ParkManager.isActive()) {
                  this.clearFlag(2048);
               }

               if (this.hasFlag(4096) && ParkSession.getState() == 13) {
                  this.clearFlag(4096);
               }

               if (this.hasFlag(262144) && GameMap.getSelectedRideId() == this.waitParam) {
                  this.clearFlag(262144);
               }
            }

            // waiting drops only when every bit is clear, and bits 256, 512, 8192, 65536 and
            // 131072 clear only through the public notification methods.
            if (this.waitFlags == 0) {
               this.waiting = false;
            }
         }

         // Only the change from running to waiting within this call raises the flag; staying in a
         // wait does not.
         if (!wasWaiting && this.waiting) {
            TutorialScript.anyWaitStarted = true;
         }

         return this.isFinished();
      }
   }

   /**
    * Only writes a log line; pc, waits and code are unchanged.
    */
   public final void complete()
   {
      this.log("COMPLETED");
   }

   public final boolean isFinished()
   {
      // Reaching the end of the code is not enough: a script that queued waits as its last
      // instructions stays unfinished until they clear.
      return this.pc >= this.code.length && !this.waiting;
   }
}
