/*
 * Holds one quest and tracks its progress: its definition, its rules and its progress state.
 * parseRules or reset builds the definition from a flat int stream, and the onX and recordEventN
 * hooks count game events into ruleProgress. evaluateRule either reads those counters or scans
 * live park objects in StateInGame. update runs each frame: it evaluates every rule, copies the
 * counter values into ruleValues, moves the quest to a completed state once nothing is missing,
 * and queues an "UpdateQuests" request whenever a reported value changed. loadFromServer restores
 * the first three counters, and buildRuleLines renders each rule as a text line from StringTable.
 * The rule arrays are null until parseRules, reset or copyFrom runs, and again after clearRules,
 * so almost every other method must be called only between those points.
 */
package large.dk.progressivemedia.skeleton.game;

import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameLog;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.LogEntry;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.NullSafeComparer;
import large.dk.progressivemedia.skeleton.button.TextEntry;
import large.dk.progressivemedia.skeleton.attraction.BuildingData;
import large.dk.progressivemedia.skeleton.attraction.Entity;
import large.dk.progressivemedia.skeleton.attraction.Gate;
import large.dk.progressivemedia.skeleton.attraction.Path;
import large.dk.progressivemedia.skeleton.attraction.Stall;
import large.dk.progressivemedia.skeleton.building.CarouselRide;
import large.dk.progressivemedia.skeleton.building.TileBoard;
import large.dk.progressivemedia.skeleton.building.ShopTile;
import large.dk.progressivemedia.skeleton.building.StaffBuilding;
import large.dk.progressivemedia.skeleton.building.ThemeBuilding;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.dialog.ParkManager;
import large.dk.progressivemedia.skeleton.menu.AdvisorScreen;
import large.dk.progressivemedia.skeleton.menu.FriendsListScreen;
import large.dk.progressivemedia.skeleton.menu.MainMenuScreen;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.requests.MayhemClient;
import large.dk.progressivemedia.skeleton.requests.QuestUpdateRequest;
import large.dk.progressivemedia.skeleton.requests.SlotLayout;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

public final class Quest {

    /**
     * Indexed by the state byte, so states 0 to 4 are named here. loadFromServer indexes it with
     * slotLayout.flag before switching on it, so a flag outside 0..4 throws
     * ArrayIndexOutOfBoundsException on the log line.
     */
    public static String[] STATE_NAMES = {"STATE_INACTIVE", "STATE_RUNNING", "STATE_COMPLETE_UNVERIFIED",
            "STATE_COMPLETE_VERIFIED", "STATE_RUNNING_FORCE_VISIBLE"};
    /**
     * One counter per rule, fed by the event hooks and by loadFromServer. It always has at least
     * three cells, so update and loadFromServer can read and write cells 0 to 2 even for a quest
     * with one rule.
     */
    public int[] ruleProgress;
    /**
     * The counter values last reported or restored. update compares each rule's current counter
     * against its cell here to decide whether a new "UpdateQuests" request is needed.
     */
    public int[] ruleValues;
    public int iconId;
    public int targetValue;
    public int groupId;
    public int category;
    /**
     * update passes this to ActionScheduler.hasJob, and while that returns true an unverified
     * completion is not reverted to running.
     */
    public int sessionKey;
    public int extra;
    /**
     * A bit set read through isFlagSet. In this class 4 marks the quest visible (describe prints
     * the name, and update picks state 2 rather than 3), 8 is the reward-pending bit, 16 makes
     * every rule count as met, 64 is raised by setState and dropped at the end of loadFromServer,
     * and 256 is the force-visible bit.
     */
    public int flags;
    /**
     * Milliseconds the grade condition of a type 53 rule has held. One field serves every type 53
     * rule in the quest; parseRules and reset zero it.
     */
    public int accumulator;
    public int minValue;
    public int maxValue;
    public int thirdValue;
    public int questType;
    /**
     * Quest state from 0 to 4, matching STATE_NAMES. setState is the usual writer, but update
     * writes 1 directly when it reverts an unverified completion, which skips the flag 64 and menu
     * side effects of setState.
     */
    private byte state;
    /**
     * Milliseconds since the last setState or timeout, increased by update each frame by
     * GameMain.effectiveDelta.
     */
    private int timeAccumulator;
    /**
     * Jagged rule table: row i holds the rule type in cell 0 and its arguments after it.
     * parseRules chooses the row length from the type, and the evaluation, rendering and event
     * code read cells by fixed index for each type.
     */
    private int[][] rules;
    /**
     * Cell 0 is the trigger kind; kinds 9 and 10 also carry a level in cell 1. parseRules fills
     * it for every kind, and tryComplete reads cell 0 unguarded.
     */
    private int[] triggerArgs;
    /**
     * Starts at -1, is read from the stream by parseRules and set to 0 by reset. isCompleted is
     * true only for the value 1, which is separate from state 3 tested by isVerified.
     */
    public int completionState;
    /**
     * Marks that the type 29 friend baseline still has to be taken. evaluateRule, buildRuleLines
     * and update each take it once AccountStore.friendsRequested is false, then clear this.
     * loadFromServer clears it when it restores that rule's counter, so the restored value is not
     * overwritten.
     */
    private boolean pendingInit;
    public int questId;

    /**
     * Only sets the id and defaults; rules stay null, so parseRules, reset or copyFrom must run
     * before any method that reads the rule table.
     */
    public Quest(int questId) {
        this.completionState = -1;
        this.pendingInit = true;
        this.questId = questId;
    }

    /**
     * Joins the compact rule lines with a newline between entries and none at the end, so two
     * rules give "a\nb". Compact mode uses each rule's target as the missing amount, so no rule is
     * evaluated, and rules of type 23 are left out.
     */
    private String buildRuleText(boolean includeAll, boolean raw, boolean forceVisible) {
        TextEntry[] lines = this.buildRuleLines(true, false);
        String text = "";

        for (int i = 0; i < lines.length; ++i) {
            boolean isVisible = lines[i].enabled;
            if (i > 0) {
                text = text + "\n";
            }

            text = text + lines[i].text;
        }

        return text;
    }

