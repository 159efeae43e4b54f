package xlarge.dk.progressivemedia.lib.audio;

/**
 * Loops writing audio buffers. Other threads post request states and wait under this lock until
 * the loop acknowledges them.
 */
public final class MixerThread extends Thread
{
	private static final int STATE_PAUSE_REQUEST = 4;

	private static final int STATE_PAUSED = 3;

	private static final int STATE_RUNNING = 0;

	private static final int STATE_STOP_REQUEST = 1;

	private static final int STATE_STOPPED = 2;

	private static final int STATE_RESUME_REQUEST = 5;

	// Memory starts the thread as soon as it makes it, so it counts as running from then on; a
	// pause or stop asked for before run() begins is then waited for, not ignored.
	private volatile int state = STATE_RUNNING;

	@Override
	public final void run()
	{
		markIdle();
		do
		{
			// Requests are checked only between buffers, so a stop or pause takes effect after the
			// current write.
			if (state == STATE_STOP_REQUEST)
			{
				break;
			}

			Memory.writeBuffer();

			if (state == STATE_PAUSE_REQUEST)
			{
				awaitResume();
			}

		} while (true);

		markStopped();
	}

	private synchronized void markIdle()
	{
		// A pause or stop asked for before the loop began is kept for it.
		if (state != STATE_PAUSE_REQUEST && state != STATE_STOP_REQUEST)
			state = STATE_RUNNING;
	}

	private synchronized void awaitResume()
	{
		state = STATE_PAUSED;
		notifyAll();
		try
		{
			do
			{
				if (state == STATE_RESUME_REQUEST)
				{
					break;
				}
				if (state == STATE_STOP_REQUEST)
				{
					break;
				}
				wait();
			} while (true);

			// A stop request is left in place so the run loop exits.
			if (state == STATE_RESUME_REQUEST)
			{
				state = STATE_RUNNING;
				notifyAll();
			}

		} catch (Exception ex)
		{
		}
	}

	private synchronized void markStopped()
	{
		state = STATE_STOPPED;
		notifyAll();
	}

	/**
	 * Acts only while running, and blocks until the loop reaches awaitResume.
	 */
	public final synchronized void pauseMixing()
	{
		if (state == STATE_RUNNING)
		{
			state = STATE_PAUSE_REQUEST;
			try
			{
				do
				{
					if (state == STATE_PAUSED)
					{
						break;
					}
					wait();
				} while (true);
			} catch (Exception ex)
			{
			}
		}
	}

	/**
	 * Also returns if the thread stops instead of resuming.
	 */
	public final synchronized void resumeMixing()
	{
		if (state == STATE_PAUSED)
		{
			state = STATE_RESUME_REQUEST;
			notifyAll();

			try
			{
				do
				{
					if (state == STATE_RUNNING)
					{
						break;
					}
					if (state == STATE_STOPPED)
					{
						break;
					}
					wait();
				} while (true);
			} catch (Exception ex)
			{
			}
		}
	}

	/**
	 * Waits for the run loop to exit. A stop request also ends a pause.
	 */
	public final synchronized void stopMixing()
	{
		if (state != STATE_STOPPED)
		{
			state = STATE_STOP_REQUEST;
			notifyAll();

			try
			{
				do
				{
					if (state == STATE_STOPPED)
					{
						break;
					}
					wait();
				} while (true);
			} catch (Exception ex)
			{
			}
		}
	}
}
