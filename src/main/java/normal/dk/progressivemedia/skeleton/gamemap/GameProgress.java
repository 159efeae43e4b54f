/*
 * Keeps the player's park progression in static state: local cash and super-ticket balances, level
 * and XP within the level, unlock flags, action counters, two event timers, and the current rating
 * with its bonus multiplier. reset clears all of it, applyState loads a ParkState on top, and
 * applyDefaultBalances fills any balance still at the -1 sentinel. Most award and add methods
 * either change the local field or hand the amount to MenuScreen as pending, and getters given
 * true read MenuScreen's totals instead. updateRating is the per-update step: it counts the event
 * timers down by GameMain.activeDelta, fires random bin or ride events through activateTopItems,
 * then derives ratingIndex and bonusMultiplier, which awardCashWithBonus uses.
 */
package normal.dk.progressivemedia.skeleton.gamemap;

import normal.dk.progressivemedia.profile.ProfileItem;
import normal.dk.progressivemedia.profile.ProfileManager;
import normal.dk.progressivemedia.util.FixedPoint;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.MusicPlayer;
import normal.dk.progressivemedia.skeleton.api.ParkState;
import normal.dk.progressivemedia.skeleton.entity.Scenery;
import normal.dk.progressivemedia.skeleton.ai.Creature;
import normal.dk.progressivemedia.skeleton.ai.RideBuilding;
import normal.dk.progressivemedia.skeleton.ai.StaffBuilding;
import normal.dk.progressivemedia.skeleton.ai.Territory;
import normal.dk.progressivemedia.skeleton.ai.TrashBin;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.script.TutorialScript;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

public final class GameProgress
{

    // Timer de evento A (atrações)
    public static int eventTimerA;
    // Timer de evento B (lixeiras)
    public static int eventTimerB;

    // Multiplicadores de bônus por faixa de rating
    public static final float[] bonusRates = {0.1F, 0.09F, 0.08F, 0.06F, 0.05F, 0.04F, 0.01F, 0.0F};
    // Pontuação mínima de cada faixa de rating
    public static final int[] scoreThresholds = {90, 80, 70, 60, 50, 30, 20, 0};
    /**
     * Parallel to bonusRates and scoreThresholds through ratingIndex, so index 0 pairs A+ with a
     * score of 90 and a 0.1 multiplier, and index 7 pairs C with 0.
     */
    public static final String[] gradeLabels = {"A+", "A", "A-", "B+", "B", "B-", "C+", "C"};
    /**
     * canAct lets a type fire only when skillLevel is at least the type number, so 0 allows bin
     * events and 1 also allows ride events.
     */
    public static int skillLevel = 0;

    /**
     * -1 marks a balance not yet loaded; applyDefaultBalances replaces it with the starting values
     * and applyState overwrites it.
     */
    private static int cash = -1;
    private static int superTickets = -1;

    // Rating calculado
    public static float bonusMultiplier = 0.0F;
    /**
     * 7 is the lowest band, so before the first updateRating the multiplier is 0.
     */
    public static int ratingIndex = 7;

    // Cache de leitura do profile
    private static long xpCache = -1L;
    /**
     * Both caches hold -1 until the first addXp or addMoney with a ready profile reads the stored
     * score.
     */
    private static long moneyCache = -1L;

    // Progressão de nivel
    private static int level = 1;
    /**
     * Changes only when markLevel, applyState or reset sets it, so it can lag behind level after a
     * level-up.
     */
    private static int lastLevel = 1;
    // XP acumulado dentro do nível atual
    private static int levelProgress = 0;
    /**
     * Cleared by reset; updateRating works with a local of the same name and leaves this field
     * unchanged.
     */
    private static float baseRating = 0.0F;

