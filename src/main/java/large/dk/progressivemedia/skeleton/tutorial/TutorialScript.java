/*
 * Interprets a tutorial script stored as an array of shorts, where each opcode is followed by a
 * fixed number of operand words, and drives the game through it. The opcodes open dialogs, move
 * the camera, unlock rides, shops and features, start quests and queue matching requests on the
 * session. Callers build a script with create or createFor, which runs the opening commands at
 * once, and then call advance each tick. When running, advance executes commands until the end, a
 * yield or a blocking opcode; when waiting, it tests the wait flags and lifts the wait once none
 * remain, and onRideBuilt, onShopBuilt and dismissArrow clear some waits from outside. The static
 * persistentVars array and tutorialOn flag are shared by every instance and read by the
 * conditional opcodes, while toSaveString and restoreState carry one interpreter's state across
 * sessions.
 */
package large.dk.progressivemedia.skeleton.tutorial;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.engine.system.Vibration;
import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.input.KeyState;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.GameLog;
import large.dk.progressivemedia.skeleton.LogEntry;
import large.dk.progressivemedia.skeleton.actor.Entity;
import large.dk.progressivemedia.skeleton.attraction.Sign;
import large.dk.progressivemedia.skeleton.attraction.Ride;
import large.dk.progressivemedia.skeleton.attraction.BuildingData;
import large.dk.progressivemedia.skeleton.attraction.Path;
import large.dk.progressivemedia.skeleton.button.DialogView;
import large.dk.progressivemedia.skeleton.game.AccountStore;
import large.dk.progressivemedia.skeleton.game.CameraController;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game.LinkManager;
import large.dk.progressivemedia.skeleton.game.ParticleSystem;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.game.Quest;
import large.dk.progressivemedia.skeleton.game.QuestManager;
import large.dk.progressivemedia.skeleton.game.building.Building;
import large.dk.progressivemedia.skeleton.building.CarouselRide;
import large.dk.progressivemedia.skeleton.building.ShopTile;
import large.dk.progressivemedia.skeleton.building.Structure;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameHud;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.dialog.ParkManager;
import large.dk.progressivemedia.skeleton.dialog.PopupManager;
import large.dk.progressivemedia.skeleton.dialogs.ProgressWidget;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.requests.MayhemClient;
import large.dk.progressivemedia.skeleton.requests.RedeemVoucherRequest;
import large.dk.progressivemedia.skeleton.requests.ScriptState;
import large.dk.progressivemedia.skeleton.requests.UnlockMicroActionsTask;
import large.dk.progressivemedia.skeleton.requests.UnlockParkOfficeTask;
import large.dk.progressivemedia.skeleton.requests.UnlockSellTask;
import large.dk.progressivemedia.skeleton.requests.UnlockUpgradesTask;
import large.dk.progressivemedia.skeleton.requests.ScriptVariablesTask;
import large.dk.progressivemedia.skeleton.sound.SoundManager;

/**
 * Script entity of kind 30, holding one opcode stream and the program counter, wait flags and wait
 * argument that advance works on.
 */
public final class TutorialScript extends Entity
{
	/**
	 * Identifier shown in every log prefix; createFor also uses it as the resource id of the
	 * command array.
	 */
	public int scriptId;
	/**
	 * Sort order given by start; it stays -1 until then and appears in the log prefix.
	 */
	public int index;
	/**
	 * Position to jump to on the next running call; -1 means none, and only opcode 58 sets it.
	 */
	int resumeIndex;
	/**
	 * Opcode stream; word 0 is never run as an opcode because create starts pc at 1.
	 */
	private short[] commands;
	/**
	 * Offset of the next opcode to run; the script counts as finished once this reaches or passes
	 * the array length.
	 */
	private int pc;
	/**
	 * While true, advance only tests wait conditions instead of running commands; it turns false
	 * on the first call that finds flags at zero.
	 */
	private boolean waiting;
	/**
	 * Bitmask of FLAG_WAIT_ values; several may be pending at once and each clears on its own
	 * condition.
	 */
	private int flags;
	/**
	 * Last dialog returned by buyItem, activateQuest or the quest frame calls; the dialog wait
	 * also holds until this dialog has left the queue, then drops it.
	 */
	private DialogView pendingDialog;
	/**
	 * Single argument slot shared by the time, quest, level, build, micro-action and slot-click
	 * waits, so a later wait opcode overwrites an earlier one's value. For the time wait it is an
	 * absolute elapsed value.
	 */
	private int waitTarget;
	private boolean arrowPending;
	/**
	 * Sum of every dt passed to advance, restored from saved state; the time wait compares against
	 * it.
	 */
	private int elapsed;
	/**
	 * Indexed by step number minus one in opcode 48, so valid steps run from 1 to 14 and step 1
	 * maps to the first label.
	 */
	private static String[] STEP_LABELS = new String[] {
			"Start Tutorial", "Build 1 of any ride", "Build 1 of any shop",
			"Collect 1 profit", "Restock 1 shop", "Play with ride mini-game",
			"Upgrade 1 ride", "Open quest log", "Empty 1 trash can",
			"Build ride and shop", "Build 1 medium ride", "Build 1 territory",
			"Hire HQ Head", "Visit Advisor Park"
	};
	/**
	 * Each wait kind owns a distinct power-of-two bit so any combination fits in flags;
	 * toSaveString drops the camera, advisor, dialog and arrow bits.
	 */
	private static final int FLAG_WAIT_TIME = 1;
	private static final int FLAG_WAIT_KEY = 2;
	private static final int FLAG_WAIT_CAMERA = 4;
	private static final int FLAG_WAIT_QUEST = 8;
	private static final int FLAG_WAIT_XP = 16;
	private static final int FLAG_WAIT_UI_COUNTERS = 32;
	private static final int FLAG_WAIT_ADVISOR = 64;
	private static final int FLAG_WAIT_DIALOG = 128;
	private static final int FLAG_WAIT_RIDE_BUILD = 256;
	private static final int FLAG_WAIT_SHOP_BUILD = 512;
	private static final int FLAG_WAIT_MICRO_ACTIONS = 1024;
	private static final int FLAG_WAIT_BUY_SCREEN = 2048;
	private static final int FLAG_WAIT_MODIFY_MENU = 4096;
	private static final int FLAG_WAIT_DISMISS_ARROW = 8192;
	private static final int FLAG_WAIT_COLLECT = 16384;
	private static final int FLAG_WAIT_RESTOCK = 32768;
	private static final int FLAG_WAIT_ANY_RIDE = 65536;
	private static final int FLAG_WAIT_ANY_SHOP = 131072;
	private static final int FLAG_WAIT_SLOT_CLICKED = 262144;
	private static final int PERSISTENT_SLOTS = 99;
	/**
	 * Values read and written by opcodes 23 and 24; every write sends the whole array to the
	 * session.
	 */
	public static byte[] persistentVars = new byte[100];
	/**
	 * Set by opcode 6 and tested by opcode 5, shared across all script instances.
	 */
	public static boolean tutorialOn = false;
	/**
	 * Slot passed at creation; opcodes 14, 15 and 18 use it when their argument is -1, opcodes 21
	 * and 22 compare against it, and several arrow cases look up its building.
	 */
	private int parkSlot;
	/**
	 * Set to true whenever a call moves a script from running to waiting; nothing here resets it.
	 */
	public static boolean waitStarted = false;

