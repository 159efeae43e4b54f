/*
 * Drives the application lifecycle. systemInit loads resources, fonts and the optional debug
 * graphs and selects the first state. Each call to initNextLevel then advances initStep one stage,
 * through sound, music, account, purchases, ads and the scene, until it reaches 9. gameUpdate and
 * updateTimers run every frame: they compute capped frame deltas, add to the play-time total and
 * feed the graphs once setup is complete. The focus and background callbacks record
 * backgroundTime. On return the game either shifts its timers by the time spent away or, after a
 * long absence or unfinished tasks, reloads through the loading screen.
 */
package large.dk.progressivemedia.skeleton;

import large.dk.progressivemedia.platform.ads.AdManager;
import large.dk.progressivemedia.engine.system.FrameClock;
import large.dk.progressivemedia.engine.system.StateMachine;
import large.dk.progressivemedia.defaults.Defaults;
import large.dk.progressivemedia.input.TouchDispatcher;
import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.mesh.CurveCache;
import large.dk.progressivemedia.scene.ProjectionNode;
import large.dk.progressivemedia.scene.SceneManager;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.PackStore;
import large.dk.progressivemedia.skeleton.game.AccountStore;
import large.dk.progressivemedia.skeleton.game.CameraController;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.ipsp.PurchaseReceiptManager;
import large.dk.progressivemedia.skeleton.ipsp.iPSPReceiver;
import large.dk.progressivemedia.skeleton.math.Crc32;
import large.dk.progressivemedia.skeleton.math.FpsGraph;
import large.dk.progressivemedia.skeleton.math.ImageUpdaterRegistry;
import large.dk.progressivemedia.skeleton.math.MemoryGraph;
import large.dk.progressivemedia.skeleton.math.Point2D;
import large.dk.progressivemedia.skeleton.math.SpriteDrawer;
import large.dk.progressivemedia.skeleton.requests.IncrementGameTimeRequest;
import large.dk.progressivemedia.skeleton.requests.MayhemClient;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;
import large.dk.progressivemedia.skeleton.sound.SoundManager;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.util.LanguageSelector;
import large.dk.progressivemedia.util.PseudoRandom;

public final class GameMain {
    public static boolean running;
    public static ProjectionNode currentScreen;
    /**
     * Nesting counter for pause and resume; the game counts as paused while the counter is above
     * zero.
     */
    private static int pauseDepth;
    private static AppSession session;
    private static FpsGraph fpsChart;
    private static MemoryGraph memoryChart;
    private static GameLifecycleHook gameFlow;
    public static boolean fpsEnabled = false;
    public static boolean memoryEnabled = false;
    /**
     * Set by updateTimers: rawDelta is the scaled frame time, frameDelta is the same value capped
     * at 1000, and effectiveDelta is frameDelta, or zero while paused.
     */
    public static long effectiveDelta = 0;
    public static long frameDelta = 0;
    public static long rawDelta = 0;
    public static long lastTick = 0;
    /**
     * Wall-clock milliseconds between the last two updateTimers calls; the FPS graph reads it.
     */
    public static long prevFrameTime = 0;
    public static int frameIndex = 0;
    public static int timeScale = 1;
    public static boolean focused = true;
    public static long backgroundTime = 0;
    public static boolean resumePending = true;
    /**
     * Setup stage: 0 before setup, advanced by initNextLevel up to 9; gameUpdate and systemDeinit
     * branch on its value.
     */
    public static int initStep = 0;
    /**
     * True when entering the background could not finish queued script tasks within 7.5 seconds;
     * it forces the full reload path on the next foreground.
     */
    private static boolean wasLongBackground = false;

