/*
 * Tests MayhemClient's server requests end to end against an HttpServer on a loopback port that
 * the system picks. The @Before method registers one handler for every path. It logs each
 * request's method, path and mh_uid header into seen, then answers with the status and body that
 * answers holds for that path. Each test fills answers before it starts a request, and run blocks
 * until the request finishes. The queue test also points ScriptQueue's shared session at this
 * server and restores it in its finally block.
 */
package large.dk.progressivemedia.skeleton.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import dk.torlatro.android.HeldSaves;

import large.dk.progressivemedia.http.HttpHeader;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.math.Crc32;
import large.dk.progressivemedia.tasks.StringResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The large copy's server requests, each started as the request queue starts them, against canned
 * answers on 127.0.0.1: server errors in the body, ignored errors, HTTP failures.
 */
@RunWith(RobolectricTestRunner.class)
public class MayhemRequestsTest
{
	HttpServer server;
	MayhemClient client;
	/**
	 * Maps a request path to { status as Integer, body as String }; a test must add the path
	 * before the request is sent, because the handler reads the entry without a check.
	 */
	final Map<String, Object[]> answers = new HashMap<>();
	/**
	 * Synchronized because the handler adds entries on the server's threads while the test thread
	 * reads them.
	 */
	final List<String> seen = Collections.synchronizedList(new ArrayList<>());

	@Before
	public void start() throws Exception
	{
		// Port 0 lets the system choose a free port, and backlog 0 asks for the default, so tests
		// never collide on a fixed port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The mh_uid header is logged so that the tests can check that clientParams travel as
			// request headers ("... 42").
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("mh_uid"));
			Object[] answer = answers.get(exchange.getRequestURI().getPath());
			byte[] body = ((String) answer[1]).getBytes();
			// The content length is the exact body length, and a body of 0 bytes is allowed, so
			// empty answers such as the 503 case still send a full response.
			exchange.sendResponseHeaders((Integer) answer[0], body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		client = new MayhemClient();
		// Every request path is appended to this base, which is why the answers keys all begin
		// with "/mh/".
		client.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/mh/";
		client.clientParams = new HttpHeader[] { new HttpHeader("mh_uid", "42") };
	}

	@After
	public void stop()
	{
		// A delay of 0 stops the server at once, so the next test's @Before gets a fresh server on
		// a new port.
		server.stop(0);
	}

	/**
	 * Starts the result on whatever executor it has, waits for it to finish, and returns the same
	 * object so a call can sit inside an assertion.
	 */
	static StringResult run(StringResult r)
	{
		r.start();
		r.await();
		return r;
	}

	@Test
	public void bodyOrServerError()
	{
		answers.put("/mh/redeem/OK/themeuser/", new Object[] { 200, "<ok/>" });
		StringResult ok = run(client.redeemSuperticketVoucher("OK"));
		assertTrue(ok.isSuccess());
		// The text holds the body with a newline after each line, so "<ok/>" comes back as
		// "<ok/>\n".
		assertEquals("<ok/>\n", ok.text);
		assertEquals("POST /mh/redeem/OK/themeuser/ 42", seen.get(0));

		// the error's code padded to three digits, then its field
		answers.put("/mh/redeem/BAD/themeuser/", new Object[] { 200, "<response><error code=\"9\" field=\"voucherCode\" type=\"NotFound\"/></response>" });
		assertEquals("009: voucherCode", run(client.redeemSuperticketVoucher("BAD")).text);

		// a 409 is ignored for a voucher redeemed before: the body comes back
		answers.put("/mh/redeem/USED/themeuser/", new Object[] { 200, "<error code=\"409\" type=\"Conflict\"/>" });
		assertEquals("<error code=\"409\" type=\"Conflict\"/>\n", run(client.redeemSuperticketVoucher("USED")).text);

		// but not for other requests; without a field the type is the reason
		answers.put("/mh/xpprogress/-5/themeuser/", new Object[] { 200, "<error code=\"409\" type=\"Conflict\"/>" });
		// The XP change, here negative, becomes a segment of the path, as the answers key shows.
		StringResult xp = run(client.modifyXp(-5));
		// An error element inside a 200 body still counts as a successful request; only the text
		// carries the error.
		assertTrue(xp.isSuccess());
		assertEquals("409: Conflict", xp.text);
	}