	/**
	 * Because pc starts at 1, commands[0] is skipped. The closing advance(0) runs the opening
	 * commands straight away; with dt 0 no time passes, so a wait time reached here counts from
	 * elapsed 0.
	 */
	public static TutorialScript create( short[] code, int slot, int id )
	{
		TutorialScript script = new TutorialScript();
		script.commands = code;
		script.scriptId = id;
		script.index = -1;
		script.parkSlot = slot;
		script.log( "LOADED" );
		script.pc = 1;
		script.resumeIndex = -1;
		script.waiting = false;
		script.flags = 0;
		script.waitTarget = 0;
		script.pendingDialog = null;
		script.log( "RESET" );
		script.advance( 0 );
		return script;
	}

	@Override
	public int getKind()
	{
		// The same kind number is accepted by accepts, on top of whatever the superclass accepts.
		return 30;
	}

	@Override
	public boolean accepts( int kind )
	{
		return kind == 30 || super.accepts( kind );
	}

	/**
	 * Only records the sort order used in log lines; it does not run any commands.
	 */
	public void start( int sortOrder )
	{
		index = sortOrder;
		log( "STARTED" );
	}

	/**
	 * Returns true once finished. A running call resumes at resumeIndex if one is set, then
	 * executes opcodes in order, each moving pc past its operands. A waiting call only tests wait
	 * conditions and clears waiting once every flag is gone, so the following commands resume on
	 * the next call rather than this one.
	 */
	public boolean advance( int dt )
	{
		if( isFinished() )
		{
			return true;
		}

		// Time accumulates in both modes, so a time target keeps approaching while other flags are
		// still pending.
		elapsed += dt;
		// An arrow dismissal reported while no arrow wait was set is kept until the wait opcode
		// has set it, and is applied here, before any new commands run this tick.
		if( arrowPending && hasFlag( FLAG_WAIT_DISMISS_ARROW ) )
		{
			clearFlag( FLAG_WAIT_DISMISS_ARROW );
			arrowPending = false;
		}

		// Remembered so the end of the method can tell whether this call started a wait.
		boolean wasWaiting = waiting;

		if( !waiting )
		{
			// Normal processing
			if( resumeIndex != -1 )
			{
				pc = resumeIndex;
				resumeIndex = -1;
			}
			// The loop does not test waiting, so a wait opcode sets its flag and execution carries
			// on with the next opcode in the same call. Only opcodes 13, 53, 54 and 58 leave
			// early, through the break after the switch.
			while( this.pc < this.commands.length )
			{
				switch( this.commands[this.pc] )
				{
				case 0:
					this.pc++;
					continue;
				// Example: with elapsed 200 and operand 30 the target is 500, and the flag clears
				// on the first nonzero-dt call once elapsed has passed 500.
				case 1:
					log( "Wait Time" );
					waiting = true;
					waitTarget = elapsed + commands[pc + 1] * 10;
					setFlag( FLAG_WAIT_TIME );
					this.pc += 2;
					continue;
				case 2:
					// Cleared on a call with nonzero dt while key 1 reads as pressed.
					log( "Wait Key" );
					waiting = true;
					setFlag( FLAG_WAIT_KEY );
					this.pc++;
					continue;
				// Operands are comparison code, target and jump length. With level 4, code 0
				// (greater than) and target 5 the test fails, so pc skips the jump length counted
				// after the 4-word instruction; from pc 10 with length 6 the next opcode is at 20.
				case 25:
					log( "If Level Reached" );
					if( !compareValues( Progression.getLevel(), this.commands[
					      pc + 1], this.commands[pc + 2] ) )
					{
						pc += this.commands[pc + 3];
						this.pc += 4;
					}
					else
					{
						this.pc += 4;
					}
					continue;
				// Sets the upgrades feature locally from operand 1, then queues an UnlockUpgrades
				// request, with the task registered as callback on the StringResult. Opcodes 41,
				// 45 and 60 follow the same pattern for their own features.
				case 39:
				{
					log( "Setting Upgrades" );

					Progression.featureOneOn = this.commands[pc + 1] == 1;

					MayhemClient client = ScriptQueue.getSession();
					String state = ScriptQueue.getSessionState();
					StringResult stringResult = new StringResult();
					UnlockUpgradesTask request = new UnlockUpgradesTask(
					      client, state );
					stringResult.setCallback( request );
					ScriptQueue.enqueue( "UnlockUpgrades", stringResult, request );

					this.pc += 2;
					continue;
				}
				// Both texts are string ids made by adding an operand to the same base; the first
				// text argument comes from operand 2 and the second from operand 1.
				case 4:
					log( "Creating dialog" );
					int textIndex = 720896 + this.commands[pc + 1];
					DialogQueue.showDialog( StringTable
					      .getString( 720896 + this.commands[pc + 2] ), StringTable
					      .getString( textIndex ), null, 0, -1, false, false );
					this.pc += 3;
					continue;
				// Waits for onRideBuilt to report the slot given as operand; advance never tests
				// this flag itself.
				case 43:
					log( "Wait till ride build started" );
					waitTarget = commands[pc + 1];
					setFlag( FLAG_WAIT_RIDE_BUILD );
					waiting = true;
					this.pc += 2;
					continue;
				// Waits for onShopBuilt to report the slot given as operand; advance never tests
				// this flag itself.
				case 44:
					log( "Wait till shop build started" );
					waitTarget = commands[pc + 1];
					setFlag( FLAG_WAIT_SHOP_BUILD );
					waiting = true;
					this.pc += 2;
					continue;
				// The second text is a string id made from operand 1 plus a fixed base; the widget
				// is queued rather than shown at once.
				case 46:
					log( "Creating Office Part Unlocked dialog" );
					ProgressWidget dialog = new ProgressWidget( 187, true,
					      StringTable.getString( 720960 ), StringTable
					            .getString( commands[pc + 1] + 786432 ), 0, true );

					DialogQueue.enqueue( dialog );
					this.pc += 2;
					continue;
				// Pushes game state 19 and selects a panel; the operand word is skipped without
				// being read.
				case 47:
					log( "Show Image Dialog" );
					StateInGame.pushState( 19 );
					StateInGame.selectedIndex = GameScreen.panelId( 35 );
					this.pc += 2;
					continue;
				// Switches to the panel given in operand 1, then turns on and shows the app rating
				// prompt with four table strings.
				case 61:
					GameScreen.switchPanel( this.commands[pc + 1], (int) GameScreen
					      .getScale() );
					PMiPSP.EnableAppRateDialog();
					PMiPSP.DisplayAppRater( StringTable.getString( 720934 ),
					      StringTable.getString( 851969 ), StringTable
					            .getString( 851974 ), StringTable
					            .getString( 851975 ) );
					this.pc += 2;
					continue;
				// Cleared only on calls with dt 0, once the current game state is 13.
				case 55:
					log( "Wait Till Modify Menu Opened" );
					waiting = true;
					setFlag( FLAG_WAIT_MODIFY_MENU );
					this.pc++;
					continue;
				// Cleared when the engine reports no movement and the camera controller is not
				// busy.
				case 16:
					log( "Wait Camera" );
					waiting = true;
					setFlag( FLAG_WAIT_CAMERA );
					this.pc++;
					continue;
				// Operands are variable index, comparison code, compared value and jump length. A
				// compared value of 100 or more reads another variable instead: 105 compares
				// against persistentVars[5].
				case 24:
				{
					log( "If Persistent" );
					int val = this.commands[pc + 3];
					if( val >= 100 )
					{
						val = persistentVars[val - 100];
					}
					byte persistentVar = persistentVars[this.commands[pc + 1]];
					boolean inequality = compareValues( persistentVar,
					      this.commands[pc + 2], val );
					if( !inequality )
					{
						this.pc += this.commands[pc + 4];
					}
					this.pc += 5;
					continue;
				}
				case 34:
					log( "Playing sound" );
					SoundManager.loadSlot( this.commands[pc + 1] );
					this.pc += 2;
					continue;
				// Stores operand 2, truncated to a byte, in slot operand 1, and sends the whole
				// array.
				case 23:
					log( "Persistent Set" );
					setPersistentVar( this.commands[pc + 1],
					      (byte) this.commands[pc + 2], true );
					this.pc += 3;
					continue;
				// Operand 1 is a bit number: theme 3 tests mask bit 8. Every decoration slot whose
				// theme mask has that bit is bought, and pendingDialog keeps only the last one
				// returned.
				case 40:
				{
					log( "Unlock Theme" );
					short theme = this.commands[pc + 1];
					for( int i = 0 ; i < ParkManager.decorationSlots.length ; ++i )
					{
						int slotMask = ParkManager.decorationSlots[i].theme;

						boolean buildable = ( slotMask & ( 1 << theme ) ) != 0;

						if( buildable )
						{
							pendingDialog = ParkManager.buyItem(
							      ParkManager.decorationSlots[i], false, true );
						}
					}
					this.pc += 2;
					continue;
				}
				// Only a slot that is neither built nor idle is activated, reported to the session
				// by type index and given sound 93; any other slot is left as it is.
				case 37:
				{
					log( "Unlock Build Slot" );
					int slotId = this.commands[pc + 1];
					Structure slot = GameMap.getRideSlotById( slotId );
					if( !slot.isBuilt() )
					{
						if( !slot.isIdle() )
						{
							slot.activate();
							ScriptQueue.getSession().unlockSlots(
							      ScriptQueue.getSessionState(),
							      "" + slot.getTypeIndex() );

							SoundManager.loadSlot( 93 );
						}
					}
					this.pc += 2;
					continue;
				}
				// An argument of -1 means the script's own parkSlot; the tile is selected and
				// every ride slot of that type is sent in one request.
				case 18:
				{
					log( "Unlock territory slots" );

					Structure[] buildables;
					int themeId;
					if( this.commands[pc + 1] == -1 )
					{
						StateInGame.engine.selectTile( parkSlot );

						themeId = parkSlot;

						buildables = GameMap.getRideSlotsByType( themeId );
					}
					else
					{
						StateInGame.engine.selectTile( this.commands[pc + 1] );

						themeId = this.commands[pc + 1];

						buildables = GameMap.getRideSlotsByType( themeId );
					}

					MayhemClient client = ScriptQueue.getSession();
					ScriptQueue.getSessionState();
					client.sendJoinedRequest( buildables );

					this.pc += 2;

					continue;
				}
				// Same request pattern as opcode 39, here for the auto-collect setting.
				case 41:
				{
					log( "Setting Microactions" );

					Progression.autoCollect = this.commands[pc + 1] == 1;

					MayhemClient client = ScriptQueue.getSession();
					String state = ScriptQueue.getSessionState();
					StringResult stringResult = new StringResult();
					UnlockMicroActionsTask request = new UnlockMicroActionsTask(
					      client, state );
					stringResult.setCallback( request );
					ScriptQueue.enqueue( "UnlockMicroActions", stringResult,
					      request );

					this.pc += 2;
					continue;
				}
				// Cleared once the popup manager no longer reports a popup showing.
				case 36:
					log( "Wait Advisor" );
					setFlag( FLAG_WAIT_ADVISOR );
					waiting = true;
					this.pc++;
					continue;
				// Cleared once Progression.getLevel() reaches the operand.
				case 19:
					log( "Wait XP" );
					waiting = true;
					waitTarget = this.commands[pc + 1];
					setFlag( FLAG_WAIT_XP );
					this.pc += 2;
					continue;
				// Same request pattern as opcode 39, here for the rewards setting.
				case 45:
				{
					log( "Setting Park Office" );

					Progression.rewardsEnabled = this.commands[pc + 1] == 1;

					MayhemClient client = ScriptQueue.getSession();
					String state = ScriptQueue.getSessionState();
					StringResult stringResult = new StringResult();
					UnlockParkOfficeTask request = new UnlockParkOfficeTask(
					      client, state );
					stringResult.setCallback( request );
					ScriptQueue.enqueue( "UnlockParkOffice", stringResult,
					      request );

					this.pc += 2;
					continue;
				}
				// Example: operand 3 sends the text "3 - " followed by STEP_LABELS[2].
				case 48:
					log( "Trigger telemetry event" );
					PMiPSP.EventTutorialFunnel( this.commands[pc + 1] + " - "
					      + STEP_LABELS[this.commands[pc + 1] - 1] );
					this.pc += 2;
					continue;
				// Operand 1 chooses ride (0) or shop (any other value), and operand 2 is the size
				// to wait for; a size of -2 lets any build clear the wait.
				case 64:
				{
					short trigger = this.commands[( pc + 1 )];
					int size = this.commands[( pc + 2 )];
					waitTarget = size;
					if( trigger == 0 )
					{
						setFlag( FLAG_WAIT_ANY_RIDE );
						log( "Wait till Ride build started of size:" + size );
					}
					else
					{
						setFlag( FLAG_WAIT_ANY_SHOP );
						log( "Wait till Shop build started of size:" + size );
					}
					waiting = true;
					this.pc += 3;
					continue;
				}
				// Cleared only on calls with dt 0, when the selected ride slot id equals the
				// operand.
				case 69:
					log( "Wait Till Slot Clicked" );
					waiting = true;
					waitTarget = this.commands[pc + 1];
					setFlag( FLAG_WAIT_SLOT_CLICKED );
					this.pc += 2;
					continue;
				// The opcode value itself picks the lookup: 66 searches rides by key, 67 searches
				// shops. Vouchers are added and redeemed only if the item is found, and the four
				// words are consumed either way.
				case 66:
				case 67:
				{
					short itemId = this.commands[( pc + 1 )];
					short ammount = this.commands[( pc + 2 )];
					short voucherIndex = this.commands[( pc + 3 )];
					String voucher = RedeemVoucherRequest.milestoneKeys[voucherIndex];
					Ride item;
					if( this.commands[pc + 0] == 66 )
					{
						item = ParkManager.findWingByKey( itemId );
					}
					else
					{
						item = ParkManager.findFloorByKey( itemId );
					}
					if( item != null )
					{
						item.addVoucher( ammount );
						log( "Add Voucher for:" + ammount + "x "
						      + StringTable.getString( item.state )
						      + "  using voucher:" + voucher );
						MayhemClient client = ScriptQueue.getSession();
						ScriptQueue.getSessionState();
						client.redeemSuperticketVoucher( voucher );
					}
					this.pc += 4;
					continue;
				}
				// Cleared by dismissArrow, or by the pending dismissal applied at the top of
				// advance.
				case 51:
				{
					log( "Wait Till Arrow Dismissed" );
					waiting = true;
					setFlag( FLAG_WAIT_DISMISS_ARROW );
					this.pc++;
					continue;
				}
				case 59:
				{
					// Runs the internet check unless the account state is 4, and takes no
					// operands.
					log( "Show Origin Login" );
					if( PMiPSP.getAccountState() != 4 )
					{
						AccountStore.checkInternet();
					}
					this.pc++;
					continue;
				}
				// When the first guest is ready, it collects and reports at once. Otherwise it
				// sets the wait and leaves the loop without moving pc, so after the wait clears
				// this opcode runs again and does the collect.
				case 53:
				{
					log( "Tutorial Trigger Collect" );
					CarouselRide ride = StateInGame.getGuest( 0 );
					if( ride != null && ride.isComplete() )
					{
						ride.collect(false);
						ScriptQueue.getSession().unlockSlots(
						      "" + ride.getEntityId(), "collect" );
						this.pc++;
						continue;
					}
					else
					{
						setFlag( FLAG_WAIT_COLLECT );
						waiting = true;
					}
					break;
				}
				// Same pattern as opcode 53, restocking object 0 and reporting it as nurture.
				case 54:
				{
					log( "Tutorial Trigger Restock" );
					ShopTile shop = StateInGame.getObject( 0 );
					if( shop != null && shop.isComplete() )
					{
						shop.nurture();
						ScriptQueue.getSession().unlockSlots( "" + shop.getEntityId(), "nurture" );
						this.pc++;
						continue;
					}
					else
					{
						setFlag( FLAG_WAIT_RESTOCK );
						waiting = true;
					}
					break;
				}
				// Cleared when no dialog is current, no panel is selected and pendingDialog is no
				// longer queued.
				case 35:
					log( "Wait Dialog" );
					setFlag( FLAG_WAIT_DIALOG );
					waiting = true;
					this.pc++;
					continue;
				// Cleared only on calls with dt 0, while the park manager reports active.
				case 50:
					log( "Wait Till Buy Screen Opened" );
					waiting = true;
					setFlag( FLAG_WAIT_BUY_SCREEN );
					this.pc++;
					continue;
				// The following block runs only when the vibration setting matches operand 1 == 1;
				// otherwise pc skips the operand 2 length.
				case 27:
					log( "If Vibra" );
					if( Vibration.enabled != ( this.commands[pc + 1] == 1 ) )
					{
						this.pc += this.commands[pc + 2];
					}
					this.pc += 3;
					continue;
				// Value 1 waits until reclaimItems(type, 1) returns true on a later tick; any
				// other value calls reclaimItems once, now, and moves on.
				case 42:
				{
					log( "Start Micro Actions" );
					short type = this.commands[pc + 1];
					short value = this.commands[pc + 2];
					if( value == 1 )
					{
						waiting = true;
						waitTarget = type;
						setFlag( FLAG_WAIT_MICRO_ACTIONS );
					}
					else
						Progression.reclaimItems( type, value );
					this.pc += 3;
					continue;
				}
				// Moves the quest to state 4; an unknown id is ignored.
				case 8:
				{
					short value = this.commands[pc + 1];
					Quest quest = QuestManager.findQuestById( value );
					if( quest != null )
					{
						log( "Make Quest Visible: " + quest.getDescription() );
						quest.setState( (byte) 4 );
					}
					this.pc += 2;
					continue;
				}
				// Activates the quest only when it is not done and its state is not 3; the
				// returned dialog becomes pendingDialog for a later dialog wait.
				case 7:
				{
					short value = this.commands[pc + 1];
					Quest quest = QuestManager.findQuestById( value );
					if( quest != null )
					{
						log( "Start Quest: " + quest.getDescription() );
						if( !quest.isDone() )
						{
							if( quest.getState() != 3 )
							{
								pendingDialog = QuestManager.activateQuest(
								      quest, false );
							}
							else
							{
								log( "   Quest already completed: "
								      + quest.getDescription() );
							}
						}
						else
							log( "   Quest already active: "
							      + quest.getDescription() );

					}
					this.pc += 2;
					continue;
				}
				case 6:
					log( "Setting Tutorial" );
					tutorialOn = this.commands[pc + 1] == 1;
					this.pc += 2;
					continue;
				// Same skip rule as opcode 27, comparing against tutorialOn.
				case 5:
					log( "If Tutorial" );
					if( tutorialOn != ( this.commands[pc + 1] == 1 ) )
					{
						this.pc += this.commands[pc + 2];
					}
					this.pc += 3;
					continue;
				// Passes the amount to addMoney, modifyXp and the telemetry event. Only a positive
				// amount also goes to addXpPersistent.
				case 33:
				{
					log( "Add Park Rank" );
					short ammount = this.commands[pc + 1];
					Progression.addMoney( ammount );
					ScriptQueue.getSession().modifyXp( ammount );
					PMiPSP.EventXPGained( ammount, "Completed Quest",
					      Progression.getLevel() );

					if( ammount > 0 )
					{
						Progression.addXpPersistent( ammount );
					}
					this.pc += 2;
					continue;
				}
				// Yield: after pc moves past the opcode, the switch break reaches the break after
				// the switch and ends the loop; the remaining commands run on the next running
				// call.
				case 13:
					this.pc++;
					break;
				// Operands are tile x, tile y and move time. Tiles map to world units of 32 with y
				// inverted, so (3, 2) becomes (96, -64, 0); (-1, -1) targets the parkSlot building
				// instead.
				case 15:
				{
					log( "Moving camera to" );
					short x = this.commands[pc + 1];
					short y = this.commands[pc + 2];
					short time = this.commands[pc + 3];
					Vector3 position = null;
					if( x == -1 && y == -1 )
					{
						Building b = StateInGame.findEntity( parkSlot );
						if( b != null )
						{
							position = new Vector3( b.sprite.getPosition() );
							// Both axes shift by anchor.x times 16, so an anchor of 2 moves the
							// focus 32 units left and up.
							position.x -= b.getAnchor( ).x * 32f / 2f;
							position.y += b.getAnchor( ).x * 32f / 2f;
						}
						else
						{
							// With no building on the slot, it falls back to a sign and shifts by
							// a fixed half tile; if neither exists, the camera stays put.
							large.dk.progressivemedia.skeleton.actor.Building sign = StateInGame.findSign( parkSlot );
							if( sign != null )
							{
								position = new Vector3( sign.sprite.getPosition() );
								position.x -= 16f;
								position.y += 16f;
							}
						}
					}
					else
					{
						position = new Vector3( x * 32f, -y * 32f, 0f );
					}
					if( position != null )
					{
						// In state 0 the focus jumps at once; in any other state it animates over
						// the time operand.
						if( StateInGame.getCurrentState() == 0 )
						{
							StateInGame.engine.setFocus( position );
						}
						else
						{
							StateInGame.engine.focusOn( position.x, position.y,
							      position.z, time, true );
						}
					}
					this.pc += 4;
					continue;
				}
				case 14:
				{
					log( "Setting Camera pos" );
					short x = this.commands[pc + 1];
					short y = this.commands[pc + 2];
					if( x == -1 && y == -1 )
					{
						large.dk.progressivemedia.skeleton.actor.Building b = StateInGame.findEntity( parkSlot );
						if( b != null )
						{
							StateInGame.engine.setFocus( b.sprite.getPosition() );
						}
					}
					else
					{
						StateInGame.engine.setFocus( new Vector3( x * 32, -y * 32, 0 ) );
					}
					this.pc += 3;
					continue;
				}
				// State 0 runs the block only for a shop found with state 1, state 1 only for one
				// with state 0, and state 2 only when the id equals parkSlot. Other state values
				// never jump, and four words are always consumed.
				case 22:
				{
					log( "If Shop" );
					short state = this.commands[pc + 1];
					short floorId = this.commands[pc + 2];
					switch( state )
					{
					case 0:
					{
						Path floor = ParkManager.findFloorByKey( floorId );
						if( floor == null || floor.state != 1 )
						{
							this.pc += this.commands[pc + 3];
						}
						break;
					}
					case 1:
					{
						Path floor = ParkManager.findFloorByKey( floorId );
						if( floor == null || floor.state != 0 )
						{
							this.pc += this.commands[pc + 3];
						}
						break;
					}
					case 2:
						if( floorId != parkSlot )
						{
							this.pc += this.commands[pc + 3];
						}
						break;
					}
					this.pc += 4;
					continue;
				}
				// Same rules as opcode 22, applied to rides looked up by key.
				case 21:
				{
					log( "If Ride" );
					short state = this.commands[pc + 1];
					short wingId = this.commands[pc + 2];
					switch( state )
					{
					case 0:
					{
						BuildingData wing = ParkManager.findWingByKey( wingId );
						if( wing == null || wing.state != 1 )
						{
							this.pc += this.commands[pc + 3];
						}
						break;
					}
					case 1:
					{
						BuildingData wing = ParkManager.findWingByKey( wingId );
						if( wing == null || wing.state != 0 )
						{
							this.pc += this.commands[pc + 3];
						}
						break;
					}
					case 2:
						if( wingId != parkSlot )
						{
							this.pc += this.commands[pc + 3];
						}
						break;
					}
					this.pc += 4;
					continue;
				}
				// Consumes its four words without any test, so the guarded block always runs.
				case 20:
					log( "If Theme" );
					this.pc += 4;
					continue;
				// The delay operand is increased by one and the text id is a fixed base plus the
				// speaker operand; the text is queued on the popup manager.
				case 3:
					int delay = this.commands[pc + 1] + 1;
					short speaker = this.commands[pc + 2];
					int speakerFontColor = 655360 + speaker;
					log( "Advisor say: ("
					      + speaker
					      + ")"
					      + StringTable.getString( speakerFontColor ) );

					PopupManager.enqueue( StringTable
					      .getString( speakerFontColor ), delay );
					this.pc += 3;
					continue;
				// Same as opcode 3, with a different string id base.
				case 9:
				{
					int delayPopup = this.commands[pc + 1] + 1;
					short speakerPopup = this.commands[pc + 2];
					int speakerFontColorPopup = 65536 + speakerPopup;
					log( "Advisor say: ("
					      + speakerPopup
					      + ")"
					      + StringTable.getString( speakerFontColorPopup ) );
					PopupManager
					      .enqueue( StringTable
					            .getString( speakerFontColorPopup ), delayPopup );
					this.pc += 3;
					continue;
				}
				// Cleared on nonzero-dt calls once the quest with the operand id reports verified.
				case 17:
				{
					waiting = true;
					waitTarget = this.commands[pc + 1];
					setFlag( FLAG_WAIT_QUEST );
					Quest quest = QuestManager.findQuestById( waitTarget );
					if( quest != null )
					{
						log( "Wait Quest Complete: " + quest.getDescription() );
					}
					this.pc += 2;
					continue;
				}
				// Maps the argument to a message key; arguments 32 and 33 queue nothing when the
				// account state is 4, consuming their two words directly.
				case 65:
				{
					String message = "";
					switch( this.commands[( pc + 1 )] )
					{
					case 30:
						message = "themepark_logo_5tickets";
						break;
					case 31:
						message = "themepark_logo_2tickets";
						break;
					case 32:
						if( AccountStore.getAccountState() == 4 )
						{
							this.pc += 2;
							continue;
						}
						message = "themepark_logo_register";
						break;
					case 33:
						if( AccountStore.getAccountState() == 4 )
						{
							this.pc += 2;
							continue;
						}
						message = "themepark_logo_regfriends1";
						break;
					case 34:
						message = "themepark_logo_dailynews";
						break;
					}

					log( "Triggering Origin Message " + message );
					AccountStore.queueMessage( message );
					this.pc += 2;
					continue;
				}
				// Opcodes 56 and 57 push and pop a pause level on the action scheduler; the depth
				// is logged after each change so unbalanced pairs show in the log.
				case 56:
					ActionScheduler.pushPause();
					log( "Push Dialog blocking. Block count now:" + ActionScheduler.getPauseDepth() );
					this.pc++;
					continue;
				case 57:
					ActionScheduler.popPause();
					log( "Pop Dialog blocking. Block count now:" + ActionScheduler.getPauseDepth() );
					this.pc++;
					continue;
				// Dispatches the operand to a highlight, pointer or menu action. Several cases act
				// only in game state 2, case 28 only in state 15, operands with no case do
				// nothing, and two words are always consumed.
				case 49:
				{
					log( "Show arrow" );

					switch( this.commands[( pc + 1 )] )
					{
					case 0:
						GameMap.getRideSlotById( 14289 ).showHighlight( 0.0F );
						break;
					case 1:
						if( StateInGame.getCurrentState() == 2 )
						{
							ParkManager.pointAtItem404();
						}
						break;
					case 2:
						if( StateInGame.getCurrentState() == 2 )
							ParkManager.openSecondTab();
						break;
					case 3:
						if( StateInGame.getCurrentState() == 2 )
						{
							ParkManager.pointAtItem533();
						}
						break;
					case 4:
						GameScreen.pointAtActionButton();
						break;
					case 5:
					{
						Building stall = StateInGame.findEntity( parkSlot );
						if( stall != null )
							stall.applyPopupStyle();
						break;
					}
					case 6:
					{
						Building stall = StateInGame.findEntity( parkSlot );
						if( stall != null )
							stall.applyPopupStyle();
						break;
					}
					case 7:
						GameScreen.pointAtBackButton();
						break;
					case 8:
						GameMap.getThemeSlotById( 235 ).showHighlight( 0.0F );
						break;
					case 9:
						GameMap.parkOffice.openMenu();
						break;
					case 10:
						GameScreen.pointAtPlayButton();
						break;
					case 11:
						GameScreen.pointAtFriendsListScroll();
						break;
					case 12:
						GameHud.handleMenuAction();
						break;
					case 13:
						ParkManager.showPanel();
						break;
					case 14:
						if( StateInGame.getCurrentState() == 2 )
						{
							ParkManager.openPrimaryTab();
						}
						break;
					case 15:
						LinkManager.updateAll();
						break;
					case 16:
						GameScreen.pointAtPrevButton();
						break;
					case 17:
						GameScreen.pointAtFirstAdvisorIcon();
						break;
					case 18:
						GameScreen.pointAtFirstFriend();
						break;
					case 19:
						GameScreen.pointAtNextButton();
						break;
					case 20:
						GameScreen.pointAtOfficeSouthButton();
						break;
					case 21:
						GameScreen.pointAtHelpButton();
						break;
					case 22:
					{
						Building stall = StateInGame.findEntity( parkSlot );
						if( stall != null )
							stall.refreshOverlay();
						break;
					}
					case 23:
						GameMap.getRideSlotById( 14290 ).showHighlight( 0.0F );
						break;
					case 24:
					{
						// Highlights the slot of the first guest ride with 48, and case 25 the
						// first shop's slot with 64; nothing happens when none exists.
						CarouselRide ride = StateInGame.getGuest( 0 );
						if( ride != null )
							GameMap
							      .getRideSlotById( ride.slot )
							      .showHighlight( 48f );
						break;
					}
					case 25:
					{
						ShopTile shop = StateInGame.getObject( 0 );
						if( shop != null )
							GameMap
							      .getRideSlotById( shop.slot )
							      .showHighlight( 64f );
						break;
					}
					case 26:
						GameMap.getRideSlotById( 14287 ).showHighlight( 0.0F );
						break;
					case 27:
						if( StateInGame.getCurrentState() == 2 )
						{
							ParkManager.pointAtItem470();
						}
						break;
					case 28:
						if( StateInGame.getCurrentState() == 15 )
						{
							ParkManager.pointAtItem252();
						}
						break;
					case 29:
						GameScreen.pointAtAdvisorScroll();
						break;
					case 35:
						GameMap.getRideSlotById( 14614 ).showHighlight( 0.0F );
						GameMap.getRideSlotById( 14613 ).showHighlight( 0.0F );
						break;
					case 36:
						GameHud.queueAction( CarouselRide.getRideKind() );
						break;
					case 37:
						GameHud.queueAction( ShopTile.getShopKind() );
						break;
					}
					this.pc += 2;
					continue;
				}
				// Operand 1 == 1 is passed as the same flag to setEntitiesEnabled and to the
				// session's pauseTimers for all timers.
				case 52:
				{
					boolean pause = this.commands[( pc + 1 )] == 1;
					log( "Pause Timers: " + ( pause ? "ON" : "OFF" ) );
					StateInGame.setEntitiesEnabled( pause );
					ScriptQueue.getSession().pauseTimers( pause, "all" );
					this.pc += 2;
					continue;
				}
				// Marks the quest complete only while its state is 2; in any other state it only
				// logs again.
				case 68:
				{
					short value = this.commands[pc + 1];
					Quest quest = QuestManager.findQuestById( value );
					if( quest != null )
					{
						log( "Complete Quest: " + quest.getDescription() );
						if( quest.getState() == 2 )
						{
							quest.markComplete();
						}
						else
						{
							log( "Complete Quest: " + quest.getDescription() );
						}
					}
					this.pc += 2;
					continue;
				}
				// Same request pattern as opcode 39, except that the task is built from the
				// session alone, without the session state.
				case 60:
				{
					log( "Setting Sell" );

					Progression.advancedUnlocked = this.commands[pc + 1] == 1;

					MayhemClient client = ScriptQueue.getSession();
					StringResult stringResult = new StringResult();
					UnlockSellTask request = new UnlockSellTask( client );
					stringResult.setCallback( request );
					ScriptQueue.enqueue( "UnlockSell", stringResult, request );

					this.pc += 2;
					continue;
				}
				// The dialog wait is set and the loop left with pc still on this opcode;
				// resumeIndex skips its two words once the wait ends. A quest that is neither
				// completed nor grouped shows nothing, and the wait then clears on the next
				// nonzero-dt check.
				case 58:
				{
					log( "Show Quest Complete Dialog And Wait" );
					short qid = this.commands[pc + 1];
					Quest quest = QuestManager.findQuestById( qid );
					if( quest.isCompleted() )
					{
						pendingDialog = DialogQueue.showFrame( quest,
						      CommonUtils.replaceFirstPlaceholder( StringTable.getString( 983099 ),
						            StringTable.getString( quest.iconId ) ),
						      quest, true );
					}
					else if( quest.groupId != -1 )
					{
						pendingDialog = DialogQueue.showObject( quest,
						      quest, true );
					}
					setFlag( FLAG_WAIT_DIALOG );
					waiting = true;
					resumeIndex = pc + 2;
					break;
				}
				// Operand 2 is a bit number (5 gives mask 32) or -2 for a fixed combined mask.
				// Operand 1 == 1 sets those bits in spareCounterN, anything else clears them, and
				// the session receives the raw operand.
				case 63:
				{
					int mask = 0x0;
					if( this.commands[( pc + 2 )] == -2 )
					{
						mask = 10486016;
					}
					else
					{
						mask = 1 << this.commands[( pc + 2 )];
					}
					if( this.commands[pc + 1] == 1 )
						Progression.spareCounterN = ( Progression.spareCounterN | mask );
					else
					{
						Progression.spareCounterN = ( Progression.spareCounterN & ~mask );
					}
					ScriptQueue.getSession().lockAttraction(
					      ShopTile.getShopKind(),
					      this.commands[pc + 1] == 1, this.commands[pc + 2] );
					this.pc += 3;
					continue;
				}
				// The slot is shifted up by one before use, so operand 3 gives mask 16 and operand
				// 0 gives 2. Both -2 and -3 end up with the fixed mask, and the session still
				// receives the unshifted operand.
				case 62:
				{
					int mask = 0;
					short slot = this.commands[pc + 2];

					if( slot == -2 )
					{
						mask = 20972032;
					}
					else
					{
						slot++;
						if( slot == -2 )
						{
							mask = 20972032;
						}
						else
						{
							mask = 1 << slot;
						}
					}
					if( this.commands[pc + 1] == 1 )
						Progression.spareCounterM = ( Progression.spareCounterM | mask );
					else
					{
						Progression.spareCounterM = ( Progression.spareCounterM & ~mask );
					}
					ScriptQueue.getSession().lockAttraction(
					      CarouselRide.getRideKind(),
					      this.commands[pc + 1] == 1, this.commands[pc + 2] );
					this.pc += 3;
					continue;
				}
				// The amount goes to addXp and a paid-credits telemetry event, and the voucher
				// chosen by operand 2 is redeemed.
				case 38:
				{
					short ammount = this.commands[pc + 1];
					short voucherIndex = this.commands[pc + 2];
					String voucher = RedeemVoucherRequest.milestoneKeys[voucherIndex];
					log( "Add Super Tickets:" + ammount + "  voucher:"
					      + voucher );

					Progression.addXp( ammount );
					PMiPSP.EventEarnedPaidCredits( ammount, voucher );

					MayhemClient client = ScriptQueue.getSession();
					ScriptQueue.getSessionState();
					client.redeemSuperticketVoucher( voucher );
					this.pc += 3;
					continue;
				}
				// Cleared when the screen is not animating and no particles remain; a null
				// particle list counts as empty.
				case 26:
					log( "Wait UI Counters" );
					setFlag( FLAG_WAIT_UI_COUNTERS );
					waiting = true;
					this.pc++;
					continue;
				// Opcodes 28 and 29 buy a ride or shop by key, keeping the returned dialog for a
				// later dialog wait; an unknown key is skipped.
				case 28:
				{
					log( "Unlock Ride" );
					BuildingData wing = ParkManager.findWingByKey( this.commands[pc + 1] );
					if( wing != null )
					{
						pendingDialog = ParkManager.buyItem( wing, false, true );
					}
					this.pc += 2;
					continue;
				}
				case 29:
				{
					log( "Unlock Shop" );
					Path floor = ParkManager.findFloorByKey( this.commands[pc + 1] );
					if( floor != null )
					{
						pendingDialog = ParkManager.buyItem( floor, false, true );
					}
					this.pc += 2;
					continue;
				}
				case 70:
					// Argument 39 runs the following block, anything else skips it
					if( this.commands[pc + 1] == 39 )
					{
						this.pc += 3;
						continue;
					}
					// Example: with argument 12 and block length 5, pc moves 8 words, past the
					// 3-word header and the block.
					this.pc += this.commands[pc + 2] + 3;
					continue;
				default:
					continue;
				}
				break;
			}
		}
		else
		{
			// Check for conditions
			if( dt != 0 )
			{
				// Strictly greater: elapsed must pass the target, so reaching it exactly still
				// waits.
				if( hasFlag( FLAG_WAIT_TIME ) && waitTarget < elapsed )
				{
					clearFlag( FLAG_WAIT_TIME );
				}
				if( hasFlag( FLAG_WAIT_KEY ) && KeyState.isPressed( 1 ) )
				{
					clearFlag( FLAG_WAIT_KEY );
				}
				if( hasFlag( FLAG_WAIT_CAMERA ) && !StateInGame.engine.moving
				      && !CameraController.isBusy() )
				{
					clearFlag( FLAG_WAIT_CAMERA );
				}
				if( hasFlag( FLAG_WAIT_QUEST )
				      && QuestManager.findQuestById( waitTarget )
				            .isVerified() )
				{
					clearFlag( FLAG_WAIT_QUEST );
				}
				if( hasFlag( FLAG_WAIT_XP )
				      && Progression.getLevel() >= waitTarget )
				{
					clearFlag( FLAG_WAIT_XP );
				}
				if( hasFlag( FLAG_WAIT_UI_COUNTERS ) && !GameScreen.isAnimating()

				      && ( ParticleSystem.particles == null ? 0
				            : ParticleSystem.particles.size() ) == 0 )
				{
					clearFlag( FLAG_WAIT_UI_COUNTERS );
				}
				if( hasFlag( FLAG_WAIT_ADVISOR ) && !PopupManager.isShowing() )
				{
					clearFlag( FLAG_WAIT_ADVISOR );
				}
				if( hasFlag( FLAG_WAIT_DIALOG )
				      && ( !DialogQueue.hasCurrent()
				            && ( StateInGame.selectedIndex == -1 ) && !DialogQueue.isQueued( pendingDialog ) ) )
				{
					clearFlag( FLAG_WAIT_DIALOG );
					pendingDialog = null;
				}
				if( hasFlag( FLAG_WAIT_MICRO_ACTIONS )
				      && Progression.reclaimItems( waitTarget, 1 ) )
				{
					clearFlag( FLAG_WAIT_MICRO_ACTIONS );
				}
				if( hasFlag( FLAG_WAIT_COLLECT ) )
				{
					// This only detects readiness; the collect itself happens when opcode 53 runs
					// again after the wait ends.
					CarouselRide signCollect = StateInGame.getGuest( 0 );
					if( signCollect != null && signCollect.isComplete() )
					{
						clearFlag( FLAG_WAIT_COLLECT );
					}
				}
				if( hasFlag( FLAG_WAIT_RESTOCK ) )
				{
					ShopTile signRestock = StateInGame.getObject( 0 );
					if( signRestock != null && signRestock.isComplete() )
					{
						clearFlag( FLAG_WAIT_RESTOCK );
					}
				}
			}
			else
			{
				if( hasFlag( FLAG_WAIT_BUY_SCREEN ) && ParkManager.isActive() )
				{
					clearFlag( FLAG_WAIT_BUY_SCREEN );
				}
				if( hasFlag( FLAG_WAIT_MODIFY_MENU )
				      && StateInGame.getCurrentState() == 13 )
				{
					clearFlag( FLAG_WAIT_MODIFY_MENU );
				}
				if( hasFlag( FLAG_WAIT_SLOT_CLICKED )
				      && GameMap.getSelectedRideSlotId() == waitTarget )
				{
					clearFlag( FLAG_WAIT_SLOT_CLICKED );
				}
			}

			// Once the last flag clears, waiting ends here, and commands continue on the next
			// call; a restored state with waiting set but no flags also ends its wait this way.
			if( this.flags == 0 )
			{
				this.waiting = false;
			}
		}

		// Only a change from running to waiting within this call sets the flag.
		if( !wasWaiting && waiting )
			waitStarted = true;

		return isFinished();
	}

