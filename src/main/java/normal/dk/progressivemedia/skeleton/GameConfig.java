/*
 * Holds game-wide tuning tables and shared mutable state as public statics that other code reads
 * and writes directly. Besides the data, it offers three helpers: an integer base-2 logarithm, a
 * screen refresh that copies the design size from GraphicsCanvas and recomputes the wanderer cap
 * from Logger's screen ratios, and a mapping from the Language id to a language code. Screen
 * dimensions stay at -1 until refreshScreenSize has run once.
 */
package normal.dk.progressivemedia.skeleton;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.util.Language;

public final class GameConfig {

    public static boolean inputConsumed = false;
    /**
     * Starting cap, replaced by refreshScreenSize with a value derived from the screen ratios.
     */
    public static int maxWanderers = 500;
    public static int[] stageDurations = new int[] {1935, 2142, 1935, 2000, 1935, 2000, 1935, 1935, 2000, 1935, 2000, 1935};
    /**
     * Stays -1 until refreshScreenSize copies GraphicsCanvas.designWidth and designHeight into
     * this field and the next one.
     */
    public static int screenWidth = -1;
    public static int screenHeight = -1;
    public static int offset = 0;
    public static int scale = 1;
    public static long startTime = 0L;
    public static long lastLevelUpTime = 0L;
    public static int maxLevel = 5;
    public static String friendInteractionData = "";
    public static String playerId = "";
    public static int score = 0;
    public static int[] xpTable = new int[] {400, 400, 600, 500, 200, 520, 850, 1320, 2310, 3600, 6000, 9000, 14000, 20000, 24960, 2400, 23360, 23040, 23040, 23360, 24000, 24960, 26240, 27840, 29760, 32000, 34560, 37440, 40640, 44160, 52160, 49920, 48000, 46400, 45120, 44160, 43520, 43200, 43200, 43520, 44160, 45120, 46400, 48000, 49920, 52160, 54720, 57600, 60800, 64320, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500};
    public static int[] hireAdvisorCosts = new int[] {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    public static int levelCap = 50;
    public static int ticketsPerLevel = 0;
    public static int startingCash = 100000;
    public static int countA = 0;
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
    /**
     * In the three daily bonus tables, every index where the super ticket table is nonzero (6, 13,
     * 20, 27) has 0 cash. The cash and super ticket tables hold 29 entries each, while the
     * buy-back table holds 30.
     */
    public static int[] dailyBonusCashTable = new int[] {0, 2000, 3000, 4000, 5000, 6000, 0, 800, 900, 100, 110, 120, 130, 0, 150, 160, 170, 180, 190, 200, 0, 2200, 2300, 2400, 25, 26, 27, 0, 29};
    public static int[] dailyBonusSuperTicketTable = new int[] {0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 4, 0};
    public static int[] dailyBonusVoucherTable = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] dailyBonusBuyBackTable = new int[] {0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 7, 7};
    public static ObjectList buffer = new ObjectList();
    public static int dailyBonusSuperTickets = 0;
    public static int dailyBonusCash = 0;
    public static int dailyBonusVoucher = -1;
    public static int daysInARow = 0;
    public static boolean isLocked = false;
    public static boolean isReady = false;
    public static int[] scratchSlots = new int[50];
    public static int remainingFriendInvites = 0;
    public static String territoryUnlockPrices = "";

    public GameConfig() {
    }

    /**
     * Returns floor(log2(value)) by counting right shifts until the value is 1 or less, so 10
     * becomes 5, 2, 1 and gives 3. Any value of 1 or less, including 0 and negatives, gives 0.
     */
    public static int log2(int value) {
        int result = 0;
        while (value > 1) {
            value >>= 1;
            result++;
        }

        return result;
    }

    public static void refreshScreenSize() {
        screenWidth = GraphicsCanvas.designWidth;
        screenHeight = GraphicsCanvas.designHeight;
        // The cap falls linearly with the larger screen ratio: ratio 0 gives 500, ratio 1 gives
        // 25, and ratios above 1 go below 25.
        maxWanderers = (int) (500F - Math.max(Logger.getHorizontalRatio(), Logger.getVerticalRatio()) * 475F);
    }

    public static String getLanguage() {
        return languageFor(Language.getLanguage());
    }

    /**
     * Only id 0 maps to a code ("en"); every other id yields an empty string.
     */
    public static String languageFor(int id) {
        switch (id) {
        case 0: return "en";
        default: return "";
        }
    }

}