    // Flags de liberação
    public static boolean rewardsEnabled = false;
    public static boolean bonusEnabled = false;
    public static boolean featuresUnlocked = false;
    public static boolean adsEnabled = false;
    public static boolean advancedUnlocked = false;
    public static boolean midGameUnlocked = false;
    public static int tierCounter = 0;
    public static int spinCounter = 0;
    // Fica aberto até o nível 6 (ou até a variável 10 do tutorial ser marcada)
    public static boolean progressionOpen = true;
    public static boolean dirtyFlag = false;
    public static boolean paused = false;
    // Contador de ações registradas
    private static int actionCount = 0;
    public static int lastActionType = -1;
    /**
     * Types 0 and 4 both count into typeZeroCount; each unit costs 10 rating points in
     * updateRating and counts toward the bin-event cap in canAct.
     */
    public static int typeOneCount = 0;
    public static int typeZeroCount = 0;
    // Volume da música
    public static short mixLeft = 255;
    /**
     * applyState loads mixLeft from the music volume and mixRight from the sfx volume; only
     * mixLeft feeds MusicPlayer in updateRating.
     */
    public static short mixRight = 255;

    /**
     * Gives positive's share of the sum, or 0.5 when both are 0; both branches reduce to positive
     * / total, e.g. 1 and 3 give 0.25, and 3 and 1 give 0.75.
     */
    private static float normalizeRatio(float positive, float negative)
    {
        float total = positive + negative;
        return positive == 0.0F && negative == 0.0F ? 0.5F : positive > negative ? positive / total : 1.0F - negative / total;
    }

    /**
     * true reads MenuScreen's total, which includes amounts queued as pending; false returns the
     * local field, which is -1 until a balance is loaded.
     */
    public static int getCash(boolean withPending)
    {
        return withPending ? MenuScreen.getTotalCash() : cash;
    }

    /**
     * Restaura o estado de progressão para os valores iniciais.
     */
    public static void reset()
    {
        cash = -1;
        superTickets = -1;
        skillLevel = 0;
        bonusMultiplier = 0.0F;
        ratingIndex = 7;
        level = 1;
        lastLevel = 1;
        levelProgress = 0;
        baseRating = 0.0F;
        GameConfig.scratchSlots = new int[50];
        rewardsEnabled = false;
        midGameUnlocked = false;
        bonusEnabled = false;
        featuresUnlocked = false;
        adsEnabled = false;
        paused = false;
        actionCount = 0;
        lastActionType = -1;
        typeOneCount = 0;
        typeZeroCount = 0;
        progressionOpen = true;
        // In demo mode advancedUnlocked and both mix values survive a reset.
        if (!normal.dk.progressivemedia.skeleton.flow.GameConfig.demoMode)
        {
            advancedUnlocked = false;
            mixLeft = 255;
            mixRight = 255;
        }
        // The timers are added to, not set, so after reset each holds its previous value plus a
        // new 60 to 180 second interval.
        resetEventTimerA();
        resetEventTimerB();
    }

    /**
     * The amount is queued in MenuScreen as pending, not added to the local superTickets.
     */
    public static void awardSuperTickets(int amount)
    {
        addSuperTickets(amount, false);
    }

    public static void awardCash(int amount, boolean mode)
    {
        // No bonus is added; mode picks the local balance (true) or MenuScreen (false).
        awardCashWithBonus(amount, mode, false);
    }

    public static void awardCashWithBonus(int amount, boolean mode, boolean bonus)
    {
        int bonusAmount;
        if (bonus && amount != 0)
        {
            // The bonus is truncated toward zero: with bonusMultiplier 0.05, an amount of 200 gets
            // 10 extra for 210 in all, while 19 gets 0.
            bonusAmount = (int)(bonusMultiplier * (float)amount);
        } else
        {
            bonusAmount = 0;
        }
        if (mode)
        {
            cash = bonusAmount + amount + cash;
        } else
        {
            MenuScreen.addPendingCash(bonusAmount + amount);
        }
    }

