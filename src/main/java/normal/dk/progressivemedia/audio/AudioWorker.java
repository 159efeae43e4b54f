package normal.dk.progressivemedia.audio;

/**
 * Mixer thread whose state handshake is done under this object's lock.
 */
public final class AudioWorker extends Thread
{
    // 0 running, 1 stop requested, 2 stopped, 3 paused, 4 pause requested, 5 resume requested
    // AudioManager starts the worker as soon as it makes it, so it counts as running from then on;
    // a pause or stop asked for before run() begins is then waited for, not ignored.
    private volatile int state = 0;

    private synchronized void markRunning()
    {
        // A pause or stop asked for before the loop began is kept for it.
        if (this.state != 4 && this.state != 1)
            this.state = 0;
    }

    /**
     * Parks the mixer until resume or stop, then wakes the thread waiting in requestPause.
     */
    private synchronized void handlePause()
    {
        this.state = 3;
        this.notifyAll();

        try
        {
            while (this.state != 5 && this.state != 1)
            {
                this.wait();
            }

            // On a stop request the state is left at 1, so the run loop exits.
            if (this.state == 5)
            {
                this.state = 0;
                this.notifyAll();
            }
        }
        catch (Exception _ex)
        {
        }
    }

    private synchronized void markStopped()
    {
        this.state = 2;
        this.notifyAll();
    }

    /**
     * Blocks the caller until the mixer thread has actually paused; nothing happens unless the
     * mixer is running.
     */
    public final synchronized void requestPause()
    {
        if (this.state == 0)
        {
            this.state = 4;

            try
            {
                while (this.state != 3)
                {
                    this.wait();
                }
            }
            catch (Exception _ex)
            {
            }
        }
    }

    /**
     * Blocks until the mixer runs again or has stopped.
     */
    public final synchronized void requestResume()
    {
        if (this.state == 3)
        {
            this.state = 5;
            this.notifyAll();

            try
            {
                while (this.state != 0 && this.state != 2)
                {
                    this.wait();
                }
            }
            catch (Exception _ex)
            {
            }
        }
    }

    /**
     * Blocks until run exits; nothing happens if the worker is already stopped.
     */
    public final synchronized void requestStop()
    {
        if (this.state != 2)
        {
            this.state = 1;
            this.notifyAll();

            try
            {
                while (this.state != 2)
                {
                    this.wait();
                }
            }
            catch (Exception _ex)
            {
            }
        }
    }

    @Override
    public final void run()
    {
        this.markRunning();

        // state is read here without the lock; being volatile, a request is seen on the next pass.
        while (this.state != 1)
        {
            AudioManager.flushBuffer();

            if (this.state == 4)
            {
                this.handlePause();
            }
        }

        this.markStopped();
    }
}
