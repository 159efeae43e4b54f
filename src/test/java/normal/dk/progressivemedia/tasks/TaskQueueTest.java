/*
 * Runs StringResult tasks through one TaskQueue, and a ByteResult from HttpClient against a local
 * server. Each task gets a scheduler and a Completion. start hands the task off, await blocks
 * until it is done, and dispatch runs it on the calling thread instead. The callback ends each
 * task with complete or fail, which sets isSucceeded, getCode and getMessage.
 */
package normal.dk.progressivemedia.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import normal.dk.progressivemedia.http.HttpClient;

import org.junit.Test;

/** Tasks started on the worker queue or their own thread, waited for, and their outcomes. */
public class TaskQueueTest
{
	@Test
	public void queuedTasksRunInOrderOnOneWorkerAndDispatchRunsHere() throws Exception
	{
		// The worker writes these lists and the test reads them, so both sides lock order.
		final List<Integer> order = new ArrayList<Integer>();
		final List<Thread> threads = new ArrayList<Thread>();
		TaskQueue queue = new TaskQueue();
		StringResult[] tasks = new StringResult[4];
		for (int i = 0; i < tasks.length; i++)
		{
			final int id = i;
			tasks[i] = new StringResult();
			tasks[i].setScheduler(queue);
			tasks[i].setCallback(new Completion()
			{
				public void onFinished(Task task)
				{
					synchronized (order)
					{
						order.add(id);
						threads.add(Thread.currentThread());
					}
					// Task 1 fails with code 7 and message no; task 2 still runs after it.
					if (id == 1)
						task.fail(7, "no");
					else
						task.complete();
				}
			});
		}
		for (int i = 0; i < 3; i++)
		{
			tasks[i].start();
			// The worker may already have finished the task by the time this is checked, so either
			// state passes.
			assertTrue(tasks[i].isActive() || tasks[i].isDone());
		}
		tasks[2].await();
		synchronized (order)
		{
			assertArrayEquals(new Integer[] { 0, 1, 2 }, order.toArray(new Integer[0]));
			// Tasks 0 and 2 ran on the same thread, and that thread is not the test's own.
			assertSame(threads.get(0), threads.get(2));
			assertNotSame(Thread.currentThread(), threads.get(0));
		}
		assertTrue(tasks[0].isSucceeded());
		tasks[1].await();
		assertTrue(tasks[1].isDone());
		assertFalse(tasks[1].isSucceeded());
		assertEquals(7, tasks[1].getCode());
		assertEquals("no", tasks[1].getMessage());

		// Task 3 was never started; dispatch runs its callback on this thread, which is why that
		// thread is the fourth entry in threads.
		tasks[3].dispatch();
		assertTrue(tasks[3].isSucceeded());
		assertSame(Thread.currentThread(), threads.get(3));
	}

	@Test
	public void binaryDownloadOnItsOwnThread() throws IOException
	{
		// Port 0 lets the system pick a free port, which the base URL reads back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange x) throws IOException
			{
				byte[] body = new byte[5000];
				for (int i = 0; i < body.length; i++)
					body[i] = (byte)i;
				boolean found = x.getRequestURI().getPath().equals("/img.png");
				// A length of -1 sends the 404 with no body.
				x.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
				OutputStream o = x.getResponseBody();
				if (found)
					o.write(body);
				o.close();
			}
		});
		server.start();
		try
		{
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			ByteResult image = HttpClient.getBinary(base + "/img.png");
			image.start();
			image.await();
			assertTrue(image.isSucceeded());
			assertEquals(5000, image.bytes.length);
			// Byte 4999 is 4999 mod 256 = 135, which is -121 as a signed byte.
			assertEquals((byte)4999, image.bytes[4999]);

			ByteResult missing = HttpClient.getBinary(base + "/none.png");
			missing.start();
			missing.await();
			assertTrue(missing.isDone());
			assertFalse(missing.isSucceeded());
			assertEquals(404, missing.getCode());
			// A failed download leaves bytes null and keeps the HTTP status as its code.
			assertNull(missing.bytes);
		}
		finally
		{
			server.stop(0);
		}
	}
}