    /**
     * Aplica o SessionState retornado pela API ao estado local.
     * Fora do modo demo também recalcula os unlocks.
     */
    public static void applyState(ParkState state)
    {
        // The configured daily bonus amounts are taken out of the state's balances before they
        // become the local balances.
        cash = state.cash - GameConfig.dailyBonusCash;
        superTickets = state.superTickets - GameConfig.dailyBonusSuperTickets;
        // Both timers are counted down by the time since the last login, converted from seconds
        // to milliseconds, and stop at 0. Timer B is changed before timer A, but the order has no effect.
        eventTimerB = (int)Math.max(eventTimerB - PMiPSP.getTimeSinceLastLogin() * 1000L, 0L);
        eventTimerA = (int)Math.max(eventTimerA - PMiPSP.getTimeSinceLastLogin() * 1000L, 0L);
        // Negative progress is clamped to 0 and the level to at least 1, since getLevelThreshold
        // and addLevelProgress index xpTable with level - 1.
        levelProgress = Math.max(state.xpProgress, 0);
        lastLevel = (level = Math.max(state.xpLevel, 1));
        rewardsEnabled = state.unlockBit2;
        featuresUnlocked = state.unlockBit1;
        bonusEnabled = state.unlockBit8;
        adsEnabled = state.unlockBit4;
        // In demo mode the unlock gates and mix values are left as they are.
        if (!normal.dk.progressivemedia.skeleton.flow.GameConfig.demoMode)
        {
            updateUnlocks();
            mixLeft = (short)state.musicVolume;
            mixRight = (short)state.sfxVolume;
        }
    }

    // ==================== Feature logic ====================

    /**
     * Ativa itens aleatórios em categoria específica.
     * @param count quantos itens ativar
     * @param type 0 = lixeiras, 1 = atrações
     * @return false se não houver itens elegíveis suficientes
     */
    public static boolean activateTopItems(int count, int type)
    {
        // shown is still 0 on each early return, so too few eligible items always gives false; on
        // success the loop leaves it equal to count.
        int shown = 0;
        switch (type)
        {
            case 0: // Lixeiras
            {
                int eligibleCount = 0;
                for (int i = 0; i < normal.dk.progressivemedia.skeleton.flow.GameConfig.trashCount(); i++)
                    if ((normal.dk.progressivemedia.skeleton.flow.GameConfig.getTrash(i)).canInteract())
                        eligibleCount++;
                // The bins are scanned twice: the first pass counts those whose canInteract is
                // true so the array is sized exactly, and the second fills it. If fewer than count
                // qualify, nothing is shown.
                if (eligibleCount >= count)
                {
                    TrashBin[] eligible = new TrashBin[eligibleCount];
                    int idx = 0;
                    for (int i = 0; i < normal.dk.progressivemedia.skeleton.flow.GameConfig.trashCount() && idx < eligible.length; i++)
                    {
                        TrashBin bin = normal.dk.progressivemedia.skeleton.flow.GameConfig.getTrash(i);
                        if (bin.canInteract())
                        {
                            eligible[idx] = bin;
                            idx++;
                        }
                    }
                    // Embaralha antes de selecionar
                    GameUtils.shuffleArray(eligible);
                    // The first count entries after shuffling get the dialog; eligibleCount >=
                    // count keeps the index inside the array.
                    for (; shown < count; shown++)
                        if (eligible[shown] != null)
                            eligible[shown].showConfirmDialog();
                } else
                    return shown != 0;
                break;
            }
            case 1: // Atrações
                // The array is sized by the active count and filled with the operating rides, as
                // the bins above.
                if (RideBuilding.getActiveCount() >= count)
                {
                    RideBuilding[] eligible = new RideBuilding[RideBuilding.getActiveCount()];
                    int idx = 0;
                    for (int i = 0; i < normal.dk.progressivemedia.skeleton.flow.GameConfig.getRideCount() && idx < eligible.length; i++)
                    {
                        RideBuilding ride = normal.dk.progressivemedia.skeleton.flow.GameConfig.getRide(i);
                        if (ride.isOperating())
                        {
                            eligible[idx] = ride;
                            idx++;
                        }
                    }
                    // Embaralha antes de selecionar
                    GameUtils.shuffleArray(eligible);
                    // The null check skips slots left empty when fewer operating rides are found
                    // than getActiveCount reports, so fewer than count rides may start.
                    for (; shown < count; shown++)
                        if (eligible[shown] != null)
                            eligible[shown].startCycle();
                } else
                    return shown != 0;
                break;
            // An unknown type does nothing, yet the method still returns true.
            default:
                break; // Unknown type - no operation
        }
        return true;
    }

