/*
 * Starts a local HttpServer before each test and stops it after. HttpRequests.getString,
 * postString and getBytes build tasks that do nothing until dispatch runs them on the calling
 * thread. The test then reads isSucceeded, getResultCode and the text or data. The handlers echo
 * what they received, so each response shows the headers, content type and body the client sent.
 */
package xlarge.dk.progressivemedia.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.ByteTask;

/** GET and POST requests against a local server: bodies, headers, non-200 answers and refused connections. */
public class HttpRequestsTest
{
	HttpServer server;
	String base;

	static void answer(HttpExchange ex, int code, byte[] body) throws java.io.IOException
	{
		// A length of -1 tells HttpServer to send no body, which is what the empty 404 uses.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	@Before
	public void start() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Echoes the mh_uid header and ends with a CRLF line, so the test sees both the header and
		// the line-ending conversion.
		server.createContext("/text", ex -> answer(ex, 200, (ex.getRequestHeaders().getFirst("mh_uid") + "\r\nend").getBytes()));
		server.createContext("/bytes", ex -> answer(ex, 200, new byte[] { 0, (byte) 0xFF, 10 }));
		server.createContext("/missing", ex -> answer(ex, 404, new byte[0]));
		// Answers with the method, the Content-Type and themeuserid headers, and the body,
		// separated by spaces.
		server.createContext("/echo", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			answer(ex, 200, (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " "
					+ ex.getRequestHeaders().getFirst("themeuserid") + " " + body).getBytes());
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop()
	{
		server.stop(0);
	}

	@Test
	public void getStringSendsHeadersAndEndsEveryLineWithNewline()
	{
		AsyncTask2 task = HttpRequests.getString(base + "/text", new HttpHeader[] { new HttpHeader("mh_uid", "42") });
		// Building the task sends nothing; the task is not done until dispatch.
		assertFalse(task.isDone());
		task.dispatch();
		assertTrue(task.isSucceeded());
		// The CRLF in 42\r\nend becomes \n, and a \n is added after the last line.
		assertEquals("42\nend\n", task.text);

		ByteTask bytes = HttpRequests.getBytes(base + "/bytes");
		bytes.dispatch();
		assertTrue(bytes.isSucceeded());
		// The bytes come back raw, 0xFF included.
		assertArrayEquals(new byte[] { 0, (byte) 0xFF, 10 }, bytes.data);
	}

	@Test
	public void postStringSendsBodyTypeAndHeaders()
	{
		AsyncTask2 task = HttpRequests.postString(base + "/echo", "a=1&b=2", "text/plain",
				new HttpHeader[] { new HttpHeader("themeuserid", "t7") });
		task.dispatch();
		assertTrue(task.isSucceeded());
		// The echoed line gets the same trailing \n as any text answer.
		assertEquals("POST text/plain t7 a=1&b=2\n", task.text);
	}

	@Test
	public void failuresFinishWithTheStatusOrMinusOne()
	{
		AsyncTask2 missing = HttpRequests.getString(base + "/missing", null);
		missing.dispatch();
		assertTrue(missing.isDone());
		assertFalse(missing.isSucceeded());
		assertEquals(404, missing.getResultCode());

		ByteTask missingBytes = HttpRequests.getBytes(base + "/missing");
		missingBytes.dispatch();
		assertFalse(missingBytes.isSucceeded());
		assertEquals(404, missingBytes.getResultCode());

		// With the server stopped the connection is refused, and the code is -1 rather than an
		// HTTP status.
		server.stop(0);
		AsyncTask2 refused = HttpRequests.postString(base + "/echo", "x", "text/plain", null);
		refused.dispatch();
		assertTrue(refused.isDone());
		assertFalse(refused.isSucceeded());
		assertEquals(-1, refused.getResultCode());
	}
}
