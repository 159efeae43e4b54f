/*
 * When its task finishes, POSTs an empty body naming one world instance to sell and records the
 * server reply in the task's StringResult.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;

/** Sells a world instance on the server. */
public final class SellJob implements Completion {
	private MayhemClient api;
	public String token;
	public int instanceId;

	public SellJob(MayhemClient api, String token, int instanceId) {
		this.api = api; this.token = token; this.instanceId = instanceId;
	}

	@Override
	public final void onFinished(Task task) {
		StringResult r = (StringResult) task;
		// Instance 3 gives sell/3/worldinstance/, with a trailing slash.
		String url = "sell/" + instanceId + "/worldinstance/";
		StringResult http = HttpClient.postString(api.baseUrl + url, "", ContentTypes.plainTextContentType, api.headers);
		http.dispatch();
		if (http.isSucceeded()) {
			String text = http.text;
			// Error replies skip the assignment but still reach r.complete(); a failed request
			// calls r.fail instead.
			if (!api.checkErrorWithOverrides(text, r, null))
				r.text = text;
			r.complete();
		} else {
			r.fail(http.getCode(), http.getMessage());
		}
	}
}