    // Returns how much is still missing for the given rule; zero or less means the rule is met.
    private int evaluateRule(int idx) {
        // Reading the type first means an index at or past rules.length throws here, before any
        // branch runs.
        int ruleType = this.rules[idx][0];
        int result;

        // Flag 16 satisfies every rule at once, so a quest marked by markPending completes on the
        // next update whatever its rules say.
        if (this.isFlagSet(16)) {
            return 0;
        }

        switch (ruleType) {
            case 1:
            // Cell 1 is a sub-object key and cell 2 the target. A nonzero cell 3 counts live
            // guests whose BuildingData.subObjects match and whose state is at least 4 for type 1
            // or at least 0 for type 38; otherwise the counter is used. Example: target 3 and two
            // matching guests leaves 1.
            case 38: {
                int subType = this.rules[idx][1];
                int needed = this.rules[idx][2];
                if (this.rules[idx][3] != 0) {
                    int minState = this.rules[idx][0] == 38 ? 0 : 4;
                    int count = 0;
                    if (!TutorialScript.tutorialOn) {
                        for (int j = 0; j < StateInGame.getGuestCount(); j++) {
                            CarouselRide ride = StateInGame.getGuest(j);
                            if (((BuildingData) ride.buildingType).subObjects == subType && ride.getState() >= minState) {
                                ++count;
                            }
                        }
                    }
                    result = needed - count;
                    break;
                }
                result = needed - this.ruleProgress[idx];
                break;
            }
            // Same scheme as types 1 and 38, but over StateInGame objects and their Path types.
            // The live count needs state at least 4 for type 2 and at least 0 for type 39.
            case 2:
            case 39: {
                int subType = this.rules[idx][1];
                int needed = this.rules[idx][2];
                if (this.rules[idx][3] != 0) {
                    int minState = this.rules[idx][0] == 39 ? 0 : 4;
                    int count = 0;
                    if (!TutorialScript.tutorialOn) {
                        for (int j = 0; j < StateInGame.getObjectCount(); j++) {
                            ShopTile tile = StateInGame.getObject(j);
                            if (((Path) tile.buildingType).subObjects == subType && tile.getState() >= minState) {
                                ++count;
                            }
                        }
                    }
                    result = needed - count;
                    break;
                }
                result = needed - this.ruleProgress[idx];
                break;
            }
            // Cell 1 is the target, cell 2 a width filter, cell 3 the live switch and cell 4 a
            // theme filter where 0 matches any. With width -1 every guest counts whatever its
            // state: target 5 with 7 guests gives -2, which is met. During the tutorial the live
            // path returns the full target.
            case 3: {
                result = this.rules[idx][1];
                int type = this.rules[idx][2];
                int live = this.rules[idx][3];
                int tier = this.rules[idx][4];
                if (live != 0) {
                    if (!TutorialScript.tutorialOn) {
                        if (type == -1) {
                            result -= StateInGame.getGuestCount();
                            break;
                        }
                        int count = 0;
                        for (int j = 0; j < StateInGame.getGuestCount(); j++) {
                            CarouselRide ride = StateInGame.getGuest(j);
                            BuildingData data = (BuildingData) ride.buildingType;
                            if (data.width == type && ride.getState() >= 4 && (tier == 0 || tier == data.theme)) {
                                ++count;
                            }
                        }
                        result -= count;
                    }
                    break;
                }
                result = this.rules[idx][1] - this.ruleProgress[idx];
                break;
            }
            // Mirror of type 3 over objects and their Path types. Width -1 subtracts the raw
            // object count; otherwise only objects with state at least 4 and a matching width and
            // theme count.
            case 4: {
                result = this.rules[idx][1];
                int type = this.rules[idx][2];
                int live = this.rules[idx][3];
                int tier = this.rules[idx][4];
                if (live != 0) {
                    if (!TutorialScript.tutorialOn) {
                        if (type == -1) {
                            result -= StateInGame.getObjectCount();
                            break;
                        }
                        int count = 0;
                        for (int j = 0; j < StateInGame.getObjectCount(); j++) {
                            ShopTile tile = StateInGame.getObject(j);
                            Path path = (Path) tile.buildingType;
                            if (path.width == type && tile.getState() >= 4 && (tier == 0 || tier == path.theme)) {
                                ++count;
                            }
                        }
                        result -= count;
                    }
                    break;
                }
                result = this.rules[idx][1] - this.ruleProgress[idx];
                break;
            }
            // Cell 1 is the target and cell 2 the live switch. Live counting takes guests with
            // level above 0 for type 5, objects with level above 0 for type 6, and built theme
            // slots for type 12.
            case 5:
            case 6:
            case 12: {
                result = this.rules[idx][1];
                int live = this.rules[idx][2];
                // While the tutorial runs, the whole target is returned, even for counter-based
                // rules.
                if (TutorialScript.tutorialOn) {
                    break;
                }
                if (live == 0) {
                    result -= this.ruleProgress[idx];
                    break;
                }
                int count = 0;
                switch (ruleType) {
                    case 5:
                        for (int j = 0; j < StateInGame.getGuestCount(); j++) {
                            if (StateInGame.getGuest(j).getLevel() > 0) {
                                ++count;
                            }
                        }
                        break;
                    case 6:
                        for (int j = 0; j < StateInGame.getObjectCount(); j++) {
                            if (StateInGame.getObject(j).getLevel() > 0) {
                                ++count;
                            }
                        }
                        break;
                    case 12:
                        for (int j = 0; j < GameMap.themeSlots.length; j++) {
                            if (GameMap.themeSlots[j].isBuilt()) {
                                ++count;
                            }
                        }
                        // One built theme slot is subtracted from the tally, so a target of 2 is
                        // met only when three slots are built.
                        --count;
                        break;
                    default:
                        break;
                }
                result -= count;
                break;
            }
            // Remaining amount is the target minus Progression.getXpPoints(false). During the
            // tutorial the full target is returned.
            case 7:
                if (!TutorialScript.tutorialOn) {
                    result = this.rules[idx][1] - Progression.getXpPoints(false);
                    break;
                }
                result = this.rules[idx][1];
                break;
            // Share of the larger of rideDraw and shopDraw in their sum, as a percentage, checked
            // against cells 1 and 2 inclusively. Both draws zero count as 50. Example: ride 30 and
            // shop 10 gives 75, which is met for the range 60 to 80. The result is only ever 0 or
            // 1, and always 1 during the tutorial.
            case 8:
                if (!TutorialScript.tutorialOn) {
                    int minPct = this.rules[idx][1];
                    int maxPct = this.rules[idx][2];
                    int larger = Math.max(StateInGame.park.rideDraw, StateInGame.park.shopDraw);
                    float ratio;
                    if (larger == 0) {
                        ratio = 0.5F;
                    } else {
                        ratio = (float) larger / (StateInGame.park.rideDraw + StateInGame.park.shopDraw);
                    }
                    float pct = ratio * 100.0F;
                    if (!(minPct > pct) && !(maxPct < pct)) {
                        result = 0;
                        break;
                    }
                    result = 1;
                    break;
                }
                result = 1;
                break;
            // Both kinds compare the target level with Progression.getSavedLevel(); a saved level
            // at or above cell 1 gives zero or less.
            case 9:
            case 10:
                if (!TutorialScript.tutorialOn) {
                    result = this.rules[idx][1] - Progression.getSavedLevel();
                    break;
                }
                result = this.rules[idx][1];
                break;
            // The live count takes triggers whose Gate subObjects equal cell 1. The counter path
            // is raised by onAgentHired and lowered by onAgentReleased, and it has no lower bound.
            case 11: {
                int subType = this.rules[idx][1];
                int needed = this.rules[idx][2];
                if (this.rules[idx][3] != 0) {
                    int count;
                    if (!TutorialScript.tutorialOn) {
                        count = 0;
                        for (int j = 0; j < StateInGame.getTriggerCount(); j++) {
                            if (((Gate) StateInGame.getTrigger(j).buildingType).subObjects == subType) {
                                ++count;
                            }
                        }
                    } else {
                        count = 0;
                    }
                    result = needed - count;
                    break;
                }
                result = needed - this.ruleProgress[idx];
                break;
            }
            case 13:
                result = this.rules[idx][1] - this.ruleProgress[idx];
                break;
            // Counts guests with state at least 4, filtered by a minimum level in cell 2 and a
            // width in cell 3, where -1 turns either filter off. The seenSubs table makes each
            // getTimer() value count once, so those values must lie within 0..99.
            case 14: {
                int needed = this.rules[idx][1];
                int count;
                if (!TutorialScript.tutorialOn) {
                    boolean[] seenSubs = new boolean[100];
                    count = 0;
                    for (int j = 0; j < StateInGame.getGuestCount(); j++) {
                        CarouselRide ride = StateInGame.getGuest(j);
                        BuildingData data = (BuildingData) ride.buildingType;
                        if (!seenSubs[ride.getTimer()] && (this.rules[idx][2] == -1 || ride.getLevel() >= this.rules[idx][2])
                                && (this.rules[idx][3] == -1 || data.width == this.rules[idx][3]) && ride.getState() >= 4) {
                            seenSubs[ride.getTimer()] = true;
                            ++count;
                        }
                    }
                } else {
                    count = 0;
                }
                result = needed - count;
                break;
            }
            // Same distinct count as type 14, over objects, keyed by getTime() and checked against
            // the Path width; getTime() values must also lie within 0..99.
            case 15: {
                int needed = this.rules[idx][1];
                int count;
                if (!TutorialScript.tutorialOn) {
                    boolean[] seenSubs = new boolean[100];
                    count = 0;
                    for (int j = 0; j < StateInGame.getObjectCount(); j++) {
                        ShopTile tile = StateInGame.getObject(j);
                        Path path = (Path) tile.buildingType;
                        if (!seenSubs[tile.getTime()] && (this.rules[idx][2] == -1 || tile.getLevel() >= this.rules[idx][2])
                                && (this.rules[idx][3] == -1 || path.width == this.rules[idx][3]) && tile.getState() >= 4) {
                            seenSubs[tile.getTime()] = true;
                            ++count;
                        }
                    }
                } else {
                    count = 0;
                }
                result = needed - count;
                break;
            }
            // Counts finished triggers, using a bit mask keyed by themeIndex so each theme index
            // adds at most one however many finished triggers share it.
            case 16: {
                int needed = this.rules[idx][1];
                int count = 0;
                if (!TutorialScript.tutorialOn) {
                    long checked = 0L;
                    for (int j = 0; j < StateInGame.getTriggerCount(); j++) {
                        ThemeBuilding trigger = StateInGame.getTrigger(j);
                        Entity info = trigger.buildingType;
                        if ((1 << trigger.themeIndex & checked) == 0L && trigger.isFinished()) {
                            checked |= (long) (1 << trigger.themeIndex);
                            ++count;
                        }
                    }
                }
                result = needed - count;
                break;
            }
            // Subtracts the friends in game only when AccountStore.getAccountState() is 4; in any
            // other account state the whole target remains. It does not check the tutorial.
            case 17:
                result = this.rules[idx][1];
                if (AccountStore.getAccountState() == 4) {
                    result -= AccountStore.countFriendsInGame();
                }
                break;
            // Cell 2 is the live switch. The live count takes guests at level exactly 3, with the
            // width filter in cell 3 (-1 means any) and the theme filter in cell 4 (0 means any).
            // The counter path is raised by onRideBuilt with the same filters.
            case 18: {
                result = this.rules[idx][1];
                int live = this.rules[idx][2];
                int tier = this.rules[idx][4];
                if (live == 0) {
                    result -= this.ruleProgress[idx];
                    break;
                }
                if (!TutorialScript.tutorialOn) {
                    int count = 0;
                    for (int j = 0; j < StateInGame.getGuestCount(); j++) {
                        CarouselRide ride = StateInGame.getGuest(j);
                        BuildingData data = (BuildingData) ride.buildingType;
                        if (ride.getLevel() == 3 && (this.rules[idx][3] == -1 || data.width == this.rules[idx][3])
                                && (tier == 0 || tier == data.theme)) {
                            ++count;
                        }
                    }
                    result -= count;
                }
                break;
            }
            // Object counterpart of type 18, using Path width and theme. The counter path is
            // raised by onUnitChanged.
            case 19: {
                result = this.rules[idx][1];
                int live = this.rules[idx][2];
                int tier = this.rules[idx][4];
                if (live == 0) {
                    result -= this.ruleProgress[idx];
                    break;
                }
                if (!TutorialScript.tutorialOn) {
                    int count = 0;
                    for (int j = 0; j < StateInGame.getObjectCount(); j++) {
                        ShopTile tile = StateInGame.getObject(j);
                        Path path = (Path) tile.buildingType;
                        if (tile.getLevel() == 3 && (this.rules[idx][3] == -1 || path.width == this.rules[idx][3])
                                && (tier == 0 || tier == path.theme)) {
                            ++count;
                        }
                    }
                    result -= count;
                }
                break;
            }
            // Cell 1 is a 1-based office slot from 1 to 5 and cell 2 an expected value, or -1 for
            // any. The rule is met when that slot is active and the value matches.
            case 20:
                if (!TutorialScript.tutorialOn) {
                    int slot = this.rules[idx][1];
                    int value = this.rules[idx][2];
                    TileBoard office = GameMap.parkOffice;
                    int slotIndex = -1;
                    switch (slot) {
                        case 1:
                            slotIndex = 0;
                            break;
                        case 2:
                            slotIndex = 1;
                            break;
                        case 3:
                            slotIndex = 2;
                            break;
                        case 4:
                            slotIndex = 3;
                            break;
                        case 5:
                            slotIndex = 4;
                            break;
                        default:
                            break;
                    }
                    // slotIndex keeps -1 when cell 1 lies outside 1..5, and that -1 is passed on
                    // to the office queries as is.
                    if (office.isSlotActive(slotIndex) && (value == -1 || value == office.getSlotValue(slotIndex))) {
                        result = 0;
                        break;
                    }
                    result = 1;
                    break;
                }
                result = 1;
                break;
            // Met when the advisor at the 0-based index cell 1 minus 1 is hired, so a cell value
            // of 1 checks advisor 0.
            case 21:
                if (!TutorialScript.tutorialOn) {
                    if (AdvisorScreen.isHired(this.rules[idx][1] - 1)) {
                        result = 0;
                        break;
                    }
                    result = 1;
                    break;
                }
                result = 1;
                break;
            case 22:
                if (!TutorialScript.tutorialOn) {
                    if (AdvisorScreen.isGroupComplete(this.rules[idx][1])) {
                        result = 0;
                        break;
                    }
                    result = 1;
                    break;
                }
                result = 1;
                break;
            // Cell 1 is a 1-based slot passed to isSlotReady as 0-based. buildRuleLines hides this
            // rule type unless asked to skip the visibility filter.
            case 23:
                if (!TutorialScript.tutorialOn) {
                    int slot = this.rules[idx][1];
                    if (GameMap.parkOffice.isSlotReady(slot - 1)) {
                        result = 0;
                        break;
                    }
                    result = 1;
                    break;
                }
                result = 1;
                break;
            // All five office slots must be active. With value -1 that is enough; otherwise the
            // result is the number of slots whose value differs. Example: value 2 and slot values
            // 2, 2, 3, 2, 1 give 2.
            case 24:
                if (!TutorialScript.tutorialOn) {
                    int value = this.rules[idx][1];
                    TileBoard office = GameMap.parkOffice;
                    if (office.isSlotActive(0) && office.isSlotActive(1) && office.isSlotActive(2)
                            && office.isSlotActive(3) && office.isSlotActive(4)) {
                        if (value == -1) {
                            result = 0;
                            break;
                        }
                        result = 0;
                        for (int k = 0; k < 5; k++) {
                            if (office.getSlotValue(k) != value) {
                                ++result;
                            }
                        }
                        break;
                    }
                    result = 1;
                    break;
                }
                result = 1;
                break;
            // Met when the quest with id cell 1 is in state 3, and also when QuestManager finds no
            // such quest.
            case 25: {
                Quest other = QuestManager.findQuestById(this.rules[idx][1]);
                if (other != null && other.state != 3) {
                    result = 1;
                    break;
                }
                result = 0;
                break;
            }
            // Pure counters: each is met once its recordEvent, setSlotFlag or addCredits hook has
            // pushed the counter to the target in cell 1.
            case 26:
            case 27:
            case 31:
            case 43:
            case 44:
            case 48:
            case 51:
                result = this.rules[idx][1] - this.ruleProgress[idx];
                break;
            case 28: {
                int needed = this.rules[idx][1];
                int count = 0;
                if (!TutorialScript.tutorialOn) {
                    for (int j = 0; j < GameMap.themeSlots.length; j++) {
                        if (GameMap.themeSlots[j].isUnlocked()) {
                            ++count;
                        }
                    }
                }
                result = needed - count;
                break;
            }
            // The counter holds target plus the friend count at baseline time, and the current
            // count is subtracted only in account state 4. Example: target 3 taken with 5 friends
            // stores 8; with 6 friends now, 2 remain. In other account states the whole stored
            // baseline remains.
            case 29:
                if (this.pendingInit && !AccountStore.friendsRequested) {
                    this.pendingInit = false;
                    this.ruleProgress[idx] = this.rules[idx][1] + AccountStore.countFriendsInGame();
                }
                result = this.ruleProgress[idx];
                if (AccountStore.getAccountState() == 4) {
                    result -= AccountStore.countFriendsInGame();
                }
                break;
            // One-shot events: met once their recordEvent hook has run at least once, since 1
            // minus a counter of 1 or more is not positive.
            case 30:
            case 34:
            case 36:
            case 37:
                result = 1 - this.ruleProgress[idx];
                break;
            // Types 32 and 33 always report one missing, so only flag 16 can satisfy them. Type 35
            // is always met.
            case 32:
            case 33:
                result = 1;
                break;
            case 35:
                result = 0;
                break;
            // A target of -2 means every advisor slot, taken from AdvisorScreen.getSlotCount().
            // During the tutorial the hired count is not subtracted.
            case 40:
                result = this.rules[idx][1];
                if (result == -2) {
                    result = AdvisorScreen.getSlotCount();
                }
                if (!TutorialScript.tutorialOn) {
                    result -= AdvisorScreen.countHired(false);
                }
                break;
            case 41:
                result = this.rules[idx][1] - this.ruleProgress[idx];
                break;
            // Cell 2 is the live switch. The live count takes guests whose BuildingData mode is 1
            // and whose state is at least 4. The counter path is raised by onBuildingEvent.
            case 42: {
                int needed = this.rules[idx][1];
                if (this.rules[idx][2] != 0) {
                    int count;
                    if (!TutorialScript.tutorialOn) {
                        count = 0;
                        for (int j = 0; j < StateInGame.getGuestCount(); j++) {
                            CarouselRide ride = StateInGame.getGuest(j);
                            if (((BuildingData) ride.buildingType).mode == 1 && ride.getState() >= 4) {
                                ++count;
                            }
                        }
                    } else {
                        count = 0;
                    }
                    result = needed - count;
                    break;
                }
                result = needed - this.ruleProgress[idx];
                break;
            }
            // Cell 2 is the live switch. The live count takes guests with BuildingData mode 1 at
            // level exactly 3, and the counter path is raised by onRideBuilt under the same test.
            case 45:
                result = this.rules[idx][1];
                if (this.rules[idx][2] == 0) {
                    result -= this.ruleProgress[idx];
                    break;
                }
                if (!TutorialScript.tutorialOn) {
                    int visitingGuests = 0;
                    for (int j = 0; j < StateInGame.getGuestCount(); j++) {
                        CarouselRide ride = StateInGame.getGuest(j);
                        if (((BuildingData) ride.buildingType).mode == 1 && ride.getLevel() == 3) {
                            ++visitingGuests;
                        }
                    }
                    result -= visitingGuests;
                }
                break;
            // Checks the theme slot whose id is in cell 1, with no tutorial check. The result is
            // binary.
            case 46:
                if (GameMap.getThemeSlotById(this.rules[idx][1]).isBuilt()) {
                    result = 0;
                    break;
                }
                result = 1;
                break;
            // Cell 1 is a Stall sub-object key, or -1 for every person regardless of state, and
            // cell 2 the target. The live count needs state at least 4. The counter path is raised
            // by onTechResearched.
            case 47: {
                int subType = this.rules[idx][1];
                result = this.rules[idx][2];
                if (this.rules[idx][3] != 0) {
                    if (!TutorialScript.tutorialOn) {
                        if (subType == -1) {
                            result -= StateInGame.getPersonCount();
                            break;
                        }
                        int count = 0;
                        for (int j = 0; j < StateInGame.getPersonCount(); j++) {
                            StaffBuilding staff = StateInGame.getPerson(j);
                            if (((Stall) staff.buildingType).subObjects == subType && staff.getState() >= 4) {
                                ++count;
                            }
                        }
                        result -= count;
                    }
                    break;
                }
                result = this.rules[idx][2] - this.ruleProgress[idx];
                break;
            }
            case 49:
                if (PMiPSP.hasLikedThemePark(30000)) {
                    result = 0;
                    break;
                }
                result = 1;
                break;
            // Remaining amount is the target minus GameConfig.gameMode, so it is met once the mode
            // reaches cell 1.
            case 50:
                result = this.rules[idx][1] - GameConfig.gameMode;
                break;
            // Counts guests whose state is exactly 15, not at least 15.
            case 52: {
                int needed = this.rules[idx][1];
                int count = 0;
                if (!TutorialScript.tutorialOn) {
                    for (int j = 0; j < StateInGame.getGuestCount(); j++) {
                        if (StateInGame.getGuest(j).getState() == 15) {
                            ++count;
                        }
                    }
                }
                result = needed - count;
                break;
            }
            case 53:
                // The grade has to hold for more than ten seconds before the rule counts as met.
                if (Progression.currentGrade < this.rules[idx][1]) {
                    // The accumulator grows by GameMain.frameDelta only while this rule is
                    // evaluated and the grade is below the target. Any evaluation that finds it at
                    // or above the target zeroes it again. With 16 ms frames, 626 evaluations are
                    // needed to pass 10000.
                    if (this.accumulator > 10000) {
                        result = 0;
                        break;
                    }
                    this.accumulator = (int) (this.accumulator + GameMain.frameDelta);
                    result = 1;
                    break;
                }
                this.accumulator = 0;
                result = 1;
                break;
            // Unknown types report 9 missing, so they are never met; buildRuleLines uses the same
            // 9 as their target.
            default:
                result = 9;
                break;
        }

        return result;
    }

