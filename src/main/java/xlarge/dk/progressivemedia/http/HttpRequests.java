/*
 * Entry points that build a request task, attach the matching listener as its body and return the
 * task for the caller to run. The outgoing request is logged here at build time when logEnabled is
 * set. logResponses is read by the listeners after a 200 body has been read.
 */
package xlarge.dk.progressivemedia.http;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.ByteTask;

public final class HttpRequests
{
	public static boolean logEnabled;
	/**
	 * Checked by each listener only on the 200 path, after the whole body is in memory.
	 */
	public static boolean logResponses;

	static {
		HttpRequests.logEnabled = false;
		HttpRequests.logResponses = false;
	}

	public static ByteTask getBytes(final String url) {
		if (HttpRequests.logEnabled) {
			HttpLog.logRequest("GET DATA", url, null);
		}
		// The body is only attached here; the caller runs it, so nothing is fetched until then.
		final ByteTask request = new ByteTask();
		request.setExecutor(new GetBytesListener(url, (HttpHeader[])null));
		return request;
	}

	public static AsyncTask2 postString(final String url, final String data, final String contentType, final HttpHeader[] headers) {
		// The string is encoded with the platform default charset when the task is built; a null
		// data throws here, before any task exists.
		final byte[] dataBytes = data.getBytes();
		if (HttpRequests.logEnabled) {
			HttpLog.logRequest("POST STRING", url, headers);
		}
		final AsyncTask2 stringRequest = new AsyncTask2();
        stringRequest.setExecutor(new PostStringListener(url, dataBytes, contentType, headers));
		return stringRequest;
	}

	public static AsyncTask2 getString(final String url, final HttpHeader[] headers) {
		if (HttpRequests.logEnabled) {
			HttpLog.logRequest("GET STRING", url, headers);
		}
		final AsyncTask2 stringRequest = new AsyncTask2();
		stringRequest.setExecutor(new GetStringListener(url, headers));
		return stringRequest;
	}
}
