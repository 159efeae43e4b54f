/*
 * Runs the game's startup, teardown, frame timing and app lifecycle handling from static state.
 * initSystem loads archives, language, textures and fonts, lays out the optional debug meters,
 * attaches ActivityHook and lets checkStorage pick the next Stage target. advanceLoadStage is then
 * called repeatedly, each call raising gameStage by one and running that stage's setup until it
 * returns true at 9, and deinitGame unwinds according to how far gameStage got. The lifecycle
 * handlers share backgroundTime, focused and wasLongBackground to choose between shifting session
 * timers and restarting after the app returns.
 */
package xlarge.dk.progressivemedia.skeleton;

import xlarge.dk.progressivemedia.config.Defaults;
import xlarge.dk.progressivemedia.device.FrameTimer;
import xlarge.dk.progressivemedia.device.Stage;
import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.gfx.cache.SampleCache;
import xlarge.dk.progressivemedia.input.TouchDispatcher;
import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.scene.ProjectionNode;
import xlarge.dk.progressivemedia.scene.SceneManager;
import xlarge.dk.progressivemedia.burstly.BurstlyManager;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.util.LanguageSelector;
import xlarge.dk.progressivemedia.util.LcgRandom;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.ipsp.PurchaseReceiptManager;
import xlarge.dk.progressivemedia.skeleton.ipsp.iPSPReceiver;
import xlarge.dk.progressivemedia.skeleton.particle.CameraController;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particle.StoreManager;
import xlarge.dk.progressivemedia.skeleton.actions.StoreScreen;
import xlarge.dk.progressivemedia.skeleton.requests.IncrementGameTimeJob;
import xlarge.dk.progressivemedia.skeleton.requests.ParkService;
import xlarge.dk.progressivemedia.skeleton.tutorial.ScriptManager;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.util.Crc32;
import xlarge.dk.progressivemedia.skeleton.util.DrawUtils;
import xlarge.dk.progressivemedia.skeleton.util.FpsGraph;
import xlarge.dk.progressivemedia.skeleton.util.ImageUpdaterManager;
import xlarge.dk.progressivemedia.skeleton.util.MemoryChart;
import xlarge.dk.progressivemedia.skeleton.util.Point;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

public final class GameMain {
    public static ProjectionNode renderer;
    public static boolean running;
    /**
     * Nesting count of pause requests: pause adds one, resume removes one but never goes below
     * zero, and the game is paused while the count is above zero, so two pauses need two resumes.
     */
    private static int pauseDepth;
    private static EmptyHolder notifier;
    private static FpsGraph leftMeter;
    private static MemoryChart rightMeter;
    /**
     * Meters are only built in initSystem, so these flags must be set before it runs to have any
     * effect.
     */
    public static boolean hasLeftMeter = false;
    public static boolean hasRightMeter = false;
    private static ActivityHook lifeCycleHook;
    /**
     * Set in updateTiming: rawDelta is the frame step in milliseconds times timeScale, frameTime
     * is rawDelta capped at 1000, and frameDelta equals frameTime but drops to zero while paused.
     */
    public static long frameDelta = 0;
    public static long frameTime = 0;
    public static long rawDelta = 0;
    /**
     * lastTickTime is the Clock time of the previous updateTiming call; elapsedSinceTick is the
     * time between the last two calls and feeds the FPS meter.
     */
    public static long lastTickTime = 0;
    public static long elapsedSinceTick = 0;
    public static int stateCounter = 0;
    public static int timeScale = 1;
    public static boolean focused = true;
    /**
     * Clock time when focus was lost or the app went to the background; onForeground and
     * onRegainedFocus subtract it to get the time away.
     */
    public static long backgroundTime = 0;
    public static boolean firstResume = true;
    /**
     * Load progress from 0 to 9, raised by advanceLoadStage; 9 means fully loaded, and deinitGame
     * uses it to decide which subsystems to shut down.
     */
    public static int gameStage = 0;
    /**
     * True when the background task wait timed out, which makes the next onForeground restart the
     * session instead of resuming it.
     */
    private static boolean wasLongBackground = false;

