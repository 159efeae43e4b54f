/*
 * Runs the game's top-level life cycle. systemInit sets up logging, language, the splash screen,
 * fonts and the optional debug graphs. advanceInitStage is then called again and again to bring up
 * subsystems one numbered stage at a time, and update() runs game logic and the graphs only once
 * initStage reaches 9. Frame timing is split between updateTimers, which derives capped and
 * pause-aware deltas, and update, which adds play time to the skeleton-package GameConfig.offset
 * that systemDeinit reports in seconds. The app hooks share tuneTime, broughtToScreen and
 * needsReload to choose between resuming in place and reloading to page 2.
 */
package normal.dk.progressivemedia.skeleton;

import normal.dk.progressivemedia.burstlyads.BurstlyManager;
import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.config.Constants;
import normal.dk.progressivemedia.device.FrameClock;
import normal.dk.progressivemedia.device.FrameController;
import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.mesh.PageCache;
import normal.dk.progressivemedia.input.TouchInput;
import normal.dk.progressivemedia.scene.ProjectionNode;
import normal.dk.progressivemedia.scene.SceneManager;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.util.Language;
import normal.dk.progressivemedia.util.LcgRandom;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.api.IncrementGameTimeJob;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.gamemap.StoreManager;
import normal.dk.progressivemedia.skeleton.d.cache.IacPackStore;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.ipsp.PurchaseReceiptManager;
import normal.dk.progressivemedia.skeleton.ipsp.iPSPReceiver;
import normal.dk.progressivemedia.skeleton.script.ScriptQueue;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;
import normal.dk.progressivemedia.skeleton.util.DrawUtils;
import normal.dk.progressivemedia.skeleton.util.FpsGraph;
import normal.dk.progressivemedia.skeleton.util.ImageUpdateManager;
import normal.dk.progressivemedia.skeleton.util.MemoryGraph;
import normal.dk.progressivemedia.skeleton.util.Point;
import normal.dk.progressivemedia.skeleton.util.Crc32;

public final class GameMain
{
	/**
	 * Debug switches read only by systemInit, so they must be set before it runs for the graphs to
	 * be created.
	 */
	public static boolean showFrameGraph=false;
	public static boolean showMemoryGraph=false;
	public static ProjectionNode gameScene;
	private static EmptyMarker emptyMarker;
	public static boolean gameRunning;
	//game logic time
	public static long activeDelta = 0;
	/**
	 * frameDelta is the scaled delta capped at 1000, activeDelta is that value or 0 while paused,
	 * and rawDelta keeps the uncapped scaled value.
	 */
	public static long frameDelta = 0;
	public static long rawDelta = 0;
	/**
	 * Time of the previous updateTimers call, from Logger.now(); lastFrameDuration is the gap
	 * between the last two calls and feeds the frame-time graph.
	 */
	public static long lastTickTime = 0;	
	public static long lastFrameDuration=0;

	public static int stateMachine=0;
	public static int timeScale=1;
	/**
	 * False from losing focus or going to the background until the next onEnterForeground;
	 * tuneTime records when the absence began so its length can be measured.
	 */
	public static boolean broughtToScreen=true;
	public static long tuneTime=0;
	/**
	 * Counts advanceInitStage calls: 9 means fully started, and systemDeinit uses lower values to
	 * decide what to tear down.
	 */
	public static int initStage=0;

