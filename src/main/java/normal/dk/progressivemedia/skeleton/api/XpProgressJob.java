/*
 * When its task finishes, POSTs an empty body with an xp value in the path and stores the server
 * reply in the task's StringResult.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;

/** Reports the theme user's xp progress to the server. */
public final class XpProgressJob implements Completion {
	private MayhemClient api;
	public int xp;

	public XpProgressJob(MayhemClient api, int xp) {
		this.api = api; this.xp = xp;
	}

	@Override
	public final void onFinished(Task task) {
		StringResult r = (StringResult) task;
		// Xp 150 gives xpprogress/150/themeuser/.
		String url = "xpprogress/" + xp + "/themeuser/";
		StringResult http = HttpClient.postString(api.baseUrl + url, "", ContentTypes.plainTextContentType, api.headers);
		http.dispatch();
		if (http.isSucceeded()) {
			String text = http.text;
			// Error replies leave r.text unset; r.complete() still runs, and only a failed request
			// calls r.fail.
			if (!api.checkErrorWithOverrides(text, r, null))
				r.text = text;
			r.complete();
		} else {
			r.fail(http.getCode(), http.getMessage());
		}
	}
}
