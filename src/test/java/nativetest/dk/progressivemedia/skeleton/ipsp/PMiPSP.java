package nativetest.dk.progressivemedia.skeleton.ipsp;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the store stand-in's events in tests, in place of a copy's skeleton/ipsp/PMiPSP: the
 * native side finds it from the game title "nativetest/" given to registerHandler.
 */
public class PMiPSP {
	public static final List<int[]> events = new ArrayList<int[]>();

	public static void HandleSPEvent(int event, int param1, int param2) {
		events.add(new int[] { event, param1, param2 });
	}
}