	private static FpsGraph frameTimeGraph;
  	private static MemoryGraph memoryGraph;
	private static LifeCycleHandler lifeCycleHook;  
	private static boolean needsReload = false;
	/**
	 * Nesting count for pushPause/popPause; the game counts as paused while it is above zero.
	 */
	private static int pauseDepth=0;
	
	
	public static void systemInit()
	{
	  	Logger.enabled = Logger.loadFlag("DeviceLogEnabled", true);
	   	
		Constants.FRAME_OFFSET=6;
	
		long start = System.currentTimeMillis();
	
		Logger.log("Main.systemInit()");
		
		BundleReader.initialize();
		//Detect region language
		Language.setLanguage(Language.detectLanguage());
		
		Logger.init();

		// Clear the whole design area to white and flush it, so the screen is blank before the
		// splash image is drawn.
		GraphicsCanvas.setColor(0xFFFFFF);
		GraphicsCanvas.fillRect(0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight);
		GraphicsCanvas.flush();
		
		TextureManager.loadFrameTable();
		DrawUtils.drawScaledImage(1242, 0xFFFFFF, 0, 131072);
		GraphicsCanvas.flush();
		
		GestureTracker.reset();	  	  
		GestureTracker.applyConfig(0);
		
		
		// Seed the shared LCG from the low 32 bits of the current time, so each launch gets a
		// different sequence.
		LcgRandom.seed = (int)(0xFFFFFFFF&Logger.now());
		
		ImageUpdateManager.initialize();
		LoadingBar.startLoading();
		
		TextureManager.loadRange(239,11);
		TextureManager.loadRange(259,9);
		TextureManager.loadRange(268,8);
		FontMetrics.allocate(13);
		FontMetrics.loadFont(0,(short)1576,(short)-2380,(byte)4,(short)-18328,0,-5,0);
		FontMetrics.loadFont(1,(short)1577,(short)16893,(byte)6,(short)3873,0,-4,0);
		FontMetrics.loadFont(2,(short)1578,(short)23525,(byte)10,(short)5433,-2,-6,0);
		FontMetrics.loadFont(3,(short)1579,(short)-13622,(byte)7,(short)-31722,0,-4,0);
		FontMetrics.loadFont(4,(short)1580,(short)-30013,(byte)5,(short)-15329,0,-4,0);
		FontMetrics.loadFont(5,(short)1581,(short)-3093,(byte)5,(short)-17097,0,-4,0);
		FontMetrics.loadFont(6,(short)1582,(short)8479,(byte)10,(short)28611,-3,-7,0);
		FontMetrics.loadFont(7,(short)1583,(short)-14010,(byte)7,(short)-30822,-1,-7,0);
		FontMetrics.loadFont(8,(short)1584,(short)22321,(byte)10,(short)6637,-2,-8,0);
		FontMetrics.loadFont(9,(short)1585,(short)-13177,(byte)8,(short)-32165,-3,-7,0);
		FontMetrics.loadFont(10,(short)1586,(short)-15936,(byte)8,(short)-28900,-5,-7,0);
		FontMetrics.loadFont(11,(short)1587,(short)7002,(byte)7,(short)21894,-2,-7,0);
		FontMetrics.loadFont(12,(short)1588,(short)5664,(byte)10,(short)22780,-2,-7,0);
		
		// Debug graphs are stacked below the top eighth of the screen plus 20 units and share one
		// third of the height. With designHeight 960 and both graphs on, totalHeight starts at 140
		// and each graph is 160 high, so the frame graph sits at y 140 and the memory graph at y
		// 300.
		int totalHeight = GraphicsCanvas.designHeight/8 + 20;
		int numberOfGraph = 0;
		if(showFrameGraph) numberOfGraph++;
		if(showMemoryGraph) numberOfGraph++;
		int singleHeight = 0;
		// The guard keeps the division by numberOfGraph from running when no graph is enabled.
		if(numberOfGraph>0) singleHeight = GraphicsCanvas.designHeight/3/numberOfGraph;
		//Init DebugGraph
		
		if(showFrameGraph){
			frameTimeGraph  = new FpsGraph(0,totalHeight,GraphicsCanvas.designWidth,singleHeight,1*4,false);
			totalHeight+=singleHeight;
		}
		if(showMemoryGraph){			
			memoryGraph = new MemoryGraph(0,totalHeight,GraphicsCanvas.designWidth,singleHeight,1*4,false);
		}
	
		// Start the timing baseline here, so the first updateTimers call measures from the end of
		// init.
		lastTickTime = Logger.now();
		
		// The hook routes Android lifecycle callbacks into the on* methods below.
		lifeCycleHook = new LifeCycleHandler();
		lifeCycleHook.installHook();
		
		tryStart();
	}