    // ==================== Level-up / progression logic ====================

    /**
     * Retorna o XP acumulado no nível atual (0 no nível máximo).
     * @param draw true para ler o valor do MenuScreen
     */
    public static int getLevelProgress(boolean draw)
    {
        // At or above levelCap the progress reads as 0 in both modes.
        if (level >= GameConfig.levelCap)
            return 0;
        return draw ? MenuScreen.getTotalXp() : levelProgress;
    }

    // Usa os valores iniciais do GameConfig enquanto não houver estado carregado
    public static void applyDefaultBalances()
    {
        // Only sentinel values are replaced, so a balance already loaded by applyState is kept.
        if (cash == -1)
            cash = GameConfig.startingCash;
        if (superTickets == -1)
            superTickets = GameConfig.tutorialTickets;
    }

    /**
     * Adiciona XP pelo MenuScreen, sem checar level-up aqui.
     */
    public static void addProgress(int amount)
    {
        // The amount goes to MenuScreen.addPendingXp; at levelCap it is dropped instead.
        addLevelProgress(amount, false);
    }

    public static void addSuperTickets(int amount, boolean mode)
    {
        // true changes the local balance; false queues the amount in MenuScreen, which
        // getSuperTickets(true) includes.
        if (mode)
            superTickets += amount;
        else
            MenuScreen.addPendingSuperTickets(amount);
    }

    public static int getLevelThreshold()
    {
        // xpTable[level - 1] is the XP needed to leave the current level, e.g. level 3 reads
        // xpTable[2]; at levelCap or past the end of the table the result is 0.
        if (level < GameConfig.levelCap && level < GameConfig.xpTable.length)
            return GameConfig.xpTable[level - 1];
        return 0;
    }

    public static int getSuperTickets(boolean withPending)
    {
        // Same split as getCash: MenuScreen's total with pending amounts, or the local field,
        // which may still be -1.
        return withPending ? MenuScreen.getTotalSuperTickets() : superTickets;
    }

    /**
     * Registra uma ação pelo tipo.
     */
    public static void recordAction(int actionType)
    {
        // actionCount rises for every type, while only types 0, 1 and 4 also raise a type counter.
        actionCount++;
        switch (actionType)
        {
            default:
                break;

            case 1:
                typeOneCount++;
                break;

            case 4:
            case 0:
                typeZeroCount++;
                break;
        }
    }