    /**
     * Only type 23 is hidden; every other type, known or not, gets a line.
     */
    private static boolean isVisibleRule(int type) {
        switch (type) {
            case 23:
                return false;
            default:
                return true;
        }
    }

    public final boolean isForceVisible() {
        return isFlagSet(256);
    }

    public final boolean isActiveIncomplete() {
        return isFlagSet(4) && !isCompleted();
    }

    /**
     * A quest whose first rule is type 10, which reset creates, is available only at the exact
     * level in cell 1 and outside the tutorial. Any other quest is always available.
     */
    public final boolean isAvailable() {
        return this.rules[0][0] != 10 || (Progression.getLevel() == this.rules[0][1] && !TutorialScript.tutorialOn);
    }

    /**
     * Reads one quest record and returns the index just past it, so callers can parse consecutive
     * quests from one array. The order is six header ints, a rule count, each rule's type and
     * arguments, the trigger kind (plus a level for kinds 9 and 10), extra, a visible and a
     * force-visible int that count only when equal to 1, three values and completionState.
     */
    public final int parseRules(int[] data, int pos) {
        this.questType = data[pos++];
        this.iconId = data[pos++];
        this.targetValue = data[pos++];
        this.groupId = data[pos++];
        this.sessionKey = data[pos++];
        this.category = data[pos++];
        int ruleCount = data[pos++];
        this.rules = new int[ruleCount][];
        // Both arrays get at least three cells, because update and loadFromServer always address
        // cells 0 to 2.
        this.ruleProgress = new int[Math.max(ruleCount, 3)];
        this.ruleValues = new int[Math.max(ruleCount, 3)];
        // State and flags are wiped before the trailing fields set bits 4 and 256 again, so no
        // earlier bit survives a reparse.
        this.state = 0;
        this.flags = 0;

        for (int i = 0; i < ruleCount; ++i) {
            int type = data[pos++];

            switch (type) {
                case 1:
                case 2:
                case 11:
                case 14:
                case 15:
                case 38:
                case 39:
                case 47:
                    // The row length fixes how many arguments are read after the type: length
                    // minus one. Types 1, 2 and the others in this group consume three ints, types
                    // 3, 4, 18 and 19 consume four, and any type not listed consumes one.
                    this.rules[i] = new int[4];
                    break;
                case 3:
                case 4:
                case 18:
                case 19:
                    this.rules[i] = new int[5];
                    break;
                case 5:
                case 6:
                case 8:
                case 12:
                case 13:
                case 20:
                case 42:
                case 43:
                case 45:
                    this.rules[i] = new int[3];
                    break;
                case 30:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 49:
                    this.rules[i] = new int[1];
                    break;
                default:
                    this.rules[i] = new int[2];
                    break;
            }

            this.ruleProgress[i] = 0;
            this.rules[i][0] = type;

            for (int ii = 1; ii < this.rules[i].length; ++ii) {
                this.rules[i][ii] = data[pos++];
            }

            // The friend baseline is taken at parse time as target plus current friends.
            // pendingInit is set again only when friends were already requested, so the baseline
            // is taken again later.
            if (type == 29) {
                int friends = AccountStore.countFriendsInGame();
                if (AccountStore.friendsRequested) {
                    this.pendingInit = true;
                }
                this.ruleProgress[i] = friends + this.rules[i][1];
            }
        }

        int trigger = data[pos++];
        // Every kind stores itself in cell 0; kinds 9 and 10 also read a level.
        switch (trigger) {
            case 3:
                triggerArgs = new int[1];
                triggerArgs[0] = trigger;
                break;
            case 9:
            case 10:
                triggerArgs = new int[2];
                triggerArgs[0] = trigger;
                triggerArgs[1] = data[pos++];
                break;
            default:
                triggerArgs = new int[1];
                triggerArgs[0] = trigger;
                break;
        }

        extra = data[pos++];
        setFlag(4, (data[pos++] == 1));
        setFlag(256, (data[pos++] == 1));
        minValue = data[pos++];
        maxValue = data[pos++];
        thirdValue = data[pos++];
        completionState = data[pos++];
        accumulator = 0;
        isFlagSet(4);

        return pos;
    }