    public static void systemInit() {
        LevelManager.deviceLogEnabled = LevelManager.getBoolean("DeviceLogEnabled", true);
        Defaults.level = 6;
        System.currentTimeMillis();
        LevelManager.log("Main.systemInit()");
        ResourceReader.init();
        LanguageSelector.setLanguage(LanguageSelector.detectLanguage());
        LevelManager.init();
        // Paints the whole design area white (0xFFFFFF) and shows the splash sprite, flushing
        // after each, before the texture and font loading below.
        TextRenderer.setColor(16777215);
        TextRenderer.fillRect(0, 0, TextRenderer.designWidth, TextRenderer.designHeight);
        TextRenderer.flush();
        TextureManager.loadTable();
        SpriteDrawer.drawFittedSprite(1242, 16777215, 0, 131072);
        TextRenderer.flush();
        TouchTracker.reset();
        TouchTracker.applyTouchConfig(0);
        // Seeds the shared random generator from the low 32 bits of the current time.
        PseudoRandom.seed = (int) (LevelManager.now() & 4294967295L);
        ImageUpdaterRegistry.initialize();
        LoadingScreen.showLoading();
        TextureManager.loadRange(239, 11);
        TextureManager.loadRange(259, 9);
        TextureManager.loadRange(268, 8);
        // Thirteen slots are allocated, one for each font index 0 to 12 registered below.
        FontTable.allocate(13);
        FontTable.registerFont(0, (short) 1576, (short) -2380, (byte) 4, (short) -18328, 0, -5, 0);
        FontTable.registerFont(1, (short) 1577, (short) 16893, (byte) 6, (short) 3873, 0, -4, 0);
        FontTable.registerFont(2, (short) 1578, (short) 23525, (byte) 10, (short) 5433, -2, -6, 0);
        FontTable.registerFont(3, (short) 1579, (short) -13622, (byte) 7, (short) -31722, 0, -4, 0);
        FontTable.registerFont(4, (short) 1580, (short) -30013, (byte) 5, (short) -15329, 0, -4, 0);
        FontTable.registerFont(5, (short) 1581, (short) -3093, (byte) 5, (short) -17097, 0, -4, 0);
        FontTable.registerFont(6, (short) 1582, (short) 8479, (byte) 21, (short) 28611, -5, -13, 0);
        FontTable.registerFont(7, (short) 1583, (short) -14010, (byte) 7, (short) -30822, -2, -7, 0);
        FontTable.registerFont(8, (short) 1584, (short) 22321, (byte) 10, (short) 6637, -2, -8, 0);
        FontTable.registerFont(9, (short) 1585, (short) -13177, (byte) 8, (short) -32165, -3, -7, 0);
        FontTable.registerFont(10, (short) 1586, (short) -15936, (byte) 15, (short) -28900, -8, -7, 0);
        FontTable.registerFont(11, (short) 1587, (short) 7002, (byte) 7, (short) 21894, -2, -7, 0);
        FontTable.registerFont(12, (short) 1588, (short) 5664, (byte) 10, (short) 22780, -3, -7, 0);
        // The enabled graphs share one third of the height, starting an eighth of the way down
        // plus 20: at height 480 with both graphs on, each is 80 high, the FPS graph at y 80 and
        // the memory graph at y 160.
        int graphY = TextRenderer.designHeight / 8 + 20;
        int graphCharCount = (fpsEnabled ? 1 : 0) + (memoryEnabled ? 1 : 0);
        int graphH = graphCharCount > 0 ? TextRenderer.designHeight / 3 / graphCharCount : 0;
        if (fpsEnabled) {
            fpsChart = new FpsGraph(0, graphY, TextRenderer.designWidth, graphH, 6, false);
            graphY += graphH;
        }
        if (memoryEnabled) {
            memoryChart = new MemoryGraph(0, graphY, TextRenderer.designWidth, graphH, 6, false);
        }
        // Taken here so the first updateTimers call measures from the end of init.
        lastTick = LevelManager.now();
        gameFlow = new GameLifecycleHook();
        gameFlow.bindHook();
        tryGameStart();
    }

    public static void dispatchToScene(int layer, int x, int y, int group) {
        // regions is a flat array of seven ints per region, and the sixth int of each is compared
        // with layer; the event is forwarded once for every matching region, so several matches
        // repeat the call.
        for (int i = 0; i < TouchDispatcher.regions.length; i += 7) {
            if (TouchDispatcher.regions[i + 5] == layer) {
                TouchTracker.onPointerUp(x, y, group);
            }
        }
    }