    /**
     * Adiciona progresso de nível e checa level-up.
     * @param amount quantidade de XP a adicionar
     * @param showNotification true para somar localmente e checar level-up; false repassa ao MenuScreen
     */
    public static void addLevelProgress(int amount, boolean showNotification)
    {
        // Nothing is added at levelCap, neither locally nor as pending.
        if (level >= GameConfig.levelCap)
            return;
        if (showNotification)
        {
            // Bloqueio gate de progressão baseado no estado do jogo
            if (level >= 6 || TutorialScript.persistentVars[10] == 1)
                progressionOpen = false;
            levelProgress += amount;
            // Level-up checkpoint check
            if (level < GameConfig.xpTable.length)
            {
                int xpNeeded = GameConfig.xpTable[level - 1];
                // At most one level is gained per call, and the surplus stays in levelProgress.
                // With xpTable[1] = 100, level 2 and progress 90, adding 30 gives level 3 with 20
                // left over.
                if (levelProgress >= xpNeeded)
                {
                    // Level-up event triggered
                    levelProgress -= xpNeeded;
                    // The level is incremented inside the test, so each new level that is a
                    // multiple of 5, such as 5, 10 or 15, publishes a wall post with the level
                    // filled into the text.
                    if (++level % 5 == 0)
                    {
                        PMiPSP.publishToMyWall(StringTable.getString(0x1b0000), GameUtils.replacePlaceholder(StringTable.getString(0x1b0001), level + ""));
                    }
                    if (level == 9 || level == 13 || level == 20 || level == 25 || level == 30 || level == 35 || level == 40 || level == 45)
                        PMiPSP.EnableAppRateDialog();
                    // The level tickets are queued as pending, so the getSuperTickets(true)
                    // reported by EventLevelUp below already includes them.
                    if (GameConfig.ticketsPerLevel > 0)
                    {
                        addSuperTickets(GameConfig.ticketsPerLevel, false);
                        PMiPSP.EventEarnedPaidCredits(GameConfig.ticketsPerLevel, ("Reached Level " + level));
                    }
                    // Level-up action reported
                    PMiPSP.EventLevelUp(level, getCash(true), getSuperTickets(true));
                    // The news item is posted only when StoreManager reports account state 4.
                    if (StoreManager.getAccountState() == 4)
                        PMiPSP.PostNewsItem("themepark_news_gameplay_level", "USERNAME", PMiPSP.GetUsername(), "LEVEL", GameUtils.replacePlaceholder(StringTable.getString(0x120034), level + ""), "ACHIEVEMENT", "");
                    MenuScreen.onHide();
                    // The stored times are in milliseconds and are reported in seconds; both are
                    // then zeroed so timing for the next level starts over.
                    PMiPSP.EventLevelUpTime((int)(GameConfig.lastLevelUpTime / 1000L), (int)(GameConfig.startTime / 1000L), level);
                    GameConfig.startTime = 0L;
                    GameConfig.lastLevelUpTime = 0L;
                    // Outside demo mode the new level may switch on unlock flags, and
                    // refreshNeeded is raised.
                    if (!normal.dk.progressivemedia.skeleton.flow.GameConfig.demoMode)
                    {
                        normal.dk.progressivemedia.skeleton.flow.GameConfig.refreshNeeded = true;
                        updateUnlocks();
                    }
                }
            }
        } else
            MenuScreen.addPendingXp(amount);
    }

    public static int getLevel()
    {
        return level;
    }

    /**
     * Desfaz uma ação pelo tipo, notificando o QuestManager.
     */
    public static void undoAction(int actionType)
    {
        // QuestManager is notified of the type before any counter changes.
        QuestManager.notifyObjective(actionType);
        // Only actionCount is clamped at 0; the type counters are decremented with no floor.
        actionCount = Math.max(actionCount - 1, 0);
        switch (actionType)
        {
            case 0:
            case 4:
                typeZeroCount--;
                break;
            case 1:
                typeOneCount--;
                break;
        }
    }

    /**
     * Retorna o nível marcado por markLevel ou carregado do estado.
     * @return último nível marcado
     */
    public static int getLastLevel()
    {
        return lastLevel;
    }

    public static void reduceTimers(int amount)
    {
        // Neither timer is clamped here; a value at or below 0 fires its event on the next
        // updateRating.
        eventTimerA -= amount;
        eventTimerB -= amount;
    }

    public static void markLevel()
    {
        // Until this runs, getLastLevel keeps returning the level set by applyState or reset, even
        // after level-ups.
        lastLevel = level;
    }

    public static void addXp(int amount)
    {
        // Nothing happens when the profile is not ready, and the cache stays at -1 so the next
        // ready call reads the stored score.
        if (ProfileManager.isReady())
        {
            if (xpCache == -1L)
            {
                ProfileItem item = ProfileManager.findProfileItem("XP");
                // A dirty item supplies the starting score; otherwise counting starts from 0.
                if (item.dirty)
                    xpCache = item.score;
                else
                    xpCache = 0L;
            }
            // The running total, not the increment, is sent with each update: a stored 500 and two
            // calls of 20 send 520, then 540.
            xpCache += (long)amount;
            ProfileManager.applyUpdate("XP", xpCache).start();
        }
    }