    public static void initSystem() {
        Clock.deviceLogEnabled = Clock.readFlag("DeviceLogEnabled", true);
        Defaults.defaultCount = 6;

        System.currentTimeMillis();
        Clock.logMessage("Main.systemInit()");

        ArchiveReader.init();
        LanguageSelector.setLanguage(LanguageSelector.detectLanguage());
        Clock.init();
        // Clears the full design area to white (0xFFFFFF) and flushes, so the screen is filled
        // before the slower loads below.
        Graphics.setColorRgb(16777215);
        Graphics.fillRect(0, 0, Graphics.designWidth, Graphics.designHeight);
        Graphics.flush();

        TextureManager.loadIndex();

        DrawUtils.drawImageFitted(1242, 16777215, 0, 131072);
        Graphics.flush();

        GestureTracker.reset();
        GestureTracker.applyDefaultConfig(0);
        LcgRandom.seed = (int) Clock.now();

        ImageUpdaterManager.initialize();
        LoadingScreen.showLoading();

        TextureManager.loadRange(239, 11);
        TextureManager.loadRange(259, 9);
        TextureManager.loadRange(268, 8);

        // Sized for 13 fonts, matching indices 0 to 12 loaded below; adding a font means raising
        // this count.
        Font.initTables(13);
        Font.loadFont(0,  (short) 1576, (short) -2380, (byte) 8,  (short) -18328, -1,  -9,  0);
        Font.loadFont(1,  (short) 1577, (short) 16893, (byte) 12, (short)  3873,  -1,  -8,  0);
        Font.loadFont(2,  (short) 1578, (short) 23525, (byte) 20, (short)  5433,  -4,  -12, 0);
        Font.loadFont(3,  (short) 1579, (short) -13622, (byte) 15,(short) -31722,  0,  -9,  0);
        Font.loadFont(4,  (short) 1580, (short) -30013, (byte) 10,(short) -15329,  -1,  -8,  0);
        Font.loadFont(5,  (short) 1581, (short) -3093,  (byte) 10,(short) -17097,  -1,  -8,  0);
        Font.loadFont(6,  (short) 1582, (short) 8479,  (byte) 21, (short) 28611,  -5,  -13, 0);
        Font.loadFont(7,  (short) 1583, (short) -14010, (byte) 14,(short) -30822, -3,  -15, 0);
        Font.loadFont(8,  (short) 1584, (short) 22321, (byte) 21, (short)  6637,  -4,  -16, 0);
        Font.loadFont(9,  (short) 1585, (short) -13177, (byte) 17,(short) -32165, -6,  -15, 0);
        Font.loadFont(10, (short) 1586, (short) -15936, (byte) 16,(short) -28900, -9,  -15, 0);
        Font.loadFont(11, (short) 1587, (short) 7002,  (byte) 14, (short) 21894, -4,  -15, 0);
        Font.loadFont(12, (short) 1588, (short) 5664,  (byte) 20, (short) 22780, -4,  -14, 0);

        // Meters start at one eighth of the height plus 20 and share one third of the height
        // equally; with designHeight 960 and both meters on, each is 160 tall, the FPS graph at y
        // 140 and the memory chart at y 300.
        int graphHeight = (Graphics.designHeight / 8) + 20;
        int totalMeters = (hasLeftMeter ? 1 : 0) + (hasRightMeter ? 1 : 0);
        int meterHeight = totalMeters > 0 ? (Graphics.designHeight / 3) / totalMeters : 0;

        if (hasLeftMeter) {
            leftMeter = new FpsGraph(0, graphHeight, Graphics.designWidth, meterHeight, 8, false);
            graphHeight += meterHeight;
        }

        if (hasRightMeter) {
            rightMeter = new MemoryChart(0, graphHeight, Graphics.designWidth, meterHeight, 8, false);
        }

        lastTickTime = Clock.now();

        lifeCycleHook = new ActivityHook();
        lifeCycleHook.attachHook();

        checkStorage();
    }

    /**
     * Sends one touch move to GestureTracker for every hit zone in the group, so a group with
     * three zones repeats the move three times and an unmatched group sends nothing;
     * forwardToGroup and notifyGroup do the same for down and up.
     */
    public static void dispatchToGroup(int group, int x, int y, int layerId) {
        // hit zones are stored as records of 7 ints; the sixth holds the group
        for (int zone = 0; zone < TouchDispatcher.hitZones.length; zone += 7) {
            if (TouchDispatcher.hitZones[zone + 5] == group) {
                GestureTracker.onTouchMove(x, y, layerId);
            }
        }
    }

