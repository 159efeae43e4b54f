/*
 * Performs a blocking HTTP GET and hands the whole response body, as bytes, to the ByteTask that
 * runs it. The url and optional headers are fixed at construction. execute then opens the
 * connection and sends the headers. It either reports the status through finish, or stores the
 * bytes in the task's data field and calls succeed.
 */
package xlarge.dk.progressivemedia.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import xlarge.dk.progressivemedia.lib.task.ByteTask;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

final class GetBytesListener implements TaskBody
{
	final String url;
	final HttpHeader[] headers;

	GetBytesListener(final String aString, final HttpHeader[] array) {
		this.url = aString;
		this.headers = array;
	}

	@Override
	public final void execute(final PendingRequest pendingRequest) {
		// The cast sits outside the try, so running this body on anything but a ByteTask throws
		// instead of reaching finish.
		final ByteTask binaryRequest = (ByteTask)pendingRequest;
		try {
			final URL url = new URL(this.url);
			final HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setRequestMethod("GET");
			if (this.headers != null) {
				for (int i = 0; i < this.headers.length; ++i) {
					urlConnection.setRequestProperty(this.headers[i].name, this.headers[i].value);
				}
			}
			// Any status other than 200, including other 2xx codes, goes to finish with the
			// server's code and message, and no body is read.
			if (urlConnection.getResponseCode() != 200) {
				binaryRequest.finish(urlConnection.getResponseCode(), urlConnection.getResponseMessage());
				urlConnection.disconnect();
			}
			else {
				final ByteArrayOutputStream bOut = new ByteArrayOutputStream(4096);
				final BufferedInputStream input = new BufferedInputStream(urlConnection.getInputStream());
				final byte[] buffer = new byte[4096];
				int bytesRead;
				// read returns -1 at end of stream; each pass writes only the bytesRead bytes it
				// actually filled.
				while ((bytesRead = input.read(buffer)) >= 0) {
					bOut.write(buffer, 0, bytesRead);
				}
				final byte[] bodyBytes = bOut.toByteArray();
				bOut.close();
				input.close();
				if (HttpRequests.logResponses) {
					HttpLog.logResponse(urlConnection.getURL().toString(), "Binary data with length(bytes):" + bodyBytes.length);
				}
				binaryRequest.data = bodyBytes;
				binaryRequest.succeed();
			}
		}
		catch (Exception ex) {
			// A malformed URL or an I/O failure is reported as code -1 with the exception message.
			binaryRequest.finish(-1, ex.getMessage());
		}
	}
}
