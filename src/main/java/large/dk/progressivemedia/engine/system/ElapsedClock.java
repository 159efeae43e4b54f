package large.dk.progressivemedia.engine.system;

/**
 * Elapsed-time clock
 */
public final class ElapsedClock {
	
	/** Start timestamp. Subtracted from the current time to get the elapsed time. */
	public static long startTime = System.currentTimeMillis();

	/**
	 * Uses wall-clock time, so changing the system clock shifts the result.
	 */
	public static long elapsedMillis(){
		
		return System.currentTimeMillis() - startTime;
		
	}
	
}
