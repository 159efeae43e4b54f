/*
 * Tracks one quest: it reads the quest's definition from an int stream, keeps a progress counter
 * for each rule, and decides when every rule is met. Game events call the on… and bump… methods,
 * which raise or lower counters for rules of matching type. ruleRemaining works out how many units
 * each rule still needs, either from those counters or by scanning the live park through
 * ParkSession and GameMap. update runs the rules while the quest is running, moves the quest to a
 * completed state, and queues an UpdateQuestJob whenever an uploaded progress value changes.
 * applySaveRecord restores progress and state from a server record, and buildRuleLines turns each
 * rule into a TextLabel through the string table.
 */
package xlarge.dk.progressivemedia.skeleton.particle;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.LogEntry;
import xlarge.dk.progressivemedia.skeleton.NullSafeComparator;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;

import xlarge.dk.progressivemedia.skeleton.entity2.Entity;
import xlarge.dk.progressivemedia.skeleton.entity2.Queue;
import xlarge.dk.progressivemedia.skeleton.entity2.Sign;
import xlarge.dk.progressivemedia.skeleton.entity2.Track;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.invite.FriendListScreen;
import xlarge.dk.progressivemedia.skeleton.invite.HireAdvisorScreen;
import xlarge.dk.progressivemedia.skeleton.invite.MainMenuScreen;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.requests.ParkService;
import xlarge.dk.progressivemedia.skeleton.requests.SaveRecord;
import xlarge.dk.progressivemedia.skeleton.requests.UpdateQuestJob;
import xlarge.dk.progressivemedia.skeleton.territory.GridBoard;
import xlarge.dk.progressivemedia.skeleton.territory.QueueRide;
import xlarge.dk.progressivemedia.skeleton.territory.ShopBuilding;
import xlarge.dk.progressivemedia.skeleton.territory.StaffBuilding;
import xlarge.dk.progressivemedia.skeleton.territory.ThemeStatue;
import xlarge.dk.progressivemedia.skeleton.tutorial.ScriptManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.widget.TextLabel;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;
import xlarge.dk.progressivemedia.skeleton.entity2.Ride;
import xlarge.dk.progressivemedia.skeleton.actions.ParkManager;

/**
 * Each rule is an int array with the rule type in slot 0 and its parameters after it. rules,
 * progress, lastProgress and completionRule are created only by parseFrom, init or copyFrom, and
 * release sets them back to null. The event, update and display methods index these arrays without
 * checking them, so one of those three methods must run first.
 */
public final class Quest {

	// ========================================
	// CONSTANTS
	// ========================================

	// quest states
	public static final byte QUEST_STATE_INACTIVE = 0;
	/**
	 * update evaluates rules only in this state and in QUEST_STATE_RUNNING_FORCE_VISIBLE.
	 */
	public static final byte QUEST_STATE_RUNNING = 1;
	/**
	 * Set by update when every rule is met while STATE_ACTIVE is set. After STATE_DELAY of
	 * stateTimer, update puts the quest back to running if no dialog or script blocks it.
	 * tryComplete treats this state as complete when STATE_VISIBLE is clear.
	 */
	public static final byte QUEST_STATE_COMPLETE_UNVERIFIED = 2;
	/**
	 * A COMPLETE_QUEST rule in another quest counts as met only when the referenced quest reaches
	 * this state. update, markAsSkipped and applySaveRecord set it.
	 */
	public static final byte QUEST_STATE_COMPLETE_VERIFIED = 3;

	/**
	 * setState with this value also sets STATE_ACTIVE, and applySaveRecord sets it directly for
	 * records of this kind.
	 */
	public static final byte QUEST_STATE_RUNNING_FORCE_VISIBLE = 4;

	// quest state names
	public static String[] stateNames = {
			"STATE_INACTIVE", "STATE_RUNNING", "STATE_COMPLETE_UNVERIFIED", "STATE_COMPLETE_VERIFIED", "STATE_RUNNING_FORCE_VISIBLE"};

	// state flags
	private static final int STATE_VISIBLE = 1 << 1;
	/**
	 * isVisible and isRunning read this bit, and describe reads it to choose the title. setState,
	 * tryComplete and applySaveRecord turn it on.
	 */
	private static final int STATE_ACTIVE = 1 << 2;
	/**
	 * Changed only through setAutoFlag and read only by isSkipped.
	 */
	private static final int STATE_AUTO = 1 << 3;
	/**
	 * While this bit is set, ruleRemaining returns 0 for every rule, so the next update sees all
	 * rules as met. flagDone sets it only when STATE_VISIBLE is set.
	 */
	private static final int STATE_DONE = 1 << 4;
	// set on every state change, cleared after a server load
	private static final int STATE_DIRTY = 1 << 6;
	/**
	 * Loaded from the definition stream by parseFrom. isLocked reads it.
	 */
	private static final int STATE_LOCKED = 1 << 8;

	// rule types
	public static final byte RULE_TYPE_BUILD_ROOM = 1;
	/**
	 * These values must match the literal case labels in parseFrom, because those labels decide
	 * how many ints each rule reads from the stream. A change to one needs the same change in the
	 * other.
	 */
	public static final byte RULE_TYPE_BUILD_FURNITURE = 2;
	public static final byte RULE_TYPE_DECORATE_ROOMS = 3;
	public static final byte RULE_TYPE_DECORATE_FURNITURE = 4;
	public static final byte RULE_TYPE_POPULATE_ROOMS = 5;
	public static final byte RULE_TYPE_POPULATE_FURNITURE = 6;
	public static final byte RULE_TYPE_ACHIEVE_CASH = 7;
	public static final byte RULE_TYPE_REACH_RATING_INDEX = 8;
	public static final byte RULE_TYPE_OPEN_PARK_SIZE = 9;
	public static final byte RULE_TYPE_LAUNCH_PARK = 10;
	public static final byte RULE_TYPE_BUILD_WALLSIGN = 11;
	public static final byte RULE_TYPE_EXPAND_PARK = 12;
	public static final byte RULE_TYPE_REACH_LEVEL = 13;
	public static final byte RULE_TYPE_EARN_CASH = 14;
	public static final byte RULE_TYPE_SPEND_CASH = 15;
	public static final byte RULE_TYPE_LIVESUPPORT = 16;
	public static final byte RULE_TYPE_NOTIFY_FRIENDS = 17;
	public static final byte RULE_TYPE_ROOM_GENRE = 18;
	public static final byte RULE_TYPE_FURN_GENRE = 19;
	public static final byte RULE_TYPE_ROOMS_BONUS = 20;
	public static final byte RULE_TYPE_STAFF_EXPLAINED = 21;
	public static final byte RULE_TYPE_STAFF_BONUS = 22;
	public static final byte RULE_TYPE_ASSIGN_ZONE = 23;
	public static final byte RULE_TYPE_ALL_ZONE_BONUS = 24;
	public static final byte RULE_TYPE_COMPLETE_QUEST = 25;
	public static final byte RULE_TYPE_NOTIFY_FRIEND_SENT = 26;
	public static final byte RULE_TYPE_NOTIFY_FRIENDS_GOT = 27;
	public static final byte RULE_TYPE_PLANTER_PLACED = 28;
	public static final byte RULE_TYPE_POST_WALL = 29;
	public static final byte RULE_TYPE_FLOORING_TUTORIAL = 30;
	public static final byte RULE_TYPE_EMITTER_TUTORIAL = 31;
	public static final byte RULE_TYPE_THEME_EXPLANATION = 32;
	public static final byte RULE_TYPE_EMITTER_PLACED = 33;
	public static final byte RULE_TYPE_STATUE_TUTORIAL = 34;
	public static final byte RULE_TYPE_THEME_PLACED = 35;
	public static final byte RULE_TYPE_SELL_ITEM = 36;
	public static final byte RULE_TYPE_REMOVE_ITEM = 37;
	public static final byte RULE_TYPE_BUILD_ROOM_SPECIFIC = 38;
	public static final byte RULE_TYPE_BUILD_FURNITURE_SPECIFIC = 39;
	public static final byte RULE_TYPE_ASK_FRIEND_AMOUNT = 40;
	public static final byte RULE_TYPE_BUILD_WALL_DECO = 41;
	public static final byte RULE_TYPE_BUILD_ROOM_GENRE = 42;
	public static final byte RULE_TYPE_ROBOT_EXPLAINED = 43;
	public static final byte RULE_TYPE_ROOM_LINK = 44;
	public static final byte RULE_TYPE_ROBOT_BUILD_FURNITURE = 45;
	public static final byte RULE_TYPE_PARKSIGN_TUTORIAL = 46;
	public static final byte RULE_TYPE_TILE_BONUS = 47;
	public static final byte RULE_TYPE_FURN_LINK = 48;
	public static final byte RULE_TYPE_INVITE_FRIEND = 49;
	public static final byte RULE_TYPE_REACH_TILES = 50;
	public static final byte RULE_TYPE_POST_CLICKS = 51;
	public static final byte RULE_TYPE_LIKE_ROOMS = 52;
	/**
	 * Slot 1 holds a grade index. buildRuleLines shows 0 as "A+" and lower grades as the index
	 * rises, and any index above 6 shows as "C".
	 */
	public static final byte RULE_TYPE_REACH_GRADE = 53;

	// quest complete rule types
	public static final byte COMPLETE_RULE_TYPE_LOCK = 3;

	/**
	 * Both level types make tryComplete compare Progression.getCheckpointLevel() with
	 * completionRule[1]. A lock or any other type never completes a quest through that check.
	 */
	public static final byte COMPLETE_RULE_TYPE_CHECKPOINT_LEVEL = 9;
	public static final byte COMPLETE_RULE_TYPE_MAIN_QUEST_LEVEL = 10;

	/**
	 * Measured in the same units as GameMain.frameDelta, which update adds to stateTimer.
	 */
	private final static short STATE_DELAY = 10000;

	// ========================================
	// MEMBERS
	// ========================================

	// current progress
	public int[] progress;

	// previous progress
	public int[] lastProgress;

	// quest ID (string table)
	public int questId;

	// time limit
	public int timeLimit;

	// reset time
	public int resetTime;

	// reward source ID
	public int rewardId;

	// zone reference
	public int zoneId;

	// display type
	public int mode;

	// state flags
	public int stateFlags;

	/**
	 * The hold timer for REACH_GRADE rules. ruleRemaining adds GameMain.frameTime to it on each
	 * call while the grade condition holds and sets it back to 0 when the condition fails.
	 * parseFrom and init also reset it.
	 */
	public int elapsed;

	// progress enum values
	public int PROGRESS_MIN;
	public int PROGRESS_MAX;
	public int PROGRESS_EXTRA;

	// start value
	public int startValue;

	// state
	private byte state;

	// state timer
	private int stateTimer;

	// set rules
	private int[][] rules;

	// quest completion rule
	private int[] completionRule;

	// resolved
	public int resolution = -1;

	// first run flag
	private boolean firstRun = true;

	/**
	 * Sent to the server as the task id in update, and a value of -1 turns the upload off.
	 * describe shows it in the title when the quest is not active.
	 */
	public int slot;

	// CONSTRUCTOR ==========================
	public Quest(int slot) {
		// Only the slot is set here, so parseFrom or init must fill the rule arrays before any
		// other call.
		this.slot = slot;
	}

	/**
	 * Goes through describe and buildDescription, which build the rule lines in test mode. In that
	 * mode every "remaining" figure equals the rule's full requirement, not the live progress.
	 */
	public final String getDescription() {
		return describe(true);
	}