	public static void systemDeinit()
	{
		Logger.log("Main.gameDeinit()");

		// Play time is reported, and subsystems torn down, only if at least one init stage ran.
		// The thresholds match the advanceInitStage stages that created each subsystem: 4 for
		// music, 6 for the store and purchase services.
		if (initStage > 0)
		{ 
			MayhemClient api = TaskQueue.getSession();
			// offset collects elapsed milliseconds in update(), so this gives whole seconds
			// played. The same job serves as the sent task and as the result's callback.
			int playTimeInSeconds = normal.dk.progressivemedia.skeleton.GameConfig.offset / 1000;
			StringResult result= new StringResult();
			IncrementGameTimeJob incrementPlaytimeJob = new IncrementGameTimeJob(api, playTimeInSeconds);
			result.setCallback(incrementPlaytimeJob);
			TaskQueue.sendMessage("SendGameTime", result, incrementPlaytimeJob);

			// if main has progressed really far
			if (initStage >= 6)
			{
				PMiPSP.ShutDown();
				StoreManager.saveAccountNow();
				PurchaseReceiptManager.deinit();
			}

			// if main has progressed far enough
			if (initStage >= 4)
			{
				MusicPlayer.release();
			}	
			// Resetting to 0 makes a second deinit call skip this block.
			initStage = 0;
		}

		Logger.log("Main.systemDeinit()");
		BurstlyManager.shutdown();
		if (ImageUpdateManager.updaters != null)
		{
			ImageUpdateManager.updaters.clear();
			ImageUpdateManager.updaters = null;
		}
		Logger.close();
		// Clearing the series drops each graph's samples, but the graph objects stay referenced.
		if(frameTimeGraph!=null)frameTimeGraph.series = null;
		if(memoryGraph!=null)memoryGraph.series = null;
		gameRunning = false;
	}
	public static void dispatchEvent(int eventType, int x, int y, int pointerID)
	{
		// regions is a flat array with seven ints per region and the event type at offset 5. Every
		// region whose type matches forwards the move, so two matching regions give two calls with
		// the same coordinates.
		for(int i=0; i<TouchInput.regions.length; i+=7){
			if(TouchInput.regions[i+5]==eventType){
				GestureTracker.touchMove(x, y, pointerID);
			}
		}
	}
	public static void dispatchPointerDown(int eventType, int x, int y, int pointerID)
	{
		// Same stride-7 scan as dispatchEvent, forwarding one touch-down per matching region.
		for(int i=0; i<TouchInput.regions.length; i+=7){
			if(TouchInput.regions[i+5]==eventType){
				GestureTracker.touchDown(x, y, pointerID);
			}
		}
	}
	public static void dispatchPointerUp(int eventType, int x, int y, int pointerID)
	{
		// Same stride-7 scan, forwarding one touch-up per matching region.
		for(int i=0; i<TouchInput.regions.length; i+=7){
			if(TouchInput.regions[i+5]==eventType){
				GestureTracker.touchUp(x, y, pointerID);
			}
		}
	}

	public static void flushSurface()
	{
		GestureTracker.update();
		StoreManager.updateOriginUi();
	}
	public static void clearScreen()
	{
		GameConfig.reset();
		FrameController.setState(-1, 0);
	}
	public static void update()
	{
		// game logic only runs once all init stages are done
		if(initStage == 9)
		{
			SpriteLoader.update();
			LoadingBar.tick();
			
			GameMap.updateCursorObjects();	
			if(memoryGraph != null)
			{
				// Seconds since the previous graph update; startTime is reset at once, so each
				// interval is counted a single time.
				double elapsed = (FrameClock.now() - memoryGraph.startTime) / 1000.0;
				memoryGraph.startTime = FrameClock.now();
				memoryGraph.timeOrigin += elapsed;
				// sample the memory figures about once per second
				if (!(MemoryGraph.lastSample < 0.0) && !(MemoryGraph.lastSample > 1.0))
				{
					MemoryGraph.lastSample = elapsed + MemoryGraph.lastSample;
				}
				else
				{
					// Dividing by 1,048,576 converts bytes to mebibytes.
					double usedMb = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1.048576E06;
					double freeMb = Runtime.getRuntime().freeMemory() / 1.048576E06;
					double cacheMb = PageCache.totalBytes / 1.048576E06;
					memoryGraph.getSeries(memoryGraph.memUsedLine).addSample(new Point(memoryGraph.timeOrigin, usedMb));
					memoryGraph.getSeries(memoryGraph.memFreeLine).addSample(new Point(memoryGraph.timeOrigin, freeMb));
					memoryGraph.getSeries(memoryGraph.animsLine).addSample(new Point(memoryGraph.timeOrigin, cacheMb));
					memoryGraph.getSeries(memoryGraph.animCountLine).addSample(new Point(memoryGraph.timeOrigin, PageCache.trackCount));
					MemoryGraph.lastSample = Math.max(MemoryGraph.lastSample - 1.0, 0.0);
				}
				memoryGraph.draw();
			}
			if(frameTimeGraph != null)
			{
				// Plots frames per second as the reciprocal of the last frame's duration, so a 20
				// ms frame plots 50.
				double frameSeconds = lastFrameDuration / 1000.0F;
				frameTimeGraph.timeOrigin += frameSeconds;
				frameTimeGraph.getSeries(0).addSample(new Point(frameTimeGraph.timeOrigin, 1.0 / frameSeconds));
				frameTimeGraph.draw();
			}
		}

		// Runs before and after stage 9 alike. The shift drops the low 16 bits of the smoothed
		// delta, and the rest is added to the play-time counter that systemDeinit reports.
		normal.dk.progressivemedia.skeleton.GameConfig.offset += FrameClock.getSmoothedDelta() >> 16;

		normal.dk.progressivemedia.skeleton.GameConfig.inputConsumed = false;		
		if (PMiPSP.initialised)
		{
			PMiPSP.Update();
		}
	}	
		