    public static void systemDeinit() {
        LevelManager.log("Main.gameDeinit()");
        // Runs only once setup has started. It reports play time by treating GameConfig.frameCount
        // as milliseconds, so 125400 is sent as 125 seconds.
        if (initStep > 0) {
            MayhemClient mayhemClient = ScriptQueue.getSession();
            int gameTimeSecs = GameConfig.frameCount / 1000;
            StringResult callback = new StringResult();
            IncrementGameTimeRequest request = new IncrementGameTimeRequest(mayhemClient, gameTimeSecs);
            callback.setCallback(request);
            ScriptQueue.enqueue("SendGameTime", callback, request);
            // Purchase, account and receipt services exist only from step 6, and music only from
            // step 4, matching where initNextLevel creates them.
            if (initStep >= 6) {
                PMiPSP.ShutDown();
                AccountStore.saveAccount();
                PurchaseReceiptManager.deinit();
            }
            if (initStep >= 4) {
                MusicPlayer.release();
            }
            // Resetting the step makes a second call skip the report and the service shutdown.
            initStep = 0;
        }
        LevelManager.log("Main.systemDeinit()");
        AdManager.destroyAll();
        if (ImageUpdaterRegistry.instances != null) {
            ImageUpdaterRegistry.instances.clear();
            ImageUpdaterRegistry.instances = null;
        }
        LevelManager.deinit();
        if (fpsChart != null) {
            fpsChart.series = null;
        }
        if (memoryChart != null) {
            memoryChart.series = null;
        }
        running = false;
    }

    public static void resetUi() {
        StateInGame.scheduleNotifications();
        StateMachine.setState(-1, 0);
    }

    public static void dispatchToOverlay(int layer, int x, int y, int group) {
        // Same region scan as dispatchToScene, forwarding a pointer move instead.
        for (int i = 0; i < TouchDispatcher.regions.length; i += 7) {
            if (TouchDispatcher.regions[i + 5] == layer) {
                TouchTracker.onPointerMove(x, y, group);
            }
        }
    }

    public static void dispatchPointerDown(int layer, int x, int y, int group) {
        // Same region scan, forwarding a pointer press.
        for (int i = 0; i < TouchDispatcher.regions.length; i += 7) {
            if (TouchDispatcher.regions[i + 5] == layer) {
                TouchTracker.onPointerDown(x, y, group);
            }
        }
    }

    public static void disposeScreens() {
        TouchTracker.update();
        AccountStore.updateOriginUi();
    }

    public static void gameUpdate() {
        // Per-frame subsystems and debug graphs run only after setup reaches step 9; the play-time
        // total and the purchase update below run on every call.
        if (initStep == 9) {
            SoundManager.update();
            LoadingScreen.tick();
            GameMap.updateHoverItems();
            if (memoryChart != null) {
                MemoryGraph chart = memoryChart;
                // Active time since the previous graph update, in seconds.
                double elapsedSeconds = (FrameClock.getActiveTime() - chart.lastUpdateTime) / 1000.0;
                chart.lastUpdateTime = FrameClock.getActiveTime();
                chart.startTime += elapsedSeconds;
                // Memory is sampled once the accumulated time leaves the 0..1 second range.
                if (!(MemoryGraph.lastValue < 0.0) && !(MemoryGraph.lastValue > 1.0)) {
                    MemoryGraph.lastValue = elapsedSeconds + MemoryGraph.lastValue;
                } else {
                    // Byte counts are divided by 1,048,576 to give mebibytes.
                    double usedMb = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1.048576E06;
                    double freeMb = Runtime.getRuntime().freeMemory() / 1.048576E06;
                    double cacheMb = CurveCache.totalBytes / 1.048576E06;
                    chart.getSeries(chart.memUsedSeries).addPoint(new Point2D(chart.startTime, usedMb));
                    chart.getSeries(chart.memFreeSeries).addPoint(new Point2D(chart.startTime, freeMb));
                    chart.getSeries(chart.animsSeries).addPoint(new Point2D(chart.startTime, cacheMb));
                    chart.getSeries(chart.animCountSeries).addPoint(new Point2D(chart.startTime, CurveCache.curveCount));
                    // Removes one second and keeps the rest, so 1.2 becomes 0.2; the result never
                    // drops below zero.
                    MemoryGraph.lastValue = Math.max(MemoryGraph.lastValue - 1.0, 0.0);
                }
                memoryChart.draw();
            }
            if (fpsChart != null) {
                FpsGraph chart = fpsChart;
                // prevFrameTime is in milliseconds, so a 40 ms frame is plotted as 25 frames per
                // second.
                double frameSeconds = prevFrameTime / 1000.0F;
                chart.startTime += frameSeconds;
                chart.getSeries(0).addPoint(new Point2D(chart.startTime, 1.0 / frameSeconds));
                fpsChart.draw();
            }
        }
        // The shift drops the low 16 bits of the frame time and keeps only its integer part.
        GameConfig.frameCount += FrameClock.getFrameTime() >> 16;
        GameConfig.inputClaimed = false;
        if (PMiPSP.initialised) {
            PMiPSP.Update();
        }
    }

