/*
 * Tracks the player's progression state: cash and ticket balances, level and level progress,
 * unlock flags, two random event timers and a park grade with its earnings multiplier. All state
 * is static and shared, so reset or loadState is expected to run before update is driven each
 * frame, and applyDefaults replaces the -1 balances left by reset. Earnings either change the
 * local fields or are handed to GameScreen, depending on the local flag. update counts down the
 * two timers to trigger ride repairs and trash emptying through reclaimItems, then recomputes the
 * grade from park balance, building count, staff and the type 0 action tally.
 */
package large.dk.progressivemedia.skeleton.game;

import large.dk.progressivemedia.engine.social.ProfileItem;
import large.dk.progressivemedia.engine.social.SocialManager;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.MusicPlayer;
import large.dk.progressivemedia.skeleton.attraction.Stall;
import large.dk.progressivemedia.skeleton.building.CarouselRide;
import large.dk.progressivemedia.skeleton.building.StaffBuilding;
import large.dk.progressivemedia.skeleton.building.Structure;
import large.dk.progressivemedia.skeleton.building.Territory;
import large.dk.progressivemedia.skeleton.building.TrashBuilding;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.requests.ParkData;
import large.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import large.dk.progressivemedia.util.FixedMath;
import large.dk.progressivemedia.util.StringTable;

public final class Progression
{
    /**
     * Indexed by currentGrade, so index 0 is the best grade and index 7 the worst, matching
     * rateByTier and scoreThresholds.
     */
    public static final String[] gradeLabels;
    public static int tierCount;
    /**
     * -1 means no balance has been set yet; applyDefaults replaces it with the starting amount.
     */
    private static int xpPoints;
    private static int moneyPoints;
    public static float multiplier;
    public static int currentGrade;
    /**
     * -1 means the running total has not yet been seeded from the social profile.
     */
    private static long xpCounter;
    private static long moneyCounter;
    private static int level;
    private static int savedLevel;
    private static int levelProgress;
    private static float bonusFraction;
    public static boolean featureOneOn;
    public static boolean advancedUnlocked;
    public static boolean autoCollect;
    public static boolean rewardsEnabled;
    public static boolean secondTierUnlocked;
    public static boolean thirdTierUnlocked;
    public static int spareCounterM;
    public static int spareCounterN;
    public static boolean canAdvance;
    public static boolean pausedFlag;
    public static boolean autoRestart;
    private static int actionCount;
    public static int lastSelection;
    public static int typeOneCount;
    public static int typeZeroCount;
    public static short shieldLimit;
    public static short shieldLimitAlt;
    public static final float[] rateByTier;
    public static final int[] scoreThresholds;
    public static int cooldownTicks;
    public static int productionTicks;
    
    // Share of the larger value in the sum, mirrored below 0.5 when the second value is larger
    private static float ratio(final float first, final float second) {
        final float total = first + second;
        if (first == 0.0f && second == 0.0f) {
            return 0.5f;
        }
        if (first > second) {
            return first / total;
        }
        return 1.0f - second / total;
    }
    
    /**
     * With fromStore true, the value comes from GameScreen and includes amounts still pending
     * there; otherwise the local field is returned.
     */
    public static int getXpPoints(final boolean fromStore) {
        return (fromStore ? GameScreen.getXpPointsWithPending() : Progression.xpPoints);
    }
    