	public static void onBecomeActive()
	{
		Logger.log("Main.applicationDidBecomeActive()");
		// Resumes here only if focus was lost with no onEnterForeground since. On Android, onStart
		// runs before onResume and sets broughtToScreen back to true, so after a full background
		// trip the resume is done there and not repeated here.
		if(gameRunning){
			if(broughtToScreen==false){
				long passedTime = Math.max(0,Logger.now() - tuneTime);
				GameLog.log(new LogEntry(
						8192L,
						"AppRegainedFocus - MinimizedTime:" + passedTime
						));
				if (GameConfig.enabled)
					GameConfig.onResume(passedTime);
			}	
		}
	}
	public static void onResignActive()
	{
		Logger.log("Main.applicationWillResignActive()");
		if(gameRunning){
			// Marks the start of the absence, so the later active or foreground call can measure
			// it.
			tuneTime = Logger.now();
			broughtToScreen=false;
			GameLog.log(new LogEntry(
					8192L,
					"AppLostFocus"
					));
			if (gameRunning)
			{
				SpriteLoader.clearRequests();
			}
		}
			
	}
	public static void onEnterForeground()
	{
		Logger.log("Main.applicationWillEnterForeground()");
		if(gameRunning){
			long passedTime =  Math.max(0,Logger.now() - tuneTime);
			GameLog.log(new LogEntry(
					8192L,
							"AppMaximized - MinimizedTime:" + passedTime + " Delta: " + (Logger.now() - lastTickTime)
							));

			if(GameConfig.enabled){
				IacPackStore.setState(0);
			}
			// An absence under 60 seconds, when every background task finished, resumes in place.
			// A longer one, or a timed-out task wait, stops music, returns to page 2 and restarts
			// loading.
			if(!needsReload&&passedTime<60000)
			{
				if (GameConfig.enabled)
				{
					GameConfig.onResume(passedTime);
					PMiPSP.EventStartingBalance(GameProgress.getSuperTickets(true), GameProgress.getCash(true));
				}
			}
			else
			{
				MusicPlayer.stop();
				LoadingBar.hide();
				// Uses the flow's page change when the flow is enabled; otherwise it clears popups
				// and opens screen 2 directly.
				if (GameConfig.enabled)
					GameConfig.goToPage(2);
				else
				{
					PopupManager.clearAll();
					GameConfig.openScreen(2, 0);
				}
				ImageUpdateManager.initialize();
				LoadingBar.startLoading();
			}
			
			BurstlyManager.resumeAll();
			PMiPSP.getIAMessage();
			PMiPSP.cancelLocalNotifications();
			
			wasResumed = true;
			broughtToScreen = true;
		}
	}
	/**
	 * Set on every foreground return; nothing in this class clears it.
	 */
	public static boolean wasResumed = true;
	
	public static void onEnterBackground()
	{

		if(gameRunning){
			Logger.log("Main.applicationDidEnterBackground()");
			tuneTime = Logger.now();
			GameLog.log(new LogEntry(
					8192L,
									"AppMinimized"
									));
			if (GameConfig.enabled)
			{
				// Scripts are saved and the flow is reset before the wait on queued tasks below.
				ScriptQueue.saveIfChanged();
			
				if (GameConfig.cameraRig != null)
					GameConfig.cameraRig.resetTiles();
				GameConfig.reset();
			}


			// Waits up to 7.5 s for queued server tasks. If they do not finish, needsReload forces
			// the reload path on the next onEnterForeground.
			needsReload = !TaskQueue.waitTillTasksComplete(7500L);
			PMiPSP.UpdateLastLoggedInDate();

			BurstlyManager.pauseAll();

			broughtToScreen = false;

			// Reports how long the whole background hand-off took, including the task wait.
			GameLog.log(new LogEntry(8192L,
				"App entered background successfully in: "
						+ (Logger.now() - tuneTime) + "ms"));
		}
	}
	
	
	public static void onIdle() {}