    public static void onUpdateHook() {
    }

    public static boolean initNextLevel() {
        LevelManager.log("Main.gameInitNextLevel():" + initStep);
        // The counter is raised before the switch, so the first call runs step 1. Steps 1, 5 and 9
        // do no work, and true is returned only on the call that reaches 9.
        initStep++;
        System.currentTimeMillis();
        switch (initStep) {
            case 2:
                Crc32.buildTable();
                GameConfig.updateLayout();
                GameLog.setVerbose(LevelManager.getBoolean("GameLogEnabled", false));
                MenuLayout.restoreState();
                MenuLayout.initRegions();
                break;
            case 3:
                SoundManager.init();
                break;
            case 4:
                MusicPlayer.init();
                MusicPlayer.play();
                break;
            case 6:
                AccountStore.loadAccountInfo();
                // The store layer is started with the current language code and the device-log
                // setting read in systemInit.
                PMiPSP.Init(new iPSPReceiver(), GameConfig.languageForLocale(LanguageSelector.getLanguage()), LevelManager.deviceLogEnabled);
                PurchaseReceiptManager.init();
                session = new AppSession();
                PMiPSP.cancelLocalNotifications();
                AdManager.initialize();
                break;
            case 7:
                currentScreen = new ProjectionNode(null);
                if (currentScreen != null) {
                    currentScreen.configure(TextRenderer.designWidth, TextRenderer.designHeight, 50.0f, 2000.0f, 30.0f);
                }
                SceneManager.initialize(currentScreen);
                // Expiry is the detail factor times 10000, with a floor of zero, so a factor of
                // 0.5 gives 5000.
                CurveCache.setExpiry((int) (Math.max(0.0f, LevelManager.getDetailFactor()) * 10000.0f));
                // Devices with a tier above zero get 99; the others get 33.
                CurveCache.setFrameLength(LevelManager.getDeviceTier() > 0 ? 99 : 33);
                break;
            case 8:
                DialogQueue.clear();
                break;
            default:
                break;
        }
        return initStep == 9;
    }

    public static void onRenderHook() {
    }

    public static void applicationDidEnterBackground() {
        if (running) {
            LevelManager.log("Main.applicationDidEnterBackground()");
            backgroundTime = LevelManager.now();
            // 8192 is bit 13, which GameLog prints as SYSTEM.
            GameLog.log(new LogEntry(8192L, "AppMinimized"));
            if (StateInGame.isGameRunning) {
                ActionScheduler.saveScript();
                if (StateInGame.engine != null) {
                    CameraController.resetNodes();
                }
                StateInGame.scheduleNotifications();
            }
            // Waits up to 7500 ms for queued script tasks; if they do not finish, the next
            // foreground takes the full reload path.
            wasLongBackground = !ScriptQueue.waitTillTasksComplete(7500L);
            PMiPSP.UpdateLastLoggedInDate();
            AdManager.pauseAll();
            focused = false;
            GameLog.log(new LogEntry(8192L, "App entered background successfully in: " + (LevelManager.now() - backgroundTime) + "ms"));
        }
    }

    public static void onIdleHook() {
    }

    public static void flushRender() {
        TextureManager.unloadAll();
    }

    public static void tryGameStart() {
        // Enters state 4 only when LevelManager reports at least 20480 of free space; otherwise it
        // enters state 3 instead.
        if (LevelManager.getFreeSpace() >= 20480L) {
            LevelManager.log("Main.tryGameStart(): Checks complete. Game can start.");
            StateMachine.setState(4, 0);
        } else {
            LevelManager.log("Main.tryGameStart(): Cannot init until enough space!");
            StateMachine.setState(3, 720938);
        }
    }