    /**
     * Atualiza os timers de evento, avalia as faixas de rating e calcula o multiplicador de bônus.
     * Thresholds: 90, 80, 70, 60, 50, 30, 20, 0
     */
    public static void updateRating()
    {
        // Timer A drives ride events and runs only while canAct(1) holds outside demo mode;
        // otherwise it is not counted down at all.
        if (canAct(1) && !normal.dk.progressivemedia.skeleton.flow.GameConfig.demoMode)
        {
            eventTimerA -= (int)GameMain.activeDelta;
            timerA:
            {
                // Each pass fires one ride event and adds a fresh interval, so a timer far below 0
                // catches up with several events, and the break leaves the labelled block once the
                // timer is positive. If canAct(1) stops holding, the timer is set to a new
                // interval, which ends the loop on the next pass. After 11 passes still at or
                // below 0, the timer is replaced outright.
                for (int i = 0; i <= 10; i++)
                    if (eventTimerA > 0)
                        break timerA;
                    else if (canAct(1))
                    {
                        activateTopItems(1, 1);
                        resetEventTimerA();
                    } else
                        eventTimerA = randomIntervalMs();
                // Limite de iterações atingido: reinicia o timer
                eventTimerA = randomIntervalMs();
            }
        }


        // Timer B works the same way for bin events, gated by canAct(0).
        if (canAct(0) && !normal.dk.progressivemedia.skeleton.flow.GameConfig.demoMode)
        {
            eventTimerB -= (int)GameMain.activeDelta;
            timerB:
            {
                for (int i = 0; i <= 10; i++)
                    if (eventTimerB > 0)
                        break timerB;
                    else if (canAct(0))
                    {
                        activateTopItems(1, 0);
                        resetEventTimerB();
                    } else
                        eventTimerB = randomIntervalMs();
                // Limite de iterações atingido: reinicia o timer
                eventTimerB = randomIntervalMs();
            }
        }

        StoreDefaults storeDefaults = normal.dk.progressivemedia.skeleton.flow.GameConfig.storeDefaults;
        float storeMayhem = StoreDefaults.scaleY;
        storeDefaults = normal.dk.progressivemedia.skeleton.flow.GameConfig.storeDefaults;
        // storeDelta is how far scaleY's share of scaleY plus scaleX sits from an even 0.5. With
        // scaleY 3 and scaleX 1, the share is 0.75, the delta 0.25, and storeBonus 60.
        float storeDelta = Math.abs(normalizeRatio(storeMayhem, StoreDefaults.scaleX) - 0.5F);
        int storeBonus = storeDelta <= 0.05F ? 100 : storeDelta <= 0.1F ? 85 : storeDelta <= 0.2F ? 70 : storeDelta <= 0.3F ? 60 : storeDelta <= 0.4F ? 50 : 40;
        // randomPenalty is 0 for up to 5 active creatures, then -2 for each extra one.
        int calmQueuePenalty = randomPenalty();
        int mistakeCount = typeZeroCount;
        int baseRating = storeBonus + calmQueuePenalty;
        int queuePenalty = -10 * mistakeCount;
        // Worked through: storeBonus 60, 8 creatures giving -6, and typeZeroCount 2 giving -20
        // make a score of 34.
        int score = baseRating + queuePenalty;
        int sessionBonus = 0;
        // Each upgrading staff building adds its scenery's bounces, which later moves the band
        // toward the better end.
        for (int i = 0; i < normal.dk.progressivemedia.skeleton.flow.GameConfig.staffCount(); i++)
        {
            StaffBuilding staff = normal.dk.progressivemedia.skeleton.flow.GameConfig.getStaff(i);
            Scenery scenery = staff.getStaffData();
            if (staff.isUpgrading())
                sessionBonus += scenery.bounces;
        }

        // The score is capped at 100 but not floored; a negative score matches no threshold,
        // because the last one is 0, so the default rating above applies.
        score = Math.min(score, 100);
        // Sem faixa atingida: usa a última
        int rating = Math.max(0, 7 - sessionBonus);
        // The first threshold the score reaches gives the band, minus sessionBonus and floored at
        // 0. A score of 34 first meets 30 at index 5; with sessionBonus 1 the index is 4, a B with
        // multiplier 0.05.
        for (int idx = 0; idx < 8; idx++)
            if (score >= scoreThresholds[idx])
            {
                rating = idx - sessionBonus;
                rating = Math.max(0, rating);
                break;
            }

        ratingIndex = rating;
        bonusMultiplier = bonusRates[rating];
        // The music volume is reapplied from mixLeft on every call.
        MusicPlayer.setVolume(FixedPoint.divide(mixLeft * 65536, 0x1000000));
    }

