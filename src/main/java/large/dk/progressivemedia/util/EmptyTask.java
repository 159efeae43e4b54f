/*
 * Provides a Runnable and two static methods, all with empty bodies.
 */
package large.dk.progressivemedia.util;

public final class EmptyTask implements Runnable {
	
	public static void reset() {
	}
	
	public static void idle() {
	}
	
	public final void run() {
	}

}
