/*
 * Per-frame driver for the game's top-level states. setState records the next state and its
 * argument and flags a transition. The next update leaves the current state (activity 2), saves it
 * as previousState and enters the new one (activity 0). Later updates tick it (activity 1). States
 * 0 to 4 map to in-game, loading, login, session and timeline handlers. Negative or unknown states
 * run nothing.
 */
package large.dk.progressivemedia.engine.system;

import large.dk.progressivemedia.platform.audio.AudioManager;
import large.dk.progressivemedia.input.KeyState;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.game2.Tracker;

/**
 * State machine
 */
public final class StateMachine {

	/**
	 * Starts true so that the first update performs a transition. Unless setState was called
	 * before, currentState -2 has no leave step and state 0 is entered.
	 */
	private static boolean initialized = true;
	public static boolean pending = false;
	
	public static int currentState = -2;
	public static int previousState;
	public static int nextState;
	/**
	 * Value handed to the entered state's start call; the timeline state does not pass it on.
	 */
	public static int argument;
	
	
	public static void resetEngine() {		
		GameMain.systemInit();
	}
	
	public static void setState(int state, int argument){
		StateMachine.nextState = state;
		StateMachine.argument = argument;
		
		initialized = true;
	}
	
	// activity: 0 = enter, 1 = update, 2 = leave
	private static void dispatch(int state, int activity) {
		if (state < 0) {
			return;
		}
		switch (state) {
			case 0: {
				StateInGame(activity);
				break;
			}
			case 1: {
				StateLoading(activity);
				break;
			}
			case 2: {
				StateLogin(activity);
				break;
			}
			case 3: {
				StateSession(activity);
				break;
			}
			case 4: {
				StateTimeline(activity);
				break;
			}
			default: break;
		}
	}
	
	private static void StateInGame(int activity) {
		switch (activity) {
			case 0 : {
				StateInGame.reset(argument);
				break;
			}
			case 1 : {
				StateInGame.tick();
				break;
			}
			case 2 : {
				StateInGame.idle();
				break;
			}
			default: break;
		}
	}
	
	private static void StateLoading(int activity) {
		switch (activity) {
			case 0 : {
				large.dk.progressivemedia.skeleton.game2.Loader.show(argument);
				break;
			}
			case 1 : {
				large.dk.progressivemedia.skeleton.game2.Loader.release();
				break;
			}
			case 2 : {
				large.dk.progressivemedia.skeleton.game2.Loader.hide();
				break;
			}
			default: break;
		}
		
	}

	private static void StateLogin(int activity) {
		switch (activity) {
			case 0 : {
				large.dk.progressivemedia.skeleton.game2.LoginStateMachine.begin(argument);
				break;
			}
			case 1 : {
				large.dk.progressivemedia.skeleton.game2.LoginStateMachine.update();
				break;
			}
			case 2 : {
				large.dk.progressivemedia.skeleton.game2.LoginStateMachine.stop();
				break;
			}
			default: break;
		}
	}
	
	private static void StateSession(int activity) {
		switch (activity) {
			case 0 : {
				large.dk.progressivemedia.skeleton.game2.Session.create(argument);
				break;
			}
			case 1 : {
				large.dk.progressivemedia.skeleton.game2.Session.reload();
				break;
			}
			case 2 : {
				large.dk.progressivemedia.skeleton.game2.Session.dispose();;
				break;
			}
			default: break;
		}
	}
	
	private static void StateTimeline(int activity) {
		switch (activity) {
			case 0 : {
				// The argument is read here but Tracker.reset does not get it.
				int param = argument;
				
				Tracker.reset();
				break;
			}
			case 1 : {
				Tracker.tick();
				break;
			}
			case 2 : {
				Tracker.idle();
				break;
			}
			default: break;
		}
	}

	/**
	 * Returns true on frames where the current state was ticked and on shutdown frames. Transition
	 * frames and frames taken by the limiter branch return false.
	 */
	public static boolean update() {
		
		boolean runHeartbeat = false;
		
    	// While FrameLimiter.active is set, states are frozen and only text and keys are serviced
    	// until key 1 is released. A pending nextState of -1 bypasses this branch, so a shutdown
    	// still goes through.
    	if (FrameLimiter.active && StateMachine.nextState != -1) {
    		GameMain.onIdleHook();
    		
    		TextRenderer.flush();
    		
    		KeyState.advanceFrame();
    		
    		if (KeyState.isReleased(1)) {
    			FrameLimiter.active = false;
    		}
    		
    	} else {
    		if (initialized) {
    			initialized = false;
    			// Leave the current state, then enter the next one
    			dispatch(currentState, 2);
    			
    			previousState = currentState;
    			dispatch((currentState = nextState), 0);
    		} else {
    			dispatch(currentState, 1);
    			runHeartbeat = true;
    		}
    	}
    	
    	// Checked after the branch, so shutdown runs in the same update that enters state -1.
    	// Because state -1 dispatches nothing, the shutdown calls repeat on every later update.
    	if (currentState == -1) {
			AudioManager.stopAll();
	        AudioManager.beginFrame();
			
	        GameMain.systemDeinit();
	        runHeartbeat = true;
		}
    	
    	return runHeartbeat;
	
	}
	
}