    public static void deinitGame() {
        Clock.logMessage("Main.gameDeinit()");

        // Game teardown only runs if some load stage ran; the thresholds below match the stages in
        // advanceLoadStage that started each subsystem, 6 for store and PMiPSP and 4 for music.
        if (gameStage > 0) {
            ParkService service = TaskQueue.getSessionState();
            // GameConfig.elapsedMillis accumulates milliseconds in updateGame; dividing by 1000 reports
            // whole seconds.
            int gameTime = GameConfig.elapsedMillis / 1000;

            // The play time is handed to TaskQueue as a SendGameTime task rather than sent inline.
            AsyncTask2 task = new AsyncTask2();
            IncrementGameTimeJob job = new IncrementGameTimeJob(service, gameTime);
            task.setExecutor(job);
            TaskQueue.enqueue("SendGameTime", task, job);

            if (gameStage >= 6) {
                PMiPSP.ShutDown();
                StoreManager.refreshAccount();
                PurchaseReceiptManager.deinit();
            }

            if (gameStage >= 4) {
                MusicPlayer.release();
            }

            // Resetting to 0 makes a repeated call skip the game teardown.
            gameStage = 0;
        }

        Clock.logMessage("Main.systemDeinit()");
        BurstlyManager.shutdown();

        if (ImageUpdaterManager.updaters != null) {
            ImageUpdaterManager.updaters.clear();
            ImageUpdaterManager.updaters = null;
        }

        Clock.shutdown();

        if (leftMeter != null) {
            leftMeter.series = null;
        }

        if (rightMeter != null) {
            rightMeter.series = null;
        }

        running = false;
    }

    public static void forwardToGroup(int group, int x, int y, int layerId) {
        for (int zone = 0; zone < TouchDispatcher.hitZones.length; zone += 7) {
            if (TouchDispatcher.hitZones[zone + 5] == group) {
                GestureTracker.onTouchDown(x, y, layerId);
            }
        }
    }

    public static void resetScreen() {
        ParkSession.scheduleNotifications();
        Stage.setTarget(-1, 0);
    }

    public static void notifyGroup(int group, int x, int y, int layerId) {
        for (int zone = 0; zone < TouchDispatcher.hitZones.length; zone += 7) {
            if (TouchDispatcher.hitZones[zone + 5] == group) {
                GestureTracker.onTouchUp(x, y, layerId);
            }
        }
    }

    public static void updateMeters() {
        GestureTracker.update();
        StoreManager.updateOriginUi();
    }

    public static void updateGame() {
        // Tiles, loading screen, hover and meters only update once gameStage is 9; the play-time
        // counter and PMiPSP update after this block run at every stage.
        boolean isRunning = gameStage == 9;

        if (isRunning) {
            TileManager.updateTiles();
            LoadingScreen.tick();
            GameMap.updateHover();

            if (rightMeter != null) {
                MemoryChart chart = rightMeter;
                // The time since the chart's previous call, divided by 1000 to give seconds;
                // startTimeMillis is then moved up to now for the next call.
                double currentTime = FrameTimer.getElapsed();
                double elapsed = (currentTime - chart.startTimeMillis) / 1000.0;
                chart.startTimeMillis = FrameTimer.getElapsed();
                chart.timeOffset += elapsed;

                // lastSampleTime accumulates seconds and a sample is taken once it passes 1.0,
                // then it drops by 1.0; with calls 0.4 s apart it goes 0.4, 0.8, 1.2, and the
                // fourth call samples and leaves 0.2.
                if (chart.lastSampleTime < 0.0 || chart.lastSampleTime > 1.0) {
                    // Sizes are converted from bytes to MiB by dividing by 1048576; used heap is
                    // total minus free.
                    double usedMemory = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1048576.0;
                    double freeMemory = (Runtime.getRuntime().freeMemory()) / 1048576.0;
                    double sampleMemory = SampleCache.totalBytes / 1048576.0;

                    chart.getSeries(chart.memUsedSeries).addPoint(new Point(chart.timeOffset, usedMemory));
                    chart.getSeries(chart.memFreeSeries).addPoint(new Point(chart.timeOffset, freeMemory));
                    chart.getSeries(chart.animsSeries).addPoint(new Point(chart.timeOffset, sampleMemory));
                    chart.getSeries(chart.animCountSeries).addPoint(new Point(chart.timeOffset, SampleCache.loadedCount));

                    chart.lastSampleTime = Math.max(chart.lastSampleTime - 1.0, 0.0);
                } else {
                    chart.lastSampleTime = elapsed + chart.lastSampleTime;
                }

                rightMeter.draw();
            }

            if (leftMeter != null) {
                FpsGraph fpsChart = leftMeter;
                // elapsedSinceTick is in milliseconds, so dividing by 1000 gives seconds and the
                // inverse is frames per second; a 16 ms tick plots 62.5.
                double deltaSeconds = elapsedSinceTick / 1000.0F;
                fpsChart.timeOffset += deltaSeconds;
                fpsChart.getSeries(0).addPoint(new Point(fpsChart.timeOffset, 1.0 / deltaSeconds));
                leftMeter.draw();
            }
        }

        // The frame step shifted right 16 bits gives milliseconds, added to the play time
        // deinitGame reports.
        GameConfig.elapsedMillis += FrameTimer.getStep() >> 16;
        GameConfig.inputConsumed = false;

        if (PMiPSP.initialised) {
            PMiPSP.Update();
        }
    }

