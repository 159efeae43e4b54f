/*
 * Tracks one quest objective: a list of numbered rules read from packed int data by load (or a
 * single level rule built by reset), one progress counter per rule, a bitmask of flags and a byte
 * state running from inactive through running to completed. Game events call the on-prefixed hooks
 * and the bump methods to raise counters for event-counted rules. update is called repeatedly and
 * re-evaluates every rule through evaluateRule, which either reads those counters or recounts
 * rides, shops, staff and territories in GameConfig directly. When every rule has nothing
 * remaining the quest moves to a completed state, and whenever the reported progress changes, the
 * values for the first three rules are queued as an UpdateQuests task; applyServerState writes a
 * server record back in. tryActivate decides when an inactive quest starts from its trigger,
 * buildRuleLines turns the rules into localized lines, and the parameter count load gives each
 * rule type must match the indices every other method reads.
 */
package normal.dk.progressivemedia.skeleton.gamemap;

import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameLog;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.LogEntry;
import normal.dk.progressivemedia.skeleton.NullSafeCompare;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.api.EntityRecord;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.api.UpdateQuestJob;
import normal.dk.progressivemedia.skeleton.button.LabelInfo;
import normal.dk.progressivemedia.skeleton.entity.Decoration;
import normal.dk.progressivemedia.skeleton.entity.Fountain;
import normal.dk.progressivemedia.skeleton.entity.RideItem;
import normal.dk.progressivemedia.skeleton.entity.Scenery;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.script.TutorialScript;
import normal.dk.progressivemedia.skeleton.ai.TerritoryBuilding;
import normal.dk.progressivemedia.skeleton.ai.RideBuilding;
import normal.dk.progressivemedia.skeleton.ai.StaffBuilding;
import normal.dk.progressivemedia.skeleton.ai.ShopBuilding;
import normal.dk.progressivemedia.skeleton.ai.FlowLevel;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.d.cache.ParkManager;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.dialog.AdvisorHireScreen;
import normal.dk.progressivemedia.skeleton.dialog.ButtonMenuScreen;
import normal.dk.progressivemedia.skeleton.dialog.QuestListScreen;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.script.ScriptQueue;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

/**
 * Rules are stored as rules[i][0] = rule type followed by that type's parameters, and
 * progressCounts[i] and lastProgress[i] belong to rule i. After load or reset, slots 0 to 2 of
 * both progress arrays exist even for quests with fewer rules, so the three progress values
 * exchanged with the server can always be read and written.
 */
public final class QuestObjective {

    /**
     * Display names indexed by the state byte 0 to 4, in the same order as the STATE_ constants;
     * applyServerState indexes it with a record's kind for its log line.
     */
    public static String[] stateNames = new String[]{"STATE_INACTIVE", "STATE_RUNNING", "STATE_COMPLETE_UNVERIFIED", "STATE_COMPLETE_VERIFIED", "STATE_RUNNING_FORCE_VISIBLE"};
    /**
     * Identifier used when talking to the server; update queues progress reports only when it is
     * not -1, and copyFrom leaves it unchanged.
     */
    public int serverId;
    /**
     * Stays -1 until load or reset assigns it; isPending treats exactly 1 as pending, so -1 and 0
     * both read as not pending.
     */
    public int completion = -1;
    /**
     * String table id of the title; reset sets it to -1, which makes getTitle return null and
     * makes type-25 lines that refer to such a quest use their fallback text.
     */
    public int questId;
    /**
     * targetCount, rewardValue and bonusValue are read from data by load and copied by copyFrom;
     * no other method of this class reads them.
     */
    public int targetCount;
    public int rewardValue;
    public int bonusValue;
    /**
     * Accumulates GameMain.frameDelta while a type-53 rule's condition holds; set back to 0 by
     * load, reset and whenever that condition fails.
     */
    public int timer;
    public int extraValue;
    public int iconId;
    public int locationId;
    public int category;
    /**
     * Bitmask of the FLAG_ constants, changed through setFlag, addFlags and clearFlags, and
     * replaced wholesale by load, reset and copyFrom.
     */
    public int flags;
    public int regionId;
    /**
     * update looks this id up in ScriptQueue: while a queued script carries it, an unverified
     * completion is not returned to RUNNING.
     */
    public int groupId;
    /**
     * One of the STATE_ bytes. Most changes go through setState, but update's timeout back to
     * RUNNING and copyFrom assign it directly, so those changes do not set FLAG_STATE_UPDATE or
     * refresh the menu.
     */
    private byte state;
    /**
     * Sum of GameMain.activeDelta since the last setState or timeout; update uses it to keep an
     * unverified completion waiting for at least 10000 before checking the rules again.
     */
    private int elapsed;
    /**
     * Event-driven counters, one per rule, raised by the hooks and bump methods and overwritten by
     * applyServerState. For type-29 rules the slot instead holds the friend total to reach, not a
     * count already done.
     */
    public int[] progressCounts;
    /**
     * While true and StoreManager.friendsRequested is false, the first evaluation or display of a
     * type-29 rule reseeds its stored total from the current friend count and clears this;
     * applyServerState clears it so a value from the server is not reseeded.
     */
    private boolean initialRound = true;
    /**
     * Jagged array: each inner array has the length load assigns for its type, and every reader
     * indexes within that length.
     */
    private int[][] rules;
    /**
     * Holds [trigger type], or [type, level] for TRIGGER_LEVEL_AT_LEAST and TRIGGER_LEVEL_EQUAL;
     * tryActivate reads index 1 only for those two types.
     */
    private int[] triggerRule;
    /**
     * Progress values last reported to the server; update compares each rule's current counter
     * with its slot to decide whether to send, and slots 0 to 2 are the values sent.
     */
    public int[] lastProgress;
    /**
     * Trigger types that carry a level in load's data and make tryActivate compare
     * GameProgress.getLastLevel() against that level.
     */
    private static final int TRIGGER_LEVEL_AT_LEAST = 9;
    private static final int TRIGGER_LEVEL_EQUAL = 10;
    /**
     * update evaluates rules only in RUNNING and RUNNING_FORCE_VISIBLE; meeting them moves a
     * visible quest to COMPLETE_UNVERIFIED and an invisible one straight to COMPLETE_VERIFIED.
     */
    private static final byte STATE_INACTIVE = 0;
    private static final byte STATE_RUNNING = 1;
    private static final byte STATE_COMPLETE_UNVERIFIED = 2;
    private static final byte STATE_COMPLETE_VERIFIED = 3;
    private static final byte STATE_RUNNING_FORCE_VISIBLE = 4;
    /**
     * VISIBLE decides whether completion needs the unverified step and how describe names the
     * quest; ACTIVE is only read in this class; READY makes every rule count as met; STATE_UPDATE
     * is set by setState and cleared at the end of applyServerState; IS_DYNAMIC backs
     * setAvailable; REPEATABLE comes from load.
     */
    private static final int FLAG_NONE = 0;
    private static final int FLAG_VISIBLE = 4;
    private static final int FLAG_IS_DYNAMIC = 8;
    private static final int FLAG_ACTIVE = 2;
    private static final int FLAG_STATE_UPDATE = 64;
    private static final int FLAG_READY = 16;
    private static final int FLAG_REPEATABLE = 256;

    /**
     * Only the server id is set here; rules and the progress arrays stay null until load or reset
     * runs, so every rule method must wait for one of them.
     */
    public QuestObjective(int serverId) {
        this.serverId = serverId;
    }

    /**
     * Joins the lines from buildRuleLines(true, false) with newlines. Because bHighlight is true
     * there, each line shows the rule's target rather than live progress, and type-23 rules are
     * left out. Example: two rules give their two texts separated by one newline, with nothing
     * trailing.
     */
    private String describeRules(boolean bPlain, boolean expanded, boolean includeDesc) {
        LabelInfo[] btTexts = this.buildRuleLines(true, false);
        String s = "";
        boolean first = true;
        int label = 0;

        while (label < btTexts.length) {
            boolean isHeader = btTexts[label].highlighted;
            // The separator goes before every line except the first, so the result never ends with
            // a newline.
            if (!first) {
                s = s + "\n";
            }

            s = s + btTexts[label].text;
            ++label;
            first = false;
        }

        return s;
    }