    /**
     * A visible quest is labelled with its name string in angle brackets, an invisible one with
     * its numeric id. The compact rule text follows.
     */
    public final String describe(boolean verbose) {
        String id = isFlagSet(4) ? "<" + StringTable.getString(iconId) + ">" : "<invisible - ID:" + questId + ">";
        String rule = " Rules: " + buildRuleText(true, false, true);
        return id + rule;
    }

    /**
     * Drops all rule storage; until the next parseRules, reset or copyFrom, any method that reads
     * rules fails with a NullPointerException.
     */
    public final void clearRules() {
        rules = null;
        ruleProgress = null;
        ruleValues = null;
        triggerArgs = null;
    }

    /**
     * Every transition zeroes the timer and raises flag 64. Entering state 3 selects a main-menu
     * item using FriendsListScreen.countActive(), and entering state 4 makes the quest visible.
     * The state field is written last.
     */
    public final void setState(byte state) {
        this.timeAccumulator = 0;
        this.setFlags(64);
        switch (state) {
            case 3: {
                MainMenuScreen mainMenu = (MainMenuScreen) GameScreen.panelAt(0);
                GameScreen.panelAt(6);
                mainMenu.selectItem(FriendsListScreen.countActive());
                break;
            }
            case 4:
                this.setFlag(4, true);
                break;
            default:
                break;
        }
        this.state = state;
    }

    /**
     * Turns this quest into an invisible placeholder with one type 10 rule holding the gate number
     * and trigger kind 3. With isAvailable, it becomes available only when the player level equals
     * gateNumber.
     */
    public final void reset(int gateNumber) {
        this.iconId = -1;
        this.targetValue = -1;
        this.groupId = -1;
        this.sessionKey = -1;
        this.category = -1;

        this.rules = new int[1][];
        this.ruleProgress = new int[3];
        this.ruleValues = new int[3];
        this.state = 0;
        this.flags = 0;

        this.rules[0] = new int[2];
        this.ruleProgress[0] = 0;
        this.rules[0][0] = 10;
        this.rules[0][1] = gateNumber;

        this.triggerArgs = new int[1];
        this.triggerArgs[0] = 3;
        this.extra = -1;
        this.setFlag(4, false);
        this.completionState = 0;
        this.accumulator = 0;
    }

    public final void setFlag(final int n, final boolean b) {
        if (b) {
            this.setFlags(n);
            return;
        }
        this.clearFlags(n);
    }