    /**
     * Returns every field to its starting values, except that shieldLimit, shieldLimitAlt and
     * secondTierUnlocked are left alone while the tutorial runs.
     */
    public static void reset() {
        Progression.xpPoints = -1;
        Progression.moneyPoints = -1;
        Progression.tierCount = 0;
        Progression.multiplier = 0.0f;
        Progression.currentGrade = 7;
        final int level = 1;
        Progression.savedLevel = level;
        Progression.level = level;
        Progression.levelProgress = 0;
        Progression.bonusFraction = 0.0f;
        GameConfig.buffer = new int[50];
        final boolean featureOneOn = false;
        Progression.thirdTierUnlocked = featureOneOn;
        Progression.featureOneOn = featureOneOn;
        Progression.advancedUnlocked = false;
        Progression.autoCollect = false;
        Progression.rewardsEnabled = (Progression.autoRestart = false);
        Progression.typeOneCount = (Progression.typeZeroCount = (Progression.actionCount = 0));
        Progression.lastSelection = -1;
        Progression.canAdvance = true;
        if (!TutorialScript.tutorialOn) {
            Progression.secondTierUnlocked = false;
            Progression.shieldLimitAlt = (Progression.shieldLimit = 255);
        }
        // These add a fresh 60 to 180 second interval to whatever the timers already hold; they do
        // not overwrite it.
        resetCooldown();
        resetProductionTimer();
    }
    
    /**
     * Goes through addMoneyChecked with local false, so the amount reaches GameScreen.scrollY and
     * not xpPoints.
     */
    public static void addXp(final int amount) {
        addMoneyChecked(amount, false);
    }
    
    public static void addXpChecked(final int amount, final boolean local) {
        addXpScaled(amount, local, false);
    }
    
    /**
     * The bonus is the grade multiplier times the amount, truncated to int. For example, with
     * multiplier 0.06 and amount 250 the bonus is 15 and 265 is added. A zero amount skips the
     * multiplication.
     */
    public static void addXpScaled(final int amount, final boolean local, final boolean withBonus) {
        int bonus = 0;
        if (withBonus && amount != 0) {
            bonus = (int)(Progression.multiplier * amount);
        }
        if (local) {
            Progression.xpPoints += bonus + amount;
        }
        else {
            GameScreen.scrollX(bonus + amount);
        }
    }
    
    /**
     * Restores state from saved park data. Both timers are reduced by the time since the last
     * login, scaled by 1000 like randomInterval, so the next update can fire the events missed
     * while away.
     */
    public static void loadState(final ParkData parkData) {
        Progression.xpPoints = parkData.cash - GameConfig.tutorialStep;
        Progression.moneyPoints = parkData.superTickets - GameConfig.unlocked;
        // Clamping at Integer.MIN_VALUE before the cast keeps a very long absence from wrapping to
        // a large positive int.
        Progression.productionTicks = (int)Math.max(Progression.productionTicks - PMiPSP.getTimeSinceLastLogin() * 1000L, Integer.MIN_VALUE);
        Progression.cooldownTicks = (int)Math.max(Progression.cooldownTicks - PMiPSP.getTimeSinceLastLogin() * 1000L, Integer.MIN_VALUE);
        Progression.levelProgress = Math.max(parkData.xpProgress, 0);
        // The level is floored at 1 so that xpTable[level - 1] stays a valid index.
        Progression.level = Math.max(parkData.xpLevel, 1);
        Progression.savedLevel = Progression.level;
        Progression.featureOneOn = parkData.unlockFlagTwo;
        Progression.autoCollect = parkData.unlockFlagOne;
        Progression.advancedUnlocked = parkData.unlockFlagEight;
        Progression.rewardsEnabled = parkData.unlockFlagFour;
        if (!TutorialScript.tutorialOn) {
            // Unlock flags are derived again from the restored level rather than trusted only from
            // the save.
            applyTierUnlocks();
            Progression.shieldLimit = (short)parkData.musicVolume;
            Progression.shieldLimitAlt = (short)parkData.sfxVolume;
        }
    }
    
