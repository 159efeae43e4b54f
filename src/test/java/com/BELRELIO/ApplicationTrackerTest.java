/*
 * Runs ApplicationTracker against an HTTP server on a free loopback port and checks what it sends
 * and how it reacts to answers. The server records each raw query string and replies from the
 * answers queue. startServer points the tracker at the server through a system property, which
 * stopServer removes. payload() reverses the request encoding so tests can read the parameters,
 * and track() runs the tracker on the test thread and returns the WDAMain it fills.
 */
package com.BELRELIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.impl.client.BasicCookieStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The install tracker against a stand-in of its server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTrackerTest {
	/**
	 * Its first 15 characters form the key prefix that payload() uses to decrypt each request.
	 */
	private static final String APP_ID = "0123456789abcdef-park";

	private HttpServer server;
	/**
	 * Filled from the server's handler thread, which adds to it under a lock on the list.
	 */
	private final List<String> queries = new ArrayList<String>();
	/**
	 * Consumed in order, except that the last answer is kept and sent again for any further
	 * request.
	 */
	private final LinkedList<String> answers = new LinkedList<String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the OS choose a free port, which is read back below to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/track", exchange -> {
			synchronized (queries) {
				queries.add(exchange.getRequestURI().getRawQuery());
			}
			// When only one answer is left, it is sent without being removed, so extra requests
			// get the final answer instead of failing on an empty queue.
			byte[] body = (answers.size() > 1 ? answers.removeFirst() : answers.getFirst()).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// The tracker reads this property as its endpoint, so it must be set before track() runs.
		System.setProperty("com.BELRELIO.baseURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/track");
	}

	@After
	public void stopServer() {
		server.stop(0);
		// Cleared so the URL does not reach other tests running in the same JVM.
		System.clearProperty("com.BELRELIO.baseURL");
	}

	private static String answer(String mode, int call, String orderID) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><WDA><Mode>" + mode + "</Mode><CurrentCall>" + call
				+ "</CurrentCall><OrderID>" + orderID + "</OrderID><URL></URL></WDA>";
	}

	private WDAMain track() {
		Context context = RuntimeEnvironment.getApplication();
		WDAMain main = new WDAMain();
		// run() is called directly, so every request and answer has been handled before track()
		// returns.
		new ApplicationTracker(APP_ID, "GooglePlay", false, context, main, false, new BasicCookieStore()).run();
		return main;
	}

	/** The plain text of a request's data: the key's last char leads it, then the encrypted Base64 text. */
	private static String payload(String query) throws Exception {
		String data = null;
		for (String param : query.split("&")) {
			if (param.startsWith("data=")) {
				data = param.substring(5);
			}
		}
		char ch = data.charAt(0);
		// Fifteen characters plus the one taken from data make a 16-byte key, the size AES-128
		// expects.
		String key = APP_ID.substring(0, 15) + ch;
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES");
		cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key.getBytes(), "AES"));
		String plain = new String(cipher.doFinal(Base64.decode(data.substring(1), Base64.DEFAULT)));
		// The same character must also lead the decrypted text, which ties the key choice to the
		// contents.
		assertEquals(ch, plain.charAt(0));
		return new String(Base64.decode(plain.substring(1), Base64.DEFAULT));
	}

	@Test
	public void reportsTheInstallAndTakesTheServersOrderID() throws Exception {
		// STOP in the first answer ends the exchange after a single request.
		answers.add(answer("STOP", 2, "ORDER-0000000042"));

		WDAMain main = track();

		assertEquals(1, queries.size());
		assertTrue(queries.get(0).startsWith("appid=" + APP_ID + "&data="));
		String sent = payload(queries.get(0));
		// The & on both sides makes the check match whole parameters, not a longer value that
		// merely contains them.
		assertTrue(sent, sent.contains("&appid=" + APP_ID + "&stage=1&"));
		assertTrue(sent, sent.contains("&storefront=GooglePlay&"));
		assertEquals("ORDER-0000000042", main.orderID);
		assertTrue(main._isValid);
	}

	@Test
	public void followsTheServersGetStepsUntilItSaysStop() throws Exception {
		// Each GET answer makes the tracker send again with the next stage, so two GETs followed
		// by STOP give three requests.
		answers.addAll(Arrays.asList(answer("GET", 2, ""), answer("GET", 3, ""), answer("STOP", 4, "ORDER-0000000043")));

		WDAMain main = track();

		assertEquals(3, queries.size());
		assertTrue(payload(queries.get(1)).contains("&stage=2&"));
		assertTrue(payload(queries.get(2)).contains("&stage=3&"));
		assertEquals("ORDER-0000000043", main.orderID);
	}

	@Test
	public void sendsTheExpectedParametersOfTheInstallReferrer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The receiver runs first, so the referrer it stores is present when the tracker builds
		// its first request. The referrer is given URL-encoded.
		new WDAReceiver().onReceive(context, new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%3Dnewsletter%26utm_medium%3Demail%26gclid%3D77"));
		answers.add(answer("STOP", 2, ""));

		WDAMain main = track();

		// The value is cut between its key and the next &, then decoded, because it travels
		// encoded inside the parameters.
		String referrer = payload(queries.get(0)).split("&installReferrer=")[1].split("&")[0];
		referrer = URLDecoder.decode(referrer, "UTF-8");
		assertTrue(referrer, referrer.contains("&utm_source=newsletter"));
		assertTrue(referrer, referrer.contains("&utm_medium=email"));
		// gclid is present in the broadcast but must not appear in what the tracker sends.
		assertFalse(referrer, referrer.contains("gclid"));
		// An empty OrderID in the answer leaves orderID as the empty string.
		assertEquals("", main.orderID);
	}
}
