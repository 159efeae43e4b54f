/*
 * Holds the game's global tuning values and live session state as public static fields, which
 * other classes read and write directly without any instance. Many fields are fixed numbers for
 * costs, rewards, level thresholds and daily bonus tables. A few are live state, such as the
 * play-time total that GameMain adds to on each update and the input flag it clears every frame.
 * updateLayout copies the renderer's design size and derives the frame-gap limit from device
 * factors. currentLanguage maps the selected language to a short code.
 */
package large.dk.progressivemedia.skeleton;

import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.util.LanguageSelector;

public final class GameConfig {

    public static boolean inputClaimed = false;
    public static int maxFrameGap = 500;
    public static int[] layoutSizes = {1935, 2142, 1935, 2000, 1935, 2000, 1935, 1935, 2000, 1935, 2000, 1935};
    /**
     * Both stay -1 until updateLayout copies the renderer's design size into them.
     */
    public static int screenWidth = -1;
    public static int screenHeight = -1;
    /**
     * Grows by the integer part of each frame time in GameMain.gameUpdate; systemDeinit divides it
     * by 1000 to report whole seconds.
     */
    public static int frameCount = 0;
    public static int speed = 1;
    public static long startTime = 0;
    public static long elapsed = 0;
    public static int maxLives = 5;
    public static String playerName = "";
    public static String lastMessage = "";
    public static int score = 0;
    public static int[] xpTable = {400, 400, 600, 500, 200, 520, 850, 1320, 2310, 3600, 6000, 9000, 14000, 20000, 24960, 2400, 23360, 23040, 23040, 23360, 24000, 24960, 26240, 27840, 29760, 32000, 34560, 37440, 40640, 44160, 52160, 49920, 48000, 46400, 45120, 44160, 43520, 43200, 43200, 43520, 44160, 45120, 46400, 48000, 49920, 52160, 54720, 57600, 60800, 64320, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500};
    public static int[] hireAdvisorStCost = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    public static int levelCap = 50;
    public static int ticketsPerLevel = 0;
    public static int startingGrindCurrency = 100000;
    public static int streak = 0;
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
     * The cash table holds 0 at indices 6, 13, 20 and 27, the same indices where the super-ticket
     * table below holds 1, 2, 3 and 4.
     */
    public static int[] dailyBonusCash = {0, 2000, 3000, 4000, 5000, 6000, 0, 800, 900, 100, 110, 120, 130, 0, 150, 160, 170, 180, 190, 200, 0, 2200, 2300, 2400, 25, 26, 27, 0, 29};
    public static int[] dailyBonusSuperTickets = {0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 4, 0};
    public static int[] dailyBonusVoucher = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] dailyBonusBuyBack = {0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 7, 7};
    public static ObjectList eventQueue = new ObjectList();
    public static int unlocked = 0;
    public static int tutorialStep = 0;
    public static int selectedSlot = -1;
    public static int gameMode = 0;
    public static boolean paused = false;
    public static boolean soundMuted = false;
    public static int[] buffer = new int[50];
    public static int cursor = 0;
    public static String territoryUnlockPrices = "";

    /**
     * Counts how often the value can be halved while it is above 1, so 10 goes 5, 2, 1 and returns
     * 3; values of 1 or less, including 0 and negatives, return 0.
     */
    public static int floorLog2(int value) {
        int count = 0;
        while (value > 1) {
            count++;
            value >>= 1;
        }
        return count;
    }

    public static void updateLayout() {
        screenWidth = TextRenderer.designWidth;
        screenHeight = TextRenderer.designHeight;
        // The larger of the two device factors shrinks the gap from 500 toward 25: a factor of 0
        // gives 500, 0.5 gives 262, and 1 gives 25.
        maxFrameGap = (int) (500.0f - (Math.max(LevelManager.getLoadFactor(), LevelManager.getDetailFactor()) * 475.0f));
    }

    public static String currentLanguage() {
        return languageForLocale(LanguageSelector.getLanguage());
    }

    /**
     * Only locale 0 maps to "en"; every other value returns an empty string.
     */
    public static String languageForLocale(int locale) {
        switch (locale) {
            case 0:
                return "en";
            default:
                return "";
        }
    }
}
