/*
 * Runs queued results one at a time on a lazily started daemon worker, keeping a singly linked
 * FIFO of QueueNodes. The delivering flag marks a delivery in progress on the worker, and execute
 * waits on it and on the queue, so a direct delivery from another thread waits for the queue to
 * drain.
 */
package large.dk.progressivemedia.tasks;

public final class JobQueue implements Runnable, JobExecutor
{
	private boolean stopped = false;
	private boolean delivering = false;
	private Thread worker;
	private QueueNode head;
	private QueueNode tail;

	private synchronized void startWorker()
	{
		if(worker == null)
		{
			worker = new Thread(this);
			worker.setDaemon(true);
			worker.start();
		}
	}

	private synchronized void clearWorker()
	{
		worker = null;
	}

	private synchronized HttpResult takeJob()
	{
		HttpResult task = null;

		try
		{
			while(!stopped)
			{
				task = pollJob();

				if(task != null)
				{
					break;
				}

				// wait releases the monitor until enqueue's notifyAll; an interrupt returns null
				// and run simply loops.
				wait();
			}
		}
		catch(InterruptedException e)
		{
		}

		return task;
	}

	private synchronized HttpResult pollJob()
	{
		HttpResult task = null;

		if(head != null)
		{
			QueueNode node = head;

			if(head == tail)
			{
				tail = head = null;
			}
			else
			{
				head = head.next;
			}

			// Wakes execute callers waiting for the queue to drain.
			notifyAll();
			delivering = true;
			task = node.job;
		}

		return task;
	}

	@Override
	public final synchronized void execute(HttpResult job)
	{
		try
		{
			// The worker itself skips the delivering check, since delivering is cleared only after
			// its own delivery returns and waiting on it would deadlock.
			while((head != null || (delivering && Thread.currentThread() != worker)) && !stopped)
			{
				// Waits until queued jobs are taken and delivered, then delivers on the caller's
				// thread; an interrupt delivers at once.
				wait();
			}
		}
		catch(InterruptedException e)
		{
		}

		job.deliver();
	}

	@Override
	public final synchronized void enqueue(HttpResult job)
	{
		startWorker();

		QueueNode node = new QueueNode(this);
		node.job = job;

		if(head == null)
		{
			head = tail = node;
		}
		else
		{
			tail.next = node;
			tail = node;
		}

		notifyAll();
	}

	@Override
	public final void run()
	{
		while(!stopped)
		{
			HttpResult task = takeJob();

			if(task != null)
			{
				try
				{
					task.deliver();
				}
				finally
				{
					synchronized(this)
					{
						delivering = false;
						notifyAll();
					}
				}
			}
		}

		clearWorker();
	}
}
