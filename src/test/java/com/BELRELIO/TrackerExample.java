/*
 * Starts a loopback HTTP server on a free port, points the tracker at it through the baseURL
 * system property, runs one tracking pass on the test thread and prints the request and the
 * resulting order. It asserts nothing; the printed output is meant to be read.
 */
package com.BELRELIO;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.apache.http.impl.client.BasicCookieStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** README example: the install tracker reports to a stand-in of its server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class TrackerExample {
	@Test
	public void run() throws Exception {
		// the stand-in server: prints each request and answers with an order ID and "STOP"
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/track", exchange -> {
			System.out.println("server got: " + exchange.getRequestURI());
			// The answer has no CurrentCall; its STOP mode ends the pass after one request.
			byte[] body = "<WDA><Mode>STOP</Mode><OrderID>ORDER-0000000042</OrderID></WDA>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("com.BELRELIO.baseURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/track");

		// The tracker fills this object with the order ID and the validity flag that are printed
		// below.
		WDAMain main = new WDAMain();
		new ApplicationTracker("0123456789abcdef-park", "GooglePlay", false, RuntimeEnvironment.getApplication(),
				main, false, new BasicCookieStore()).run();
		System.out.println("order: " + main.orderID + ", valid: " + main._isValid);

		server.stop(0);
	}
}