	public void complete()
	{
		log( "COMPLETED" );
	}

	/**
	 * A script that reached its end while a wait is still pending is not finished until that wait
	 * clears.
	 */
	public boolean isFinished()
	{
		return pc >= commands.length && !waiting;
	}

	/**
	 * After the write, it joins all 100 values as decimal numbers separated by commas, like
	 * "0,3,0,...", and queues them as one variables update; the slot must lie in 0 to 99.
	 */
	public static void setPersistentVar( int slot, byte value, boolean sync )
	{
		persistentVars[slot] = value;

		String stringData = "";

		for( int i = 0 ; i < persistentVars.length ; ++i )
		{
			if( i != 0 )
			{
				stringData += ",";
			}

			stringData += (int)persistentVars[i];
		}

		MayhemClient client = ScriptQueue.getSession();
		StringResult stringResult = new StringResult();
		ScriptVariablesTask request = new ScriptVariablesTask( client,
		      stringData );
		stringResult.setCallback( request );
		ScriptQueue.enqueue( "UpdatePersistantVariables", stringResult, request );
	}

	private void log( String message )
	{
		// Every entry goes out under the same log category with a "Script[id, #index]: " prefix.
		GameLog.log( new LogEntry( 128L, "Script[" + scriptId + ", #" + index
		      + "]: " + message ) );
	}

