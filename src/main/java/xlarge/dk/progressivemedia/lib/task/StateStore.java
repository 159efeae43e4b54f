package xlarge.dk.progressivemedia.lib.task;

/**
 * FIFO queue drained by one daemon worker thread, which is started lazily on the first enqueue.
 */
public final class StateStore implements Runnable, TaskListener
{
	private Node head;

	private Node tail;

	private Thread worker;

	private boolean stopped;

	// True while the worker delivers a task it has taken off the queue.
	private boolean delivering;

	public StateStore()
	{
		stopped = false;
	}

	private synchronized void startWorker()
	{
		if (worker == null)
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

	/**
	 * Blocks until a task is queued. Returns null if stopped or interrupted.
	 */
	private synchronized PendingRequest takeNext()
	{
		PendingRequest task = null;
		try
		{
			do
			{
				if (stopped)
				{
					break;
				}
				task = pollNext();
				if (task == null)
				{
					wait();
					continue;
				}
				break;
			} while (true);
		} catch (InterruptedException ex)
		{
		}

		return task;
	}

	private synchronized PendingRequest pollNext()
	{
		PendingRequest task = null;

		if (head != null)
		{
			final Node node = head;
			if (head == tail)
			{
				tail = null;
				head = null;
			} else
			{
				head = head.next;
			}
			// Wakes runBlocking callers that are waiting for the queue to empty.
			notifyAll();
			delivering = true;

			task = node.task;
		}

		return task;
	}

	@Override
	public final synchronized void runBlocking(final PendingRequest task)
	{
		// Wait until the queue has drained before running the task on the caller's thread
		try
		{
			// An empty queue does not mean idle: the last task taken may still be running on the
			// worker, so that is waited for too (unless this is the worker itself).
			do
			{
				if (head == null && !(delivering && Thread.currentThread() != worker))
				{
					break;
				}

				if (stopped)
				{
					break;
				}

				wait();

			} while (true);
		} catch (InterruptedException ex)
		{
		}
		task.dispatch();
	}

	@Override
	public final synchronized void enqueue(final PendingRequest task)
	{
		// Starting the worker before linking the node is fine, since the worker waits on this same
		// lock.
		startWorker();
		final Node node = new Node(this);
		node.task = task;
		if (head == null)
		{
			tail = node;
			head = node;
		} else
		{
			tail.next = node;
			tail = node;
		}
		notifyAll();

	}

	public final void run()
	{
		while (!stopped)
		{
			final PendingRequest task = takeNext();
			if (task != null)
			{
				try
				{
					task.dispatch();
				}
				finally
				{
					synchronized (this)
					{
						delivering = false;
						notifyAll();
					}
				}
			}
		}

		// Clearing the field lets a later enqueue start a fresh worker.
		clearWorker();
	}
}
