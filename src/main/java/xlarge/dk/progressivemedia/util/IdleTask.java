/*
 * Runnable whose run, reset and release all have empty bodies, so calling them has no effect.
 */
package xlarge.dk.progressivemedia.util;

public final class IdleTask implements Runnable
{
	public static void reset() {
	}
	
	public static void release() {
	}

	@Override
	public final void run() {
	}
}