	/**
	 * For a new Ride, this raises three kinds of rule. DECORATE_ROOMS rules count it when the mood
	 * filter in slot 2 (-1 for any) and the level filter in slot 4 (0 for any) both match.
	 * BUILD_ROOM rules count it when the subtype in slot 1 equals attraction.subObjects.
	 * BUILD_ROOM_GENRE rules count every ride whose subObjects is 1. Example: a rule {3, 5, -1, 1,
	 * 2} counts only rides of level 2.
	 */
	public final void onSpecialAdded(Ride attraction) {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] == RULE_TYPE_DECORATE_ROOMS) {
				if (rules[i][2] == -1 || rules[i][2] == attraction.mood) {
					if (rules[i][4] == 0 || rules[i][4] == attraction.level) {
						progress[i]++;
					}
				}
			} else if (rules[i][0] == RULE_TYPE_BUILD_ROOM && rules[i][1] == attraction.subObjects) {
				progress[i]++;
			} else if (rules[i][0] == RULE_TYPE_BUILD_ROOM_GENRE && attraction.subObjects == 1) {
				progress[i]++;
			}
		}
	}

	/**
	 * The furniture version of onSpecialAdded. DECORATE_FURNITURE uses the same mood and level
	 * filters, and BUILD_FURNITURE matches the subtype in slot 1. The two checks are separate ifs,
	 * but a rule has only one type, so it is raised at most once.
	 */
	public final void onSpecialAddedAlt(Track track) {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] == RULE_TYPE_DECORATE_FURNITURE) {
				if (rules[i][2] == -1 || rules[i][2] == track.mood) {
					if (rules[i][4] == 0 || rules[i][4] == track.level) {
						progress[i]++;
					}
				}
			}
			if (rules[i][0] == RULE_TYPE_BUILD_FURNITURE && rules[i][1] == track.subObjects) {
				progress[i]++;
			}
		}
	}

	/**
	 * Raises only BUILD_WALLSIGN rules whose subtype matches. onItemRemoved reverses the change.
	 */
	public final void onThirdBuilt(Sign thirdBuilt) {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] == RULE_TYPE_BUILD_WALLSIGN && rules[i][1] == thirdBuilt.subObjects) {
				progress[i]++;
			}
		}
	}

	/**
	 * Lowers the same counters that onThirdBuilt raises, with no lower bound. After more removals
	 * than additions, the counter goes below zero and ruleRemaining reports more than the required
	 * count.
	 */
	public final void onItemRemoved(Sign sign) {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] == RULE_TYPE_BUILD_WALLSIGN && rules[i][1] == sign.subObjects) {
				progress[i]--;
			}
		}
	}

	/**
	 * Raises BUILD_ROOM_SPECIFIC rules whose slot 1 matches the ride's subObjects. The counter
	 * counts only while the rule's slot 3 is 0, because any other value makes ruleRemaining scan
	 * the park.
	 */
	public final void onFirstBuilt(Ride first) {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] == RULE_TYPE_BUILD_ROOM_SPECIFIC && rules[i][1] == first.subObjects) {
				progress[i]++;
			}
		}
	}

	/**
	 * Raises BUILD_FURNITURE_SPECIFIC rules whose subtype matches. This mirrors onFirstBuilt for
	 * Track items.
	 */
	public final void onSecondBuilt(Track secondBuilt) {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] == RULE_TYPE_BUILD_FURNITURE_SPECIFIC && rules[i][1] == secondBuilt.subObjects) {
				progress[i]++;
			}
		}
	}

	/**
	 * A TILE_BONUS rule with slot 1 equal to -1 counts every Queue item. Otherwise the item's
	 * subObjects must equal slot 1.
	 */
	public final void onItemUsed(Queue queue) {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] == RULE_TYPE_TILE_BONUS) {
				if (rules[i][1] == -1 || rules[i][1] == queue.subObjects) {
					progress[i]++;
				}
			}
		}
	}

	/**
	 * Raises REACH_LEVEL rules whose slot 2 equals newProgress or is -1. ruleRemaining then
	 * returns slot 1 minus the counter. Example: rule {13, 2, -1} is met after two calls with any
	 * values.
	 */
	public final void onLevelReached(int newProgress) {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] == RULE_TYPE_REACH_LEVEL && (rules[i][2] == newProgress || rules[i][2] == -1)) {
				progress[i]++;
			}
		}
	}

	public final int firstRuleType(int ruleNo) {
		return rules[0][0];
	}

	/**
	 * POPULATE_ROOMS counts every ride added. ROOM_GENRE counts a ride only at level 3, when the
	 * mood in slot 3 (-1 for any) and the config level in slot 4 (0 for any) match.
	 * ROBOT_BUILD_FURNITURE counts a ride with subObjects 1 at level 3. The casts assume
	 * ride.config is a Ride.
	 */
	public final void onRideAdded(QueueRide ride) {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] == RULE_TYPE_POPULATE_ROOMS) {
				progress[i]++;
			} else if (rules[i][0] == RULE_TYPE_ROOM_GENRE) {
				Ride attraction = (Ride) ride.config;
				if (ride.getLevel() == 3 && (rules[i][3] == -1 || attraction.mood == rules[i][3])) {
					if (rules[i][4] == 0 || rules[i][4] == attraction.level) {
						progress[i]++;
					}
				}
			} else if (rules[i][0] == RULE_TYPE_ROBOT_BUILD_FURNITURE && ((Ride) ride.config).subObjects == 1
					&& ride.getLevel() == 3) {
				progress[i]++;
			}
		}
	}

	/**
	 * POPULATE_FURNITURE rules skip the inner block and are always raised. FURN_GENRE rules are
	 * raised only for a level-3 shop whose mood matches slot 3 (-1 for any) and whose level
	 * matches slot 4 (0 for any). Every other rule type reaches continue.
	 */
	public final void onEventAdded(ShopBuilding shopBuilding) {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] != RULE_TYPE_POPULATE_FURNITURE) {
				if (rules[i][0] != RULE_TYPE_FURN_GENRE) {
					continue;
				}
				Track furniture = (Track) shopBuilding.config;
				if (shopBuilding.getLevel() != 3 || rules[i][3] != -1 && furniture.mood != rules[i][3]) {
					continue;
				}
				if (rules[i][4] != 0 && rules[i][4] != furniture.level) {
					continue;
				}
			}
			progress[i]++;
		}
	}

	/**
	 * Unlike the other notifiers, this adds any amount to each POST_CLICKS counter, not a single
	 * unit. A negative points value lowers the counters.
	 */
	public final void addToRule51(int points) {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] == RULE_TYPE_POST_CLICKS) {
				progress[i] += points;
			}
		}
	}

	/**
	 * A quest with resolution 1 does not count as running, even when STATE_ACTIVE is set.
	 */
	public final boolean isRunning() {
		return (hasFlag(STATE_ACTIVE) && !isResolved());
	}

	public final boolean isAwaiting() {
		return (hasFlag(STATE_VISIBLE));
	}

	/**
	 * Reads STATE_ACTIVE, the same bit that isRunning and describe use. isAwaiting reads
	 * STATE_VISIBLE instead.
	 */
	public final boolean isVisible() {
		return (hasFlag(STATE_ACTIVE));
	}

	public final boolean isSkipped() {
		return (hasFlag(STATE_AUTO));
	}

	public final boolean isLocked() {
		return (hasFlag(STATE_LOCKED));
	}

	/**
	 * resolution starts at -1, init sets it to 0 and parseFrom reads it from the stream. Only the
	 * value 1 counts as resolved.
	 */
	public final boolean isResolved() {
		return resolution == 1;
	}

	public final boolean isVerified() {
		return state == QUEST_STATE_COMPLETE_VERIFIED;
	}

	// the first rule of a launch quest must match the current level
	public final boolean isLaunchLevelReached() {
		// Java applies && before ||, so any quest whose first rule is not LAUNCH_PARK passes. A
		// launch quest also needs the level to be exactly slot 1, not just at least that level,
		// and it fails while a tutorial runs. The method throws if the quest has no rules.
		return rules[0][0] != RULE_TYPE_LAUNCH_PARK
				|| Progression.getLevel() == rules[0][1] && !TutorialScript.tutorialActive;
	}

	/**
	 * After this, every method that indexes rules or progress throws until parseFrom, init or
	 * copyFrom runs again.
	 */
	public final void release() {
		rules = null;
		progress = null;
		lastProgress = null;
		completionRule = null;
	}

	/**
	 * Only ASSIGN_ZONE is hidden. buildRuleLines uses this filter unless the caller asks for every
	 * rule.
	 */
	private static boolean isDisplayedRule(int ruleType) {
		switch (ruleType) {
			case RULE_TYPE_ASSIGN_ZONE:
				return false;

			default:
				return true;
		}
	}

	/**
	 * Makes two passes over the same filter: the first counts the lines and the second fills them,
	 * so the array has no empty entries. label.active marks a rule whose remaining count is at
	 * most 0. When bTestRules is true, the remaining count is the requirement itself, so no rule
	 * shows as met.
	 */
	public final TextLabel[] buildRuleLines(boolean bTestRules, boolean bPaintItemTipGreen) {
		int size = 0;
		// count displayable rules
		if (bPaintItemTipGreen) {
			// With this flag every rule gets a line, including the hidden ASSIGN_ZONE type.
			size = rules.length;
		} else {
			for (int j = 0; j < rules.length; j++) {
				if (isDisplayedRule(rules[j][0])) {
					size++;
				}
			}
		}

		TextLabel[] theRules = new TextLabel[size];

		int i = 0;
		for (int r = 0; r < rules.length; r++) {
			int ruleType = rules[r][0];
			if (bPaintItemTipGreen || isDisplayedRule(ruleType)) {
				// get rule values
				int req1;
				// req1 is the target shown to the player. Build and tile rules keep their count in
				// slot 2 because slot 1 holds the subtype. Yes-or-no rules show 1, and unknown
				// types show 9, which matches ruleRemaining's default.
				switch (rules[r][0]) {
					case RULE_TYPE_BUILD_ROOM:
					case RULE_TYPE_BUILD_FURNITURE:
					case RULE_TYPE_BUILD_WALLSIGN:
					case RULE_TYPE_BUILD_ROOM_SPECIFIC:
					case RULE_TYPE_BUILD_FURNITURE_SPECIFIC:
					case RULE_TYPE_TILE_BONUS:
						req1 = rules[r][2];
						break;
					case RULE_TYPE_DECORATE_ROOMS:
					case RULE_TYPE_DECORATE_FURNITURE:
					case RULE_TYPE_POPULATE_ROOMS:
					case RULE_TYPE_POPULATE_FURNITURE:
					case RULE_TYPE_ACHIEVE_CASH:
					case RULE_TYPE_OPEN_PARK_SIZE:
					case RULE_TYPE_LAUNCH_PARK:
					case RULE_TYPE_EXPAND_PARK:
					case RULE_TYPE_REACH_LEVEL:
					case RULE_TYPE_EARN_CASH:
					case RULE_TYPE_SPEND_CASH:
					case RULE_TYPE_LIVESUPPORT:
					case RULE_TYPE_NOTIFY_FRIENDS:
					case RULE_TYPE_ROOM_GENRE:
					case RULE_TYPE_FURN_GENRE:
					case RULE_TYPE_ROOMS_BONUS:
					case RULE_TYPE_NOTIFY_FRIEND_SENT:
					case RULE_TYPE_NOTIFY_FRIENDS_GOT:
					case RULE_TYPE_PLANTER_PLACED:
					case RULE_TYPE_EMITTER_TUTORIAL:
					case RULE_TYPE_BUILD_WALL_DECO:
					case RULE_TYPE_BUILD_ROOM_GENRE:
					case RULE_TYPE_ROBOT_EXPLAINED:
					case RULE_TYPE_ROOM_LINK:
					case RULE_TYPE_ROBOT_BUILD_FURNITURE:
					case RULE_TYPE_FURN_LINK:
					case RULE_TYPE_REACH_TILES:
					case RULE_TYPE_POST_CLICKS:
					case RULE_TYPE_LIKE_ROOMS:
					case RULE_TYPE_REACH_GRADE:
						req1 = rules[r][1];
						break;
					case RULE_TYPE_REACH_RATING_INDEX:
					case RULE_TYPE_STAFF_EXPLAINED:
					case RULE_TYPE_STAFF_BONUS:
					case RULE_TYPE_ASSIGN_ZONE:
					case RULE_TYPE_ALL_ZONE_BONUS:
					case RULE_TYPE_COMPLETE_QUEST:
					case RULE_TYPE_FLOORING_TUTORIAL:
					case RULE_TYPE_THEME_EXPLANATION:
					case RULE_TYPE_EMITTER_PLACED:
					case RULE_TYPE_STATUE_TUTORIAL:
					case RULE_TYPE_THEME_PLACED:
					case RULE_TYPE_SELL_ITEM:
					case RULE_TYPE_REMOVE_ITEM:
					case RULE_TYPE_PARKSIGN_TUTORIAL:
					case RULE_TYPE_INVITE_FRIEND:
						req1 = 1;
						break;
					case RULE_TYPE_POST_WALL:
						// Seeds the POST_WALL counter once per quest object, to the target plus
						// the current friend count. firstRun is a single flag, so only the first
						// POST_WALL rule reached is seeded this way.
						if (firstRun && !StoreManager.friendsRequested) {
							firstRun = false;
							progress[r] = (rules[r][1] + StoreManager.countAppFriends());
						}
						req1 = rules[r][1];
						break;
					case RULE_TYPE_ASK_FRIEND_AMOUNT:
						// -2 means the target is HireAdvisorScreen.getMaxCount(), not a fixed
						// number. ruleRemaining uses the same rule.
						if (rules[r][1] == -2) {
							req1 = HireAdvisorScreen.getMaxCount();
							break;
						}
						req1 = rules[r][1];
						break;
					default:
						req1 = 9;
						break;
				}

				// put dialog text after rule:
				String tempReq1 = "" + req1;

				// get remaining value
				int newRemains;
				if (bTestRules) {
					newRemains = req1;
				} else {
					// ruleRemaining can change state. It can advance the REACH_GRADE hold timer
					// and seed POST_WALL progress, so each live rebuild of these lines counts as
					// another evaluation.
					newRemains = ruleRemaining(r);
				}

				TextLabel label = new TextLabel();
				// A rule already past its target also counts as active, because remaining values
				// below zero are allowed.
				label.active = newRemains <= 0;
				switch (ruleType) {
					case RULE_TYPE_BUILD_ROOM: {
						// The subtype in slot 1 selects the ride type whose name appears in the
						// text. The placeholders are filled in order: remaining count clamped to
						// 0, item name, requirement.
						Ride ride = ParkManager.findRoom(rules[r][1]);
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983074),
								"" + Math.max(newRemains, 0),
								StringTable.getString(ride.typeKey),
								tempReq1);
						break;
					}
					case RULE_TYPE_BUILD_FURNITURE: {
						Track fur = ParkManager.findFurniture(rules[r][1]);
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983074),
								"" + Math.max(newRemains, 0),
								StringTable.getString(fur.typeKey),
								tempReq1);
						break;
					}
					case RULE_TYPE_DECORATE_ROOMS: {
						// This uses slot 4, which the counting code compares with the item's
						// level. Values 1 to 7 select extra text, and any other nonzero value
						// leaves it empty.
						int zone = rules[r][4];
						if (zone == 0) {
							label.text = MathUtils.replacePlaceholders(StringTable.getString(983075),
									"" + Math.max(newRemains, 0),
									tempReq1);
						} else {
							String additionalRuleText = "";
							switch (zone) {
								case 1:
									additionalRuleText = StringTable.getString(983123);
									break;
								case 2:
									additionalRuleText = StringTable.getString(983124);
									break;
								case 3:
									additionalRuleText = StringTable.getString(983125);
									break;
								case 4:
									additionalRuleText = StringTable.getString(983126);
									break;
								case 5:
									additionalRuleText = StringTable.getString(983127);
									break;
								case 6:
									additionalRuleText = StringTable.getString(983128);
									break;
								case 7:
									additionalRuleText = StringTable.getString(983129);
									break;
								default:
									break;
							}
							label.text = MathUtils.replacePlaceholders(StringTable.getString(983076),
									"" + Math.max(newRemains, 0),
									tempReq1,
									additionalRuleText);
						}

						// The mood filter in slot 2 adds a suffix only for the values 4, 6 and 16.
						// Any other mood, including -1, adds nothing.
						switch (rules[r][2]) {
							case 4:
								label.text = label.text + " - " + StringTable.getString(983067);
								break;
							case 6:
								label.text = label.text + " - " + StringTable.getString(983068);
								break;
							case 16:
								label.text = label.text + " - " + StringTable.getString(983069);
								break;
							default:
								break;
						}
						break;
					}
					case RULE_TYPE_DECORATE_FURNITURE: {
						// Built the same way as DECORATE_ROOMS, but with the furniture string
						// keys.
						int zone = rules[r][4];
						if (zone == 0) {
							label.text = MathUtils.replacePlaceholders(StringTable.getString(983077),
									"" + Math.max(newRemains, 0),
									tempReq1);
						} else {
							String additionalRuleText = "";
							switch (zone) {
								case 1:
									additionalRuleText = StringTable.getString(983123);
									break;
								case 2:
									additionalRuleText = StringTable.getString(983124);
									break;
								case 3:
									additionalRuleText = StringTable.getString(983125);
									break;
								case 4:
									additionalRuleText = StringTable.getString(983126);
									break;
								case 5:
									additionalRuleText = StringTable.getString(983127);
									break;
								case 6:
									additionalRuleText = StringTable.getString(983128);
									break;
								case 7:
									additionalRuleText = StringTable.getString(983129);
									break;
								default:
									break;
							}
							label.text = MathUtils.replacePlaceholders(StringTable.getString(983078),
									"" + Math.max(newRemains, 0),
									tempReq1,
									additionalRuleText);
						}

						switch (rules[r][2]) {
							case 4:
								label.text = label.text + " - " + StringTable.getString(983067);
								break;
							case 6:
								label.text = label.text + " - " + StringTable.getString(983068);
								break;
							case 16:
								label.text = label.text + " - " + StringTable.getString(983069);
								break;
							default:
								break;
						}
						break;
					}
					case RULE_TYPE_POPULATE_ROOMS:
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983080),
								"" + Math.max(newRemains, 0),
								tempReq1);
						break;
					case RULE_TYPE_POPULATE_FURNITURE:
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983081),
								"" + Math.max(newRemains, 0),
								tempReq1);
						break;
					case RULE_TYPE_ACHIEVE_CASH:
						// Shows only the target, formatted with a "$" label. It does not show the
						// remaining amount.
						label.text = MathUtils.replacePlaceholder(StringTable.getString(983087),
								MathUtils.formatIntWithLabel(rules[r][1], "$"));
						break;
					case RULE_TYPE_REACH_RATING_INDEX:
						// Shows the lower and upper percentage bounds that ruleRemaining checks.
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983088),
								"" + rules[r][1],
								"" + rules[r][2]);
						break;
					case RULE_TYPE_OPEN_PARK_SIZE:
						label.text = MathUtils.replacePlaceholder(StringTable.getString(983055),
								"" + rules[r][1]);
						break;
					case RULE_TYPE_LAUNCH_PARK:
						label.text = MathUtils.replacePlaceholder(StringTable.getString(983056),
								"" + rules[r][1]);
						break;
					case RULE_TYPE_BUILD_WALLSIGN: {
						Sign sign = ParkManager.findWall(rules[r][1]);
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983074),
								"" + Math.max(newRemains, 0),
								StringTable.getString(sign.typeKey),
								tempReq1);
						break;
					}
					case RULE_TYPE_EXPAND_PARK: {
						int remaining = Math.max(newRemains, 0);
						// Exactly one remaining selects a different format string from every other
						// count, including 0.
						if (remaining == 1) {
							label.text = MathUtils.replacePlaceholders(StringTable.getString(983086),
									"" + remaining,
									tempReq1);
							break;
						}
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983085),
								"" + remaining,
								tempReq1);
						break;
					}
					case RULE_TYPE_REACH_LEVEL:
						// The text depends on slot 2, with values -1 to 4 each having their own
						// format. Any other value leaves label.text unset.
						switch (rules[r][2]) {
							case -1:
								label.text = MathUtils.replacePlaceholders(StringTable.getString(983057),
										"" + MathUtils.formatThousands(Math.max(newRemains, 0)),
										MathUtils.formatThousands(req1));
								break;
							case 0:
								label.text = MathUtils.replacePlaceholders(StringTable.getString(983058),
										"" + MathUtils.formatThousands(Math.max(newRemains, 0)),
										MathUtils.formatThousands(req1));
								break;
							case 1:
								label.text = MathUtils.replacePlaceholders(StringTable.getString(983060),
										"" + MathUtils.formatThousands(Math.max(newRemains, 0)),
										MathUtils.formatThousands(req1));
								break;
							case 2:
								label.text = MathUtils.replacePlaceholders(StringTable.getString(983061),
										"" + MathUtils.formatThousands(Math.max(newRemains, 0)),
										MathUtils.formatThousands(req1));
								break;
							case 3:
								label.text = MathUtils.replacePlaceholders(StringTable.getString(983062),
										"" + MathUtils.formatThousands(Math.max(newRemains, 0)),
										MathUtils.formatThousands(req1));
								break;
							case 4:
								label.text = MathUtils.replacePlaceholders(StringTable.getString(983059),
										"" + MathUtils.formatThousands(Math.max(newRemains, 0)),
										MathUtils.formatThousands(req1));
								break;
							default:
								break;
						}
						break;
					case RULE_TYPE_EARN_CASH: {
						int minLevel = rules[r][2];
						int zoneType = rules[r][3];
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983063),
								"" + Math.max(newRemains, 0),
								tempReq1);
						// A minimum level of -1 means no level condition, so no level text is
						// added.
						if (minLevel != -1) {
							label.text = label.text + " - "
									+ MathUtils.replacePlaceholders(StringTable.getString(983066), "" + minLevel, tempReq1);
						}
						if (zoneType != -1) {
							switch (zoneType) {
								case 4:
									label.text = label.text + " - " + StringTable.getString(983067);
									break;
								case 6:
									label.text = label.text + " - " + StringTable.getString(983068);
									break;
								case 16:
									label.text = label.text + " - " + StringTable.getString(983069);
									break;
								default:
									break;
							}
						}
						break;
					}
					case RULE_TYPE_SPEND_CASH: {
						int minLevel = rules[r][2];
						int zoneType = rules[r][3];
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983064),
								"" + Math.max(newRemains, 0),
								tempReq1);
						if (minLevel != -1) {
							label.text = label.text + " - "
									+ MathUtils.replacePlaceholders(StringTable.getString(983066), "" + minLevel, tempReq1);
						}
						if (zoneType != -1) {
							switch (zoneType) {
								case 4:
									label.text = label.text + " - " + StringTable.getString(983067);
									break;
								case 6:
									label.text = label.text + " - " + StringTable.getString(983068);
									break;
								case 16:
									label.text = label.text + " - " + StringTable.getString(983069);
									break;
								default:
									break;
							}
						}
						break;
					}
					case RULE_TYPE_LIVESUPPORT:
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983065),
								"" + Math.max(newRemains, 0),
								tempReq1);
						break;
					case RULE_TYPE_NOTIFY_FRIENDS:
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983070),
								"" + Math.max(newRemains, 0),
								tempReq1);
						break;
					// Picks one of four formats based on which texts are empty. Type text comes
					// from the mood in slot 3 (4, 6 or 16), and zone text comes from slot 4 (1 to
					// 5). Example: mood 6 with slot 4 equal to 0 uses the type-only format.
					case RULE_TYPE_ROOM_GENRE: {
						int zoneType = rules[r][3];
						String typeText = "";
						int zone = rules[r][4];
						String zoneText = "";
						if (zone != 0) {
							switch (zone) {
								case 1:
									zoneText = StringTable.getString(983123);
									break;
								case 2:
									zoneText = StringTable.getString(983124);
									break;
								case 3:
									zoneText = StringTable.getString(983125);
									break;
								case 4:
									zoneText = StringTable.getString(983126);
									break;
								case 5:
									zoneText = StringTable.getString(983127);
									break;
								default:
									break;
							}
						}
						if (zoneType == 4) {
							typeText = StringTable.getString(983109);
						}
						if (zoneType == 6) {
							typeText = StringTable.getString(983110);
						}
						if (zoneType == 16) {
							typeText = StringTable.getString(983111);
						}
						if (NullSafeComparator.compare(typeText, "") == 0 && NullSafeComparator.compare(zoneText, "") == 0) {
							label.text = MathUtils.replacePlaceholders(StringTable.getString(983131),
									"" + Math.max(newRemains, 0), "", tempReq1);
							break;
						}
						if (NullSafeComparator.compare(typeText, "") == 0) {
							label.text = MathUtils.replacePlaceholders(StringTable.getString(983133),
									"" + Math.max(newRemains, 0), zoneText, tempReq1);
							break;
						}
						if (NullSafeComparator.compare(zoneText, "") == 0) {
							label.text = MathUtils.replacePlaceholders(StringTable.getString(983132),
									"" + Math.max(newRemains, 0), typeText, tempReq1);
							break;
						}
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983082),
								"" + Math.max(newRemains, 0), typeText, tempReq1, zoneText);
						break;
					}
					case RULE_TYPE_FURN_GENRE: {
						// Furniture version of the ROOM_GENRE text choice, with its own set of
						// format keys.
						int zoneType = rules[r][3];
						String typeText = "";
						int zone = rules[r][4];
						String zoneText = "";
						if (zone != 0) {
							switch (zone) {
								case 1:
									zoneText = StringTable.getString(983123);
									break;
								case 2:
									zoneText = StringTable.getString(983124);
									break;
								case 3:
									zoneText = StringTable.getString(983125);
									break;
								case 4:
									zoneText = StringTable.getString(983126);
									break;
								case 5:
									zoneText = StringTable.getString(983127);
									break;
								default:
									break;
							}
						}
						if (zoneType == 4) {
							typeText = StringTable.getString(983109);
						}
						if (zoneType == 6) {
							typeText = StringTable.getString(983110);
						}
						if (zoneType == 16) {
							typeText = StringTable.getString(983111);
						}
						if (NullSafeComparator.compare(typeText, "") == 0 && NullSafeComparator.compare(zoneText, "") == 0) {
							label.text = MathUtils.replacePlaceholders(StringTable.getString(983134),
									"" + Math.max(newRemains, 0), "", tempReq1);
							break;
						}
						if (NullSafeComparator.compare(typeText, "") == 0) {
							label.text = MathUtils.replacePlaceholders(StringTable.getString(983136),
									"" + Math.max(newRemains, 0), zoneText, tempReq1);
							break;
						}
						if (NullSafeComparator.compare(zoneText, "") == 0) {
							label.text = MathUtils.replacePlaceholders(StringTable.getString(983135),
									"" + Math.max(newRemains, 0), typeText, tempReq1);
							break;
						}
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983084),
								"" + Math.max(newRemains, 0), typeText, tempReq1, zoneText);
						break;
					}
					case RULE_TYPE_ROOMS_BONUS: {
						// Both values are 1-based here. Each is lowered by one and added to a
						// fixed base to form a string key, so zone 1 uses the base key itself. A
						// level of -1 selects the shorter format that names only the zone.
						int zoneNo = rules[r][1];
						int zoneLevel = rules[r][2];
						if (zoneLevel != -1) {
							String format = StringTable.getString(983090);
							zoneLevel--;
							String levelText = StringTable.getString(zoneLevel + 2097152);
							zoneNo--;
							label.text = MathUtils.replacePlaceholders(format, levelText,
									StringTable.getString(zoneNo + 1900544));
							break;
						}
						String format = StringTable.getString(983089);
						zoneNo--;
						label.text = MathUtils.replacePlaceholder(format,
								"" + StringTable.getString(zoneNo + 1900544));
						break;
					}
					case RULE_TYPE_STAFF_EXPLAINED:
						// The staff index in slot 1 is 1-based. STAFF_BONUS below uses its value
						// without subtracting one.
						label.text = MathUtils.replacePlaceholder(StringTable.getString(983094),
								"" + StringTable.getString(rules[r][1] - 1 + 1966080));
						break;
					case RULE_TYPE_STAFF_BONUS:
						label.text = MathUtils.replacePlaceholder(StringTable.getString(983097),
								StringTable.getString(rules[r][1] + 2031616));
						break;
					case RULE_TYPE_ASSIGN_ZONE:
						// Slot 1 is 1-based, the same as the tile index ruleRemaining passes to
						// isTileDone after subtracting one.
						label.text = MathUtils.replacePlaceholder(StringTable.getString(983093),
								"" + StringTable.getString(rules[r][1] - 1 + 1900544));
						break;
					case RULE_TYPE_ALL_ZONE_BONUS: {
						// -1 means any level and uses fixed text. Otherwise the 1-based level is
						// turned into a string key the same way as ROOMS_BONUS.
						int zoneLevel = rules[r][1];
						if (zoneLevel == -1) {
							label.text = StringTable.getString(983091);
							break;
						}
						String format = StringTable.getString(983092);
						zoneLevel--;
						label.text = MathUtils.replacePlaceholder(format,
								"" + StringTable.getString(zoneLevel + 2097152));
						break;
					}
					case RULE_TYPE_COMPLETE_QUEST: {
						// If no quest has that id, label.text stays unset. A found quest with
						// questId -1 gets generic text instead of its title.
						Quest quest = QuestManager.findQuestById(rules[r][1]);
						if (quest != null) {
							if (quest.questId != -1) {
								label.text = MathUtils.replacePlaceholder(StringTable.getString(983100),
										StringTable.getString(quest.questId));
								break;
							}
							label.text = StringTable.getString(983101);
						}
						break;
					}
					case RULE_TYPE_NOTIFY_FRIEND_SENT:
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983104),
								"" + MathUtils.formatThousands(Math.max(newRemains, 0)),
								MathUtils.formatThousands(req1));
						break;
					case RULE_TYPE_NOTIFY_FRIENDS_GOT:
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983102),
								"" + MathUtils.formatThousands(Math.max(newRemains, 0)),
								MathUtils.formatThousands(req1));
						break;
					case RULE_TYPE_PLANTER_PLACED:
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983108),
								"" + Math.max(newRemains, 0),
								tempReq1);
						break;
					case RULE_TYPE_POST_WALL:
						if (firstRun && !StoreManager.friendsRequested) {
							firstRun = false;
							progress[r] = (rules[r][1] + StoreManager.countAppFriends());
							newRemains = progress[r];
						}
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983071),
								"" + Math.max(newRemains, 0),
								tempReq1);
						break;
					case RULE_TYPE_FLOORING_TUTORIAL:
						label.text = StringTable.getString(983112);
						break;
					case RULE_TYPE_EMITTER_TUTORIAL:
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983113),
								"" + MathUtils.formatThousands(Math.max(newRemains, 0)),
								MathUtils.formatThousands(req1));
						break;
					case RULE_TYPE_THEME_EXPLANATION:
						label.text = StringTable.getString(983114);
						break;
					case RULE_TYPE_EMITTER_PLACED:
						label.text = StringTable.getString(983115);
						break;
					case RULE_TYPE_STATUE_TUTORIAL:
						label.text = StringTable.getString(983116);
						break;
					case RULE_TYPE_THEME_PLACED:
						label.text = StringTable.getString(983119);
						break;
					case RULE_TYPE_SELL_ITEM:
						label.text = StringTable.getString(983117);
						break;
					case RULE_TYPE_REMOVE_ITEM:
						label.text = StringTable.getString(983118);
						break;
					case RULE_TYPE_BUILD_ROOM_SPECIFIC: {
						Ride room = ParkManager.findRoom(rules[r][1]);
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983073),
								"" + Math.max(newRemains, 0),
								StringTable.getString(room.typeKey),
								tempReq1);
						break;
					}
					case RULE_TYPE_BUILD_FURNITURE_SPECIFIC: {
						Track furn = ParkManager.findFurniture(rules[r][1]);
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983073),
								"" + Math.max(newRemains, 0),
								StringTable.getString(furn.typeKey),
								tempReq1);
						break;
					}
					case RULE_TYPE_ASK_FRIEND_AMOUNT: {
						// The label shows the configured amount itself, not the remaining count.
						// -2, the getMaxCount marker, uses fixed text.
						int amount = rules[r][1];
						if (amount == -2) {
							label.text = StringTable.getString(983096);
							break;
						}
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983095),
								"" + amount,
								tempReq1);
						break;
					}
					case RULE_TYPE_BUILD_WALL_DECO:
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983072),
								"" + Math.max(newRemains, 0),
								tempReq1);
						break;
					case RULE_TYPE_BUILD_ROOM_GENRE:
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983042),
								"" + Math.max(newRemains, 0),
								tempReq1);
						break;
					case RULE_TYPE_ROBOT_EXPLAINED:
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983045),
								"" + Math.max(newRemains, 0),
								tempReq1);
						break;
					case RULE_TYPE_ROOM_LINK:
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983046),
								"" + Math.max(newRemains, 0),
								tempReq1);
						break;
					case RULE_TYPE_ROBOT_BUILD_FURNITURE:
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983083),
								"" + Math.max(newRemains, 0),
								tempReq1);
						break;
					case RULE_TYPE_PARKSIGN_TUTORIAL:
						label.text = StringTable.getString(983086);
						break;
					case RULE_TYPE_TILE_BONUS: {
						// -1 means any flooring type and uses the generic format. Otherwise
						// ParkManager.findFlooring supplies the item name.
						int subType = rules[r][1];
						if (subType == -1) {
							label.text = MathUtils.replacePlaceholders(StringTable.getString(983079),
									"" + Math.max(newRemains, 0),
									tempReq1);
							break;
						}
						Queue item = ParkManager.findFlooring(subType);
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983074),
								"" + Math.max(newRemains, 0),
								StringTable.getString(item.typeKey),
								tempReq1);
						break;
					}
					case RULE_TYPE_FURN_LINK:
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983106),
								"" + Math.max(newRemains, 0),
								tempReq1);
						break;
					case RULE_TYPE_INVITE_FRIEND:
						label.text = StringTable.getString(983107);
						break;
					case RULE_TYPE_REACH_TILES:
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983043),
								"" + Math.max(newRemains, 0),
								tempReq1);
						break;
					case RULE_TYPE_POST_CLICKS:
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983044),
								"" + MathUtils.formatThousands(Math.max(newRemains, 0)),
								MathUtils.formatThousands(req1));
						break;
					case RULE_TYPE_LIKE_ROOMS:
						label.text = MathUtils.replacePlaceholders(StringTable.getString(983122),
								"" + Math.max(newRemains, 0),
								tempReq1);
						break;
					case RULE_TYPE_REACH_GRADE: {
						String ratingS;
						// Index 0 is the best grade. Negative values and values above 6 both show
						// as "C".
						switch (rules[r][1]) {
							case 0:
								ratingS = "A+";
								break;

							case 1:
								ratingS = "A";
								break;

							case 2:
								ratingS = "A-";
								break;

							case 3:
								ratingS = "B+";
								break;

							case 4:
								ratingS = "B";
								break;

							case 5:
								ratingS = "B-";
								break;

							case 6:
								ratingS = "C+";
								break;

							default:
								ratingS = "C";
								break;
						}
						label.text = MathUtils.replacePlaceholder(StringTable.getString(983041),
								ratingS);
						break;
					}
					default:
						break;
				}

				// i advances only for rules that get a line, which keeps it in step with the size
				// counted in the first pass.
				theRules[i] = label;

				i++;
			}
		}

		return theRules;
	}

	/**
	 * Reads one quest record starting at index and returns the index just past it, so a caller can
	 * read records one after another from one array. The order is: six header ints, the rule
	 * count, each rule as its type followed by its parameters, the completion rule, mode, the
	 * active and locked flags, the three progress values, and the resolution.
	 */
	public final int parseFrom(int[] data, int index) {
		this.startValue = data[index++];
		this.questId = data[index++];
		this.timeLimit = data[index++];
		this.resetTime = data[index++];
		this.zoneId = data[index++];
		this.rewardId = data[index++];

		// set rule array
		int size = data[index++];
		rules = new int[size][];
		// At least three entries, because update always uploads lastProgress[0] to [2] and
		// applySaveRecord writes three entries. Example: a quest with one rule still gets arrays
		// of length 3.
		progress = new int[Math.max(size, 3)];
		lastProgress = new int[Math.max(size, 3)];
		// State and flags are cleared before the setFlag calls below, so nothing carries over from
		// an earlier parse of the same object.
		state = Quest.QUEST_STATE_INACTIVE;
		stateFlags = 0;

		// get rules
		for (int i = 0; i < size; i++) {
			// get type
			int type = data[index++];

			// resize
			switch (type) {
				// Four ints for these types. For build and tile rules that is type, subtype, count
				// and a mode in slot 3, where 0 uses event counters and any other value scans the
				// park. For EARN_CASH and SPEND_CASH it is type, count, minimum level and mood.
				case 1:
				case 2:
				case 11:
				case 14:
				case 15:
				case 38:
				case 39:
				case 47:
					rules[i] = new int[4];
					break;
				// Five ints: type, count, a value in slot 2 (the mood for decoration rules, the
				// mode for genre rules), slot 3 and a level filter in slot 4.
				case 3:
				case 4:
				case 18:
				case 19:
					rules[i] = new int[5];
					break;
				// Three ints: type, target, and a third value. For most of these types it is a
				// mode where 0 uses counters. REACH_RATING_INDEX uses it as the upper percentage
				// bound.
				case 5:
				case 6:
				case 8:
				case 12:
				case 13:
				case 20:
				case 42:
				case 43:
				case 45:
					rules[i] = new int[3];
					break;
				// These types read no parameters, so a rule holds only its type.
				case 30:
				case 32:
				case 33:
				case 34:
				case 35:
				case 36:
				case 37:
				case 49:
					rules[i] = new int[1];
					break;

				default:
					// Every other type reads exactly one parameter. Adding a type that needs more
					// parameters without a case here would misread every value that follows it.
					rules[i] = new int[2];
					break;
			}

			// init status
			progress[i] = 0;

			// pass rule type
			rules[i][0] = type;

			// pass rule values
			for (int j = 1; j < rules[i].length; j++) {
				// The parameter count comes from the array length chosen above, so the stream must
				// supply length minus one values for each rule.
				rules[i][j] = data[index++];
			}

			// A POST_WALL counter starts at its target plus the current friend count.
			// ruleRemaining later subtracts the live count, so the player must gain slot-1 more
			// friends.
			if (type == RULE_TYPE_POST_WALL) {
				int remains = StoreManager.countAppFriends();
				if (StoreManager.friendsRequested) {
					firstRun = true;
				}
				progress[i] = remains + rules[i][1];
			}
		}

		// read completion rule
		int completionRuleType = data[index++];
		// Level completion rules read one threshold. A lock reads nothing. Any other type reads
		// nothing and stores only its type.
		switch (completionRuleType) {
			case COMPLETE_RULE_TYPE_CHECKPOINT_LEVEL:
			case COMPLETE_RULE_TYPE_MAIN_QUEST_LEVEL:
				// Only the level types store a threshold. tryComplete reads completionRule[1] for
				// these types alone.
				completionRule = new int[2];
				completionRule[0] = completionRuleType;
				completionRule[1] = data[index++];
				break;
			case COMPLETE_RULE_TYPE_LOCK:
				completionRule = new int[1];
				completionRule[0] = completionRuleType;
				break;
			default:
				completionRule = new int[1];
				completionRule[0] = completionRuleType;
				break;
		}

		mode = data[index++];

		// The stream stores booleans as ints, and any value other than 1 clears the flag.
		setFlag(STATE_ACTIVE, data[index++] == 1);

		setFlag(STATE_LOCKED, data[index++] == 1);

		// progress min
		PROGRESS_MIN = data[index++];

		// progress max
		PROGRESS_MAX = data[index++];

		// progress extra
		PROGRESS_EXTRA = data[index++];

		// resolve
		resolution = data[index++];

		elapsed = 0;
		hasFlag(STATE_ACTIVE);

		return index;
	}

	/**
	 * Returns true only on a call where the quest was in a running state and every rule was met.
	 * Each call adds GameMain.frameDelta to stateTimer.
	 */
	public final boolean update() {
		boolean allRulesSatisfied = false;

		// update quest tick
		stateTimer += GameMain.frameDelta;

		// retry an unverified completion once no dialog or script is in the way
		if (state == QUEST_STATE_COMPLETE_UNVERIFIED && stateTimer >= STATE_DELAY && !GameState.isBusy()
				&& !ScriptManager.hasJobKind(zoneId)) {
			// Resetting the timer makes the next retry wait another STATE_DELAY. The rules are
			// checked again on this same call, because the running check comes next.
			stateTimer = 0;
			state = QUEST_STATE_RUNNING;
		}

		// update progress
		if (state == QUEST_STATE_RUNNING || state == QUEST_STATE_RUNNING_FORCE_VISIBLE) {
			boolean progressChanged = false;
			allRulesSatisfied = true;

			for (int i0 = 0; i0 < rules.length; i0++) {
				// Called before the upload value is worked out, because ruleRemaining can seed
				// POST_WALL progress that the switch below then reads.
				int tmp = ruleRemaining(i0);

				int newProgress;

				// newProgress is the value uploaded to the server. Counter-mode rules report their
				// counter. Scan-mode rules and the types not listed report 0, so park scans alone
				// never cause an upload.
				switch (rules[i0][0]) {
					case RULE_TYPE_BUILD_ROOM:
					case RULE_TYPE_BUILD_FURNITURE:
					case RULE_TYPE_BUILD_ROOM_SPECIFIC:
					case RULE_TYPE_BUILD_FURNITURE_SPECIFIC:
					case RULE_TYPE_DECORATE_ROOMS:
					case RULE_TYPE_DECORATE_FURNITURE:
					case RULE_TYPE_BUILD_WALLSIGN:
					case RULE_TYPE_TILE_BONUS:
						// Slot 3 equal to 0 selects counter mode, the same test ruleRemaining uses
						// for these types.
						if (rules[i0][3] == 0) {
							newProgress = progress[i0];
						} else {
							newProgress = 0;
						}
						break;

					case RULE_TYPE_POPULATE_ROOMS:
					case RULE_TYPE_POPULATE_FURNITURE:
					case RULE_TYPE_EXPAND_PARK:
					case RULE_TYPE_REACH_LEVEL:
					case RULE_TYPE_NOTIFY_FRIEND_SENT:
					case RULE_TYPE_NOTIFY_FRIENDS_GOT:
					case RULE_TYPE_FLOORING_TUTORIAL:
					case RULE_TYPE_EMITTER_TUTORIAL:
					case RULE_TYPE_STATUE_TUTORIAL:
					case RULE_TYPE_SELL_ITEM:
					case RULE_TYPE_REMOVE_ITEM:
					case RULE_TYPE_BUILD_WALL_DECO:
					case RULE_TYPE_ROBOT_EXPLAINED:
					case RULE_TYPE_ROOM_LINK:
					case RULE_TYPE_FURN_LINK:
					case RULE_TYPE_INVITE_FRIEND:
					case RULE_TYPE_POST_CLICKS:
						newProgress = progress[i0];
						break;

					case RULE_TYPE_ROOM_GENRE:
					case RULE_TYPE_FURN_GENRE:
					case RULE_TYPE_BUILD_ROOM_GENRE:
					case RULE_TYPE_ROBOT_BUILD_FURNITURE:
						// Genre rules keep their mode in slot 2, not in slot 3.
						if (rules[i0][2] == 0) {
							newProgress = progress[i0];
						} else {
							newProgress = 0;
						}
						break;

					case RULE_TYPE_POST_WALL:
						if (firstRun && !StoreManager.friendsRequested) {
							firstRun = false;
							progress[i0] = (rules[i0][1] + StoreManager.countAppFriends());
						}
						newProgress = progress[i0];
						break;

					default:
						newProgress = 0;
						break;
				}

				// remember last progress
				if (lastProgress[i0] != newProgress) {
					lastProgress[i0] = newProgress;
					progressChanged = true;
				}

				// Any rule still needing units keeps the quest from completing, and so does a rule
				// of unknown type, which always reports 9.
				if (tmp > 0) {
					allRulesSatisfied = false;
				}
			}

			// all rules are satisfied: wait for completion conditions
			if (allRulesSatisfied) {
				// quest is complete
				if (!hasFlag(STATE_ACTIVE)) {
					// Without STATE_ACTIVE the quest is verified at once. With it, the quest waits
					// as unverified until tryComplete accepts it or update retries it.
					setState(Quest.QUEST_STATE_COMPLETE_VERIFIED);
				} else {
					setState(Quest.QUEST_STATE_COMPLETE_UNVERIFIED);
				}
			}

			// send changed progress to the server
			if (progressChanged && slot != -1) {
				ParkService park = TaskQueue.getSessionState();
				String taskid = "" + slot;
				String firstProgress = "" + lastProgress[0];
				String secondProgress = "" + lastProgress[1];
				String thirdProgress = "" + lastProgress[2];
				AsyncTask2 ws = new AsyncTask2();
				UpdateQuestJob uqj = new UpdateQuestJob(park, taskid, firstProgress, secondProgress, thirdProgress);
				ws.setExecutor(uqj);
				TaskQueue.enqueue("UpdateQuests", ws, uqj, true);
			}
		}

		return allRulesSatisfied;
	}

	/**
	 * Returns the units a rule still needs, and a value of 0 or less means the rule is met. Most
	 * scanning rules report their full requirement, or 1, while a tutorial runs. Some types change
	 * state as a side effect: POST_WALL progress and the REACH_GRADE timer.
	 */
	private int ruleRemaining(int ruleId) {
		int ruleType = rules[ruleId][0];
		int remains;
		if (hasFlag(STATE_DONE)) {
			remains = 0;
		} else {
			switch (ruleType) {
				case RULE_TYPE_BUILD_ROOM:
				case RULE_TYPE_BUILD_ROOM_SPECIFIC: {
					int buildSubType = rules[ruleId][1];
					int buildCount = rules[ruleId][2];
					if (rules[ruleId][3] != 0) {
						// specific rules count rooms in any state
						int minState = rules[ruleId][0] == RULE_TYPE_BUILD_ROOM_SPECIFIC ? 0 : 4;
						int countFinished = 0;
						if (!TutorialScript.tutorialActive) {
							for (int ii = 0; ii < ParkSession.getRideCount(); ii++) {
								QueueRide thisRide = ParkSession.getRide(ii);
								// Example: a rule {1, 7, 3, 1} with two rides of subtype 7 at
								// state 4 or above gives 3 - 2 = 1.
								countFinished = ((Ride) thisRide.config).subObjects == buildSubType
										&& thisRide.getState() >= minState ? countFinished + 1 : countFinished;
							}
						}
						remains = buildCount - countFinished;
					} else {
						remains = buildCount - progress[ruleId];
					}
					break;
				}
				case RULE_TYPE_BUILD_FURNITURE:
				case RULE_TYPE_BUILD_FURNITURE_SPECIFIC: {
					int buildSubType = rules[ruleId][1];
					int buildCount = rules[ruleId][2];
					if (rules[ruleId][3] != 0) {
						// specific rules count furniture in any state
						int minState = rules[ruleId][0] == RULE_TYPE_BUILD_FURNITURE_SPECIFIC ? 0 : 4;
						int countFinished = 0;
						if (!TutorialScript.tutorialActive) {
							for (int ii = 0; ii < ParkSession.getShopCount(); ii++) {
								ShopBuilding thisFurniture = ParkSession.getShop(ii);
								countFinished = ((Track) thisFurniture.config).subObjects == buildSubType
										&& thisFurniture.getState() >= minState ? countFinished + 1 : countFinished;
							}
						}
						remains = buildCount - countFinished;
					} else {
						remains = buildCount - progress[ruleId];
					}
					break;
				}
				case RULE_TYPE_DECORATE_ROOMS: {
					remains = rules[ruleId][1];
					int zone = rules[ruleId][2];
					int level = rules[ruleId][4];
					if (rules[ruleId][3] != 0) {
						if (!TutorialScript.tutorialActive) {
							// A zone of -1 subtracts every ride, whatever its state or level. A
							// specific mood needs a matching mood, state 4 or above, and a
							// matching level when slot 4 is nonzero.
							if (zone == -1) {
								remains -= ParkSession.getRideCount();
							} else {
								int countFinished = 0;
								for (int ii = 0; ii < ParkSession.getRideCount(); ii++) {
									QueueRide thisRide = ParkSession.getRide(ii);
									Ride room = (Ride) thisRide.config;
									countFinished = room.mood == zone && thisRide.getState() >= 4
											&& (level == 0 || level == room.level) ? countFinished + 1 : countFinished;
								}
								remains -= countFinished;
							}
						}
					} else {
						remains = rules[ruleId][1] - progress[ruleId];
					}
					break;
				}
				case RULE_TYPE_DECORATE_FURNITURE: {
					remains = rules[ruleId][1];
					int zone = rules[ruleId][2];
					int level = rules[ruleId][4];
					if (rules[ruleId][3] != 0) {
						if (!TutorialScript.tutorialActive) {
							// Same counting as DECORATE_ROOMS, but over shops.
							if (zone == -1) {
								remains -= ParkSession.getShopCount();
							} else {
								int countFinished = 0;
								for (int ii = 0; ii < ParkSession.getShopCount(); ii++) {
									ShopBuilding thisItem = ParkSession.getShop(ii);
									Track furniture = (Track) thisItem.config;
									countFinished = furniture.mood == zone && thisItem.getState() >= 4
											&& (level == 0 || level == furniture.level) ? countFinished + 1 : countFinished;
								}
								remains -= countFinished;
							}
						}
					} else {
						remains = rules[ruleId][1] - progress[ruleId];
					}
					break;
				}
				case RULE_TYPE_POPULATE_ROOMS:
				case RULE_TYPE_POPULATE_FURNITURE:
				case RULE_TYPE_EXPAND_PARK: {
					remains = rules[ruleId][1];
					// Tutorial mode returns the full target before the counter-mode test, so even
					// counter-mode rules stay unmet during a tutorial.
					if (TutorialScript.tutorialActive) {
						break;
					}
					if (rules[ruleId][2] == 0) {
						remains -= progress[ruleId];
						break;
					}
					int count = 0;
					switch (ruleType) {
						case RULE_TYPE_POPULATE_ROOMS:
							for (int ii = 0; ii < ParkSession.getRideCount(); ii++) {
								if (ParkSession.getRide(ii).getLevel() > 0) {
									count++;
								}
							}
							break;
						case RULE_TYPE_POPULATE_FURNITURE:
							for (int ii = 0; ii < ParkSession.getShopCount(); ii++) {
								if (ParkSession.getShop(ii).getLevel() > 0) {
									count++;
								}
							}
							break;
						case RULE_TYPE_EXPAND_PARK:
							for (int ii = 0; ii < GameMap.themeSlots.length; ii++) {
								if (GameMap.themeSlots[ii].allChildrenDone()) {
									count++;
								}
							}
							// The scan subtracts one from the number of completed theme slots.
							// Example: three completed slots against a target of 2 gives 2 - 2 =
							// 0.
							count--;
							break;
						default:
							break;
					}
					remains -= count;
					break;
				}
				case RULE_TYPE_ACHIEVE_CASH:
					if (!TutorialScript.tutorialActive) {
						// Compares the target with Progression.getPoints(false).
						remains = rules[ruleId][1] - Progression.getPoints(false);
					} else {
						remains = rules[ruleId][1];
					}
					break;
				case RULE_TYPE_REACH_RATING_INDEX:
					if (!TutorialScript.tutorialActive) {
						int minPercent = rules[ruleId][1];
						int maxPercent = rules[ruleId][2];
						// make sure to use greatest of both values
						int larger = Math.max(ParkSession.park.rideCapacity, ParkSession.park.shopCapacity);
						float parkSpan;
						if (larger == 0) {
							parkSpan = 0.5F;
						} else {
							// The larger of the two capacities as a share of their total, in
							// percent. Example: ride capacity 30 and shop capacity 10 give 75,
							// which meets a rule {8, 60, 80}. When both are 0 the share is fixed
							// at 50, which avoids dividing by zero.
							parkSpan = (float) larger / (ParkSession.park.rideCapacity + ParkSession.park.shopCapacity);
						}
						parkSpan *= 100.0F;
						// Only met when the share falls inside the bounds, both ends included.
						remains = (minPercent > parkSpan || maxPercent < parkSpan) ? 1 : 0;
					} else {
						remains = 1;
					}
					break;
				case RULE_TYPE_OPEN_PARK_SIZE:
				case RULE_TYPE_LAUNCH_PARK:
					if (!TutorialScript.tutorialActive) {
						// OPEN_PARK_SIZE and LAUNCH_PARK both compare the target with
						// Progression.getCheckpointLevel(). This is a separate check from the
						// exact level test in isLaunchLevelReached.
						remains = rules[ruleId][1] - Progression.getCheckpointLevel();
					} else {
						remains = rules[ruleId][1];
					}
					break;
				case RULE_TYPE_BUILD_WALLSIGN: {
					int signType = rules[ruleId][1];
					int buildCount = rules[ruleId][2];
					if (rules[ruleId][3] != 0) {
						int countFinished = 0;
						if (!TutorialScript.tutorialActive) {
							// In scan mode, statues count by subtype alone, with no state check,
							// unlike the room and furniture scans.
							for (int ii = 0; ii < ParkSession.getStatueCount(); ii++) {
								countFinished = ((Sign) ParkSession.getStatue(ii).config).subObjects == signType
										? countFinished + 1 : countFinished;
							}
						}
						remains = buildCount - countFinished;
					} else {
						remains = buildCount - progress[ruleId];
					}
					break;
				}
				case RULE_TYPE_REACH_LEVEL:
					remains = rules[ruleId][1] - progress[ruleId];
					break;
				case RULE_TYPE_EARN_CASH: {
					int usedzones = 0;
					if (!TutorialScript.tutorialActive) {
						boolean[] isUsed = new boolean[100];
						for (int ii = 0; ii < ParkSession.getRideCount(); ii++) {
							QueueRide thisRide = ParkSession.getRide(ii);
							Ride room = (Ride) thisRide.config;
							// isUsed is indexed by getElapsed(), so each distinct value counts
							// once. The value must lie from 0 to 99 to fit the array. The level
							// filter in slot 2 and the mood filter in slot 3 each accept anything
							// when set to -1.
							if (!isUsed[thisRide.getElapsed()]
									&& (rules[ruleId][2] == -1 || thisRide.getLevel() >= rules[ruleId][2])
									&& (rules[ruleId][3] == -1 || room.mood == rules[ruleId][3]) && thisRide.getState() >= 4) {
								isUsed[thisRide.getElapsed()] = true;
								usedzones++;
							}
						}
					}
					remains = rules[ruleId][1] - usedzones;
					break;
				}
				case RULE_TYPE_SPEND_CASH: {
					int usedzones = 0;
					if (!TutorialScript.tutorialActive) {
						boolean[] isUsed = new boolean[100];
						for (int ii = 0; ii < ParkSession.getShopCount(); ii++) {
							ShopBuilding thisRide = ParkSession.getShop(ii);
							Track room = (Track) thisRide.config;
							// Same as EARN_CASH, but over shops, with getCounter() as the key that
							// keeps counts distinct.
							if (!isUsed[thisRide.getCounter()]
									&& (rules[ruleId][2] == -1 || thisRide.getLevel() >= rules[ruleId][2])
									&& (rules[ruleId][3] == -1 || room.mood == rules[ruleId][3]) && thisRide.getState() >= 4) {
								isUsed[thisRide.getCounter()] = true;
								usedzones++;
							}
						}
					}
					remains = rules[ruleId][1] - usedzones;
					break;
				}
				case RULE_TYPE_LIVESUPPORT: {
					int placed = 0;
					if (!TutorialScript.tutorialActive) {
						// one bit per area that already has a placed statue
						long usedMask = 0L;
						for (int ii = 0; ii < ParkSession.getStatueCount(); ii++) {
							ThemeStatue statue = ParkSession.getStatue(ii);
							Entity config = statue.config;
							// A statue counts only when isReady() is true and no earlier statue
							// shared its themeIndex.
							if (((1 << statue.themeIndex) & usedMask) == 0L && statue.isReady()) {
								usedMask |= (long) (1 << statue.themeIndex);
								placed++;
							}
						}
					}
					remains = rules[ruleId][1] - placed;
					break;
				}
				case RULE_TYPE_NOTIFY_FRIENDS:
					remains = rules[ruleId][1];
					// The friend count is subtracted only when the account state is 4. In any
					// other state the rule stays at its full target.
					if (StoreManager.getAccountState() == 4) {
						remains -= StoreManager.countAppFriends();
					}
					break;
				case RULE_TYPE_ROOM_GENRE: {
					remains = rules[ruleId][1];
					int level = rules[ruleId][4];
					// In counter mode this subtracts even during a tutorial, because the tutorial
					// check comes after it.
					if (rules[ruleId][2] == 0) {
						remains -= progress[ruleId];
						break;
					}
					if (!TutorialScript.tutorialActive) {
						int count = 0;
						for (int ii = 0; ii < ParkSession.getRideCount(); ii++) {
							QueueRide existingItem = ParkSession.getRide(ii);
							Ride newItem = (Ride) existingItem.config;
							if (existingItem.getLevel() == 3 && (rules[ruleId][3] == -1 || newItem.mood == rules[ruleId][3])
									&& (level == 0 || level == newItem.level)) {
								count++;
							}
						}
						remains -= count;
					}
					break;
				}
				case RULE_TYPE_FURN_GENRE: {
					remains = rules[ruleId][1];
					int level = rules[ruleId][4];
					if (rules[ruleId][2] == 0) {
						remains -= progress[ruleId];
						break;
					}
					if (!TutorialScript.tutorialActive) {
						int count = 0;
						for (int ii = 0; ii < ParkSession.getShopCount(); ii++) {
							ShopBuilding existingItem = ParkSession.getShop(ii);
							Track newItem = (Track) existingItem.config;
							if (existingItem.getLevel() == 3 && (rules[ruleId][3] == -1 || newItem.mood == rules[ruleId][3])
									&& (level == 0 || level == newItem.level)) {
								count++;
							}
						}
						remains -= count;
					}
					break;
				}
				case RULE_TYPE_ROOMS_BONUS:
					if (!TutorialScript.tutorialActive) {
						int zoneNo = rules[ruleId][1];
						int zoneLevel = rules[ruleId][2];
						GridBoard board = GameMap.parkOffice;
						int zoneIndex = -1;
						// Zone numbers 1 to 5 map to board indexes 0 to 4. The tile must be done,
						// and it must have the required type unless slot 2 is -1.
						switch (zoneNo) {
							case 1:
								zoneIndex = 0;
								break;
							case 2:
								zoneIndex = 1;
								break;
							case 3:
								zoneIndex = 2;
								break;
							case 4:
								zoneIndex = 3;
								break;
							case 5:
								zoneIndex = 4;
								break;
							default:
								break;
						}
						if (board.isTileDone(zoneIndex) && (zoneLevel == -1 || zoneLevel == board.getTileType(zoneIndex))) {
							remains = 0;
						} else {
							remains = 1;
						}
					} else {
						remains = 1;
					}
					break;
				case RULE_TYPE_STAFF_EXPLAINED:
					// The staff number in slot 1 is 1-based, so 1 checks hire index 0.
					if (!TutorialScript.tutorialActive && HireAdvisorScreen.isHired(rules[ruleId][1] - 1)) {
						remains = 0;
					} else {
						remains = 1;
					}
					break;
				case RULE_TYPE_STAFF_BONUS:
					if (!TutorialScript.tutorialActive && HireAdvisorScreen.isGroupComplete(rules[ruleId][1])) {
						remains = 0;
					} else {
						remains = 1;
					}
					break;
				case RULE_TYPE_ASSIGN_ZONE:
					// Uses the same 1-based numbering as STAFF_EXPLAINED.
					if (!TutorialScript.tutorialActive && GameMap.parkOffice.isTileDone(rules[ruleId][1] - 1)) {
						remains = 0;
					} else {
						remains = 1;
					}
					break;
				case RULE_TYPE_ALL_ZONE_BONUS:
					if (!TutorialScript.tutorialActive) {
						int zoneLevel = rules[ruleId][1];
						GridBoard board = GameMap.parkOffice;
						// All five tiles must be done. With a level given, each tile of a
						// different type adds one. Example: level 2 and tile types 2, 2, 1, 2, 3
						// give 2.
						if (board.isTileDone(0) && board.isTileDone(1) && board.isTileDone(2)
								&& board.isTileDone(3) && board.isTileDone(4)) {
							remains = 0;
							if (zoneLevel != -1) {
								for (int zone = 0; zone < 5; zone++) {
									if (board.getTileType(zone) != zoneLevel) {
										remains++;
									}
								}
							}
						} else {
							remains = 1;
						}
					} else {
						remains = 1;
					}
					break;
				case RULE_TYPE_COMPLETE_QUEST: {
					Quest quest = QuestManager.findQuestById(rules[ruleId][1]);
					// A quest id that finds no quest counts as met.
					if (quest != null && quest.state != QUEST_STATE_COMPLETE_VERIFIED) {
						remains = 1;
					} else {
						remains = 0;
					}
					break;
				}
				case RULE_TYPE_NOTIFY_FRIEND_SENT:
				case RULE_TYPE_NOTIFY_FRIENDS_GOT:
				case RULE_TYPE_EMITTER_TUTORIAL:
				case RULE_TYPE_ROBOT_EXPLAINED:
				case RULE_TYPE_ROOM_LINK:
				case RULE_TYPE_FURN_LINK:
				case RULE_TYPE_POST_CLICKS:
					// Pure counter rules, raised only by the bump… methods and addToRule51.
					remains = rules[ruleId][1] - progress[ruleId];
					break;
				case RULE_TYPE_PLANTER_PLACED: {
					int placed = 0;
					if (!TutorialScript.tutorialActive) {
						// Counts every completed theme slot, without the minus one that
						// EXPAND_PARK applies.
						for (int ii = 0; ii < GameMap.themeSlots.length; ii++) {
							if (GameMap.themeSlots[ii].allChildrenDone()) {
								placed++;
							}
						}
					}
					remains = rules[ruleId][1] - placed;
					break;
				}
				case RULE_TYPE_POST_WALL:
					if (firstRun && !StoreManager.friendsRequested) {
						firstRun = false;
						progress[ruleId] = rules[ruleId][1] + StoreManager.countAppFriends();
					}
					// progress holds the target plus the friend count at seeding time. Example:
					// target 2 seeded with 5 friends gives 7, and with 6 friends now 1 remains.
					// Without account state 4, the full seeded value remains.
					remains = progress[ruleId];
					if (StoreManager.getAccountState() == 4) {
						remains -= StoreManager.countAppFriends();
					}
					break;
				case RULE_TYPE_FLOORING_TUTORIAL:
				case RULE_TYPE_STATUE_TUTORIAL:
				case RULE_TYPE_SELL_ITEM:
				case RULE_TYPE_REMOVE_ITEM:
					// One event is enough for these rules.
					remains = 1 - progress[ruleId];
					break;
				case RULE_TYPE_THEME_EXPLANATION:
				case RULE_TYPE_EMITTER_PLACED:
					// These rules never count as met here, so a quest that has one completes only
					// through STATE_DONE.
					remains = 1;
					break;
				case RULE_TYPE_THEME_PLACED:
					remains = 0;
					break;
				case RULE_TYPE_ASK_FRIEND_AMOUNT:
					// -2 is replaced by getMaxCount() before the available count is subtracted. A
					// tutorial skips the subtraction.
					remains = rules[ruleId][1];
					if (remains == -2) {
						remains = HireAdvisorScreen.getMaxCount();
					}
					if (!TutorialScript.tutorialActive) {
						remains -= HireAdvisorScreen.countAvailable(false);
					}
					break;
				case RULE_TYPE_BUILD_WALL_DECO:
					remains = rules[ruleId][1] - progress[ruleId];
					break;
				case RULE_TYPE_BUILD_ROOM_GENRE: {
					int buildCount = rules[ruleId][1];
					// In scan mode, this counts rides with subObjects 1 at state 4 or above,
					// matching the subObjects test onSpecialAdded uses.
					if (rules[ruleId][2] != 0) {
						int countFinished = 0;
						if (!TutorialScript.tutorialActive) {
							for (int ii = 0; ii < ParkSession.getRideCount(); ii++) {
								QueueRide thisRide = ParkSession.getRide(ii);
								if (((Ride) thisRide.config).subObjects == 1 && thisRide.getState() >= 4) {
									countFinished++;
								}
							}
						}
						remains = buildCount - countFinished;
					} else {
						remains = buildCount - progress[ruleId];
					}
					break;
				}
				case RULE_TYPE_ROBOT_BUILD_FURNITURE:
					remains = rules[ruleId][1];
					if (rules[ruleId][2] == 0) {
						remains -= progress[ruleId];
						break;
					}
					// The scan uses the same test as onRideAdded: subObjects 1 at level 3.
					if (!TutorialScript.tutorialActive) {
						int count = 0;
						for (int ii = 0; ii < ParkSession.getRideCount(); ii++) {
							QueueRide thisRide = ParkSession.getRide(ii);
							count = ((Ride) thisRide.config).subObjects == 1 && thisRide.getLevel() == 3 ? count + 1 : count;
						}
						remains -= count;
					}
					break;
				case RULE_TYPE_PARKSIGN_TUTORIAL:
					// Not checked against the tutorial. It also expects findThemeSlotById to find
					// a slot for the id in slot 1.
					if (GameMap.findThemeSlotById(rules[ruleId][1]).allChildrenDone()) {
						remains = 0;
					} else {
						remains = 1;
					}
					break;
				case RULE_TYPE_TILE_BONUS: {
					int roomId = rules[ruleId][1];
					remains = rules[ruleId][2];
					if (rules[ruleId][3] != 0) {
						if (!TutorialScript.tutorialActive) {
							// -1 subtracts every staff building, whatever its state. A specific
							// subtype needs state 4 or above.
							if (roomId == -1) {
								remains -= ParkSession.getStaffCount();
								break;
							}
							int countFinished = 0;
							for (int ii = 0; ii < ParkSession.getStaffCount(); ii++) {
								StaffBuilding thisItem = ParkSession.getStaff(ii);
								if (((Queue) thisItem.config).subObjects == roomId && thisItem.getState() >= 4) {
									countFinished++;
								}
							}
							remains -= countFinished;
						}
					} else {
						remains = rules[ruleId][2] - progress[ruleId];
					}
					break;
				}
				case RULE_TYPE_INVITE_FRIEND:
					if (PMiPSP.hasLikedThemePark(30000)) {
						remains = 0;
					} else {
						remains = 1;
					}
					break;
				case RULE_TYPE_REACH_TILES:
					// GameConfig.userDaysInARow is the daily-bonus day counter (LoginFlow/SaveState wrap it to 1..28).
					remains = rules[ruleId][1] - GameConfig.userDaysInARow;
					break;
				case RULE_TYPE_LIKE_ROOMS: {
					int count = 0;
					if (!TutorialScript.tutorialActive) {
						for (int ii = 0; ii < ParkSession.getRideCount(); ii++) {
							// Only rides whose state is exactly 15 count.
							if (ParkSession.getRide(ii).getState() == 15) {
								count++;
							}
						}
					}
					remains = rules[ruleId][1] - count;
					break;
				}
				case RULE_TYPE_REACH_GRADE:
					// the grade must hold for a while before the rule counts as met
					if (Progression.gradeIndex < rules[ruleId][1]) {
						if (elapsed > 10000) {
							remains = 0;
						} else {
							elapsed += GameMain.frameTime;
							remains = 1;
						}
					} else {
						elapsed = 0;
						remains = 1;
					}
					break;
				default:
					// 9 stands for any type this switch does not handle, the same value
					// buildRuleLines shows.
					remains = 9;
					break;
			}
		}
		return remains;
	}

	public final String describe(boolean verbose) {
		// Quests without STATE_ACTIVE are labelled by slot, not by their string-table title.
		String title = hasFlag(STATE_ACTIVE) ? ("<" + StringTable.getString(questId) + ">") : ("<invisible - ID:" + slot + ">");
		return title + " Rules: " + buildDescription(true, false, true);
	}

	public final int getState() {
		return state;
	}

	/**
	 * Each call resets stateTimer and sets STATE_DIRTY, even when the state does not change.
	 */
	public final void setState(byte state) {
		// reset timer
		stateTimer = 0;

		addFlags(STATE_DIRTY);

		// check state
		switch (state) {
			case QUEST_STATE_COMPLETE_VERIFIED:
				// Reaching verified notifies HUD page 0, which must be a MainMenuScreen, with the
				// count of online friends.
				MainMenuScreen mainMenu = (MainMenuScreen) GameHud.getPage(0);
				GameHud.getPage(6);
				mainMenu.onInput(FriendListScreen.countOnline());
				break;
			case QUEST_STATE_RUNNING_FORCE_VISIBLE:
				setFlag(STATE_ACTIVE, true);
				break;
			default:
				break;
		}

		// set state
		this.state = state;
	}

	/**
	 * Restores server progress and state, then clears STATE_DIRTY, so changes made during the load
	 * are not marked dirty.
	 */
	public final void applySaveRecord(SaveRecord record) {
		GameLog.log(new LogEntry(262144L,
				"LOAD FROM SERVER:" + describe(true) + "with state:" + stateNames[record.kind]));
		switch (record.kind) {
			case QUEST_STATE_RUNNING:
			case QUEST_STATE_COMPLETE_UNVERIFIED:
			case QUEST_STATE_RUNNING_FORCE_VISIBLE:
				// A zero value leaves local progress alone. A nonzero value goes into both
				// progress and lastProgress, so the next update does not upload it again.
				if (record.x != 0) {
					// Clearing firstRun stops the restored POST_WALL value from being overwritten
					// by a fresh seed.
					if (rules.length > 0 && rules[0][0] == RULE_TYPE_POST_WALL) {
						firstRun = false;
					}
					lastProgress[0] = record.x;
					progress[0] = record.x;
				}
				if (record.y != 0) {
					if (rules.length > 1 && rules[1][0] == RULE_TYPE_POST_WALL) {
						firstRun = false;
					}
					lastProgress[1] = record.y;
					progress[1] = record.y;
				}
				if (record.z != 0) {
					if (rules.length > 2 && rules[2][0] == RULE_TYPE_POST_WALL) {
						firstRun = false;
					}
					lastProgress[2] = record.z;
					progress[2] = record.z;
				}
				if (record.kind == QUEST_STATE_RUNNING_FORCE_VISIBLE) {
					setFlag(STATE_ACTIVE, true);
				}
				// A visible quest only has its state brought into line. Otherwise QuestManager
				// activates it at the recorded stage.
				if (hasFlag(STATE_VISIBLE)) {
					if (record.kind != state) {
						setState(record.kind);
					}
					break;
				}
				QuestManager.activateQuestAtStage(this, true, record.kind);
				break;
			case QUEST_STATE_COMPLETE_VERIFIED:
				// A verified record also removes a visible quest from QuestManager's active set.
				if (state != record.kind) {
					setState(record.kind);
				}
				if (hasFlag(STATE_VISIBLE)) {
					QuestManager.deactivateQuest(this);
				}
				isResolved();
				break;
			default:
				break;
		}
		clearFlags(STATE_DIRTY);
	}

	public final String getTitle() {
		if (questId != -1) {
			return StringTable.getString(questId);
		} else {
			return null;
		}
	}

	public final int getRuleCount() {
		return rules.length;
	}

	/**
	 * Always renders in test mode, where each line shows the full requirement, and joins the lines
	 * with newlines.
	 */
	private String buildDescription(boolean includeHeader, boolean showProgress, boolean verbose) {
		TextLabel[] rulesText = buildRuleLines(true, false);

		int ii = 0;
		String description = "";
		int count = 0;

		// append rules
		while (ii < rulesText.length) {
			boolean active = rulesText[ii].active;

			if (count > 0) {
				description += "\n";
			}

			description += rulesText[ii].text;

			ii++;
			count++;
		}

		return description;
	}

	/**
	 * Sets or clears one bit and leaves the other bits unchanged.
	 */
	public final void setFlag(int flag, boolean enabled) {
		if (enabled) {
			stateFlags |= flag;
		} else {
			stateFlags &= ~flag;
		}
	}

	public final boolean hasFlag(int flag) {
		return (stateFlags & flag) != 0;
	}

	public final void addFlags(int flags) {
		stateFlags |= flags;
	}

	public final void clearFlags(int flags) {
		stateFlags &= ~flags;
	}

	/**
	 * Returns true in two cases while no tutorial runs: an unverified quest without STATE_VISIBLE,
	 * or an inactive quest whose level completion rule is met, which also sets STATE_ACTIVE. A
	 * running quest without STATE_ACTIVE only gains the flag when its level is reached, and the
	 * method returns false.
	 */
	public final boolean tryComplete() {
		boolean complete = false;
		// determine if active quest is completed
		if (!TutorialScript.tutorialActive) {
			if (state == QUEST_STATE_COMPLETE_UNVERIFIED && !hasFlag(STATE_VISIBLE)) {
				complete = true;
			} else if (state == QUEST_STATE_INACTIVE) {
				// check completion rule
				switch (completionRule[0]) {
					case COMPLETE_RULE_TYPE_CHECKPOINT_LEVEL:
					case COMPLETE_RULE_TYPE_MAIN_QUEST_LEVEL:
						if (Progression.getCheckpointLevel() >= completionRule[1]) {
							if (!hasFlag(STATE_ACTIVE)) {
								setFlag(STATE_ACTIVE, true);
							}
							complete = true;
						}
						break;
					default:
						break;
				}
			} else if (state == QUEST_STATE_RUNNING && !hasFlag(STATE_ACTIVE)) {
				// check completion rule
				switch (completionRule[0]) {
					case COMPLETE_RULE_TYPE_CHECKPOINT_LEVEL:
					case COMPLETE_RULE_TYPE_MAIN_QUEST_LEVEL:
						if (Progression.getCheckpointLevel() >= completionRule[1]) {
							setFlag(STATE_ACTIVE, true);
						}
						break;
					default:
						break;
				}
			}
		}

		return complete;
	}

	/**
	 * Has no effect unless STATE_VISIBLE is set.
	 */
	public final void flagDone() {
		if (hasFlag(STATE_VISIBLE)) {
			addFlags(STATE_DONE);
		}
	}

	public final void setAutoFlag(boolean value) {
		setFlag(STATE_AUTO, value);
	}

	/**
	 * Copies the arrays into new ones, so later changes to other do not reach this quest. A null
	 * argument changes nothing. slot and stateTimer are not copied.
	 */
	public final void copyFrom(Quest other) {
		if (other != null) {
			// set state
			state = other.state;

			// copy rules
			rules = new int[other.rules.length][];
			for (int i = 0; i < rules.length; i++) {
				rules[i] = new int[other.rules[i].length];
				for (int j = 0; j < other.rules[i].length; j++) {
					rules[i][j] = other.rules[i][j];
				}
			}

			// copy progress
			progress = new int[other.progress.length];
			for (int i = 0; i < progress.length; i++) {
				progress[i] = other.progress[i];
			}

			// copy old progress
			lastProgress = new int[other.lastProgress.length];
			for (int i = 0; i < lastProgress.length; i++) {
				lastProgress[i] = other.lastProgress[i];
			}

			// copy completion rule
			completionRule = new int[other.completionRule.length];
			for (int i = 0; i < completionRule.length; i++) {
				completionRule[i] = other.completionRule[i];
			}

			// copy strings
			questId = other.questId;

			timeLimit = other.timeLimit;
			resetTime = other.resetTime;

			// copy reward ID
			rewardId = other.rewardId;

			// copy zone ref
			zoneId = other.zoneId;

			// copy mode
			mode = other.mode;

			stateFlags = other.stateFlags;

			resolution = other.resolution;
			elapsed = other.elapsed;

			// copy min max extra
			PROGRESS_MIN = other.PROGRESS_MIN;
			PROGRESS_MAX = other.PROGRESS_MAX;
			PROGRESS_EXTRA = other.PROGRESS_EXTRA;

			startValue = other.startValue;

			firstRun = other.firstRun;
		}
	}

	/**
	 * Moves straight to verified through setState, so the main menu is notified. STATE_AUTO is not
	 * set here.
	 */
	public final void markAsSkipped() {
		// add as completed
		setState(QUEST_STATE_COMPLETE_VERIFIED);
	}

	/**
	 * Builds a placeholder quest with one LAUNCH_PARK rule whose target level is type. The lock
	 * completion rule means tryComplete never completes it from the inactive state, and the
	 * length-3 arrays keep update's uploads in range.
	 */
	public final void init(int type) {
		questId = -1;
		timeLimit = -1;
		resetTime = -1;
		zoneId = -1;
		rewardId = -1;

		rules = new int[1][];
		progress = new int[3];
		lastProgress = new int[3];

		state = QUEST_STATE_INACTIVE;
		stateFlags = 0;

		rules[0] = new int[2];
		progress[0] = 0;
		rules[0][0] = RULE_TYPE_LAUNCH_PARK;
		rules[0][1] = type;

		completionRule = new int[1];
		completionRule[0] = COMPLETE_RULE_TYPE_LOCK;
		mode = -1;

		setFlag(STATE_ACTIVE, false);

		resolution = 0;
		elapsed = 0;
	}

	/**
	 * Each bump… method raises the counter of every rule of one type by one. For this type and the
	 * others below, ruleRemaining subtracts that counter from slot 1.
	 */
	public final void bumpRule43() {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] == RULE_TYPE_ROBOT_EXPLAINED) {
				progress[i]++;
			}
		}
	}

	/**
	 * EXPAND_PARK counters matter only when the rule's slot 2 is 0. Otherwise ruleRemaining counts
	 * completed theme slots.
	 */
	public final void bumpRule12() {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] == RULE_TYPE_EXPAND_PARK) {
				progress[i]++;
			}
		}
	}

	/**
	 * NOTIFY_FRIEND_SENT rules are pure counters, and the counter is also what update uploads.
	 */
	public final void bumpRule26() {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] == RULE_TYPE_NOTIFY_FRIEND_SENT) {
				progress[i]++;
			}
		}
	}

	public final void bumpRule48() {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] == RULE_TYPE_FURN_LINK) {
				progress[i]++;
			}
		}
	}

	public final void bumpRule27() {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] == RULE_TYPE_NOTIFY_FRIENDS_GOT) {
				progress[i]++;
			}
		}
	}

	public final void bumpRule41() {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] == RULE_TYPE_BUILD_WALL_DECO) {
				progress[i]++;
			}
		}
	}

	/**
	 * FLOORING_TUTORIAL needs a single call, because ruleRemaining returns 1 minus the counter.
	 */
	public final void bumpRule30() {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] == RULE_TYPE_FLOORING_TUTORIAL) {
				progress[i]++;
			}
		}
	}

	public final void bumpRule31() {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] == RULE_TYPE_EMITTER_TUTORIAL) {
				progress[i]++;
			}
		}
	}

	public final void bumpRule36() {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] == RULE_TYPE_SELL_ITEM) {
				progress[i]++;
			}
		}
	}

	public final void bumpRule37() {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] == RULE_TYPE_REMOVE_ITEM) {
				progress[i]++;
			}
		}
	}

	public final void bumpRule44() {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] == RULE_TYPE_ROOM_LINK) {
				progress[i]++;
			}
		}
	}

	/**
	 * STATUE_TUTORIAL needs a single call as well, and it counts even while a tutorial runs.
	 */
	public final void bumpRule34() {
		// notify all active rules
		for (int i = 0; i < rules.length; i++) {
			if (rules[i][0] == RULE_TYPE_STATUE_TUTORIAL) {
				progress[i]++;
			}
		}
	}
}
