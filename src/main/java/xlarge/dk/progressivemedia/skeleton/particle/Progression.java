/*
 * Keeps a player's progression in static fields: the cash and super-ticket balances, the level and
 * its progress toward a per-level cost table, two countdown timers that trigger boosts, action
 * counters, and a park grade that sets a reward multiplier. loadState restores these from a save,
 * and reset returns them to defaults. update runs each frame: it advances the timers, calls
 * applyBoosts when a countdown expires, and recomputes the grade. Several getters and adders take
 * a boolean that chooses between the local field and the matching GameHud total. addXp and
 * addMoney keep cached running totals and submit them to the profile store.
 */
package xlarge.dk.progressivemedia.skeleton.particle;

import xlarge.dk.progressivemedia.profile.ProfileManager;
import xlarge.dk.progressivemedia.profile.Setting;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.MusicPlayer;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.entity2.Queue;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.requests.SaveState;
import xlarge.dk.progressivemedia.skeleton.territory.QueueRide;
import xlarge.dk.progressivemedia.skeleton.territory.StaffBuilding;
import xlarge.dk.progressivemedia.skeleton.territory.Territory;
import xlarge.dk.progressivemedia.skeleton.territory.TrashBin;
import xlarge.dk.progressivemedia.skeleton.territory.Unit;
import xlarge.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.util.FixedMath;
import xlarge.dk.progressivemedia.util.StringTable;

public final class Progression{
    /**
     * Indexed by gradeIndex: update stores levelMultipliers[gradeIndex] in rewardMultiplier, so
     * index 0 (A+) gives 0.1 and index 7 (C) gives 0.
     */
    public static final float[] levelMultipliers =  {0.1f, 0.09f , 0.08f , 0.06f , 0.05f , 0.04f , 0.01f, 0};
    /**
     * Descending thresholds; update picks the first index whose threshold the score reaches, so a
     * score of 76 stops at 70, index 2.
     */
    public static final int[] gradeThresholds =  {90, 80, 70 , 60 , 50 , 30 , 20, 0};
    /**
     * Parallel to gradeThresholds and levelMultipliers; one index selects a threshold, a label and
     * a multiplier.
     */
    public static final String[] gradeLabels =  {"A+", "A", "A-" , "B+" , "B" , "B-" , "C+", "C"};
    /**
     * canAct requires unlockLevel >= type, so with the value 0 the type-0 timer can act but the
     * type-1 timer cannot.
     */
    public static int unlockLevel = 0;
    /**
     * -1 marks a balance not yet set; ensureDefaults replaces it with the configured starting
     * amount.
     */
    private static int points = -1;
    private static int bonusPoints = -1;
    /**
     * Recomputed by update from the grade; addScaledPoints adds this share of the amount on top
     * when asked to.
     */
    public static float rewardMultiplier = 0;
    /**
     * Index 7 is the lowest grade, C, whose multiplier is 0.
     */
    public static int gradeIndex = 7;
    /**
     * -1 means the profile value has not been read yet; addXp seeds the cache on its first call.
     */
    private static long xpCache = -1;
    private static long moneyCache = -1;
    private static int level = 1;
    /**
     * Follows level only on load and in saveCheckpoint, so it can lag behind level-ups made in
     * between.
     */
    private static int checkpointLevel = 1;
    private static int levelProgress = 0;
    private static float levelRatio = 0;
    public static boolean bonusEnabled = false;
    public static boolean featureUnlocked = false;
    public static boolean active = false;
    public static boolean tutorialDone = false;
    public static boolean advancedUnlocked = false;
    public static boolean midUnlocked = false;
    /**
     * Milliseconds until the next ride-repair boost; creditTimer does the same for trash-bin
     * emptying.
     */
    public static int cooldownTimer;
    public static int creditTimer;
    public static int pendingStarts = 0;
    public static int pendingEnds = 0;
    public static boolean promoAllowed = true;
    public static boolean debugMode = false;
    public static boolean rewardFlag = false;
    /**
     * Raised by recordAction and lowered by undoAction, never below 0.
     */
    private static int actionCount = 0;
    public static int startX = -1;
    public static int typeOneCount = 0;
    public static int typeZeroCount = 0;

