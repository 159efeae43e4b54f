/*
 * The test server calls handle once for each save, on its own threads. The test waits on
 * firstArrived, queues more saves, and then calls release() to let the first answer go.
 */
package dk.torlatro.android;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A test server's saved-script endpoint: records each save's body and holds the answer to the first
 * until release(), so a test can queue another save while the first is on its way.
 */
public final class HeldSaves implements HttpHandler
{
	/**
	 * Synchronized because server threads add to the list while the test thread reads it.
	 */
	public final List<String> saved = Collections.synchronizedList(new ArrayList<>());
	public final CountDownLatch firstArrived = new CountDownLatch(1);
	private final CountDownLatch answerFirst = new CountDownLatch(1);

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		saved.add(new String(exchange.getRequestBody().readAllBytes()));
		// Only the save that makes the list one entry long is held. Every later save is answered
		// at once.
		if (saved.size() == 1)
		{
			firstArrived.countDown();
			try
			{
				// Waits at most 10 s, then answers anyway, so a test that never calls release does
				// not hang the server thread.
				answerFirst.await(10, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
			}
		}
		// Every save, held or not, gets a 200 answer with the same body.
		byte[] body = "<ok/>".getBytes();
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** Lets the first save's answer go. */
	public void release()
	{
		answerFirst.countDown();
	}
}