    public static void onTick() {
    }

    public static void checkStorage() {
        // Below 20480 free storage the Stage target becomes 3, which the log marks as unable to
        // start; otherwise target 4 is set and the log reports the game can start.
        boolean hasEnoughStorage = Clock.freeStorage() >= 20480;

        if (!hasEnoughStorage) {
            Clock.logMessage("Main.tryGameStart(): Cannot init until enough space!");
            Stage.setTarget(3, 720938);
        } else {
            Clock.logMessage("Main.tryGameStart(): Checks complete. Game can start.");
            Stage.setTarget(4, 0);
        }
    }

    /**
     * gameStage is raised before the switch, so from 0 the second call runs stage 2 and the ninth
     * returns true; stages 1, 5 and 9 do no work, and calls after 9 keep counting and return
     * false.
     */
    public static boolean advanceLoadStage() {
        Clock.logMessage("Main.gameInitNextLevel():" + gameStage);
        gameStage++;
        System.currentTimeMillis();
        switch (gameStage) {
            case 2: {
                Crc32.buildTable();
                GameConfig.refresh();
                GameLog.setDebugEnabled(Clock.readFlag("GameLogEnabled", false));
                SkinRenderer.initAreas();
                SkinRenderer.createAreas();
                break;
            }
            case 3: {
                TileManager.init();
                break;
            }
            case 4: {
                MusicPlayer.init();
                break;
            }
            // Store, PMiPSP, receipts and BurstlyManager all start together here; deinitGame shuts
            // the same set down when gameStage is 6 or more.
            case 6: {
                StoreManager.loadAccount();
                PMiPSP.Init(new iPSPReceiver(), GameConfig.languageCode(LanguageSelector.getLanguage()), Clock.deviceLogEnabled);
                PurchaseReceiptManager.init();
                notifier = new EmptyHolder();
                PMiPSP.cancelLocalNotifications();
                BurstlyManager.start();
                break;
            }
            case 7: {
                renderer = new ProjectionNode(null);
                if (renderer != null) {
                    renderer.setFrustum(Graphics.designWidth, Graphics.designHeight, 50.0f, 2000.0f, 30.0f);
                }
                SceneManager.init(renderer);
                // The Clock ratio is floored at zero and scaled by 10000, so 0.25 gives a timeout
                // of 2500 and a negative ratio gives 0.
                SampleCache.setTimeout((int) (Math.max(0.0f, Clock.getRatio()) * 10000.0f));
                // Scale 99 applies once there is a prior play count, 33 otherwise.
                SampleCache.setScale(Clock.getPlayCount() > 0 ? 99 : 33);
                break;
            }
            case 8: {
                GameState.clearAll();
                break;
            }
        }
        return gameStage == 9;
    }

    public static void onIdle() {
    }

