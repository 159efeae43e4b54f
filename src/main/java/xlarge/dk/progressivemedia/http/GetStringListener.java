/*
 * Performs a blocking HTTP GET and hands the response body, as text, to the AsyncTask2 that runs
 * it. The url and optional headers come from construction. execute sends the headers, then either
 * reports a non-200 status through finish, or stores the text in the task's text field and calls
 * succeed.
 */
package xlarge.dk.progressivemedia.http;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

final class GetStringListener implements TaskBody
{
	final String url;
	final HttpHeader[] headers;

	GetStringListener(final String aString, final HttpHeader[] array) {
		this.url = aString;
		this.headers = array;
	}

	@Override
	public final void execute(final PendingRequest pendingRequest) {
		final AsyncTask2 stringRequest = (AsyncTask2)pendingRequest;
		try {
            final URL url = new URL(this.url);
			final HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setRequestMethod("GET");
			if (this.headers != null) {
				for (int i = 0; i < this.headers.length; ++i) {
					urlConnection.setRequestProperty(this.headers[i].name, this.headers[i].value);
				}
			}
			if (urlConnection.getResponseCode() != 200) {
                stringRequest.finish(urlConnection.getResponseCode(), urlConnection.getResponseMessage());
			}
			else {
				final StringBuffer body = new StringBuffer();
				// No charset is given, so the bytes are decoded with the platform default.
				final BufferedReader input = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()), 1000);
				// readLine drops line terminators and each line gets '\n' back, so CRLF becomes LF
				// and a last line without a newline gains one.
				for (String nextLine = input.readLine(); nextLine != null; nextLine = input.readLine()) {
					body.append(nextLine);
					body.append('\n');
				}
				input.close();

				if (HttpRequests.logResponses) {
                    HttpLog.logResponse(urlConnection.getURL().toString(), body.toString());
				}
                
                stringRequest.text = body.toString();
                stringRequest.succeed();
			}
			// Runs after either branch; an exception skips it and goes straight to finish with -1.
			urlConnection.disconnect();
		}
		catch (Exception ex) {
			stringRequest.finish(-1, ex.getMessage());
		}
	}
}
