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
    public static int delay = 500;
    public static int[] timingTable = {1935, 2142, 1935, 2000, 1935, 2000, 1935, 1935, 2000, 1935, 2000, 1935};
    public static int cachedWidth = -1;
    public static int cachedHeight = -1;
    public static int mode = 0;
    public static int scale = 1;
    public static long startTime = 0L;
    public static long endTime = 0L;
    public static int maxRetries = 5;
    public static String userName = "";
    public static String lastMessage = "";
    public static int count = 0;
    public static int[] levelCosts = {400, 400, 600, 500, 200, 520, 850, 1320, 2310, 3600, 6000, 9000, 14000, 20000, 24960, 2400, 23360, 23040, 23040, 23360, 24000, 24960, 26240, 27840, 29760, 32000, 34560, 37440, 40640, 44160, 52160, 49920, 48000, 46400, 45120, 44160, 43520, 43200, 43200, 43520, 44160, 45120, 46400, 48000, 49920, 52160, 54720, 57600, 60800, 64320, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500, 6500};
    public static int[] levelCapacities = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    public static int maxItems = 50;
    public static int score = 0;
    public static int maxScore = 100000;
    public static int step = 0;
    public static int offset = 0;
    public static int minLevel = 5;
    public static int bonus = 0;
    public static int penalty = 0;
    public static int maxLevel = 5;
    public static int lives = 0;
    public static int combo = 0;
    public static int percent = 100;
    public static int bestRank = 0;
    public static int rows = 5;
    public static int columns = 0;
    public static int spawnRate = 2;
    public static int timeLimit = 5000;
    public static int[] rewardTable = {0, 2000, 3000, 4000, 5000, 6000, 0, 800, 900, 100, 110, 120, 130, 0, 150, 160, 170, 180, 190, 200, 0, 2200, 2300, 2400, 25, 26, 27, 0, 29};
    public static int[] rewardTypes = {0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 4, 0};
    public static int[] rewardIds = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] rewardTiers = {0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 7, 7};
    public static ObjectList settings = new ObjectList();
    public static int tick = 0;
    public static int frames = 0;
    public static int selected = -1;
    public static int state = 0;
    public static boolean paused = false;
    public static boolean finished = false;
    public static int[] buffer = new int[50];
    public static int index = 0;
    public static String lastText = "";

    public GameConfig() {}

    /** Returns floor(log2(value)). */
    public static int log2(int v)
    {
        int r = 0;
        while (v > 1) { v >>= 1; r++; }
        return r;
    }

    public static void refresh()
    {
        cachedWidth = Graphics.designWidth;
        cachedHeight = Graphics.designHeight;
        // Delay shrinks linearly from 500 toward 25 as the larger clock scale grows; a scale of
        // 1.0 gives 25, 0.5 gives 262.
        delay = (int)(500f - Math.max(Clock.getScaleX(),Clock.getScaleY()) * (500.0f - 25.0f));
    }
    
    /** Returns the current language code as a 2-char ISO string. */
    public static String currentLanguage()
    {
        // Maps the selector's language index through languageCode.
        return languageCode(LanguageSelector.getLanguage());
    }

    public static String languageCode(int lang)
    {
        // Only index 0 is mapped, to "en"; every other index returns an empty string.
        String code = "";
        switch (lang)
        {
            case 0: code = "en"; break;  // English
        }
        return code;
    }
}
