package large.dk.progressivemedia.platform.audio;

/**
 * States: 0 running, 1 stop requested, 2 idle, 3 parked, 4 pause requested, 5 resume requested.
 */
public final class AudioThread extends Thread {
	// AudioManager starts the thread as soon as it makes it, so it counts as running from then on;
	// a pause or stop asked for before run() begins is then waited for, not ignored.
	private volatile int state = 0;

	private synchronized void reset() {
		// A pause or stop asked for before the loop began is kept for it.
		if( state != 4 && state != 1 )
			state = 0;
	}

	private synchronized void markIdle() {
		state = 2;
		notifyAll();
	}

	private synchronized void parkAndWait() {
		state = 3;
		notifyAll();

		try {
			// Waking on 1 too lets stopPlayback end a paused thread without resuming it first.
			while( state != 5 && state != 1 ) {
				wait();
			}

			if( state == 5 ) {
				state = 0;
				notifyAll();
			}
		} catch( Exception e ) {
		}
	}

	/**
	 * Blocks the caller until run() has parked after finishing its current pump.
	 */
	public final synchronized void pausePlayback() {
		if( state == 0 ) {
			state = 4;

			try {
				while( state != 3 ) {
					wait();
				}
			} catch( Exception e ) {
			}
		}
	}

	public final synchronized void resumePlayback() {
		if( state == 3 ) {
			state = 5;
			notifyAll();

			try {
				while( state != 0 && state != 2 ) {
					wait();
				}
			} catch( Exception e ) {
			}
		}
	}

	public final synchronized void stopPlayback() {
		if( state != 2 ) {
			state = 1;
			notifyAll();

			try {
				while( state != 2 ) {
					wait();
				}
			} catch( Exception e ) {
			}
		}
	}

	public final void run() {
		reset();

		// A stop request is only seen between pumps, so stopping waits for one buffer to finish
		// writing.
		while( state != 1 ) {
			AudioManager.pumpAudio();

			if( state == 4 ) {
				parkAndWait();
			}
		}

		markIdle();
	}
}