	public static void flushState()
	{
		if (GameConfig.enabled)
			GameConfig.tick();
	}
	public static void onStartup(){}
	public static void onShutdown(){}

	public static void flushLogs()
	{
		TextureManager.releaseAll();
	}
	public static boolean advanceInitStage()
	{
		Logger.log("Main.gameInitNextLevel():" + initStage);

		// The increment comes before the switch, so the first call handles stage 1; stages 1, 5
		// and 9 do no work.
		initStage++;
		
		long start = System.currentTimeMillis();

		switch (initStage)
		{
		case 2:  
			Crc32.initTable(); 
			normal.dk.progressivemedia.skeleton.GameConfig.refreshScreenSize();
		  
			GameLog.setDebugEnabled(Logger.loadFlag("GameLogEnabled", false));		
			PanelRenderer.refreshLayout();
			PanelRenderer.initLayout();
			break;

		case 3:
			SpriteLoader.init();
			break;
		  
		case 4:			
			MusicPlayer.init();
			break;
		case 6:

			StoreManager.loadAccountInfo();			
			PMiPSP.Init(new iPSPReceiver(),
			normal.dk.progressivemedia.skeleton.GameConfig.languageFor(Language.getLanguage()), Logger.enabled);
			PurchaseReceiptManager.init();
			
			emptyMarker = new EmptyMarker();
			PMiPSP.cancelLocalNotifications();

			BurstlyManager.initialize(); 

		  	break;
			
		case 7:				
			gameScene = new ProjectionNode(null);

			if (gameScene != null)
			{
				gameScene.setFrustum(GraphicsCanvas.designWidth, GraphicsCanvas.designHeight, 50.0f, (float)2000.0, 30.0f);
			}		  
			SceneManager.init(gameScene);
			
			// Max age is 10000 times the logger ratio, floored at zero: a ratio of 0.5 gives 5000,
			// and a negative ratio gives 0.
			PageCache.setMaxAge(
					(int)(10000.0f * Math.max(
					0.0f,
					Logger.getRatio()))
					);
			// Sample rate is 99 when the log level is above zero, otherwise 33.
			PageCache.setSampleRate(
					Logger.getLevel() > 0 ? 99 : 33);	
			break;
			
		case 8:
			PopupManager.clearAll();
			break;
		}
		
		// True exactly when the stage just reached is 9, which is also what unlocks game logic in
		// update().
		return initStage == 9;
	}
	public static void tryStart()
	{				

		// With less than 20480 free, the controller goes to state 3 instead of state 4, which is
		// the state set once the checks pass.
		if (Logger.freeSpace() < 20480L)
		{
			Logger.log("Main.tryGameStart(): Cannot init until enough space!");
			FrameController.setState(3, 720938);
		}
		else
		{
			Logger.log("Main.tryGameStart(): Checks complete. Game can start.");
			FrameController.setState(4, 0);
		}
	}
	
	public static void updateTimers()
	{
		// clamp the scaled frame delta to one second
		frameDelta = (rawDelta = Math.max(FrameClock.getSmoothedDelta() >> 16, 0L) * timeScale) < 1000L ? rawDelta : 1000L;
		// Paused frames add no active time, and the scene manager is marked busy under the same
		// condition.
		activeDelta = isPaused() ? 0L : frameDelta;
		lastFrameDuration = Logger.now() - lastTickTime;
		lastTickTime = Logger.now();
		SceneManager.busy = isPaused();
	}
	
	public static boolean isPaused()
	{
		return pauseDepth > 0;
	}
	
	public static void pushPause()
	{
		pauseDepth++;
	}
	
	public static void popPause()
	{
		// Decrements and then clamps, so an unmatched pop at depth 0 leaves the depth at 0 instead
		// of going negative.
		pauseDepth=Math.max(--pauseDepth, 0);
	}

}
