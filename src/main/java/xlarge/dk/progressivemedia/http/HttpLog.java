/*
 * Formats request and response traces and prints them through Clock.debug. logResponse can shorten
 * long bodies when maxLogLines is positive; the default of 0 turns that off.
 */
package xlarge.dk.progressivemedia.http;

import xlarge.dk.progressivemedia.skeleton.particle.Clock;

public final class HttpLog
{
	public static int maxLogLines;

	static {
		HttpLog.maxLogLines = 0;
	}

	public static void logResponse(final String url, String data) {
		int index = 0;
		if (HttpLog.maxLogLines > 0) {
			int lineCount = 0;
			while (true) {
				// 10 is the '\n' character; the loop counts newlines and leaves index just past
				// the last one.
				final int found = data.indexOf(10, index);
				if (found == -1) {
					break;
				}
				++lineCount;
				index = found + 1;
			}
			if (lineCount > HttpLog.maxLogLines) {
				// Example: with maxLogLines 2 and data "a\nb\nc\nd", lineCount is 3, so only "d"
				// is kept before the note.
				data = data.substring(index) + "...(response has more than " + HttpLog.maxLogLines + " new lines and has been truncated)";
			}
		}
		Clock.debug("PMHttp response...\nfrom: " + url + "\ndata:\n" + data + "\n...PMHttp response");
	}

	public static void logRequest(final String prefix, final String url, final HttpHeader[] headers) {
		String requestData = "URL:" + url + "\n";
		if (headers != null && headers.length > 0) {
			requestData += "Headers: ";
			for (int i = 0; i < headers.length; ++i) {
				requestData = requestData + "\t" + headers[i].name + " => " + headers[i].value;
			}
		}
		Clock.debug("PMHttp " + prefix + "...\n" + requestData + "\n...PMHttp " + prefix);
	}
}
