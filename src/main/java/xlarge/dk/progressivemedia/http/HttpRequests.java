package xlarge.dk.progressivemedia.http;

import xlarge.dk.progressivemedia.core.async.AsyncTask2;
import xlarge.dk.progressivemedia.core.async.BinaryRequest;

public final class HttpRequests
{
	public static boolean logEnabled;
	public static boolean logResponses;

	static {
		HttpRequests.logEnabled = false;
		HttpRequests.logResponses = false;
	}

	public static BinaryRequest getBytes(final String url) {
		if (HttpRequests.logEnabled) {
			HttpLog.logRequest("GET DATA", url, null);
		}
		// The request is started before it is returned, so the caller receives a task already in
		// progress.
		final BinaryRequest request = new BinaryRequest();
		request.start(new GetBytesListener(url, (HttpHeader[])null));
		return request;
	}

	public static AsyncTask2 postString(final String url, final String data, final String contentType, final HttpHeader[] headers) {
		// Converts with the platform default charset, so the bytes sent depend on the runtime's
		// encoding.
		final byte[] dataBytes = data.getBytes();
		if (HttpRequests.logEnabled) {
			HttpLog.logRequest("POST STRING", url, headers);
		}
		final AsyncTask2 stringRequest = new AsyncTask2();
        stringRequest.start(new PostStringListener(url, dataBytes, contentType, headers));
		return stringRequest;
	}

	public static AsyncTask2 getString(final String url, final HttpHeader[] headers) {
		if (HttpRequests.logEnabled) {
			HttpLog.logRequest("GET STRING", url, headers);
		}
		final AsyncTask2 stringRequest = new AsyncTask2();
		stringRequest.start(new GetStringListener(url, headers));
		return stringRequest;
	}
}
