/*
 * Once its task finishes, POSTs an empty body to the incrementgametime path for the stored seconds
 * and records the server reply in that task's StringResult.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;

/** Advances the theme user's game time on the server. */
public final class IncrementGameTimeJob implements Completion {
	private MayhemClient api;
	public int seconds;

	public IncrementGameTimeJob(MayhemClient api, int seconds) {
		this.api = api; this.seconds = seconds;
	}

	@Override
	public final void onFinished(Task task) {
		StringResult r = (StringResult) task;
		// With seconds 30 the path is incrementgametime/30/themeuser/, appended to api.baseUrl.
		String url = "incrementgametime/" + seconds + "/themeuser/";
		StringResult http = HttpClient.postString(api.baseUrl + url, "", ContentTypes.plainTextContentType, api.headers);
		http.dispatch();
		if (http.isSucceeded()) {
			String text = http.text;
			// Only this assignment depends on the check; on a reported error r.text stays as it
			// was, yet r.complete() below still runs.
			if (!api.checkErrorWithOverrides(text, r, null))
				r.text = text;
			r.complete();
		} else {
			r.fail(http.getCode(), http.getMessage());
		}
	}
}