	/**
	 * The request queue: a save queued while the save before it is on its way is sent after it, with
	 * its own script; a reply too short for a status code is taken as OK.
	 */
	@Test
	public void requestQueue() throws Exception
	{
		// The test uses HeldSaves' firstArrived latch and its release to hold the first save at
		// the server while the second is queued.
		HeldSaves saves = new HeldSaves();
		// HttpServer routes a request to the longest matching context, so save requests reach
		// saves instead of the "/" handler.
		server.createContext("/mh/savedscript/", saves);
		// The static deviceLoggedIn is forced to true through reflection, and the finally block
		// sets it back to false.
		java.lang.reflect.Field signedIn = PMiPSP.class.getDeclaredField("deviceLoggedIn");
		signedIn.setAccessible(true);
		signedIn.set(null, true);
		MayhemClient session = ScriptQueue.getSession();
		// The session's own base URL and headers are kept so the finally block can put them back
		// for other tests.
		String baseUrl = session.baseUrl;
		HttpHeader[] params = session.clientParams;
		session.baseUrl = client.baseUrl;
		session.clientParams = client.clientParams;
		// Starts from an empty queue, so that queueSize counts only this test's entries.
		ScriptQueue.clearQueue();
		Crc32.buildTable();
		try
		{
			save(session, "first", 1);
			ScriptQueue.processQueue();
			// Waits up to 10 s for the first save to reach the server, so that the second save is
			// queued while the first is still in flight.
			assertTrue(saves.firstArrived.await(10, TimeUnit.SECONDS));
			save(session, "second", 2);
			saves.release();
			// Polls at most 1000 times, 10 ms apart, which is about 10 s; each processQueue call
			// may start the next queued entry once the one before it is done.
			for (int i = 0; i < 1000 && ScriptQueue.queueSize() > 0; i++)
			{
				ScriptQueue.processQueue();
				Thread.sleep(10);
			}
			assertEquals(0, ScriptQueue.queueSize());
			assertEquals(List.of("first", "second"), saves.saved);

			// A reply shorter than a status code counts as OK.
			answers.put("/mh/xpprogress/7/themeuser/", new Object[] { 200, "" });
			// Queued without a separate callback (null), unlike the saves, which pass their
			// SavedScriptRequest.
			ScriptQueue.enqueue("ModifyXp", client.modifyXp(7), null, true);
			for (int i = 0; i < 1000 && ScriptQueue.queueSize() > 0; i++)
			{
				ScriptQueue.processQueue();
				Thread.sleep(10);
			}
			assertEquals(0, ScriptQueue.queueSize());
		}
		finally
		{
			// Releases again so that a failure before the first release does not leave a server
			// thread blocked.
			saves.release();
			ScriptQueue.clearQueue();
			session.baseUrl = baseUrl;
			session.clientParams = params;
			signedIn.set(null, false);
		}
	}

	/** Queues a save as the game's script scheduler does. */
	static void save(MayhemClient session, String script, int verifier)
	{
		StringResult result = new StringResult();
		// The same SavedScriptRequest is both the result's callback and the callback argument of
		// enqueue.
		SavedScriptRequest request = new SavedScriptRequest(session, script, verifier);
		result.setCallback(request);
		ScriptQueue.enqueue("SaveScriptState", result, request, true);
	}

	@Test
	public void httpFailures() throws Exception
	{
		// A 503 status with an empty body.
		answers.put("/mh/redeem/DOWN/themeuser/", new Object[] { 503, "" });
		StringResult down = run(client.redeemSuperticketVoucher("DOWN"));
		assertFalse(down.isSuccess());
		// A non-2xx status finishes the result without success, and getCode reports the HTTP
		// status.
		assertTrue(down.isFinished());
		assertEquals(503, down.getCode());

		int closed;
		// Binds a free loopback port and closes it again, so that nothing listens there;
		// connecting is refused, and the expected code -1 marks a failure that has no HTTP status.
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")))
		{
			closed = s.getLocalPort();
		}
		client.baseUrl = "http://127.0.0.1:" + closed + "/mh/";
		StringResult refused = run(client.modifyXp(1));
		assertFalse(refused.isSuccess());
		assertEquals(-1, refused.getCode());
	}
}