    public static void onEnterBackground() {
        // Nothing happens unless running; backgroundTime is recorded first so the logged duration
        // covers the whole handler.
        if (running) {
            Clock.logMessage("Main.applicationDidEnterBackground()");
            backgroundTime = Clock.now();
            GameLog.log(new LogEntry(8192L, "AppMinimized"));
            if (ParkSession.gameStarted) {
                ScriptManager.saveScriptState();
                if (ParkSession.engine != null) {
                    CameraController.settleTiles();
                }
                ParkSession.scheduleNotifications();
            }
            // Waits up to 7500 ms for queued tasks; if they are not done, wasLongBackground forces
            // the next onForeground to restart.
            wasLongBackground = !TaskQueue.waitForTasks(7500L);
            PMiPSP.UpdateLastLoggedInDate();
            BurstlyManager.pauseAll();
            focused = false;
            long delaMs = Clock.now() - backgroundTime;
            GameLog.log(new LogEntry(8192L, "App entered background successfully in: " + delaMs + "ms"));
        }
    }

    public static void onForeground() {
        Clock.logMessage("Main.applicationWillEnterForeground()");
        if (running) {
            // Clamped at zero so a Clock reading earlier than backgroundTime cannot give a
            // negative time away.
            long timeInBackground = Math.max(0L, Clock.now() - backgroundTime);
            GameLog.log(new LogEntry(8192L, "AppMaximized - MinimizedTime:" + timeInBackground + " Delta: " + (Clock.now() - lastTickTime)));
            if (ParkSession.gameStarted) {
                StoreScreen.setState(0);
            }
            // A timed-out wait or an absence of 60000 ms or more restarts through the loading
            // screen; a shorter absence only shifts a started session's timers, so after 45 s they
            // are offset by 45000.
            if (wasLongBackground || timeInBackground >= 60000L) {
                MusicPlayer.pausePlayback();
                LoadingScreen.cancelLoading();
                if (ParkSession.gameStarted) {
                    ParkSession.setPendingChoice(2);
                } else {
                    GameState.clearAll();
                    ParkSession.delayedTransition(2, 0);
                }
                ImageUpdaterManager.initialize();
                LoadingScreen.showLoading();
            } else if (ParkSession.gameStarted) {
                ParkSession.offsetTimers(timeInBackground);
                PMiPSP.EventStartingBalance(Progression.getBonusPoints(true), Progression.getPoints(true));
            }
            BurstlyManager.showAll();
            PMiPSP.getIAMessage();
            PMiPSP.cancelLocalNotifications();
            firstResume = true;
            focused = true;
        }
    }

    public static void onLostFocus() {
        Clock.logMessage("Main.applicationWillResignActive()");
        // Records when focus was lost, which both return handlers measure from, and clears the
        // tiles.
        if (running) {
            backgroundTime = Clock.now();
            focused = false;
            GameLog.log(new LogEntry(8192L, "AppLostFocus"));
            if (running) {
                TileManager.clearAll();
            }
        }
    }

    public static void onRegainedFocus() {
        Clock.logMessage("Main.applicationDidBecomeActive()");
        // After a pause without a stop this shifts the session timers; after a stop, onStart has
        // already run onForeground and set focused, so this branch is skipped.
        if (running && !focused) {
            long timeInBackground = Math.max(0L, Clock.now() - backgroundTime);
            GameLog.log(new LogEntry(8192L, "AppRegainedFocus - MinimizedTime:" + timeInBackground));
            if (ParkSession.gameStarted) {
                ParkSession.offsetTimers(timeInBackground);
            }
        }
    }

    public static void onIdleTick() {
    }

    public static void flushCache() {
        TextureManager.releaseAll();
    }

    public static void updateTiming() {
        // The step is floored at zero and multiplied by timeScale; a 40 ms step with timeScale 2
        // gives 80, while a 3000 ms stall is capped to a frameTime of 1000.
        rawDelta = Math.max(FrameTimer.getStep() >> 16, 0L) * timeScale;
        frameTime = rawDelta < 1000L ? rawDelta : 1000L;
        frameDelta = isPaused() ? 0L : frameTime;

        elapsedSinceTick = Clock.now() - lastTickTime;

        lastTickTime = Clock.now();
        SceneManager.pendingAction = isPaused();
    }

    public static boolean isPaused() {
        return pauseDepth > 0;
    }

    public static void pause() {
        pauseDepth++;
    }

    public static void resume() {
        pauseDepth = Math.max(pauseDepth - 1, 0);
    }

    /**
     * Called from ActivityHook.onNewIntent for notification intents; only a started session
     * reacts.
     */
    public static void onNotificationTick() {
        if (ParkSession.gameStarted) {
            ParkSession.maybeExitState();
        }
    }
}
