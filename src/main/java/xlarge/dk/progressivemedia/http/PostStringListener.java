/*
 * Performs a blocking HTTP POST of a pre-encoded byte body and hands the text response to the
 * AsyncTask2 that runs it. execute sets Content-Type and Content-Length, applies any extra
 * headers, writes the body, then reads the status. A 200 response is read line by line into the
 * task's text field before succeed is called; any other status goes to finish.
 */
package xlarge.dk.progressivemedia.http;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

final class PostStringListener implements TaskBody
{
	final String url;
	final byte[] body;
	final String contentType;
	final HttpHeader[] headers;

	PostStringListener(final String aString, final byte[] bodyBytes, final String aString2, final HttpHeader[] array) {
		this.url = aString;
		this.body = bodyBytes;
		this.contentType = aString2;
		this.headers = array;
	}

	@Override
	public final void execute(final PendingRequest pendingRequest) {
		final AsyncTask2 stringRequest = (AsyncTask2)pendingRequest;
		try {
			final URL serverUrl = new URL(this.url);
			final HttpURLConnection urlConnection = (HttpURLConnection)serverUrl.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", this.contentType);
			urlConnection.setRequestProperty("Content-Length", "" + this.body.length);
			// Extra headers are applied after the two fixed ones, and setRequestProperty replaces
			// an existing value, so a Content-Type given here wins.
			if (this.headers != null) {
				for (int i = 0; i < this.headers.length; ++i) {
					urlConnection.setRequestProperty(this.headers[i].name, this.headers[i].value);
				}
			}
			// Output must be enabled before connect, or getOutputStream cannot be used.
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.connect();
			final BufferedOutputStream output = new BufferedOutputStream(urlConnection.getOutputStream());
			output.write(this.body);
			output.flush();
			output.close();
			// The body is fully written and the stream closed before getResponseCode, which reads
			// the server's reply.
			if (urlConnection.getResponseCode() != 200) {
                stringRequest.finish(urlConnection.getResponseCode(), urlConnection.getResponseMessage());
			}
			else {
                final StringBuffer stringBuffer = new StringBuffer();
                final BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()), 1000);
                for (String nextLine = reader.readLine(); nextLine != null; nextLine = reader.readLine()) {
                    stringBuffer.append(nextLine);
                    stringBuffer.append('\n');
                }
                reader.close();
                
                if (HttpRequests.logResponses) {
                    HttpLog.logResponse(urlConnection.getURL().toString(), stringBuffer.toString());
                }
                stringRequest.text = stringBuffer.toString();
                stringRequest.succeed();                      
			}
			// Runs after either branch; an exception skips it and the catch reports code -1 with
			// the message.
			urlConnection.disconnect();
		}
		catch (Exception ex) {
            stringRequest.finish(-1, ex.getMessage());
		}
	}
}