    public static void addMoney(int amount)
    {
        if (ProfileManager.isReady())
        {
            // Same lazy cache as addXp, on the MONEY profile item.
            if (moneyCache == -1L)
            {
                ProfileItem item = ProfileManager.findProfileItem("MONEY");
                if (item.dirty)
                    moneyCache = item.score;
                else
                    moneyCache = 0L;
            }
            moneyCache += (long)amount;
            ProfileManager.applyUpdate("MONEY", moneyCache).start();
        }
    }

    // ==================== Feature trigger logic ====================

    /**
     * Verifica se um tipo de ação está disponível com base nos contadores.
     * Usado pelos timers de evento para liberar novos eventos.
     * @param type tipo de ação (0, 1 ou 4)
     * @return true se condições satisfeitas
     */
    private static boolean canAct(int type)
    {
        boolean result = false;
        // The first gate needs features unlocked and skillLevel of at least type; types other than
        // 0, 1 and 4 pass on this gate alone.
        if (featuresUnlocked && skillLevel >= type)
            result = true;
        if (!result)
            return false;
        switch (type)
        {
            default:
                break;

            case 1:
                // Rides also need at least one active ride, so updateRating never asks
                // activateTopItems for a ride event when none are active.
                if (typeOneCount < randomMaxCount() && RideBuilding.getActiveCount() > 0)
                    result = true;
                else
                    result = false;
                break;

            case 4:
            case 0:
                // Both caps come from randomMaxCount, so the allowed count grows with
                // Territory.sessionCount.
                if (typeZeroCount < randomMaxCount())
                    result = true;
                else
                    result = false;
                break;
        }
        return result;
    }

