/*
 * Base task whose outcome reaches a Completion callback through deliver. start marks the task
 * started and, unless it is cancelled, hands it to the scheduler's enqueue or to a new thread
 * running DeliverTask. dispatch marks it dispatched and delivers through the scheduler, or
 * directly when none is set. complete and fail set a final state and wake threads blocked in
 * await. setCallback must run before any delivery, since deliver calls the callback directly.
 */
package normal.dk.progressivemedia.tasks;

public class Task
{
    protected Completion callback;
    protected Scheduler scheduler;
    // 0 idle, 1 started, 2 succeeded, 3 failed, 4 dispatched
    protected int state = 0;
    protected int code = 0;
    protected String message = "";
    protected boolean cancelled = false;

    /**
     * Stores the code and message, so getCode and getMessage report them once await returns.
     */
    public final synchronized void fail(int n, String str)
    {
        this.message = str;
        this.code = n;
        this.state = 3;
        this.notifyAll();
    }

    public final synchronized void setCallback(Completion completion)
    {
        this.callback = completion;
    }

    public final synchronized void setScheduler(Scheduler scheduler)
    {
        this.scheduler = scheduler;
    }

    /**
     * Active means started or dispatched, but not yet completed or failed.
     */
    public final boolean isActive()
    {
        return this.state == 1 || this.state == 4;
    }

    public final boolean isDone()
    {
        return this.state == 2 || this.state == 3;
    }

    public final boolean isSucceeded()
    {
        return this.state == 2;
    }

    public final int getCode()
    {
        return this.code;
    }

    public final String getMessage()
    {
        return this.message;
    }

    public final void deliver()
    {
        this.callback.onFinished(this);
    }

    public final synchronized void dispatch()
    {
        this.state = 4;

        if (this.scheduler != null)
        {
            this.scheduler.dispatch(this);
        }
        else
        {
            this.deliver();
        }
    }

    public final synchronized void start()
    {
        this.state = 1;

        // A cancelled task is delivered at once on the caller's thread, while this task's lock is
        // still held.
        if (this.cancelled)
        {
            this.deliver();
        }
        else
        {
            if (this.scheduler != null)
            {
                this.scheduler.enqueue(this);
            }
            else
            {
                (new Thread(new DeliverTask(this, (byte)0))).start();
            }
        }
    }

    public final synchronized void complete()
    {
        this.state = 2;
        this.notifyAll();
    }

    /**
     * Blocks until complete or fail runs. An interrupt ends the wait early, so the task may still
     * be unfinished on return.
     */
    public final synchronized void await()
    {
        while (this.state != 2 && this.state != 3)
        {
            try
            {
                this.wait();
            }
            catch (Exception _ex)
            {
                break;
            }
        }
    }
}
