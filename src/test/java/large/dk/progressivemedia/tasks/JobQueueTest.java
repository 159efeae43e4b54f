/*
 * Tests StringResult with and without a JobQueue as executor. The job method builds a result whose
 * callback records its name and the thread it ran on, then completes or fails with 404 and the
 * name. From those records the tests check run order, outcome, and whether a worker or the calling
 * thread ran the job.
 */
package large.dk.progressivemedia.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The large copy's job queue and results, as the curve loader and the social session use them. */
public class JobQueueTest
{
	/**
	 * Synchronized because the callbacks run on worker threads while the test thread reads the
	 * lists.
	 */
	final List<String> order = Collections.synchronizedList(new ArrayList<>());
	final List<Thread> threads = Collections.synchronizedList(new ArrayList<>());

	StringResult job(final String name, final boolean ok)
	{
		StringResult r = new StringResult();
		r.setCallback(result -> {
			order.add(name);
			threads.add(Thread.currentThread());
			// The failure sets the code to 404 and the message to the job's name, which the tests
			// read back through getCode and getMessage.
			if (ok) result.complete();
			else result.fail(404, name);
		});
		return r;
	}

	@Test
	public void queuedJobsRunInOrderOnTheWorker()
	{
		JobQueue queue = new JobQueue();
		StringResult a = job("a", true), b = job("b", false), c = job("c", true);
		for (StringResult r : new StringResult[] { a, b, c })
		{
			r.setExecutor(queue);
			r.start();
		}
		// The results are awaited out of start order, yet order still shows a, b, c, so the queue
		// runs its jobs one after another in submission order.
		c.await();
		a.await();
		b.await();
		assertEquals(List.of("a", "b", "c"), order);
		assertTrue(a.isSuccess());
		assertFalse(b.isSuccess());
		assertEquals(404, b.getCode());
		assertEquals("b", b.getMessage());
		// The first job ran on a daemon worker, not on the test's thread.
		assertNotSame(Thread.currentThread(), threads.get(0));
		assertTrue(threads.get(0).isDaemon());

		// dispatch through the queue delivers on the caller's thread once the queue is empty
		StringResult d = job("d", true);
		d.setExecutor(queue);
		d.dispatch();
		assertTrue(d.isSuccess());
		// Index 3 because jobs a, b and c filled indices 0 to 2.
		assertSame(Thread.currentThread(), threads.get(3));
	}

	@Test
	public void withoutAnExecutorEachStartGetsItsOwnThread()
	{
		StringResult a = job("a", true);
		// isActive is false both before start and once the job has finished.
		assertFalse(a.isActive());
		a.start();
		a.await();
		assertTrue(a.isFinished());
		assertFalse(a.isActive());
		assertNotSame(Thread.currentThread(), threads.get(0));
	}
}