    // Share of a in a + b, or 0.5 when both are zero.
    private static float computeRatio(final float a, final float b){
        final float sum = a + b;
        if( a != 0 || b != 0){
            // Both branches give a / (a + b); for example, a = 1, b = 3 gives 1 - 3/4 = 0.25.
            if( a > b ){
                return a / sum;
            }
            else {
                return (1 - b / sum);
            }
        }
        return 0.5f;
    }

    /**
     * With isExact the HUD score total is returned; otherwise the local field, which is -1 until
     * ensureDefaults or loadState sets it.
     */
    public static int getPoints(final boolean isExact){
        if(isExact){
            return GameHud.getScoreTotal();
        }
        return points;
    }

    public static void reset(){
        points = -1;
        bonusPoints = -1;
        unlockLevel = 0;
        rewardMultiplier = 0;
        gradeIndex = 7;
        level = 1;
        checkpointLevel = 1;
        levelProgress = 0;
        levelRatio = 0;
        GameConfig.buffer = new int[50];
        bonusEnabled = false;
        midUnlocked = false;
        featureUnlocked = false;
        active = false;
        tutorialDone = false;
        rewardFlag = false;
        actionCount = 0;
        startX = -1;
        typeOneCount = 0;
        typeZeroCount = 0;
        promoAllowed = true;
        // During the tutorial, the caps and advancedUnlocked keep their current values.
        if(!TutorialScript.tutorialActive){
            advancedUnlocked = false;
            energyCap = 255;
            creditCap = 255;
        }
        // The refills add a 60 to 180 s delay to the current countdowns rather than replacing
        // them.
        refillTimer();
        refillCreditTimer();
    }

    /**
     * Passes local = false to addBonus, so the amount goes to GameHud.addLives.
     */
    public static void addPoints(final int delta){
        addBonus(delta,false);
    }

    public static void addPointsOrDeduct(final int amount, final boolean flag){
        // The flag picks the local path; the multiplier is never applied here.
        addScaledPoints(amount,flag,false);
    }

    /**
     * With a multiplier of 0.1 and an amount of 55, the bonus is (int)5.5 = 5 and 60 is added; the
     * cast truncates toward zero, so -55 gives -5.
     */
    public static void addScaledPoints(final int amount, final boolean localScore, final boolean applyMultiplier){
        int scaledBonus = 0;
        if(applyMultiplier){
            if(amount != 0){
                scaledBonus = (int)(rewardMultiplier * (float)amount);
            }
        }
        if(localScore){
            points += scaledBonus + amount;
        }
        else{
            GameHud.addScore(scaledBonus + amount);
        }
    }

    public static void loadState(final SaveState state){
        // The saved values carry GameConfig.dailyBonusCash and GameConfig.dailyBonusSuperTickets added in, so they are
        // subtracted here; the save side must add the same amounts.
        points = state.cash - GameConfig.dailyBonusCash;
        bonusPoints = state.superTickets - GameConfig.dailyBonusSuperTickets;
        // Time since the last login is counted in seconds; taking it off the countdowns in
        // milliseconds (computed as a long) lets the next update catch up on the boosts missed
        // while away.
        creditTimer = (int)Math.max(creditTimer - PMiPSP.getTimeSinceLastLogin() * 1000L, Integer.MIN_VALUE);
        // Math.max against Integer.MIN_VALUE keeps the long within int range before the cast, so a
        // very long absence leaves the countdown at its floor instead of wrapping it to a positive
        // value.
        cooldownTimer = (int)Math.max(cooldownTimer - PMiPSP.getTimeSinceLastLogin() * 1000L, Integer.MIN_VALUE);
        levelProgress = Math.max(state.xpProgress,0);
        // The level is at least 1 because xpTable is indexed with level - 1.
        checkpointLevel = level = Math.max(state.xpLevel,1);
        bonusEnabled = state.flagBit2 ;
        active = state.flagBit1;
        featureUnlocked = state.flagBit8;
        tutorialDone = state.flagBit4;
        // The caps come from the save's musicVolume and sfxVolume fields; energyCap then drives
        // the music volume in update.
        if(!TutorialScript.tutorialActive){
            unlockFeatures();
            energyCap = (short)state.musicVolume;
            creditCap = (short)state.sfxVolume;
        }
    }