    /**
     * Acts on count randomly chosen candidates and returns false, doing nothing, when there are
     * fewer than count. Type 1 repairs rides in breakdown state and type 0 empties trash
     * buildings. Any other type returns true without acting.
     */
    public static boolean reclaimItems(final int count, final int type) {
        switch (type) {
            case 1: {
                if (CarouselRide.getActiveCount() >= count) {
                    // The array is sized by the active count, so when fewer guests are in
                    // breakdown the tail stays null; the null check in the loop below skips those
                    // slots.
                    final CarouselRide[] rides = new CarouselRide[CarouselRide.getActiveCount()];
                    int filled = 0;
                    for (int j = 0; j < StateInGame.getGuestCount() && filled < rides.length; ++j) {
                        final CarouselRide guest = StateInGame.getGuest(j);
                        if (guest.isBreakdownState()) {
                            rides[filled] = guest;
                            ++filled;
                        }
                    }
                    // Shuffling before taking the first count entries picks a random subset. The
                    // earlier count check keeps index inside the array.
                    CommonUtils.shuffleArray(rides);
                    int index = 0;
                    while (index < count) {
                        if (rides[index] != null) {
                            rides[index].tryRepair();
                        }
                        ++index;
                    }
                    break;
                }
                return false;
            }
            case 0: {
                int readyCount = 0;
                for (int k = 0; k < StateInGame.signList.size(); ++k) {
                    // Every entry of signList is cast to TrashBuilding here and in the second
                    // pass.
                    if (((TrashBuilding)StateInGame.signList.get(k)).canEmpty()) {
                        ++readyCount;
                    }
                }
                if (readyCount >= count) {
                    int filled = 0;
                    // Sized exactly by readyCount from the first pass, so the second pass fills it
                    // unless the list changes in between.
                    final TrashBuilding[] bins = new TrashBuilding[readyCount];
                    for (int l = 0; l < StateInGame.signList.size() && filled < bins.length; ++l) {
                        final TrashBuilding trashBuilding = (TrashBuilding)StateInGame.signList.get(l);
                        if (trashBuilding.canEmpty()) {
                            bins[filled] = trashBuilding;
                            ++filled;
                        }
                    }
                    CommonUtils.shuffleArray(bins);
                    int index = 0;
                    while (index < count) {
                        if (bins[index] != null) {
                            bins[index].startEmptying();
                        }
                        ++index;
                    }
                    break;
                }
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns 0 once the level cap is reached, so a progress display shows nothing further to
     * earn.
     */
    public static int getLevelProgress(final boolean fromStore) {
        if (Progression.level >= GameConfig.levelCap) {
            return 0;
        }
        return (fromStore ? GameScreen.getLevelProgressWithPending() : Progression.levelProgress);
    }
    
    public static void applyDefaults() {
        if (Progression.xpPoints == -1) {
            Progression.xpPoints = GameConfig.startingGrindCurrency;
        }
        if (Progression.moneyPoints == -1) {
            Progression.moneyPoints = GameConfig.tutorialTickets;
        }
    }
    
    /**
     * Routed to addLevelProgress with local false, so the amount reaches GameScreen.scrollZ.
     */
    public static void addMoney(final int amount) {
        addLevelProgress(amount, false);
    }
    
    /**
     * local true adds to moneyPoints; false hands the amount to GameScreen.scrollY.
     */
    public static void addMoneyChecked(final int amount, final boolean local) {
        if (local) {
            Progression.moneyPoints += amount;
        }
        else {
            GameScreen.scrollY(amount);
        }
    }
    
    /**
     * xpTable is indexed by level - 1, so level 1 reads entry 0. The result is 0 at the cap or
     * past the end of the table.
     */
    public static int getLevelCost() {
        return (Progression.level < GameConfig.levelCap && Progression.level < GameConfig.xpTable.length) ? GameConfig.xpTable[Progression.level - 1] : 0;
    }
    
    public static int getMoneyPoints(final boolean fromStore) {
        return (fromStore ? GameScreen.getMoneyPointsWithPending() : Progression.moneyPoints);
    }
    
    /**
     * Types 0 and 4 share typeZeroCount; any other type only raises actionCount.
     */
    public static void recordAction(final int type) {
        ++Progression.actionCount;
        switch (type) {
            case 1: {
                ++Progression.typeOneCount;
                break;
            }
            case 0:
            case 4: {
                ++Progression.typeZeroCount;
                break;
            }
        }
    }
    
    /**
     * Adds level progress, and at most one level per call: with cost 100, progress 90 and amount
     * 250, progress becomes 340, the level rises once and 240 carries over. At the cap the call
     * does nothing on either path.
     */
    public static void addLevelProgress(final int amount, final boolean local) {
        if (Progression.level >= GameConfig.levelCap) {
            return;
        }
        if (local) {
            // Cleared whenever progress is added at level 6 or higher, or when tutorial variable
            // 10 equals 1, the same rule applyTierUnlocks uses.
            if (Progression.level >= 6 || TutorialScript.persistentVars[10] == 1) {
                Progression.canAdvance = false;
            }
            Progression.levelProgress += amount;
            // Past the end of xpTable progress still accumulates but never triggers a level up.
            if (Progression.level < GameConfig.xpTable.length) {
                final int cost = GameConfig.xpTable[Progression.level - 1];
                if (Progression.levelProgress >= cost) {
                    Progression.levelProgress -= cost;
                    // Increments the level first, so the wall post fires on reaching levels 5, 10,
                    // 15 and so on.
                    if (++Progression.level % 5 == 0) {
                        PMiPSP.publishToMyWall(StringTable.getString(1769472), CommonUtils.replaceFirstPlaceholder(StringTable.getString(1769473), "" + Progression.level));
                    }
                    if (Progression.level == 9 || Progression.level == 13 || Progression.level == 20 || Progression.level == 25 || Progression.level == 30 || Progression.level == 35 || Progression.level == 40 || Progression.level == 45) {
                        PMiPSP.EnableAppRateDialog();
                    }
                    if (GameConfig.ticketsPerLevel > 0) {
                        // The level-up ticket reward goes through the non-local path to
                        // GameScreen, not into moneyPoints directly.
                        addMoneyChecked(GameConfig.ticketsPerLevel, false);
                        PMiPSP.EventEarnedPaidCredits(GameConfig.ticketsPerLevel, "Reached Level " + Progression.level);
                    }
                    PMiPSP.EventLevelUp(Progression.level, getXpPoints(true), getMoneyPoints(true));
                    if (AccountStore.getAccountState() == 4) {
                        PMiPSP.PostNewsItem("themepark_news_gameplay_level", "USERNAME", PMiPSP.GetUsername(), "LEVEL", CommonUtils.replaceFirstPlaceholder(StringTable.getString(1179700), "" + Progression.level), "ACHIEVEMENT", "");
                    }
                    GameScreen.noopPanel();
                    PMiPSP.EventLevelUpTime((int)(GameConfig.elapsed / 1000L), (int)(GameConfig.startTime / 1000L), Progression.level);
                    // Both timing counters are cleared after being reported, so the next level-up
                    // measures from zero.
                    GameConfig.elapsed = (GameConfig.startTime = 0L);
                    if (!TutorialScript.tutorialOn) {
                        StateInGame.notifyPending = true;
                        applyTierUnlocks();
                    }
                }
            }
            return;
        }
        GameScreen.scrollZ(amount);
    }
    
    public static int getLevel() {
        return Progression.level;
    }
    
    /**
     * QuestManager is told first. actionCount is clamped at zero, and the per-type counters are
     * decremented with the same type grouping as recordAction.
     */
    public static void undoAction(final int type) {
        QuestManager.dispatchIntEvent(type);
        Progression.actionCount = Math.max(Progression.actionCount - 1, 0);
        switch (type) {
            case 1: {
                --Progression.typeOneCount;
                break;
            }
            case 0:
            case 4: {
                --Progression.typeZeroCount;
                break;
            }
        }
    }
    
    public static int getSavedLevel() {
        return Progression.savedLevel;
    }
    
    /**
     * Brings both event timers closer to firing; update then handles any that reach zero or below.
     */
    public static void reduceTimers(final int amount) {
        Progression.cooldownTicks -= amount;
        Progression.productionTicks -= amount;
    }
    
    public static void saveLevel() {
        Progression.savedLevel = Progression.level;
    }
    
    /**
     * Does nothing while logged out. On the first call after login the counter is seeded from the
     * profile's XP item, using its timestamp when synced and 0 otherwise. Each call then adds the
     * amount and dispatches the running total.
     */
    public static void addXpPersistent(final int amount) {
        if (SocialManager.isLoggedIn()) {
            if (Progression.xpCounter == -1L) {
                final ProfileItem item = SocialManager.findItem("XP");
                if (item.synced) {
                    Progression.xpCounter = item.timestamp;
                }
                else {
                    Progression.xpCounter = 0L;
                }
            }
            Progression.xpCounter += amount;
            SocialManager.createRequest("XP", Progression.xpCounter).dispatch();
        }
    }
    
    /**
     * Each timer only counts down while its event is allowed and the tutorial is off.
     */
    public static void update() {
        if (canAct(1) && !TutorialScript.tutorialOn) {
            Progression.cooldownTicks -= (int)GameMain.effectiveDelta;
            int attempts = 0;
            // A large deficit, for example after loadState, fires several events in one frame,
            // because each firing adds a new interval to the negative value. The attempts cap
            // allows at most 11 passes before a fresh interval replaces the remainder.
            while (Progression.cooldownTicks <= 0) {
                if (canAct(1)) {
                    reclaimItems(1, 1);
                    resetCooldown();
                }
                else {
                    // When the event is no longer allowed mid-loop, a fresh positive interval ends
                    // the loop without acting.
                    Progression.cooldownTicks = randomInterval();
                }
                if (++attempts > 10) {
                    Progression.cooldownTicks = randomInterval();
                    break;
                }
            }
        }
        if (canAct(0) && !TutorialScript.tutorialOn) {
            Progression.productionTicks -= (int)GameMain.effectiveDelta;
            int attempts = 0;
            while (Progression.productionTicks <= 0) {
                if (canAct(0)) {
                    reclaimItems(1, 0);
                    resetProductionTimer();
                }
                else {
                    Progression.productionTicks = randomInterval();
                }
                if (++attempts > 10) {
                    Progression.productionTicks = randomInterval();
                    break;
                }
            }
        }
        // Grade: the more balanced the park and the fewer penalties, the better
        final float abs = Math.abs(ratio(StateInGame.park.rideBonus, StateInGame.park.shopBonus) - 0.5f);
        // Distance from an even split mapped to a score. A 3 to 1 split gives ratio 0.75, distance
        // 0.25 and score 60.
        final int balanceScore = (abs <= 0.05f) ? 100 : ((abs <= 0.1f) ? 85 : ((abs <= 0.2f) ? 70 : ((abs <= 0.3f) ? 60 : ((abs <= 0.4f) ? 50 : 40))));
        final int baseScore = getBaseScore();
        // Example: balanceScore 60, base score -6 from 8 active structures, and typeZeroCount 2
        // giving -20, for a score of 34.
        final int score = typeZeroCount * -10 + (balanceScore + baseScore);
        int penalty = 0;
        for (int i = 0; i < StateInGame.getPersonCount(); ++i) {
            final StaffBuilding person = StateInGame.getPerson(i);
            final Stall stall = person.refreshFootprint();
            if (person.isBuilt()) {
                // Each built staff building lowers the grade by its stall's staffLimit.
                penalty += stall.staffLimit;
            }
        }
        final int min = Math.min(score, 100);
        int floor = 0;
        int tier = 7;
        int j = 0;
        // Thresholds run from highest to lowest, so the first match is the best tier reached.
        // Score 34 first passes 30 at index 5, and a penalty of 2 yields grade 3, "B+", with
        // multiplier 0.06. If nothing matches, which only happens when the score is negative, tier
        // stays 7.
        while (j < 8) {
            if (min >= Progression.scoreThresholds[j]) {
                tier = j;
                // The floor of 0 keeps grade a valid index into rateByTier.
                final int grade = Math.max(floor, tier - penalty);
                Progression.currentGrade = grade;
                Progression.multiplier = Progression.rateByTier[grade];
                MusicPlayer.setVolume(FixedMath.divide(Progression.shieldLimit * 65536, 16777216));
                return;
            }
            ++j;
        }
        final int grade = Math.max(floor, tier - penalty);
        Progression.currentGrade = grade;
        Progression.multiplier = Progression.rateByTier[grade];
        MusicPlayer.setVolume(FixedMath.divide(Progression.shieldLimit * 65536, 16777216));
    }
    
    /**
     * Same seeding and running total as addXpPersistent, using the MONEY profile item.
     */
    public static void addMoneyPersistent(final int amount) {
        if (SocialManager.isLoggedIn()) {
            if (Progression.moneyCounter == -1L) {
                final ProfileItem item = SocialManager.findItem("MONEY");
                if (item.synced) {
                    Progression.moneyCounter = item.timestamp;
                }
                else {
                    Progression.moneyCounter = 0L;
                }
            }
            Progression.moneyCounter += amount;
            SocialManager.createRequest("MONEY", Progression.moneyCounter).dispatch();
        }
    }
    
    // Whether an automatic event of the given type may fire now
    private static boolean canAct(final int type) {
        boolean b = false;
        // Needs autoCollect and tierCount at least the type. Types 0 and 4 stop once typeZeroCount
        // reaches getRequirement(). Type 1 stops once typeOneCount reaches it or no rides are
        // active.
        if (Progression.autoCollect && Progression.tierCount >= type) {
            switch (type) {
                case 4:
                case 0: {
                    if (Progression.typeZeroCount >= getRequirement()) {
                        return b;
                    }
                    break;
                }
                case 1: {
                    if (Progression.typeOneCount >= getRequirement() || CarouselRide.getActiveCount() <= 0) {
                        return b;
                    }
                    break;
                }
            }
            b = true;
        }
        return b;
    }
    
    /**
     * Returns between zero and four messages in order: an imbalance message, a building count
     * message, a type 0 action message and one staff message.
     */
    public static String[] getStatusMessages() {
        int copied = 0;
        // Sized 3 plus the person count. A staff message needs at least one person, so the at most
        // four messages always fit.
        final String[] messages = new String[3 + StateInGame.getPersonCount()];
        int messageCount = 0;
        final float balance = ratio(StateInGame.park.rideDraw, StateInGame.park.shopDraw);
        // Uses rideDraw and shopDraw, not the bonus values update grades on. Above 0.6 one side
        // dominates, below 0.4 the other.
        if (balance > 0.6f) {
            messages[0] = StringTable.getString(2424835);
            ++messageCount;
        }
        else if (balance < 0.4f) {
            messages[0] = StringTable.getString(2424834);
            ++messageCount;
        }
        // Negative exactly when more than 5 structures are active, matching the base score
        // deduction in update.
        if (getBaseScore() < 0) {
            messages[messageCount] = StringTable.getString(2424843);
            ++messageCount;
        }
        // True whenever typeZeroCount is positive, which is the same condition under which update
        // deducts 10 per action.
        if (Progression.typeZeroCount * -10 < 0) {
            messages[messageCount] = StringTable.getString(2424842);
            ++messageCount;
        }
        String firstName = "";
        String secondName = "";
        int builtCount = 0;
        // Only the first two built staff buildings are named; three or more get a single generic
        // message.
        for (int i = 0; i < StateInGame.getPersonCount(); ++i) {
            final StaffBuilding person = StateInGame.getPerson(i);
            final Stall stall = person.refreshFootprint();
            if (person.isBuilt()) {
                if (++builtCount == 1) {
                    firstName = StringTable.getString(stall.state);
                }
                else if (builtCount == 2) {
                    secondName = StringTable.getString(stall.state);
                }
            }
        }
        if (builtCount == 1) {
            messages[messageCount] = CommonUtils.replaceFirstPlaceholder(StringTable.getString(2424839), firstName);
            ++messageCount;
        }
        else if (builtCount == 2) {
            messages[messageCount] = CommonUtils.replacePlaceholdersTwo(StringTable.getString(2424840), firstName, secondName);
            ++messageCount;
        }
        else if (builtCount >= 3) {
            messages[messageCount] = StringTable.getString(2424841);
            ++messageCount;
        }
        // Copied into an array of exact length so callers can use its length as the message count.
        final String[] result = new String[messageCount];
        while (copied < messageCount) {
            result[copied] = messages[copied];
            messages[copied] = null;
            ++copied;
        }
        return result;
    }
    
    /**
     * Counts the built entries of GameMap.themeSlots.
     */
    public static int countUnlockedItems() {
        int count = 0;
        for (int i = 0; i < GameMap.themeSlots.length; ++i) {
            if (GameMap.themeSlots[i].isBuilt()) {
                ++count;
            }
        }
        return count;
    }
    
    /**
     * Unlocks are one-way here: level 5 sets secondTierUnlocked, level 3 sets thirdTierUnlocked
     * and advancedUnlocked, and nothing is cleared.
     */
    private static void applyTierUnlocks() {
        if (Progression.level >= 5) {
            Progression.secondTierUnlocked = true;
        }
        if (Progression.level >= 3) {
            final boolean thirdTierUnlocked = true;
            Progression.thirdTierUnlocked = thirdTierUnlocked;
            Progression.advancedUnlocked = true;
        }
        if (Progression.level >= 6 || TutorialScript.persistentVars[10] == 1) {
            Progression.canAdvance = false;
        }
    }
    
    private static void resetCooldown() {
        Progression.cooldownTicks += randomInterval();
    }
    
    private static void resetProductionTimer() {
        Progression.productionTicks += randomInterval();
    }
    
    /**
     * Returns 60 to 180 seconds as a value on the same scale that update subtracts effectiveDelta
     * from.
     */
    private static int randomInterval() {
        return CommonUtils.randomInRange(60, 180) * 1000;
    }
    
    /**
     * Half of one more than Territory.count, rounded by CommonUtils.roundFloat. For example, 5
     * territories give 3.0 and a requirement of 3.
     */
    private static int getRequirement() {
        return (int)CommonUtils.roundFloat((Territory.count + 1) / 2.0f);
    }
    
    /**
     * Zero up to 5 active structures, then -2 per extra structure. For example, 8 structures give
     * -6, and the clamp stops the deduction at -200.
     */
    private static int getBaseScore() {
        return CommonUtils.clampInt(Structure.activeCount - 5, 0, 100) * -2;
    }
    
    static {
        gradeLabels = new String[] { "A+", "A", "A-", "B+", "B", "B-", "C+", "C" };
        Progression.tierCount = 0;
        Progression.xpPoints = -1;
        Progression.moneyPoints = -1;
        Progression.multiplier = 0.0f;
        Progression.currentGrade = 7;
        Progression.xpCounter = -1L;
        Progression.moneyCounter = -1L;
        Progression.level = 1;
        Progression.savedLevel = 1;
        Progression.levelProgress = 0;
        Progression.bonusFraction = 0.0f;
        Progression.featureOneOn = false;
        Progression.advancedUnlocked = false;
        Progression.autoCollect = false;
        Progression.rewardsEnabled = false;
        Progression.secondTierUnlocked = false;
        Progression.thirdTierUnlocked = false;
        Progression.spareCounterM = 0;
        Progression.spareCounterN = 0;
        Progression.canAdvance = true;
        Progression.pausedFlag = false;
        Progression.autoRestart = false;
        Progression.actionCount = 0;
        Progression.lastSelection = -1;
        Progression.typeOneCount = 0;
        Progression.typeZeroCount = 0;
        Progression.shieldLimit = 255;
        Progression.shieldLimitAlt = 255;
        // Earnings bonus per grade, from 10 percent at grade 0 down to nothing at grade 7.
        rateByTier = new float[] { 0.1f, 0.09f, 0.08f, 0.06f, 0.05f, 0.04f, 0.01f, 0.0f };
        // Minimum score for each grade, in descending order. The final 0 means any score from 0
        // upward reaches at least grade 7.
        scoreThresholds = new int[] { 90, 80, 70, 60, 50, 30, 20, 0 };
    }
}
