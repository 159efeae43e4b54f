/*
 * Checks the request queue: requests given a StateStore as their listener run one at a time, in
 * submit order, on one worker thread other than the test's, while startBlocking runs the body on
 * the calling thread. A request ended with finish is done but neither succeeded nor pending. Every
 * request body records its id and its thread in the two shared lists, which the asserts read
 * afterwards.
 */
package xlarge.dk.progressivemedia.lib.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Requests run in order on the queue's worker, blocking runs on the caller, and the done/failed states. */
public class StateStoreTest
{
	/**
	 * Synchronized because the bodies append from the worker thread while the test thread reads;
	 * ids land here in the order the bodies ran.
	 */
	final List<Integer> order = Collections.synchronizedList(new ArrayList<>());
	/**
	 * One entry per body run, in run order, so threads.get(5) is the thread of the sixth request,
	 * the blocking one.
	 */
	final List<Thread> threads = Collections.synchronizedList(new ArrayList<>());

	PendingRequest request(final int id, final TaskListener listener)
	{
		// Returned as a PendingRequest; its executor records the id and the thread, then succeeds,
		// so each run adds exactly one entry to both lists.
		AsyncTask2 task = new AsyncTask2();
		task.setListener(listener);
		task.setExecutor(t -> {
			order.add(id);
			threads.add(Thread.currentThread());
			t.succeed();
		});
		return task;
	}

	@Test
	public void queuedRequestsRunInOrderOnOneWorker()
	{
		StateStore queue = new StateStore();
		PendingRequest[] tasks = new PendingRequest[5];
		for (int i = 0; i < tasks.length; i++) {
			tasks[i] = request(i, queue);
			tasks[i].submit();
		}
		// Waiting on the last request alone is enough only because the queue runs the bodies in
		// order, which the next asserts check.
		tasks[4].awaitCompletion();
		assertEquals(List.of(0, 1, 2, 3, 4), order);
		for (Thread t : threads) {
			assertSame(threads.get(0), t);
			assertNotSame(Thread.currentThread(), t);
		}
		for (PendingRequest t : tasks)
			assertTrue(t.isSucceeded());

		PendingRequest blocking = request(5, queue);
		blocking.startBlocking();
		assertTrue(blocking.isSucceeded());
		assertSame(Thread.currentThread(), threads.get(5));
	}

	@Test
	public void finishEndsTheRequestWithoutSuccess()
	{
		PendingRequest task = new PendingRequest();
		task.setExecutor(t -> t.finish(503, "busy"));
		// No listener: submit runs the body on a thread of its own
		task.submit();
		task.awaitCompletion();
		assertTrue(task.isDone());
		assertFalse(task.isSucceeded());
		assertFalse(task.isPending());
		assertEquals(503, task.getResultCode());
		assertEquals("busy", task.getMessage());
	}
}
