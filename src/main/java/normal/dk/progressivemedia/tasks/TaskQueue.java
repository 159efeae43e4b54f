/*
 * Serial scheduler. enqueue appends tasks to a linked FIFO and starts a single daemon worker on
 * first use; the worker takes tasks in order and calls deliver on each. dispatch delivers on the
 * caller's thread, but first waits until the queue is empty and no worker delivery is in flight,
 * so it runs after work queued before it. head, tail and delivering are shared between threads and
 * guarded by this object's monitor.
 */
package normal.dk.progressivemedia.tasks;

public final class TaskQueue implements Runnable, Scheduler
{
    private QueueNode head;
    private QueueNode tail;
    private Thread thread;
    private boolean stopped = false;
    /**
     * True from the moment the worker takes a task until its deliver returns. dispatch uses it to
     * wait out a delivery in progress.
     */
    private boolean delivering = false;

    private synchronized void startWorker()
    {
        // Only the first enqueue creates the worker; later calls find thread already set.
        if (this.thread == null)
        {
            this.thread = new Thread(this);
            this.thread.setDaemon(true);
            this.thread.start();
        }
    }

    private synchronized void stopWorker()
    {
        this.thread = null;
    }

    private synchronized Task takeNext()
    {
        Task task = null;

        try
        {
            while (!this.stopped)
            {
                task = this.pollNext();

                if (task != null)
                {
                    break;
                }

                // Waits for enqueue's notifyAll while the queue is empty. An interrupt ends the
                // loop and returns null.
                this.wait();
            }
        }
        catch (InterruptedException _ex)
        {
        }

        return task;
    }

    private synchronized Task pollNext()
    {
        Task task = null;

        if (this.head != null)
        {
            QueueNode node = this.head;

            if (this.head == this.tail)
            {
                this.tail = null;
                this.head = null;
            }
            else
            {
                this.head = this.head.next;
            }

            // Wakes waiting dispatch calls to re-check. delivering is set under the same lock, so
            // a dispatch never sees an empty queue without also seeing the delivery that is in
            // progress.
            this.notifyAll();
            this.delivering = true;
            task = node.task;
        }

        return task;
    }

    @Override
    public final synchronized void dispatch(Task task)
    {
        // Waits until queued tasks are taken and delivered, so this delivery follows them. It runs
        // while holding the lock, blocking enqueue meanwhile.
        try
        {
            // The worker thread skips the delivering check. Otherwise a task that calls dispatch
            // during its own delivery would wait on itself forever.
            while ((this.head != null || (this.delivering && Thread.currentThread() != this.thread)) && !this.stopped)
            {
                this.wait();
            }
        }
        catch (InterruptedException _ex)
        {
        }

        task.deliver();
    }

    @Override
    public final synchronized void enqueue(Task task)
    {
        this.startWorker();
        QueueNode node = new QueueNode(this);
        node.task = task;

        // On an empty queue the node becomes both head and tail; otherwise it is linked after
        // tail.
        if (this.head == null)
        {
            this.tail = node;
            this.head = node;
        }
        else
        {
            this.tail.next = node;
            this.tail = node;
        }

        this.notifyAll();
    }

    @Override
    public final void run()
    {
        while (!this.stopped)
        {
            Task task = this.takeNext();

            if (task != null)
            {
                try
                {
                    task.deliver();
                }
                finally
                {
                    // Cleared in finally, so waiting dispatch calls are released even when deliver
                    // throws.
                    synchronized (this)
                    {
                        this.delivering = false;
                        this.notifyAll();
                    }
                }
            }
        }

        this.stopWorker();
    }
}