	/**
	 * Reads the raw byte with no range handling, so the slot must lie in 0 to 99.
	 */
	public static byte getPersistantFlag( int slotId )
	{
		return persistentVars[slotId];
	}

	private boolean hasFlag( int flags )
	{
		// True when any bit of the argument is set in the current flags.
		return ( this.flags & flags ) != 0;
	}

	private void clearFlag( int flag )
	{
		this.flags &= ~flag;
	}

	private void setFlag( int flag )
	{
		this.flags |= flag;
	}

	/**
	 * The slot wait clears only for the slot stored in waitTarget. The size wait clears for a
	 * matching size, or for any size when waitTarget is -2; with waitTarget 2 a size-3 ride leaves
	 * it pending.
	 */
	public void onRideBuilt( int slotId, int size )
	{
		if( hasFlag( FLAG_WAIT_RIDE_BUILD ) && this.waitTarget == slotId )
		{
			clearFlag( FLAG_WAIT_RIDE_BUILD );
		}
		if( hasFlag( FLAG_WAIT_ANY_RIDE )
		      && ( ( this.waitTarget == -2 ) || ( size == this.waitTarget ) ) )
		{
			clearFlag( FLAG_WAIT_ANY_RIDE );
		}
	}

	/**
	 * Same rules as onRideBuilt, applied to the shop wait flags.
	 */
	public void onShopBuilt( int slotId, int size )
	{
		if( hasFlag( FLAG_WAIT_SHOP_BUILD ) && this.waitTarget == slotId )
		{
			clearFlag( FLAG_WAIT_SHOP_BUILD );
		}

		if( hasFlag( FLAG_WAIT_ANY_SHOP )
		      && ( ( this.waitTarget == -2 ) || ( size == this.waitTarget ) ) )
		{
			clearFlag( FLAG_WAIT_ANY_SHOP );
		}
	}