    /**
     * Monta as mensagens que explicam o rating atual.
     * @return mensagens a exibir
     */
    public static String[] getFeedbackMessages()
    {
        // At most four messages are added, one per block below, and the staff block can add one
        // only when there is at least one staff building, so staffCount + 3 is always enough.
        String[] messages = new String[normal.dk.progressivemedia.skeleton.flow.GameConfig.staffCount() + 3];
        StoreDefaults storeDefaults = normal.dk.progressivemedia.skeleton.flow.GameConfig.storeDefaults;
        float sysTimePerTick = StoreDefaults.lastMayhemState;
        storeDefaults = normal.dk.progressivemedia.skeleton.flow.GameConfig.storeDefaults;
        // Uses lastMayhemState and pendingState, not the scaleY and scaleX pair that updateRating
        // scores.
        float normalized = normalizeRatio(sysTimePerTick, StoreDefaults.pendingState);
        int idx = 0;
        // A share above 0.6 or below 0.4 picks one of two messages; between them, none is added.
        if (normalized > 0.6F)
        {
            messages[idx] = StringTable.getString(0x250003);
            idx++;
        } else
        if (normalized < 0.4F)
        {
            messages[idx] = StringTable.getString(0x250002);
            idx++;
        }
        // These two checks mirror the penalty terms of updateRating: any creature above 5, and any
        // counted type 0 or 4 action.
        if (randomPenalty() < 0)
        {
            messages[idx] = StringTable.getString(0x25000b);
            idx++;
        }
        if (-10 * typeZeroCount < 0)
        {
            messages[idx] = StringTable.getString(0x25000a);
            idx++;
        }
        // Only the first two upgrading buildings are named; three or more get a single generic
        // message.
        String staffName1 = "";
        String staffName2 = "";
        int upgradingCount = 0;
        for (int i = 0; i < normal.dk.progressivemedia.skeleton.flow.GameConfig.staffCount(); i++)
        {
            StaffBuilding staff = normal.dk.progressivemedia.skeleton.flow.GameConfig.getStaff(i);
            Scenery scenery = staff.getStaffData();
            if (staff.isUpgrading())
            {
                upgradingCount++;
                if (upgradingCount == 1)
                    staffName1 = StringTable.getString(scenery.itemId);
                else
                if (upgradingCount == 2)
                    staffName2 = StringTable.getString(scenery.itemId);
            }
        }

        if (upgradingCount == 1)
        {
            messages[idx] = GameUtils.replacePlaceholder(StringTable.getString(0x250007), staffName1);
            idx++;
        } else if (upgradingCount == 2)
        {
            messages[idx] = GameUtils.replacePlaceholderPair(StringTable.getString(0x250008), staffName1, staffName2);
            idx++;
        } else if (upgradingCount >= 3)
        {
            messages[idx] = StringTable.getString(0x250009);
            idx++;
        }
        // The filled messages are copied into an exact-size array and cleared from the scratch
        // array.
        String[] result = new String[idx];
        for (int i = 0; i < idx; i++)
        {
            result[i] = messages[i];
            messages[i] = null;
        }

        return result;
    }

    public static int countActiveItems()
    {
        int count = 0;
        // Counts the entries of GameMap.themeSlots whose isAlive is true.
        for (int i = 0; i < GameMap.themeSlots.length; i++)
        {
            if (GameMap.themeSlots[i].isAlive())
                count++;
        }
        return count;
    }

    // ==================== Unlock gates ====================

    /**
     * Atualiza os gates de liberação baseado no nível atual.
     */
    private static void updateUnlocks()
    {
        // Each gate only sets flags to true or closes progressionOpen, so calling this again never
        // undoes an earlier unlock.
        if (level >= 5)
            advancedUnlocked = true;
        if (level >= 3)
        {
            midGameUnlocked = true;
            bonusEnabled = true;
        }
        // Same gate as in addLevelProgress, checked here with the current level.
        if (level >= 6 || TutorialScript.persistentVars[10] == 1)
            progressionOpen = false;
    }

    private static void resetEventTimerA()
    {
        // Adding instead of assigning carries any overshoot: a timer at -5000 given 90000 becomes
        // 85000.
        eventTimerA += randomIntervalMs();
    }

    private static void resetEventTimerB()
    {
        eventTimerB += randomIntervalMs();
    }

    private static int randomIntervalMs()
    {
        // A whole number of seconds from GameUtils.randomRange(60, 180), converted to
        // milliseconds.
        return GameUtils.randomRange(60, 180) * 1000;
    }

    private static int randomMaxCount()
    {
        // Half of sessionCount + 1, rounded through ceilMagnitude and cast to int; sessionCount 4
        // gives 2.5 before rounding.
        return (int)GameUtils.ceilMagnitude((Territory.sessionCount + 1) / 2.0F);
    }

    private static int randomPenalty()
    {
        // Creatures above 5 cost 2 each, with the excess clamped to 0..100, so the result lies
        // between -200 and 0; for example, 8 creatures give -6.
        return -2 * GameUtils.clampInt(Creature.activeCount - 5, 0, 100);
    }
}