    /**
     * Type 0 empties trash bins that are building and type 1 repairs repairing rides; amount
     * targets are chosen at random by shuffling the candidates. The method returns false, changing
     * nothing, when there are fewer candidates than amount. Other types do nothing and return
     * true.
     */
    public static boolean applyBoosts(final int amount, final int type) {
        switch (type) {
            case 0:
                int count = 0;
                for (int i = 0; i < ParkSession.tasks.size(); ++i) {
                    // Every entry in ParkSession.tasks is cast to TrashBin, so the list must hold
                    // only trash bins.
                    if (((TrashBin)ParkSession.tasks.get(i)).isBuilding()) {
                        ++count;
                    }
                }
                if (count < amount) {
                    return false;
                }
                TrashBin[] bins = new TrashBin[count];
                int index = 0;
                for (int j = 0; j < ParkSession.tasks.size(); ++j) {
                    TrashBin bin = (TrashBin)ParkSession.tasks.get(j);
                    if (bin.isBuilding()) {
                        bins[index] = bin;
                        ++index;
                    }
                }
                MathUtils.shuffleArray(bins);
                for (int k = 0; k < amount; ++k) {
                    if (bins[k] != null) {
                        bins[k].startEmptying();
                    }
                }
                break;
            case 1:
                if (QueueRide.getActiveCount() < amount) {
                    return false;
                }
                // Sized by the active count and filled with the repairing rides of the whole list.
                QueueRide[] rides = new QueueRide[QueueRide.getActiveCount()];
                int rideIndex = 0;
                for (int l = 0; l < ParkSession.getRideCount(); ++l) {
                    QueueRide ride = ParkSession.getRide(l);
                    if (ride.isRepairing()) {
                        rides[rideIndex] = ride;
                        ++rideIndex;
                    }
                }
                MathUtils.shuffleArray(rides);
                for (int k = 0; k < amount; ++k) {
                    // A slot stays null if fewer repairing rides are found than getActiveCount
                    // reported, and shuffling can move such a slot anywhere, so it is skipped.
                    if (rides[k] != null) {
                        rides[k].tryRepair();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * At or above the level cap, progress reads as 0 whichever source is asked for.
     */
    public static int getLevelProgress(final boolean isExact){
        if(level >= GameConfig.levelCap){
            return 0;
        }
        if(isExact){
            return GameHud.getBonusTotal();
        }
        return levelProgress;
    }

    /**
     * Replaces only the -1 markers, so balances already loaded or earned are kept.
     */
    public static void ensureDefaults(){
        if(points == -1){
           points = GameConfig.startingGrindCurrency;
        }
        if(bonusPoints == -1){
            bonusPoints = GameConfig.step;
        }
    }

    public static void addProgress( final int amount){
        addLevelProgress(amount,false);
    }

    /**
     * With local true the local super-ticket balance changes; otherwise the amount goes to the HUD
     * lives total.
     */
    public static void addBonus(final int amount, boolean local) {
        if (local) {
            bonusPoints += amount;
        }
        else {
            GameHud.addLives(amount);
        }
    }

    /**
     * Returns the cost of the current level, so level 1 uses xpTable[0]; it returns 0 at the level
     * cap or past the end of the table.
     */
    public static int getNextLevelTarget() {
        if (level >= GameConfig.levelCap || level >= GameConfig.xpTable.length) {
            return 0;
        }
        return GameConfig.xpTable[level - 1];
    }

    public static int getBonusPoints(final boolean flag){
        if(flag){
            return GameHud.getLivesTotal();
        }
        return bonusPoints;
    }

    /**
     * Types 0 and 4 share one counter, as they do in canAct; other types only raise actionCount.
     */
    public static void recordAction(final int type){
        ++actionCount;
        switch (type) {
            case 0:
            case 4:
                ++typeZeroCount;
                break;
            case 1:
                ++typeOneCount;
                break;
        }
    }

    /**
     * Without flag, the amount is only passed to the HUD bonus total. With flag, local progress
     * grows and the level can rise by at most one per call.
     */
    public static void addLevelProgress(final int amount, final boolean flag) {
        if (level < GameConfig.levelCap) {
            if (!flag) {
                GameHud.addBonus(amount);
                return;
            }
            // Same promotion rule as unlockFeatures, applied on every local progress gain.
            if (level >= 6 || TutorialScript.persistentVars[10] == 1) {
                promoAllowed = false;
            }
            levelProgress += amount;
            if (level < GameConfig.xpTable.length) {
                final int cost = GameConfig.xpTable[level - 1];
                // The leftover carries over: with a cost of 100, progress 90 plus 30 levels up and
                // leaves 20. Adding 250 levels up once and leaves 150 until the next call.
                if (levelProgress >= cost) {
                    levelProgress -= cost;
                    // The level is raised before the check, so reaching levels 5, 10, 15 and so on
                    // posts to the wall.
                    if (++level % 5 == 0) {
                        PMiPSP.publishToMyWall(StringTable.getString(1769472), MathUtils.replacePlaceholder(StringTable.getString(1769473), new StringBuilder().append("").append(level).toString()));
                    }
                    if (level == 9 || level == 13 || level == 20 || level == 25 || level == 30 || level == 35 || level == 40 || level == 45) {
                        PMiPSP.EnableAppRateDialog();
                    }
                    if (GameConfig.ticketsPerLevel > 0) {
                        addBonus(GameConfig.ticketsPerLevel, false);
                        PMiPSP.EventEarnedPaidCredits(GameConfig.ticketsPerLevel, "Reached Level " + level);
                    }
                    // Reports the HUD totals for cash and super tickets, not the local fields.
                    PMiPSP.EventLevelUp(level, getPoints(true), getBonusPoints(true));
                    if (StoreManager.getAccountState() == 4) {
                        PMiPSP.PostNewsItem("themepark_news_gameplay_level", "USERNAME", PMiPSP.GetUsername(), "LEVEL", MathUtils.replacePlaceholder(StringTable.getString(1179700), new StringBuilder().append("").append(level).toString()), "ACHIEVEMENT", "");
                    }
                    GameHud.onResume();
                    PMiPSP.EventLevelUpTime((int)(GameConfig.lastLevelUpTime / 1000L), (int)(GameConfig.startTime / 1000L), level);
                    // The timing fields are cleared after being reported, so the next level-up
                    // measures from zero.
                    GameConfig.startTime = 0;
                    GameConfig.lastLevelUpTime = 0;
                    // Outside the tutorial, the unlock flags are checked again against the new
                    // level.
                    if (!TutorialScript.tutorialActive) {
                        ParkSession.guestCountChanged = true;
                        unlockFeatures();
                    }
                }
            }
        }
    }


    public static int getCheckpointLevel() {
        return checkpointLevel;
    }

    public static int getLevel() {
        return level;
    }

    /**
     * The event is dispatched before the counters change. Only actionCount is floored at 0; the
     * per-type counters can go negative.
     */
    public static void undoAction(final int type) {
        QuestManager.dispatchIntEvent(type);
        actionCount = Math.max(actionCount - 1, 0);
        switch (type) {
            case 0:
            case 4:
                --typeZeroCount;
                break;
            case 1:
                --typeOneCount;
                break;
        }
    }

    /**
     * Taking time off both countdowns makes the next update fire overdue boosts, at most 11 per
     * timer.
     */
    public static void reduceTimers(final int deductionMillis){
        cooldownTimer = cooldownTimer - deductionMillis;
        creditTimer = creditTimer - deductionMillis;
    }

    public static void saveCheckpoint(){
        checkpointLevel = level;
    }

    /**
     * Submits the running total rather than the delta. On the first call the cache starts from the
     * stored setting if it is dirty, otherwise from 0.
     */
    public static void addXp(final int amount){
        if(ProfileManager.isReady()){
            if(xpCache == -1){
                final Setting xpSetting = ProfileManager.findSetting("XP");
                if(xpSetting.dirty){
                    xpCache = xpSetting.value;
                }
                else{
                    xpCache = 0L;
                }
            }
            xpCache+= (long) amount;
            ProfileManager.createTask("XP",xpCache).submit();
        }
    }

    /**
     * Both countdowns advance only while their boost type can act and no tutorial runs; otherwise
     * they stay frozen.
     */
    public static void update() {
        // While a timer is expired, trigger a boost and refill it; give up after 11 rounds.
        if (canAct(1) && !TutorialScript.tutorialActive) {
            cooldownTimer -= (int)GameMain.frameDelta;
            int attempts = 0;
            while (cooldownTimer <= 0) {
                if (canAct(1)) {
                    applyBoosts(1, 1);
                    refillTimer();
                }
                else {
                    // Once the boost can no longer act, the countdown is set to a fresh positive
                    // delay, which ends the loop.
                    cooldownTimer = randomRefillDelay();
                }
                // After a 30-minute absence the countdown is about -1,800,000 ms and would need 10
                // to 30 refills; the cap lets up to 11 boosts fire and drops the rest.
                if (++attempts > 10) {
                    cooldownTimer = randomRefillDelay();
                    break;
                }
            }
        }
        if (canAct(0) && !TutorialScript.tutorialActive) {
            creditTimer -= (int)GameMain.frameDelta;
            int attempts = 0;
            while (creditTimer <= 0) {
                if (canAct(0)) {
                    applyBoosts(1, 0);
                    refillCreditTimer();
                }
                else {
                    creditTimer = randomRefillDelay();
                }
                if (++attempts > 10) {
                    creditTimer = randomRefillDelay();
                    break;
                }
            }
        }
        // Distance from an even split: a tier bonus of 3 for rides and 1 for shops gives a ratio
        // of 0.75, a distance of 0.25 and a balance score of 60.
        final float abs = Math.abs(computeRatio(ParkSession.park.rideTierBonus, ParkSession.park.shopTierBonus) - 0.5f);
        int balanceScore;
        if (abs <= 0.05f) {
            balanceScore = 100;
        }
        else if (abs <= 0.1f) {
            balanceScore = 85;
        }
        else if (abs <= 0.2f) {
            balanceScore = 70;
        }
        else if (abs <= 0.3f) {
            balanceScore = 60;
        }
        else if (abs <= 0.4f) {
            balanceScore = 50;
        }
        else {
            balanceScore = 40;
        }
        // With a balance score of 100, 7 active units (-4) and 2 type-zero actions (-20), the
        // score is 76. It is capped at 100 below but has no lower bound.
        int score = balanceScore + penalty() + -10 * typeZeroCount;
        int queueShift = 0;
        // Sums the maximum queue sizes of completed staff buildings; each unit lowers the grade
        // index by one.
        for (int i = 0; i < ParkSession.getStaffCount(); ++i) {
            final StaffBuilding building = ParkSession.getStaff(i);
            final Queue refreshTiles = building.getQueue();
            if (building.isCompleted()) {
                queueShift += refreshTiles.maxQueue;
            }
        }
        if (score > 100) {
            score = 100;
        }
        // First grade whose threshold is reached, moved down by the queue sizes of completed buildings.
        int gradeIndex = 7;
        gradeSearch: {
            // A score of 76 stops at index 2; a queueShift of 1 turns that into index 1 (A). The
            // result is clamped at 0.
            for (int j = 0; j < 8; ++j) {
                if (score >= Progression.gradeThresholds[j]) {
                    gradeIndex = Math.max(0, j - queueShift);
                    break gradeSearch;
                }
            }
            // Reached only when the score is negative, since the last threshold is 0.
            gradeIndex = Math.max(0, 7 - queueShift);
        }
        Progression.gradeIndex = gradeIndex;
        Progression.rewardMultiplier = Progression.levelMultipliers[gradeIndex];
        MusicPlayer.setVolume(FixedMath.divide(Progression.energyCap * 65536, 16777216));
    }

    public static void addMoney(final int amount){
        if(ProfileManager.isReady()){
            if(moneyCache == -1L){
                final Setting moneySetting = ProfileManager.findSetting("MONEY");
                if(moneySetting.dirty){
                    moneyCache = moneySetting.value;
                }
                else{
                    moneyCache = 0L;
                }
            }
            moneyCache+= (long) amount;
            ProfileManager.createTask("MONEY",moneyCache).submit();
        }
    }

    /**
     * Requires active and unlockLevel >= type. Types 0 and 4 are limited by typeZeroCount against
     * maxActions, type 1 also needs an active ride, and any other type passes once the first check
     * holds.
     */
    private static boolean canAct(final int type){
        boolean canAct = false;
        if(active && unlockLevel >= type){
            switch (type) {
                case 0:
                case 4:
                    if(typeZeroCount < maxActions()){
                        canAct = true;
                    }
                    break;
                case 1:
                    if(typeOneCount < maxActions() && QueueRide.getActiveCount() > 0) {
                        canAct = true;
                    }
                    break;
                default:
                    canAct = true;
                    break;
            }

        }
        return canAct;
    }

    /**
     * Builds the grade explanation lines in the same order as the factors in update, then trims
     * the result to the lines actually set.
     */
    public static String[] getSummaryLines(){
        // Worst case: one balance line, the penalty line, the action line, and one building line;
        // the staff count only adds spare slots.
        final String[] summaryLines = new String[ParkSession.getStaffCount() + 3];
        int i = 0;
        // Uses ride and shop capacity, whereas update grades on the tier bonuses.
        final float balance = computeRatio(ParkSession.park.rideCapacity, ParkSession.park.shopCapacity);
        // A ratio outside 0.4 to 0.6 adds one of two imbalance messages.
        if(balance > 0.6f){
            summaryLines[0] = StringTable.getString(2424835);
            i = 1;
        }else if(balance < 0.4f){
            summaryLines[0] = StringTable.getString(2424834);
            i = 1;
        }
        if(penalty() < 0){
            summaryLines[i] = StringTable.getString(2424843);
            ++i;
        }
        // True exactly when typeZeroCount is positive.
        if(-10 * typeZeroCount < 0){
            summaryLines[i] = StringTable.getString(2424842);
            ++i;
        }
        String firstName = "";
        String secondName = "";
        int buildingCount = 0;
        for(int j = 0; j < ParkSession.getStaffCount(); ++j){
            final StaffBuilding building = ParkSession.getStaff(j);
            final Queue refreshTiles = building.getQueue();
            if(building.isCompleted()){
                ++buildingCount;
                // Only the first two completed buildings are named; three or more use a generic
                // line.
                if(buildingCount == 1){
                    firstName = StringTable.getString(refreshTiles.typeKey);
                }
                else if(buildingCount == 2){
                    secondName = StringTable.getString(refreshTiles.typeKey);
                }
            }
        }
        if(buildingCount == 1){
            summaryLines[i] = MathUtils.replacePlaceholder(StringTable.getString(2424839), firstName);
            ++i;
        }else if(buildingCount == 2){
            summaryLines[i] = MathUtils.replacePlaceholders(StringTable.getString(2424840), firstName, secondName);
            ++i;
        }else if(buildingCount >= 3){
            summaryLines[i] = StringTable.getString(2424841);
            ++i;
        }
        // Copies into an array of exact length so callers never see null entries.
        final String[] arr = new String[i];
        for(int k = 0; k < i; ++k){
            arr[k] = summaryLines[k];
            summaryLines[k] = null;
        }
        return arr;
    }






    /**
     * Counts the theme slots whose isActive is true.
     */
    public static int countUnlockedItems(){
        int count = 0;
        for(int i = 0; i < GameMap.themeSlots.length; ++i){
            if(GameMap.themeSlots[i].isActive()){
                ++count;
            }
        }
        return count;
    }


    /**
     * Only ever sets flags to true (promoAllowed only to false); reset is what clears them.
     */
    private static void unlockFeatures(){
        if(level >= 5){
            advancedUnlocked = true;
        }
        if(level >= 3){
            midUnlocked = true;
            featureUnlocked = true;
        }
        if(level >= 6 || TutorialScript.persistentVars[10] == 1){
            promoAllowed = false;
        }
    }

    /**
     * Adding to the current value carries overdue time: a countdown of -5000 ms becomes 55 to 175
     * s.
     */
    private static void refillTimer(){
        cooldownTimer += randomRefillDelay();
    }

    private static void refillCreditTimer(){
        creditTimer += randomRefillDelay();
    }

    /**
     * Whole seconds between 60 and 180, returned in milliseconds.
     */
    private static int randomRefillDelay(){
        return MathUtils.randomInRange(60, 180) * 1000;
    }


    /**
     * Half of activatedCount + 1, rounded by MathUtils.roundAwayFromZero; activatedCount 3 gives
     * exactly 2.
     */
    private static int maxActions(){
        return (int) MathUtils.roundAwayFromZero(0.5f*(Territory.activatedCount + 1));
    }

    /**
     * Each active unit beyond 5 costs 2 points, so the penalty runs from 0 to -200; 8 units give
     * -6.
     */
    private static int penalty(){
        int excess = MathUtils.clampInt(Unit.activeCount - 5, 0, 100);
        return -2 * excess;
    }

    /**
     * Starts at 255, is restored from the save's musicVolume outside the tutorial, and sets the
     * music volume each update.
     */
    public static short energyCap = 255;

    /**
     * Restored from the save's sfxVolume outside the tutorial; reset returns it to 255.
     */
    public static short creditCap = 255;
}