    public static void applicationWillEnterForeground() {
        LevelManager.log("Main.applicationWillEnterForeground()");
        if (running) {
            // Clamped at zero in case the clock reads earlier than backgroundTime.
            long timeSinceBackground = Math.max(0L, LevelManager.now() - backgroundTime);
            GameLog.log(new LogEntry(8192L, "AppMaximized - MinimizedTime:" + timeSinceBackground + " Delta: " + (LevelManager.now() - lastTick)));
            if (StateInGame.isGameRunning) {
                PackStore.setState(0);
            }
            // The game resumes in place only if background tasks finished and less than 60000 ms
            // passed. For example, 30 s away shifts timers by 30000, while 90 s away reloads.
            boolean resumed = !wasLongBackground && timeSinceBackground < 60000;
            if (resumed) {
                if (StateInGame.isGameRunning) {
                    StateInGame.offsetTimers(timeSinceBackground);
                    PMiPSP.EventStartingBalance(Progression.getMoneyPoints(true), Progression.getXpPoints(true));
                }
            } else {
                // Full reload: music pauses, and the game queues a wait action or schedules a
                // transition, depending on whether play was running, before the loading screen is
                // shown again.
                MusicPlayer.pause();
                LoadingScreen.finishLoading();
                if (StateInGame.isGameRunning) {
                    StateInGame.queueWaitAction(2);
                } else {
                    DialogQueue.clear();
                    StateInGame.scheduleTransition(2, 0);
                }
                ImageUpdaterRegistry.initialize();
                LoadingScreen.showLoading();
            }
            AdManager.resumeAll();
            PMiPSP.getIAMessage();
            PMiPSP.cancelLocalNotifications();
            resumePending = true;
            focused = true;
        }
    }

    public static boolean isPaused() {
        return pauseDepth > 0;
    }

    public static void pause() {
        pauseDepth++;
    }

    public static void resume() {
        // Decrements and then clamps, so extra resume calls leave the counter at zero rather than
        // negative; two pauses need two resumes.
        pauseDepth = Math.max(--pauseDepth, 0);
    }

    public static void updateTimers() {
        // The frame time's integer part, with negatives clamped to 0, is multiplied by timeScale.
        // A 1500 ms frame at scale 1 gives rawDelta 1500 and frameDelta 1000.
        frameDelta = rawDelta = Math.max(FrameClock.getFrameTime() >> 16, 0L) * timeScale;
        if (rawDelta >= 1000) {
            frameDelta = 1000L;
        }
        effectiveDelta = isPaused() ? 0L : frameDelta;
        // Measured from the previous call, not from the frame clock.
        prevFrameTime = LevelManager.now() - lastTick;
        lastTick = LevelManager.now();
        // The scene manager's flag mirrors the pause state on every frame.
        SceneManager.inited = isPaused();
    }

    public static void applicationWillResignActive() {
        LevelManager.log("Main.applicationWillResignActive()");
        if (running) {
            // Records when focus was lost so applicationDidBecomeActive can offset timers;
            // applicationDidEnterBackground overwrites it if the app goes fully to the background.
            backgroundTime = LevelManager.now();
            focused = false;
            GameLog.log(new LogEntry(8192L, "AppLostFocus"));
            if (running) {
                SoundManager.clearAll();
            }
        }
    }

    public static void refreshProfiler() {
        if (StateInGame.isGameRunning) {
            StateInGame.leaveIfNotPlay();
        }
    }

    public static void applicationDidBecomeActive() {
        LevelManager.log("Main.applicationDidBecomeActive()");
        // Acts only when focus was lost earlier, which both applicationWillResignActive and
        // applicationDidEnterBackground mark by clearing focused.
        if (running && !focused) {
            long timeSinceSaved = Math.max(0L, LevelManager.now() - backgroundTime);
            GameLog.log(new LogEntry(8192L, "AppRegainedFocus - MinimizedTime:" + timeSinceSaved));
            if (StateInGame.isGameRunning) {
                StateInGame.offsetTimers(timeSinceSaved);
            }
        }
    }
}