    // Returns how much of the rule is still missing; zero or less means the rule is fulfilled.
    private int evaluateRule(int ruleIndex) {
        // The type sits at index 0; each case reads its parameters at the positions load allotted
        // for that type, so a case reading beyond that length would throw.
        int ruleType = this.rules[ruleIndex][0];
        int remaining;
        // markReady sets FLAG_READY, which makes every rule report nothing remaining whatever its
        // type, so the next update in a running state completes the quest.
        if (this.hasFlag(FLAG_READY)) {
            remaining = 0;
        } else {
            // This switch has side effects: type 29 may reseed progressCounts and clear
            // initialRound, and type 53 advances or resets timer. Every evaluation therefore
            // counts, including the ones buildRuleLines makes only for display.
            switch (ruleType) {
                case 1:
                case 38: {
                    int typeCode = this.rules[ruleIndex][1];
                    int required = this.rules[ruleIndex][2];
                    // Layout is [1] type code, [2] required count, [3] live flag. When live is
                    // nonzero the rides in GameConfig are recounted on each call; type 1 counts
                    // only rides with getState() of at least 4, type 38 counts rides in any state.
                    // Example: required 3, live 1 and two matching rides in state 4 or more give 1
                    // remaining.
                    if (this.rules[ruleIndex][3] != 0) {
                        int minStatus = this.rules[ruleIndex][0] == 38 ? 0 : 4;
                        int found = 0;
                        // During the tutorial the live count stays at zero, so the full
                        // requirement remains.
                        if (!TutorialScript.tutorialActive) {
                            for (int k = 0; k < GameConfig.getRideCount(); k++) {
                                RideBuilding ride = GameConfig.getRide(k);
                                found = ((RideItem) ride.config).typeCode == typeCode && ride.getState() >= minStatus
                                        ? found + 1 : found;
                            }
                        }
                        remaining = required - found;
                        break;
                    }
                    // With live 0 the count comes from progressCounts, raised by
                    // onFirstKindUpdated for type 1 and by onFirstKindAdded for type 38.
                    remaining = required - this.progressCounts[ruleIndex];
                    break;
                }
                case 2:
                case 39: {
                    int typeCode = this.rules[ruleIndex][1];
                    int required = this.rules[ruleIndex][2];
                    // Shop counterpart of types 1 and 38, reading the Fountain config of each
                    // shop; with live 0 the counter is raised by onSecondKindUpdated for type 2
                    // and onSecondKindAdded for type 39.
                    if (this.rules[ruleIndex][3] != 0) {
                        int minStatus = this.rules[ruleIndex][0] == 39 ? 0 : 4;
                        int found = 0;
                        if (!TutorialScript.tutorialActive) {
                            for (int k = 0; k < GameConfig.getShopCount(); k++) {
                                ShopBuilding shop = GameConfig.getShop(k);
                                found = ((Fountain) shop.config).typeCode == typeCode && shop.getState() >= minStatus
                                        ? found + 1 : found;
                            }
                        }
                        remaining = required - found;
                        break;
                    }
                    remaining = required - this.progressCounts[ruleIndex];
                    break;
                }
                case 3: {
                    // Layout is [1] required, [2] scale (-1 for any), [3] live flag, [4] type
                    // flags (0 for any). Live with scale -1 counts every ride regardless of state
                    // or flags; otherwise a ride counts when its scale matches, its state is at
                    // least 4 and its flags match. Example: required 5, scale -1 and 3 rides leave
                    // 2.
                    remaining = this.rules[ruleIndex][1];
                    int scale = this.rules[ruleIndex][2];
                    int live = this.rules[ruleIndex][3];
                    int typeFlags = this.rules[ruleIndex][4];
                    if (live != 0) {
                        // In the tutorial a live rule keeps remaining at the full requirement.
                        if (!TutorialScript.tutorialActive) {
                            if (scale == -1) {
                                remaining -= GameConfig.getRideCount();
                                break;
                            }
                            int found = 0;
                            for (int k = 0; k < GameConfig.getRideCount(); k++) {
                                RideBuilding ride = GameConfig.getRide(k);
                                RideItem item = (RideItem) ride.config;
                                found = item.scale == scale && ride.getState() >= 4 && (typeFlags == 0 || typeFlags == item.flags)
                                        ? found + 1 : found;
                            }
                            remaining -= found;
                        }
                        break;
                    }
                    // With live 0 the counter comes from onFirstKindUpdated, which raises it only
                    // for rides whose scale and flags match.
                    remaining = this.rules[ruleIndex][1] - this.progressCounts[ruleIndex];
                    break;
                }
                case 4: {
                    // Shop counterpart of type 3 with the same parameter layout; with live 0 the
                    // counter comes from onSecondKindUpdated.
                    remaining = this.rules[ruleIndex][1];
                    int scale = this.rules[ruleIndex][2];
                    int live = this.rules[ruleIndex][3];
                    int typeFlags = this.rules[ruleIndex][4];
                    if (live != 0) {
                        if (!TutorialScript.tutorialActive) {
                            if (scale == -1) {
                                remaining -= GameConfig.getShopCount();
                                break;
                            }
                            int found = 0;
                            for (int k = 0; k < GameConfig.getShopCount(); k++) {
                                ShopBuilding shop = GameConfig.getShop(k);
                                Fountain item = (Fountain) shop.config;
                                found = item.scale == scale && shop.getState() >= 4 && (typeFlags == 0 || typeFlags == item.flags)
                                        ? found + 1 : found;
                            }
                            remaining -= found;
                        }
                        break;
                    }
                    remaining = this.rules[ruleIndex][1] - this.progressCounts[ruleIndex];
                    break;
                }
                case 5:
                case 6:
                case 12: {
                    // Layout is [1] required, [2] live flag. The tutorial check comes before the
                    // live check, so during the tutorial even an event-counted rule reports its
                    // full requirement.
                    remaining = this.rules[ruleIndex][1];
                    int live = this.rules[ruleIndex][2];
                    if (TutorialScript.tutorialActive) {
                        break;
                    }
                    if (live == 0) {
                        remaining -= this.progressCounts[ruleIndex];
                        break;
                    }
                    // Type 5 counts rides and type 6 shops with getStage() above 0; type 12 counts
                    // alive theme slots minus one, so a single alive slot counts as zero found.
                    // Example: required 2 and three alive slots give found 2 and nothing
                    // remaining.
                    int found = 0;
                    switch (ruleType) {
                        case 5:
                            for (int k = 0; k < GameConfig.getRideCount(); k++) {
                                if (GameConfig.getRide(k).getStage() > 0) {
                                    found++;
                                }
                            }
                            break;
                        case 6:
                            for (int k = 0; k < GameConfig.getShopCount(); k++) {
                                if (GameConfig.getShop(k).getStage() > 0) {
                                    found++;
                                }
                            }
                            break;
                        case 12:
                            for (int k = 0; k < GameMap.themeSlots.length; k++) {
                                if (GameMap.themeSlots[k].isAlive()) {
                                    found++;
                                }
                            }
                            found--;
                            break;
                        default:
                            break;
                    }
                    remaining -= found;
                    break;
                }
                case 7:
                    if (!TutorialScript.tutorialActive) {
                        // Required amount minus GameProgress.getCash(false); any cash at or above
                        // the requirement yields zero or less.
                        remaining = this.rules[ruleIndex][1] - GameProgress.getCash(false);
                        break;
                    }
                    remaining = this.rules[ruleIndex][1];
                    break;
                case 8:
                    if (!TutorialScript.tutorialActive) {
                        // [1] is the low and [2] the high percent, both inclusive. The larger of
                        // StoreDefaults.lastMayhemState and pendingState is taken as a share of
                        // their sum; when the larger is 0 the share is fixed at one half, so two
                        // zero values give 50 percent instead of a division by zero. Example: 30
                        // and 10 give 30/40, 75 percent, which meets a 60 to 80 rule.
                        int lowPercent = this.rules[ruleIndex][1];
                        int highPercent = this.rules[ruleIndex][2];
                        int max = Math.max(StoreDefaults.lastMayhemState, StoreDefaults.pendingState);
                        float share;
                        if (max == 0) {
                            share = 0.5F;
                        } else {
                            share = (float) max / (StoreDefaults.lastMayhemState + StoreDefaults.pendingState);
                        }
                        float percent = share * 100.0F;
                        // The negated comparisons accept a percent exactly equal to either bound;
                        // this rule is a yes/no check, so remaining is only ever 0 or 1.
                        if (!(lowPercent > percent) && !(highPercent < percent)) {
                            remaining = 0;
                            break;
                        }
                        remaining = 1;
                        break;
                    }
                    remaining = 1;
                    break;
                case 9:
                case 10:
                    if (!TutorialScript.tutorialActive) {
                        // Required level minus GameProgress.getLastLevel(); types 9 and 10 are
                        // evaluated identically here, and reset builds its single rule as type 10.
                        remaining = this.rules[ruleIndex][1] - GameProgress.getLastLevel();
                        break;
                    }
                    remaining = this.rules[ruleIndex][1];
                    break;
                case 11: {
                    // Layout is [1] type code, [2] required, [3] live flag. Live counts
                    // territories whose Decoration config has the type code, with no state check;
                    // live 0 reads the counter kept by onFourthKindAdded and onFourthKindRemoved,
                    // which can fall as well as rise.
                    int typeCode = this.rules[ruleIndex][1];
                    int required = this.rules[ruleIndex][2];
                    if (this.rules[ruleIndex][3] != 0) {
                        int found;
                        if (!TutorialScript.tutorialActive) {
                            found = 0;
                            for (int k = 0; k < GameConfig.territoryCount(); k++) {
                                found = ((Decoration) GameConfig.getTerritory(k).config).typeCode == typeCode ? found + 1 : found;
                            }
                        } else {
                            found = 0;
                        }
                        remaining = required - found;
                        break;
                    }
                    remaining = required - this.progressCounts[ruleIndex];
                    break;
                }
                case 13:
                    remaining = this.rules[ruleIndex][1] - this.progressCounts[ruleIndex];
                    break;
                case 14: {
                    // Layout is [1] required, [2] minimum stage (-1 for any), [3] scale (-1 for
                    // any). Rides are counted once per item index, so two rides of the same item
                    // count as one, and each also needs getState() of at least 4. The seen array
                    // has 100 entries, so item indices must stay below 100.
                    int required = this.rules[ruleIndex][1];
                    int found;
                    if (!TutorialScript.tutorialActive) {
                        boolean[] seen = new boolean[100];
                        found = 0;
                        for (int k = 0; k < GameConfig.getRideCount(); k++) {
                            RideBuilding ride = GameConfig.getRide(k);
                            RideItem item = (RideItem) ride.config;
                            if (!seen[ride.getItemIndex()] && (this.rules[ruleIndex][2] == -1 || ride.getStage() >= this.rules[ruleIndex][2])
                                    && (this.rules[ruleIndex][3] == -1 || item.scale == this.rules[ruleIndex][3]) && ride.getState() >= 4) {
                                seen[ride.getItemIndex()] = true;
                                found++;
                            }
                        }
                    } else {
                        found = 0;
                    }
                    remaining = required - found;
                    break;
                }
                case 15: {
                    // Shop counterpart of type 14 with the same layout and the same
                    // one-per-item-index rule.
                    int required = this.rules[ruleIndex][1];
                    int found;
                    if (!TutorialScript.tutorialActive) {
                        boolean[] seen = new boolean[100];
                        found = 0;
                        for (int k = 0; k < GameConfig.getShopCount(); k++) {
                            ShopBuilding shop = GameConfig.getShop(k);
                            Fountain item = (Fountain) shop.config;
                            if (!seen[shop.getItemIndex()] && (this.rules[ruleIndex][2] == -1 || shop.getStage() >= this.rules[ruleIndex][2])
                                    && (this.rules[ruleIndex][3] == -1 || item.scale == this.rules[ruleIndex][3]) && shop.getState() >= 4) {
                                seen[shop.getItemIndex()] = true;
                                found++;
                            }
                        }
                    } else {
                        found = 0;
                    }
                    remaining = required - found;
                    break;
                }
                case 16: {
                    // Counts built territories with distinct queueId values, each recorded as a
                    // bit in seen; [1] is the required count, and nothing is found during the
                    // tutorial.
                    int required = this.rules[ruleIndex][1];
                    int found = 0;
                    if (!TutorialScript.tutorialActive) {
                        long seen = 0L;
                        for (int k = 0; k < GameConfig.territoryCount(); k++) {
                            TerritoryBuilding decoration = GameConfig.getTerritory(k);
                            if ((1 << decoration.queueId & seen) == 0L && decoration.isBuilt()) {
                                seen |= (long) (1 << decoration.queueId);
                                found++;
                            }
                        }
                    }
                    remaining = required - found;
                    break;
                }
                case 17:
                    // Friends are subtracted only while StoreManager.getAccountState() returns 4;
                    // in any other account state the full requirement remains.
                    remaining = this.rules[ruleIndex][1];
                    if (StoreManager.getAccountState() == 4) {
                        remaining -= StoreManager.countAppFriends();
                    }
                    break;
                case 18: {
                    // Layout is [1] required, [2] live flag, [3] scale (-1 for any), [4] type
                    // flags (0 for any). Live counts rides whose getStage() is exactly 3 with
                    // matching scale and flags, with no state check; live 0 reads the counter
                    // onRideUnitChanged raises under the same conditions. Unlike types 5 and 6,
                    // the live 0 path also runs during the tutorial.
                    remaining = this.rules[ruleIndex][1];
                    int live = this.rules[ruleIndex][2];
                    int typeFlags = this.rules[ruleIndex][4];
                    if (live == 0) {
                        remaining -= this.progressCounts[ruleIndex];
                        break;
                    }
                    if (!TutorialScript.tutorialActive) {
                        int found = 0;
                        for (int k = 0; k < GameConfig.getRideCount(); k++) {
                            RideBuilding ride = GameConfig.getRide(k);
                            RideItem item = (RideItem) ride.config;
                            if (ride.getStage() == 3 && (this.rules[ruleIndex][3] == -1 || item.scale == this.rules[ruleIndex][3])
                                    && (typeFlags == 0 || typeFlags == item.flags)) {
                                found++;
                            }
                        }
                        remaining -= found;
                    }
                    break;
                }
                case 19: {
                    // Shop counterpart of type 18 with the same layout; with live 0 the counter
                    // comes from onOtherUnitChanged.
                    remaining = this.rules[ruleIndex][1];
                    int live = this.rules[ruleIndex][2];
                    int typeFlags = this.rules[ruleIndex][4];
                    if (live == 0) {
                        remaining -= this.progressCounts[ruleIndex];
                        break;
                    }
                    if (!TutorialScript.tutorialActive) {
                        int found = 0;
                        for (int k = 0; k < GameConfig.getShopCount(); k++) {
                            ShopBuilding shop = GameConfig.getShop(k);
                            Fountain item = (Fountain) shop.config;
                            if (shop.getStage() == 3 && (this.rules[ruleIndex][3] == -1 || item.scale == this.rules[ruleIndex][3])
                                    && (typeFlags == 0 || typeFlags == item.flags)) {
                                found++;
                            }
                        }
                        remaining -= found;
                    }
                    break;
                }
                case 20:
                    if (!TutorialScript.tutorialActive) {
                        // [1] is a zone from 1 to 5, mapped to index 0 to 4 of GameMap.parkOffice,
                        // and [2] a grade, -1 for any. The rule is met when that zone is connected
                        // and, if a grade is given, its getSegmentState equals it.
                        int zone = this.rules[ruleIndex][1];
                        int grade = this.rules[ruleIndex][2];
                        FlowLevel zones = GameMap.parkOffice;
                        int zoneIndex = -1;
                        switch (zone) {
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
                        if (zones.isConnected(zoneIndex) && (grade == -1 || grade == zones.getSegmentState(zoneIndex))) {
                            remaining = 0;
                            break;
                        }
                        remaining = 1;
                        break;
                    }
                    remaining = 1;
                    break;
                case 21:
                    if (!TutorialScript.tutorialActive) {
                        // [1] is a one-based advisor slot, so slot 1 checks isSlotActive(0).
                        if (AdvisorHireScreen.isSlotActive(this.rules[ruleIndex][1] - 1)) {
                            remaining = 0;
                            break;
                        }
                        remaining = 1;
                        break;
                    }
                    remaining = 1;
                    break;
                case 22:
                    if (!TutorialScript.tutorialActive) {
                        // Met when AdvisorHireScreen reports group [1] complete, never during the
                        // tutorial.
                        if (AdvisorHireScreen.isGroupComplete(this.rules[ruleIndex][1])) {
                            remaining = 0;
                            break;
                        }
                        remaining = 1;
                        break;
                    }
                    remaining = 1;
                    break;
                case 23:
                    if (!TutorialScript.tutorialActive) {
                        int zone = this.rules[ruleIndex][1];
                        // [1] is a one-based zone passed zero-based to isSegmentReady;
                        // buildRuleLines hides this type unless expanded lines are requested.
                        if (GameMap.parkOffice.isSegmentReady(zone - 1)) {
                            remaining = 0;
                            break;
                        }
                        remaining = 1;
                        break;
                    }
                    remaining = 1;
                    break;
                case 24:
                    if (!TutorialScript.tutorialActive) {
                        // All five zones must be connected. With grade -1 that alone meets the
                        // rule; otherwise remaining is the number of zones whose segment state
                        // differs from the grade. Example: grade 2 with states 2, 2, 1, 2, 3
                        // leaves 2 remaining.
                        int grade = this.rules[ruleIndex][1];
                        FlowLevel zones = GameMap.parkOffice;
                        if (zones.isConnected(0) && zones.isConnected(1) && zones.isConnected(2) && zones.isConnected(3) && zones.isConnected(4)) {
                            if (grade == -1) {
                                remaining = 0;
                                break;
                            }
                            remaining = 0;
                            for (int k = 0; k < 5; k++) {
                                if (zones.getSegmentState(k) != grade) {
                                    remaining++;
                                }
                            }
                            break;
                        }
                        remaining = 1;
                        break;
                    }
                    remaining = 1;
                    break;
                case 25: {
                    // Depends on another quest found by id through QuestManager: met when that
                    // quest is COMPLETE_VERIFIED, and also when no quest with that id is found.
                    QuestObjective quest = QuestManager.findQuestById(this.rules[ruleIndex][1]);
                    if (quest != null && quest.state != STATE_COMPLETE_VERIFIED) {
                        remaining = 1;
                        break;
                    }
                    remaining = 0;
                    break;
                }
                case 26:
                case 27:
                case 31:
                case 43:
                case 44:
                case 48:
                case 51:
                    // Purely event-counted: [1] minus the counter raised by the matching bump
                    // method, or by addProgress for type 51; the tutorial does not affect these.
                    remaining = this.rules[ruleIndex][1] - this.progressCounts[ruleIndex];
                    break;
                case 28: {
                    // Counts theme slots that report isFullyBuilt; nothing is found during the
                    // tutorial.
                    int required = this.rules[ruleIndex][1];
                    int found = 0;
                    if (!TutorialScript.tutorialActive) {
                        for (int k = 0; k < GameMap.themeSlots.length; k++) {
                            if (GameMap.themeSlots[k].isFullyBuilt()) {
                                found++;
                            }
                        }
                    }
                    remaining = required - found;
                    break;
                }
                case 29:
                    // The stored slot is the friend total to reach. On the first evaluation with
                    // no friend request flagged, it becomes [1] plus the current number of app
                    // friends. Example: [1] of 3 with 5 friends stores 8, and once 7 friends are
                    // counted, 1 remains. Friends are subtracted only while the account state is
                    // 4.
                    if (this.initialRound && !StoreManager.friendsRequested) {
                        this.initialRound = false;
                        this.progressCounts[ruleIndex] = this.rules[ruleIndex][1] + StoreManager.countAppFriends();
                    }
                    remaining = this.progressCounts[ruleIndex];
                    if (StoreManager.getAccountState() == 4) {
                        remaining -= StoreManager.countAppFriends();
                    }
                    break;
                case 30:
                case 34:
                case 36:
                case 37:
                    // Single-step rules: met once the matching bump method has raised the counter
                    // to 1.
                    remaining = 1 - this.progressCounts[ruleIndex];
                    break;
                case 32:
                case 33:
                    // Types 32 and 33 can only be met through FLAG_READY.
                    remaining = 1;
                    break;
                case 35:
                    // Type 35 is met the first time it is evaluated.
                    remaining = 0;
                    break;
                case 40:
                    // [1] is the number of advisors to hire; -2 means the requirement is
                    // AdvisorHireScreen.getMinLevel(). Hired advisors are subtracted only outside
                    // the tutorial.
                    remaining = this.rules[ruleIndex][1];
                    if (remaining == -2) {
                        remaining = AdvisorHireScreen.getMinLevel();
                    }
                    if (!TutorialScript.tutorialActive) {
                        remaining -= AdvisorHireScreen.countHired(false);
                    }
                    break;
                case 41:
                    remaining = this.rules[ruleIndex][1] - this.progressCounts[ruleIndex];
                    break;
                case 42: {
                    // Layout is [1] required, [2] live flag. Live counts rides whose
                    // RideItem.rideKind is 1 and whose state is at least 4; live 0 uses the
                    // counter onFirstKindUpdated raises for such rides.
                    int required = this.rules[ruleIndex][1];
                    if (this.rules[ruleIndex][2] != 0) {
                        int found;
                        if (!TutorialScript.tutorialActive) {
                            found = 0;
                            for (int k = 0; k < GameConfig.getRideCount(); k++) {
                                RideBuilding ride = GameConfig.getRide(k);
                                if (((RideItem) ride.config).rideKind == 1 && ride.getState() >= 4) {
                                    found++;
                                }
                            }
                        } else {
                            found = 0;
                        }
                        remaining = required - found;
                        break;
                    }
                    remaining = required - this.progressCounts[ruleIndex];
                    break;
                }
                case 45:
                    // Layout is [1] required, [2] live flag. Live counts rideKind 1 rides at stage
                    // exactly 3; the live 0 path, fed by onRideUnitChanged, also runs during the
                    // tutorial.
                    remaining = this.rules[ruleIndex][1];
                    if (this.rules[ruleIndex][2] == 0) {
                        remaining -= this.progressCounts[ruleIndex];
                        break;
                    }
                    if (!TutorialScript.tutorialActive) {
                        int found = 0;
                        for (int k = 0; k < GameConfig.getRideCount(); k++) {
                            RideBuilding ride = GameConfig.getRide(k);
                            found = ((RideItem) ride.config).rideKind == 1 && ride.getStage() == 3 ? found + 1 : found;
                        }
                        remaining -= found;
                    }
                    break;
                case 46:
                    // Met when the theme slot GameMap returns for id [1] reports isAlive; the
                    // tutorial does not affect it.
                    if (GameMap.getThemeSlotById(this.rules[ruleIndex][1]).isAlive()) {
                        remaining = 0;
                        break;
                    }
                    remaining = 1;
                    break;
                case 47: {
                    // Layout is [1] type code (-1 for any), [2] required, [3] live flag. Live with
                    // -1 counts all staff regardless of state; otherwise staff with that type code
                    // and a state of at least 4. Live 0 uses the counter raised by
                    // onThirdKindAdded.
                    int typeCode = this.rules[ruleIndex][1];
                    remaining = this.rules[ruleIndex][2];
                    if (this.rules[ruleIndex][3] != 0) {
                        if (!TutorialScript.tutorialActive) {
                            if (typeCode == -1) {
                                remaining -= GameConfig.staffCount();
                                break;
                            }
                            int found = 0;
                            for (int k = 0; k < GameConfig.staffCount(); k++) {
                                StaffBuilding scenery = GameConfig.getStaff(k);
                                if (((Scenery) scenery.config).typeCode == typeCode && scenery.getState() >= 4) {
                                    found++;
                                }
                            }
                            remaining -= found;
                        }
                        break;
                    }
                    remaining = this.rules[ruleIndex][2] - this.progressCounts[ruleIndex];
                    break;
                }
                case 49:
                    // Met when PMiPSP.hasLikedThemePark returns true; no rule parameter is read.
                    if (PMiPSP.hasLikedThemePark(30000)) {
                        remaining = 0;
                        break;
                    }
                    remaining = 1;
                    break;
                case 50:
                    // Reads daysInARow from the GameConfig class in the skeleton package, not the
                    // flow.GameConfig imported above, hence the fully qualified name.
                    remaining = this.rules[ruleIndex][1] - normal.dk.progressivemedia.skeleton.GameConfig.daysInARow;
                    break;
                case 52: {
                    // Counts rides whose getState() is exactly 15; nothing is found during the
                    // tutorial.
                    int required = this.rules[ruleIndex][1];
                    int found = 0;
                    if (!TutorialScript.tutorialActive) {
                        for (int k = 0; k < GameConfig.getRideCount(); k++) {
                            if (GameConfig.getRide(k).getState() == 15) {
                                found++;
                            }
                        }
                    }
                    remaining = required - found;
                    break;
                }
                case 53:
                    // Met only after GameProgress.ratingIndex has stayed below [1] long enough:
                    // each evaluation while it is below adds GameMain.frameDelta to timer, the
                    // rule is met once timer exceeds 10000, and any evaluation at or above [1]
                    // resets timer. Example: with a frameDelta of 50, timer reaches 10050 after
                    // 201 evaluations, so the 202nd returns 0.
                    if (GameProgress.ratingIndex < this.rules[ruleIndex][1]) {
                        if (this.timer > 10000) {
                            remaining = 0;
                            break;
                        }
                        this.timer = (int) (this.timer + GameMain.frameDelta);
                        remaining = 1;
                        break;
                    }
                    this.timer = 0;
                    remaining = 1;
                    break;
                default:
                    // Unknown types report 9, so they are met only through FLAG_READY;
                    // buildRuleLines shows the same 9 as their target.
                    remaining = 9;
                    break;
            }
        }
        return remaining;
    }

    // Rule type 23 is not listed in the rule texts unless all rules are requested.
    private static boolean isDisplayedType(int ruleType) {
        return ruleType != 23;
    }

    public final boolean isRepeatable() {
        return this.hasFlag(FLAG_REPEATABLE);
    }

    /**
     * Visible and not pending, where pending means completion equals 1.
     */
    public final boolean isVisibleIncomplete() {
        return this.hasFlag(FLAG_VISIBLE) && !this.isPending();
    }

    public final boolean matchesCurrentTarget() {
        // True for any quest whose first rule is not type 10. For a type-10 first rule, such as
        // the one reset builds, it is true only when GameProgress.getLevel() equals that rule's
        // level and the tutorial is off; && binds tighter than ||, so the tutorial check applies
        // only in that case.
        return this.rules[0][0] != 10 || GameProgress.getLevel() == this.rules[0][1] && !TutorialScript.tutorialActive;
    }

    // Reads the quest definition from the packed data and returns the offset after it.
    public final int load(int[] data, int offset) {
        // Data order: category, questId, iconId, locationId, groupId, regionId, rule count, then
        // each rule as its type followed by its parameters, then the trigger type (plus a level
        // for types 9 and 10), extraValue, visible, repeatable, targetCount, rewardValue,
        // bonusValue and completion.
        boolean repeatable = true;
        int index = offset;
        this.category = data[index];
        ++index;
        this.questId = data[index];
        ++index;
        this.iconId = data[index];
        ++index;
        this.locationId = data[index];
        ++index;
        this.groupId = data[index];
        ++index;
        this.regionId = data[index];
        ++index;
        int count = data[index];
        this.rules = new int[count][];
        // Both progress arrays get at least three slots even for fewer rules, because update and
        // applyServerState use indices 0 to 2 for the server's three progress values.
        this.progressCounts = new int[Math.max(count, 3)];
        this.lastProgress = new int[Math.max(count, 3)];
        // Loading resets the state and every flag, so a reloaded quest starts inactive and
        // invisible until the visible value further on is read.
        this.state = STATE_INACTIVE;
        this.flags = FLAG_NONE;
        int ruleIndex = 0;
        ++index;

        while (ruleIndex < count) {
            int ruleType = data[index];
            ++index;
            // The array length chosen per type fixes how many parameters follow in data and which
            // indices other methods may read: 4 here, 5 for types 3, 4, 18 and 19, 3 for the next
            // group, 1 for the types without parameters and 2 for every other type. A new rule
            // type needs a length here that matches what evaluateRule, buildRuleLines and update
            // read.
            switch (ruleType) {
                case 1:
                case 2:
                case 11:
                case 14:
                case 15:
                case 38:
                case 39:
                case 47:
                    this.rules[ruleIndex] = new int[4];
                    break;
                case 3:
                case 4:
                case 18:
                case 19:
                    this.rules[ruleIndex] = new int[5];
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
                    this.rules[ruleIndex] = new int[3];
                    break;
                case 30:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 49:
                    this.rules[ruleIndex] = new int[1];
                    break;
                default:
                    this.rules[ruleIndex] = new int[2];
                    break;
            }

            // Each counter restarts at zero; lastProgress keeps the zeros of its new array.
            this.progressCounts[ruleIndex] = 0;
            this.rules[ruleIndex][0] = ruleType;

            for (int ruleOffset = 1; ruleOffset < this.rules[ruleIndex].length; ++ruleOffset) {
                this.rules[ruleIndex][ruleOffset] = data[index];
                ++index;
            }

            // A type-29 rule starts with the friend total to reach, [1] plus the current friend
            // count. When a friend request is flagged, initialRound stays true, so the first
            // evaluation after that flag clears reseeds the total.
            if (ruleType == 29) {
                int friendCount = StoreManager.countAppFriends();
                if (StoreManager.friendsRequested) {
                    this.initialRound = true;
                }

                this.progressCounts[ruleIndex] = friendCount + this.rules[ruleIndex][1];
            }

            ++ruleIndex;
        }

        // Only trigger types 9 and 10 consume a second value. Every other trigger, including 3, is
        // stored alone and never lets tryActivate start the quest from STATE_INACTIVE.
        int trigger = data[index];
        ++index;
        switch (trigger) {
            case 3:
            default:
                this.triggerRule = new int[1];
                this.triggerRule[0] = trigger;
                break;
            case TRIGGER_LEVEL_AT_LEAST:
            case TRIGGER_LEVEL_EQUAL:
                this.triggerRule = new int[2];
                this.triggerRule[0] = trigger;
                this.triggerRule[1] = data[index];
                ++index;
                break;
        }

        this.extraValue = data[index];
        ++index;
        // For both flags a stored value of 1 sets the flag and any other value clears it.
        this.setFlag(FLAG_VISIBLE, data[index] == 1);
        ++index;
        this.setFlag(FLAG_REPEATABLE, data[index] != 1 ? false : repeatable);
        ++index;
        this.targetCount = data[index];
        ++index;
        this.rewardValue = data[index];
        ++index;
        this.bonusValue = data[index];
        ++index;
        // completion is the last value read; timer starts at zero for any type-53 rule.
        this.completion = data[index];
        this.timer = 0;
        this.hasFlag(FLAG_VISIBLE);
        // Example: one type-7 rule with trigger 9 uses six header values, the rule count, two rule
        // values, two trigger values and seven trailing values, so the next quest starts at offset
        // + 18.
        return index + 1;
    }

    public final String describe(boolean detailed) {
        // Uses the localized title only for visible quests and shows invisible ones by server id;
        // the rule part comes from describeRules, so it lists targets rather than progress.
        return (this.hasFlag(FLAG_VISIBLE) ? "<" + StringTable.getString(this.questId) + ">" : "<invisible - ID:" + this.serverId + ">")
                + " Rules: " + this.describeRules(true, false, true);
    }

    /**
     * After this, any method that touches rules, the progress arrays or triggerRule throws a
     * NullPointerException until load or reset runs again.
     */
    public final void clear() {
        this.rules = null;
        this.progressCounts = null;
        this.lastProgress = null;
        this.triggerRule = null;
    }

    public final void setState(byte newState) {
        // Every call restarts elapsed and sets FLAG_STATE_UPDATE, even when the new state equals
        // the old one.
        this.elapsed = 0;
        this.addFlags(FLAG_STATE_UPDATE);
        switch (newState) {
            // The menu page 0 shop frame is refreshed from QuestListScreen.countActive() before
            // this.state is assigned below.
            case STATE_COMPLETE_VERIFIED: {
                ButtonMenuScreen menu = (ButtonMenuScreen) MenuScreen.getPage(0);
                MenuScreen.getPage(6);
                menu.setShopFrame(QuestListScreen.countActive());
                break;
            }
            case STATE_RUNNING_FORCE_VISIBLE:
                // Entering the force-visible state makes the quest visible.
                this.setFlag(FLAG_VISIBLE, true);
                break;
            default:
                break;
        }

        this.state = newState;
    }

    public final void reset(int levelNumber) {
        // Turns this object into a placeholder: one type-10 rule for levelNumber, trigger 3 so
        // tryActivate never starts it from STATE_INACTIVE, ids set to -1, invisible and not
        // pending. Its rule is met once GameProgress.getLastLevel() reaches levelNumber.
        this.questId = -1;
        this.iconId = -1;
        this.locationId = -1;
        this.groupId = -1;
        this.regionId = -1;
        this.rules = new int[1][];
        // Three slots keep the server progress indices 0 to 2 valid even though there is only one
        // rule.
        this.progressCounts = new int[3];
        this.lastProgress = new int[3];
        this.state = STATE_INACTIVE;
        this.flags = FLAG_NONE;
        this.rules[0] = new int[2];
        this.progressCounts[0] = 0;
        this.rules[0][0] = 10;
        this.rules[0][1] = levelNumber;
        this.triggerRule = new int[1];
        this.triggerRule[0] = 3;
        this.extraValue = -1;
        this.setFlag(FLAG_VISIBLE, false);
        this.completion = 0;
        this.timer = 0;
    }

    public final void setFlag(int flag, boolean set) {
        // Several bits may be passed together; set ORs them in and clear masks them out.
        if (set) {
            this.flags |= flag;
        } else {
            this.flags &= ~flag;
        }

    }

    public final void onFirstKindAdded(RideItem sourceRide) {
        // Adds one for each type-38 rule with the ride's type code. evaluateRule reads this
        // counter and update reports it only when that rule's live flag [3] is 0.
        for (int ruleIndex = 0; ruleIndex < this.rules.length; ++ruleIndex) {
            if (this.rules[ruleIndex][0] == 38 && this.rules[ruleIndex][1] == sourceRide.typeCode) {
                ++this.progressCounts[ruleIndex];
            }
        }

    }

    public final void onSecondKindAdded(Fountain fountain) {
        // Adds one for each type-39 rule with the shop's type code; as with type 38, the counter
        // matters only when live flag [3] is 0.
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 39 && this.rules[i][1] == fountain.typeCode) {
                ++this.progressCounts[i];
            }
        }

    }

    public final void onThirdKindAdded(Scenery scenery) {
        // A type-47 rule with type code -1 accepts any scenery; otherwise the type codes must
        // match.
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 47) {
                int key = this.rules[i][1];
                if (key == -1 || key == scenery.typeCode) {
                    ++this.progressCounts[i];
                }
            }
        }

    }

    public final void onFourthKindAdded(Decoration decoration) {
        // Adds one for each type-11 rule with the decoration's type code; onFourthKindRemoved
        // takes the same count back.
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 11 && this.rules[i][1] == decoration.typeCode) {
                ++this.progressCounts[i];
            }
        }

    }

    public final void onRideUnitChanged(RideBuilding unit) {
        // Type-5 rules count every call, whatever the ride. Type-18 rules count only rides now at
        // stage 3 with matching scale ([3], -1 for any) and flags ([4], 0 for any), and type-45
        // rules only rideKind 1 rides at stage 3. Each call is one event, so two calls for the
        // same change count twice.
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 5) {
                ++this.progressCounts[i];
            } else if (this.rules[i][0] == 18) {
                RideItem ride = (RideItem) unit.config;
                if (unit.getStage() == 3 && (this.rules[i][3] == -1 || ride.scale == this.rules[i][3])) {
                    int typeFlags = this.rules[i][4];
                    if (typeFlags == 0 || typeFlags == ride.flags) {
                        ++this.progressCounts[i];
                    }
                }
            } else if (this.rules[i][0] == 45 && ((RideItem) unit.config).rideKind == 1 && unit.getStage() == 3) {
                ++this.progressCounts[i];
            }
        }

    }

    public final void onOtherUnitChanged(ShopBuilding unit) {
        // Shop counterpart of onRideUnitChanged: type-6 rules count every call, and type-19 rules
        // count shops at stage 3 with matching scale and flags.
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 6) {
                ++this.progressCounts[i];
            } else if (this.rules[i][0] == 19) {
                Fountain svc = (Fountain) unit.config;
                if (unit.getStage() == 3 && (this.rules[i][3] == -1 || svc.scale == this.rules[i][3])) {
                    int typeFlags = this.rules[i][4];
                    if (typeFlags == 0 || typeFlags == svc.flags) {
                        ++this.progressCounts[i];
                    }
                }
            }
        }

    }

    public final void copyFrom(QuestObjective other) {
        // Copies every array element by element so later progress on either object does not affect
        // the other, and copies every scalar except serverId and elapsed. A null argument leaves
        // this object unchanged; a non-null one must have been loaded or reset so its arrays
        // exist.
        if (other != null) {
            // The state is assigned directly, so no setState side effect such as the menu refresh
            // or FLAG_STATE_UPDATE occurs.
            this.state = other.state;
            this.rules = new int[other.rules.length][];

            int i;
            int x;
            for (i = 0; i < this.rules.length; ++i) {
                this.rules[i] = new int[other.rules[i].length];

                for (x = 0; x < other.rules[i].length; ++x) {
                    this.rules[i][x] = other.rules[i][x];
                }
            }

            this.progressCounts = new int[other.progressCounts.length];

            for (i = 0; i < this.progressCounts.length; ++i) {
                this.progressCounts[i] = other.progressCounts[i];
            }

            this.lastProgress = new int[other.lastProgress.length];

            for (i = 0; i < this.lastProgress.length; ++i) {
                this.lastProgress[i] = other.lastProgress[i];
            }

            this.triggerRule = new int[other.triggerRule.length];

            for (i = 0; i < this.triggerRule.length; ++i) {
                this.triggerRule[i] = other.triggerRule[i];
            }

            this.questId = other.questId;
            this.iconId = other.iconId;
            this.locationId = other.locationId;
            this.regionId = other.regionId;
            this.groupId = other.groupId;
            this.extraValue = other.extraValue;
            this.flags = other.flags;
            this.completion = other.completion;
            this.timer = other.timer;
            this.targetCount = other.targetCount;
            this.rewardValue = other.rewardValue;
            this.bonusValue = other.bonusValue;
            this.category = other.category;
            this.initialRound = other.initialRound;
        }

    }

    public final void applyServerState(EntityRecord record) {
        // The log line indexes stateNames with record.kind before the switch, so the kind must be
        // 0 to 4.
        GameLog.log(new LogEntry(262144L, "LOAD FROM SERVER:" + this.describe(true) + "with state:" + stateNames[record.kind]));
        switch (record.kind) {
            case 1:
            case 2:
            case 4:
                // Setting lastProgress along with progressCounts keeps the next update from
                // reporting the server's own value back as a change. A zero is never applied, so a
                // zero on the server leaves local progress as it was. When the slot's rule is type
                // 29, initialRound is cleared so no reseed overwrites the server value.
                if (record.x != 0) {
                    if (this.rules[0].length > 0 && this.rules[0][0] == 29) {
                        initialRound = false;
                    }
                    this.lastProgress[0] = record.x;
                    this.progressCounts[0] = record.x;
                }

                if (record.y != 0) {
                    // rules.length is checked because progressCounts has slots 1 and 2 even when
                    // the quest has fewer rules.
                    if (this.rules.length > 1 && this.rules[1][0] == 29) {
                        initialRound = false;
                    }
                    this.lastProgress[1] = record.y;
                    this.progressCounts[1] = record.y;
                }

                if (record.level != 0) {
                    if (this.rules.length > 2 && this.rules[2][0] == 29) {
                        initialRound = false;
                    }
                    this.lastProgress[2] = record.level;
                    this.progressCounts[2] = record.level;
                }

                // Kind 4 is the force-visible state, so visibility is set before any state change.
                if (record.kind == 4) {
                    this.setFlag(FLAG_VISIBLE, true);
                }

                // An already active quest takes the new state only when it differs; an inactive
                // one is handed to QuestManager.activateWithState with the record's kind.
                if (this.hasFlag(FLAG_ACTIVE)) {
                    if (record.kind != this.state) {
                        this.setState(record.kind);
                    }
                    break;
                }
                QuestManager.activateWithState(this, true, record.kind);
                break;
            case 3:
                // Kind 3 is COMPLETE_VERIFIED: the state is adopted and an active quest is
                // deactivated through QuestManager.
                if (this.state != record.kind) {
                    this.setState(record.kind);
                }

                if (this.hasFlag(FLAG_ACTIVE)) {
                    QuestManager.deactivate(this);
                }

                if (this.isPending()) {
                }
                break;
            default:
                break;
        }

        // setState set FLAG_STATE_UPDATE on any change above; clearing it here leaves state
        // changes that came from a server record without that flag.
        this.clearFlags(FLAG_STATE_UPDATE);
    }

    public final LabelInfo[] buildRuleLines(boolean bHighlight, boolean expanded) {
        // Builds one LabelInfo per rule, skipping type 23 unless expanded is true. With bHighlight
        // true each line uses the rule's target as its remaining count, so only rules whose target
        // is zero or less are highlighted; with false it calls evaluateRule, so highlighted marks
        // rules already met and lines show live remaining counts.
        int labelCount = 0;
        if (expanded) {
            // The array is sized with the same filter the loop below applies, so every slot gets
            // filled.
            labelCount = this.rules.length;
        } else {
            for (int i = 0; i < this.rules.length; ++i) {
                if (isDisplayedType(this.rules[i][0])) {
                    ++labelCount;
                }
            }
        }

        LabelInfo[] lines = new LabelInfo[labelCount];
        int info = 0;

        for (int i = 0; i < this.rules.length; ++i) {
            int ruleType = this.rules[i][0];
            if (expanded || isDisplayedType(ruleType)) {
                int count;
                // count is the target shown in each line: [2] for types whose [1] is a type code,
                // [1] for counted types, and 1 for yes/no types.
                switch (this.rules[i][0]) {
                    case 1:
                    case 2:
                    case 11:
                    case 38:
                    case 39:
                    case 47:
                        count = this.rules[i][2];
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
                        count = this.rules[i][1];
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
                        count = 1;
                        break;
                    case 29:
                        // Building a line for a type-29 rule can reseed its stored total, as
                        // evaluateRule does, even when bHighlight is true.
                        if (this.initialRound && !StoreManager.friendsRequested) {
                            this.initialRound = false;
                            this.progressCounts[i] = this.rules[i][1] + StoreManager.countAppFriends();
                        }
                        count = this.rules[i][1];
                        break;
                    case 40:
                        // -2 stands for AdvisorHireScreen.getMinLevel(), matching evaluateRule.
                        count = this.rules[i][1] == -2 ? AdvisorHireScreen.getMinLevel() : this.rules[i][1];
                        break;
                    default:
                        // Unknown types get 9, the same value evaluateRule returns for them.
                        count = 9;
                        break;
                }

                String targetText = "" + count;
                int incompleteCount;
                if (bHighlight) {
                    incompleteCount = count;
                } else {
                    // evaluateRule runs here, so building live lines also advances or resets a
                    // type-53 timer.
                    incompleteCount = this.evaluateRule(i);
                }

                LabelInfo line = new LabelInfo();
                // A rule is highlighted when nothing remains; the texts below clamp the remaining
                // count at zero, so an over-fulfilled rule shows 0 rather than a negative number.
                line.highlighted = incompleteCount <= 0;
                switch (ruleType) {
                    case 1: {
                        // Looks up the ride by type code [1] to put its name into the format;
                        // types 2, 11, 38, 39 and 47 follow the same pattern with their own
                        // lookups.
                        RideItem ride = ParkManager.findRideByKey(this.rules[i][1]);
                        line.text = GameUtils.replacePlaceholderTriple(StringTable.getString(983074),
                                "" + Math.max(incompleteCount, 0), StringTable.getString(ride.itemId), targetText);
                        break;
                    }
                    case 2: {
                        Fountain shop = ParkManager.findShopByKey(this.rules[i][1]);
                        line.text = GameUtils.replacePlaceholderTriple(StringTable.getString(983074),
                                "" + Math.max(incompleteCount, 0), StringTable.getString(shop.itemId), targetText);
                        break;
                    }
                    case 3: {
                        // Flag values 1 to 7 each choose a name for the typed format, and any
                        // other nonzero flag leaves the name empty.
                        int typeFlag = this.rules[i][4];
                        if (typeFlag == 0) {
                            line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983075),
                                    "" + Math.max(incompleteCount, 0), targetText);
                        } else {
                            String typeName = "";
                            switch (typeFlag) {
                                case 1:
                                    typeName = StringTable.getString(983123);
                                    break;
                                case 2:
                                    typeName = StringTable.getString(983124);
                                    break;
                                case 3:
                                    typeName = StringTable.getString(983125);
                                    break;
                                case 4:
                                    typeName = StringTable.getString(983126);
                                    break;
                                case 5:
                                    typeName = StringTable.getString(983127);
                                    break;
                                case 6:
                                    typeName = StringTable.getString(983128);
                                    break;
                                case 7:
                                    typeName = StringTable.getString(983129);
                                    break;
                                default:
                                    break;
                            }
                            line.text = GameUtils.replacePlaceholderTriple(StringTable.getString(983076),
                                    "" + Math.max(incompleteCount, 0), targetText, typeName);
                        }
                        // Scale values 4, 6 and 16 in [2] append a suffix; any other scale,
                        // including -1, appends nothing.
                        switch (this.rules[i][2]) {
                            case 4:
                                line.text = line.text + " - " + StringTable.getString(983067);
                                break;
                            case 6:
                                line.text = line.text + " - " + StringTable.getString(983068);
                                break;
                            case 16:
                                line.text = line.text + " - " + StringTable.getString(983069);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 4: {
                        // Same structure as type 3, using the shop formats and the same flag names
                        // and scale suffixes.
                        int typeFlag = this.rules[i][4];
                        if (typeFlag == 0) {
                            line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983077),
                                    "" + Math.max(incompleteCount, 0), targetText);
                        } else {
                            String shopTypeName = "";
                            switch (typeFlag) {
                                case 1:
                                    shopTypeName = StringTable.getString(983123);
                                    break;
                                case 2:
                                    shopTypeName = StringTable.getString(983124);
                                    break;
                                case 3:
                                    shopTypeName = StringTable.getString(983125);
                                    break;
                                case 4:
                                    shopTypeName = StringTable.getString(983126);
                                    break;
                                case 5:
                                    shopTypeName = StringTable.getString(983127);
                                    break;
                                case 6:
                                    shopTypeName = StringTable.getString(983128);
                                    break;
                                case 7:
                                    shopTypeName = StringTable.getString(983129);
                                    break;
                                default:
                                    break;
                            }
                            line.text = GameUtils.replacePlaceholderTriple(StringTable.getString(983078),
                                    "" + Math.max(incompleteCount, 0), targetText, shopTypeName);
                        }
                        switch (this.rules[i][2]) {
                            case 4:
                                line.text = line.text + " - " + StringTable.getString(983067);
                                break;
                            case 6:
                                line.text = line.text + " - " + StringTable.getString(983068);
                                break;
                            case 16:
                                line.text = line.text + " - " + StringTable.getString(983069);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 5:
                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983080),
                                "" + Math.max(incompleteCount, 0), targetText);
                        break;
                    case 6:
                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983081),
                                "" + Math.max(incompleteCount, 0), targetText);
                        break;
                    case 7: {
                        // Only the required amount, prefixed with "$", is shown; live progress
                        // does not appear in this line.
                        int money = this.rules[i][1];
                        line.text = GameUtils.replacePlaceholder(StringTable.getString(983087),
                                GameUtils.prefixInteger(money, "$"));
                        break;
                    }
                    case 8: {
                        // Shows both bounds of the accepted percent range rather than the current
                        // percent.
                        int lowPercent = this.rules[i][1];
                        int highPercent = this.rules[i][2];
                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983088),
                                "" + lowPercent, "" + highPercent);
                        break;
                    }
                    case 9: {
                        int level = this.rules[i][1];
                        line.text = GameUtils.replacePlaceholder(StringTable.getString(983055), "" + level);
                        break;
                    }
                    case 10: {
                        int level = this.rules[i][1];
                        line.text = GameUtils.replacePlaceholder(StringTable.getString(983056), "" + level);
                        break;
                    }
                    case 11: {
                        Decoration decoration = ParkManager.findStaffByKey(this.rules[i][1]);
                        line.text = GameUtils.replacePlaceholderTriple(StringTable.getString(983074),
                                "" + Math.max(incompleteCount, 0), StringTable.getString(decoration.itemId), targetText);
                        break;
                    }
                    case 12: {
                        // Uses the singular format when exactly one theme remains and the plural
                        // one otherwise, zero included.
                        int themeCount = Math.max(incompleteCount, 0);
                        if (themeCount == 1) {
                            line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983086), "" + themeCount, targetText);
                            break;
                        }
                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983085), "" + themeCount, targetText);
                        break;
                    }
                    case 13:
                        // The level in [2] picks the format: -1 and 0 to 4 each have one, and any
                        // other level leaves text as the new LabelInfo had it. Both numbers go
                        // through formatThousands.
                        switch (this.rules[i][2]) {
                            case -1:
                                line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983057),
                                        "" + GameUtils.formatThousands(Math.max(incompleteCount, 0)), GameUtils.formatThousands(count));
                                break;
                            case 0:
                                line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983058),
                                        "" + GameUtils.formatThousands(Math.max(incompleteCount, 0)), GameUtils.formatThousands(count));
                                break;
                            case 1:
                                line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983060),
                                        "" + GameUtils.formatThousands(Math.max(incompleteCount, 0)), GameUtils.formatThousands(count));
                                break;
                            case 2:
                                line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983061),
                                        "" + GameUtils.formatThousands(Math.max(incompleteCount, 0)), GameUtils.formatThousands(count));
                                break;
                            case 3:
                                line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983062),
                                        "" + GameUtils.formatThousands(Math.max(incompleteCount, 0)), GameUtils.formatThousands(count));
                                break;
                            case 4:
                                line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983059),
                                        "" + GameUtils.formatThousands(Math.max(incompleteCount, 0)), GameUtils.formatThousands(count));
                                break;
                            default:
                                break;
                        }
                        break;
                    case 14: {
                        // A minimum stage other than -1 appends a stage clause, and scale 4, 6 or
                        // 16 appends a suffix; both can appear on one line.
                        int minStage = this.rules[i][2];
                        int scale = this.rules[i][3];
                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983063),
                                "" + Math.max(incompleteCount, 0), targetText);
                        if (minStage != -1) {
                            line.text = line.text + " - "
                                    + GameUtils.replacePlaceholderPair(StringTable.getString(983066), "" + minStage, targetText);
                        }

                        if (scale != -1) {
                            switch (scale) {
                                case 4:
                                    line.text = line.text + " - " + StringTable.getString(983067);
                                    break;
                                case 6:
                                    line.text = line.text + " - " + StringTable.getString(983068);
                                    break;
                                case 16:
                                    line.text = line.text + " - " + StringTable.getString(983069);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case 15: {
                        int minStage = this.rules[i][2];
                        int scale = this.rules[i][3];
                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983064),
                                "" + Math.max(incompleteCount, 0), targetText);
                        if (minStage != -1) {
                            line.text = line.text + " - "
                                    + GameUtils.replacePlaceholderPair(StringTable.getString(983066), "" + minStage, targetText);
                        }

                        if (scale != -1) {
                            switch (scale) {
                                case 4:
                                    line.text = line.text + " - " + StringTable.getString(983067);
                                    break;
                                case 6:
                                    line.text = line.text + " - " + StringTable.getString(983068);
                                    break;
                                case 16:
                                    line.text = line.text + " - " + StringTable.getString(983069);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case 16:
                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983065),
                                "" + Math.max(incompleteCount, 0), targetText);
                        break;
                    case 17:
                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983070),
                                "" + Math.max(incompleteCount, 0), targetText);
                        break;
                    case 18: {
                        // The scale in [3] (4, 6 or 16) and the flag in [4] (1 to 5) each yield an
                        // optional name; the branches below pick a format for neither, flag only,
                        // scale only or both. compareNullSafe returning 0 against "" is the
                        // emptiness test.
                        int rideType = this.rules[i][3];
                        String rideTypeName = "";
                        int typeFlag = this.rules[i][4];
                        String flagName = "";
                        if (typeFlag != 0) {
                            switch (typeFlag) {
                                case 1:
                                    flagName = StringTable.getString(983123);
                                    break;
                                case 2:
                                    flagName = StringTable.getString(983124);
                                    break;
                                case 3:
                                    flagName = StringTable.getString(983125);
                                    break;
                                case 4:
                                    flagName = StringTable.getString(983126);
                                    break;
                                case 5:
                                    flagName = StringTable.getString(983127);
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (rideType == 4) {
                            rideTypeName = StringTable.getString(983109);
                        }

                        if (rideType == 6) {
                            rideTypeName = StringTable.getString(983110);
                        }

                        if (rideType == 16) {
                            rideTypeName = StringTable.getString(983111);
                        }

                        if (NullSafeCompare.compareNullSafe(rideTypeName, "") == 0 && NullSafeCompare.compareNullSafe(flagName, "") == 0) {
                            line.text = GameUtils.replacePlaceholderTriple(StringTable.getString(983131),
                                    "" + Math.max(incompleteCount, 0), "", targetText);
                            break;
                        }
                        if (NullSafeCompare.compareNullSafe(rideTypeName, "") == 0) {
                            line.text = GameUtils.replacePlaceholderTriple(StringTable.getString(983133),
                                    "" + Math.max(incompleteCount, 0), flagName, targetText);
                            break;
                        }
                        if (NullSafeCompare.compareNullSafe(flagName, "") == 0) {
                            line.text = GameUtils.replacePlaceholderTriple(StringTable.getString(983132),
                                    "" + Math.max(incompleteCount, 0), rideTypeName, targetText);
                            break;
                        }
                        line.text = GameUtils.replacePlaceholderQuad(StringTable.getString(983082),
                                "" + Math.max(incompleteCount, 0), rideTypeName, targetText, flagName);
                        break;
                    }
                    case 19: {
                        // Shop counterpart of type 18, with its own four formats chosen the same
                        // way.
                        int shopType = this.rules[i][3];
                        String shopTypeName = "";
                        int shopRating = this.rules[i][4];
                        String shopAntiqueYear = "";
                        if (shopRating != 0) {
                            switch (shopRating) {
                                case 1:
                                    shopAntiqueYear = StringTable.getString(983123);
                                    break;
                                case 2:
                                    shopAntiqueYear = StringTable.getString(983124);
                                    break;
                                case 3:
                                    shopAntiqueYear = StringTable.getString(983125);
                                    break;
                                case 4:
                                    shopAntiqueYear = StringTable.getString(983126);
                                    break;
                                case 5:
                                    shopAntiqueYear = StringTable.getString(983127);
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (shopType == 4) {
                            shopTypeName = StringTable.getString(983109);
                        }

                        if (shopType == 6) {
                            shopTypeName = StringTable.getString(983110);
                        }

                        if (shopType == 16) {
                            shopTypeName = StringTable.getString(983111);
                        }

                        if (NullSafeCompare.compareNullSafe(shopTypeName, "") == 0 && NullSafeCompare.compareNullSafe(shopAntiqueYear, "") == 0) {
                            line.text = GameUtils.replacePlaceholderTriple(StringTable.getString(983134),
                                    "" + Math.max(incompleteCount, 0), "", targetText);
                            break;
                        }
                        if (NullSafeCompare.compareNullSafe(shopTypeName, "") == 0) {
                            line.text = GameUtils.replacePlaceholderTriple(StringTable.getString(983136),
                                    "" + Math.max(incompleteCount, 0), shopAntiqueYear, targetText);
                            break;
                        }
                        if (NullSafeCompare.compareNullSafe(shopAntiqueYear, "") == 0) {
                            line.text = GameUtils.replacePlaceholderTriple(StringTable.getString(983135),
                                    "" + Math.max(incompleteCount, 0), shopTypeName, targetText);
                            break;
                        }
                        line.text = GameUtils.replacePlaceholderQuad(StringTable.getString(983084),
                                "" + Math.max(incompleteCount, 0), shopTypeName, targetText, shopAntiqueYear);
                        break;
                    }
                    case 20: {
                        // Zone and grade are one-based in the rule; each is decremented and added
                        // to a fixed base id, so consecutive zones and grades map to consecutive
                        // string entries. Grade -1 uses the zone-only format.
                        int zone = this.rules[i][1];
                        int grade = this.rules[i][2];
                        if (grade != -1) {
                            String format = StringTable.getString(983090);
                            grade--;
                            String gradeName = StringTable.getString(grade + 2097152);
                            zone--;
                            line.text = GameUtils.replacePlaceholderPair(format, gradeName,
                                    StringTable.getString(zone + 1900544));
                            break;
                        }
                        String format = StringTable.getString(983089);
                        zone--;
                        line.text = GameUtils.replacePlaceholder(format, "" + StringTable.getString(zone + 1900544));
                        break;
                    }
                    case 21: {
                        // The advisor name id is a base id plus [1] minus 1, matching the
                        // one-based slot evaluateRule checks.
                        int advisorId = this.rules[i][1];
                        line.text = GameUtils.replacePlaceholder(StringTable.getString(983094),
                                "" + StringTable.getString(advisorId - 1 + 1966080));
                        break;
                    }
                    case 22: {
                        // Unlike type 21, the group id [1] is added to its base id without
                        // subtracting one.
                        int advisorId = this.rules[i][1];
                        line.text = GameUtils.replacePlaceholder(StringTable.getString(983097),
                                StringTable.getString(advisorId + 2031616));
                        break;
                    }
                    case 23: {
                        int zone = this.rules[i][1];
                        line.text = GameUtils.replacePlaceholder(StringTable.getString(983093),
                                "" + StringTable.getString(zone - 1 + 1900544));
                        break;
                    }
                    case 24: {
                        // Grade -1 uses a fixed text; otherwise the one-based grade picks its name
                        // as in type 20.
                        int grade = this.rules[i][1];
                        if (grade == -1) {
                            line.text = StringTable.getString(983091);
                            break;
                        }
                        String format = StringTable.getString(983092);
                        grade--;
                        line.text = GameUtils.replacePlaceholder(format, "" + StringTable.getString(grade + 2097152));
                        break;
                    }
                    case 25: {
                        // Shows the referenced quest's title, or a fixed text when that quest has
                        // none (questId -1, as after reset); when no quest has that id, text is
                        // left unset.
                        QuestObjective quest = QuestManager.findQuestById(this.rules[i][1]);
                        if (quest != null) {
                            if (quest.questId != -1) {
                                line.text = GameUtils.replacePlaceholder(StringTable.getString(983100),
                                        StringTable.getString(quest.questId));
                                break;
                            }
                            line.text = StringTable.getString(983101);
                        }
                        break;
                    }
                    case 26:
                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983104),
                                "" + GameUtils.formatThousands(Math.max(incompleteCount, 0)), GameUtils.formatThousands(count));
                        break;
                    case 27:
                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983102),
                                "" + GameUtils.formatThousands(Math.max(incompleteCount, 0)), GameUtils.formatThousands(count));
                        break;
                    case 28:
                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983108),
                                "" + Math.max(incompleteCount, 0), targetText);
                        break;
                    case 29:
                        // When the reseed happens here, the shown count becomes the new stored
                        // total, replacing both the target and the value from evaluateRule.
                        if (this.initialRound && !StoreManager.friendsRequested) {
                            this.initialRound = false;
                            this.progressCounts[i] = this.rules[i][1] + StoreManager.countAppFriends();
                            incompleteCount = this.progressCounts[i];
                        }

                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983071),
                                "" + Math.max(incompleteCount, 0), targetText);
                        break;
                    case 30:
                        line.text = StringTable.getString(983112);
                        break;
                    case 31:
                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983113),
                                "" + GameUtils.formatThousands(Math.max(incompleteCount, 0)), GameUtils.formatThousands(count));
                        break;
                    case 32:
                        line.text = StringTable.getString(983114);
                        break;
                    case 33:
                        line.text = StringTable.getString(983115);
                        break;
                    case 34:
                        line.text = StringTable.getString(983116);
                        break;
                    case 35:
                        line.text = StringTable.getString(983119);
                        break;
                    case 36:
                        line.text = StringTable.getString(983117);
                        break;
                    case 37:
                        line.text = StringTable.getString(983118);
                        break;
                    case 38: {
                        RideItem ride = ParkManager.findRideByKey(this.rules[i][1]);
                        line.text = GameUtils.replacePlaceholderTriple(StringTable.getString(983073),
                                "" + Math.max(incompleteCount, 0), StringTable.getString(ride.itemId), targetText);
                        break;
                    }
                    case 39: {
                        Fountain shop = ParkManager.findShopByKey(this.rules[i][1]);
                        line.text = GameUtils.replacePlaceholderTriple(StringTable.getString(983073),
                                "" + Math.max(incompleteCount, 0), StringTable.getString(shop.itemId), targetText);
                        break;
                    }
                    case 40: {
                        // -2 uses a fixed text instead of a number.
                        int advisorCount = this.rules[i][1];
                        if (advisorCount == -2) {
                            line.text = StringTable.getString(983096);
                            break;
                        }
                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983095), "" + advisorCount, targetText);
                        break;
                    }
                    case 41:
                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983072),
                                "" + Math.max(incompleteCount, 0), targetText);
                        break;
                    case 42:
                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983042),
                                "" + Math.max(incompleteCount, 0), targetText);
                        break;
                    case 43:
                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983045),
                                "" + Math.max(incompleteCount, 0), targetText);
                        break;
                    case 44:
                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983046),
                                "" + Math.max(incompleteCount, 0), targetText);
                        break;
                    case 45:
                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983083),
                                "" + Math.max(incompleteCount, 0), targetText);
                        break;
                    case 46:
                        line.text = StringTable.getString(983086);
                        break;
                    case 47: {
                        // -1 means any staff and uses the generic format; otherwise the Scenery
                        // found by type code supplies the name.
                        int typeCode = this.rules[i][1];
                        if (typeCode == -1) {
                            line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983079),
                                    "" + Math.max(incompleteCount, 0), targetText);
                            break;
                        }
                        Scenery scenery = ParkManager.findSceneryByKey(typeCode);
                        line.text = GameUtils.replacePlaceholderTriple(StringTable.getString(983074),
                                "" + Math.max(incompleteCount, 0), StringTable.getString(scenery.itemId), targetText);
                        break;
                    }
                    case 48:
                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983106),
                                "" + Math.max(incompleteCount, 0), targetText);
                        break;
                    case 49:
                        line.text = StringTable.getString(983107);
                        break;
                    case 50:
                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983043),
                                "" + Math.max(incompleteCount, 0), targetText);
                        break;
                    case 51:
                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983044),
                                "" + GameUtils.formatThousands(Math.max(incompleteCount, 0)), GameUtils.formatThousands(count));
                        break;
                    case 52:
                        line.text = GameUtils.replacePlaceholderPair(StringTable.getString(983122),
                                "" + Math.max(incompleteCount, 0), targetText);
                        break;
                    case 53: {
                        String text;
                        // Rating indices 0 to 6 map to A+ down to C+; any other index shows C.
                        switch (this.rules[i][1]) {
                            case 0:
                                text = "A+";
                                break;
                            case 1:
                                text = "A";
                                break;
                            case 2:
                                text = "A-";
                                break;
                            case 3:
                                text = "B+";
                                break;
                            case 4:
                                text = "B";
                                break;
                            case 5:
                                text = "B-";
                                break;
                            case 6:
                                text = "C+";
                                break;
                            default:
                                text = "C";
                                break;
                        }

                        line.text = GameUtils.replacePlaceholder(StringTable.getString(983041), text);
                        break;
                    }
                    default:
                        break;
                }

                // info advances only for included rules, so the array stays dense.
                lines[info++] = line;
            }
        }

        return lines;
    }

    public final void onLevelReached(int level) {
        // Adds one to every type-13 rule whose level [2] equals level or is -1.
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 13 && (this.rules[i][2] == level || this.rules[i][2] == -1)) {
                ++this.progressCounts[i];
            }
        }

    }

    public final void onFirstKindUpdated(RideItem ride) {
        // Type-3 rules count rides with matching scale (-1 for any) and flags (0 for any), type-1
        // rules rides with their type code, and type-42 rules rides whose rideKind is 1. A rule
        // has one type, so at most one branch applies to it.
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 3) {
                int scale = this.rules[i][2];
                if (scale == -1 || scale == ride.scale) {
                    int typeFlags = this.rules[i][4];
                    if (typeFlags == 0 || typeFlags == ride.flags) {
                        ++this.progressCounts[i];
                    }
                }
            } else if (this.rules[i][0] == 1 && this.rules[i][1] == ride.typeCode) {
                ++this.progressCounts[i];
            } else if (this.rules[i][0] == 42 && ride.rideKind == 1) {
                ++this.progressCounts[i];
            }
        }

    }

    public final void onSecondKindUpdated(Fountain shop) {
        // Type-4 rules count shops with matching scale and flags, and type-2 rules shops with
        // their type code.
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 4) {
                int scale = this.rules[i][2];
                if (scale == -1 || scale == shop.scale) {
                    int typeFlags = this.rules[i][4];
                    if (typeFlags == 0 || typeFlags == shop.flags) {
                        ++this.progressCounts[i];
                    }
                }
            }

            if (this.rules[i][0] == 2 && this.rules[i][1] == shop.typeCode) {
                ++this.progressCounts[i];
            }
        }

    }

    public final void onFourthKindRemoved(Decoration decoration) {
        // Takes back one onFourthKindAdded count for each type-11 rule with the decoration's type
        // code.
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 11 && this.rules[i][1] == decoration.typeCode) {
                --this.progressCounts[i];
            }
        }

    }

    public final void setAvailable(boolean set) {
        // Stored in FLAG_IS_DYNAMIC and read back by isAvailable.
        this.setFlag(FLAG_IS_DYNAMIC, set);
    }

    public final boolean tryActivate() {
        // Returns true when the quest should be activated now, never during the tutorial. An
        // unverified completion that is not active qualifies at once; an inactive quest qualifies
        // only with a level trigger whose level GameProgress.getLastLevel() has reached, and
        // becomes visible then. Both level trigger types compare with >=.
        boolean activated = false;
        if (!TutorialScript.tutorialActive) {
            if (this.state == STATE_COMPLETE_UNVERIFIED && !this.hasFlag(FLAG_ACTIVE)) {
                activated = true;
            } else if (this.state == STATE_INACTIVE) {
                switch (this.triggerRule[0]) {
                    case TRIGGER_LEVEL_AT_LEAST:
                    case TRIGGER_LEVEL_EQUAL:
                        if (GameProgress.getLastLevel() >= this.triggerRule[1]) {
                            if (!this.hasFlag(FLAG_VISIBLE)) {
                                this.setFlag(FLAG_VISIBLE, true);
                            }
                            activated = true;
                        }
                        break;
                    default:
                        break;
                }
            } else if (this.state == STATE_RUNNING && !this.hasFlag(FLAG_VISIBLE)) {
                switch (this.triggerRule[0]) {
                    case TRIGGER_LEVEL_AT_LEAST:
                    case TRIGGER_LEVEL_EQUAL:
                        if (GameProgress.getLastLevel() >= this.triggerRule[1]) {
                            this.setFlag(FLAG_VISIBLE, true);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        return activated;
    }

    public final void markReady() {
        // Only an active quest is marked; FLAG_READY then makes evaluateRule report 0 for every
        // rule, so the next update in a running state completes it.
        if (this.hasFlag(FLAG_ACTIVE)) {
            this.addFlags(FLAG_READY);
        }

    }

    public final void addProgress(int progress) {
        // Adds the amount to every type-51 rule's counter; a negative amount lowers it.
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 51) {
                this.progressCounts[i] += progress;
            }
        }

    }

    public final int getFirstRuleType(int index) {
        return this.rules[0][0];
    }

    public final boolean isActive() {
        return this.hasFlag(FLAG_ACTIVE);
    }

    public final void complete() {
        // Goes through setState, so the menu refresh and FLAG_STATE_UPDATE come with it.
        this.setState(STATE_COMPLETE_VERIFIED);
    }

    public final boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }

    public final int getState() {
        return this.state;
    }

    public final void addFlags(int bits) {
        this.flags |= bits;
    }

    public final void bumpType43() {
        // Each bump method adds one to every rule of its own type, whatever that rule's parameters
        // are.
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 43) {
                ++this.progressCounts[i];
            }
        }

    }

    public final void clearFlags(int bits) {
        this.flags &= ~bits;
    }

    public final void bumpType12() {
        // A type-12 counter is read by evaluateRule only when the rule's live flag [2] is 0, but
        // update reports it either way.
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 12) {
                ++this.progressCounts[i];
            }
        }

    }

    public final void bumpType26() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 26) {
                ++this.progressCounts[i];
            }
        }

    }

    public final void bumpType48() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 48) {
                ++this.progressCounts[i];
            }
        }

    }

    public final void bumpType27() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 27) {
                ++this.progressCounts[i];
            }
        }

    }

    public final void bumpType41() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 41) {
                ++this.progressCounts[i];
            }
        }

    }

    public final void bumpType30() {
        // Types 30, 34, 36 and 37 need a single bump to be met, since evaluateRule computes 1
        // minus the counter.
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 30) {
                ++this.progressCounts[i];
            }
        }

    }

    public final void bumpType31() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 31) {
                ++this.progressCounts[i];
            }
        }

    }

    public final void bumpType36() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 36) {
                ++this.progressCounts[i];
            }
        }

    }

    public final void bumpType37() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 37) {
                ++this.progressCounts[i];
            }
        }

    }

    public final void bumpType44() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 44) {
                ++this.progressCounts[i];
            }
        }

    }

    public final void bumpType34() {
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] == 34) {
                ++this.progressCounts[i];
            }
        }

    }

    public final boolean isCompletedVerified() {
        return this.state == STATE_COMPLETE_VERIFIED;
    }

    // Re-evaluates all rules, moves the quest on when they are all met and reports changed progress to the server.
    public final boolean update() {
        boolean finished = false;
        // elapsed grows with GameMain.activeDelta, while the type-53 timer grows with frameDelta.
        this.elapsed = (int) (this.elapsed + GameMain.activeDelta);
        // An unverified completion waits until elapsed reaches 10000, no popup is busy and no
        // script with this quest's groupId is queued, then drops back to RUNNING so its rules are
        // checked again in this same call. Example: with an activeDelta of 100, that happens on
        // the 100th update after the state was entered.
        if (this.state == STATE_COMPLETE_UNVERIFIED && this.elapsed >= 10000 && !PopupManager.isBusy()
                && !ScriptQueue.containsId(this.groupId)) {
            this.elapsed = 0;
            this.state = STATE_RUNNING;
        }

        // Rules are evaluated only in the two running states; in any other state the method
        // returns false and sends nothing.
        if (this.state == STATE_RUNNING || this.state == STATE_RUNNING_FORCE_VISIBLE) {
            int i = 0;
            boolean changed = false;
            // finished starts true and any rule with something remaining clears it, so a quest
            // with no rules finishes on its first running update.
            finished = true;
            while (i < this.rules.length) {
                int remaining = this.evaluateRule(i);
                int current;
                // current is the value reported for rule i: the event counter, or 0 when types 1
                // to 4, 11, 18, 19, 38, 39, 42, 45 or 47 are counted live. Types 5, 6 and 12
                // report their counter either way, and types without a counter report 0.
                switch (this.rules[i][0]) {
                    case 1:
                    case 2:
                    case 38:
                    case 39:
                        if (this.rules[i][3] == 0) {
                            current = this.progressCounts[i];
                            break;
                        }
                        current = 0;
                        break;
                    case 3:
                        if (this.rules[i][3] == 0) {
                            current = this.progressCounts[i];
                            break;
                        }
                        current = 0;
                        break;
                    case 4:
                        if (this.rules[i][3] == 0) {
                            current = this.progressCounts[i];
                            break;
                        }
                        current = 0;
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
                        current = this.progressCounts[i];
                        break;
                    case 11:
                        if (this.rules[i][3] == 0) {
                            current = this.progressCounts[i];
                            break;
                        }
                        current = 0;
                        break;
                    case 18:
                    case 19:
                    case 45:
                        if (this.rules[i][2] == 0) {
                            current = this.progressCounts[i];
                            break;
                        }
                        current = 0;
                        break;
                    case 29:
                        // Type 29 reports the stored friend total, reseeded first under the same
                        // condition as in evaluateRule.
                        if (this.initialRound && !StoreManager.friendsRequested) {
                            this.initialRound = false;
                            this.progressCounts[i] = this.rules[i][1] + StoreManager.countAppFriends();
                        }

                        current = this.progressCounts[i];
                        break;
                    case 42:
                        if (this.rules[i][2] == 0) {
                            current = this.progressCounts[i];
                            break;
                        }
                        current = 0;
                        break;
                    case 47:
                        if (this.rules[i][3] == 0) {
                            current = this.progressCounts[i];
                            break;
                        }
                        current = 0;
                        break;
                    default:
                        current = 0;
                        break;
                }

                // Only a change since the last report triggers a send; applyServerState writes
                // lastProgress too, so values just received are not sent back.
                if (this.lastProgress[i] != current) {
                    this.lastProgress[i] = current;
                    changed = true;
                }

                ++i;
                // The loop never stops early: every rule is evaluated so that each lastProgress
                // slot is brought up to date.
                finished = remaining > 0 ? false : finished;
            }

            if (finished) {
                // A visible quest goes to COMPLETE_UNVERIFIED, from which the timeout above later
                // returns it to RUNNING; an invisible one goes straight to COMPLETE_VERIFIED.
                if (!this.hasFlag(FLAG_VISIBLE)) {
                    this.setState(STATE_COMPLETE_VERIFIED);
                } else {
                    this.setState(STATE_COMPLETE_UNVERIFIED);
                }
            }

            // Only the first three progress values are sent, as strings with the server id, even
            // when a later rule caused the change. The UpdateQuestJob serves both as the
            // StringResult callback and as the job passed to TaskQueue.
            if (changed && this.serverId != -1 && this.serverId != -1) {
                MayhemClient client = TaskQueue.getSession();
                String questIdText = "" + this.serverId;
                String firstProgress = "" + this.lastProgress[0];
                String secondProgress = "" + this.lastProgress[1];
                String thirdProgress = "" + this.lastProgress[2];
                StringResult batch = new StringResult();
                UpdateQuestJob job = new UpdateQuestJob(client, questIdText, firstProgress, secondProgress, thirdProgress);
                batch.setCallback(job);
                TaskQueue.sendMessageWithForce("UpdateQuests", batch, job, true);
            }
        }

        return finished;
    }

    public final String getTitle() {
        // Returns null for placeholders built by reset, whose questId is -1.
        return this.questId != -1 ? StringTable.getString(this.questId) : null;
    }

    public final int getRuleCount() {
        return this.rules.length;
    }

    public final String getDescription() {
        return this.describe(true);
    }

    public final boolean isAvailable() {
        return this.hasFlag(FLAG_IS_DYNAMIC);
    }

    public final boolean isPending() {
        // Only a completion value of exactly 1 counts as pending.
        return this.completion == 1;
    }

    public final boolean isVisible() {
        return this.hasFlag(FLAG_VISIBLE);
    }

}