    /**
     * Counter for type 38, raised when a BuildingData sub-object key equals cell 1.
     */
    public final void onBuildingBuilt(final BuildingData buildingData) {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 38 && this.rules[i][1] == buildingData.subObjects) {
                ++this.ruleProgress[i];
            }
        }
    }

    public final void onUnitTrained(final Path path) {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 39 && this.rules[i][1] == path.subObjects) {
                ++this.ruleProgress[i];
            }
        }
    }

    /**
     * Counter for type 47, where cell 1 of -1 counts every Stall.
     */
    public final void onTechResearched(final Stall stall) {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 47) {
                final int n = this.rules[i][1];
                if (n == -1 || n == stall.subObjects) {
                    ++this.ruleProgress[i];
                }
            }
        }
    }

    public final void onAgentHired(final Gate gate) {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 11 && this.rules[i][1] == gate.subObjects) {
                ++this.ruleProgress[i];
            }
        }
    }

    /**
     * Type 5 counts every ride. Type 18 counts only rides at level 3 that pass the width filter in
     * cell 3 and the theme filter in cell 4. Type 45 counts level 3 rides whose BuildingData mode
     * is 1.
     */
    public final void onRideBuilt(final CarouselRide carouselRide) {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 5) {
                ++this.ruleProgress[i];
            } else if (this.rules[i][0] == 18) {
                final BuildingData buildingData = (BuildingData) carouselRide.buildingType;
                if (carouselRide.getLevel() == 3 && (this.rules[i][3] == -1 || buildingData.width == this.rules[i][3])) {
                    final int n2 = this.rules[i][4];
                    if (n2 == 0 || n2 == buildingData.theme) {
                        ++this.ruleProgress[i];
                    }
                }
            } else if (this.rules[i][0] == 45 && ((BuildingData) carouselRide.buildingType).mode == 1 && carouselRide.getLevel() == 3) {
                ++this.ruleProgress[i];
            }
        }
    }

    /**
     * Type 6 rules reach the increment directly. Type 19 rules reach it only for level 3 tiles
     * that pass the width filter in cell 3 and the theme filter in cell 4. Every other type skips
     * via continue.
     */
    public final void onUnitChanged(final ShopTile shopTile) {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] != 6) {
                if (this.rules[i][0] != 19) {
                    continue;
                }
                final Path path = (Path) shopTile.buildingType;
                if (shopTile.getLevel() != 3 || (this.rules[i][3] != -1 && path.width != this.rules[i][3])) {
                    continue;
                }
                final int n = this.rules[i][4];
                if (n != 0 && n != path.theme) {
                    continue;
                }
            }
            ++this.ruleProgress[i];
        }
    }

    /**
     * Copies every array element by element, so this quest shares no array with the source, and a
     * null source is ignored. questId and timeAccumulator are not copied, and the source's arrays
     * must be non-null.
     */
    public final void copyFrom(final Quest quest) {
        if (quest == null) {
            return;
        }
        this.state = quest.state;
        this.rules = new int[quest.rules.length][];
        for (int i = 0; i < this.rules.length; ++i) {
            this.rules[i] = new int[quest.rules[i].length];
            for (int j = 0; j < quest.rules[i].length; ++j) {
                this.rules[i][j] = quest.rules[i][j];
            }
        }
        this.ruleProgress = new int[quest.ruleProgress.length];
        for (int k = 0; k < this.ruleProgress.length; ++k) {
            this.ruleProgress[k] = quest.ruleProgress[k];
        }
        this.ruleValues = new int[quest.ruleValues.length];
        for (int l = 0; l < this.ruleValues.length; ++l) {
            this.ruleValues[l] = quest.ruleValues[l];
        }
        this.triggerArgs = new int[quest.triggerArgs.length];
        for (int n = 0; n < this.triggerArgs.length; ++n) {
            this.triggerArgs[n] = quest.triggerArgs[n];
        }

        this.iconId = quest.iconId;
        this.targetValue = quest.targetValue;
        this.groupId = quest.groupId;
        this.category = quest.category;
        this.sessionKey = quest.sessionKey;
        this.extra = quest.extra;

        this.flags = quest.flags;
        this.completionState = quest.completionState;
        this.accumulator = quest.accumulator;
        this.minValue = quest.minValue;
        this.maxValue = quest.maxValue;
        this.thirdValue = quest.thirdValue;
        this.questType = quest.questType;
        this.pendingInit = quest.pendingInit;
    }

    /**
     * Restores rule counters and state from a server slot, then clears flag 64.
     */
    public final void loadFromServer(final SlotLayout slotLayout) {

        GameLog.log(new LogEntry(262144L, "LOAD FROM SERVER:" + describe(true) + "with state:" + STATE_NAMES[slotLayout.flag]));
        switch (slotLayout.flag) {
            case 1:
            case 2:
            case 4:
                // A zero from the server leaves the local counter as is. Writing ruleValues as
                // well as ruleProgress keeps the next update from sending the same numbers back.
                // Cells 1 and 2 exist even for shorter rule lists, because both arrays have at
                // least three cells.
                if (slotLayout.x != 0) {
                    if (this.rules[0].length > 0 && this.rules[0][0] == 29) {
                        this.pendingInit = false;
                    }
                    this.ruleValues[0] = slotLayout.x;
                    this.ruleProgress[0] = slotLayout.x;
                }
                if (slotLayout.y != 0) {
                    if (this.rules.length > 1 && this.rules[1][0] == 29) {
                        this.pendingInit = false;
                    }
                    this.ruleValues[1] = slotLayout.y;
                    this.ruleProgress[1] = slotLayout.y;
                }
                if (slotLayout.type != 0) {
                    if (this.rules.length > 2 && this.rules[2][0] == 29) {
                        this.pendingInit = false;
                    }
                    this.ruleValues[2] = slotLayout.type;
                    this.ruleProgress[2] = slotLayout.type;
                }
                if (slotLayout.flag == 4) {
                    this.setFlag(4, true);
                }
                // With flag 2 set, the state is changed locally through setState only when it
                // differs. Otherwise QuestManager.activateQuestState handles the transition.
                if (this.isFlagSet(2)) {
                    if (slotLayout.flag != this.state) {
                        this.setState(slotLayout.flag);
                    }
                } else {
                    QuestManager.activateQuestState(this, true, slotLayout.flag);
                }
                break;

            // A verified state is applied locally, and a quest with flag 2 set is also handed to
            // QuestManager.deactivateQuest.
            case 3:
                if (this.state != slotLayout.flag) {
                    this.setState(slotLayout.flag);
                }

                if (this.isFlagSet(2)) {
                    QuestManager.deactivateQuest(this);
                }

                if (this.isCompleted()) {
                }
                break;

            default:
                break;
        }

        // setState raises flag 64 and this clears it, so a server load leaves bit 64 off even when
        // it changed the state.
        this.clearFlags(64);
    }

    /**
     * First counts visible rules to size the array, then fills it in rule order using right as the
     * write index. In compact mode the missing amount is the target itself, so a line shows as met
     * only when its target is at most 0. Otherwise evaluateRule supplies the amount, with its side
     * effects.
     */
    public final TextEntry[] buildRuleLines(boolean compact, boolean skipVisibilityFilter) {
        int lineCount = 0;
        TextEntry[] entries;
        int target;

        if (skipVisibilityFilter) {
            lineCount = this.rules.length;
        } else {
            for (int i = 0; i < this.rules.length; ++i) {
                if (Quest.isVisibleRule(this.rules[i][0])) {
                    ++lineCount;
                }
            }
        }

        entries = new TextEntry[lineCount];
        int right = 0;
        for (int i = 0; i < this.rules.length; i++) {
            int ruleType = this.rules[i][0];

            if (!skipVisibilityFilter && !isVisibleRule(ruleType)) {
                continue;
            }

            switch (this.rules[i][0]) {
                case 1:
                case 2:
                case 11:
                case 38:
                case 39:
                case 47:
                    target = this.rules[i][2];
                    break;

                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 9:
                case 10:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 26:
                case 27:
                case 28:
                case 31:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 48:
                case 50:
                case 51:
                case 52:
                case 53:
                    target = this.rules[i][1];
                    break;

                case 8:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 30:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 46:
                case 49:
                    target = 1;
                    break;

                // Takes the type 29 friend baseline here too, so rendering can set ruleProgress
                // the same way evaluateRule does.
                case 29:
                    if (pendingInit && !AccountStore.friendsRequested) {
                        this.pendingInit = false;
                        this.ruleProgress[i] = (this.rules[i][1] + AccountStore.countFriendsInGame());
                    }
                    target = this.rules[i][1];
                    break;

                case 40:
                    if (this.rules[i][1] == -2) {
                        target = AdvisorScreen.getSlotCount();
                        break;
                    }
                    target = this.rules[i][1];
                    break;

                default:
                    target = 9;
                    break;
            }
            String cntText = target + "";
            int missing = compact ? target : evaluateRule(i);

            TextEntry tData = new TextEntry();
            // enabled marks the line as met, using the same zero-or-less test as update.
            tData.enabled = (missing <= 0);

            switch (ruleType) {
                case 1: {
                    BuildingData building = ParkManager.findWingByKey(this.rules[i][1]);
                    tData.text = CommonUtils.replacePlaceholdersThree(StringTable.getString(983074),
                        Math.max(missing, 0) + "", StringTable.getString(building.state), cntText);
                    break;
                }
                case 2: {
                    Path shop = ParkManager.findFloorByKey(this.rules[i][1]);
                    tData.text = CommonUtils.replacePlaceholdersThree(StringTable.getString(983074),
                        Math.max(missing, 0) + "", StringTable.getString(shop.state), cntText);
                    break;
                }
                // A nonzero tier picks one of seven tier strings, and any other tier leaves it
                // empty. Widths 4, 6 and 16 then add a suffix, and any other width adds nothing.
                case 3: {
                    int tierId = this.rules[i][4];
                    if (tierId == 0) {
                        tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983075),
                            Math.max(missing, 0) + "", cntText);
                    } else {
                        String tier = "";
                        switch (tierId) {
                            case 1:
                                tier = StringTable.getString(983123);
                                break;
                            case 2:
                                tier = StringTable.getString(983124);
                                break;
                            case 3:
                                tier = StringTable.getString(983125);
                                break;
                            case 4:
                                tier = StringTable.getString(983126);
                                break;
                            case 5:
                                tier = StringTable.getString(983127);
                                break;
                            case 6:
                                tier = StringTable.getString(983128);
                                break;
                            case 7:
                                tier = StringTable.getString(983129);
                                break;
                            default:
                                break;
                        }
                        tData.text = CommonUtils.replacePlaceholdersThree(StringTable.getString(983076),
                            Math.max(missing, 0) + "", cntText, tier);
                    }
                    switch (this.rules[i][2]) {
                        case 4:
                            tData.text = tData.text + " - " + StringTable.getString(983067);
                            break;
                        case 6:
                            tData.text = tData.text + " - " + StringTable.getString(983068);
                            break;
                        case 16:
                            tData.text = tData.text + " - " + StringTable.getString(983069);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 4: {
                    int tierId = this.rules[i][4];
                    if (tierId == 0) {
                        tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983077),
                            Math.max(missing, 0) + "", cntText);
                    } else {
                        String tier = "";
                        switch (tierId) {
                            case 1:
                                tier = StringTable.getString(983123);
                                break;
                            case 2:
                                tier = StringTable.getString(983124);
                                break;
                            case 3:
                                tier = StringTable.getString(983125);
                                break;
                            case 4:
                                tier = StringTable.getString(983126);
                                break;
                            case 5:
                                tier = StringTable.getString(983127);
                                break;
                            case 6:
                                tier = StringTable.getString(983128);
                                break;
                            case 7:
                                tier = StringTable.getString(983129);
                                break;
                            default:
                                break;
                        }
                        tData.text = CommonUtils.replacePlaceholdersThree(StringTable.getString(983078),
                            Math.max(missing, 0) + "", cntText, tier);
                    }
                    switch (this.rules[i][2]) {
                        case 4:
                            tData.text = tData.text + " - " + StringTable.getString(983067);
                            break;
                        case 6:
                            tData.text = tData.text + " - " + StringTable.getString(983068);
                            break;
                        case 16:
                            tData.text = tData.text + " - " + StringTable.getString(983069);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 5:
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983080),
                        Math.max(missing, 0) + "", cntText);
                    break;
                case 6:
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983081),
                        Math.max(missing, 0) + "", cntText);
                    break;
                case 7: {
                    int tvl = this.rules[i][1];
                    tData.text = CommonUtils.replaceFirstPlaceholder(StringTable.getString(983087),
                        CommonUtils.formatIntWithPrefix(tvl, "$"));
                    break;
                }
                case 8: {
                    int accPct = this.rules[i][1];
                    int visPct = this.rules[i][2];
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983088),
                        accPct + "", visPct + "");
                    break;
                }
                case 9: {
                    int level = this.rules[i][1];
                    tData.text = CommonUtils.replaceFirstPlaceholder(StringTable.getString(983055), level + "");
                    break;
                }
                case 10: {
                    int level = this.rules[i][1];
                    tData.text = CommonUtils.replaceFirstPlaceholder(StringTable.getString(983056), level + "");
                    break;
                }
                case 11: {
                    Gate gate = ParkManager.findDecorByKey(this.rules[i][1]);
                    tData.text = CommonUtils.replacePlaceholdersThree(StringTable.getString(983074),
                        Math.max(missing, 0) + "", StringTable.getString(gate.state), cntText);
                    break;
                }
                // A separate format string is used when exactly one remains.
                case 12: {
                    int remaining = Math.max(missing, 0);
                    if (remaining == 1) {
                        tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983086),
                            remaining + "", cntText);
                        break;
                    }
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983085),
                        remaining + "", cntText);
                    break;
                }
                // Cell 2 from -1 to 4 picks the format. Any other value assigns no text to the
                // entry.
                case 13:
                    switch (this.rules[i][2]) {
                        case -1:
                            tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983057),
                                "" + CommonUtils.formatWithSeparators(Math.max(missing, 0)),
                                CommonUtils.formatWithSeparators(target));
                            break;
                        case 0:
                            tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983058),
                                "" + CommonUtils.formatWithSeparators(Math.max(missing, 0)),
                                CommonUtils.formatWithSeparators(target));
                            break;
                        case 1:
                            tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983060),
                                "" + CommonUtils.formatWithSeparators(Math.max(missing, 0)),
                                CommonUtils.formatWithSeparators(target));
                            break;
                        case 2:
                            tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983061),
                                "" + CommonUtils.formatWithSeparators(Math.max(missing, 0)),
                                CommonUtils.formatWithSeparators(target));
                            break;
                        case 3:
                            tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983062),
                                "" + CommonUtils.formatWithSeparators(Math.max(missing, 0)),
                                CommonUtils.formatWithSeparators(target));
                            break;
                        case 4:
                            tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983059),
                                "" + CommonUtils.formatWithSeparators(Math.max(missing, 0)),
                                CommonUtils.formatWithSeparators(target));
                            break;
                        default:
                            break;
                    }
                    break;
                case 14: {
                    int minLevel = this.rules[i][2];
                    int type = this.rules[i][3];
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983063),
                        Math.max(missing, 0) + "", cntText);
                    if (minLevel != -1) {
                        tData.text = tData.text + " - "
                            + CommonUtils.replacePlaceholdersTwo(StringTable.getString(983066), minLevel + "", cntText);
                    }
                    if (type != -1) {
                        switch (type) {
                            case 4:
                                tData.text = tData.text + " - " + StringTable.getString(983067);
                                break;
                            case 6:
                                tData.text = tData.text + " - " + StringTable.getString(983068);
                                break;
                            case 16:
                                tData.text = tData.text + " - " + StringTable.getString(983069);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                case 15: {
                    int minLevel = this.rules[i][2];
                    int type = this.rules[i][3];
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983064),
                        Math.max(missing, 0) + "", cntText);
                    if (minLevel != -1) {
                        tData.text = tData.text + " - "
                            + CommonUtils.replacePlaceholdersTwo(StringTable.getString(983066), minLevel + "", cntText);
                    }
                    if (type != -1) {
                        switch (type) {
                            case 4:
                                tData.text = tData.text + " - " + StringTable.getString(983067);
                                break;
                            case 6:
                                tData.text = tData.text + " - " + StringTable.getString(983068);
                                break;
                            case 16:
                                tData.text = tData.text + " - " + StringTable.getString(983069);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                case 16:
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983065),
                        Math.max(missing, 0) + "", cntText);
                    break;
                case 17:
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983070),
                        Math.max(missing, 0) + "", cntText);
                    break;
                // Only tiers 1 to 5 get a name here. The format depends on which of the type name
                // and the tier name are empty, which compareNullSafe against "" tests, with a
                // four-placeholder form when both are present.
                case 18: {
                    int type = this.rules[i][3];
                    String typeName = "";
                    int tierId = this.rules[i][4];
                    String tier = "";
                    if (tierId != 0) {
                        switch (tierId) {
                            case 1:
                                tier = StringTable.getString(983123);
                                break;
                            case 2:
                                tier = StringTable.getString(983124);
                                break;
                            case 3:
                                tier = StringTable.getString(983125);
                                break;
                            case 4:
                                tier = StringTable.getString(983126);
                                break;
                            case 5:
                                tier = StringTable.getString(983127);
                                break;
                            default:
                                break;
                        }
                    }
                    if (type == 4) {
                        typeName = StringTable.getString(983109);
                    }
                    if (type == 6) {
                        typeName = StringTable.getString(983110);
                    }
                    if (type == 16) {
                        typeName = StringTable.getString(983111);
                    }
                    if (NullSafeComparer.compareNullSafe(typeName, "") == 0 && NullSafeComparer.compareNullSafe(tier, "") == 0) {
                        tData.text = CommonUtils.replacePlaceholdersThree(StringTable.getString(983131),
                            Math.max(missing, 0) + "", "", cntText);
                        break;
                    }
                    if (NullSafeComparer.compareNullSafe(typeName, "") == 0) {
                        tData.text = CommonUtils.replacePlaceholdersThree(StringTable.getString(983133),
                            Math.max(missing, 0) + "", tier, cntText);
                        break;
                    }
                    if (NullSafeComparer.compareNullSafe(tier, "") == 0) {
                        tData.text = CommonUtils.replacePlaceholdersThree(StringTable.getString(983132),
                            Math.max(missing, 0) + "", typeName, cntText);
                        break;
                    }
                    tData.text = CommonUtils.replacePlaceholdersFour(StringTable.getString(983082),
                        Math.max(missing, 0) + "", typeName, cntText, tier);
                    break;
                }
                case 19: {
                    int type = this.rules[i][3];
                    String typeName = "";
                    int tierId = this.rules[i][4];
                    String tier = "";
                    if (tierId != 0) {
                        switch (tierId) {
                            case 1:
                                tier = StringTable.getString(983123);
                                break;
                            case 2:
                                tier = StringTable.getString(983124);
                                break;
                            case 3:
                                tier = StringTable.getString(983125);
                                break;
                            case 4:
                                tier = StringTable.getString(983126);
                                break;
                            case 5:
                                tier = StringTable.getString(983127);
                                break;
                            default:
                                break;
                        }
                    }
                    if (type == 4) {
                        typeName = StringTable.getString(983109);
                    }
                    if (type == 6) {
                        typeName = StringTable.getString(983110);
                    }
                    if (type == 16) {
                        typeName = StringTable.getString(983111);
                    }
                    if (NullSafeComparer.compareNullSafe(typeName, "") == 0 && NullSafeComparer.compareNullSafe(tier, "") == 0) {
                        tData.text = CommonUtils.replacePlaceholdersThree(StringTable.getString(983134),
                            Math.max(missing, 0) + "", "", cntText);
                        break;
                    }
                    if (NullSafeComparer.compareNullSafe(typeName, "") == 0) {
                        tData.text = CommonUtils.replacePlaceholdersThree(StringTable.getString(983136),
                            Math.max(missing, 0) + "", tier, cntText);
                        break;
                    }
                    if (NullSafeComparer.compareNullSafe(tier, "") == 0) {
                        tData.text = CommonUtils.replacePlaceholdersThree(StringTable.getString(983135),
                            Math.max(missing, 0) + "", typeName, cntText);
                        break;
                    }
                    tData.text = CommonUtils.replacePlaceholdersFour(StringTable.getString(983084),
                        Math.max(missing, 0) + "", typeName, cntText, tier);
                    break;
                }
                // Cells 1 and 2 are 1-based and are decremented before being added to their
                // string-table bases. Value -1 in cell 2 picks the shorter format that names only
                // the slot.
                case 20: {
                    int floorType = this.rules[i][1];
                    int subType = this.rules[i][2];
                    if (subType != -1) {
                        String format = StringTable.getString(983090);
                        subType--;
                        String subName = StringTable.getString(subType + 2097152);
                        floorType--;
                        tData.text = CommonUtils.replacePlaceholdersTwo(format, subName,
                            StringTable.getString(floorType + 1900544));
                        break;
                    }
                    String format = StringTable.getString(983089);
                    floorType--;
                    tData.text = CommonUtils.replaceFirstPlaceholder(format,
                        "" + StringTable.getString(floorType + 1900544));
                    break;
                }
                case 21: {
                    int advisorId = this.rules[i][1];
                    tData.text = CommonUtils.replaceFirstPlaceholder(StringTable.getString(983094),
                        "" + StringTable.getString(advisorId - 1 + 1966080));
                    break;
                }
                case 22: {
                    int categoryId = this.rules[i][1];
                    tData.text = CommonUtils.replaceFirstPlaceholder(StringTable.getString(983097),
                        StringTable.getString(categoryId + 2031616));
                    break;
                }
                case 23: {
                    int wingId = this.rules[i][1];
                    tData.text = CommonUtils.replaceFirstPlaceholder(StringTable.getString(983093),
                        "" + StringTable.getString(wingId - 1 + 1900544));
                    break;
                }
                case 24: {
                    int wingText = this.rules[i][1];
                    if (wingText == -1) {
                        tData.text = StringTable.getString(983091);
                        break;
                    }
                    String format = StringTable.getString(983092);
                    wingText--;
                    tData.text = CommonUtils.replaceFirstPlaceholder(format,
                        "" + StringTable.getString(wingText + 2097152));
                    break;
                }
                // When the referenced quest is not found, no text is assigned.
                case 25: {
                    Quest q = QuestManager.findQuestById(this.rules[i][1]);
                    if (q != null) {
                        if (q.iconId != -1) {
                            tData.text = CommonUtils.replaceFirstPlaceholder(StringTable.getString(983100),
                                StringTable.getString(q.iconId));
                            break;
                        }
                        tData.text = StringTable.getString(983101);
                    }
                    break;
                }
                case 26:
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983104),
                        "" + CommonUtils.formatWithSeparators(Math.max(missing, 0)),
                        CommonUtils.formatWithSeparators(target));
                    break;
                case 27:
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983102),
                        "" + CommonUtils.formatWithSeparators(Math.max(missing, 0)),
                        CommonUtils.formatWithSeparators(target));
                    break;
                case 28:
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983108),
                        Math.max(missing, 0) + "", cntText);
                    break;
                // When the baseline is taken during rendering, the displayed amount becomes the
                // new baseline itself rather than the evaluated amount.
                case 29:
                    if (pendingInit && !AccountStore.friendsRequested) {
                        this.pendingInit = false;
                        this.ruleProgress[i] = this.rules[i][1] + AccountStore.countFriendsInGame();
                        missing = this.ruleProgress[i];
                    }
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983071),
                        Math.max(missing, 0) + "", cntText);
                    break;
                case 30:
                    tData.text = StringTable.getString(983112);
                    break;
                case 31:
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983113),
                        "" + CommonUtils.formatWithSeparators(Math.max(missing, 0)),
                        CommonUtils.formatWithSeparators(target));
                    break;
                case 32:
                    tData.text = StringTable.getString(983114);
                    break;
                case 33:
                    tData.text = StringTable.getString(983115);
                    break;
                case 34:
                    tData.text = StringTable.getString(983116);
                    break;
                case 35:
                    tData.text = StringTable.getString(983119);
                    break;
                case 36:
                    tData.text = StringTable.getString(983117);
                    break;
                case 37:
                    tData.text = StringTable.getString(983118);
                    break;
                case 38: {
                    BuildingData building = ParkManager.findWingByKey(this.rules[i][1]);
                    tData.text = CommonUtils.replacePlaceholdersThree(StringTable.getString(983073),
                        Math.max(missing, 0) + "", StringTable.getString(building.state), cntText);
                    break;
                }
                case 39: {
                    Path shop = ParkManager.findFloorByKey(this.rules[i][1]);
                    tData.text = CommonUtils.replacePlaceholdersThree(StringTable.getString(983073),
                        Math.max(missing, 0) + "", StringTable.getString(shop.state), cntText);
                    break;
                }
                case 40: {
                    int advisors = this.rules[i][1];
                    if (advisors == -2) {
                        tData.text = StringTable.getString(983096);
                        break;
                    }
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983095),
                        advisors + "", cntText);
                    break;
                }
                case 41:
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983072),
                        Math.max(missing, 0) + "", cntText);
                    break;
                case 42:
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983042),
                        Math.max(missing, 0) + "", cntText);
                    break;
                case 43:
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983045),
                        Math.max(missing, 0) + "", cntText);
                    break;
                case 44:
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983046),
                        Math.max(missing, 0) + "", cntText);
                    break;
                case 45:
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983083),
                        Math.max(missing, 0) + "", cntText);
                    break;
                case 46:
                    tData.text = StringTable.getString(983086);
                    break;
                case 47: {
                    int unitId = this.rules[i][1];
                    if (unitId == -1) {
                        tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983079),
                            Math.max(missing, 0) + "", cntText);
                        break;
                    }
                    Stall unit = ParkManager.findBuildingByKey(unitId);
                    tData.text = CommonUtils.replacePlaceholdersThree(StringTable.getString(983074),
                        Math.max(missing, 0) + "", StringTable.getString(unit.state), cntText);
                    break;
                }
                case 48:
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983106),
                        Math.max(missing, 0) + "", cntText);
                    break;
                case 49:
                    tData.text = StringTable.getString(983107);
                    break;
                case 50:
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983043),
                        Math.max(missing, 0) + "", cntText);
                    break;
                case 51:
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983044),
                        "" + CommonUtils.formatWithSeparators(Math.max(missing, 0)),
                        CommonUtils.formatWithSeparators(target));
                    break;
                case 52:
                    tData.text = CommonUtils.replacePlaceholdersTwo(StringTable.getString(983122),
                        Math.max(missing, 0) + "", cntText);
                    break;
                // Cell 1 from 0 to 6 maps to "A+" down to "C+", and any other value shows "C".
                case 53: {
                    String grade;
                    switch (this.rules[i][1]) {
                        case 0:
                            grade = "A+";
                            break;
                        case 1:
                            grade = "A";
                            break;
                        case 2:
                            grade = "A-";
                            break;
                        case 3:
                            grade = "B+";
                            break;
                        case 4:
                            grade = "B";
                            break;
                        case 5:
                            grade = "B-";
                            break;
                        case 6:
                            grade = "C+";
                            break;
                        default:
                            grade = "C";
                            break;
                    }
                    tData.text = CommonUtils.replaceFirstPlaceholder(StringTable.getString(983041), grade);
                    break;
                }
                default:
                    break;
            }
            entries[right++] = tData;
        }

        return entries;
    }

    /**
     * Counter for type 13, raised when cell 2 equals r or is -1.
     */
    public final void setSlotFlag(int r) {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 13 && (this.rules[i][2] == r || this.rules[i][2] == -1)) {
                ++this.ruleProgress[i];
            }
        }
    }

    /**
     * Type 3 counts when the width filter in cell 2 (-1 any) and the theme filter in cell 4 (0
     * any) pass. Type 1 counts on a sub-object match, and type 42 counts for mode 1 buildings.
     */
    public final void onBuildingEvent(final BuildingData buildingData) {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 3) {
                final int n = this.rules[i][2];
                if (n == -1 || n == buildingData.width) {
                    final int n2 = this.rules[i][4];
                    if (n2 == 0 || n2 == buildingData.theme) {
                        ++this.ruleProgress[i];
                    }
                }
            } else if (this.rules[i][0] == 1 && this.rules[i][1] == buildingData.subObjects) {
                ++this.ruleProgress[i];
            } else if (this.rules[i][0] == 42 && buildingData.mode == 1) {
                ++this.ruleProgress[i];
            }
        }
    }

    /**
     * Object counterpart of onBuildingEvent: type 4 uses the Path width and theme filters, and
     * type 2 a sub-object match.
     */
    public final void onUnitEvent(final Path path) {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 4) {
                final int n = this.rules[i][2];
                if (n == -1 || n == path.width) {
                    final int n2 = this.rules[i][4];
                    if (n2 == 0 || n2 == path.theme) {
                        ++this.ruleProgress[i];
                    }
                }
            }
            if (this.rules[i][0] == 2 && this.rules[i][1] == path.subObjects) {
                ++this.ruleProgress[i];
            }
        }
    }

    public final void onAgentReleased(final Gate gate) {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 11 && this.rules[i][1] == gate.subObjects) {
                --this.ruleProgress[i];
            }
        }
    }

    public final void setRewardPending(final boolean b) {
        this.setFlag(8, b);
    }

    /**
     * Returns true only outside the tutorial, in one of two cases. Either the state is 2 and flag
     * 2 is off, or the state is 0 with a trigger of kind 9 or 10 whose level has been reached,
     * which also makes the quest visible. Example: kind 9, level 5 and saved level 5 in state 0
     * gives true. A running invisible quest only becomes visible and returns false.
     */
    public final boolean tryComplete() {
        boolean b = false;
        if (!TutorialScript.tutorialOn) {
            if (this.state == 2 && !this.isFlagSet(2)) {
                b = true;
            } else if (this.state == 0) {
                switch (this.triggerArgs[0]) {
                    case 9:
                    case 10: {
                        if (Progression.getSavedLevel() >= this.triggerArgs[1]) {
                            if (!this.isFlagSet(4)) {
                                this.setFlag(4, true);
                            }
                            b = true;
                        }
                        break;
                    }
                    default:
                        break;
                }
            } else if (this.state == 1 && !this.isFlagSet(4)) {
                switch (this.triggerArgs[0]) {
                    case 9:
                    case 10: {
                        if (Progression.getSavedLevel() >= this.triggerArgs[1]) {
                            this.setFlag(4, true);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        return b;
    }

    /**
     * Raises flag 16, which makes every rule evaluate as met, only when flag 2 is already set.
     */
    public final void markPending() {
        if (this.isFlagSet(2)) {
            this.setFlags(16);
        }
    }

    /**
     * Adds n to every type 51 counter without clamping, so a negative n lowers progress.
     */
    public final void addCredits(final int n) {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 51) {
                this.ruleProgress[i] += n;
            }
        }
    }

    public final int getFirstRuleType(int i) {
        return this.rules[0][0];
    }

    public final boolean isDone() {
        return this.isFlagSet(2);
    }

    public final void markComplete() {
        this.setState((byte) 3);
    }

    public final boolean isFlagSet(final int n) {
        return (this.flags & n) != 0x0;
    }

    public final int getState() {
        return this.state;
    }

    public final void setFlags(final int n) {
        this.flags |= n;
    }

    /**
     * Each recordEventN raises the counters of rules whose type equals N by one; rules of other
     * types are not touched.
     */
    public final void recordEvent43() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 43) {
                ++this.ruleProgress[i];
            }
        }
    }

    public final void clearFlags(final int n) {
        this.flags &= ~n;
    }

    /**
     * Only the counter path of type 12 reads this value; a live type 12 rule counts built theme
     * slots instead.
     */
    public final void recordEvent12() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 12) {
                ++this.ruleProgress[i];
            }
        }
    }

    public final void recordEvent26() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 26) {
                ++this.ruleProgress[i];
            }
        }
    }

    public final void recordEvent48() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 48) {
                ++this.ruleProgress[i];
            }
        }
    }

    public final void recordEvent27() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 27) {
                ++this.ruleProgress[i];
            }
        }
    }

    public final void recordEvent41() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 41) {
                ++this.ruleProgress[i];
            }
        }
    }

    /**
     * Type 30 is one-shot: counts past 1 keep the rule met, because evaluateRule uses 1 minus the
     * counter.
     */
    public final void recordEvent30() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 30) {
                ++this.ruleProgress[i];
            }
        }
    }

    public final void recordEvent31() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 31) {
                ++this.ruleProgress[i];
            }
        }
    }

    public final void recordEvent36() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 36) {
                ++this.ruleProgress[i];
            }
        }
    }

    public final void recordEvent37() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 37) {
                ++this.ruleProgress[i];
            }
        }
    }

    public final void recordEvent44() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 44) {
                ++this.ruleProgress[i];
            }
        }
    }

    public final void recordEvent34() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 34) {
                ++this.ruleProgress[i];
            }
        }
    }

    public final boolean isVerified() {
        return this.state == 3;
    }

    /**
     * Runs one frame of quest tracking. It returns true only on a frame where a running quest had
     * nothing missing in any rule.
     */
    public final boolean update() {
        boolean doneAll = false;

        timeAccumulator = (int) (timeAccumulator + GameMain.effectiveDelta);

        // An unverified completion falls back to running after ten seconds without confirmation.
        if (state == 2 && timeAccumulator >= 10000 && !DialogQueue.isBusy() && !ActionScheduler.hasJob(sessionKey)) {
            timeAccumulator = 0;
            state = 1;
        }

        // A quest with no rules leaves doneAll true, so it completes on the first frame it runs.
        if (state == 1 || state == 4) {
            boolean changed = false;
            doneAll = true;

            for (int i = 0; i < rules.length; ++i) {
                int a = evaluateRule(i);
                int count;

                // Only counter-backed rules report a value; live rules report 0, so the server
                // only ever receives event counts. Example: a type 3 rule with cell 3 nonzero
                // always reports 0.
                switch (rules[i][0]) {
                    case 1:
                    case 2:
                    case 38:
                    case 39:
                        if (rules[i][3] == 0) {
                            count = ruleProgress[i];
                            break;
                        }
                        count = 0;
                        break;
                    case 3:
                        if (rules[i][3] == 0) {
                            count = ruleProgress[i];
                            break;
                        }
                        count = 0;
                        break;
                    case 4:
                        if (rules[i][3] == 0) {
                            count = ruleProgress[i];
                            break;
                        }
                        count = 0;
                        break;
                    case 5:
                    case 6:
                    case 12:
                    case 13:
                    case 26:
                    case 27:
                    case 30:
                    case 31:
                    case 34:
                    case 36:
                    case 37:
                    case 41:
                    case 43:
                    case 44:
                    case 48:
                    case 49:
                    case 51:
                        count = ruleProgress[i];
                        break;
                    case 11:
                        if (rules[i][3] == 0) {
                            count = ruleProgress[i];
                            break;
                        }
                        count = 0;
                        break;
                    case 18:
                    case 19:
                    case 45:
                        if (rules[i][2] == 0) {
                            count = ruleProgress[i];
                            break;
                        }
                        count = 0;
                        break;
                    case 29:
                        if (pendingInit && !AccountStore.friendsRequested) {
                            pendingInit = false;
                            ruleProgress[i] = (rules[i][1] + AccountStore.countFriendsInGame());
                        }
                        count = ruleProgress[i];
                        break;
                    case 42:
                        if (rules[i][2] == 0) {
                            count = ruleProgress[i];
                            break;
                        }
                        count = 0;
                        break;
                    case 47:
                        if (rules[i][3] == 0) {
                            count = ruleProgress[i];
                            break;
                        }
                        count = 0;
                        break;
                    default:
                        count = 0;
                        break;
                }

                if (ruleValues[i] != count) {
                    ruleValues[i] = count;
                    changed = true;
                }

                if (a > 0) {
                    doneAll = false;
                }
            }

            // An invisible quest goes straight to verified state 3. A visible one goes to
            // unverified state 2 and falls back to 1 after ten seconds unless it is moved to 3
            // first, for example by markComplete or a server load with state 3.
            if (doneAll) {
                if (!isFlagSet(4)) {
                    setState((byte) 3);
                } else {
                    setState((byte) 2);
                }
            }

            // Sends the first three ruleValues as strings, which are zeros past the last rule,
            // queued under "UpdateQuests" with the request set as the result's callback.
            if (changed && questId != -1 && questId != -1) {
                MayhemClient client = ScriptQueue.getSession();
                String id = "" + questId;
                String value1 = "" + ruleValues[0];
                String value2 = "" + ruleValues[1];
                String value3 = "" + ruleValues[2];

                StringResult result = new StringResult();
                QuestUpdateRequest action = new QuestUpdateRequest(client, id, value1, value2, value3);
                result.setCallback(action);
                ScriptQueue.enqueue("UpdateQuests", result, action, true);
            }
        }
        return doneAll;
    }

    /**
     * Returns null when the quest has no name string (iconId -1).
     */
    public final String getIconName() {
        return iconId != -1 ? StringTable.getString(iconId) : null;
    }

    public final int getRuleCount() {
        return this.rules.length;
    }

    public final String getDescription() {
        return describe(true);
    }

    public final boolean isRewardPending() {
        return isFlagSet(8);
    }

    /**
     * Tests completionState, not state, so a quest can be verified by state and still report false
     * here.
     */
    public final boolean isCompleted() {
        return completionState == 1;
    }

    public final boolean isActive() {
        return isFlagSet(4);
    }
}