	/**
	 * A pending arrow wait clears at once; otherwise the dismissal is remembered and applied by
	 * advance once opcode 51 has set the flag.
	 */
	public void dismissArrow()
	{
		if( !hasFlag( FLAG_WAIT_DISMISS_ARROW ) )
		{
			this.arrowPending = true;
		}
		clearFlag( FLAG_WAIT_DISMISS_ARROW );
	}

	/**
	 * Format is commands joined by commas, then pc, waiting as 1 or 0, flags, waitTarget, elapsed
	 * and parkSlot separated by semicolons, ending in "#". The dropped flag bits can leave waiting
	 * 1 with flags 0, and the next advance after a restore then simply resumes.
	 */
	public String toSaveString()
	{
		int maskedFlags = this.flags & ~( FLAG_WAIT_CAMERA | FLAG_WAIT_ADVISOR | FLAG_WAIT_DIALOG | FLAG_WAIT_DISMISS_ARROW );
		String saveString = "";
		for( int i = 0 ; i < this.commands.length ; ++i )
		{
			if( i != 0 )
			{
				saveString += ",";
			}

			saveString += this.commands[i];
		}

		saveString += ";";
		saveString += (this.pc) + ";";
		saveString += (waiting ? 1 : 0) + ";";
		saveString += maskedFlags + ";";
		saveString += (waitTarget) + ";";
		saveString += (elapsed) + ";";
		saveString += (parkSlot);
		saveString += "#";
		return saveString;
	}

