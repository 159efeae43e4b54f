/*
 * Sends HTTP GET and POST requests with HttpURLConnection and reports each outcome through a
 * result object. Every method logs the request if logRequests is set, creates a BinaryResult or
 * StringResult, and gives it a ResultListener whose onComplete does the whole exchange. A 200
 * response stores the body in the result's bytes or text field and calls complete. Any other
 * status calls fail with that status and message, and an exception calls fail with -1.
 */
package large.dk.progressivemedia.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import large.dk.progressivemedia.tasks.BinaryResult;
import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;

public final class HttpClient {
	
	/**
	 * When true, each public method logs the URL and headers through HttpLog before building its
	 * result.
	 */
	public static boolean logRequests = false;
	/**
	 * When true, a successful body is logged through HttpLog, or only its byte count for binary
	 * data.
	 */
	public static boolean logResponses = false;
	
	/**
	 * The request runs inside the listener given to BinaryResult.setCallback, and the result object is
	 * returned at once.
	 */
	public static BinaryResult getBinary(String url) {
		if (logRequests) HttpLog.logRequest("GET DATA", url, null);
		final HttpHeader[] headers = null;
		BinaryResult r = new BinaryResult();
		r.setCallback(new ResultListener() {
			@Override
			public final void onComplete(HttpResult r) {
				// The listener is handed the result object and casts it back to the subtype
				// created above.
				BinaryResult r1 = (BinaryResult)r;
				try {
					URL u = new URL(url);
					HttpURLConnection con = (HttpURLConnection) u.openConnection();
					con.setRequestMethod("GET");
					if (headers != null) {
						for (int i = 0; i < headers.length; i++) {
							con.setRequestProperty(headers[i].name, headers[i].value);
						}
					}
					// getResponseCode sends the GET and blocks for the status line; any status but
					// 200, such as 204 or 404, fails.
					int responseCode = con.getResponseCode();
					if (responseCode != HttpURLConnection.HTTP_OK) {
						r1.fail(con.getResponseCode(), con.getResponseMessage());
						con.disconnect();
					} else {
						ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
						
						BufferedInputStream in = new BufferedInputStream(con.getInputStream());
						int len;
						byte[] buf = new byte[4096];
						// Copies the body in 4096-byte chunks until read returns -1 at end of
						// stream.
						while ((len = in.read(buf)) >= 0) {
							baos.write(buf, 0, len);
						}
						byte[] data = baos.toByteArray();
						baos.close();
						in.close();
						if (logResponses) HttpLog.logResponse(con.getURL().toString(), "Binary data with length(bytes):" + data.length);
						r1.bytes = data;
						r1.complete();
					}
				} catch (Exception ex) {
					// Code -1 marks a failure with no HTTP status, such as a malformed URL or an
					// I/O error.
					r1.fail(-1, ex.getMessage());
				}
			}
		});
		return r;
	}

	public static StringResult postString(String url, String data, String contentType, HttpHeader[] headers) {
		// The body is encoded once with the platform default charset, and Content-Length uses its
		// byte count, not the string length; "é" in UTF-8 counts as 2.
		final byte[] d = data.getBytes();
		if (logRequests) HttpLog.logRequest("POST STRING", url, headers);
		
		StringResult r = new StringResult();
		r.setCallback(new ResultListener() {
			@Override
			public final void onComplete(HttpResult r) {
				StringResult r1 = (StringResult)r;
				try {
					URL u = new URL(url);
					HttpURLConnection con = (HttpURLConnection)u.openConnection();
					con.setRequestMethod("POST");
					con.setRequestProperty("Content-Type", contentType);
					con.setRequestProperty("Content-Length", "" + d.length);
					if (headers != null) {
						for (int i = 0; i < headers.length; i++) {
							con.setRequestProperty(headers[i].name, headers[i].value);
						}
					}
					con.setDoOutput(true);
					con.setDoInput(true);
					con.connect();
					BufferedOutputStream out = new BufferedOutputStream(con.getOutputStream());
					out.write(d);
					out.flush();
					
					out.close();
					// The body stream is closed before asking for the status, which completes the
					// exchange.
					int responseCode = con.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						StringBuffer sb = new StringBuffer();
						BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()), 1000);
						
						String line = in.readLine();
						// readLine drops each line terminator and a newline is appended to every
						// line, so a, CRLF, b is stored as a, newline, b, newline.
						while (line != null) {
							sb.append(line).append('\n');
							line = in.readLine();
						}
						in.close();
						if (logResponses) HttpLog.logResponse(con.getURL().toString(), sb.toString());
						r1.text = sb.toString();
						
						r1.complete();
					} else {
						r1.fail(con.getResponseCode(), con.getResponseMessage());
					}
					con.disconnect();
				} catch (Exception ex) {
					r1.fail(-1, ex.getMessage());
				}
			}
		});
		return r;
	}

	public static StringResult getString(String url, HttpHeader[] headers) {
		if (logRequests) HttpLog.logRequest("GET STRING", url, headers);

		StringResult r = new StringResult();
		r.setCallback(new ResultListener() {
			@Override
			public final void onComplete(HttpResult r) {
				StringResult r1 = (StringResult)r;
				try {
					URL u = new URL(url);
					HttpURLConnection con = (HttpURLConnection)u.openConnection();
					con.setRequestMethod("GET");
					if (headers != null) {
						for (int i = 0; i < headers.length; i++) {
							con.setRequestProperty(headers[i].name, headers[i].value);
						}
					}
					// Same reading and failure rules as postString, but no request body is sent.
					int responseCode = con.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						StringBuffer sb = new StringBuffer();
						BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()), 1000);
						
						String line = in.readLine();
						while (line != null) {
							sb.append(line).append('\n');
							line = in.readLine();
						}
						in.close();
						if (logResponses) HttpLog.logResponse(con.getURL().toString(), sb.toString());
						r1.text = sb.toString();
						r1.complete();
					} else {
						r1.fail(con.getResponseCode(), con.getResponseMessage());
					}
					con.disconnect();
				} catch (Exception ex) {
					r1.fail(-1, ex.getMessage());
				}
			}
		});
		return r;
	}
	
}
