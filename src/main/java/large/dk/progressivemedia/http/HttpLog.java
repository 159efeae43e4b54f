/*
 * Formats HTTP request and response text into a framed block and passes it to LevelManager.log.
 */
package large.dk.progressivemedia.http;

import large.dk.progressivemedia.skeleton.game.LevelManager;

public final class HttpLog {
	
	/**
	 * Zero or below turns off the newline count on responses.
	 */
	public static int maxLogLines = 0;
	
	public static void logResponse(String from, String data) {
		if (maxLogLines > 0) {
			int startpos = 0;
			int numLines = 0;
			// Counts newline characters, leaving startpos just past the last one, so "a\nb\n"
			// gives numLines 2 and startpos 4.
			while (true) {
				int pos = data.indexOf('\n', startpos);
				if (pos == -1) break;
				numLines++;
				startpos = pos + 1;
			}
			if (numLines > maxLogLines) data = data.substring(startpos) + "...(response has more than " + maxLogLines + " new lines and has been truncated)";
		}
		String logData = "PMHttp response..." + "\n" + "from: " + from + "\n" + "data:" + "\n" + data + "\n" + "..." + "PMHttp response";
		LevelManager.log(logData);
	}
	
	public static void logRequest(String type, String url, HttpHeader[] headers) {
		String data = 
			"URL:" + url + "\n";
		
		if (headers != null && headers.length > 0) {
			data += "Headers: ";
			for (int i = 0; i < headers.length; i++) {
				// All headers go on one line, each prefixed by a tab.
				data += "\t" + headers[i].name + " => " + headers[i].value;
			}
		}
		String logData = "PMHttp " + type + "..." + "\n" + data + "\n" + "..." + "PMHttp " + type;
		LevelManager.log(logData);
	}

}