	/**
	 * pc is left unchanged, so a script that stopped exactly at the old end resumes at the first
	 * appended opcode on its next running call.
	 */
	public void appendCommands( short[] newCommands )
	{
		short[] commandsCopy = new short[this.commands.length
		      + newCommands.length];
		for( int i = 0 ; i < this.commands.length ; ++i )
			commandsCopy[i] = this.commands[i];
		for( int i = 0 ; i < newCommands.length ; ++i )
			commandsCopy[this.commands.length + i] = newCommands[i];
		this.commands = commandsCopy;
	}

	/**
	 * Takes the fields in the same order toSaveString writes them; resumeIndex is cleared, and
	 * pendingDialog and arrowPending keep whatever values they had.
	 */
	public void restoreState( ScriptState scriptState )
	{
		this.commands = new short[scriptState.scriptData.length];
		for( int i = 0 ; i < scriptState.scriptData.length ; ++i )
		{
			this.commands[i] = (short)scriptState.scriptData[i];
		}

		this.pc = scriptState.offset;
		resumeIndex = -1;
		waiting = scriptState.paused != 0;
		flags = scriptState.pauseType;
		waitTarget = scriptState.pauseData;
		elapsed = scriptState.time;
		parkSlot = scriptState.param;
	}

	/**
	 * Code 0 tests greater than, 1 less than, 2 equal and 3 not equal; any other code yields
	 * false, so conditional opcodes take their jump.
	 */
	private static boolean compareValues( int testValue, int comparison,
	      int target )
	{
		boolean result = true;
		if( comparison == 0 )
		{
			if( testValue <= target )
				result = false;
		}
		else if( comparison == 2 )
		{
			if( testValue != target )
				result = false;
		}
		else if( comparison == 1 )
		{
			if( testValue >= target )
				result = false;
		}
		else if( comparison == 3 )
		{
			if( testValue == target )
				result = false;
		}
		else
		{
			// script error
			result = false;
		}
		return result;
	}

	/**
	 * Loads the command array stored under the script id and builds the script with create, which
	 * runs its opening commands at once.
	 */
	public static TutorialScript createFor( int scriptId, int slotData )
	{
		return create( ResourceReader.readShortArray( (short)scriptId ), slotData, scriptId );
	}
}
