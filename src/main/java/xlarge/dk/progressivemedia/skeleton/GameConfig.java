/*
 * Holds mutable static values that the rest of the program reads and writes directly, along with a
 * few helpers. refresh copies the design dimensions from Graphics into cachedWidth and
 * cachedHeight, then recomputes guestCapacity from the larger Clock scale. log2 gives an integer
 * floor logarithm. currentLanguage asks LanguageSelector for the language index and maps it
 * through languageCode.
 */
package xlarge.dk.progressivemedia.skeleton;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.util.LanguageSelector;

/**
 * Static configuration and shared state table.
 */
public final class GameConfig
{
    public static boolean inputConsumed = false;
    /**
     * This starting value lasts only until the first refresh, which replaces it with the
     * scale-derived capacity.
     */
    public static int guestCapacity = 500;
    /**
     * Holds twelve entries.
     */
    public static int[] timingTable = {1935, 2142, 1935, 2000, 1935, 2000, 1935, 1935, 2000, 1935, 2000, 1935};
    /**
     * Stays -1 until refresh has run at least once, as does cachedHeight.
     */
    public static int cachedWidth = -1;
    public static int cachedHeight = -1;
    public static int elapsedMillis = 0;
    public static int scale = 1;
    public static long startTime = 0L;
    public static long lastLevelUpTime = 0L;
    public static int maxRetries = 5;
    public static String friendInteractionData = "";
    public static String userId = "";
    public static int versionBuild = 0;
    public static int[] xpTable = {400, 400, 600, 500, 200, 520, 850, 1320, 2310, 3600, 6000, 9000, 14000, 20000, 24960, 2400, 23360, 23040, 23040, 23360, 24000, 24960, 26240, 27840, 29760, 32000, 34560, 37440, 40640, 44160, 52160, 49920, 48000, 46400, 45120, 44160, 43520, 43200, 43200, 43520, 44160, 45120, 46400, 48000, 49920, 52160, 54720, 57600, 60800, 64320, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500};
    public static int[] hireAdvisorCosts = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    public static int levelCap = 50;
    public static int ticketsPerLevel = 0;
    public static int startingGrindCurrency = 100000;
    public static int step = 0;
    public static int emptyTrashCost = 0;
    public static int trashCollectRewardXp = 5;
    public static int trashCollectRewardCash = 0;
    public static int restockCost = 0;
    public static int restockRewardXp = 5;
    public static int restockRewardCash = 0;
    public static int pukeCleanUpRewardXp = 0;
    public static int pukeCleanUpRewardCash = 100;
    public static int repairCost = 0;
    public static int repairRewardXp = 5;
    public static int repairRewardCash = 0;
    public static int tutorialTickets = 2;
    public static int interactionRewardTime = 5000;
    public static int[] dailyBonusCashTable = {0, 2000, 3000, 4000, 5000, 6000, 0, 800, 900, 100, 110, 120, 130, 0, 150, 160, 170, 180, 190, 200, 0, 2200, 2300, 2400, 25, 26, 27, 0, 29};
    public static int[] dailyBonusSuperTicketsTable = {0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 4, 0};
    public static int[] dailyBonusVoucherTable = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Holds 30 entries, so valid indices run from 0 to 29; the cash table beside it holds 29.
     */
    public static int[] dailyBonusBuyBackTable = {0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 7, 7};
    /**
     * A single list created at class load and shared by every caller, since nothing reassigns it
     * here.
     */
    public static ObjectList settings = new ObjectList();
    public static int dailyBonusSuperTickets = 0;
    public static int dailyBonusCash = 0;
    public static int dailyBonusVoucher = -1;
    public static int userDaysInARow = 0;
    public static boolean streakBroken = false;
    public static boolean dailyBonusLoaded = false;
    /**
     * Fifty ints, all zero until some caller writes to them.
     */
    public static int[] buffer = new int[50];
    public static int remainingFriendInvites = 0;
    public static String territoryUnlockPrices = "";

    public GameConfig() {}

    /** Returns floor(log2(value)). */
    public static int log2(int v)
    {
        // Values of 1 or less, including zero and negative inputs, skip the loop and return 0.
        int r = 0;
        // Each shift halves v and counts one step; for 10 the value goes 5, 2, 1, giving 3.
        while (v > 1) { v >>= 1; r++; }
        return r;
    }

    public static void refresh()
    {
        // Graphics must already hold its design dimensions, or the stale values are copied.
        cachedWidth = Graphics.designWidth;
        cachedHeight = Graphics.designHeight;
        // Capacity shrinks linearly from 500 toward 25 as the larger clock scale grows; a scale of
        // 1.0 gives 25, 0.5 gives 262.
        guestCapacity = (int)(500f - Math.max(Clock.getScaleX(),Clock.getScaleY()) * (500.0f - 25.0f));
    }
    
    /** Returns the current language code as a 2-char ISO string. */
    public static String currentLanguage()
    {
        // The result depends on whichever index LanguageSelector currently reports.
        return languageCode(LanguageSelector.getLanguage());
    }

    public static String languageCode(int lang)
    {
        String code = "";
        // Only index 0 is matched and yields "en". Any other index falls through the switch, and
        // the initial code is returned unchanged.
        switch (lang)
        {
            case 0: code = "en"; break;  // English
        }
        return code;
    }
}
